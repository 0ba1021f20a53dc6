package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;

/**
 * {@link IFutureDetailsSectionViewModel} indicating that a cancellation request has been sent for the appointment.
 */

public class CancelledIndicatorViewModel implements IFutureDetailsSectionViewModel {
    // region Members
    public final PEChangeObservable<StringBox> _promptInfoObservable = new PEChangeObservable<>(null);

    // endregion

    // region FutureDetailsSectionViewModel

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        // Returns without clearing the prompt, so a value from an earlier populate stays.
        if (!shouldDisplaySection(populator)) {
            // Don't display this section.
            return;
        }

        _promptInfoObservable.setValue(new StringBox.StringResourceBox(R.string.wp_appointment_cancellation_request_prompt));
    }

    // endregion

    // region Logic

    @Override
    public void setSectionDelegate(Object delegate) {
        // Does not have a delegate.
    }

    /**
     * Inpatient-context appointments never show this section. Other appointments show it only once
     * a cancellation request has been sent.
     */
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        Appointment appointment = populator._appointment;
        if (appointment.isInpatientContext()) {
            return false;
        }

        return appointment.isCancelRequestSent();
    }

    // endregion

}
