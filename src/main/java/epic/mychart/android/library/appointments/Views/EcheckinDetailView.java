/*
 * Get Ready row for eCheckin that displays through FutureDetailItemView and also passes button
 * clicks on to an EcheckinDetailViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;

/**
 * A view for displaying UI details for the Echeckin cell in the GetReady tab.
 */
public class EcheckinDetailView extends FutureDetailItemView {

    private EcheckinDetailViewModel _viewModel;

    public EcheckinDetailView(Context context) {
        super(context);

    }

    public EcheckinDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcheckinDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // The base class binds labels and state first; the field is set only for an
        // EcheckinDetailViewModel, so other types give clicks no eCheckin target.
        super.setViewModel(viewModel);

        if (viewModel instanceof EcheckinDetailViewModel) {
            _viewModel = (EcheckinDetailViewModel) viewModel;
        }
    }

    /**
     * The cast routes the call to the overriding method above instead of back into this overload.
     */
    public void setViewModel(EcheckinDetailViewModel viewModel) {
        setViewModel((IGetReadyItemViewModel)viewModel);
    }

    @Override
    protected void onButtonClicked() {
        // The base hook runs first and the view model is notified after it; with no eCheckin view
        // model set, only the base hook runs.
        super.onButtonClicked();

        if (_viewModel != null) {
            _viewModel.onActionButtonClicked();
        }
    }
}
