/*
 * Presents a wait-list entry's active offer. populate stores the entry and builds view models for
 * the offered slot and the currently linked appointment, and the accept and decline taps hand the
 * stored entry to the delegate. It serves the appointment list through the constructor that takes
 * an entry and a delegate. It serves the details screen through populate and setSectionDelegate.
 * Prompt and expiration text come from the offer's expiration time.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

/**
 * LinkedOfferViewModel deals with the logic for displaying a linked offer on the Future Details Screen.
 */
public class LinkedOfferViewModel implements AppointmentListItemViewModel, IFutureDetailsSectionViewModel {

    /**
     * Offered slot (built with false) and linked scheduled appointment (built with true); each is
     * null when its source is missing.
     */
    public final PEChangeObservable<WaitListAppointmentInfoViewModel> _offeredAppointmentInfoViewModelObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<WaitListAppointmentInfoViewModel> _scheduledAppointmentInfoViewModelObservable = new PEChangeObservable<>(null);

    public interface ILinkedOfferViewModelDelegate {
        void tappedAcceptOffer(WaitListEntry entry);
        void tappedDeclineOffer(WaitListEntry entry);
    }

    /**
     * Delegate Variable
     */
    private ILinkedOfferViewModelDelegate _delegate;

    /**
     * Model variables
     */
    private WaitListEntry _entry;

    /**
     * Details-screen use: the data and delegate arrive later through populate and
     * setSectionDelegate.
     */
    public LinkedOfferViewModel() {}

    /**
     * List use: sets the delegate and populates at once; an entry without an active offer leaves
     * _entry unset and both observables null.
     */
    public LinkedOfferViewModel(WaitListEntry entry, ILinkedOfferViewModelDelegate delegate) {
        _delegate = delegate;
        populate(entry);
    }

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        // Reads the appointment's wait-list entry, which may be null; the private populate then
        // skips.
        populate(populator._appointment.getWaitListEntry());
    }

    @Override
    public void setSectionDelegate(Object delegate) {
        if (delegate instanceof ILinkedOfferViewModelDelegate) {
            _delegate = (ILinkedOfferViewModelDelegate)delegate;
        }
    }

    /**
     * Does nothing until a delegate is set and an entry with an active offer has been stored; the
     * same holds for declining.
     */
    public void tappedAcceptOffer() {
        if ((_delegate != null) && (_entry != null)) {
            _delegate.tappedAcceptOffer(_entry);
        }
    }

    public void tappedDeclineOffer() {
        if ((_delegate != null) && (_entry != null)) {
            _delegate.tappedDeclineOffer(_entry);
        }
    }

    /**********************************************************************************************/
    // Populating data

    private void populate(WaitListEntry entry) {
        // Only entries with an Active offer are stored; otherwise earlier values stay as they
        // were.
        if (!shouldDisplaySection(entry)) {
            return;
        }

        _entry = entry;
        Offer offer = entry.getOffer();
        if (offer != null) {
            AutoWaitListAppointment offeredAppointment = offer.getOfferedAppointment();
            if (offeredAppointment != null) {
                WaitListAppointmentInfoViewModel offeredAppointmentViewModel = new WaitListAppointmentInfoViewModel(offeredAppointment, false);
                _offeredAppointmentInfoViewModelObservable.setValue(offeredAppointmentViewModel);
            } else {
                _offeredAppointmentInfoViewModelObservable.setValue(null);
            }
        } else {
            _offeredAppointmentInfoViewModelObservable.setValue(null);
        }

        AutoWaitListAppointment scheduledAppointment = entry.getLinkedAppointment();
        if (scheduledAppointment != null) {
            WaitListAppointmentInfoViewModel scheduledAppointmentViewModel = new WaitListAppointmentInfoViewModel(scheduledAppointment, true);
            _scheduledAppointmentInfoViewModelObservable.setValue(scheduledAppointmentViewModel);
        } else {
            _scheduledAppointmentInfoViewModelObservable.setValue(null);
        }
    }

    /**
     * A null entry, an entry with no offer, and an offer with any status other than Active all
     * return false.
     */
    private static boolean shouldDisplaySection(WaitListEntry entry) {
        if (entry == null) {
            return false;
        }

        Offer offer = entry.getOffer();
        if (offer == null) {
            return false;
        }

        return (offer.getStatus() == Offer.OfferStatus.Active);
    }

    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        return shouldDisplaySection(populator._appointment.getWaitListEntry());
    }

    // Appointment List Info
    public CharSequence getPrompt(Context context) {
        Offer offer = _entry == null ? null : _entry.getOffer();
        if (offer == null) {
            return null;
        }

        // A missing expiration time is replaced by the current time before formatting, so a prompt
        // is still produced.
        Date expirationDate = offer.getExpirationInstantUTC();
        return AppointmentDisplayManager.getWaitListOfferPromptString(context, expirationDate == null ? new Date() : expirationDate, true);
    }

    public String getExpirationStringForEntry(Context context) {
        Offer offer = _entry == null ? null : _entry.getOffer();
        if (offer == null) {
            return null;
        }

        // Uses the same current-time fallback as getPrompt when the offer has no expiration time.
        Date expirationDate = offer.getExpirationInstantUTC();
        return AppointmentDisplayManager.getWaitListOfferExpirationString(context, expirationDate == null ? new Date() : expirationDate);
    }

}
