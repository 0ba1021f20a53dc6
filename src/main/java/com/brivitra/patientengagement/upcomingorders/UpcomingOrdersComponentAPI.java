/*
 * Decides whether a patient session may open the upcoming-orders screen and builds the web
 * fragment that shows it. hasAccessForUpcomingOrders reads the organization and patient from the
 * PatientContext and maps them to a ComponentAccessResult. getUpcomingOrdersWebViewFragment packs
 * the same context into MyChartWebArgs with the upcomingorders mode. The two methods share no
 * state, and the fragment method does not repeat the access check, so it builds a fragment for
 * whatever context it gets.
 */
package com.brivitra.patientengagement.upcomingorders;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

/**
 * The patient's upcoming orders, shown as the server's web page. Access checks run in a fixed
 * order, so the caller gets the first failure: missing session, then missing security point, then
 * a server without the feature.
 */
public class UpcomingOrdersComponentAPI implements IUpcomingOrdersComponentAPI {

    private static final String SECURITY_POINT_UPCOMING_ORDERS = "UPCOMINGORDERS";
    private static final String MO_UPCOMING_ORDERS_MODE = "upcomingorders";

    @Override
    public ComponentAccessResult hasAccessForUpcomingOrders(PatientContext patientContext) {
        // A null context gives null for both, so the caller gets NOT_AUTHENTICATED instead of an
        // exception.
        IPEOrganization org = patientContext == null ? null : patientContext.getOrganization();
        IPEPatient patient = patientContext == null ? null : patientContext.getPatient();

        if (org == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patient.hasSecurityPoint(SECURITY_POINT_UPCOMING_ORDERS)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // Both features are required: a server with UPCOMING_ORDERS but without
        // MOBILE_OPTIMIZED_WEB still returns MISSING_SERVER_UPDATE.
        if (!org.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB) || !org.isFeatureAvailable(SupportedFeature.UPCOMING_ORDERS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public MyChartWebViewFragment getUpcomingOrdersWebViewFragment(PatientContext patientContext, Context context) {
        // The context fills both leading arguments, the mode string picks the page and the last
        // argument stays null.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, MO_UPCOMING_ORDERS_MODE, null);

        return MyChartWebViewFragment.newInstance(args,
                new MyChartWebViewFragmentManager(),
                context.getString(R.string.wp_upcoming_orders_title),
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
