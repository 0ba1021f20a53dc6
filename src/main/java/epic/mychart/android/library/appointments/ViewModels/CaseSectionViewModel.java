/*
 * Builds the surgical-case list shown in an appointment's details. populate turns each
 * SurgicalCase into a CaseViewModel formatted in the appointment's time zone and publishes the
 * list through one observable. A null or empty case list publishes null instead, which clears
 * anything shown by an earlier populate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IFutureDetailsSectionViewModel} for cases for surgical procedures with a specific date
 * and time.
 */
public class CaseSectionViewModel implements IFutureDetailsSectionViewModel {

    // region Members

    public final PEChangeObservable<List<CaseViewModel>> _caseViewModelsObservable = new PEChangeObservable<>(null);

    // endregion

    // region FutureDetailsSectionViewModel

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        final Appointment appointment = populator._appointment;
        List<SurgicalCase> cases = appointment.getCases();

        if (!shouldDisplaySection(populator) || cases == null || cases.size() == 0) {
            // Don't display this section.
            _caseViewModelsObservable.setValue(null);
            return;
        }

        // The list is built in the same order as the appointment's cases, so the view shows cases
        // in model order.
        List<CaseViewModel> caseViewModels = new ArrayList<>();
        for (SurgicalCase surgicalCase : cases) {
            caseViewModels.add(new CaseViewModel(
                    surgicalCase,
                    appointment.getFormattingTimeZone()
            ));
        }

        // The list is published with a single setValue only after it is fully built.
        _caseViewModelsObservable.setValue(caseViewModels);
    }

    // endregion

    // region Logic

    @Override
    public void setSectionDelegate(Object delegate) {
        // Does not have a delegate.
    }

    /**
     * True only for a non-null, non-empty case list; this static check lets callers decide
     * visibility without building any view models.
     */
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        List<SurgicalCase> cases = populator._appointment.getCases();
        return cases != null && cases.size() > 0;
    }

    // endregion

}
