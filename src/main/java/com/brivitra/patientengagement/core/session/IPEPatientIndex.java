package com.brivitra.patientengagement.core.session;

/**
 * A patient known by its position in the signed-in user's patient list, which web service paths
 * carry.
 */
public interface IPEPatientIndex {

    int getPatientIndex();
}
