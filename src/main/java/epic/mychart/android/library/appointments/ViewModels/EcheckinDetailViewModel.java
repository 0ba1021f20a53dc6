package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

import java.util.List;

/**
 * A viewmodel used to control the display of the ECheckin section of the future appointment details
 */
public class EcheckinDetailViewModel extends FutureDetailItemViewModel implements IGetReadyItemViewModel {

    /**
     * The ECheckin Delegate.
     */
    public interface IEcheckinDetailViewModelDelegate {
        /**
         * Called upon button press for a composite appointment
         *
         * @param appointment The appointment that was tapped
         */
        void tappedEcheckinButtonWithCompositeAppointment(Appointment appointment);

        void openEcheckin(Appointment appointment);
        void openPostEcheckinDetails(Appointment appointment);
        void openInbox(Appointment appointment);
    }

    private IEcheckinDetailViewModelDelegate _delegate;
    /**
     * Holds the appointment from the most recent populate call, which is the one
     * onActionButtonClicked acts on.
     */
    private Appointment _appointment;

    public EcheckinDetailViewModel() {

    }

    //Delegate set method

    /**
     * Sets the delegate for the EcheckinDetailViewModel
     *
     * @param del A new delegate
     */
    public void setItemDelegate(Object del) {
        // An object that does not implement the delegate interface is ignored, and any earlier
        // delegate stays in place.
        if (del instanceof EcheckinDetailViewModel.IEcheckinDetailViewModelDelegate) {
            this._delegate = (EcheckinDetailViewModel.IEcheckinDetailViewModelDelegate) del;
        }
    }

    //IGetReadyItemViewModel methods

    /**
     * Populates this view model from the data inside a GetReadyItemViewModelPopulator
     *
     * @param populator A populator specific to the appointment to populate this viewmodel with
     */
    @Override
    public void populate(GetReadyItemViewModelPopulator populator) {

        // Order matters: an appointment that is both composite and an eVisit takes the composite
        // path.
        if (populator._appointment.isCompositeAppointment()) {
            populateWithCompositeAppointment(populator._appointment);
        } else if (populator._appointment.isEVisit()) {
            populateWithEVisit(populator._appointment);
        } else {
            populateWithSingleAppointment(populator._appointment);
        }
    }

    /**
     * Populates this view model with the given composite appointment.
     *
     * @param compositeAppointment the composite appointment.
     */
    public void populateWithCompositeAppointment(final Appointment compositeAppointment) {
        // Store appointment for buttonPressAction
        _appointment = compositeAppointment;

        // Clear the model
        this.clearViewModel();
        // Clearing and marking not-loading happen before the visibility check, so a hidden item
        // still ends up cleared and not loading.
        this.indicateNotLoading();

        if (!shouldDisplayItem(compositeAppointment)) {
            return;
        }

        // Only get appointments that can be echeckined
        List<Appointment> echeckinEnabledAppointments = ListUtil.filter(compositeAppointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
            @Override
            public boolean apply(Appointment appointment) {
                return AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appointment);
            }
        });

        // With no eligible components the item stays cleared, with no header or button.
        if (echeckinEnabledAppointments == null || echeckinEnabledAppointments.size() <= 0) {
            return;
        }

        // Handle if there is only one appointment that can be echeckined out of the 'composite' appointments

        // If appointment is single VT appointment
        if (echeckinEnabledAppointments.size() == 1) {
            // This overwrites _appointment with the single eligible component. A later tap then
            // follows the single-appointment paths, not
            // tappedEcheckinButtonWithCompositeAppointment.
            populateWithSingleAppointment(echeckinEnabledAppointments.get(0));
        } else {
            // Handle multiple VT appointments
            int completedEcheckinCount = 0;

            // Need a check for if additional steps are required for any of the appointments in the panel, along with if there is a barcode to display
            boolean areAdditionalStepsRequired = false;
            boolean shouldShowBarcodeForEcheckin = false;
            // The loop counts only completed components that are eligible for e-checkin, so the
            // count matches the eligible total it is compared against.
            for (Appointment appointment : echeckinEnabledAppointments) {
                if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                    completedEcheckinCount++;
                    if (appointment.areAdditionalStepsRequired()) {
                        areAdditionalStepsRequired = true;
                    }
                    if (AppointmentDisplayManager.shouldShowBarcodeForSingleAppointment(appointment)) {
                        shouldShowBarcodeForEcheckin = true;
                    }
                }
            }

            // Example: 1 of 3 completed shows in-progress text with "1" and "3". 0 of 3 shows
            // BEGIN. A count equal to or above the eligible size takes the completed branch.
            if (completedEcheckinCount < echeckinEnabledAppointments.size()) {
                // Since not all of the appointments have been completed for e-checkin, show the in progress UI
                this.setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        return AppointmentDisplayManager.getEcheckinName(context, compositeAppointment);
                    }
                }));

                // The counter changes inside the loop, so a final copy is needed for the anonymous
                // generator to capture it.
                final int finalCompletedEcheckinCount = completedEcheckinCount;
                this.setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title,
                            AppointmentDisplayManager.getEcheckinName(context, compositeAppointment),
                            Integer.toString(finalCompletedEcheckinCount),
                            Integer.toString(echeckinEnabledAppointments.size()));
                    }
                }));
                if (completedEcheckinCount == 0) {
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.BEGIN);
                } else {
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.IN_PROGRESS);
                }
            } else {
                // Show the post appointment e-checkin summary UI
                //Show the completed details
                this.setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        return AppointmentDisplayManager.getEcheckinCompletedString(context, compositeAppointment);
                    }
                }));

                // When additional steps are required, that takes priority over the barcode and
                // completed-details messages.
                if (areAdditionalStepsRequired) {
                    this.setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.ADDITIONAL_STEPS);
                } else {
                    if (shouldShowBarcodeForEcheckin) {
                        this.setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                    } else {
                        this.setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                            @Override
                            public String generateString(Context context) {
                                return AppointmentDisplayManager.getECheckinCompletedDetailsString(context, compositeAppointment);
                            }
                        }));
                    }
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.COMPLETE);
                }
            }
        }
    }

    /**
     * Populates this view model with the given appointment.
     *
     * @param singleAppointment the appointment.
     */
    public void populateWithSingleAppointment(final Appointment singleAppointment) {
        // Store appointment for buttonPressAction
        _appointment = singleAppointment;

        // Clear the model
        this.clearViewModel();
        this.indicateNotLoading();

        if (!shouldDisplayItem(singleAppointment)) {
            return;
        }

        //Display the right stuff
        switch (singleAppointment.getECheckInStatus()) {
            // Statuses other than the three handled here leave the cleared model as it is.
            case Completed:
                //Show the completed details
                this.setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        return AppointmentDisplayManager.getEcheckinCompletedString(context, singleAppointment);
                    }
                }));

                if (singleAppointment.areAdditionalStepsRequired()) {
                    this.setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_additional_steps_required_message));

                    //Change the accessory
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.ADDITIONAL_STEPS);
                } else {
                    if (AppointmentDisplayManager.shouldShowBarcodeForSingleAppointment(singleAppointment)) {
                        this.setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                    } else {
                        this.setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                            @Override
                            public String generateString(Context context) {
                                return AppointmentDisplayManager.getECheckinCompletedDetailsString(context, singleAppointment);
                            }
                        }));
                    }

                    //Change the accessory
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.COMPLETE);
                }

                break;

            case NotStarted:
            case InProgress:
                this.setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        return AppointmentDisplayManager.getEcheckinName(context, singleAppointment);
                    }
                }));

                // NotStarted sets its button directly instead of through
                // setButtonAccessoryInformation.
                if (singleAppointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted) {
                    this.setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_not_started_details_message));

                    //Change the accessory
                    this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_start_echeckin_button_title), R.drawable.wp_icon_check_in_online));
                } else {
                    this.setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                        @Override
                        public String generateString(Context context) {
                            return context.getString(R.string.wp_future_appointment_echeckin_in_progress_details_message, AppointmentDisplayManager.getEcheckinName(context, singleAppointment));
                        }
                    }));

                    //Change the accessory
                    this.setButtonAccessoryInformation(EcheckinButtonStatus.IN_PROGRESS);
                }

                break;
        }
    }

    /**
     * Populates this view model with an eVisit.
     *
     * @param appointment the appointment hosting the eVisit.
     */
    public void populateWithEVisit(final Appointment appointment) {

        // Store appointment for buttonPressAction
        _appointment = appointment;

        // Clear the model
        this.clearViewModel();
        this.indicateNotLoading();

        if (!shouldDisplayItem(appointment)) {
            return;
        }

        EVisit eVisit = appointment.getEVisit();

        // Every branch below, including default, assigns both ids, so the 0 placeholders are never
        // used.
        int detailStringId = 0;
        int sectionTitleStringId = 0;
        // The eVisit status takes into account whether e-checkin is completed for the host
        // appointment.
        switch(eVisit.getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case NEW_MESSAGE:
                sectionTitleStringId = R.string.wp_appointment_new_evisit_message_section_title;
                detailStringId = R.string.wp_appointment_new_evisit_message;
                setButtonAccessoryInformation(EcheckinButtonStatus.NEW_EVISIT_MESSAGE);
                break;
            // A read message uses the same new-message button as an unread one; only the title and
            // detail text differ.
            case READ_MESSAGE:
                sectionTitleStringId = R.string.wp_appointment_evisit_under_review_section_title;
                detailStringId = R.string.wp_appointment_evisit_has_read_response;
                setButtonAccessoryInformation(EcheckinButtonStatus.NEW_EVISIT_MESSAGE);
                break;
            case UNDER_REVIEW:
                sectionTitleStringId = R.string.wp_appointment_evisit_under_review_section_title;
                detailStringId = R.string.wp_appointment_evisit_under_review;
                setButtonAccessoryInformation(EcheckinButtonStatus.COMPLETE);
                break;
            case SUBMITTED:
                sectionTitleStringId = R.string.wp_appointment_evisit_submitted_section_title;
                detailStringId = R.string.wp_appointment_evisit_submitted;
                setButtonAccessoryInformation(EcheckinButtonStatus.COMPLETE);
                break;
            case DELETED_RESPONSE:
                sectionTitleStringId = R.string.wp_appointment_evisit_under_review_section_title;
                detailStringId = R.string.wp_appointment_evisit_has_deleted_response;
                setButtonAccessoryInformation(EcheckinButtonStatus.COMPLETE);
                break;
            // Any status not listed above is treated as not yet submitted.
            default:
                sectionTitleStringId = R.string.wp_appointment_evisit_not_yet_submitted_section_title;
                detailStringId = R.string.wp_appointment_evisit_not_yet_submitted;
                setButtonAccessoryInformation(EcheckinButtonStatus.IN_PROGRESS_EVISIT);
                break;
        }

        // Final copies let the anonymous generators capture the chosen resource ids.
        final int finalDetailStringId = detailStringId;
        this.setDetailsString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(final Context context) {
                // Both the detail and header strings take the custom eVisit title as their only
                // format argument.
                return context.getString(finalDetailStringId, CustomStrings.get(context, CustomStrings.StringType.EVisitTitle));
            }
        }));

        final int finalSectionTitleStringId = sectionTitleStringId;
        this.setHeaderString(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(final Context context) {
                return context.getString(finalSectionTitleStringId, CustomStrings.get(context, CustomStrings.StringType.EVisitTitle));
            }
        }));
    }

    /**
     * Method to populate inside a panel
     */
    public void populateWithComponentAppointment(Appointment appt) {
        // Save the appointment
        _appointment = appt;

        this.clearViewModel();
        this.indicateNotLoading();

        if (!shouldDisplayItem(appt)) {
            return;
        }

        // A component row shows the visit type name as its header and sets no details string.
        this.setHeaderString(appt.getVisitTypeNameStringInfo());
        // Statuses other than these three leave the row with no accessory.
        switch (appt.getECheckInStatus()) {
            case Completed:
                setButtonAccessoryInformation(EcheckinButtonStatus.COMPLETE);
                break;
            case NotStarted:
                setButtonAccessoryInformation(EcheckinButtonStatus.BEGIN);
                break;
            case InProgress:
                setButtonAccessoryInformation(EcheckinButtonStatus.IN_PROGRESS);
                break;
        }
    }

    /**
     * Checks if the echekin section should display for the given appointment.
     *
     * @param populator The populator for the appointment
     * @return True if the echeckin section should display, false otherwise
     */
    public static boolean shouldDisplayItem(GetReadyItemViewModelPopulator populator) {
        // Delegates to the appointment overload so both entry points apply the same rule.
        return shouldDisplayItem(populator._appointment);
    }

    /**
     * Checks if the echekin section should display for the given appointment.
     *
     * @param appt The appointment
     * @return True if the echeckin section should display, false otherwise
     */
    public static boolean shouldDisplayItem(Appointment appt) {
        return AppointmentDisplayManager.isEcheckinAvailableForAppointment(appt);
    }

    //Action

    /**
     * Called upon button press of the ECheckin button
     */
    public void onActionButtonClicked() {
        // Nothing happens until the view model has been populated and a delegate has been set.
        if (_appointment != null && _delegate != null) {
            // Order matters: composite first, then an eVisit with any response opens the inbox
            // even if e-checkin is complete, then completed e-checkin, and otherwise e-checkin
            // opens.
            if (_appointment.isCompositeAppointment()) {
                _delegate.tappedEcheckinButtonWithCompositeAppointment(_appointment);
            } else if (_appointment.isEVisit() && _appointment.getEVisit().hasAnyResponse()) {
                // Launch inbox when the eVisit has any response
                _delegate.openInbox(_appointment);
            } else if (_appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                _delegate.openPostEcheckinDetails(_appointment);
            } else {
                _delegate.openEcheckin(_appointment);
            }
        }
    }

    //Internal stuff

    private enum EcheckinButtonStatus {
        /**
         * Each value selects one button label and icon in setButtonAccessoryInformation.
         */
        BEGIN,
        IN_PROGRESS,
        ADDITIONAL_STEPS,
        COMPLETE,
        NEW_EVISIT_MESSAGE,
        IN_PROGRESS_EVISIT
    }

    /**
     * Sets the button accessory label/icon based on the current ECheckin status.
     *
     * @param status An enum defining the state of action required
     */
    private void setButtonAccessoryInformation(EcheckinButtonStatus status) {
        // Every status except COMPLETE marks the action incomplete and sets a button; COMPLETE
        // only marks the action complete.
        switch (status) {
            case BEGIN:
                this.indicateActionIncomplete();
                this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_start_echeckin_button_title), R.drawable.wp_icon_check_in_online));
                break;
            case IN_PROGRESS:
                this.indicateActionIncomplete();
                this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_continue_button_title), R.drawable.wp_icon_check_in_online));
                break;
            case ADDITIONAL_STEPS:
                this.indicateActionIncomplete();
                this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_additional_steps_required_button_title), R.drawable.wp_icon_more_info));
                break;
            case COMPLETE:
                // Clear button accessory
                this.indicateActionComplete();
                break;
            case NEW_EVISIT_MESSAGE:
                this.indicateActionIncomplete();
                this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_evisit_new_message_button_title), R.drawable.wp_inbox_messages));
                break;
            case IN_PROGRESS_EVISIT:
                this.indicateActionIncomplete();
                this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_echeckin_continue_button_title), R.drawable.wp_icon_questionnaire));
                break;
        }
    }
}
