package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility for keeping track of customizable strings within the WebPrefs file.
 */
public final class CustomStrings {
    /**
     * Static utility; it is never instantiated.
     */
    private CustomStrings() {
    }

    /**
     * The current org. Lookups made with a null or empty org ID fall back to it.
     */
    private static String sOrgId;
    /**
     * One map of string keys to values per org ID. The outer key is null while no current org is
     * set.
     */
    private static final Map<String, Map<String, String>> ORG_STRINGS_MAP = new HashMap<>();

    /**
     * Uses the current org.
     */
    public static Map<String, String> getStrings() {
        return getStrings(sOrgId);
    }

    /**
     * @param orgId The ID of the org to get the strings for, or null if using the current org
     * @return A map mapping the string keys in the WebPrefs file to their actual string values.
     */
    public static Map<String, String> getStrings(String orgId) {
        // Both null and "" resolve to the current org, so they share one entry.
        if (StringUtil.isNullOrEmpty(orgId)) {
            orgId = sOrgId;
        }
        // Creates an empty map for an unknown org and stores it. The live stored map is returned,
        // so callers fill it in place and later lookups see their changes.
        if (!ORG_STRINGS_MAP.containsKey(orgId)) {
            ORG_STRINGS_MAP.put(orgId, new HashMap<String, String>());
        }
        return ORG_STRINGS_MAP.get(orgId);
    }

    public static void setOrgId(String sOrgId) {
        CustomStrings.sOrgId = sOrgId;
    }

    /**
     * Gets the custom string for the given type and replaces its token strings with the given text values.
     *
     * @param type      The type of string to get from custom strings.
     * @param arguments The keys and values used to populate the custom string.
     * @return A copy of the custom string with the appropriate values in place of the token strings.
     */
    public static String get(Context c, StringType type, Map<String, String> arguments) {
        // Falls back to the default resource before tokens are replaced, so defaults may hold
        // tokens too.
        String formatString = get(c, type);
        return formatStringWithParameters(formatString, arguments);
    }

    /**
     * Given a map of token strings and the actual text values they map to, returns a copy of the input string
     * that uses the actual text values.
     *
     * @param formatStringToParameters The string used to match the parameters.
     * @param arguments                The keys and values used to populate the custom string.
     * @return A copy of the input string with the appropriate values in place of the token strings.
     */
    public static String formatStringWithParameters(String formatStringToParameters, Map<String, String> arguments) {
        // A null format string gives "", never null.
        if (formatStringToParameters == null) {
            return "";
        }

        String value = formatStringToParameters;
        // Each key is wrapped as "@key@". For example, "Hi @NAME@" with {NAME: "X"} gives "Hi X".
        // Tokens with no matching argument stay as they are. Map order is unspecified, so a
        // replacement value holding another token may or may not be replaced.
        for (String token : arguments.keySet()) {
            String key = "@" + token + "@";
            if (value.contains(key)) {
                value = value.replace(key, arguments.get(token));
            }
        }
        return value;
    }

    /**
     * @param c    The activity context.
     * @param type The type of string to find in the map.
     * @return The string value associated with the type in the map, or the type's default string if the value isn't
     * found and a default exists.
     */
    public static String get(Context c, StringType type) {
        // Lookup order: the override for the current org, then the default resource. The result
        // can be null when there is no override and defaultRes is 0.
        String value = null;
        if (type == null) {
            return null;
        }
        // Keys are compared in US upper case. Stored keys must already be upper case to match. An
        // empty key, as on the login hints, skips the override map.
        String token = StringUtil.usUpperCase(type.key());
        if (!StringUtil.isNullOrEmpty(token) && getStrings().containsKey(token)) {
            value = getStrings().get(token);
        }
        // A blank override counts as missing. With no default resource, the blank value itself is
        // returned.
        if (StringUtils.isNullOrWhiteSpace(value) && type.defaultRes() != 0) {
            value = c.getString(type.defaultRes());
        }
        return value;
    }

    /**
     * Inner maps are cleared before being dropped, so maps handed out earlier by getStrings also
     * become empty.
     */
    public static void removeAll() {
        for (String orgIdKey : ORG_STRINGS_MAP.keySet()) {
            Map<String, String> stringMap = ORG_STRINGS_MAP.get(orgIdKey);
            stringMap.clear();
        }
        ORG_STRINGS_MAP.clear();
    }

    public static String getOrgId() {
        return sOrgId;
    }

    /**
     * An enum to encapsulate all customizable string keys.
     */
    public enum StringType {
        /**
         * Each entry holds a default resource (0 means no default), its WebPrefs key, and an
         * optional organization custom string. Several entries may share a key, such as
         * PreventiveCareTitle and PreventiveCare, and then read the same override.
         */
        TestResultsTitle(R.string.wp_testresults_title, "TestResults", IPEOrganization.OrganizationCustomString.TestResults),
        MessagesTitle(R.string.wp_messages_component_title, "Messages", IPEOrganization.OrganizationCustomString.Messages),
        AppointmentsTitle(R.string.wp_appointments_title, "Appointments"),
        SchedulingTitle(R.string.wp_scheduling_title, "Scheduling"),
        MedAdviceTitle(R.string.wp_compose_title, "MedicalAdvice"),
        CustSvcTitle(R.string.wp_compose_title, "CustomerService"),
        MedAdviceType(R.string.wp_message_type_medadvice, "MedicalAdviceType"),
        CustSvcType(R.string.wp_message_type_custsvc, "CustomerServiceType"),
        HealthAdvisoriesTitle(R.string.wp_healthadvisories_title, "HealthAdvisories"),
        PreventiveCareTitle(R.string.wp_preventivecare_title, "PreventiveCare"),
        HealthSummaryTitle(R.string.wp_healthsummary_title, "HealthSummary"),
        MedicationsTitle(R.string.wp_medications_title, "Medications", IPEOrganization.OrganizationCustomString.Medications),

        // Medical Advice
        MedicalAdviceHeader(R.string.wp_compose_medicaladviceheader, "MedicalAdviceHeader"),
        CustomerServiceHeader(R.string.wp_compose_customerserviceheader, "CustomerServiceHeader"),

        // Test Result Details
        DoctorsCommentHeader(R.string.wp_testdetail_commenttitle, "DoctorsCommentHeader"),

        //RxRefill
        RxRefillListHeader(R.string.wp_medicationrefill_listTitle, "RxRefillListHeader"),
        RxRefillDetailsHeader(R.string.wp_medicationrefill_title, "RxRefillDetailsHeader"),
        RxRefillErrorAdmitted(R.string.wp_medications_refillMessageAdmitted, "RxRefillErrorAdmitted"),
        RxRefillListEmptyMessage(R.string.wp_medicationrefill_listEmpty, "RxRefillListEmptyMessage"),
        RxRefillButtonTextEnabled(R.string.wp_medicationrefill_refillButtonTextEnabled, "RxRefillButtonTextEnabled"),
        RxRefillButtonTextDisabled(R.string.wp_medicationrefill_refillButtonTextDisabled, "RxRefillButtonTextDisabled"),
        RxRefillButtonTextDisabledAdmitted(R.string.wp_medicationrefill_refillButtonTextAdmitted, "RxRefillButtonTextDisabledAdmitted"),
        RxRefillNoAvailablePharmacies(R.string.wp_medications_no_pharmacies_error, "RxRefillNoAvailablePharmacies"),
        RxRefillButtonDescriptionSingle(R.string.wp_medications_refillbuttondescriptionsingle, "RxRefillButtonDescriptionSingle"),
        RxRefillButtonDescription(R.string.wp_medications_refillbuttondescription, "RxRefillButtonDescription"),
        RxRefillBodyNoRefillsRemaining(R.string.wp_medicationbody_no_refills_remaining, "RxRefillBodyNoRefillsRemaining"),
        RxRefillBodyOneRefillRemaining(R.string.wp_medicationbody_1_refill_remaining, "RxRefillBodyOneRefillRemaining"),
        RxRefillBodyMultipleRefillRemaining(R.string.wp_medicationbody_n_refills_remaining, "RxRefillBodyMultipleRefillRemaining"),
        RxRefillBodyRefillPrefix(R.string.wp_medicationbody_refill_prefix, "RxRefillBodyRefillPrefix"),
        RxRefillRequestSuccess(R.string.wp_medications_refill_success_message, "RxRefillRequestSuccess"),
        RxRefillBillingMedicationLabel(R.string.wp_medicationrefill_refillMedsLabel, "RxRefillBillingMedicationLabel"),
        RxRefillBillingRenewLabel(R.string.wp_medicationrefill_renewMedsLabel, "RxRefillBillingRenewLabel"),
        RxRefillBillingPaymentTitle(R.string.wp_billing_medrefillpaymentselectiontitle, "RxRefillBillingPaymentTitle"),

        RxRefillDueAlertPatientSingle(R.string.wp_alert_rxrefilldue_single, "RxRefillDueAlertPatientSingle"),
        RxRefillDueAlertPatientMultiple(R.string.wp_alert_rxrefilldue_multiple, "RxRefillDueAlertPatientMultiple"),
        RxRefillDueAlertProxySingle(R.string.wp_alert_rxrefilldue_proxy_single, "RxRefillDueAlertProxySingle"),
        RxRefillDueAlertProxyMultiple(R.string.wp_alert_rxrefilldue_proxy_multiple, "RxRefillDueAlertProxyMultiple"),

        //Scheduling
        ScheduleReasonForVisitNote(R.string.wp_reasonforvisit_instructions, "ScheduleReasonForVisitNote"),
        ScheduleHeader(R.string.wp_scheduling_preslotheader, "ScheduleHeader"),

        //Appointments
        ListSeparatorPrimary(R.string.wp_general_listseparatorprimary, "ListSeparatorPrimary", IPEOrganization.OrganizationCustomString.ListSeparatorPrimary),
        ListSeparatorSeconday(R.string.wp_general_listseparatorsecondary, "ListSeparatorSecondary"),
        PCPIndicator(R.string.wp_general_pcp, "PCPIndicator"),

        //Billing
        BillingTitle(R.string.wp_billing_title, "Billing"),

        //Login
        LoginUsernameHint(R.string.wp_login_username, ""),
        LoginPasswordHint(R.string.wp_login_password, ""),

        //eCheckIn
        ECheckIn(R.string.wp_appointments_default_echeckin_name, "eCheckInName"),
        ECheckInForInpatient(R.string.wp_appointments_echeckin_name_inpatient, "eCheckInNameForInpatient"),
        ECheckInComplete(R.string.wp_futureappointment_checkinonline_title_complete, "eCheckInComplete"),
        ECheckInCompleteDetails(0, "eCheckInCompleteDetails"),
        InpatientECheckInComplete(R.string.wp_futureappointment_checkinonline_title_complete, "InpatientEcheckInComplete"),
        Questionnaires(R.string.wp_questionnaires_title, "Questionnaires", IPEOrganization.OrganizationCustomString.Questionnaires),

        // Preventive Care
        PreventiveCare(R.string.wp_preventivecare_title, "PreventiveCare", IPEOrganization.OrganizationCustomString.PreventiveCare),

        // Pregnancy Hub
        PregnancyHubTitle(R.string.wp_pregnancyhub_title, "PregnancyHub", IPEOrganization.OrganizationCustomString.PregnancyHub),

        //Appointment Details
        AppointmentConfirmDetails(R.string.wp_future_appointment_not_confirmed_detail_message, "AppointmentConfirmDetails"),

        // Insurance
        InsuranceTitle(R.string.wp_insurance_main_activity, "Insurance"),

        // Reschedule
        RescheduleInstructions(0, "RescheduleInstructions"),

        // AVS PDFs
        AvsPdfWarningHeader(R.string.wp_avs_pdf_warning_header, "AvsPdfWarningHeader"),

        //QuickSchedule
        QuickScheduleTitle(R.string.wp_scheduling_quickschedule_title, "QuickSchedule"),

        //eVisit
        EVisitTitle(R.string.wp_evisit_title, "EVisitName", IPEOrganization.OrganizationCustomString.EVisitName),

        //Patient Estimates
        PatientEstimates(R.string.wp_patient_estimates_title, "Estimates"),

        //To-Do
        ToDoTitle(R.string.wp_todo_title, "ToDo", IPEOrganization.OrganizationCustomString.ToDo),

        // Expired Password
        ExpiredPasswordTitle(R.string.wp_settings_password_expiry_title, "ExpiredPasswordTitle"),
        PasswordResetTitle(R.string.wp_settings_password_change_title, "PasswordResetTitle"),
        PasswordRequirements(R.string.wp_settings_password_change_requirements, "PasswordRequirements"),

        //Share Everywhere
        ShareEverywhereTitle(R.string.wp_share_everywhere_title, "ShareEverywhere", IPEOrganization.OrganizationCustomString.ShareEverywhere),

        //Symptom Checker
        SymptomCheckerTitle(R.string.wp_symptom_checker_title, "SymptomChecker"),

        // Test Results
        TestResultsPreText(0, "TestResultsPreText", IPEOrganization.OrganizationCustomString.TestResultsPreText),
        TestResultsPostText(0, "TestResultsPostText", IPEOrganization.OrganizationCustomString.TestResultsPostText),

        //Track my Health
        TrackMyHealthTitle(R.string.wp_track_my_health_title, "TrackMyHealth"),

        //Flowsheets
        AddFlowsheetReadingsTitle(R.string.wp_flowsheet_add_readings, "AddFlowsheetReadings"),

        //Account Settings
        AccountSettingsTitle(R.string.wp_device_title, "Settings"),

        //Letters
        LettersTitle(R.string.wp_letters_title, "Letters"),

        //On My Way
        OnMyWayTitle(R.string.wp_onmyway_title, "OnMyWay"),

        //Premium Billing
        PremiumBilling(R.string.wp_premium_billing_default_title, "PremiumBilling"),

        //Share Everywhere
        ShareEverywhereDisclaimer(0, "ShareEverywhereAdditionalText", IPEOrganization.OrganizationCustomString.ShareEverywhereAdditionalText),

        // Medications
        MedicationsHospitalAdmissionBannerText(0, "MedicationsHospitalAdmissionBannerText", IPEOrganization.OrganizationCustomString.MedicationsHospitalAdmissionBannerText),
        MedicationsHospitalAdmissionBannerProxyText(0, "MedicationsHospitalAdmissionBannerProxyText", IPEOrganization.OrganizationCustomString.MedicationsHospitalAdmissionBannerProxyText),

        // Test Results
        TestResultDetailFDIRowBody(R.string.wp_testdetail_fdi_row_body, "TestResultDetailFDIRowBody"),

        // Flowsheets
        AbnormalFlowsheetReadingAlert(R.string.wp_flowsheet_value_abnormal, "AbnormalFlowsheetReadingAlertText"),

        EducationTitle(R.string.wp_education_title, "Education"),

        DocumentCenterTitle(R.string.wp_document_center_default_title, "DocumentCenter"),
        NotAllowedToJoinVideoVisitMessage(R.string.wp_appointment_not_allowed_to_join_video_message, "NotAllowedToJoinVideoVisitMessage"),
        CannotJoinVideoVisitMessage(R.string.wp_appointment_cannot_join_video_visit_message, "CannotJoinVideoVisitMessage"),


        DirectCancelWorkflowPreText(0, "DirectCancelWorkflowPreText"),

        PersonalizePhotoDisclaimer(0, "PersonalizePhotoDisclaimer"),

        EmergencyPhoneNumber(0,"EmergencyPhoneNumber", IPEOrganization.OrganizationCustomString.EmergencyPhoneNumber),

        //Switch Patients
        SwitchPatients(R.string.wp_home_header_switch_patients, "SwitchPatients", IPEOrganization.OrganizationCustomString.SwitchPatients),
        ChooseDefaultPatient(R.string.wp_account_settings_choose_default_person_setting_title_patient, "ChooseDefaultPatient"),
        ChangeDefaultPatient(R.string.wp_account_settings_change_default_person_setting_title_patient, "ChangeDefaultPatient"),
        NoPatientAccess(R.string.wp_login_alert_no_access, "NoPatientAccess"),
        GrantedPatientAccess(R.string.wp_login_proxy_disclaimer_alert, "GrantedPatientAccess"),
        SelectPatientToView(R.string.wp_home_header_select_a_patient, "SelectPatientToView", IPEOrganization.OrganizationCustomString.SelectPatientToView),
        SelectPatientToViewAccessibility(R.string.wp_homepage_accessibility_select_patient_or_cancel, "SelectPatientToViewAccessibility", IPEOrganization.OrganizationCustomString.SelectPatientToViewAccessibility),;

        private final String _xmlKey;
        private final int _defaultRes;
        private final IPEOrganization.OrganizationCustomString _customString;


        /**
         * Without a custom string the entry stays null. getStringType can return it only when
         * asked for null.
         */
        StringType(int defRes, String key) {
            _xmlKey = key;
            _defaultRes = defRes;
            _customString = null;
        }

        StringType(int defRes, String key, IPEOrganization.OrganizationCustomString customString) {
            _xmlKey = key;
            _defaultRes = defRes;
            _customString = customString;
        }

        /**
         * @return The key used to distinguish the type of String in the WebPrefs file.
         */
        String key() {
            return _xmlKey;
        }


        /**
         * @return The resource id for the default String, if it is not otherwise overridden in the WebPrefs file.
         */
        int defaultRes() {
            return _defaultRes;
        }

        /**
         * @param customString The organization custom string to look up.
         * @return The first StringType linked to the given custom string, or null if none is.
         */
        public static StringType getStringType(IPEOrganization.OrganizationCustomString customString) {
            // Matches by identity in declaration order, so the first linked entry wins. A null
            // argument returns the first entry without a custom string.
            for (StringType type : values()) {
                if (type._customString == customString) {
                    return type;
                }
            }
            return null;
        }

    }

}
