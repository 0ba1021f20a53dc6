package com.brivitra.patientengagement.medications.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for representing a single encounter-specific medication.
 */
public class EncounterSpecificMedication implements IInlineEducationSource {

    /**
     * The empty-string defaults apply whenever the server omits a key, so getters return "" rather
     * than null in that case.
     */
    @SerializedName("Name")
    private String _name = "";
    @SerializedName("ID")
    private String _ordId = "";
    @SerializedName("IsPRN")
    private boolean _prn = false;
    /**
     * Stays null for medications without links, so callers must null-check before use.
     */
    @SerializedName("LinkedOrdersInfo")
    private EncounterSpecificLinkedMedicationsInfo _linkedOrdersInfo = null;
    @SerializedName("Dose")
    private String _dose = "";
    @SerializedName("DoseUnits")
    private String _doseUnits = "";
    @SerializedName("Route")
    private String _route = "";
    @SerializedName("Frequency")
    private String _frequency = "";
    /**
     * Final but still written by Gson through reflection when the key is present; false otherwise.
     */
    @SerializedName("HasEducationSource")
    private final boolean _hasEducationSource;
    @SerializedName("IsHiddenFromProxies")
    private boolean _isHiddenFromProxies = false;

    public EncounterSpecificMedication() {
        // Assigned here rather than inline so the value is not a compile-time constant and Gson can populate it.
        _hasEducationSource = false;
    }

    /**
     * Gets the display name of the medication.
     */
    public String getName() {
        return _name;
    }

    /**
     * Gets the unique identifier for the medication on the server.
     */
    public String getOrdId() {
        return _ordId;
    }

    /**
     * Whether or not the medication should be displayed as a PRN (pro re nata) medication in the UI.
     */
    public boolean isPrn() {
        return _prn;
    }

    /**
     * Gets the encounter-specific linked medication info object. Null if the medication isn't linked to any others.
     */
    public EncounterSpecificLinkedMedicationsInfo getLinkedOrdersInfo() {
        return _linkedOrdersInfo;
    }

    /**
     * Gets the dose the medication is prescribed for.
     */
    public String getDose() {
        return _dose;
    }

    /**
     * Gets the units of measurement for the medication's dose.
     */
    public String getDoseUnits() {
        return _doseUnits;
    }

    /**
     * Gets the route (how the patient is supposed to take it) of the medication.
     */
    public String getRoute() {
        return _route;
    }

    /**
     * Gets the frequency that the medication is prescribed for.
     */
    public String getFrequency() {
        return _frequency;
    }

    /**
     * Whether or not the medication is hidden from proxies.
     */
    public boolean isHiddenFromProxies() {
        return _isHiddenFromProxies;
    }

    /**
     * Check if the medication has inline education associated with it, either because the medications
     * education context is available or because the server flagged an education source.
     */
    @Override
    public boolean hasEducationSource() {
        // True if either the medications education context is available or the server flag is set,
        // so a server false cannot suppress an available context.
        return InlineEducationContextProvider.getInlineEducationContextProviderInstance()
                .isContextAvailable(getInlineEducationContext())
                || _hasEducationSource;
    }

    /**
     * Get the type of education content to request inline education content with.
     */
    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
    }

    /**
     * Get the ID for fetching inline education content related to this piece of content.
     */
    @Override
    public String getInlineEducationContextID() {
        // The order ID doubles as the education lookup key; it is "" if the server omitted it.
        return _ordId;
    }

    /**
     * Get the search term related to this piece of content to use to look up inline education for this med with.
     */
    @Override
    public String getInlineEducationSearchTerm() {
        // No search term is supplied, so education lookup relies on the ID alone.
        return "";
    }
}
