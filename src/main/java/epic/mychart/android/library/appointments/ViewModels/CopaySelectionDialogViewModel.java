package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for the copay selection dialog
 */
public class CopaySelectionDialogViewModel extends ComponentApptDialogViewModel<CopayDetailViewModel> implements CopayDetailViewModel.ICopayDetailViewModelDelegate {
    public final PEEventInfoObservable<FutureDetailsViewModel.PayCopayEventInfo> _payCopayObservable = new PEEventInfoObservable<>();

    /**
     * Fetches the copay appointments from the given composite appointment and displays them accordingly.
     * @param appointment The composite appointment containing copay appointments.
     */
    @Override
    public void populateWithCompositeAppointment(Appointment appointment) {
        // A non-composite appointment returns without publishing anything, so observers keep
        // whatever population info they last received.
        if (!appointment.isCompositeAppointment()) {
            return;
        }

        CopayDetailViewModel.CompositeCopayInformation copayInformation = new CopayDetailViewModel.CompositeCopayInformation(appointment);
        // A composite with no copay appointments also publishes nothing, so no loading-finished
        // state is sent in that case either.
        if (copayInformation.getCopayAppointments().size() == 0) {
            return;
        }

        // Create the PopulationInfo to broadcast the result
        PopulationInfo<CopayDetailViewModel> populationInfo = new PopulationInfo<>();

        // Indicate no longer loading
        populationInfo.setLoading(false);

        // Create CopayDetailViewModel rows from copay appointments
        List<CopayDetailViewModel> rowViewModels = new ArrayList<>();
        // Each row gets this view model as its delegate, so a pay tap on any row comes back
        // through payCopay below.
        for (Appointment copayAppointment : copayInformation.getCopayAppointments()) {
            CopayDetailViewModel copayDetailVM = new CopayDetailViewModel(copayAppointment);

            // Set the delegate of the CopayDetailViewModel to this view model and add it to the array
            copayDetailVM.setItemDelegate(this);
            rowViewModels.add(copayDetailVM);
        }

        // Set the rows to the population info instance
        populationInfo.setRowViewModels(rowViewModels);

        // Setup the subtitle
        final String upaidAmountString = GenericUtil.getFormattedCurrency(copayInformation.getTotalPaymentRemaining());
        // Both totals are formatted once, at population time. The generator only places these
        // fixed strings into the localized lines, joined by a newline, when a Context is supplied.
        final String paidAmountString = GenericUtil.getFormattedCurrency(copayInformation.getTotalAmountPaid());
        populationInfo.setSubtitle(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                return context.getString(R.string.wp_composite_appointment_total_payment_due, upaidAmountString) + "\n" +
                        context.getString(R.string.wp_composite_appointment_total_payment_paid, paidAmountString);
            }
        }));

        // Setup the dialog title
        populationInfo.setTitle(new StringBox.StringResourceBox(R.string.wp_appointment_payment_name));

        // Update the observable
        _populationInfoObservable.setValue(populationInfo);
    }

    /**
     * Fire the observable for paying a copay
     * @param appointment The copay appointment to pay.
     * @param copayWorkflow The copay workflow.
     */
    @Override
    public void payCopay(Appointment appointment, CopayDetailViewModel.CopayWorkflow copayWorkflow) {
        // This raises the row's pay request on the dialog's own observable, so the payment is
        // handled by whoever observes this dialog.
        _payCopayObservable.fire(new FutureDetailsViewModel.PayCopayEventInfo(appointment, copayWorkflow));
    }

    /**
     * No dialog is launched here. The call is only logged at info level, so tapping a nested
     * composite does nothing.
     */
    @Override
    public void launchCompositeCopaySelectionDialog(Appointment compositeAppointment) {
        // Nested composite appointments are not expected here, so only log it.
        LogUtil.getInstance().i("launchCompositeCopaySelectionDialog should never get called in CopaySelectionDialogViewModel." +
                " We may have a panel appointment containing another panel appointment.");
    }
}
