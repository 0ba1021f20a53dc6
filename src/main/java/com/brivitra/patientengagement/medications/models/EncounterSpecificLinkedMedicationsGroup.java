package com.brivitra.patientengagement.medications.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class representing a group of encounter-specific linked medications.
 */
public class EncounterSpecificLinkedMedicationsGroup
{
    /**
     * Gson keeps these defaults only when the key is absent from the JSON; an explicit null still
     * overwrites them with null.
     */
    @SerializedName("OrderLinkType")
    private OrderLinkType _orderLinkType = OrderLinkType.BLANK;
    @SerializedName("LinkedMedications")
    private ArrayList<EncounterSpecificMedication> _linkedMedications = new ArrayList<>();

    /**
     * Get the type of linked medication set represented by this group.
     */
    public OrderLinkType getOrderLinkType()
    {
        return _orderLinkType;
    }

    /**
     * Get all of the medications contained within this group.
     */
    public ArrayList<EncounterSpecificMedication> getLinkedMedications()
    {
        return _linkedMedications;
    }
}
