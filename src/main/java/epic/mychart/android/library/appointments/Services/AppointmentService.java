/*
 * Static entry points that decide, from session feature flags, which scheduling modes and
 * appointment actions are offered, and that load, confirm and change appointments and wait-list
 * entries over web service calls. Each request method makes its own CustomAsyncTask with an
 * anonymous listener, sets the namespace and dialog options, builds an XML body with one of the
 * serializer helpers lower down, then posts or gets and hands the parsed reply to a listener
 * interface declared at the end. Several loaders choose between an XML POST whose
 * WebServiceResponse data is parsed here and an older fetch that the task parses into a model
 * itself, depending on which feature year is available. No state is kept between calls; the
 * patient index comes from Session unless a caller passes a non-negative one.
 */
package epic.mychart.android.library.appointments.Services;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse.Available2014Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2017Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2018Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2019Features;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomAsyncTask.Namespace;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AppointmentService provides the logic for loading and updating Appointment data through the MyChart web services
 */
public final class AppointmentService {
    //region Enumerators
    //
    //     Enumerators
    //
    //
    //=============================================================================================

    //region Nested type: AppointmentCancellationType
    /**
     * The type of cancellation possible for an appointment
     */
    public enum AppointmentCancellationType {
        /**
         * The cancel request is sent straight to the server and nothing else is needed from the
         * patient.
         */
        DIRECT,
        /**
         * The patient can ask for a cancellation, which is sent as a request.
         */
        REQUEST,
        /**
         * Only a phone call is offered; getCancellationTypeForAppointment returns this only when
         * the appointment has a primary phone.
         */
        CALL,
        /**
         * No way to cancel is shown; also returned when the cancel UI is hidden and there is no
         * primary phone.
         */
        NONE
    }
    //endregion

    //region Nested type: CancelRescheduleAvailability
    /**
     * The type of cancellation or rescheduling possible for an appointment
     */
    public enum CancelRescheduleAvailability {
        /**
         * Only cancelling is offered; see getCancelRescheduleAvailability for how the two checks
         * combine.
         */
        CANCEL,
        RESCHEDULE,
        /**
         * Both actions are offered, returned only when the reschedule and the cancel checks both
         * pass.
         */
        CANCEL_RESCHEDULE,
        NONE
    }
    //endregion

    //region Nested type: ChangeAppointmentType
    public enum ChangeAppointmentType {
        /**
         * Kind of change a caller is making to an appointment; this class does not read it itself.
         */
        RESCHEDULE,
        CANCEL,
        NONE
    }
    //endregion

    //region Nested type: WaitListUpdateAction
    /**
     * The action we are executing on a wait list
     */
    public enum WaitListUpdateAction {

        /**
         * The number passed to the constructor is what updateWaitListStatus writes into the
         * AddRemove tag, so ADD sends 1 and REMOVE sends 2 to the same endpoint.
         */
        ADD(1),
        REMOVE(2);

        //region Fields
        private final int _value;
        //endregion

        WaitListUpdateAction(int val) {
            // Stored once per constant; the server tells the two actions apart only by this
            // number.
            _value = val;
        }

        /**
         * Gets the value of updating a wait list
         *
         * @return int value of the {@link WaitListUpdateAction}
         */
        public int getValue() {
            // Read by updateWaitListStatus when it fills the AddRemove element of the request.
            return _value;
        }
    }
    //endregion
    //endregion

    //region Constants
    //
    //     Constants
    //
    //
    //=============================================================================================

    private static final String FUTURE_APPOINTMENTS_2014 = "Visits/FutureAppointments";
    /**
     * Used for both the H2G future-appointment load and the hello-patient load, each sent as a
     * POST in the 2017 namespace.
     */
    private static final String FUTURE_APPOINTMENTS_2017 = "Visits/FutureAppointments";
    /**
     * Service name for the oldest path, used only when neither H2G nor the 2014 AutoWaitList
     * feature is available.
     */
    private static final String FUTURE_APPOINTMENTS = "futureAppointments";

    /**
     * Root element the task looks for on the 2012 path; the other paths replace it with the 2014
     * name.
     */
    private static final String RESULT_OBJECT_NAME = "AppointmentListResult";
    /**
     * Root element name shared by the 2014 getObject path and the H2G path, which parses the
     * response data here.
     */
    private static final String RESULT_OBJECT_NAME_2014 = "GetFutureAppointmentsResponse";

    /**
     * The same endpoint serves both adding to and removing from the wait list; the AddRemove tag
     * picks the action.
     */
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME = "Visits/AddAppointmentToWaitList";
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST = "AddAppointmentToWaitListRequest";
    /**
     * The appointment's csn goes into this element of the wait-list request.
     */
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG = "CSN";
    /**
     * Holds WaitListUpdateAction.getValue(), 1 for add or 2 for remove.
     */
    private static final String ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG = "AddRemove";
    //endregion

    //region Constructor
    //
    //     Constructor
    //
    //
    //=============================================================================================

    private AppointmentService() {

    }
    //endregion

    //region Feature Availability
    //
    //     Feature Availability
    //
    //
    //=============================================================================================

    /**
     * Queries if any of the scheduling features are available
     *
     * @return boolean true if web-based or native scheduling is available else false
     */
    public static boolean isSchedulingAvailable() {
        // True when either check passes; web scheduling also needs the mobile-optimized web
        // feature, mobile scheduling needs only its flag.
        return isWebSchedulingAllowed() || isMobileSchedulingAllowed();
    }

    /**
     * Gets the type of scheduling available to the patient. If both are available, defaults to native scheduling.
     *
     * @return {@link SchedulingType}
     */
    public static SchedulingType getSchedulingType() {
        // Mobile is tested first, so when both are allowed NATIVE wins and WEB is returned only
        // when the mobile flag is off.
        if (isMobileSchedulingAllowed()) {
            return SchedulingType.NATIVE;
        } else if (isWebSchedulingAllowed()) {
            return SchedulingType.WEB;
        }
        // Reached only when neither check passes, matching isSchedulingAvailable returning false.
        return SchedulingType.UNALLOWED;
    }

    /**
     * Determines if mobile scheduling is enabled
     *
     * @return true if enabled else false
     */
    private static boolean isMobileSchedulingAllowed() {
        // A single session feature flag decides this; no web-page feature is required.
        return Session.isFeatureEnabled("MOBSCHED");
    }

    /**
     * Determines if web-based scheduling is enabled
     *
     * @return true if enabled else false
     */
    public static boolean isWebSchedulingAllowed() {
        // Any one of the three flags is enough, but the mobile-optimized web feature must also be
        // available, otherwise the result is false even with all flags on.
        return (Session.isFeatureEnabled("APPTSCHEDULE") || Session.isFeatureEnabled("MAKEAPPT") || Session.isFeatureEnabled("TKTSCHED"))
                && WebPageService.isMobileOptimizedFeatureAvailable();
    }

    /**
     * Determines if the specified appointment can be re-scheduled
     *
     * @return true if can be re-scheduled else false
     */
    private static boolean isAppointmentReschedulable(Appointment appt) {
        // The checks run in this order and any failing one returns false at once, so the
        // appointment's own canReschedule flag is consulted last and only when every session-level
        // condition holds.
        if (appt.isCancelRequestSent()) {
            return false;
        }
        // Rescheduling opens a web page, so both the feature flag and the mobile-optimized web
        // support are required.
        if (!Session.isFeatureEnabled("RESCHEDULEAPPT")) {
            return false;
        }
        if (!WebPageService.isMobileOptimizedFeatureAvailable()) {
            return false;
        }
        // Composite appointments are never reschedulable here, whatever their own flag says.
        if (appt.isCompositeAppointment()) {
            return false;
        }
        // External appointments need the session's permission to act on external data; internal
        // ones skip this check.
        if (appt.isExternal() && !Session.canTakeActionsOnExternalData()) {
            return false;
        }

        return appt.canReschedule();
    }

    /**
     * Determines if the specified appointment can be cancelled
     *
     * @return true if can be cancelled else false
     */
    public static boolean isAppointmentCancelable(Appointment appt) {
        // Any type other than NONE, including CALL, counts as cancelable, so an appointment with
        // only a phone option still reports true.
        return getCancellationTypeForAppointment(appt) != AppointmentCancellationType.NONE;
    }

    /**
     * Picks how the patient may cancel. The cancel UI is hidden unless the session has the UI
     * redesign features and the appointment is internal or the XORG_TELEHEALTH feature is on.
     * Example: redesign on, external appointment, telehealth feature off, primary phone present
     * gives CALL; the same appointment with no phone gives NONE. With redesign on, an internal
     * appointment with no cancel request sent and direct cancel allowed gives DIRECT.
     */
    public static AppointmentCancellationType getCancellationTypeForAppointment(Appointment appt) {
        boolean shouldShowPhoneButton = appt.hasPrimaryPhone();

        boolean is2018Logic = Session.hasUiRedesignFeaturesAvailable()
                && (Session.isFeatureAvailable2018(Available2018Features.XORG_TELEHEALTH) || !appt.isExternal());
        boolean shouldHideCancelButton = !is2018Logic;

        // A cancel request already sent is handled like a hidden cancel button, so the patient can
        // only call or do nothing.
        if (appt.isCancelRequestSent() || shouldHideCancelButton) {
            if (shouldShowPhoneButton) {
                return AppointmentCancellationType.CALL;
            } else {
                return AppointmentCancellationType.NONE;
            }
        } else if (appt.isCancelDirectAllowed()) {
            return AppointmentCancellationType.DIRECT;
        } else if (appt.isCancelRequestAllowed()) {
            return AppointmentCancellationType.REQUEST;
        } else if (shouldShowPhoneButton) {
            return AppointmentCancellationType.CALL;
        } else {
            return AppointmentCancellationType.NONE;
        }
    }

    /**
     * Determines if you can cancel or reschedule for the specified appointment
     *
     * @return {@link CancelRescheduleAvailability}
     */
    public static CancelRescheduleAvailability getCancelRescheduleAvailability(Appointment appt) {
        // Both checks always run; the four combinations map to the four enum values, for example
        // reschedulable but only CALL-cancelable gives CANCEL_RESCHEDULE because CALL counts as
        // cancelable.
        boolean canReschedule = isAppointmentReschedulable(appt);
        boolean canCancel = isAppointmentCancelable(appt);

        if (canReschedule && canCancel) {
            return CancelRescheduleAvailability.CANCEL_RESCHEDULE;
        } else if (canReschedule) {
            return CancelRescheduleAvailability.RESCHEDULE;
        } else if (canCancel) {
            return CancelRescheduleAvailability.CANCEL;
        } else {
            return CancelRescheduleAvailability.NONE;
        }
    }
    //endregion

    //region Utility Methods
    //
    //     Utility Methods
    //
    //
    //=============================================================================================

    /**
     * Get the short timezone (e.g., GMT+4:00) for the specified timezone
     *
     * @return String - timezones as a localized short string
     */
    public static String getShortTimezone(TimeZone timeZone, Date date) {
        // A null zone falls back to the device default so callers can pass an appointment's zone
        // without checking it.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        // The daylight form of the name is chosen only when the zone observes daylight time and
        // the given date falls inside it; otherwise the standard short name is returned, formatted
        // in the app's formatter locale.
        return timeZone.getDisplayName(
                timeZone.useDaylightTime() && timeZone.inDaylightTime(date),
                TimeZone.SHORT,
                LocaleUtil.getFormatterLocale());
    }
    //endregion

    //region Public Methods
    //
    //     Public Methods
    //
    //
    //=============================================================================================

    private static String xmlFor2017AppointmentRequest(Boolean showExternal, Boolean hideEdVisits, Boolean isHelloPatient) throws IOException {
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(Namespace.MyChart_2017_Service);

        final String GET_FUTURE_APPOINTMENTS_REQUEST = "GetFutureAppointmentsRequest";
        final String VISIT_CATEGORY_LIST = "visitCategoryList";
        final String GROUP_PANELS = "groupPanels";
        final String IS_HELLO_PATIENT = "isHelloPatient";

        xmlSerializer.startDocument();

        xmlSerializer.startTag(GET_FUTURE_APPOINTMENTS_REQUEST);
        {
            xmlSerializer.writeTag("showExternal", showExternal.toString());

            // The base list is sent as is; when ED visits are not hidden ",9" is appended, giving
            // "1,2,7,8,9".
            String visitCatList = "1,2,7,8";
            if (!hideEdVisits) {
                visitCatList += ",9";
            }

            xmlSerializer.writeTag(VISIT_CATEGORY_LIST, visitCatList);
            // Panels are always requested grouped; the details request sends the same flag.
            xmlSerializer.writeTag(GROUP_PANELS, "1");
            xmlSerializer.writeTag(IS_HELLO_PATIENT, isHelloPatient.toString());
        }
        xmlSerializer.endTag(GET_FUTURE_APPOINTMENTS_REQUEST);
        xmlSerializer.endDocument();

        return xmlSerializer.toString();
    }

    /**
     * Three paths share the callback. With H2G, an XML POST is sent and its data parsed here, so
     * failed organizations come from the response. Without it, the task fetches and parses the
     * list itself using the 2014 namespace, service and root name when AutoWaitList is available,
     * or the 2012 ones otherwise, and the failed-organization list is always an empty list rather
     * than null.
     */
    public static void loadFutureAppointments(final IOnFutureAppointmentsLoadListener callback) {
        if (Session.isFeatureAvailable2017(Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask<WebServiceResponse> task = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse response) {
                    // A parse error reports failure with null CallInformation, so listeners must
                    // accept null to mean the reply could not be read.
                    AppointmentListResult result = new AppointmentListResult();
                    try {
                        result.parse(XmlUtil.getParser(response.getData()), RESULT_OBJECT_NAME_2014);
                        callback.onFutureAppointmentsLoaded(result, response.getFailedOrgs());
                    } catch (IOException | XmlPullParserException e) {
                        callback.onFutureAppointmentsNotLoaded(null);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation callInfo) {
                    callback.onFutureAppointmentsNotLoaded(callInfo);
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            // For H2G enabled organizations, ED visits are hidden unless the 2019 upcoming ED visits feature is available
            boolean hideEdVisits = !Session.isFeatureAvailable2019(Available2019Features.UPCOMING_ED_VISITS);
            // The XML body is built inside the try, so an IOException from the serializer reaches
            // the same not-loaded callback as a network failure.
            try {
                task.setTaskType(WebServiceResponse.class);
                task.post(FUTURE_APPOINTMENTS_2017, xmlFor2017AppointmentRequest(true, hideEdVisits, false), Session.getPatientIndex());
            } catch (IOException e) {
                callback.onFutureAppointmentsNotLoaded(new CallInformation(e));
            }
        } else {
            CustomAsyncTask<AppointmentListResult> task = new CustomAsyncTask<>(new IAsyncListener<AppointmentListResult>() {
                @Override
                public void onTaskCompleted(AppointmentListResult response) {
                    // The legacy services give no per-organization failures, so a fresh empty list
                    // is passed to keep the listener's argument non-null.
                    callback.onFutureAppointmentsLoaded(response, new ArrayList<OrganizationInfo>());
                }

                @Override
                public void onTaskFailed(CallInformation callInfo) {
                    callback.onFutureAppointmentsNotLoaded(callInfo);
                }
            });
            // Defaults to the 2012 service name and root element; the 2014 branch replaces all
            // three values together.
            Namespace namespace;
            String serviceType = FUTURE_APPOINTMENTS;
            String resultObjectName = RESULT_OBJECT_NAME;
            if (Session.isFeatureAvailable2014(Available2014Features.AutoWaitList)) {
                namespace = Namespace.MyChart_2014_Service;
                serviceType = FUTURE_APPOINTMENTS_2014;
                resultObjectName = RESULT_OBJECT_NAME_2014;
            } else {
                namespace = Namespace.MyChart_2012_Service;
            }
            task.setNamespace(namespace);
            // The request carries no extra path parameters; only the patient index chooses whose
            // appointments come back.
            task.getObject(serviceType, null, AppointmentListResult.class, resultObjectName, Session.getPatientIndex());
        }

    }

    /**
     * Unlike loadFutureAppointments, the reply is handed to the listener as the raw response
     * string without parsing. The callback may be null, and failures whose CallInformation asks to
     * suppress the warning are not reported at all.
     */
    public static void loadFutureAppointmentsForHelloPatient(int ptIndex, final IOnFutureAppointmentsPostLoadListener callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                if (callback != null) {
                    callback.onFutureAppointmentsLoaded(response);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                if (callback != null && !callInfo.getSupressWarning()) {
                    callback.onFutureAppointmentsNotLoaded(callInfo);
                }
            }
        });

        Namespace namespace = CustomAsyncTask.Namespace.MyChart_2017_Service;

        // Any negative index, such as -1, means the current session patient.
        if (ptIndex < 0) {
            ptIndex = Session.getPatientIndex();
        }

        task.setNamespace(namespace);
        // This request is marked as needing a ticket, which the other loaders here do not set.
        task.setRequiresTicket(true);

        try {
            // Request flags differ from the H2G load: external appointments off, ED visits always
            // hidden, and the hello-patient flag on.
            task.post(FUTURE_APPOINTMENTS_2017, xmlFor2017AppointmentRequest(false, true, true), ptIndex);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFutureAppointmentsNotLoaded(new CallInformation(e));
            }
        }
    }

    /**
     * Checks to see that the current patient is allowed to get future appointment service info or not.
     */
    public static boolean currentPatientHasSecurityForFutureAppointmentServiceInfo() {
        // Either flag grants access; this only reads session flags and sends no request.
        return Session.isFeatureEnabled("AUTOWAITLIST") || Session.isFeatureEnabled("APPTREVIEW");
    }

    /**
     * Checks to see that the current patient is allowed to get past appointment service info or not.
     */
    public static boolean currentPatientHasSecurityForPastAppointmentServiceInfo() {
        // Any one of the three flags is enough to allow past appointment information.
        return Session.isFeatureEnabled("RECENTAPPTS") || Session.isFeatureEnabled("RECENTVISITS") || Session.isFeatureEnabled("ADMISSIONS");
    }

    /**
     * Loads the details of a future appointment from the web service
     * for the current user
     */
    public static void loadFutureAppointmentDetails(final String csn, final boolean isCsnEncrypted,
                                                    final OrganizationInfo organizationInfo,
                                                    final IOnFutureAppointmentDetailsLoadListener callback) {
        // Passes -1 so the overload below substitutes the current session patient index.
        loadFutureAppointmentDetails(csn, isCsnEncrypted, -1, organizationInfo, callback);
    }

    /**
     * Loads the details of a future appointment from the web service
     * for the given user
     */
    public static void loadFutureAppointmentDetails(final String csn, final boolean isCsnEncrypted, int patientIndex,
                                                    final OrganizationInfo organizationInfo,
                                                    final IOnFutureAppointmentDetailsLoadListener callback) {
        // The reply data is parsed here with the root element "Appointment"; a parse error reports
        // failure with null CallInformation.
        CustomAsyncTask<WebServiceResponse> task = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
            @Override
            public void onTaskCompleted(WebServiceResponse response) {
                Appointment appt = new Appointment();
                try {
                    appt.parse(XmlUtil.getParser(response.getData()), "Appointment");
                    callback.onFutureAppointmentDetailsLoaded(appt);
                } catch (XmlPullParserException | IOException e) {
                    callback.onFutureAppointmentDetailsNotLoaded(null);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                callback.onFutureAppointmentDetailsNotLoaded(callInfo);
            }
        });

        // Set the namespace which is based on appointment FDI logic
        if (Session.isFeatureAvailable2017(Available2017Features.APPOINTMENT_FDI_LINKS)
                || Session.isFeatureAvailable2017(Available2017Features.H2G_ENABLED)) {
            task.setNamespace(Namespace.MyChart_2017_Service);
        } else {
            task.setNamespace(Namespace.MyChart_2014_Service);
        }

        // Negative indexes, including the -1 from the overload above, mean the current patient.
        if (patientIndex < 0) {
            patientIndex = Session.getPatientIndex();
        }

        try {
            task.setTaskType(WebServiceResponse.class);
            // The body is built inside the try, so a serializer IOException is reported through
            // the not-loaded callback rather than thrown.
            task.post("Visits/FutureAppointmentDetails", xmlForFutureAppointmentDetails(csn, isCsnEncrypted, organizationInfo), patientIndex);
        } catch (IOException e) {
            callback.onFutureAppointmentDetailsNotLoaded(new CallInformation(e));
        }
    }

    /**
     * Loads the details of a past appointment from the web service
     * for the current user
     */
    public static void getPastAppointmentEncounter(final String dat, String csn,
                                                   OrganizationInfo organizationInfo, final String orgId, final IOnGetPastAppointmentEncounterListener callback) {
        // With H2G a POST carries dat, csn and the organization; without it the older service is
        // queried by dat alone through getObject with the "Encounter" root, using the task's
        // default namespace.
        if (Session.isFeatureAvailable2017(Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask<WebServiceResponse> task = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse response) throws Throwable {
                    PastAppointment appt = new PastAppointment();
                    // This listener method declares Throwable, so a parse error is not caught here
                    // and is left to the task; onGetEncounter is reached only after a successful
                    // parse.
                    appt.parse(XmlUtil.getParser(response.getData()), "GetPastAppointmentDetailsResponse");
                    // We need to make sure that the organization ID does NOT get modified.
                    if (!StringUtil.isNullOrEmpty(orgId) && appt.getOrganizationInfo() != null) {
                        // The override happens only when the caller gave a non-empty orgId and the
                        // parsed appointment has organization info; otherwise the parsed ID is
                        // kept.
                        appt.getOrganizationInfo().setOrganizationID(orgId);
                    }
                    callback.onGetEncounter(appt);
                }

                @Override
                public void onTaskFailed(CallInformation callInfo) {
                    callback.onNotGetEncounter(callInfo);
                }
            });
            task.setNamespace(Namespace.MyChart_2017_Service);
            try {
                task.setTaskType(WebServiceResponse.class);
                // The organization is described by organizationInfo if present, else by orgId; see
                // xmlForPastAppointmentDetails for the three cases.
                task.post("Visits/PastAppointmentDetails", xmlForPastAppointmentDetails(dat, csn, organizationInfo, orgId), Session.getPatientIndex());
            } catch (IOException e) {
                callback.onNotGetEncounter(new CallInformation(e));
            }
        } else {
            final CustomAsyncTask<PastAppointment> task = new CustomAsyncTask<>(new IAsyncListener<PastAppointment>() {
                @Override
                public void onTaskCompleted(PastAppointment response) {
                    callback.onGetEncounter(response);
                }

                @Override
                public void onTaskFailed(CallInformation callInfo) {
                    callback.onNotGetEncounter(callInfo);
                }
            });
            task.getObject("encounter", new String[]{dat}, PastAppointment.class, "Encounter");
        }
    }

    /**
     * Fetches the visit guide with a GET rather than a POST, in the 2017 namespace, for the
     * current patient.
     */
    public static void getPatientVisitGuide(final IOnGetPatientVisitGuideListener callback) {
        CustomAsyncTask<String> mCustomAsyncTask = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                final String resultObjectName = "GetPatientVisitGuideResponse";
                // The string reply is parsed with the given root name and whatever parseObject
                // returns is passed on unchanged, so the listener should be ready for a null
                // result.
                GetVisitGuideResponse getVisitGuideResponse = XmlUtil.parseObject(result, resultObjectName, GetVisitGuideResponse.class);
                callback.onGetVisitGuide(getVisitGuideResponse);

            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                callback.onFailGetVisitGuide(callInfo);
            }
        });

        mCustomAsyncTask.setNamespace(Namespace.MyChart_2017_Service);
        int ptIndex = Session.getPatientIndex();
        mCustomAsyncTask.get("visits/guide", ptIndex);
    }

    /**
     * Listener for getPatientVisitGuide; exactly one of the two methods is called per completed
     * task.
     */
    public interface IOnGetPatientVisitGuideListener {

        void onGetVisitGuide(GetVisitGuideResponse getVisitGuideResponse);

        void onFailGetVisitGuide(CallInformation callInfo);
    }

    /**
     * Loads past appointments from the web service for the specified organization(s)
     *
     * @param trackers The IncrementalLoadingTracker objects for the organizations we want to load appointments for.
     */
    public static void loadPastAppointments2017(List<IncrementalLoadingTracker> trackers, final IPastAppointmentsLoadListener2017 listener) {
        CustomAsyncTask<WebServiceResponse> task = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
            @Override
            public void onTaskCompleted(WebServiceResponse response) {
                AppointmentListResult res = new AppointmentListResult();
                try {
                    XmlPullParser xpp = XmlUtil.getParser(response.getData());
                    String objectName = "GetPastAppointmentsResponse";
                    // Any exception while parsing, not only XML ones, is reported as not loaded
                    // with the exception wrapped in CallInformation.
                    res.parse(xpp, objectName);
                    listener.onPastAppointmentsLoaded(res.getAppointments(), res.getNextAppointmentsMap(), response.getFailedOrgs(), response.hasRefreshableOrganizationLink());
                } catch (Exception e) {
                    listener.onPastAppointmentsNotLoaded(new CallInformation(e));
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                listener.onPastAppointmentsNotLoaded(callInfo);
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            // No progress dialog, so incremental loads happen in the background.
            task.setShowDialog(false);
            task.setTaskType(WebServiceResponse.class);
            // Building the XML is inside the try, so a failure there goes to the same error
            // callback as a task failure.
            task.post("Visits/PastAppointments", xmlForPastAppointments(trackers), Session.getPatientIndex());
        } catch (Exception e) {
            listener.onPastAppointmentsNotLoaded(new CallInformation(e));
        }
    }

    /**
     * Older paged loading: the request path is "appointments", "past" and dat, and the reply lists
     * Appointment elements plus extra elements.
     */
    public static void loadPastAppointments2010(String dat, final IPastAppointmentLoadListener2010 listener) {
        final String listObjectName = "Appointment";
        CustomAsyncTask<ObjectList<Appointment>> task = new CustomAsyncTask<>(
                new IAsyncListener<ObjectList<Appointment>>() {
                    @Override
                    public void onTaskCompleted(ObjectList<Appointment> result) {
                        HashMap<String, String> extras = result.getExtraElements();
                        // A missing extras map yields a null loadMoreDat, which the listener
                        // should read as no further page.
                        String loadMoreDat = (extras != null) ? extras.get("LoadMoreDAT") : null;
                        listener.onPastAppointmentsLoaded(result.getObjectList(), loadMoreDat);
                    }

                    @Override
                    public void onTaskFailed(CallInformation callInfo) {
                        listener.onPastAppointmentsNotLoaded(callInfo);
                    }
                });

        task.setShowDialog(false);
        // Passing dat asks for the page that follows that position; no namespace is set, so the
        // task's default is used.
        task.getList("appointments", new String[]{"past", dat}, Appointment.class, listObjectName);
    }


    /**
     * Sends a request to the server to either accept or decline an offer
     *
     * @param waitListItem The WaitListItem the patient is either accepting or declining an offer for
     * @param isAccept     Whether or not the patient is accepting the offer
     */
    public static void respondToWaitListEntry(WaitListEntry waitListItem, boolean isAccept, final IRespondToWaitListOfferListener listener) {
        // Without an offer there is nothing to answer, so the method returns without starting a
        // task or calling the listener.
        final Offer offer = waitListItem.getOffer();
        if (offer == null)
            return;

        CustomAsyncTask<String> task = new CustomAsyncTask<>(
                new IAsyncListener<String>() {

                    @Override
                    public void onTaskCompleted(String result) {
                        final String resultObjectName = "RespondToOfferResponse";
                        // A reply that cannot be parsed as RespondToOfferResponse is reported as
                        // an error with null CallInformation, the same as a failed XML build
                        // below.
                        RespondToOfferResponse rto = XmlUtil.parseObject(result, resultObjectName, RespondToOfferResponse.class);
                        if (rto == null) {
                            listener.onErrorRespondingToWaitList(null);
                        } else {
                            listener.onSuccessRespondingToWaitList(rto);
                        }
                    }

                    @Override
                    public void onTaskFailed(CallInformation callInfo) {
                        listener.onErrorRespondingToWaitList(callInfo);
                    }
                });

        // A blocking dialog is shown here, unlike the background wait-list calls.
        task.setShowDialog(true);
        task.setNamespace(Namespace.MyChart_2014_Service);

        String requestXML = respondToOfferXML(isAccept, offer);

        // respondToOfferXML returns an empty string when serialization throws, so that case
        // reports an error instead of posting an empty body.
        if (!StringUtil.isNullOrEmpty(requestXML)) {
            int ptIndex = Session.getPatientIndex();
            task.post("Visits/RespondToOffer", requestXML, ptIndex);
        } else {
            listener.onErrorRespondingToWaitList(null);
        }
    }

    /**
     * Updates the Wait List status of the given Appointment
     *
     * @param appt     The Appointment whose Wait List status is updated
     * @param action   The action to take on the wait list
     * @param listener Callback listener
     */
    public static void updateWaitListStatus(Appointment appt, final WaitListUpdateAction action, final IWaitListUpdateListener listener) {
        // Add and remove share one endpoint and one response type; every outcome, including parse
        // errors, calls the success or error method that matches the action, so the listener hears
        // exactly one result per call.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {

            @Override
            public void onTaskCompleted(String response) {
                AutoWaitListResponse result = new AutoWaitListResponse();
                try {
                    XmlPullParser xpp = XmlUtil.getParser(response);
                    // The response root is the add element name even when removing, since the same
                    // service answers both actions.
                    result.parse(xpp, "AddAppointmentToWaitListResponse");
                } catch (XmlPullParserException | IOException e) {
                    switch (action) {
                        case ADD:
                            listener.onErrorAddingToWaitList(null);
                            break;
                        case REMOVE:
                            listener.onErrorRemovingFromWaitList(null);
                            break;
                    }
                    // Returning here keeps a parse failure from also running the success check
                    // below.
                    return;
                }

                // The server can answer normally but report failure; that is passed as an error
                // with null CallInformation.
                boolean success = result.isSuccess();
                switch (action) {
                    case ADD:
                        if (success) {
                            listener.onSuccessAddingToWaitList();
                        } else {
                            listener.onErrorAddingToWaitList(null);
                        }
                        break;
                    case REMOVE:
                        if (success) {
                            listener.onSuccessRemovingFromWaitList();
                        } else {
                            listener.onErrorRemovingFromWaitList(null);
                        }
                        break;
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                switch (action) {
                    case ADD:
                        listener.onErrorAddingToWaitList(callInfo);
                        break;
                    case REMOVE:
                        listener.onErrorRemovingFromWaitList(callInfo);
                        break;
                }
            }
        });

        task.setShowDialog(false);
        task.setNamespace(Namespace.MyChart_2014_Service);

        // Any exception while building or posting, including a missing organization on the
        // appointment, is caught and reported through the action's error method.
        try {

            CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(Namespace.MyChart_2014_Service);
            xmlSerializer.startDocument();
            xmlSerializer.startTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            {
                xmlSerializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_CSN_TAG, appt.getCsn());
                xmlSerializer.writeTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_ADDREMOVE_TAG, String.valueOf(action.getValue()));
                // Along with the csn, the external flag and organization ID tell the server which
                // organization's appointment to change.
                xmlSerializer.writeTag("IsExternal", Boolean.toString(appt.isExternal()));
                xmlSerializer.writeTag("OrgID", appt.getOrganizationInfo().getOrganizationID());
            }
            xmlSerializer.endTag(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST);
            xmlSerializer.endDocument();

            int ptIndex = Session.getPatientIndex();
            task.post(ADD_APPOINTMENT_TO_WAIT_LIST_REQUEST_NAME, xmlSerializer.toString(), ptIndex);

        } catch (Exception e) {
            switch (action) {
                case ADD:
                    listener.onErrorAddingToWaitList(new CallInformation(e));
                    break;
                case REMOVE:
                    listener.onErrorRemovingFromWaitList(new CallInformation(e));
                    break;
            }
        }
    }

    /**
     * Confirms the given appointment for the patient.
     *
     * @param appointment                Appointment to be confirmed
     * @param confirmAppointmentListener callback interface to notify if it succeeds or fails
     */
    public static void confirmAppointment(Appointment appointment, IConfirmAppointmentListener confirmAppointmentListener) {
        // The 2019 path needs a non-blank csn and the 2010 path a non-blank dat; if neither path
        // applies, no request is sent and the listener is not called.
        if (Session.isFeatureAvailable2019(Available2019Features.PANEL_APPOINTMENTS)) {
            confirmAppointment2019(appointment, confirmAppointmentListener);
        } else if (!StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
            confirmAppointment2010(appointment.getDat(), confirmAppointmentListener);
        }
    }

    private static void confirmAppointment2019(Appointment appointment, final IConfirmAppointmentListener confirmAppointmentListener) {
        // A blank csn ends the call here without any listener callback.
        if (StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {

            @Override
            public void onTaskCompleted(String response) {

                ConfirmAppointmentResponse confirmAppointmentResponse = XmlUtil.parseObject(response, "ConfirmAppointmentResponse", ConfirmAppointmentResponse.class);

                // Success needs both a parsed reply and a true confirmation flag; anything else is
                // reported as an error with null CallInformation.
                if (confirmAppointmentResponse != null && confirmAppointmentResponse.didConfirmationSucceed()) {
                    confirmAppointmentListener.onAppointmentConfirmed();
                } else {
                    confirmAppointmentListener.onErrorConfirmingAppointment(null);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                confirmAppointmentListener.onErrorConfirmingAppointment(callInfo);
            }
        });

        task.setNamespace(Namespace.MyChart_2019_Service);

        try {
            String xml = xmlFor2019ConfirmAppointmentRequest(appointment);
            // Only a non-empty body is posted; an empty one leaves the listener uncalled.
            if (!StringUtil.isNullOrEmpty(xml)) {
                task.post("confirmAppointment", xml, Session.getPatientIndex());
            }
        } catch (IOException e) {
            // Serializer failures are reported without CallInformation, unlike the loaders above
            // that wrap the exception.
            confirmAppointmentListener.onErrorConfirmingAppointment(null);
        }
    }

    private static void confirmAppointment2010(String dat, final IConfirmAppointmentListener confirmAppointmentListener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                // The body is not inspected; any completed response counts as confirmed.
                confirmAppointmentListener.onAppointmentConfirmed();
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                confirmAppointmentListener.onErrorConfirmingAppointment(callInfo);
            }
        });

        // A GET with dat as the only path parameter, in the task's default namespace.
        task.get("confirmAppointment", new String[]{dat});
    }

    //endregion

    //region Working with XML
    //
    //     Working with XML
    //
    //
    //=============================================================================================
    private static String respondToOfferXML(boolean isAccept, Offer offer) {
        // Starts empty so any exception during serialization yields an empty string, which
        // respondToWaitListEntry treats as an error.
        String xml = "";
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(Namespace.MyChart_2014_Service);

            serializer.startDocument();
            serializer.startTag("RespondToOfferRequest");
            {
                // Sent as "true" or "false" to choose between accepting and declining.
                serializer.writeTag("IsAccept", Boolean.toString(isAccept));

                serializer.startTag("Offer");
                {
                    // The offer is keyed by its ID together with its parent wait list's CSN.
                    serializer.writeTag("ID", offer.getId());
                    serializer.writeTag("WaitListCSN", offer.getParent().getCSN());
                }
                serializer.endTag("Offer");

                // The same offer key is written again under ViewedOffers, so a single request
                // carries both the answer and the viewed key.
                serializer.startTag("ViewedOffers");
                {
                    serializer.startTag("OfferKey");
                    {
                        serializer.writeTag("ID", offer.getId());
                        serializer.writeTag("WaitListCSN", offer.getParent().getCSN());
                    }
                    serializer.endTag("OfferKey");
                }
                serializer.endTag("ViewedOffers");

            }
            serializer.endTag("RespondToOfferRequest");
            serializer.endDocument();

            xml = serializer.toString();
        } catch (Exception e) {

        }

        return xml;
    }
    //endregion

    //region Utility Methods
    //
    //     Utility Methods
    //
    //
    //=============================================================================================

    public static Date getFutureSoonEndDate() {
        // Returns a date seven days ahead at the last hour and minute of that day; seconds and
        // milliseconds are kept from now. Example: called at 10:15:30 on the 3rd gives the 10th at
        // 23:59:30.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 7);
        // getActualMaximum gives the largest value for the field, 23 for hours and 59 for minutes.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
        return cal.getTime();
    }
    //endregion

    //region Private Methods
    //
    //     Private Methods
    //
    //
    //=============================================================================================

    private static String xmlFor2019ConfirmAppointmentRequest(Appointment appointment) throws IOException {
        // Builds the body for confirmAppointment2019; csn and dat are written only when non-blank,
        // while the other three elements are always present.
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(Namespace.MyChart_2019_Service);

        xmlSerializer.startDocument();
        xmlSerializer.startTag("ConfirmAppointmentRequest");
        {
            if (!StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
                xmlSerializer.writeTag("Csn", appointment.getCsn());
            }
            // Composite appointments ask the server to confirm their related appointments too.
            xmlSerializer.writeTag("ShouldConfirmRelatedAppointments", Boolean.toString(appointment.isCompositeAppointment()));
            xmlSerializer.writeTag("IsExternal", Boolean.toString(appointment.isExternal()));
            // getOrganizationInfo must be non-null here or this throws; confirmAppointment2019
            // catches only IOException, so such an exception leaves that method.
            xmlSerializer.writeTag("OrgID", appointment.getOrganizationInfo().getOrganizationID());
            if (!StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
                xmlSerializer.writeTag("Dat", appointment.getDat());
            }
        }
        xmlSerializer.endTag("ConfirmAppointmentRequest");

        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }

    private static String xmlForFutureAppointmentDetails(String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo) throws IOException {
        // A null organization is replaced by a new default OrganizationInfo so the external flag
        // and organization ID can still be written.
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }

        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(Namespace.MyChart_2014_Service);

        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetFutureAppointmentDetailsRequest");
        {
            // A null csn is sent as an empty element rather than passed to the serializer as null.
            xmlSerializer.writeTag("CSN", csn == null ? "" : csn);
            xmlSerializer.writeTag("IsCSNEncrypted", Boolean.toString(isCsnEncrypted));
            xmlSerializer.writeTag("IsExternal", Boolean.toString(organizationInfo.isExternal()));
            xmlSerializer.writeTag("OrgID", organizationInfo.getOrganizationID());
            xmlSerializer.writeTag("GroupPanels", "1");
        }
        xmlSerializer.endTag("GetFutureAppointmentDetailsRequest");

        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }

    /**
     * Builds the paged past-appointments request; trackers are written in list order, one
     * IncrementalLoadingTracker element each with its organization and both primary and secondary
     * positions.
     */
    private static String xmlForPastAppointments(List<IncrementalLoadingTracker> trackers) throws IOException {
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(Namespace.MyChart_2017_Service);

        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetPastAppointmentsRequest");
        {
            xmlSerializer.writeTag("showExternal", Boolean.toString(true));
            // Admissions are hidden unless the 2019 past-admissions feature is available.
            xmlSerializer.writeTag("hideAdmissions", Boolean.toString(!Session.isFeatureAvailable2019(Available2019Features.PAST_ADMISSIONS)));
            xmlSerializer.startTag("nextAppointmentMap");
            {
                // A null list writes an empty nextAppointmentMap element, which asks for the first
                // page of every organization.
                if (trackers != null) {
                    for (IncrementalLoadingTracker tracker : trackers) {
                        xmlSerializer.startTag("IncrementalLoadingTracker");
                        {
                            xmlSerializer.startTag("Organization");
                            {
                                xmlSerializer.writeTag("OrganizationID", tracker.getOrganizationInfo().getOrganizationID());
                                xmlSerializer.writeTag("OrganizationName", tracker.getOrganizationInfo().getOrganizationName());
                                xmlSerializer.writeTag("IsExternal", Boolean.toString(tracker.getOrganizationInfo().isExternal()));
                            }
                            xmlSerializer.endTag("Organization");

                            xmlSerializer.writeTag("NextItemID", tracker.getNextItemID());
                            xmlSerializer.writeTag("Done", Boolean.toString(tracker.isDone()));
                            xmlSerializer.writeTag("SecondaryNextItemID", tracker.getSecondaryNextItemID());
                            xmlSerializer.writeTag("SecondaryDone", Boolean.toString(tracker.isSecondaryDone()));
                        }
                        xmlSerializer.endTag("IncrementalLoadingTracker");
                    }
                }
            }
            xmlSerializer.endTag("nextAppointmentMap");
            // Always asks the server to include cached H2G data.
            xmlSerializer.writeTag("loadCachedH2GData", Boolean.toString(true));
        }
        xmlSerializer.endTag("GetPastAppointmentsRequest");

        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }

    /**
     * The organization part has three cases: a given OrganizationInfo is used as is; with only a
     * non-blank orgId the appointment is sent as external with that ID; with neither it is sent as
     * internal with a null OrgID.
     */
    private static String xmlForPastAppointmentDetails(String dat, String csn,
                                                       OrganizationInfo organizationInfo, String orgId) throws IOException {
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(Namespace.MyChart_2017_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetPastAppointmentDetailsRequest");
        {
            // dat and csn are written unchanged, so a null value is passed straight to the
            // serializer.
            xmlSerializer.writeTag("DAT", dat);

            if (organizationInfo != null) {
                xmlSerializer.writeTag("IsExternal", Boolean.toString(organizationInfo.isExternal()));
                xmlSerializer.writeTag("OrgID", organizationInfo.getOrganizationID());
            } else if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                xmlSerializer.writeTag("IsExternal", Boolean.toString(true));
                xmlSerializer.writeTag("OrgID", orgId);
            } else {
                xmlSerializer.writeTag("IsExternal", Boolean.toString(false));
                xmlSerializer.writeTag("OrgID", null);
            }

            xmlSerializer.writeTag("CSN", csn);
        }
        xmlSerializer.endTag("GetPastAppointmentDetailsRequest");
        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }

    /**
     * Mark the offers of the given wait list entries as viewed by the patient
     *
     * @param list list of the WaitLists to notify the server has been viewed
     */
    public static void markWaitListEntriesAsViewed(List<WaitListEntry> list) {
        // Entries without an offer are skipped, so only real offers are sent; an empty input still
        // leads to a request with an empty Offers element.
        List<Offer> offers = new ArrayList<>();

        for (WaitListEntry entry : list) {
            Offer offer = entry.getOffer();
            if (offer == null) {
                continue;
            }

            offers.add(offer);
        }

        markOffersAsViewed(offers);
    }

    /**
     * Mark the wait lists as being viewed.
     *
     * @param offers list of offers seen by the patient
     */
    public static void markOffersAsViewed(List<Offer> offers) {

        // Marking as viewed runs in the background with no dialog, and both callbacks do nothing,
        // so callers get no result.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {

            @Override
            public void onTaskCompleted(String response) {

            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {

            }
        });

        task.setShowDialog(false);
        task.setNamespace(Namespace.MyChart_2014_Service);

        String requestXML = offerViewedXML(offers);

        // offerViewedXML returns an empty string when serialization throws, and then no request is
        // posted.
        if (!StringUtil.isNullOrEmpty(requestXML)) {
            int ptIndex = Session.getPatientIndex();
            task.post("Visits/MarkOffersAsViewed", requestXML, ptIndex);
        }
    }

    /**
     * Writes one OfferKey per offer in list order, each keyed by the offer ID and its parent wait
     * list's CSN, the same key shape respondToOfferXML uses.
     */
    private static String offerViewedXML(List<Offer> list) {
        String xml = "";
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(Namespace.MyChart_2014_Service);

            serializer.startDocument();
            serializer.startTag("MarkOffersAsViewedRequest");
            {
                serializer.startTag("Offers");
                {
                    for (Offer offer : list) {
                        serializer.startTag("OfferKey");
                        {
                            serializer.writeTag("ID", offer.getId());
                            serializer.writeTag("WaitListCSN", offer.getParent().getCSN());
                        }
                        serializer.endTag("OfferKey");
                    }
                }
                serializer.endTag("Offers");
            }
            serializer.endTag("MarkOffersAsViewedRequest");
            serializer.endDocument();

            xml = serializer.toString();
        } catch (Exception e) {

        }

        return xml;
    }
    //endregion

    //region Callback Interfaces
    //
    //     Callback Interfaces
    //
    //
    //=============================================================================================

    public interface IOnFutureAppointmentsLoadListener {
        /**
         * failedOrgs lists organizations whose data could not be loaded; it is an empty list on
         * the non-H2G paths.
         */
        void onFutureAppointmentsLoaded(AppointmentListResult response, List<OrganizationInfo> failedOrgs);

        /**
         * callInfo is null when the response arrived but could not be parsed.
         */
        void onFutureAppointmentsNotLoaded(CallInformation callInfo);
    }

    public interface IOnFutureAppointmentsPostLoadListener {
        /**
         * Receives the raw response text, which this class does not parse.
         */
        void onFutureAppointmentsLoaded(String response);

        /**
         * Not called when the callback is null or the failure asks to suppress its warning.
         */
        void onFutureAppointmentsNotLoaded(CallInformation callInfo);
    }

    public interface IOnFutureAppointmentDetailsLoadListener {
        /**
         * The appointment is fully parsed from the "Appointment" element before this is called.
         */
        void onFutureAppointmentDetailsLoaded(Appointment appt);

        /**
         * callInfo is null when the reply could not be parsed, and wraps the exception when the
         * request body could not be built.
         */
        void onFutureAppointmentDetailsNotLoaded(CallInformation callInfo);
    }

    public interface IOnGetPastAppointmentEncounterListener {
        /**
         * On the H2G path the organization ID may have been replaced with the one the caller
         * passed.
         */
        void onGetEncounter(PastAppointment encounter);

        void onNotGetEncounter(CallInformation callInfo);
    }

    public interface IPastAppointmentsLoadListener2017 {
        /**
         * nextAppointmentsMap holds the updated per-organization trackers to send on the next
         * call; hasOrgLink reports whether the response has a refreshable organization link.
         */
        void onPastAppointmentsLoaded(List<Appointment> appointments,
                                      List<IncrementalLoadingTracker> nextAppointmentsMap,
                                      List<OrganizationInfo> failedOrgs,
                                      boolean hasOrgLink);

        /**
         * Covers task failures and any exception while building the request or parsing the reply.
         */
        void onPastAppointmentsNotLoaded(CallInformation callInfo);
    }

    public interface IPastAppointmentLoadListener2010 {
        /**
         * loadMoreDat is null when the reply has no extras or no such element.
         */
        void onPastAppointmentsLoaded(List<Appointment> appointments, String loadMoreDat);

        void onPastAppointmentsNotLoaded(CallInformation callInfo);
    }

    /**
     * Callback interface for upon receiving a response to a wait-list offer
     */
    public interface IRespondToWaitListOfferListener {
        /**
         * Called only when the reply parsed into a non-null response.
         */
        void onSuccessRespondingToWaitList(RespondToOfferResponse response);

        /**
         * error is null when the request body could not be built or the reply could not be parsed.
         */
        void onErrorRespondingToWaitList(CallInformation error);
    }

    /**
     * updateWaitListStatus calls only the pair that matches the requested action, and exactly one
     * method of that pair.
     */
    public interface IWaitListUpdateListener {
        void onSuccessAddingToWaitList();

        /**
         * error is null when the server replied but the reply could not be parsed or reported
         * failure.
         */
        void onErrorAddingToWaitList(CallInformation error);

        void onSuccessRemovingFromWaitList();

        void onErrorRemovingFromWaitList(CallInformation error);
    }

    public interface IConfirmAppointmentListener {
        /**
         * On the 2010 path this follows any completed response; on the 2019 path only a reply
         * whose confirmation flag is true.
         */
        void onAppointmentConfirmed();

        /**
         * error is null for an unparsable or unsuccessful reply and for a failed XML build on the
         * 2019 path.
         */
        void onErrorConfirmingAppointment(CallInformation error);
    }
    //endregion
}
