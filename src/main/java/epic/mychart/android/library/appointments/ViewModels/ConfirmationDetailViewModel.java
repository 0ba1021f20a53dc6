/*
 * Drives the confirm-appointment item in the Get Ready list. populate stores the appointment,
 * checks whether the item should show, sets the confirm button, and chooses the complete or
 * incomplete state from the confirm status. Each state override calls the base class first, then
 * sets header and detail strings that differ when the appointment has multiple component
 * appointments. tappedConfirmAppointment switches to loading and calls AppointmentService. The
 * callback clears loading and moves to complete, or back to incomplete with the error passed to
 * the delegate. populate must run before a tap, because a tap does nothing while no appointment is
 * stored.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

/**
 * The ViewModel for dealing with an appointment that needs to be confirmed through the GetReady section.
 */
public class ConfirmationDetailViewModel extends FutureDetailItemViewModel implements IGetReadyItemViewModel {
    public interface IConfirmationDetailViewModelDelegate {
        void errorConfirmingAppointment(CallInformation callInfo, Appointment appt);
    }

    /**
     * Set by populate even when the item is hidden; the state overrides and
     * tappedConfirmAppointment read it.
     */
    private Appointment _appointment;
    private IConfirmationDetailViewModelDelegate _delegate;

    @Override
    public void setItemDelegate(Object delegate) {
        if (delegate instanceof IConfirmationDetailViewModelDelegate) {
            _delegate = (IConfirmationDetailViewModelDelegate)delegate;
        }
    }

    @Override
    public void populate(GetReadyItemViewModelPopulator populator) {
        // Stored before the visibility check, so a later tap can still confirm an appointment
        // whose item was not shown.
        _appointment = populator._appointment;

        if (!shouldDisplayItem(populator)) {
            return;
        }

        // Loading is cleared before the action state is chosen, so a reused item does not stay in
        // the loading state.
        indicateNotLoading();
        setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_confirm_button_title), R.drawable.wp_icon_confirm));

        final Appointment appt = populator._appointment;
        // Only the Confirmed status counts as complete; any other status shows the incomplete
        // strings.
        if (appt.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Confirmed) {
            indicateActionComplete();
        } else {
            indicateActionIncomplete();
        }
    }

    @Override
    public void indicateActionIncomplete() {
        super.indicateActionIncomplete();

        // The null check lets this run before populate, in which case the single-appointment
        // strings are used.
        if (_appointment != null && _appointment.hasMultipleComponentAppointments()) {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        } else {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_not_confirmed_detail_title));
            setDetailsString(new StringBox.CustomStringBox(CustomStrings.StringType.AppointmentConfirmDetails));
        }
    }

    @Override
    public void indicateLoading() {
        super.indicateLoading();

        // Loading shows the same strings as the not-confirmed state, so the text stays put while
        // the request runs; only the base-class state changes.
        if (_appointment != null && _appointment.hasMultipleComponentAppointments()) {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        } else {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_not_confirmed_detail_title));
            setDetailsString(new StringBox.CustomStringBox(CustomStrings.StringType.AppointmentConfirmDetails));
        }
    }

    @Override
    public void indicateActionComplete() {
        super.indicateActionComplete();

        if (_appointment != null && _appointment.hasMultipleComponentAppointments()) {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_appointment_confirmation_multiple_item_confirmed_title));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_appointment_confirmation_item_confirmed_message_panels));
        } else {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_appointment_confirmation_item_confirmed_title));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_appointment_confirmation_item_confirmed_message));
        }
    }

    /**
     * The checks run in order and the first match hides the item. The feature flag comes first, so
     * with APPTCONFIRM off no appointment data is read.
     */
    public static boolean shouldDisplayItem(GetReadyItemViewModelPopulator populator) {
        if (!Session.isFeatureEnabled("APPTCONFIRM")) {
            return false;
        }

        // External appointments are hidden only when the session cannot act on external data;
        // otherwise they fall through to the later checks.
        if (populator._appointment.isExternal() && !Session.canTakeActionsOnExternalData()) {
            return false;
        }

        if (populator._appointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.CannotBeConfirmed) {
            return false;
        }

        if (populator._appointment.isSurgery()) {
            return false;
        }

        if (populator._appointment.isCancelRequestSent()) {
            return false;
        }

        if (populator._appointment.isInpatientContext()) {
            return false;
        }

        if (populator._appointment.isUpcomingED()) {
            return false;
        }

        return true;
    }

    public void tappedConfirmAppointment() {
        if (_appointment == null) { return; }
        indicateLoading();

        // The listener reads the _appointment field when the callback runs, not when the request
        // was sent, so a populate in between changes which appointment is updated.
        AppointmentService.confirmAppointment(_appointment, new AppointmentService.IConfirmAppointmentListener() {
            @Override
            public void onAppointmentConfirmed() {
                indicateNotLoading();
                indicateActionComplete();
                // The model's status is set after the UI shows complete, so a later populate with
                // this appointment starts in the complete state.
                _appointment.setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
            }

            @Override
            public void onErrorConfirmingAppointment(CallInformation callInfo) {
                indicateNotLoading();
                // The confirm status is left unchanged on failure. The delegate, if one is set,
                // gets the call information and the appointment so it can report the error.
                indicateActionIncomplete();
                if (_delegate != null) {
                    _delegate.errorConfirmingAppointment(callInfo, _appointment);
                }
            }
        });
    }
}
