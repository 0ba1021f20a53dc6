/*
 * Decides whether the current patient may open preventive care, and builds the web view fragment
 * that shows it. hasAccessForPreventiveCare runs its checks in a fixed order and returns the
 * result of the first one that fails. getPreventiveCareFragment opens the web content in
 * "preventivecare" mode. It pairs that content with a PreventiveCareWebViewFragmentManager for the
 * same patient context, and takes its title from the organization's custom string or, if that is
 * blank, a string resource.
 */
package com.brivitra.patientengagement.preventivecare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class PreventiveCareComponentAPI implements IPreventiveCareComponentAPI {

    private static final String SECURITY_POINT_PREVENTIVE_CARE = "HEALTHREMINDERS";
    private static final String MO_PREVENTIVECARE_MODE = "preventivecare";

    /**
     * The order of checks decides which failure is reported. For example, a patient without
     * HEALTHREMINDERS at an organization without mobile-optimized web gets MISSING_SECURITY, not
     * MISSING_SERVER_UPDATE.
     */
    @Override
    public ComponentAccessResult hasAccessForPreventiveCare(PatientContext context) {
        IPEOrganization org = context.getOrganization();
        IPEPatient patient = context.getPatient();

        if (org == null || patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patient.hasSecurityPoint(SECURITY_POINT_PREVENTIVE_CARE)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!org.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public MyChartWebViewFragment getPreventiveCareFragment(PatientContext patientContext, Context activityContext) {
        // The same patient context fills both context arguments, and no extra argument is passed.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, MO_PREVENTIVECARE_MODE, null);

        return MyChartWebViewFragment.newInstance(args,
                new PreventiveCareWebViewFragmentManager(patientContext),
                getPreventiveCareActivityTitle(activityContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    /**
     * The organization is read from ContextProvider's current context, not from the patient
     * context given to the fragment. If there is no current context or organization, or the custom
     * string is null or whitespace such as "  ", the resource title is used.
     */
    private String getPreventiveCareActivityTitle(final Context context) {
        String ucOrgString = "";
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            ucOrgString = ContextProvider.get().getContext().getOrganization()
                    .getCustomString(context, IPEOrganization.OrganizationCustomString.PreventiveCare);
        }
        return StringUtils.isNullOrWhiteSpace(ucOrgString) ?
                context.getResources().getString(R.string.wp_preventivecare_activity_title):ucOrgString;
    }

}
