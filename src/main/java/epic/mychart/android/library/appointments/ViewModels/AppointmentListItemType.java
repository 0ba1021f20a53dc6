/*
 * Ties each kind of appointment-list row to an integer view-type code, a view-model class and a
 * view class. get turns a code back into its type, typeForItemViewModel finds the type of a
 * view-model instance by its class, and intValue gives the code. Code that holds a view model can
 * therefore find its code and view class, and code that holds only the code can recover the type.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.FooterSpacerItemView;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.GenericMessageItemView;
import epic.mychart.android.library.appointments.Views.IAppointmentListItemView;
import epic.mychart.android.library.appointments.Views.InactiveOfferView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.LoadMoreItemView;
import epic.mychart.android.library.appointments.Views.LoadingItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;
import epic.mychart.android.library.appointments.Views.StandAloneOfferView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentItemView;
import epic.mychart.android.library.appointments.Views.VisitGuideItemView;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

public enum AppointmentListItemType {
    /**
     * Codes run from 0 through 11 in declaration order and must stay unique, because get returns
     * the first constant whose code matches.
     */
    VISIT_GUIDE(0) {
        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return VisitGuideItemViewModel.class;
        }

        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return VisitGuideItemView.class;
        }
    },
    /**
     * Constants may override the two methods in either order, but each must supply both.
     */
    UPCOMING_APPOINTMENT(1) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return UpcomingAppointmentItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return UpcomingAppointmentItemViewModel.class;
        }
    },
    FUTURE_APPOINTMENT(2) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return FutureAppointmentItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return FutureAppointmentItemViewModel.class;
        }
    },
    PAST_APPOINTMENT(3) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return PastAppointmentItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return PastAppointmentItemViewModel.class;
        }
    },
    STANDALONE_OFFER(4) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return StandAloneOfferView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return StandAloneOfferViewModel.class;
        }
    },
    LINKED_OFFER(5) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return LinkedOfferView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return LinkedOfferViewModel.class;
        }
    },
    INACTIVE_OFFER(6) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return InactiveOfferView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return InactiveOfferViewModel.class;
        }
    },
    LOADING(7) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return LoadingItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return LoadingViewModel.class;
        }
    },
    LOAD_MORE(8) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return LoadMoreItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return LoadMoreViewModel.class;
        }
    },

    GENERIC_MESSAGE(9) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return GenericMessageItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return GenericMessageViewModel.class;
        }
    },

    /**
     * The section header view and view model come from the shared package; to fit the return
     * types' bounds they must implement IAppointmentListItemView and AppointmentListItemViewModel.
     */
    SECTION_HEADER(10) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return SectionHeaderView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return SectionHeaderViewModel.class;
        }
    },

    FOOTER_SPACER(11) {
        @Override
        public Class<? extends IAppointmentListItemView> getViewClass() {
            return FooterSpacerItemView.class;
        }

        @Override
        public Class<? extends AppointmentListItemViewModel> getViewModelClass() {
            return FooterSpacerViewModel.class;
        }
    };




    /**
     * Set once by the constructor; it is the value intValue returns and get searches for.
     */
    private int _viewType;

    AppointmentListItemType(int viewType)
    {
        _viewType = viewType;
    }

    /**
     * Linear scan over all twelve constants: get(5) returns LINKED_OFFER, while get(12) or get(-1)
     * returns null, so callers must handle a missing type.
     */
    public static AppointmentListItemType get(int viewType)
    {
        for (AppointmentListItemType type : AppointmentListItemType.values()) {
            if (type._viewType == viewType)
                return type;
        }
        return null;
    }

    /**
     * Returns the view / viewmodel type whose view model class matches the given item view model.
     * @param appointmentListItemViewModel the item view model to look up
     * @return the matching type, or null if none matches
     */
    public static AppointmentListItemType typeForItemViewModel(AppointmentListItemViewModel appointmentListItemViewModel) {
        for(AppointmentListItemType type: AppointmentListItemType.values()) {
            // isInstance also accepts subclasses, so if one listed view-model class extended
            // another, the constant declared earlier would win; a null argument matches nothing
            // and yields null.
            if(type.getViewModelClass().isInstance(appointmentListItemViewModel)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Final, so no constant body can override the code.
     */
    public final int intValue() {
        return _viewType;
    }

    /**
     * typeForItemViewModel matches on this class, so each constant's view-model class should be
     * distinct for that lookup to be unambiguous.
     */
    public abstract Class<? extends AppointmentListItemViewModel> getViewModelClass();
    public abstract Class<? extends IAppointmentListItemView> getViewClass();
}
