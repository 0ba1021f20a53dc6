/*
 * Adds preventive-care behaviour to a web view fragment. The patient context is stored in the args
 * bundle, and the scheduling hand-off reads it back from there. Each page load marks the home page
 * feed as stale. Every resume after the first reruns a script that rebuilds the reminder list in
 * the page. Links with mode=scheduling are intercepted and open appointment scheduling instead of
 * loading.
 */
package com.brivitra.patientengagement.preventivecare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Set;

public class PreventiveCareWebViewFragmentManager extends MyChartWebViewFragmentManager {

    private static final String ARGS_KEY_PATIENT_CONTEXT = "PreventiveCareWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT";
    private static final String URL_KEY_REASON_FOR_VISIT = "rfvId";
    private static final String URL_KEY_HM_TOPIC_ID = "topic";
    /**
     * Starts false, becomes true on the first onResume, and stays true. It is a plain field, not
     * stored in the args bundle.
     */
    private boolean _subsequentAppearance;

    /**
     * The script is run in the page by onResume to rebuild the list shown in the web view.
     */
    private static final String JS_REFRESH_HMR_LIST = "_ = new Epic.PatientAccess.HealthAdvisories.HealthAdvisoriesController($afe.select(\"#hm-list-activity\"), \"\", true);";


    /**
     * Stores no patient context in the args.
     */
    public PreventiveCareWebViewFragmentManager() {
        // Default constructor
    }

    public PreventiveCareWebViewFragmentManager(PatientContext patientContext) {
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
        _subsequentAppearance = false;
    }

    @Override
    public void onResume(MyChartWebViewFragment myChartWebViewFragment) {
        // The first resume is the initial display, while the page is still loading, so it only
        // sets the flag. Only later resumes, such as returning from scheduling, rerun the refresh
        // script.
        if (_subsequentAppearance) {
            myChartWebViewFragment.runJavascript(JS_REFRESH_HMR_LIST, null); // Refresh the HMR list on page appearance
        } else {
            _subsequentAppearance = true;
        }
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        // Refresh the feed
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = fragment.getContext();
        // getContext is null while the fragment is detached. The HomePage component may also be
        // unregistered. In either case the notification is skipped.
        if (context != null && api != null) {
            api.notifyFeedInvalidated(context);
        }
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri uri, boolean canGoBack) {
        // The base manager gets the first chance to handle the link. Only links it lets through
        // are checked for scheduling.
        if (super.shouldOverrideAllowedPageLoad(fragment, uri, canGoBack)) {
            return true;
        }

        Set<String> queryParamNameSet = uri.getQueryParameterNames();
        // The parameter name must be exactly "mode", but its value is compared case-insensitively.
        // For example, mode=Scheduling matches, while Mode=scheduling does not.
        if (queryParamNameSet.contains("mode") && "scheduling".equals(uri.getQueryParameter("mode").toLowerCase())) {
            // Health Advisory Recommendation schedule appointment
            String rfvID = uri.getQueryParameter(URL_KEY_REASON_FOR_VISIT);
            // Only the topic id is URI-encoded before being handed on. The rfvId is passed as
            // read.
            String healthAdvisoryId = Uri.encode(uri.getQueryParameter(URL_KEY_HM_TOPIC_ID));

            IMyChartRefComponentAPI appointmentsComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (appointmentsComponentAPI != null) {
                PatientContext ctx = getArgs().getParcelable(ARGS_KEY_PATIENT_CONTEXT);
                Context activityContext = fragment.getContext();
                Intent intent = appointmentsComponentAPI.getHealthAdvisoryScheduleAppointmentActivityIntent(ctx, activityContext, rfvID, healthAdvisoryId, true);
                fragment.startActivity(intent);

                // Unless the link carries a mobilekeep parameter, the web view asks to close once
                // scheduling has started.
                if (!queryParamNameSet.contains("mobilekeep")) {
                    super.onMyChartRequestsClose(fragment);
                }
            }
            // The scheduling link is reported as handled even when no MyChartRef component is
            // registered, so the web view never loads it.
            return true;
        }
        return false;
    }
}
