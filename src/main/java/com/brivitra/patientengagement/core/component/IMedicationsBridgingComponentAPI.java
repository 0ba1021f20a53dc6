/*
 * Lets components obtain the host's medications fragment and ask whether outpatient medications
 * are turned off.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

/**
 * The host's outpatient medications screen.
 */
public interface IMedicationsBridgingComponentAPI {

    Fragment getMedicationsFragment();

    boolean shouldDisableOutpatientMeds();
}
