/*
 * Builds the rows, title and subtitle for a dialog where the user picks which part of a composite
 * appointment to e-check-in for, and passes row actions on as events.
 * populateWithCompositeAppointment keeps only the components that
 * EcheckinDetailViewModel.shouldDisplayItem accepts. It makes one row view model per kept
 * component, with this object as the row's delegate, and publishes everything in a single
 * PopulationInfo through the inherited _populationInfoObservable. Row actions come back through
 * the delegate methods, and each one fires one of three event observables with the component
 * appointment. The static shouldDisplayEcheckinSelectionForAppointment decides from the
 * components' statuses whether the dialog is needed at all.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View model managing data for the Dialog that appears when the user wants to select which component of a composite appt to open Echeckin For.
 */
public class EcheckinSelectionDialogViewModel extends ComponentApptDialogViewModel<EcheckinDetailViewModel> implements EcheckinDetailViewModel.IEcheckinDetailViewModelDelegate {

    /**
     * Each of these event observables carries the component appointment from a row's delegate
     * callback to whatever observes this view model.
     */
    public final PEEventInfoObservable<Appointment> _openEcheckinObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openPostEcheckinDetailsObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> _openInboxObservable = new PEEventInfoObservable<>();

    @Override
    public void populateWithCompositeAppointment(final Appointment appointment) {
        // A non-composite appointment returns without touching the observable, so any earlier
        // population stays in place.
        if (!appointment.isCompositeAppointment()) {
            return;
        }

        PopulationInfo<EcheckinDetailViewModel> populationInfo = new PopulationInfo<>();
        // All row data is built synchronously below, so the population is published as already
        // loaded.
        populationInfo.setLoading(false);

        List<EcheckinDetailViewModel> componentViewModelList = new ArrayList<>();
        int echeckinAvailableCount = 0;
        int echeckinCompletedCount = 0;
        for (Appointment componentAppointment : appointment.getComponentAppointments()) {
            if (!EcheckinDetailViewModel.shouldDisplayItem(componentAppointment)) {
                continue;
            }
            // Only displayed rows are counted, so the subtitle fraction matches the list. For
            // example, with three components of which two are displayable and one of those is
            // Completed, the subtitle gets "1" and "2".
            echeckinAvailableCount++;
            if (componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                echeckinCompletedCount++;
            }

            EcheckinDetailViewModel viewModel = new EcheckinDetailViewModel();
            // The delegate routes each row's open actions back to this view model, which re-fires
            // them as events.
            viewModel.setItemDelegate(this);
            viewModel.populateWithComponentAppointment(componentAppointment);
            componentViewModelList.add(viewModel);
        }
        populationInfo.setRowViewModels(componentViewModelList);

        // Title and subtitle are produced later from a Context, because resource strings cannot be
        // resolved without one.
        populationInfo.setTitle(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                return AppointmentDisplayManager.getEcheckinName(context, appointment);
            }
        }));
        // Final copies are needed because the anonymous generator can only capture effectively
        // final locals, and the counters change inside the loop.
        final int echeckinCompletedCountFinal = echeckinCompletedCount;
        final int echeckinAvailableCountFinal = echeckinAvailableCount;
        populationInfo.setSubtitle(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title,
                        AppointmentDisplayManager.getEcheckinName(context, appointment),
                        Integer.toString(echeckinCompletedCountFinal), Integer.toString(echeckinAvailableCountFinal));
            }
        }));

        _populationInfoObservable.setValue(populationInfo);
    }

    /**
     * @return True if the given composite appointment has more than one component with e-check-in in progress, or at
     * least one component in progress and at least one not started.
     */
    public static boolean shouldDisplayEcheckinSelectionForAppointment(Appointment compositeAppointment) {
        // Eligibility here uses isECheckInAvailableForSingleAppointment, a different filter from
        // the shouldDisplayItem filter that picks the dialog's rows.
        if (!compositeAppointment.isCompositeAppointment()) {
            return false;
        }

        int echeckinInProgressCount = 0;
        int echeckinNotStartedCount = 0;
        for (Appointment appt : compositeAppointment.getComponentAppointments()) {
            if (!AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appt)) {
                continue;
            }

            // Only NotStarted and InProgress are counted; Completed and every other status are
            // ignored.
            switch (appt.getECheckInStatus()) {
                case NotStarted:
                    echeckinNotStartedCount++;
                    break;
                case InProgress:
                    echeckinInProgressCount++;
                    break;
                default:
                    break;
            }
        }

        // For example, one InProgress and one NotStarted gives true; two InProgress gives true; a
        // single InProgress alone gives false; any number of NotStarted with no InProgress gives
        // false.
        return echeckinInProgressCount > 1 || (echeckinInProgressCount > 0 && echeckinNotStartedCount > 0);
    }

    @Override
    public void openEcheckin(Appointment appointment) {
        _openEcheckinObservable.fire(appointment);
    }

    @Override
    public void openPostEcheckinDetails(Appointment appointment) {
        _openPostEcheckinDetailsObservable.fire(appointment);
    }

    @Override
    public void openInbox(Appointment appointment) {
        _openInboxObservable.fire(appointment);
    }

    @Override
    public void tappedEcheckinButtonWithCompositeAppointment(Appointment appointment) {
        // This callback only logs and opens nothing, so a nested composite row would do nothing
        // when tapped.
        LogUtil.getInstance().i("tappedEcheckinButtonWithCompositeAppointment should never get called in EcheckinSelectionDialogViewModel. " +
                "We may have a panel appointment containing another panel appointment.");
    }
}
