/*
 * Adapts a web view fragment for patient education pages. The constructor stores its values in the
 * args bundle, and onCreateView copies them into fields, so the fields are only filled after
 * onCreateView. shouldOverrideAllowedPageLoad intercepts navigation: links to hosts outside the
 * allowed list open in a new drill-down fragment. Allowed links carry a result query parameter
 * that is sent as a local "EDUCATION_POINT_STATUS_UPDATE" broadcast, may launch the medical advice
 * composer through the deep link API with an alert as fallback, and then a moworkflow parameter
 * that decides the return value. onPause runs page script that pauses media.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EducationWebViewFragmentManager extends MyChartWebViewFragmentManager {

    // "fromActivity" value passed with the medical advice deep link
    public static final String ACTIVITY_TODO = "4";

    /**
     * Keys are prefixed with the class name, which keeps them apart from other entries in the
     * shared args bundle.
     */
    private static final String KEY_PATIENT_CONTEXT = "EducationWebViewFragmentManager.KEY_PATIENT_CONTEXT";
    private static final String KEY_EDUCATION_NAME = "EducationWebViewFragmentManager.KEY_EDUCATION_NAME";
    private static final String KEY_SHOULD_LAUNCH_MED_ADVICE = "EducationWebViewFragmentManager.KEY_SHOULD_LAUNCH_MED_ADVICE";
    private static final String KEY_TASK_ID = "EducationWebViewFragmentManager.KEY_TASK_ID";
    private static final String KEY_TASK_INSTANT = "EducationWebViewFragmentManager.KEY_TASK_INSTANT";

    private static final String PAUSE_MEDIA_JAVASCRIPT = "$$WP.Education.Utilities.PauseMedia()";

    /**
     * Filled from args in onCreateView; stays false when the key is absent.
     */
    public boolean _shouldLaunchMedicalAdviceMessageComposer;
    private String _educationName;
    private PatientContext _patientContext;
    private String _taskID;
    private String _taskInstant;

    /**
     * Leaves the args empty, so onCreateView sets no fields.
     */
    public EducationWebViewFragmentManager(){}

    public EducationWebViewFragmentManager(boolean shouldLaunchMedicalAdviceMessageComposer, String educationName, PatientContext patientContext, String taskID, String taskInstant){
        // Only the args bundle is written here; the fields are filled later in onCreateView.
        getArgs().putBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE, shouldLaunchMedicalAdviceMessageComposer);
        getArgs().putString(KEY_EDUCATION_NAME, educationName);
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        getArgs().putString(KEY_TASK_ID, taskID);
        getArgs().putString(KEY_TASK_INSTANT, taskInstant);
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);

        // Each field is assigned only when its key is present and, for objects, its value is
        // non-null; otherwise the field keeps its previous value.
        if(getArgs().containsKey(KEY_SHOULD_LAUNCH_MED_ADVICE)) _shouldLaunchMedicalAdviceMessageComposer = getArgs().getBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE);
        if(getArgs().containsKey(KEY_EDUCATION_NAME) && getArgs().getString(KEY_EDUCATION_NAME) != null)_educationName = getArgs().getString(KEY_EDUCATION_NAME);
        if(getArgs().containsKey(KEY_PATIENT_CONTEXT) && getArgs().getParcelable(KEY_PATIENT_CONTEXT) != null)_patientContext = getArgs().getParcelable(KEY_PATIENT_CONTEXT);
        if(getArgs().containsKey(KEY_TASK_ID) && getArgs().getString(KEY_TASK_ID) != null)_taskID = getArgs().getString(KEY_TASK_ID);
        if(getArgs().containsKey(KEY_TASK_INSTANT) && getArgs().getString(KEY_TASK_INSTANT) != null)_taskInstant = getArgs().getString(KEY_TASK_INSTANT);
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        // pause the media
        // Media playback should be paused in the event the experience is interrupted or sent to the background.
        fragment.runJavascript(PAUSE_MEDIA_JAVASCRIPT, null);
    }

    /**
     * gets the component host for the MyChartWebViewFragment's parent or host.
     * @param fragment MychartWebViewFragment
     * @return IComponentHost from the parent fragment or the activity, or null if neither implements it.
     */
    private IComponentHost getComponentHost(MyChartWebViewFragment fragment) {
        // The parent fragment is checked before the activity, so a host fragment takes precedence.
        IComponentHost toReturn = null;
        if (fragment.getParentFragment() instanceof IComponentHost) {
            toReturn = (IComponentHost) fragment.getParentFragment();
        } else if(fragment.getActivity() instanceof IComponentHost){
            toReturn = (IComponentHost) fragment.getActivity();
        }

        return toReturn;
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(final MyChartWebViewFragment fragment, Uri url, boolean isAllowedHost) {
        // A new intent is built on every call, but it is sent only for a recognised result and
        // only when a broadcast manager was obtained.
        Intent intent = new Intent("EDUCATION_POINT_STATUS_UPDATE");
        // Returns the manager and adds the task ID, task instant and iedID extras to the intent,
        // or returns null without adding them.
        LocalBroadcastManager broadcastManager = setBroadcastManager(fragment, intent);

        final IComponentHost componentHost = getComponentHost(fragment);

        boolean launchStoreURL;
        // A link to a host outside the allowed list opens in a new fragment with a close button,
        // the same title and a copy of the allowed hosts; true is returned whether or not a host
        // was found to launch it.
        if (!isAllowedHost) {
            DirectUrlArgs destinationUrlArgs;
            if (fragment.getAllowedHosts() != null) {
                ArrayList<String> clonedAllowedHosts = new ArrayList<>(fragment.getAllowedHosts());
                destinationUrlArgs = new DirectUrlArgs(url.toString(), clonedAllowedHosts);
            } else {
                destinationUrlArgs = null;
            }

            String title = null;
            if (fragment.getArguments() != null) {
                // The title is read with the title key used by the web view fragment.
                title = fragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");
            }

            MyChartWebViewFragment destinationFragment = MyChartWebViewFragment.newInstance(destinationUrlArgs, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE);

            if(componentHost != null) {
                componentHost.launchComponentFragment(destinationFragment, NavigationType.DRILLDOWN);
            }
            launchStoreURL = true;
        } else {

            // Status codes sent: questions 4, understand 2, read 1. A missing or blank result
            // returns false at once and skips the moworkflow check.
            String result = url.getQueryParameter("result");
            if(StringUtils.isNullOrWhiteSpace(result)){
                return false;
            }else if(result.equalsIgnoreCase("questions")){
                // report that the patient has questions
                intent.putExtra("status", 4);
                sendBroadcast(broadcastManager, intent);
                // The composer is tried only when the flag is set; the alert below appears only
                // when that attempt fails and a context and host exist.
                boolean successLoad = false;
                // launch the medical advice message composer
                if(_shouldLaunchMedicalAdviceMessageComposer) {
                    successLoad = loadMedicalAdviceComposer(fragment);
                }

                if (_shouldLaunchMedicalAdviceMessageComposer && !successLoad && fragment.getContext() != null && componentHost != null) {
                    AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(fragment.getContext(), _patientContext, fragment.getString(R.string.wp_education_web_questions_title), fragment.getString(R.string.wp_education_web_questions_message), true);
                    alertFragment.addOKButton(fragment.getContext(), null);
                    componentHost.launchComponentFragment(alertFragment, NavigationType.ALERT);
                }
            }else if(result.equalsIgnoreCase("understand")){
                // tell patient that they understood the activity
                intent.putExtra("status", 2);
                sendBroadcast(broadcastManager, intent);
            }else if(result.equalsIgnoreCase("read")){
                // tell patient that they read the activity
                intent.putExtra("status", 1);
                sendBroadcast(broadcastManager, intent);
            }

            // Unlike result, these values are compared case-sensitively. Blank returns true,
            // complete or completeandclose runs onWorkflowCompleteAndClose and returns true, and
            // any other value returns false.
            String workflow = url.getQueryParameter("moworkflow");
            if(StringUtils.isNullOrWhiteSpace(workflow)){
                launchStoreURL = true;
            }else if(workflow.equals("complete") || workflow.equals("completeandclose")){
                onWorkflowCompleteAndClose(fragment);
                launchStoreURL = true;
            }else{
                launchStoreURL = false;
            }

        }
        return launchStoreURL;
    }

    /**
     * Launch message composer
     * @return true if the medical advice composer was launched or false otherwise
     */
    private boolean loadMedicalAdviceComposer(MyChartWebViewFragment fragment){
        // Get the deep link component API.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        // _patientContext is only filled in onCreateView from the args bundle.
        IPEPatient patient = _patientContext.getPatient();

        // We can only continue if we could get the deep link component API, and we know who the patient is.
        if (deepLinkComponentAPI == null || patient == null) {
            return false;
        }

        // Construct the epichttp deep link URL to launch Compose Wizard
        String subject = fragment.getString(R.string.wp_todo_education_question_subject, _educationName);
        HashMap<String, String> args = new HashMap<>();
        args.put("subject", subject);
        args.put("fromActivity", ACTIVITY_TODO);

        // Builds a medadvice link whose subject names this education item and whose fromActivity
        // is ACTIVITY_TODO.
        String deepLinkUrl = deepLinkComponentAPI.constructEpicHttpDeepLinkUrl("medadvice", args);

        deepLinkComponentAPI.launchActivity(fragment.getContext(), patient, deepLinkUrl, null);

        // True means the launch was requested, not that an activity confirmed it started.
        return true;
    }

    private LocalBroadcastManager setBroadcastManager(MyChartWebViewFragment fragment, Intent intent){
        // A context, args and a parameter list are all required; without them no extras are set
        // and status broadcasts are skipped.
        if(fragment.getContext() != null && fragment.getArgs() != null && fragment.getArgs().getParameters() != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(fragment.getContext());
            String iedID = null;
            // The first parameter named iedID wins; iedID stays null if there is none.
            for (Parameter parameter : fragment.getArgs().getParameters()) {
                if("iedID".equals(parameter.getName())){
                    iedID = parameter.getValue();
                    break;
                }
            }
            intent.putExtra("taskID", _taskID);
            intent.putExtra("taskInstant", _taskInstant);
            intent.putExtra("iedID", iedID);
            return broadcastManager;
        }

        return null;
    }

    private void sendBroadcast(LocalBroadcastManager broadcastManager, Intent intent){
        // A null manager from setBroadcastManager means the status is simply not sent.
        if(broadcastManager != null){
            broadcastManager.sendBroadcast(intent);
        }
    }
}
