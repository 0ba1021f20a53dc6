package com.brivitra.patientengagement.medications.models;

/**
 * The "LinkedOrdersInfo" object the server sends with a medication that is linked to others. The
 * screens read linked medications through the response's groups, so nothing is read from it.
 */
public class EncounterSpecificLinkedMedicationsInfo {
}
