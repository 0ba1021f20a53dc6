package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

/**
 * A view model for wait list details for a future appointment
 */

public class WaitListDetailViewModel extends FutureDetailItemViewModel
{

    public interface IWaitListDetailViewModelDelegate
    {
        /**
         * Prompts the user to confirm that they want to remove the appointment from the wait list.
         */
        void confirmWaitListRemoval();

        /**
         * Notifies the delegate that an error occurred when attempting to add to the wait list.
         */
        void errorAddingToWaitList(@Nullable CallInformation callInfo);

        /**
         * Notifies the delegate that an error occurred when attempting to remove from the wait list
         */
        void errorRemovingFromWaitList(@Nullable CallInformation callInfo);
    }

    private IWaitListDetailViewModelDelegate _delegate;
    private Appointment _appointment;

    /**
     * updateModel runs before the loading flags are set. With UPDATEWAITLIST disabled, header,
     * details and button stay unset.
     */
    WaitListDetailViewModel(@NonNull Appointment appointment, @NonNull IWaitListDetailViewModelDelegate delegate)
    {
        _delegate = delegate;
        _appointment = appointment;
        updateModel(appointment);
        indicateNotLoading();
        indicateActionIncomplete();
    }

    /**
     * Updates data specific to this view model
     *
     * @param appointment the appointment to show wait list details for
     */
    private void updateModel(@NonNull Appointment appointment)
    {
        // This also applies after a successful add or remove: with the feature off, the previous
        // strings and button are kept.
        if (!Session.isFeatureEnabled("UPDATEWAITLIST"))
        {
            return;
        }

        // The on-wait-list case is checked first, so an appointment that is also addable shows the
        // removal text and button.
        if (appointment.isOnWaitList())
        {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_on_waitlist_detail_header));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_on_waitlist_detail_message));
            // External appointments get the text but no button unless the session allows actions
            // on external data.
            if(!appointment.isExternal() || Session.canTakeActionsOnExternalData())
            {
                setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_remove_from_wait_list_button_title), R.drawable.wp_icon_wait_list_remove));
            }
        }
        else if (appointment.isAddableToWaitList())
        {
            setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_off_waitlist_detail_header));
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_off_waitlist_detail_message));
            if(!appointment.isExternal() || Session.canTakeActionsOnExternalData())
            {
                setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_get_on_wait_list_button_title), R.drawable.wp_icon_wait_list_add));
            }
        }
    }

    /**
     * Whether or not we should display the wait list action view for the specified appointment
     *
     * @param appointment Appointment
     * @return Whether or not we should display the wait list action view
     */
    static boolean shouldDisplayWaitListActionView(@NonNull Appointment appointment)
    {
        // Each exclusion returns false before the feature flag is read, and the checks can run in
        // any order since all of them return false.
        if (appointment.isExternal() && !Session.canTakeActionsOnExternalData())
        {
            return false;
        }

        if (appointment.isCompositeAppointment())
        {
            return false;
        }

        if (appointment.isUpcomingED())
        {
            return false;
        }

        WaitListEntry waitListEntry = appointment.getWaitListEntry();
        // Either a missing entry or a missing offer yields a null offer, which does not hide the
        // view.
        Offer offer = waitListEntry == null ? null : waitListEntry.getOffer();

        // Only an Active offer hides the view; offers in any other status fall through to the wait
        // list checks.
        if (offer != null && offer.getStatus() == Offer.OfferStatus.Active)
        {
            return false;
        }

        return (appointment.isOnWaitList() || appointment
                .isAddableToWaitList()) && Session.isFeatureEnabled("UPDATEWAITLIST");
    }

    /**
     * Called when the user taps on the wait list change status.
     */
    @SuppressWarnings("unused")
    public void tappedChangeWaitListStatus()
    {
        // Without the AutoWaitList feature the tap is dropped silently, with no delegate callback.
        if(!Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.AutoWaitList))
        {
            return;
        }

        // A null or whitespace CSN ends the tap without any service call or delegate callback.
        if (StringUtils.isNullOrWhiteSpace((_appointment.getCsn())))
        {
            return;
        }

        if (_appointment.isOnWaitList())
        {
            // No confirmation is needed if the appointment can be added back to the wait list
            if (_appointment.isAddableToWaitList())
            {
                updateWaitListStatus(_appointment, AppointmentService.WaitListUpdateAction.REMOVE);
            }
            else if (_delegate != null)
            {
                // Confirm the removal from the wait list
                _delegate.confirmWaitListRemoval();
            }
        }
        else
        {
            // Add to wait list
            updateWaitListStatus(_appointment, AppointmentService.WaitListUpdateAction.ADD);
        }
    }

    /**
     * Removes the appointment from the wait list after the user has confirmed the removal.
     */
    @SuppressWarnings("unused")
    public void confirmedWaitListRemoval()
    {
        // Only the CSN is checked here. The AutoWaitList check in tappedChangeWaitListStatus is
        // not repeated.
        if (StringUtils.isNullOrWhiteSpace((_appointment.getCsn())))
        {
            return;
        }

        updateWaitListStatus(_appointment, AppointmentService.WaitListUpdateAction.REMOVE);
    }

    private void updateWaitListStatus(final Appointment appointment, final AppointmentService.WaitListUpdateAction action)
    {
        // Every listener callback clears the loading state first, so loading ends on success and
        // on error alike.
        indicateLoading();
        AppointmentService.updateWaitListStatus(appointment, action, new AppointmentService.IWaitListUpdateListener()
        {
            @Override
            public void onSuccessAddingToWaitList()
            {
                indicateNotLoading();
                // All callers pass _appointment, so updating the field updates the same object
                // that was sent. updateModel then swaps in the removal text and button.
                _appointment.setIsOnWaitList(true);
                updateModel(_appointment);
            }

            @Override
            public void onSuccessRemovingFromWaitList()
            {
                indicateNotLoading();
                // After removal, updateModel shows the add text only if the appointment is still
                // addable; otherwise the on-wait-list text remains.
                _appointment.setIsOnWaitList(false);
                updateModel(_appointment);
            }

            @Override
            public void onErrorAddingToWaitList(@Nullable CallInformation callInformation)
            {
                // On error the isOnWaitList flag and displayed strings are left unchanged; with no
                // delegate only the loading state is cleared.
                indicateNotLoading();
                if (_delegate != null)
                {
                    _delegate.errorAddingToWaitList(callInformation);
                }
            }

            @Override
            public void onErrorRemovingFromWaitList(@Nullable CallInformation callInformation)
            {
                indicateNotLoading();
                if (_delegate != null)
                {
                    _delegate.errorRemovingFromWaitList(callInformation);
                }
            }
        });
    }
}
