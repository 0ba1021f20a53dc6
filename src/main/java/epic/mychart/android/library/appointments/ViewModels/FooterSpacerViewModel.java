package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * A view model for a simple spacer view that appears at the bottom of the appointment list.
 */
public class FooterSpacerViewModel implements AppointmentListItemViewModel {
    /**
     * Starts at 0 and is replaced straight away by the height passed to the constructor.
     */
    public PEChangeObservable<Integer> _spacerHeightObservable = new PEChangeObservable<>(0);

    public FooterSpacerViewModel(int spacerHeight) {
        _spacerHeightObservable.setValue(spacerHeight);
    }
}
