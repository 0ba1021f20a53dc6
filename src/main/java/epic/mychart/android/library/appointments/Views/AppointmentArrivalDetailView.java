/*
 * Shows an appointment's arrival-time detail row on top of FutureDetailItemView and forwards its
 * button taps to the view model. setViewModel passes every view model to the superclass, but keeps
 * a typed reference only when it is an AppointmentArrivalDetailViewModel; onButtonClicked uses
 * only that reference, so taps do nothing until such a view model has been set.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.AppointmentArrivalDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;

/**
 * A class which renders a view detailing the arrival time of an appointment.
 */
public class AppointmentArrivalDetailView extends FutureDetailItemView implements IGetReadyItemView {
    private AppointmentArrivalDetailViewModel _viewModel;

    ////////////////
    // Initialize
    ////////////////
    // region Initialize
    public AppointmentArrivalDetailView(Context context) {
        super(context);
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    @Override
    protected void onButtonClicked() {
        // Null until setViewModel receives an AppointmentArrivalDetailViewModel.
        if(_viewModel != null) {
            _viewModel.didTapButton();
        }
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // The superclass gets the view model whatever its type; a view model of another type
        // leaves the previously stored typed reference unchanged.
        super.setViewModel(viewModel);

        if (viewModel instanceof AppointmentArrivalDetailViewModel) {
            _viewModel = (AppointmentArrivalDetailViewModel)viewModel;
        }
    }
}
