package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideDetailViewModel;

/**
 * Get-ready detail item whose button opens the visit guide through VisitGuideDetailViewModel.
 */
public class VisitGuideDetailView extends FutureDetailItemView implements IGetReadyItemView{

    private VisitGuideDetailViewModel _viewModel;

    /**
     * Constructor
     * @param context the context in which the view will be created
     */
    public VisitGuideDetailView(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context the context in which the view will be created
     * @param attrs   the attributes assigned to the view in xml
     */
    public VisitGuideDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context      the context in which the view will be created
     * @param attrs        the attributes assigned to the view in xml
     * @param defStyleAttr the default style to apply to the view
     */
    public VisitGuideDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onButtonClicked() {
        // Clicks before a matching model is bound do nothing.
        if (_viewModel != null) {
            _viewModel.tappedOpenVisitGuide();
        }
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // The base class always receives the model. The typed reference changes only for a
        // VisitGuideDetailViewModel, so any other model leaves the earlier guide model in place.
        super.setViewModel(viewModel);
        if (viewModel instanceof VisitGuideDetailViewModel) {
            _viewModel = (VisitGuideDetailViewModel)viewModel;
        }
    }
}
