package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Declaration order is the section order: index() and the section view model list in
 * AppointmentListViewModel both follow it.
 */
public enum AppointmentListSectionType {
    PVG {
        @NonNull
        @Override
        public Class<? extends AppointmentListSectionViewModel> getViewModelClass() {
            return ApptListSectionVisitGuideViewModel.class;
        }
    },
    OFFERS {
        @NonNull
        @Override
        public Class<? extends AppointmentListSectionViewModel> getViewModelClass() {
            return ApptListSectionOffersViewModel.class;
        }
    },
    INPROGRESS {
        @NonNull
        @Override
        public Class<? extends AppointmentListSectionViewModel> getViewModelClass() {
            return ApptListSectionInProgressViewModel.class;
        }
    },
    UPCOMING {
        @NonNull
        @Override
        public Class<? extends AppointmentListSectionViewModel> getViewModelClass() {
            return ApptListSectionUpcomingViewModel.class;
        }
    },
    FUTURE {
        @NonNull
        @Override
        public Class<? extends AppointmentListSectionViewModel> getViewModelClass() {
            return ApptListSectionFutureViewModel.class;
        }
    },
    PAST {
        @NonNull
        @Override
        public Class<? extends AppointmentListSectionViewModel> getViewModelClass() {
            return ApptListSectionPastViewModel.class;
        }
    };

    /**
     * @return The natural ordering index of the section as defined via the enum declaration.
     */
    public final int index() {
        // Linear search over a fresh copy of values(); with these six constants, PVG is 0 and PAST
        // is 5.
        return orderedSections().indexOf(this);
    }

    /**
     * @return The appointment list section view model class used to represent the given appointment list section type.
     */
    @NonNull
    public abstract Class<? extends AppointmentListSectionViewModel> getViewModelClass();

    /**
     * @return The available appointment list sections ordered by their natural ordering as defined by the enum declaration.
     */
    @NonNull
    public static List<AppointmentListSectionType> orderedSections() {
        // A fixed-size list over a new array on each call, so adding or removing throws
        // UnsupportedOperationException.
        return Arrays.asList(values());
    }
}
