package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class for representing InpatientSurgeryEventDetails objects
 */
public class InpatientSurgeryEventDetails {

    @SerializedName("InstructionsPlainText")
    private String _instructions;

    @SerializedName("InstructionsHTML")
    private String _instructionsHTML;

    @SerializedName("Procedures")
    private ArrayList<InpatientEventDetailsProcedure> _procedures;

    @SerializedName("Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;

    /**
     * @return Whether there are any procedures that should be displayed
     */
    public Boolean hasProcedures() {
        // False for both a missing list and an empty one.
        return _procedures != null && _procedures.size() > 0;
    }

    /**
     * @return Whether there are any providers that should be displayed
     */
    public Boolean hasProviders() {
        return _providers != null && _providers.size() > 0;
    }

    /**
     * @return Whether plain text or HTML surgery instructions are available
     */
    public Boolean hasInstructions() {
        // True when either the plain text or the HTML is non-blank, so one of the two getters may
        // still return null or blank.
        return !StringUtils.isNullOrWhiteSpace(_instructions) || !StringUtils.isNullOrWhiteSpace(_instructionsHTML);
    }

    /**
     * @return String for the plain text surgery instructions, or null if they aren't available
     */
    public String getInstructions() {
        return _instructions;
    }

    /**
     * @return String of the HTML version of the surgery instructions, or null if they aren't available
     */
    public String getInstructionsHTML() {
        return _instructionsHTML;
    }

    /**
     * @return ArrayList<InpatientEventDetailsProcedure></InpatientEventDetailsProcedure> list of procedures that should be shown
     */
    public ArrayList<InpatientEventDetailsProcedure> getProcedures() {
        return _procedures;
    }

    /**
     * @return ArrayList<InpatientEventDetailsProvider></InpatientEventDetailsProvider> list of providers that should be shown
     */
    public ArrayList<InpatientEventDetailsProvider> getProviders() {
        // Keeps the first provider for each provider ID and drops later ones, preserving server
        // order. For example, IDs A, B, A yield A, B. Providers with a null ID count as one ID. A
        // new list is built on every call.
        ArrayList<InpatientEventDetailsProvider> uniqueProviders = new ArrayList<>();

        // remove duplicates
        HashSet<String> previousProviderIDs = new HashSet<>();
        for (InpatientEventDetailsProvider provider : _providers) {
            if (previousProviderIDs.contains(provider.getProviderID())){
                // we have a provider matching this ID already - skip this one
                continue;
            }

            // add this provider and its ID to our unique list
            uniqueProviders.add(provider);
            previousProviderIDs.add(provider.getProviderID());
        }

        return uniqueProviders;
    }
}
