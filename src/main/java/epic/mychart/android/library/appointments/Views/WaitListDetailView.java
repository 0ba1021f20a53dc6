/*
 * Specializes FutureDetailItemView for wait-list entries. When given a WaitListDetailViewModel it
 * keeps a typed reference, and each button click runs the base handling and then asks that model
 * to change the wait-list status. Other view-model types only reach the base class and do not
 * replace the kept reference.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

public class WaitListDetailView extends FutureDetailItemView {

    private WaitListDetailViewModel _viewModel;
    public WaitListDetailView(Context context) {
        super(context);
    }

    public WaitListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitListDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onButtonClicked() {
        super.onButtonClicked();
        // Null until a WaitListDetailViewModel has been set, so earlier clicks run only the base
        // handling.
        if (_viewModel != null) {
            _viewModel.tappedChangeWaitListStatus();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof WaitListDetailViewModel) {
            _viewModel = (WaitListDetailViewModel)viewModel;
        }
    }
}
