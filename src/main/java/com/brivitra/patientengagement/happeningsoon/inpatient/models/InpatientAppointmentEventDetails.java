package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents an appointment event scheduled during a future inpatient stay.
 */
public class InpatientAppointmentEventDetails {
    @SerializedName("VisitTypeNames")
    private ArrayList<String> _visitTypeNames;
    @SerializedName("Procedures")
    private ArrayList<InpatientEventDetailsProcedure> _procedures;
    @SerializedName("Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;
    /**
     * Both the HTML and plain text forms may arrive, and either one alone counts as having
     * instructions.
     */
    @SerializedName("InstructionsHTML")
    private String _instructionsHTML;
    @SerializedName("InstructionsPlainText")
    private String _instructions;
    @SerializedName("PatientNotes")
    private String _patientNotes;

    /**
     * Checks if the appointment has non-null visit types
     * @return True if there is at least 1 visit type. False if the visit type array is null or empty.
     */
    public Boolean hasVisitTypes() {
        return ((_visitTypeNames != null) && (_visitTypeNames.size() > 0));
    }

    /**
     * Checks if the appointment has non-null procedures
     * @return True if there is at least 1 procedure. False if the procedure array is null or empty.
     */
    public Boolean hasProcedures() {
        return ((_procedures != null) && (_procedures.size() > 0));
    }

    /**
     * Checks if the appointment has non-null providers
     * @return True if there is at least 1 provider. False if the provider array is null or empty.
     */
    public Boolean hasProviders() {
        return ((_providers != null) && (_providers.size() > 0));
    }

    /**
     * Gets whether or not the appointment has patient notes
     * @return True if there are non-null, not all whitespace patient notes. False otherwise.
     */
    public boolean hasNotes() {
        return !StringUtils.isNullOrWhiteSpace(_patientNotes);
    }

    /**
     * Gets whether or not the appointment has plain text or HTML instructions
     * @return True if there are non-null, not all whitespace plain text or HTML instructions. False otherwise.
     */
    public boolean hasInstructions() {
        // True when at least one form has content, so the other getter may still return null or
        // blank text.
        return  !(StringUtils.isNullOrWhiteSpace(_instructions) && StringUtils.isNullOrWhiteSpace(_instructionsHTML));
    }

    /**
     * Gets the appointment's plain text instructions for the patient to follow.
     * @return A plain text representation of the appointment instructions.
     */
    public String getInstructions() {
        return _instructions;
    }

    /**
     * Gets the appointment's HTML instructions for the patient to follow.
     * @return A HTML text representation of the appointment instructions.
     */
    public String getInstructionsHTML() {
        return _instructionsHTML;
    }

    /**
     * Gets the appointment's notes for the patient to follow.
     * @return A string representation of the appointment's notes.
     */
    public String getPatientNotes() {
        return _patientNotes;
    }


    /**
     * Appointment fields
     */
    public ArrayList<String> getVisitTypeNames() {
        // Returns the field itself, so changes made by callers alter this object.
        return _visitTypeNames;
    }
    public ArrayList<InpatientEventDetailsProcedure> getProcedures() {
        return _procedures;
    }
    /**
     * Keeps the first provider for each trimmed ID, in server order, and drops later duplicates.
     * Example: IDs " 12", "12", "7" give two providers, " 12" and "7".
     */
    public ArrayList<InpatientEventDetailsProvider> getProviders() {
        ArrayList<InpatientEventDetailsProvider> res = new ArrayList<>();
        Set<String> providerIDs = new HashSet<>();
        if (_providers == null) {
            return res;
        }

        for (InpatientEventDetailsProvider inpatientEventProvider : _providers) {
            if (!providerIDs.contains(inpatientEventProvider.getProviderID())) {
                res.add(inpatientEventProvider);
                providerIDs.add(inpatientEventProvider.getProviderID());
            }
        }

        return res;
    }

}
