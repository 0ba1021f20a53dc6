/*
 * Stacks CaseView children vertically, one for each CaseViewModel in a CaseSectionViewModel's
 * observable list. The constructors fix full-width, wrap-height sizing and vertical orientation.
 * setViewModel binds to the list, and each change discards all children and rebuilds them, so the
 * children follow the latest list in its order.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.ViewModels.CaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CaseViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;

import java.util.List;

/**
 * A view that shows multiple CaseViews rendered vertically.
 */
public class CaseSectionView extends LinearLayout implements IFutureDetailsSectionView {

    ////////////////
    // Initialize
    ////////////////
    // region Initialize
    public CaseSectionView(Context context) {
        super(context);
        commonInit();
    }

    public CaseSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CaseSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Full width and wrap height are applied whether or not layout params already exist,
        // either by creating new params or by editing the existing ones.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setOrientation(VERTICAL);
    }
    // endregion

    /**
     * Sets the CaseSectionViewModel used to present data in this view.
     *
     * @param viewModel The {@link IFutureDetailsSectionViewModel} which will be associated with this view. Should be a {@link CaseSectionViewModel}, otherwise will be ignored.
     */
    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        // View models of any other type, including null, are ignored and the existing bindings are
        // kept.
        if (!(viewModel instanceof CaseSectionViewModel)) {
            return;
        }

        final CaseSectionViewModel sectionViewModel = (CaseSectionViewModel)viewModel;

        // Dropping this view's earlier bindings first keeps a previously set view model from also
        // rebuilding the children.
        PEBindingManager.removeBindingsFromObserver(this);
        sectionViewModel._caseViewModelsObservable.bindAndFire(this, new IPEChangeEventListener<CaseSectionView, List<CaseViewModel>>() {
            @Override
            public void onChange(CaseSectionView observer, List<CaseViewModel> oldValue, List<CaseViewModel> newValue) {
                // Children are cleared before the empty check, so a null or empty list leaves the
                // section empty instead of showing stale cases.
                removeAllViews();

                if (newValue == null || newValue.size() == 0) {
                    return;
                }

                for (CaseViewModel caseViewModel : newValue) {
                    // A new CaseView is made for every model on each change; views from the
                    // previous list are not reused.
                    CaseView caseView = new CaseView(getContext());
                    caseView.setViewModel(caseViewModel);
                    addView(caseView);
                }
            }
        });
    }
}
