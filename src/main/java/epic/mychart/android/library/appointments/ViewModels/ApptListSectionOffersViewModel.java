package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ViewModel for the Appointment List section for offers (linked or standalone)
 */
public class ApptListSectionOffersViewModel extends AppointmentListSectionViewModel.FutureServiceSectionViewModel implements LinkedOfferViewModel.ILinkedOfferViewModelDelegate, StandAloneOfferViewModel.IStandAloneOfferViewModelDelegate {
    // All the WaitListEntries loaded for this section
    private final List<WaitListEntry> _entries = new ArrayList<>();

    // Delegate
    private IApptListSectionOffersViewModelDelegate _delegate;

    // Resources
    private final int SECTION_TITLE_RESOURCE = R.string.wp_appointments_list_offers_section_title;

    public ApptListSectionOffersViewModel() {
        _sectionHeaderViewModelObservable.setValue(new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE)));
    }

    // region Delegate
    /**
     * Sets the delegate if DelegateType matches IApptListSectionOffersViewModelDelegate
     * @param delegate The delegate to set
     * @param <DelegateType> Ensures delegate is a IApptListSectionOffersViewModelDelegate
     */
    @SuppressWarnings("unchecked")
    @Override
    public <DelegateType extends IAppointmentListSectionViewModelDelegate> void setSectionDelegate(DelegateType delegate) {
        // IApptListSectionOffersViewModelDelegate does not extend
        // IAppointmentListSectionViewModelDelegate. Only an object implementing both can pass this
        // check.
        if (delegate instanceof IApptListSectionOffersViewModelDelegate) {
            _delegate = (IApptListSectionOffersViewModelDelegate)delegate;
        }
    }
    // endregion

    // region ViewModel State
    @Override
    public void indicateLoading() {
        // This section shows no loading row, only an empty list. Clearing _entries makes lookups
        // return null until the next populate.
        _rowViewModelsObservable.removeAll();
        _entries.clear();
    }

    @Override
    public void indicateLoadingError() {
        // On error this section also just empties, with no error message row.
        _rowViewModelsObservable.removeAll();
        _entries.clear();
    }

    @Override
    public boolean sectionFeaturesAvailable() {
        return Session.isFeatureEnabled("AUTOWAITLIST");
    }

    /**
     * Populates the section given the information holds.
     * @param upcoming Upcoming appointments that were loaded
     * @param future Future appointments that were loaded
     * @param offers Auto Wait List Entries that were loaded
     * @param errors HappyTogether errors that occurred during the load
     * @param inProgress Appointments that are in progress (are checked into but not billed yet)
     */
    @Override
    public void populate(List<Appointment> upcoming, List<Appointment> future, List<WaitListEntry> offers, List<OrganizationInfo> errors, List<Appointment> inProgress) {
        StringBox.StringResourceBox failedOrganizationsPopupTitle = new StringBox.StringResourceBox(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel sectionHeaderViewModel = new SectionHeaderViewModel(new StringBox.StringResourceBox(SECTION_TITLE_RESOURCE), errors, failedOrganizationsPopupTitle);
        _sectionHeaderViewModelObservable.setValue(sectionHeaderViewModel);
        _entries.clear();
        _entries.addAll(offers);
        // Only the stored copy is sorted, in WaitListEntry's natural order, and it is used solely
        // by getWaitListEntryForAppointment. Rows below are built from offers in the order given.
        Collections.sort(_entries);
        List<AppointmentListItemViewModel> viewModels = new ArrayList<>();
        for (WaitListEntry entry : offers) {
            Offer offer = entry.getOffer();
            // An entry without an offer gets no row, but it still stays in _entries for lookup and
            // is still marked as viewed below.
            if (offer == null) {
                continue;
            }

            // Any non-Active status gives an inactive row whether or not the entry is standalone.
            // Only Active offers get rows that forward accept and decline taps.
            if (offer.getStatus() != Offer.OfferStatus.Active) {
                viewModels.add(new InactiveOfferViewModel(entry));
            } else if (entry.isStandalone()) {
                viewModels.add(new StandAloneOfferViewModel(entry, this));
            } else {
                viewModels.add(new LinkedOfferViewModel(entry, this));
            }
        }

        _rowViewModelsObservable.setList(viewModels);
        // Every entry passed in is marked as viewed on each populate, including those skipped for
        // having no offer. This happens after the rows are set.
        AppointmentService.markWaitListEntriesAsViewed(offers);
    }

    /**
     * Gets the WaitListEntry that is associated with the given appointment
     * @param appt The appointment to get the associated WaitListEntry of
     * @return The associated WaitListEntry if one exists, or null
     */
    public WaitListEntry getWaitListEntryForAppointment(final Appointment appt) {
        // appt must not be null.
        final String apptCsn = appt.getCsn();
        // A blank CSN returns null without searching, and blank linked CSNs are rejected below, so
        // two blank CSNs never count as a match.
        if (StringUtils.isNullOrWhiteSpace(apptCsn)) {
            return null;
        }

        WaitListEntry matchingEntry = ListUtil.firstWhere(_entries, new ListUtil.IConditionalPredicate<WaitListEntry>() {
            @Override
            public boolean apply(WaitListEntry entry) {
                // Entries without a linked appointment, such as standalone offers, can never
                // match.
                AutoWaitListAppointment apptInfo = entry.getLinkedAppointment();
                if (apptInfo == null) {
                    return false;
                }

                String offeredApptCsn = apptInfo.getCsn();
                if (StringUtils.isNullOrWhiteSpace(offeredApptCsn)) {
                    return false;
                }

                return offeredApptCsn.equals(apptCsn);
            }
        });
        return matchingEntry;
    }
    // endregion

    // region Linked/Standalone Offer Delegates
    @Override
    public void tappedAcceptOffer(WaitListEntry entry) {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedAcceptOffer(entry);
    }

    @Override
    public void tappedDeclineOffer(WaitListEntry entry) {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedDeclineOffer(entry);
    }
    // endregion

    /**
     * Delegate for this view model
     */
    public interface IApptListSectionOffersViewModelDelegate {
        /**
         * Triggered when the user taps to accept an offer
         * @param entry The WaitListEntry corresponding to the offer to accept
         */
        void tappedAcceptOffer(WaitListEntry entry);

        /**
         * Triggered when the user taps to decline an offer
         * @param entry The WaitListEntry corresponding to the offer to decline
         */
        void tappedDeclineOffer(WaitListEntry entry);
    }
}
