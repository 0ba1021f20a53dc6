package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

/**
 * A patient as the to-do module sees it: its web services address the patient by index, and the
 * care companion tabs show only for an enrolled patient.
 */
public interface IPEToDoPatient extends IPEPatient, IPEPatientIndex {

    boolean isCareCompanionEnrolled();
}
