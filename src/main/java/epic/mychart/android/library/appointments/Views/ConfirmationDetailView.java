package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.ConfirmationDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;

/**
 * A detail view that shows confirmation information
 */
public class ConfirmationDetailView extends FutureDetailItemView {

    private ConfirmationDetailViewModel _viewModel;

    public ConfirmationDetailView(Context context) {
        super(context);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Perform the action of the confirmation button being clicked.
     */
    @Override
    protected void onButtonClicked() {
        // The base class click handling runs first, then the confirmation request.
        super.onButtonClicked();

        if (_viewModel != null) {
            _viewModel.tappedConfirmAppointment();
        }

    }

    /**
     * Sets the view-model backing this view.
     * @param viewModel The view-model to be mapped to this view.
     */
    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // Other view model types still reach the base class but leave _viewModel unchanged, so a
        // click then goes to the previously stored model or to none.
        if (viewModel instanceof ConfirmationDetailViewModel) {
            _viewModel = (ConfirmationDetailViewModel)viewModel;
        }
    }
}
