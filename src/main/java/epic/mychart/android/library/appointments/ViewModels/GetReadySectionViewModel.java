/*
 * Builds the 'Get Ready' section of a future appointment's details. populate first checks that at
 * least one item type would show. It then sets an upper-cased header, using the e-visit title for
 * e-visits, and hands the appointment's display configuration to ItemInfo. ItemInfo keeps one
 * entry per ordered item type: a populated item view model, or null when that item is hidden. It
 * either rebuilds that list or refreshes it in place. Each item gets this section as its delegate,
 * and every item callback is forwarded unchanged to the section's own delegate when one has been
 * set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * GetReadySectionViewModel contains the logic for determining what 'Get Ready' sections to display to the user for a given appointment, and will show the appropriate ones.
 */
public class GetReadySectionViewModel implements EcheckinDetailViewModel.IEcheckinDetailViewModelDelegate, AppointmentArrivalDetailViewModel.IAppointmentArrivalDetailViewModelDelegate, ConfirmationDetailViewModel.IConfirmationDetailViewModelDelegate, IFutureDetailsSectionViewModel, CopayDetailViewModel.ICopayDetailViewModelDelegate, QuestionnairesSectionViewModel.IQuestionnairesSectionViewModelDelegate, CustomFeatureSectionViewModel.ICustomFeatureSectionViewModelDelegate, VisitGuideDetailViewModel.IVisitGuideDetailViewModelDelegate {

    /**
     * Receiver for all forwarded item actions; it stays null until setSectionDelegate gets a
     * matching object, and until then every forwarding method does nothing.
     */
    private IGetReadySectionViewModelDelegate _delegate;
    /**
     * Section header; it stays null until populate runs for an appointment with at least one
     * displayable item.
     */
    public final PEChangeObservable<SectionHeaderViewModel> _headerViewModelObservable = new PEChangeObservable<>(null);
    /**
     * Owns the observable list of item entries and the configuration it was built from, so a
     * repeated populate with the same configuration refreshes items instead of recreating them.
     */
    public static class ItemInfo {

        /**
         * Pairs an item type with its view model; a null view model marks a type that is in the
         * configuration but currently hidden.
         */
        public static class ViewModelInfo {
            public final GetReadyItemType _type;
            public final IGetReadyItemViewModel _viewModel;

            private ViewModelInfo(GetReadyItemType type, IGetReadyItemViewModel viewModel) {
                _type = type;
                _viewModel = viewModel;
            }
        }

        /**
         * Positions match the configuration's ordered item types, hidden ones included, which is
         * what lets updateInfos replace entries by index.
         */
        public final PEListObservable<ViewModelInfo> itemViewModelInfos = new PEListObservable<>(new ArrayList<ViewModelInfo>());
        /**
         * Compared by reference, not by equality, to choose between refreshing and rebuilding.
         */
        private AppointmentDisplayConfiguration _currentConfiguration;
        /**
         * Set by the outer constructor and passed to every item as its delegate, so it must be set
         * before the first update.
         */
        private GetReadySectionViewModel _getReadyViewModel;

        private void updateAllItemInfo(AppointmentDisplayConfiguration displayConfiguration, GetReadyItemViewModelPopulator itemViewModelPopulator) {
            // Same configuration object as last time: existing item view models are kept and
            // repopulated. A configuration lookup that returns a new instance instead rebuilds the
            // whole list and swaps it in with one setList call.
            if (_currentConfiguration == displayConfiguration) {
                updateInfos(displayConfiguration.getOrderedGetReadyItems(), itemViewModelPopulator);
            } else {
                _currentConfiguration = displayConfiguration;
                List<ViewModelInfo> newItemInfos = new ArrayList<>();
                for (GetReadyItemType type : displayConfiguration.getOrderedGetReadyItems()) {
                    // Create and populate all the models for this type.
                    IGetReadyItemViewModel itemViewModel;
                    // Item view models are created reflectively, so every item class needs a
                    // public no-argument constructor; a failure becomes an Error rather than a
                    // skipped item.
                    try {
                        itemViewModel = type.getItemViewModelClass().newInstance();
                    } catch (Exception e) {
                        throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                    }

                    // Hidden types still get an entry with a null view model, so a later refresh
                    // can fill that same index.
                    if (type.shouldDisplayItem(itemViewModelPopulator)) {
                        itemViewModel.setItemDelegate(_getReadyViewModel);
                        itemViewModel.populate(itemViewModelPopulator);
                        newItemInfos.add(new ViewModelInfo(type, itemViewModel));
                    } else {
                        newItemInfos.add(new ViewModelInfo(type, null));
                    }
                }
                itemViewModelInfos.setList(newItemInfos);
            }
        }

        private void updateInfos(List<GetReadyItemType> typesToUpdate, GetReadyItemViewModelPopulator itemViewModelPopulator) {
            // Walks the current entries by index and swaps single entries, so each type keeps its
            // position in the list.
            for (int listIndex = 0; listIndex < itemViewModelInfos.size(); listIndex++) {
                ViewModelInfo viewModelInfo = itemViewModelInfos.get(listIndex);
                if (viewModelInfo != null) {
                    GetReadyItemType type = viewModelInfo._type;
                    IGetReadyItemViewModel viewModel = viewModelInfo._viewModel;
                    // Only types named in typesToUpdate are touched; when called from
                    // updateAllItemInfo, that is every configured type.
                    if (typesToUpdate.contains(type)) {
                        // Three outcomes: a hidden item that should now show gets a new view
                        // model, a shown item is repopulated in place, and an item that should no
                        // longer show is replaced by a null entry.
                        if (type.shouldDisplayItem(itemViewModelPopulator)) {
                            if (viewModel == null) {
                                // We don't have a model, but we need one to populate.
                                IGetReadyItemViewModel newItemViewModel;
                                try {
                                    newItemViewModel = type.getItemViewModelClass().newInstance();
                                } catch (Exception e) {
                                    throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                                }
                                newItemViewModel.setItemDelegate(_getReadyViewModel);
                                newItemViewModel.populate(itemViewModelPopulator);
                                itemViewModelInfos.replace(listIndex, new ViewModelInfo(type, newItemViewModel));
                            } else {
                                viewModel.populate(itemViewModelPopulator);
                            }
                        } else {
                            itemViewModelInfos.replace(listIndex, new ViewModelInfo(type, null));
                        }
                    }
                }
            }
        }
    }
    /**
     * Created with the section and never replaced, so observers can bind to its list once.
     */
    public final ItemInfo _itemInfo = new ItemInfo();

    /**
     * Links ItemInfo back to this section so that new item view models report their actions here.
     */
    public GetReadySectionViewModel() {
        _itemInfo._getReadyViewModel = this;
    }

    public interface IGetReadySectionViewModelDelegate {
        void openEcheckin(Appointment appointment);
        void openPostEcheckinDetails(Appointment appointment);
        void openInbox(Appointment appointment);
        void tappedEcheckinButtonWithCompositeAppointment(Appointment appointment);
        void errorConfirmingAppointment(CallInformation callInfo, Appointment appt);
        void payCopay(Appointment appointment, CopayDetailViewModel.CopayWorkflow workflow);
        void launchCompositeCopaySelectionDialog(Appointment appointment);
        void launchCustomFeature(CustomFeature feature, List<FdiContextItem> contextItems);
        void openOnboardingScreen();
        void openQuestionnaire(String id, OrganizationInfo organizationInfo);
        void openQuestionnaireSelectionForCompositeAppointment(Appointment appointment);
        void openVisitGuide();
    }

    @Override
    public void setSectionDelegate(Object delegate) {
        // Objects not implementing the delegate interface are ignored, and any earlier delegate is
        // kept.
        if (delegate instanceof IGetReadySectionViewModelDelegate) {
            _delegate = (IGetReadySectionViewModelDelegate)delegate;
        }
    }

    @Override
    public void populate(final FutureDetailsSectionViewModelPopulator populator) {
        // Returns before touching the header or items, so a section with no displayable items
        // keeps whatever it held before.
        if (!shouldDisplaySection(populator)) { return; }
        final boolean isEVisitAppointment = populator._appointment.isEVisit();
        // The text is generated from a Context when it is read, not at populate time. E-visits put
        // the configured e-visit title into the header, others use the plain header, and both are
        // upper-cased.
        _headerViewModelObservable.setValue(new SectionHeaderViewModel(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                return isEVisitAppointment ? context.getString(R.string.wp_future_appointment_get_ready_section_header_title_evisit, CustomStrings.get(context, CustomStrings.StringType.EVisitTitle)).toUpperCase() :
                        context.getString(R.string.wp_future_appointment_get_ready_section_header_title).toUpperCase();
            }
        })));
        // The configuration fixes which item types appear and in what order; the populator carries
        // the appointment and location-permission state each item decides with.
        final AppointmentDisplayConfiguration displayConfiguration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(populator._appointment);
        final GetReadyItemViewModelPopulator itemViewModelPopulator = new GetReadyItemViewModelPopulator(populator._appointment, populator.isLocationPermissionGranted());
        _itemInfo.updateAllItemInfo(displayConfiguration, itemViewModelPopulator);
    }

    /**
     * True as soon as one configured item type would display; false for a configuration with no
     * item types or with none that display.
     */
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        AppointmentDisplayConfiguration displayConfiguration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(populator._appointment);
        for (GetReadyItemType type : displayConfiguration.getOrderedGetReadyItems()) {
            GetReadyItemViewModelPopulator itemViewModelPopulator = new GetReadyItemViewModelPopulator(populator._appointment, populator.isLocationPermissionGranted());
            if (type.shouldDisplayItem(itemViewModelPopulator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each callback below forwards to the section delegate unchanged and is dropped when none is
     * set.
     */
    @Override
    public void openEcheckin(Appointment appointment) {
        if (_delegate != null){ _delegate.openEcheckin(appointment); }
    }

    @Override
    public void openPostEcheckinDetails(Appointment appointment) {
        if (_delegate != null){ _delegate.openPostEcheckinDetails(appointment); }
    }

    @Override
    public void openInbox(Appointment appointment) {
        if (_delegate != null){ _delegate.openInbox(appointment); }
    }

    @Override
    public void tappedEcheckinButtonWithCompositeAppointment(Appointment appointment) {
        if (_delegate != null){ _delegate.tappedEcheckinButtonWithCompositeAppointment(appointment); }
    }

    @Override
    public void errorConfirmingAppointment(CallInformation callInfo, Appointment appointment) {
        if (_delegate != null){ _delegate.errorConfirmingAppointment(callInfo, appointment); }
    }

    @Override
    public void payCopay(Appointment appointment, CopayDetailViewModel.CopayWorkflow workflow) {
        if (_delegate != null){ _delegate.payCopay(appointment, workflow); }
    }

    @Override
    public void launchCompositeCopaySelectionDialog(Appointment appointment) {
        if (_delegate != null){ _delegate.launchCompositeCopaySelectionDialog(appointment); }
    }

    @Override
    public void launchCustomFeature(CustomFeature feature, List<FdiContextItem> contextItems) {
        if (_delegate != null){ _delegate.launchCustomFeature(feature, contextItems); }
    }

    @Override
    public void openOnboardingScreen() {
        if (_delegate != null){ _delegate.openOnboardingScreen(); }
    }

    @Override
    public void openQuestionnaire(String id, OrganizationInfo organizationInfo) {
        if (_delegate != null){ _delegate.openQuestionnaire(id, organizationInfo); }
    }

    @Override
    public void openQuestionnaireSelectionForCompositeAppointment(Appointment appointment) {
        if (_delegate != null){ _delegate.openQuestionnaireSelectionForCompositeAppointment(appointment); }
    }

    @Override
    public void openVisitGuide() {
        if (_delegate != null){ _delegate.openVisitGuide(); }
    }
}
