package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.CustomFeatureDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * A view representing a custom feature that can execute some custom logic.
 */
public class CustomFeatureDetailView extends FutureDetailItemView {
    private CustomFeatureDetailViewModel _viewModel;

    public CustomFeatureDetailView(Context context) {
        super(context);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Perform the action of the button being clicked.
     */
    @Override
    protected void onButtonClicked() {
        // The base class click handling runs first, then the custom feature action.
        super.onButtonClicked();

        if (_viewModel != null) {
            _viewModel.tappedCustomFeature();
        }

    }

    /**
     * Sets the view-model backing this view.
     * @param viewModel The view-model to be mapped to this view.
     */
    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // Other view model types still reach the base class but leave _viewModel unchanged, so a
        // click then goes to the previously stored model or to none.
        if (viewModel instanceof CustomFeatureDetailViewModel) {
            _viewModel = (CustomFeatureDetailViewModel) viewModel;
        }
    }
}
