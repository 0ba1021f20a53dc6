package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.BillingAutopayErrorsAlert;
import epic.mychart.android.library.alerts.models.BillingBalanceDueAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferExpiredAlert;
import epic.mychart.android.library.alerts.models.HealthRemindersAlert;
import epic.mychart.android.library.alerts.models.InpatientLabsAlert;
import epic.mychart.android.library.alerts.models.JoinResearchStudiesAlert;
import epic.mychart.android.library.alerts.models.NewBillingLettersAlert;
import epic.mychart.android.library.alerts.models.NewBillingStatementsAlert;
import epic.mychart.android.library.alerts.models.NewCommunityConnectionAlert;
import epic.mychart.android.library.alerts.models.NewEstimatesAlert;
import epic.mychart.android.library.alerts.models.NewFinancialAssistanceLettersAlert;
import epic.mychart.android.library.alerts.models.NewInsuranceInvoicesAlert;
import epic.mychart.android.library.alerts.models.NewLettersAlert;
import epic.mychart.android.library.alerts.models.NewMessagesAlert;
import epic.mychart.android.library.alerts.models.NewReleasedDocumentAlert;
import epic.mychart.android.library.alerts.models.NoEmailOnFileAlert;
import epic.mychart.android.library.alerts.models.OutpatientLabsAlert;
import epic.mychart.android.library.alerts.models.PaperlessSignupAlert;
import epic.mychart.android.library.alerts.models.PasswordExpireAlert;
import epic.mychart.android.library.alerts.models.QuestionnaireRemindersAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDeliveredAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyForPickupAlert;
import epic.mychart.android.library.alerts.models.SchedulingTicketAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.ToDoChangeTaskAlert;
import epic.mychart.android.library.alerts.models.TodoTasksAlert;
import epic.mychart.android.library.alerts.models.UnknownAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentsAlert;
import epic.mychart.android.library.alerts.models.UpdateNotificationPreferencesAlert;
import epic.mychart.android.library.alerts.models.VisitSummaryAlert;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Enum defining alert types.
 */
public enum AlertType {
    /**
     * Alert when MyChart password is about to expire.
     */
    PASSWORD_EXPIRE(1, "passwordexpire") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PasswordExpireAlert(context, dummyAlert);
        }
    },

    /**
     * Alert when MyChart account is missing an email address.
     */
    NO_EMAIL_ON_FILE(2, "emptyemail") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NoEmailOnFileAlert(dummyAlert);
        }
    },

    /**
     * Alert when a new document has been released for patient to view.
     */
    NEW_RELEASED_DOCUMENT(3, "newreleaseddocuments") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewReleasedDocumentAlert(dummyAlert);
        }
    },

    /**
     * Alert when user has an upcoming appointment.
     */
    UPCOMING_APPOINTMENT(20, "upcomingappointments") {
        // An upcoming-appointment alert and a telemedicine alert for the same appointment id are
        // merged by AlertUtil.consolidateAlerts, which keeps the telemedicine one.
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new UpcomingAppointmentsAlert(context, dummyAlert);
        }
    },

    /**
     * Alert for a telemedicine visit reminder
     */
    TELEMEDICINE(21, "telemedicine") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new TelemedicineAlert(context, dummyAlert);
        }
    },

    /**
     * Alert when user has tickets on a scheduling request.
     */
    SCHEDULING_TICKET(23, "tickets") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new SchedulingTicketAlert(dummyAlert);
        }
    },

    /**
     * Alert for a FastPass appointment offer.
     */
    FAST_PASS_OFFER(24, "autowaitlist") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new FastPassOfferAlert(dummyAlert);
        }
    },

    /**
     * Alert for an expired FastPass appointment offer.
     */
    FAST_PASS_OFFER_EXPIRED(25, "app_autowaitlistexpired") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new FastPassOfferExpiredAlert(dummyAlert);
        }
    },

    /**
     * Alert for a recent encounter.
     */
    RECENT_ENCOUNTER(26, "recentencounter") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new VisitSummaryAlert(context, dummyAlert);
        }
    },

    /**
     * Alert when new secure messages are in the inbox
     */
    NEW_MESSAGE(40, "newmessages") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewMessagesAlert(dummyAlert);
        }
    },

    /**
     * Alert when new letters are available
     */
    NEW_LETTER(41, "newletters") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewLettersAlert(dummyAlert);
        }
    },

    /**
     * Alert for notifying a user that they have new labs, whether they be outpatient or inpatient.
     */
    NEW_LABS(60, "newlabs") {
        // NEW_LABS and NEW_OUTPATIENT_LAB both build an OutpatientLabsAlert. Only
        // NEW_INPATIENT_LAB builds the inpatient model, so the combined lab code is shown with the
        // outpatient model.
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new OutpatientLabsAlert(context, dummyAlert);
        }
    },

    /**
     * Alert for notifying a user that they have new outpatient labs.
     */
    NEW_OUTPATIENT_LAB(61, "newoplabs") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new OutpatientLabsAlert(context, dummyAlert);
        }
    },

    /**
     * Alert for notifying a user that they have new inpatient labs.
     */
    NEW_INPATIENT_LAB(62, "newiplabs") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new InpatientLabsAlert(context, dummyAlert);
        }
    },

    /**
     * Alert when prescriptions are ready
     */
    RX_REFILL_READY(80, "prescriptionsready") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new RxRefillsReadyAlert(dummyAlert);
        }
    },

    /**
     * Alert for a prescription ready for pick up reminder
     */
    RX_REFILL_READY_FOR_PICKUP(81, "app_prescriptionreadyforpickup") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new RxRefillsReadyForPickupAlert(dummyAlert);
        }
    },

    /**
     * Alert for a prescription delivered
     */
    RX_REFILL_DELIVERED(82, "app_prescriptiondelivered") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new RxRefillsDeliveredAlert(dummyAlert);
        }
    },

    /**
     * Alert when a prescription refill is due
     */
    RX_REFILL_DUE(83, "prescriptionrenewal") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new RxRefillsDueAlert(dummyAlert);
        }
    },

    /**
     * Health reminders alert
     */
    HEALTH_REMINDERS(100, "healthreminders") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new HealthRemindersAlert(dummyAlert);
        }
    },

    /**
     * Alert when paperless billing sign up is needed
     */
    PAPERLESS_SIGNUP(120, "paperlesssignup") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PaperlessSignupAlert(dummyAlert);
        }
    },

    /**
     * Alert when user has a balance due
     */
    BILLING_BALANCE_DUE(121, "balancedue") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new BillingBalanceDueAlert(dummyAlert);
        }
    },

    /**
     * Alert when there's a problem with autopay
     */
    BILLING_AUTOPAY_ERROR(122, "autopaycreditcardproblem") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new BillingAutopayErrorsAlert(dummyAlert);
        }
    },

    /**
     * Alert when there's a new statement
     */
    NEW_BILLING_STATEMENT(123, "newstatements") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewBillingStatementsAlert(context, dummyAlert);
        }
    },

    /**
     * Alert when there's a new billing letter
     */
    NEW_BILLING_LETTER(124, "newbillingletters") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewBillingLettersAlert(dummyAlert);
        }
    },

    /**
     * Alert when there's a new insurance invoice
     */
    NEW_INSURANCE_INVOICE(125, "newinsuranceinvoice") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewInsuranceInvoicesAlert(dummyAlert);
        }
    },

    /**
     * Alert for questionnaire reminders
     */
    QUESTIONNAIRE_REMINDER(140, "questionnaires") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new QuestionnaireRemindersAlert(dummyAlert);
        }
    },

    /**
     * Alert for joining research studies
     */
    JOIN_RESEARCH_STUDY(160, "research") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new JoinResearchStudiesAlert(dummyAlert);
        }
    },

    /**
     * Alert for notification preference that needs review
     */
    UPDATE_NOTIFICATION_PREFERENCES(180, "notificationreview") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new UpdateNotificationPreferencesAlert(dummyAlert);
        }
    },

    /**
     * Alert for new estimates
     */
    NEW_ESTIMATES(190, "newestimate") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewEstimatesAlert(dummyAlert);
        }
    },

    /**
     * Alert for new financial assistance letters
     */
    NEW_FINANCIAL_ASSISTANCE_LETTER(200, "newfaletters") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewFinancialAssistanceLettersAlert(dummyAlert);
        }
    },

    /**
     * Alert for new todo tasks
     */
    TODO_TASKS(2000, "todotasks") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new TodoTasksAlert(dummyAlert);
        }
    },

    /**
     * Alert for new todo change tasks
     */
    TODO_CHANGE_TASKS(2001, "todochangetasks") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new ToDoChangeTaskAlert(dummyAlert);
        }
    },

    /**
     * Alert for a new community connection
     */
    NEW_COMMUNITY_CONNECTION(3000, "happy2g") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewCommunityConnectionAlert(context, dummyAlert);
        }
    },

    /**
     * Alert to register for push notifications
     */
    PUSH_NOTIFICATION_REGISTRATION(-10, "push_notification_registration") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            // Constants with negative codes (-10 to -13) are built by dedicated factory methods,
            // and their createAlert throws. A DummyAlert carrying one of these types must
            // therefore never reach AlertUtil.getAlerts, which calls createAlert on every entry.
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makePushNotificationRegistrationAlert");
        }
    },

    /**
     * Alert when proxy access is expiring soon.
     */
    PROXY_ACCESS_EXPIRATION(-11, "proxy_access_expiration") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeAccessExpirationAlert");
        }
    },

    /**
     * Alert that can only be viewed on the website. It is shown as a single
     * "view your alerts on the web" alert built by AlertFactory.makeJumpToWebAlert.
     */
    WEB_ONLY(-12, "web_only") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeJumpToWebAlert");
        }
    },

    /**
     * Alert for a new feature
     */
    NEW_FEATURE(-13, "newfeature") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeNewFeatureAlert");
        }
    },

    /**
     * Unknown or empty alert type.
     */
    NONE(-1, "") {
        // NONE is the fallback for every unmatched code and still yields an UnknownAlert. An
        // unrecognised server type therefore produces an alert object rather than an exception.
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new UnknownAlert(dummyAlert);
        }
    };

    /**
     * fromInt and fromString both return the first matching constant. Each numeric code and each
     * string code must stay unique across the enum, or later duplicates can never be returned.
     */
    private final int _typeInt;
    private final String _typeString;

    AlertType(int type, String typeString) {
        _typeInt = type;
        _typeString = typeString;
    }

    public int getTypeInt() {
        return _typeInt;
    }

    public String getTypeString() {
        return _typeString;
    }

    /**
     * Returns the first constant whose numeric code equals type, using a linear scan over
     * values(). Any code not listed, such as 22 or 999, returns NONE rather than null, so callers
     * need no null check.
     */
    public static AlertType fromInt(int type) {
        for (AlertType alertType : AlertType.values()) {
            if (alertType.getTypeInt() == type) {
                return alertType;
            }
        }

        return NONE;
    }

    /**
     * Null, empty or whitespace-only input returns NONE before the loop. Otherwise surrounding
     * whitespace and letter case are ignored: " NewMessages " becomes "newmessages" and returns
     * NEW_MESSAGE. Only the input is lowercased, so a type string stored with an uppercase letter
     * could never match.
     */
    public static AlertType fromString(String type) {
        if (StringUtils.isNullOrWhiteSpace(type)) {
            return NONE;
        }

        String typeLower = StringUtil.usLowerCase(type.trim());
        for (AlertType alertType : AlertType.values()) {
            if (alertType.getTypeString().equals(typeLower)) {
                return alertType;
            }
        }

        return NONE;
    }

    /**
     * Builds the display model for one server-sent alert. The implementations here never return
     * null, but getAlerts still skips null results. The negative-code constants throw
     * UnsupportedOperationException instead of building a model.
     */
    public abstract Alert createAlert(Context context, DummyAlert dummyAlert);
}
