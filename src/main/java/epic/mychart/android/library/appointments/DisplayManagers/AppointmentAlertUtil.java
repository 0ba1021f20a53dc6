package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.IConfirmClickedListener;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.GenericAlertInfo;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.Date;
import java.util.TimeZone;

/**
 * A utility class that provides static methods for showing alerts in appointment scheduling workflows.
 */
public final class AppointmentAlertUtil {
    /**
     * The private constructor prevents instances, since this class only holds static helpers.
     */
    private AppointmentAlertUtil() { }

    //region IEcheckinAlertListener
    /**
     * An interface for listeners of eCheckin alerts.
     */
    public interface IEcheckinAlertListener
    {
        /**
         * Called when the action is called to launch eCheckin.
         *
         * @param appointment The appointment to launch eCheckin on.
         */
        void launchEcheckin(Appointment appointment);
    }
    //endregion

    //region IGetChangeAppointmentTypeListener

    /**
     * An interface for listeners listen for change appointment type.
     */
    public interface IGetChangeAppointmentTypeListener {
        /**
         * Called when the user selects a change appointment type.
         */
        void onSelectedType(@NonNull AppointmentService.ChangeAppointmentType type);
    }
    //endregion

    /**
     * Shows the {@link GenericAlertInfo} error alert that the video visit cannot be started before the join window opens.
     *
     * @param activityContext        The parent activity.
     * @param minutesBeforeJoinTime How long before appointments the video button becomes clickable.
     */
    public static void showStartVideoErrorBeforeJoinWindowAlert(@NonNull Context activityContext, int minutesBeforeJoinTime) {
        // The alert is shown only if the built info is valid, so an invalid info shows nothing
        // without raising an error. The other video alert methods below follow the same rule.
        GenericAlertInfo errorInfo = AppointmentDisplayManager.getVideoErrorBeforeJoinWindowAlertInfo(activityContext, minutesBeforeJoinTime);
        errorInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} error alert that the user has reached the maximum number of users allowed in a conference.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorConferenceFullAlert(@NonNull Context activityContext) {
        GenericAlertInfo errorInfo = AppointmentDisplayManager.getVideoErrorConferenceFullAlertInfo(activityContext);
        errorInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} error alert that the user initializing video failed.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorInitializationFailed(@NonNull Context activityContext) {
        GenericAlertInfo errorInfo = AppointmentDisplayManager.getVideoErrorInitializationAlertInfo(activityContext);
        errorInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} error alert that the user initializing video failed due to missing hardware requirements.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorMissingHardware(@NonNull Context activityContext, DeviceUtil.VideoMissingHardware missingRequirements) {
        // The missing-hardware alert info can be null, and in that case no alert is shown.
        GenericAlertInfo errorInfo = AppointmentDisplayManager.getMissingVideoHardwareRequirementsAlertInfo(activityContext, missingRequirements);
        if(errorInfo != null)
            errorInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} error alert that the user initializing video but are already connected.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorUserAlreadyConnectedAlert(@NonNull Context activityContext) {
        GenericAlertInfo errorInfo = AppointmentDisplayManager.getVideoErrorAlreadyConnectedAlertInfo(activityContext);
        errorInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} generic error alert for starting video.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorGenericAlert(@NonNull Context activityContext) {
        GenericAlertInfo errorInfo = AppointmentDisplayManager.getVideoErrorGenericAlertInfo(activityContext);
        errorInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows an alert to confirm the decision to accept a wait list offer.
     *
     * @param context The parent context.
     * @param waitListEntry The wait list entry corresponding to the offer being accepted.
     * @param confirmClickedListener Callback for when the user confirms their decision.
     */
    public static void showConfirmAcceptOfferAlert(@NonNull final Context context, @NonNull final WaitListEntry waitListEntry, final IConfirmClickedListener confirmClickedListener) {
        // With no offer or no offered appointment the method returns without showing anything, and
        // the callback is never called.
        Offer offer = waitListEntry.getOffer();
        if (offer == null) {
            return;
        }

        // Make alerts strings based on appointment(s).
        String title = context.getString(R.string.wp_appointment_wait_list_accept_offer_alert_title);

        AutoWaitListAppointment offeredAppointment = offer.getOfferedAppointment();
        if (offeredAppointment == null) {
            return;
        }

        Date offeredAppointmentDateTime = offeredAppointment.getDateTime();
        TimeZone offeredAppointmentTimeZone = offeredAppointment.getTimeZone();
        // Both strings are formatted in the appointment's own time zone, so the text shows the
        // appointment's local time rather than the device's. The same rule applies to every date
        // and time formatted in this class.
        String offeredAppointmentDateString = DateUtil.dateToString(context, offeredAppointmentDateTime, DateUtil.DateFormatType.FULL, offeredAppointmentTimeZone);
        String offeredAppointmentTimeString = DateUtil.dateToString(context, offeredAppointmentDateTime, DateUtil.DateFormatType.TIME, offeredAppointmentTimeZone);
        String message; // To be filled in below.

        AutoWaitListAppointment linkedAppointment = waitListEntry.getLinkedAppointment();
        // With no linked appointment the offer is standalone, so the message takes only the
        // offered date and time (two format arguments). The linked form below takes four, with the
        // offered appointment first.
        if (linkedAppointment == null) {
            // Standalone offers have no linked appointment, so only the offered appointment is mentioned.
            message = context.getString(R.string.wp_appointment_accept_standalone_wait_list_offer_message, offeredAppointmentDateString, offeredAppointmentTimeString);
        }
        else {
            // An associated appointment is part of this wait list entry, so we need to message both it and the offered appointment.
            Date linkedAppointmentDateTime = linkedAppointment.getDateTime();
            TimeZone linkedAppointmentTimeZone = linkedAppointment.getTimeZone();
            String linkedAppointmentDateString = DateUtil.dateToString(context, linkedAppointmentDateTime, DateUtil.DateFormatType.FULL, linkedAppointmentTimeZone);
            String linkedAppointmentTimeString = DateUtil.dateToString(context, linkedAppointmentDateTime, DateUtil.DateFormatType.TIME, linkedAppointmentTimeZone);

            message = context.getString(R.string.wp_appointment_wait_list_accept_offer_alert_message, offeredAppointmentDateString, offeredAppointmentTimeString, linkedAppointmentDateString, linkedAppointmentTimeString);
        }
        String positiveActionTitle = context.getString(R.string.wp_appointment_wait_list_accept_offer_schedule_alert_action_title);
        String negativeActionTitle = context.getString(R.string.wp_generic_go_back);

        // Put together and show the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // One listener serves both buttons. Only the positive button calls the callback, and both
        // buttons dismiss. Cancelling with back or an outside tap (the builder sets cancelable)
        // does not reach this listener, so it never confirms.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    confirmClickedListener.confirmClicked();
                }

                dialog.dismiss();
            }
        };
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveActionTitle, onClickListener)
                .setNegativeButton(negativeActionTitle, onClickListener)
                .setCancelable(true);
        builder.create().show();
    }

    /**
     * Shows an alert to confirm the decision to decline a wait list offer.
     *
     * @param context The parent context.
     * @param waitListEntry The wait list entry corresponding to the offer being declined.
     * @param confirmClickedListener Callback for when the user confirms their decision.
     */
    public static void showConfirmDeclineOffer(@NonNull final Context context, @NonNull final WaitListEntry waitListEntry, final IConfirmClickedListener confirmClickedListener) {
        String title = context.getString(R.string.wp_appointment_wait_list_decline_offer_alert_title);
        AutoWaitListAppointment linkedAppointment = waitListEntry.getLinkedAppointment();
        String message;

        // The offered appointment is needed only when there is no linked appointment. With a
        // linked appointment the alert is shown even if the offer is missing.
        if (linkedAppointment == null) {
            Offer offer = waitListEntry.getOffer();
            AutoWaitListAppointment offeredAppointment = (offer == null ? null : offer.getOfferedAppointment());
            if (offeredAppointment == null) {
                return;
            }

            // Standalone offers have no linked appointment, so only the offered appointment is mentioned.
            Date dateTime = offeredAppointment.getDateTime();
            TimeZone timeZone = offeredAppointment.getTimeZone();

            String dateString = DateUtil.dateToString(context, dateTime, DateUtil.DateFormatType.FULL, timeZone);
            String timeString = DateUtil.dateToString(context, dateTime, DateUtil.DateFormatType.TIME, timeZone);

            message = context.getString(R.string.wp_appointment_decline_standalone_wait_list_offer_message, dateString, timeString);
        }
        else {
            // If a linked appointment exists, just mention it and leave the offered appointment a bit ambiguous.
            Date dateTime = linkedAppointment.getDateTime();
            TimeZone timeZone = linkedAppointment.getTimeZone();

            String dateString = DateUtil.dateToString(context, dateTime, DateUtil.DateFormatType.FULL, timeZone);
            String timeString = DateUtil.dateToString(context, dateTime, DateUtil.DateFormatType.TIME, timeZone);

            message = context.getString(R.string.wp_appointment_wait_list_decline_offer_alert_message, dateString, timeString);
        }

        String positiveActionTitle = context.getString(R.string.wp_appointment_wait_list_decline_offer_alert_action_title);
        String negativeActionTitle = context.getString(R.string.wp_generic_go_back);

        // Show the alert.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    confirmClickedListener.confirmClicked();
                }

                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveActionTitle, onClickListener)
                .setNegativeButton(negativeActionTitle, onClickListener)
                .setCancelable(true);
        builder.create().show();
    }

    /**
     * Shows a generic alert to inform the user that an error occurred in attempting to respond to a wait list offer.
     *
     * @param context The parent context.
     */
    public static void showWaitListErrorRespondingAlert(@NonNull final Context context) {
        // This is the same scheduling-failed alert for any error in responding to an offer,
        // whether it was accepted or declined.
        DialogUtil.showOkDialog(context,
                context.getString(R.string.wp_appointment_alert_scheduling_failed_title),
                context.getString(R.string.wp_appointment_alert_scheduling_failed_message)
        );
    }

    /**
     * Shows an alert indicating the result of responding to an appointment offer.
     *
     * @param context The parent context.
     * @param response The response indicating the result of attempting to respond to the offer.
     * @param accept True if this alert follows the user accepting the offer; false otherwise.
     */
    public static void showRespondedToOfferAlert(@NonNull final Context context, @NonNull final RespondToOfferResponse response, final boolean accept) {
        String title = "";
        String message = "";

        // Only Success and Pending are handled from the response status. Every other status is
        // resolved from the offer's own status in the default branch, which explains why the
        // response did not go through.
        switch (response.getStatus()) {
            case Success:
                if (accept) {
                    // User accepted the offer, so show a success alert.
                    Appointment createdAppt = response.getAppointment();

                    Date date;
                    // Appointments flagged to show only the arrival time use the arrival date and
                    // time in the success text, so the confirmation matches what the appointment
                    // list shows.
                    if (createdAppt.isShowOnlyArrivalTime()) {
                        date = createdAppt.getArrivalDateTime();
                    } else {
                        date = createdAppt.getDate();
                    }

                    TimeZone timezone = createdAppt.getTimeZone();
                    String dateString = DateUtil.dateToString(context, date, DateUtil.DateFormatType.FULL, timezone);
                    String timeString = DateUtil.dateToString(context, date, DateUtil.DateFormatType.TIME, timezone);

                    title = context.getString(R.string.wp_futureappointment_alert_offersuccess_title);
                    // The created appointment is read without a null check, so a Success response
                    // to an accept is expected to carry the appointment.
                    message = context.getString(R.string.wp_futureappointment_alert_offersuccess, dateString, timeString);
                }
                break;
            case Pending:
                if (accept) {
                    // User accepted the offer, indicate whether it will be a success when it's processed.
                    title = context.getString(R.string.wp_futureappointment_alert_respondpending_accept_title);
                    message = context.getString(R.string.wp_futureappointment_alert_respondpending_accept);
                }
                else {
                    // User declined the offer, indicate whether it will be a success when it's processed.
                    title = context.getString(R.string.wp_futureappointment_alert_respondpending_decline_title);
                    message = context.getString(R.string.wp_futureappointment_alert_respondpending_decline);
                }
                break;
            default:
                switch (response.getOfferStatus()) {
                    case Expired:
                        if (accept) {
                            title = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_expired_alert_message);
                        }
                        break;
                    // An offer that is still Active after a failed response means the request did
                    // not take effect, so both accept and decline get a failure message.
                    case Active: // Failure.
                        if (accept) {
                            title = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_title);
                            message = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_message);
                        }
                        else {
                            title = context.getString(R.string.wp_wait_list_decline_offer_failure_alert_title);
                            message = context.getString(R.string.wp_wait_list_decline_offer_failure_alert_message);
                        }
                        break;
                    case Accepted:
                        if (!accept) {
                            title = context.getString(R.string.wp_wait_list_offer_already_accept_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_already_accept_alert_message);
                        }
                        break;
                    case Declined:
                        if (accept) {
                            title = context.getString(R.string.wp_wait_list_offer_already_declined_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_already_declined_alert_message);
                        }
                        break;
                    default:
                        // An unrecognized offer status sets only the retry message, and the title
                        // stays empty.
                        message = context.getString(R.string.wp_futureappointment_alert_respondfail_tryagain);
                        break;
                }
                break;
        }

        // Both strings start empty and several branches set neither, so nothing is shown in those
        // cases: a successful or expired decline, an already accepted offer when accepting, and an
        // already declined offer when declining. Any branch that sets only one of the two strings
        // still shows the dialog.
        if (StringUtils.isNullOrWhiteSpace(title) && StringUtils.isNullOrWhiteSpace(message)) {
            return;
        }
        DialogUtil.showOkDialog(context, title, message);
    }

    /**
     * Shows an alert indicating that the user needs to call to cancel an appointment.
     *
     * @param context The parent context.
     * @param appt The appointment to be cancelled.
     */
    public static void showCallToCancelAlert(@NonNull final Context context, @NonNull final Appointment appt) {
        final String primaryPhone = appt.getPrimaryPhone();
        // Without a primary phone number there is nothing to call, so no alert is shown at all.
        if (StringUtils.isNullOrWhiteSpace(primaryPhone)) {
            return;
        }

        // The title stays null, so the dialog is built with only a message and the two buttons.
        String title = null;
        String msg;
        // Upcoming ED visits use their own message text. Both messages embed the same phone
        // number.
        if (appt.isUpcomingED()) {
            // Upcoming ED visit.
            msg = context.getString(R.string.wp_visit_cancel_phone_alert_message, primaryPhone);
        }
        else {
            // Upcoming appointment.
            msg = context.getString(R.string.wp_futureappointment_calltocancel, primaryPhone);
        }
        String yesButtonTitle = context.getString(R.string.wp_futureappointment_makecall);
        String noButtonTitle = context.getString(R.string.wp_futureappointment_donotmakecall);

        DialogUtil.showYesNoDialog(context, title, msg, yesButtonTitle, noButtonTitle, new DialogUtil.IOnTwoButtonClickListener() {
            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                // The call is placed only when the context is a MyChartActivity. For any other
                // context the yes button just closes the dialog.
                if (context instanceof MyChartActivity) {
                    GenericUtil.makeCall((MyChartActivity)context, primaryPhone);
                }
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {}

            @Override
            public void onDismiss(DialogInterface dialog) {}
        });
    }

    /**
     * Shows an alert indicating that the appointment requires eCheckin.
     *
     * @param context The parent context.
     * @param appt The appointment to be checked into.
     */
    public static void showECheckinRequiredAlert(@NonNull final Context context, @NonNull final Appointment appt, @NonNull final IEcheckinAlertListener listener) {
        // The eCheckin name is computed per appointment and reused in the title, the message and
        // the button text so that all three match.
        String eCheckinButtonName = AppointmentDisplayManager.getEcheckinName(context, appt);
        String goToEcheckinTitle = context.getString(R.string.wp_futureappointment_goto_echeckin, eCheckinButtonName);
        String notNow = context.getString(R.string.wp_futureappointment_notnow_echeckin);
        String title = context.getString(R.string.wp_futureappointment_echeckin_title,eCheckinButtonName);

        // When the mobile-optimized page is available the user can launch eCheckin through the
        // listener. Otherwise only an OK dialog is shown and the listener is never called.
        if (WebPageService.isMobileOptimizedFeatureAvailable()) {
            String message = context.getString(R.string.wp_futureappointment_echeckin_message_alert,eCheckinButtonName);
            DialogUtil.showYesNoDialog(context, title, message, goToEcheckinTitle, notNow, new DialogUtil.IOnTwoButtonClickListener() {
                @Override
                public void onYesClick(DialogInterface dialog, int which) {
                    listener.launchEcheckin(appt);
                }

                @Override
                public void onNoClick(DialogInterface dialog, int which) {
                    // User chose not to eCheckin.
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // User dismissed the dialog.
                }
            });
        }
        else {
            // The mobile-optimized feature is not available, so point the user to the website.
            String message = context.getString(R.string.wp_futureappointment_echeckin_website_message_alert, eCheckinButtonName);
            DialogUtil.showOkDialog(context, title, message);
        }
    }

    /**
     * Shows a generic alert to confirm the decision to cancel a video visit initialization.
     *
     * @param context The parent context.
     * @param listener Callback for when the user confirms their decision.
     */
    public static void showConfirmCancelVideoInitialization(@NonNull final Context context, @NonNull final DialogUtil.IOnTwoButtonClickListener listener) {
        // The listener is passed straight to the dialog, so the caller decides what yes, no and
        // dismiss do.
        DialogUtil.showYesNoDialog(context,
                R.string.wp_futureappointment_cancelvideotext,
                R.string.wp_futureappointment_cancelvideotitle,
                R.string.wp_futureappointment_cancelvideoyes,
                R.string.wp_futureappointment_cancelvideono,
                listener);
    }

    /**
     * Shows the {@link GenericAlertInfo} alert that the video test has succeeded.
     *
     * @param activityContext        The parent activity.
     */
    public static void showVideoTestSucceededAlert(@NonNull Context activityContext) {
        GenericAlertInfo alertInfo = AppointmentDisplayManager.getVideoTestSucceededAlertInfo(activityContext);
        alertInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} alert that the video call failed because the user has denied a joining video visit security point.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorUserHasDenyJoiningVisitSecurityPoint(@NonNull Context activityContext) {
        GenericAlertInfo alertInfo = AppointmentDisplayManager.getUserHasDenyJoiningVideoVisitSecurityPointAlertInfo(activityContext);
        alertInfo.showAlertIfValid(activityContext);
    }

    /**
     * Shows the {@link GenericAlertInfo} alert that the video call failed because the rule prevents joining visit.
     *
     * @param activityContext        The parent activity.
     */
    public static void showStartVideoErrorRulePreventsJoiningVideoVisit(@NonNull Context activityContext) {
        GenericAlertInfo alertInfo = AppointmentDisplayManager.getRulePreventsJoiningVideoVisitAlertInfo(activityContext);
        alertInfo.showAlertIfValid(activityContext);
    }
    
    /** 
     * Shows an alert to confirm the decision to remove the user from the wait list.
     *
     * @param context The parent context.
     * @param confirmClickedListener Callback for when the user confirms their decision.
     */
    public static void showConfirmWaitListRemovalAlert(@NonNull final Context context, final IConfirmClickedListener confirmClickedListener) {
        AppointmentDisplayManager.WaitListConfirmRemovalAlertInfo alertInfo = AppointmentDisplayManager.getWaitListConfirmRemovalAlertInfo(context);

        // Only the yes button reaches the callback. Choosing no or dismissing leaves the user on
        // the wait list.
        DialogUtil.showYesNoDialog(context, alertInfo._title, alertInfo._message, alertInfo._removeActionTitle, alertInfo._cancelActionTitle, new DialogUtil.IOnTwoButtonClickListener() {
            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                confirmClickedListener.confirmClicked();
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {
                // The user chose not to remove themselves from the wait list.
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The user dismissed the dialog, so this is the same as choosing not to remove themselves.
            }
        });
    }

    /**
     * Shows an alert to get the change appointment type.
     * @param context The parent context.
     * @param listener Callback for when the user select change appointment type.
     */
    public static void showGetChangeAppointmentTypeAlert(@NonNull final Context context, IGetChangeAppointmentTypeListener listener) {
        AppointmentDisplayManager.GetChangeAppointmentTypeAlertInfo alertInfo = AppointmentDisplayManager.getChangeAppointmentTypeAlertInfo(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The order of this array fixes the indexes in the switch below: 0 is reschedule and 1 is
        // cancel. Reordering the items without changing the cases swaps the actions.
        String[] items = {alertInfo._rescheduleActionTitle, alertInfo._cancelActionTitle};
        builder.setTitle(alertInfo._title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                listener.onSelectedType(AppointmentService.ChangeAppointmentType.RESCHEDULE);
                                break;
                            case 1:
                                listener.onSelectedType(AppointmentService.ChangeAppointmentType.CANCEL);
                                break;
                            // Any index other than 0 or 1 is reported as NONE rather than ignored.
                            default:
                                listener.onSelectedType(AppointmentService.ChangeAppointmentType.NONE);
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows an alert indicating that the appointment cancel has failed.
     * @param context The parent context.
     * @param appt The appointment that we tried to cancel.
     */
    public static void showCannotCancelAppointmentAlert(@NonNull final Context context, @NonNull final Appointment appt) {
        // ED visits and ordinary appointments use different messages under the same title.
        int msgId = appt.isUpcomingED() ? R.string.wp_visit_error_cancel_alert_message : R.string.wp_appointment_error_cancel_alert_message;
        DialogUtil.showOkDialog(context, R.string.wp_appointment_error_cancel_alert_title, msgId);
    }

    /**
     * Show an alert to confirm payment before processing it.
     *
     * @param context The parent context.
     * @param confirmClickedListener Callback for when the user confirms their decision.
     */
    public static void showConfirmPaymentAlert(@NonNull final Context context, final IConfirmClickedListener confirmClickedListener) {
        AppointmentDisplayManager.ConfirmPaymentAlertInfo alertInfo = AppointmentDisplayManager.getConfirmPaymentAlertInfo(context);

        // The payment goes ahead only through the yes button. No and dismiss do nothing, so a
        // dismissed dialog never charges.
        DialogUtil.showYesNoDialog(context, alertInfo._title, alertInfo._message, alertInfo._proceedActionTitle, alertInfo._cancelActionTitle, new DialogUtil.IOnTwoButtonClickListener() {
            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                confirmClickedListener.confirmClicked();
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {
                // Intentionally blank.
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Intentionally blank.
            }
        });
    }

    /**
     * Shows video visit kicked out alert
     * @param context The parent context.
     * @param errorCode The error code value of the kicked out alert
     */
    public static void showKickedOutOfVideoVisitAlert(final Context context, String errorCode) {
        // A null or blank error code shows no alert. Any other code shows at least the generic
        // error.
        if (StringUtils.isNullOrWhiteSpace(errorCode)) {
            return;
        }

        // These cases match the exact, case-sensitive code strings. A code that differs in any
        // character falls through to the generic message.
        switch (errorCode) {
            case "vidyo_error_kicked_out":
                DialogUtil.showOkDialog(context, R.string.wp_videovisit_errortitle, R.string.wp_videovisit_kickedoutmsg);
                break;
            case "vidyo_error_lost_internet":
                DialogUtil.showOkDialog(context, R.string.wp_videovisit_errortitle, R.string.wp_videovisit_lostconnectionmsg);
                break;
            case "vidyo_error_background_timeout":
                DialogUtil.showOkDialog(context, R.string.wp_videovisit_errortitle, R.string.wp_videovisit_backgroundtimeoutmsg);
                break;
            default:
                DialogUtil.showOkDialog(context, R.string.wp_videovisit_errortitle, R.string.wp_videovisit_errormsg);
                break;
        }
    }

    /**
     * Shows appointment rescheduling successful alert
     * @param context The parent context.
     */
    public static void showAppointmentRescheduledSuccessAlert(final Context context) {
        String rescheduleInstructions = CustomStrings.get(context, CustomStrings.StringType.RescheduleInstructions);
        String rescheduleSuccessText = context.getString(R.string.wp_futureappointment_rescheduledappt);

        // Custom reschedule instructions need a dialog the user must close. Without them a short
        // toast is enough. For example, a success text "Rescheduled." with instructions "Arrive
        // early." shows "Rescheduled.", a blank line, then "Arrive early."
        if (!StringUtil.isNullOrEmpty(rescheduleInstructions)) {
            DialogUtil.showOkDialog(context, null, rescheduleSuccessText + "\n\n" + rescheduleInstructions);
        } else {
            Toast.makeText(context,rescheduleSuccessText,Toast.LENGTH_SHORT).show();
        }
    }
}
