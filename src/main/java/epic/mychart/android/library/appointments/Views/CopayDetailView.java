/*
 * Adds copay payment to the detail item view: it keeps a CopayDetailViewModel whenever one is set,
 * and a button tap, after the base handling, asks that model to start paying the copay.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;

/**
 * A detail view that shows information related to copays.
 */
public class CopayDetailView extends FutureDetailItemView {
    private CopayDetailViewModel _viewModel; //The copay detail view model backing this view.

    public CopayDetailView(Context context) {
        super(context);
    }

    public CopayDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopayDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onButtonClicked() {
        super.onButtonClicked();

        // A tap before any copay view model is set gets only the base handling.
        if (_viewModel != null) {
            _viewModel.tappedPayCopay();
        }
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        super.setViewModel(viewModel);

        // Other view-model types still reach the base class but leave any earlier copay view model
        // in place.
        if (viewModel instanceof CopayDetailViewModel) {
            _viewModel = (CopayDetailViewModel)viewModel;
        }
    }

    /**
     * Typed setter that passes the model to the base class and stores it without a type check.
     */
    public void setCopayDetailViewModel(CopayDetailViewModel viewModel) {
        super.setViewModel((IGetReadyItemViewModel) viewModel);
        _viewModel = viewModel;
    }
}
