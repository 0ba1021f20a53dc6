package epic.mychart.android.library.api.shared;

import android.net.Uri;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * WPAPIActivity provides epichttp deep link constants and builders for launching features.
 */
public class WPAPIActivity {
    /**
     * Feature paths for the builder methods below. DeepLinkManager combines them with parameters
     * rather than exposing them as finished links.
     */
    private static final String TEST_RESULTS_DETAILS_FEATURE = "labdetail";
    private static final String FUTURE_APPOINTMENT_DETAILS_FEATURE = "visitdetails";
    private static final String APPOINTMENT_AVS_FEATURE = "visitsummary";
    private static final String MESSAGE_DETAILS_FEATURE = "messagedetail";
    private static final String APPOINTMENT_ARRIVAL_CHECKIN_FEATURE = "appointmentarrival/checkin";
    private static final String ECHECKIN_FEATURE = "echeckin";
    private static final String APPOINTMENT_SCHEDULING_FEATURE = "scheduling";
    /**
     * Query keys are used exactly as written, so their case is part of the link.
     */
    private static final String ORDER_ID_QUERY_PARAMETER_KEY = "orderid";
    private static final String IS_ORDER_ID_ENCRYPTED_PARAMETER_KEY = "isOrderIdEncrypted";
    private static final String TICKET_ID_QUERY_PARAMETER_KEY = "tktId";
    /**
     * These public links take no parameters and can be launched as they are.
     */
    public static final String AccountSettings = "epichttp://accountsettings";
    public static final String AppointmentArrivalSetup = "epichttp://appointmentarrival/setup";
    public static final String AppointmentList = "epichttp://appointments";
    public static final String AskAQuestion = "epichttp://askquestion";
    public static final String BillingSummary = "epichttp://billing/summary";
    public static final String CareTeam = "epichttp://careteam";
    public static final String ChangePassword = "epichttp://security/changepassword";
    public static final String ChangeShortcuts = "epichttp://menu/changeshortcuts";
    public static final String Claims = "epichttp://claims";
    public static final String CommunityManage = "epichttp://communitymanage";
    public static final String CustomerService = "epichttp://custsvc";
    public static final String DocumentHub = "epichttp://documents";
    public static final String Education = "epichttp://education";
    public static final String Evisit = "epichttp://evisit";
    public static final String HealthMaintenance = "epichttp://healthmaint";
    public static final String HealthSummary = "epichttp://healthsummary";
    public static final String Insurance = "epichttp://insurance";
    public static final String InsuranceIDCards = "epichttp://insurance/coveragecard";
    public static final String Letters = "epichttp://letters";
    public static final String MedicalAdvice = "epichttp://medadvice";
    public static final String Medications = "epichttp://medslist";
    public static final String Messages = "epichttp://messages";
    public static final String MyChartNowHome = "epichttp://mychartnowhome";
    public static final String MyDocuments = "epichttp://mydocs";
    public static final String OnMyWay = "epichttp://onmyway";
    public static final String PatientEstimates = "epichttp://patientestimates";
    public static final String PaperlessBilling = "epichttp://billing/paperless";
    public static final String Personalize = "epichttp://mobilepersonalize";
    public static final String PremiumBilling = "epichttp://premiumbilling";
    public static final String PreventiveCare = "epichttp://healthadvisories";
    public static final String Questionnaires = "epichttp://questionnaires";
    public static final String Scheduling = "epichttp://scheduling";
    public static final String ShareEverywhere = "epichttp://shareeverywhere";
    public static final String SharingHub = "epichttp://accountmanagement/sharemyrecord";
    public static final String SymptomChecker = "epichttp://symptomchecker";
    public static final String TapestryCoverage = "epichttp://coveragedetails";
    public static final String Telehealth = "epichttp://telehealth";
    public static final String TestResults = "epichttp://labs";
    public static final String ToDo = "epichttp://todo";
    public static final String ToDoChanges = "epichttp://todochanges";
    /**
     * The only constant with a query string built in. Any further parameter must be joined with
     * "&", not "?".
     */
    public static final String ToDoOverdue = "epichttp://todo?overdue=true";
    public static final String TrackMyHealth = "epichttp://trackmyhealth";
    public static final String UpcomingOrders = "epichttp://app/upcoming-orders";

    /**
     * Returns an epichttp deep link which launches a patient's E-Check-In report for a given encountered
     * appointment in the user's appointment history.
     * @param csn The CSN of the encountered appointment to launch an E-Check-In report for.
     * @param isCsnEncrypted An indicator of whether or not the csn parameter is encrypted or not.
     * @return An epichttp deep link which will launch the E-Check-In report for the appointment found with
     * the given CSN. If isCsnEncrypted is true, epichttp deep link will contain an encrypted CSN.
     */
    public static String ECheckIn(String csn, boolean isCsnEncrypted) {
        // The csn is put in as given and never encrypted here. The flag, written as "true" or
        // "false", only states whether it already is.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("csn", csn);
        parameters.put("isCsnEncrypted", Boolean.toString(isCsnEncrypted));

        return DeepLinkManager.constructEpicHttpDeepLinkUrl(ECHECKIN_FEATURE, parameters);
    }

    /**
     * Returns an epichttp deep link which launches a patient's details report for a given future
     * appointment in the user's appointment history.
     * @param csn The CSN of the future appointment to launch a details report for.
     * @return An epichttp deep link which will launch the details report for the appointment found with the given CSN.
     */
    public static String FutureAppointmentDetails(String csn) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("csn", csn);
        // The CSN is always marked as not encrypted, so pass a plain CSN.
        parameters.put("isCsnEncrypted", "false");

        return DeepLinkManager.constructEpicHttpDeepLinkUrl(FUTURE_APPOINTMENT_DETAILS_FEATURE, parameters);
    }

    /**
     * Returns an epichttp deep link which launches a patient's necessary instructions report for a given past
     * appointment in the user's appointment history.
     * @param dat The DAT of the particular note which you wish to view
     * @return An epichttp deep link which will launch the necessary instructions report for the appointment found with the given DAT
     */
    public static String AppointmentAVS(String dat) {
        Map<String, String> parameters = new HashMap<>();
        // The key constant is owned by AppointmentAfterVisitSummaryActivity, so this builder and
        // that activity share one spelling.
        parameters.put(AppointmentAfterVisitSummaryActivity.DAT_QUERY_PARAMETER_KEY, dat);

        return DeepLinkManager.constructEpicHttpDeepLinkUrl(APPOINTMENT_AVS_FEATURE, parameters);
    }

    /**
     * Returns an epichttp deep link which launches the MyChart Messages Detail
     * @param messageId The unique ID for this message
     * @return An epichttp deep link which will launch the message detail screen for the message found with the given messageId
     */
    public static String MessageDetails(String messageId) {
        Map<String, String> parameters = new HashMap<>();
        // The key constant is owned by MessagesActivity, so the builder and the activity share one
        // spelling.
        parameters.put(MessagesActivity.MESSAGE_ID_QUERY_PARAMETER_KEY, messageId);

        return DeepLinkManager.constructEpicHttpDeepLinkUrl(MESSAGE_DETAILS_FEATURE, parameters);
    }

    /**
     * Returns an epichttp deep link which launches the MyChart Test Result Detail
     * @param orderId The unique ID for this test result
     * @return An epichttp deep link which will launch the test result details for the given orderId
     */
    public static String TestResultDetails(String orderId) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(ORDER_ID_QUERY_PARAMETER_KEY, orderId);
        // The order ID is always marked as not encrypted, so pass a plain ID.
        parameters.put(IS_ORDER_ID_ENCRYPTED_PARAMETER_KEY, "false");

        return DeepLinkManager.constructEpicHttpDeepLinkUrl(TEST_RESULTS_DETAILS_FEATURE, parameters);
    }

    /**
     * Returns an epichttp deep link which starts checking-in to the given appointment using
     * geolocation (Appointment Arrival Check In).
     *
     * @param appointment The appointment to check-in to.
     * @return An epichttp deep link which will begin the appointment arrival check-in flow for the given appointment.
     */
    public static String AppointmentArrivalCheckIn(IWPAppointment appointment) {
        // Unpacks the appointment into the explicit overload. A null appointment throws
        // NullPointerException here.
        return AppointmentArrivalCheckIn(appointment.getCsn(),
                appointment.getDisplayTime(), appointment.getPatient(),
                appointment.getSelfArrivalMechanism());
    }

    /**
     * Returns an epichttp deep link which starts checking-in to given appointment information using
     * geolocation (Appointment Arrival Check In).
     *
     * @param csn The CSN for the appointment being checked in to.
     * @param displayTime The appointment display time.
     * @param patient Patient associated with the appointment being checked in to.
     * @param selfArrivalMechanism The mechanism by which the check-in is initiated.
     *
     * @return An epichttp deep link which will begin the appointment arrival check-in flow for the given
     *         parameters.
     */
    public static String AppointmentArrivalCheckIn(String csn,
                                                   Date displayTime,
                                                   IWPPerson patient,
                                                   WPAppointmentSelfArrivalMechanism selfArrivalMechanism) {
        // Only these two mechanisms set a flag. Any other value, including null, leaves both
        // false.
        boolean isInitiatedWithBeacons = selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
        boolean isUserInitiated = selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.USER_INITIATED;
        return AppointmentArrivalCheckInInternal(csn,
                displayTime,
                patient,
                isInitiatedWithBeacons,
                isUserInitiated);
    }

    private static String AppointmentArrivalCheckInInternal(String csn,
                                                                    Date displayTime,
                                                                    IWPPerson patient,
                                                                    boolean isInitiatedWithBeacons,
                                                                    boolean isUserInitiated) {
        // A null patient or a person who is not an IWPPatient yields an empty string, not a link.
        // Callers must check for "".
        if (patient instanceof IWPPatient) {
            // Relies on every IWPPatient here also being a PatientAccess, otherwise the cast
            // throws ClassCastException.
            PatientAccess patientAccess = (PatientAccess) patient;

            // The time is formatted as ISO 8601 and URI-encoded before it enters the map. For
            // example, ":" becomes %3A and "+" becomes %2B.
            String dateString = Uri.encode(DateUtil.dateToString(null, displayTime, DateUtil.DateFormatType.ISO_8601));
            // The patient is identified by its index in the session, not by an ID.
            int patientIndex = patientAccess.getPatientIndex();

            Map<String, String> parameters = new HashMap<>();
            parameters.put("csn",
                    csn);
            parameters.put("startTime",
                    dateString);
            parameters.put("patientIndex",
                    String.valueOf(patientIndex));
            parameters.put("isInitiatedWithBeacons",
                    String.valueOf(isInitiatedWithBeacons));
            parameters.put("isUserInitiated",
                    String.valueOf(isUserInitiated));

            // The feature path contains a slash, so the link carries a path segment below the
            // host.
            return DeepLinkManager.constructEpicHttpDeepLinkUrl(APPOINTMENT_ARRIVAL_CHECKIN_FEATURE,
                    parameters);
        } else {
            return "";
        }
    }

    /**
     * Returns an epichttp deep link which starts scheduling to match the given appointment ticket.
     *
     * @param ticket The appointment ticket that drives the scheduling to happen.
     * @return An epichttp deep link which will begin the scheduling flow for the given appointment ticket.
     */
    public static String AppointmentTicketScheduling(String ticket) {
        Map<String, String> parameters = new HashMap<>();
        // "workflow=ticket" goes with the ticket ID under the "tktId" key.
        parameters.put("workflow", "ticket");
        parameters.put(TICKET_ID_QUERY_PARAMETER_KEY, ticket);

        return DeepLinkManager.constructEpicHttpDeepLinkUrl(APPOINTMENT_SCHEDULING_FEATURE, parameters);
    }
}
