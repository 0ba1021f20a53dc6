/*
 * Lists the sections of the future appointment details screen. Each constant pairs a section
 * view-model class with its view class and decides from a FutureDetailsSectionViewModelPopulator
 * whether its section is shown. All but one constant pass that decision to a static
 * shouldDisplaySection on their own view-model class, so each display rule lives with its view
 * model. USER_INITIATED_ARRIVAL is the exception: it checks the appointment itself and asks
 * AppointmentDisplayManager. Declaration order is the order values() returns, so it sets the order
 * for any caller that walks the sections one by one.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Views.BarcodeView;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.CaseSectionView;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.IFutureDetailsSectionView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;

/**
 * Enum for keeping track of different
 * FutureDetailsSectionViews throughout the library.
 * This will allow easy ordering (and code readability) among
 * different views in the Future Appointment Details view hierarchy.
 */
public enum FutureDetailsSectionType {
    /**
     * Declared first, so it has ordinal 0 and comes before HEADER whenever values() is iterated.
     */
    CANCELLED_INDICATOR(CancelledIndicatorViewModel.class,
                        CancelledIndicatorView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return CancelledIndicatorViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    HEADER(FutureDetailsHeaderViewModel.class,
           FutureDetailsHeaderView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return FutureDetailsHeaderViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    VIDEO_VISIT(VideoVisitBannerViewModel.class,
                VideoVisitBannerView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return VideoVisitBannerViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    WAIT_LIST_OFFER(LinkedOfferViewModel.class,
                    LinkedOfferView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return LinkedOfferViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    BARCODE(BarcodeViewModel.class,
            BarcodeView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return BarcodeViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    TIME_AND_WAIT_LIST(TimeAndWaitListViewModel.class,
            TimeAndWaitListView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return TimeAndWaitListViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    INPATIENT(InpatientDetailsViewModel.class,
            InpatientDetailsView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return InpatientDetailsViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    PROVIDER_DEPARTMENT(ProviderDepartmentViewModel.class,
            ProviderDepartmentView.class) {
    @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
        return ProviderDepartmentViewModel.shouldDisplaySection(viewModelPopulator);
    }
    },
    CASES(CaseSectionViewModel.class,
            CaseSectionView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return CaseSectionViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    GET_READY(GetReadySectionViewModel.class,
            GetReadySectionView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return GetReadySectionViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    COMPONENT_APPOINTMENTS(ComponentVisitSectionViewModel.class,
            ComponentVisitSectionView.class){
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            return ComponentVisitSectionViewModel.shouldDisplaySection(viewModelPopulator);
        }
    },
    /**
     * Only this constant is not decided by a static method on its paired view-model class.
     */
    USER_INITIATED_ARRIVAL(UpcomingAppointmentArrivalViewModel.class,
                           UpcomingAppointmentArrivalView.class) {
        @Override
        public boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator) {
            // The populator may hold a null appointment, so this check stops null from reaching
            // showArrivalBannerForAppointment and hides the arrival section instead.
            if (viewModelPopulator._appointment == null) {
                return false;
            }

            // Visibility here rests only on AppointmentDisplayManager's arrival-banner rule;
            // UpcomingAppointmentArrivalViewModel is consulted only through the class token.
            return AppointmentDisplayManager.showArrivalBannerForAppointment(viewModelPopulator._appointment);
        }
    };

    /**
     * These are class objects, not instances, fixed for each constant when it is built. Callers
     * read them through the getters to match a section's view-model type with its view type.
     */
    private final Class<? extends IFutureDetailsSectionViewModel> _sectionViewModelClass;
    /**
     * The bound means any view class passed here must implement IFutureDetailsSectionView, or the
     * constant does not compile.
     */
    private final Class<? extends IFutureDetailsSectionView> _sectionViewClass;

    FutureDetailsSectionType(Class<? extends IFutureDetailsSectionViewModel> viewModelClass,
                             Class<? extends IFutureDetailsSectionView> viewClass) {
        _sectionViewModelClass = viewModelClass;
        _sectionViewClass = viewClass;
    }

    /**
     * Because this is abstract, every constant must supply its own body, and a new constant
     * without one fails to compile. It receives the populator, which carries the appointment and
     * the location permission flag; true means the section should be built.
     */
    public abstract boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator viewModelPopulator);

    public Class<? extends IFutureDetailsSectionViewModel> getSectionViewModelClass() {
        return _sectionViewModelClass;
    }

    public Class<? extends IFutureDetailsSectionView> getSectionViewClass() {
        return _sectionViewClass;
    }
}
