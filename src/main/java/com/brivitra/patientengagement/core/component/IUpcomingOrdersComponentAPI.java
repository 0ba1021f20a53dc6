/*
 * Pairs an access check for upcoming orders with a builder for the web view fragment that shows
 * them, both taking the patient's context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The upcoming orders component, shown as a web page.
 */
public interface IUpcomingOrdersComponentAPI {

    ComponentAccessResult hasAccessForUpcomingOrders(PatientContext patientContext);

    MyChartWebViewFragment getUpcomingOrdersWebViewFragment(PatientContext patientContext, Context context);
}
