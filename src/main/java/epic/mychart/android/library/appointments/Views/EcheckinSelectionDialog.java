/*
 * Dialog for picking an appointment from eCheckin rows, built on the generic component appointment
 * selection dialog. newInstance puts the appointment into the fragment arguments and stores the
 * delegate. populateWithViewModel then connects the view model's two event observables to the
 * delegate's openEcheckin and openPostEcheckinDetails. makeRowView supplies one EcheckinDetailView
 * per row view model, and getDelegate hands the same delegate to the base class for its shared
 * events.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinSelectionDialogViewModel;

public class EcheckinSelectionDialog extends ComponentApptSelectionDialog<EcheckinDetailViewModel, EcheckinSelectionDialogViewModel> {
    /**
     * A delegate to pass appointment specific events to.
     */
    public interface IEcheckinSelectionDialogDelegate extends IComponentApptSelectionDialogDelegate {
        /** Open the inbox for the given appt */
        void openInbox(Appointment appt);

        /** Open the echeckin experience for the given appt */
        void openEcheckin(Appointment appt);

        /** Open the post-eCheckin details for the given appt */
        void openPostEcheckinDetails(Appointment appt);
    }

    /**
     * The public no-argument constructor creates a fresh dialog view model on each construction.
     */
    public EcheckinSelectionDialog() {
        super(new EcheckinSelectionDialogViewModel());
    }

    public static EcheckinSelectionDialog newInstance(Appointment appt, IEcheckinSelectionDialogDelegate delegate) {
        EcheckinSelectionDialog dialog = new EcheckinSelectionDialog();
        dialog.setArguments(makeArgumentBundle(appt));
        // The delegate is kept only in this field, not in the argument bundle; setDelegate can
        // replace it later.
        dialog._delegate = delegate;
        return dialog;
    }

    private IEcheckinSelectionDialogDelegate _delegate;

    @Override
    protected void populateWithViewModel(EcheckinSelectionDialogViewModel viewModel) {
        // The base class bindings are set up before the eCheckin-specific ones.
        super.populateWithViewModel(viewModel);

        viewModel._openEcheckinObservable.bind(this, new IPEEventInfoListener<EcheckinSelectionDialog, Appointment>() {
            @Override
            public void onEvent(EcheckinSelectionDialog listener, Appointment appointment) {
                // The event is dropped when no delegate is set or when it carries no appointment.
                if (_delegate != null && appointment != null) {
                    _delegate.openEcheckin(appointment);
                }
            }
        });

        viewModel._openPostEcheckinDetailsObservable.bind(this, new IPEEventInfoListener<EcheckinSelectionDialog, Appointment>() {
            @Override
            public void onEvent(EcheckinSelectionDialog listener, Appointment appointment) {
                // Same guard as the eCheckin event: a missing delegate or appointment means
                // nothing is opened.
                if (_delegate != null && appointment != null) {
                    _delegate.openPostEcheckinDetails(appointment);
                }
            }
        });
    }

    public void setDelegate(IEcheckinSelectionDialogDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    protected IComponentApptSelectionDialogDelegate getDelegate() {
        return _delegate;
    }

    @Override
    protected View makeRowView(EcheckinDetailViewModel viewModel) {
        // Each call builds a new row view bound to the given row view model.
        EcheckinDetailView itemView = new EcheckinDetailView(getContext());
        itemView.setViewModel(viewModel);

        return itemView;
    }
}
