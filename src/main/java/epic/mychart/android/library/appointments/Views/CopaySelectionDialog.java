package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopaySelectionDialogViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailsViewModel;

/**
 * A dialog that lets the user select which component of their visit to pay the copay for.
 */
public class CopaySelectionDialog extends ComponentApptSelectionDialog<CopayDetailViewModel, CopaySelectionDialogViewModel> {
    private ICopaySelectionDialogDelegate _delegate; //A delegate that will listen for actions from this dialog.

    /**
     * Creates a new instance of this dialog.
     * @param appointment The primary appointment.
     * @param delegate The delegate that will listen for actions from this dialog.
     * @return A new instance of this dialog.
     */
    public static CopaySelectionDialog newInstance(Appointment appointment, ICopaySelectionDialogDelegate delegate) {
        CopaySelectionDialog copaySelectionDialog = new CopaySelectionDialog();
        copaySelectionDialog.setArguments(makeArgumentBundle(appointment));
        // Only the appointment goes into the arguments. The delegate lives in a field, so a dialog
        // recreated from its arguments has no delegate until setDelegate is called.
        copaySelectionDialog._delegate = delegate;
        return copaySelectionDialog;
    }

    /**
     * Default constructor.
     */
    public CopaySelectionDialog() {
        // Supplies a fresh view model to the base class; the appointment arrives separately
        // through the arguments set in newInstance.
        super(new CopaySelectionDialogViewModel());
    }

    @Override
    protected void populateWithViewModel(CopaySelectionDialogViewModel viewModel) {
        super.populateWithViewModel(viewModel);
        viewModel._payCopayObservable.bind(this, new IPEEventInfoListener<CopaySelectionDialog, FutureDetailsViewModel.PayCopayEventInfo>() {
            @Override
            public void onEvent(CopaySelectionDialog view, FutureDetailsViewModel.PayCopayEventInfo eventInfo) {
                // Events are dropped when either the delegate or the event info is null.
                if (_delegate != null && eventInfo != null) {
                    _delegate.payCopay(eventInfo._appointment, eventInfo._copayWorkflow);
                }
            }
        });
    }

    /**
     * Sets the delegate for this dialog.
     * @param delegate The delegate that will listen for actions from this dialog.
     */
    public void setDelegate(ICopaySelectionDialogDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    protected IComponentApptSelectionDialogDelegate getDelegate() {
        // Returns the same delegate the base class uses for its general callbacks.
        return _delegate;
    }

    @Override
    protected View makeRowView(CopayDetailViewModel itemViewModel) {
        CopayDetailView copayDetailView = new CopayDetailView(getContext());
        // Uses the typed setter so a tap on the row always reaches this copay model.
        copayDetailView.setCopayDetailViewModel(itemViewModel);
        return copayDetailView;
    }

    /**
     * A delegate that will listen for actions from CopaySelectionDialog.
     */
    public interface ICopaySelectionDialogDelegate extends ComponentApptSelectionDialog.IComponentApptSelectionDialogDelegate {
        /**
         * Called when a component of the visit has been chosen.
         * @param appointment The appointment.
         * @param copayWorkflow type of copay workflow.
         */
        void payCopay(Appointment appointment, CopayDetailViewModel.CopayWorkflow copayWorkflow);
    }
}
