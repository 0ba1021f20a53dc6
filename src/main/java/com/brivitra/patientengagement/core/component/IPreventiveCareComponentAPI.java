/*
 * Pairs an access check with a builder for the patient's preventive care web view fragment.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The preventive care component, shown as a web page.
 */
public interface IPreventiveCareComponentAPI {

    ComponentAccessResult hasAccessForPreventiveCare(PatientContext context);

    /**
     * Returns the web view fragment itself rather than an Intent, so the caller hosts it.
     */
    MyChartWebViewFragment getPreventiveCareFragment(PatientContext patientContext, Context activityContext);
}
