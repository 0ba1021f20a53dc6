package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.WebUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A class representing the activity for web scheduling a new appointment.
 */
public class WebSchedulingActivity extends JavaScriptWebViewActivity {
    private static final String VISIT_DETAILS_KEY = "visitdetails";
    private static final String SCHEDULED_KEY = "scheduled";
    public static final String QUICKSCHEDULE_KEY = "OnDemandTelehealth";
    private static final String SCHEDULED_APPT_COUNT = "apptcount";

    /**
     * Enums for the web scheduling modes.
     */
    public enum WebSchedulingType {
        Unknown(-1),
        Scheduling(0),
        Reschedule(1),
        CareTeamDirectScheduling(2),
        CareTeamApptRequest(3),
        MessageScheduling(4),
        OnDemandTelehealth(5),
        CampaignsScheduling(6),
        TicketScheduling(7);

        private int _value;

        WebSchedulingType(int value) {
            _value = value;
        }

        /**
         * This overloads the built-in valueOf(String) and never throws; any unmatched integer
         * returns Unknown.
         */
        public static WebSchedulingType valueOf(int what) {
            for (WebSchedulingType wt : WebSchedulingType.values()) {
                if (wt.getValue() == what) return wt;
            }

            return Unknown;
        }

        /**
         * Several types share the mode string Scheduling and differ only in their extras. Unknown
         * yields null.
         */
        public String getMode() {
            switch (WebSchedulingType.valueOf(_value)) {
                case Scheduling:
                    return "Scheduling";
                case Reschedule:
                    return "Reschedule";
                case CareTeamDirectScheduling:
                    return "CareTeamDirectScheduling";
                case CareTeamApptRequest:
                    return "CareTeamApptRequest";
                case MessageScheduling:
                    return "MessageAppointmentMake";
                case OnDemandTelehealth:
                    return "Scheduling";
                case CampaignsScheduling:
                    return "Scheduling";
                case TicketScheduling:
                    return "Ticket";
                default:
                    return null;
            }
        }

        public int getValue() {
            return _value;
        }
    }

    public static final String EXTRA_MODE = "epic.mychart.android.library.appointments.WebSchedulingActivity#extramode";
    public static final String EXTRA_PARAMETERS = "extraParameters";
    public static final String EXTRA_ORG_KEY = "epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey";

    private WebSchedulingType _schedulingType;
    /**
     * This evaluates to the number of #calendar elements, which findElement uses to report found
     * or not found.
     */
    protected final String _jsExistCalendarPopup = "$('#calendar').length";
    /**
     * Clicking the last anchor inside #calendar dismisses the popup. If that throws, the page asks
     * the app to close the window.
     */
    protected final String _jsCloseCalendarPopup = "try{var calendarAnchors = $('#calendar a'); calendarAnchors[calendarAnchors.length-1].click();}catch(err){Android.closeWindow();}";

    // Guards against handling a completed scheduling workflow more than once
    private boolean _hasSchedulingLaunched = false;

    /**
     * Returns an intent to provide context to open up a new instance of WebSchedulingActivity
     *
     * @param context The context from which to open up a new instance of WebSchedulingActivity
     * @param messageSerial  The key for the messages being scheduled.
     * @param responseId  The task of the message being scheduled.
     * @param orgInfo  The organization to schedule with.
     * @return An intent which can be used to open up a new instance of WebSchedulingActivity
     */
    public static Intent makeMessageSchedulingIntent(Context context, String messageSerial, String responseId, OrganizationInfo orgInfo)
    {
        Intent newIntent = new Intent(context, WebSchedulingActivity.class);
        newIntent.putExtra(EXTRA_MODE, WebSchedulingType.MessageScheduling.getValue());
        newIntent.putExtra(WebSchedulingActivity.EXTRA_ORG_KEY, orgInfo);

        List<Parameter> queryParameters = new ArrayList<>();
        queryParameters.add(new Parameter("mid", messageSerial));
        queryParameters.add(new Parameter("task", responseId));
        // The list is created as an ArrayList, so this cast matches what
        // putParcelableArrayListExtra requires.
        newIntent.putParcelableArrayListExtra(EXTRA_PARAMETERS, (ArrayList<? extends Parcelable>)queryParameters);
        return newIntent;
    }

    // Returns an intent to provide context to open up a new instance of scheduling workflow by passing
    // the ticket serial.
    public static Intent makeTicketSchedulingIntent(Context context, String ticketSerial, String messageSerial, String messageTaskId, OrganizationInfo orgInfo) {
        Intent returnIntent = new Intent(context, WebSchedulingActivity.class);

        // A message serial makes this a MessageScheduling intent even when a ticket serial is also
        // given.
        if (!StringUtils.isNullOrWhiteSpace(messageSerial)) {
            returnIntent.putExtra(EXTRA_MODE, WebSchedulingType.MessageScheduling.getValue());
        } else {
            returnIntent.putExtra(EXTRA_MODE, WebSchedulingType.TicketScheduling.getValue());
        }

        returnIntent.putExtra(WebSchedulingActivity.EXTRA_ORG_KEY, orgInfo);

        // Without a ticket serial no parameters are attached at all, so mid and task are dropped
        // as well.
        if (!StringUtil.isNullOrEmpty(ticketSerial)) {
            List<Parameter> queryParameters = new ArrayList<>();
            queryParameters.add(new Parameter("ticketId", ticketSerial));

            if (!StringUtils.isNullOrWhiteSpace(messageSerial)) {
                queryParameters.add(new Parameter("mid", messageSerial));
                // The task is sent only alongside a message serial.
                if (!StringUtils.isNullOrWhiteSpace(messageTaskId)) {
                    queryParameters.add(new Parameter("task", messageTaskId));
                }
            }

            returnIntent.putParcelableArrayListExtra(EXTRA_PARAMETERS, (ArrayList<? extends Parcelable>) queryParameters);
        }
        return returnIntent;

    }

    // Ticket Scheduling Intent
    public static Intent makeTicketSchedulingIntent(Context context) {
        // This overload opens ticket scheduling with no ticket and a non-external organization.
        return makeTicketSchedulingIntent(context, null, null, null, new OrganizationInfo(false));
    }

    /**
     * Returns an intent to provide context opening a new instance of WebSchedulingActivity.
     *
     * @param context The context from which to open up a new instance of WebSchedulingActivity.
     * @param provider The provider the patient would like to schedule with.
     * @return An intent which can be used to open up a new instance of WebSchedulingActivity.
     */
    public static Intent makeCareTeamSchedulingIntent(Context context, IAppointmentComponentAPI.IAppointmentProvider provider) {
        Intent newIntent = new Intent(context, WebSchedulingActivity.class);

        if (provider.canDirectSchedule()) {
            newIntent.putExtra(EXTRA_MODE, WebSchedulingType.CareTeamDirectScheduling.getValue());
        } else {
            newIntent.putExtra(EXTRA_MODE, WebSchedulingType.CareTeamApptRequest.getValue());
        }

        // Pass the provider's organization only when actions on external data are allowed.
        if (Session.canTakeActionsOnExternalData()) {
            PEOrganizationInfo orgInfo = provider.getPEOrganization();
            OrganizationInfo intentOrgInfo = new OrganizationInfo(orgInfo);
            newIntent.putExtra(EXTRA_ORG_KEY, intentOrgInfo);
        }

        List<Parameter> queryParameters = new ArrayList<>();
        queryParameters.add(new Parameter("prov", provider.getId()));
        newIntent.putParcelableArrayListExtra(EXTRA_PARAMETERS, (ArrayList<? extends Parcelable>)queryParameters);

        return newIntent;
    }

    /**
     * No mode or organization extra is set, so the activity opens in Scheduling mode with the
     * fallback organization.
     */
    public static Intent makeHMSchedulingIntent(Context context, String rfvId, String rfvTopic, boolean dontEncryptRFVTopic) {
        Intent intent = new Intent(context, WebSchedulingActivity.class);

        List<Parameter> queryParameters = new ArrayList<>();
        queryParameters.add(new Parameter("rfvId", rfvId));
        queryParameters.add(new Parameter("workflow", "procedure"));
        queryParameters.add(new Parameter("topic", rfvTopic));

        // The flag is sent as "1" when dontEncryptRFVTopic is true and as an empty value
        // otherwise.
        String notEncrypted = dontEncryptRFVTopic ? "1" : "";
        queryParameters.add(new Parameter("dontEncryptTopic", notEncrypted));
        intent.putParcelableArrayListExtra(EXTRA_PARAMETERS, (ArrayList<? extends Parcelable>)queryParameters);
        return intent;
    }

    /**
     * Returns an intent to provide context to open up a new instance of WebSchedulingActivity
     *
     * @param context The context from which to open up a new instance of WebSchedulingActivity
     * @param oldCSN  The key for the appointment being rescheduled.
     * @return An intent which can be used to open up a new instance of WebSchedulingActivity
     */
    public static Intent makeReschedulingIntent(Context context, String oldCSN) {
        // Rescheduling without an organization uses a non-external one.
        OrganizationInfo orgInfo = new OrganizationInfo(false);
        return makeReschedulingIntent(context, oldCSN, orgInfo);
    }

    public static Intent makeReschedulingIntent(Context context,String oldCSN,OrganizationInfo orgInfo) {
        Intent newIntent = new Intent(context, WebSchedulingActivity.class);
        newIntent.putExtra(EXTRA_MODE, WebSchedulingType.Reschedule.getValue());
        newIntent.putExtra(WebSchedulingActivity.EXTRA_ORG_KEY, orgInfo);

        List<Parameter> queryParameters = new ArrayList<>();
        queryParameters.add(new Parameter("csn", oldCSN));
        newIntent.putParcelableArrayListExtra(EXTRA_PARAMETERS, (ArrayList<? extends Parcelable>)queryParameters);

        return newIntent;
    }

    /**
     * Returns an intent to provide context to open up a new instance of WebSchedulingActivity for campaigns scheduling.
     *
     * @param context The context from which to open up a new instance of WebSchedulingActivity
     * @param campaignCard  The CampaignCard card associated with scheduling.
     * @return An intent which can be used to open up a new instance of WebSchedulingActivity
     */
    public static Intent makeCampaignSchedulingIntent(Context context, CampaignCard campaignCard) {
        Intent newIntent = new Intent(context, WebSchedulingActivity.class);
        newIntent.putExtra(EXTRA_MODE, WebSchedulingType.CampaignsScheduling.getValue());

        List<Parameter> queryParameters = new ArrayList<>();

        String workflow = campaignCard.getActionButton().getSchedulingWorkflow();
        if (!StringUtil.isNullOrEmpty(workflow)) {
            queryParameters.add(new Parameter("workflow", workflow));
        }

        String rfvID = campaignCard.getActionButton().getCampaignSchedulingReasonForVisit();
        // A reason for visit is preselected together with rfvStep=hide; both are added only for a
        // non-blank ID.
        if (!StringUtils.isNullOrWhiteSpace(rfvID)) {
            queryParameters.add(new Parameter("selRfvId", rfvID));
            queryParameters.add(new Parameter("rfvStep", "hide"));
        }

        // The campaign ID is sent whether or not a workflow or reason for visit was found.
        queryParameters.add(new Parameter("campaignID", campaignCard.getCampaignID()));
        newIntent.putParcelableArrayListExtra(EXTRA_PARAMETERS, (ArrayList<? extends Parcelable>)queryParameters);
        return newIntent;
    }

    @Override
    protected void onIntentReceive(Intent intent)
    {
        _buttonCode = BUTTON_CLOSE;
        _loader = findViewById(R.id.Loading_Container);

        List<Parameter> queryParameters = new ArrayList<>();
        _schedulingType = WebSchedulingType.Scheduling;

        Bundle data = getIntent().getExtras();
        if (data != null)
        {
            // A Bundle without EXTRA_MODE yields 0, which maps to Scheduling. Only an integer
            // matching no constant gives Unknown and aborts below.
            _schedulingType = WebSchedulingType.valueOf((getIntent().getExtras().getInt(EXTRA_MODE)));
            _organizationInfo = data.getParcelable(EXTRA_ORG_KEY);
            // A null organization is replaced so the isExternal and getOrganizationID calls at
            // launch have an object to read.
            if (_organizationInfo == null) {
                // Fall back to an empty, non-external organization
                _organizationInfo = new OrganizationInfo("", "", false);
            }

            if (_schedulingType == WebSchedulingType.Unknown) {
                finishOnServerError();
                return;
            }
        }

        // Reschedule and OnDemandTelehealth get their own titles; every other type uses the web
        // scheduling title.
        if(_schedulingType == WebSchedulingType.Reschedule) {
            _viewTitle = getString(R.string.wp_futureappointment_rescheduletitle);
        }
        else if (_schedulingType == WebSchedulingType.OnDemandTelehealth)
        {
            _viewTitle = BaseFeatureType.QUICKSCHEDULE.getName(this);
        }
        else {
            _viewTitle = BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        }

        // An h2g_org_id query parameter selects the organization; the rest are passed on encoded
        if(intent.hasExtra("queryparameters")) {
            List<Parameter> originalParams = intent.getParcelableArrayListExtra("queryparameters");

            if(originalParams != null && !originalParams.isEmpty()) {
                for (Parameter parameter : originalParams) {
                    if( "h2g_org_id".equalsIgnoreCase(parameter.getName())) {
                        _organizationInfo = new OrganizationInfo(parameter.getValue(), "", true);
                    } else {
                        // Only these parameters are URI-encoded here. Those from EXTRA_PARAMETERS
                        // are added with their values as given.
                        parameter.setValue(parameter.getUriEncodedValue());
                        queryParameters.add(parameter);
                    }
                }
            }
        }

        //If we were given params to send to web, add any new ones to the full set
        if(intent.hasExtra(EXTRA_PARAMETERS)) {
            List<Parameter> incomingParams = intent.getParcelableArrayListExtra(EXTRA_PARAMETERS);

            for(Parameter incomingParam : incomingParams) {
                boolean match = false;

                // Names are compared case-sensitively. A parameter already taken from
                // queryparameters wins over one of the same name in EXTRA_PARAMETERS.
                for( Parameter param : queryParameters) {
                    if(param.getName().equals(incomingParam.getName())) {
                        match = true;
                    }
                }

                if(!match) {
                    queryParameters.add(incomingParam);
                }
            }
        }

        // The two mobile flags are appended after de-duplication, so they are added even if a
        // caller already supplied them.
        List<Parameter> params = addSchedulingParams(queryParameters);
        loadAndLaunchMode(_schedulingType.getMode(), params, true, _organizationInfo.isExternal(), _organizationInfo.getOrganizationID());
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, String url)
    {
        // Provider bio links are handled here first. Any other URL has its providerbio=true
        // parameter removed before the default handling.
        if(checkForAndHandleProviderBioLinks(url))
        {
            return true;
        }

        Uri uri = WebUtil.removeQueryParameterFromUri(Uri.parse(url), "providerbio", "true");
        return super.overrideUrlLoading(view, uri.toString());
    }

    @Override
    protected boolean shouldInterceptUrlLoading(Uri uri)
    {
        String urlAsString = uri.toString();

        if(urlAsString.toLowerCase().contains("epichttp://"))
        {
            // Parse out just the deep link url
            int startIndex = urlAsString.toLowerCase().indexOf("epichttp://");
            String deepLink = urlAsString.substring(startIndex);
            DeepLinkManager.launchActivityForEpicHttpDeepLink(this, deepLink, null);
            return true;
        }

        return super.shouldInterceptUrlLoading(uri);
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(_viewTitle);
    }

    @Override
    protected void checkTaskStatus(String url) {
        // Once the activity is marked to finish, later URL checks are ignored.
        if (!_shouldFinish) {
            Uri uri = Uri.parse(url);
            String taskComplete = uri.getQueryParameter("workflowcomplete");
            String mode = uri.getQueryParameter("mode");

            String scheduledString = uri.getQueryParameter(SCHEDULED_KEY);
            String visitDetailsList = uri.getQueryParameter("visitslist");
            String targetOrgId = uri.getQueryParameter("xorgid");

            // A workflow counts as finished when the page URL carries workflowcomplete=1 or a mode
            // of visitdetails in any case. Any other URL leaves the activity untouched.
            if ((taskComplete != null && taskComplete.equals("1")) || VISIT_DETAILS_KEY.equalsIgnoreCase(mode)) {
                AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);
                AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());

                Intent refreshIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
                LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);

                // No success toast is shown for reschedule.
                if (_schedulingType != WebSchedulingType.Reschedule) {
                    String scheduledApptCount = uri.getQueryParameter(SCHEDULED_APPT_COUNT);
                    // A missing or blank apptcount counts as one appointment, so the plural
                    // message is always picked for at least 1. For example, apptcount=3 selects
                    // the plural form for 3.
                    final int count = !StringUtils.isNullOrWhiteSpace(scheduledApptCount) ? Integer.valueOf(scheduledApptCount): 1;

                    // A direct booking gets the "scheduled" message. The "request" message is
                    // skipped when a scheduled parameter is present, when the mode is
                    // OnDemandTelehealth, or when the URL mentions ondemandvideovisits.
                    if ("apptmake".equalsIgnoreCase(mode)) {
                        // Appointment was scheduled directly
                        Toast.makeText(this, getResources().getQuantityString(R.plurals.wp_appointment_direct_scheduled_success_message, count), Toast.LENGTH_SHORT).show();
                    } else if (scheduledString == null && !QUICKSCHEDULE_KEY.equalsIgnoreCase(mode) && !url.toLowerCase().contains("ondemandvideovisits")) {
                        // Not on-demand and not already scheduled, so tell the user the request was successful.
                        Toast.makeText(this, getResources().getQuantityString(R.plurals.wp_appointment_request_scheduled_success_message, count), Toast.LENGTH_SHORT).show();
                    }
                }

                String futureEcsn = uri.getQueryParameter("eCSN");
                // eCSN takes precedence over csn when both are present.
                String csn = (futureEcsn != null) ? futureEcsn : uri.getQueryParameter("csn");

                // Only the first completion URL with a CSN opens details or returns a result.
                // Later completion URLs fall through to the else branch and only mark the task
                // done.
                if (!StringUtil.isNullOrEmpty(csn) && !_hasSchedulingLaunched) {
                    // return the new appointment's CSN to the caller
                    if (_schedulingType == WebSchedulingType.Reschedule) {
                        // A reschedule hands the new appointment's CSN back to the caller as the
                        // eCSN result extra instead of opening details.
                        Intent intent = new Intent();
                        intent.putExtra("eCSN", csn);
                        setTaskDone(true, intent);
                    } else {
                        // take the user to the appointment details screen if available
                        if (FutureAppointmentFragment.futureDetailsAvailableForCurrentPatient()) {
                            OrganizationInfo orgInfo = null;

                            // if targetOrgId exists then it means that, this appointment was booked from external org.
                            if(!StringUtils.isNullOrWhiteSpace(targetOrgId)) {
                                orgInfo = new OrganizationInfo();
                                orgInfo.setOrganizationID(targetOrgId);
                                orgInfo.setIsExternal(true);
                            }

                            Intent futureApptsDetailIntent = FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(this, csn, true, orgInfo, null, true);

                            if (futureApptsDetailIntent != null) {
                                startActivity(futureApptsDetailIntent);
                            }
                        }

                        // The visitdetails mode ends this activity right after launching the
                        // details screen.
                        if (VISIT_DETAILS_KEY.equalsIgnoreCase(mode)) {
                            this.finish();
                        }

                        setTaskDone(true);
                    }

                    _hasSchedulingLaunched = true;
                } else {
                    if(!StringUtil.isNullOrEmpty(visitDetailsList)) {
                        Intent intent = AppointmentListFragment.makeAppointmentsListComponentActivityIntent(this);
                        if(intent != null) {
                            startActivity(intent);
                        }
                    }

                    setTaskDone(true);
                }
                // The web view is closed on every completion path, whichever branch ran above.
                closeWebView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without the override flag, back simply finishes the activity.
        if (!_overrideOSButton) {
            finish();
            return;
        }

        // getAndSet keeps a single calendar check in flight. Further presses are ignored until
        // _jsWorking is cleared again.
        if (!_jsWorking.getAndSet(true)) {
            _buttonClicked = true;
            tryClosePopup();
        }
    }

    @Override
    protected void tryClosePopup() {
        WebAppInterface.IOnElementFindListener defaultListener = new WebAppInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                // If the calendar isn't on the page, try to go back to the previous page if one exists
                tryGoBack();
            }

            @Override
            public void onElementFound() {
                // If the calendar is on the page, try to close out of the calendar popup. If that fails, finish the activity.
                String jsCommand = "javascript:(function(){" + _jsCloseCalendarPopup + "})()";
                loadUrlOnUiThread(jsCommand);
            }
        };

        // The listener is replaced on every attempt, so only the latest check's callbacks run.
        _webAppInterface.setElementFindListener(defaultListener);

        // The page reports back through Android.findElement, and the listener above then closes
        // the calendar or goes back.
        String jsCommand = "javascript:(function(){Android.findElement(" + _jsExistCalendarPopup + ");})()";
        loadUrlOnUiThread(jsCommand);
    }

    private List<Parameter> addSchedulingParams(List<Parameter> params) {
        if (params == null)
            params = new ArrayList<>();

        params.add(new Parameter("supportsmobilebannerlinks", "1"));
        params.add(new Parameter("skipmobilelogout", "1"));
        return params;
    }
}
