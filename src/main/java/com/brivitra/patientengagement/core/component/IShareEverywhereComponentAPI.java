package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The component that shares the record with a code.
 */
public interface IShareEverywhereComponentAPI {

    ComponentAccessResult hasAccessForShareEverywhere(PatientContext patientContext);

    Fragment getShareEverywhereFragment(PatientContext patientContext);
}
