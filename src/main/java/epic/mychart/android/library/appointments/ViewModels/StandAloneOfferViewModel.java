package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

/**
 * Class for handling the displaying of stand-alone offers in the appointment list. This should provide
 * all the data for displaying offers. A delegate can be set in order to be notified if the accept or decline button is tapped.
 */
public class StandAloneOfferViewModel implements AppointmentListItemViewModel {

    //The waitlist entry that this view model will represent.
    private final WaitListEntry _entry;

    /**
     * Both callbacks receive the entry this view model was built for.
     */
    public interface IStandAloneOfferViewModelDelegate {
        void tappedAcceptOffer(WaitListEntry entry);
        void tappedDeclineOffer(WaitListEntry entry);
    }

    private IStandAloneOfferViewModelDelegate _delegate;

    private WaitListAppointmentInfoViewModel _offeredAppointmentInfoViewModel;

    /**
     * The offered-appointment info is created only when the entry has an offer with an offered
     * appointment; otherwise the getter returns null.
     */
    public StandAloneOfferViewModel(WaitListEntry entry, IStandAloneOfferViewModelDelegate delegate) {
        this._entry = entry;
        this._delegate = delegate;

        Offer entryOffer = entry.getOffer();
        if (entryOffer != null) {
            AutoWaitListAppointment offeredAppointment = entryOffer.getOfferedAppointment();
            if (offeredAppointment != null) {
                setOfferedAppointmentInfoViewModel(new WaitListAppointmentInfoViewModel(offeredAppointment, false));
            }
        }
    }

    /**
     * No-op when no delegate was given. The same applies to decline.
     */
    public void tappedAcceptOffer() {
        if (this._delegate == null) {
            return;
        }

        this._delegate.tappedAcceptOffer(this._entry);
    }

    public void tappedDeclineOffer() {
        if (this._delegate == null) {
            return;
        }

        this._delegate.tappedDeclineOffer(this._entry);
    }

    /**
     * Get the prompt string for the entry.
     */
    public CharSequence getPrompt(Context context) {
        // Null when the entry carries no offer. The expiration string below behaves the same way.
        Offer offer = this._entry.getOffer();
        if (offer == null) {
            return null;
        }

        Date offerExpirationDate = offer.getExpirationInstantUTC();

        //There is no reason why we wouldn't have a time for the offer, but just to be on the safe side.
        return AppointmentDisplayManager.getWaitListOfferPromptString(context, offerExpirationDate == null ? new Date() : offerExpirationDate, false);
    }

    /**
     * Get the expiration string for the entry.
     */
    public String getExpirationStringForEntry(Context context) {
        Offer offer = this._entry.getOffer();
        if (offer == null) {
            return null;
        }

        Date offerExpirationDate = offer.getExpirationInstantUTC();

        //There is no reason why we wouldn't have a time for the offer, but just to be on the safe side.
        return AppointmentDisplayManager.getWaitListOfferExpirationString(context, offerExpirationDate == null ? new Date() : offerExpirationDate);
    }

    public WaitListAppointmentInfoViewModel getOfferedAppointmentInfoViewModel() {
        return _offeredAppointmentInfoViewModel;
    }

    public void setOfferedAppointmentInfoViewModel(WaitListAppointmentInfoViewModel _offeredAppointmentInfoViewModel) {
        this._offeredAppointmentInfoViewModel = _offeredAppointmentInfoViewModel;
    }
}
