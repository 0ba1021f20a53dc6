package com.brivitra.patientengagement.medications.models.service;

import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response for a medications encounter-specific get request to the server.
 */
public class GetEncounterSpecificMedicationsResponse {
    /**
     * Every list starts empty so that hasMedications and the adapter can call isEmpty and addAll
     * without null checks when a key is absent.
     */
    @SerializedName("PossibleFilter")
    private boolean _possibleFilter = false;

    @SerializedName("Medications")
    private ArrayList<EncounterSpecificMedication> _medications = new ArrayList<>();

    @SerializedName("LinkedMedications")
    private ArrayList<EncounterSpecificLinkedMedicationsGroup> _linkedMedications = new ArrayList<>();

    @SerializedName("PRNMedications")
    private ArrayList<EncounterSpecificMedication> _prnMedications = new ArrayList<>();

    @SerializedName("LinkedPRNMedications")
    private ArrayList<EncounterSpecificLinkedMedicationsGroup> _linkedPrnMedications = new ArrayList<>();

    @SerializedName("HighlightConfMeds")
    private boolean _highlightConfMeds = false;

    /**
     * Declared as List, unlike the others, and passed by reference into the adapter, which stores
     * it without copying.
     */
    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds = new ArrayList<>();

    /**
     * @return true if there are any medications in any of the medication lists returned by the server
     */
    public boolean hasMedications() {
        // Checks all four lists. A response with only PRN entries still counts as having
        // medications.
        return !_medications.isEmpty() || !_linkedMedications.isEmpty() || !_prnMedications.isEmpty() || !_linkedPrnMedications.isEmpty();
    }

    /**
     * @return true if the backend considers this response to be "filtered" from its full encounter-specific medications data
     */
    public boolean isPossibleFilter() {
        return _possibleFilter;
    }

    /**
     * Get the non-PRN encounter-specific medications that are not linked
     */
    public ArrayList<EncounterSpecificMedication> getMedications() {
        return _medications;
    }

    /**
     * Get the non-PRN encounter-specific linked medication groups
     */
    public ArrayList<EncounterSpecificLinkedMedicationsGroup> getLinkedMedications() {
        return _linkedMedications;
    }

    /**
     * @return the PRN encounter-specific medications that are not linked
     */
    public ArrayList<EncounterSpecificMedication> getPrnMedications() {
        return _prnMedications;
    }

    /**
     * @return the PRN encounter-specific linked medication groups
     */
    public ArrayList<EncounterSpecificLinkedMedicationsGroup> getLinkedPrnMedications() {
        return _linkedPrnMedications;
    }

    /**
     * @return whether or not confidential medications should be highlighted
     */
    public boolean getHighlightConfMeds() {
        return _highlightConfMeds;
    }

    /**
     * @return the list of proxies who can't access confidential medication information
     */
    public List<String> getProxiesWhoCantAccessConfMeds() {
        return _proxiesWhoCantAccessConfMeds;
    }
}
