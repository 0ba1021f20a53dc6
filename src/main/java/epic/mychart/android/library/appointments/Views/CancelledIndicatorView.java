/*
 * Shows one line of text for a cancelled appointment, bound to the prompt text of a
 * CancelledIndicatorViewModel. Each constructor inflates the text view and adds it as the only
 * child; setViewModel then binds the text to the view model's observable prompt so later changes
 * update it.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CancelledIndicatorViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.customobjects.StringBox;

/**
 * A view that renders a cancelled indicator text
 */
public class CancelledIndicatorView extends FrameLayout implements IFutureDetailsSectionView {
    /**
     * This is the inflated layout's root itself, so the cast in commonInit requires that layout's
     * root element to be a TextView.
     */
    private TextView _cancelledTextView;

    ////////////////
    // Initialize
    ////////////////
    // region Initialize
    public CancelledIndicatorView(Context context) {
        super(context);
        commonInit();
    }

    public CancelledIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CancelledIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Inflated with a null parent so the root view itself is returned and can be added below
        // with explicit full-width, wrap-height params.
        _cancelledTextView = (TextView) inflate(getContext(), R.layout.wp_cancelled_indicator_view, null);
        addView(_cancelledTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    // endregion


    /**
     * Sets the CancelledIndicatorViewModel used to present data in this view.
     *
     * @param viewModel The {@link IFutureDetailsSectionViewModel} which will be associated with this view. Should be a {@link CancelledIndicatorViewModel}, otherwise will be ignored.
     */
    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        // View models of any other type, including null, are ignored and the current bindings stay
        // in place.
        if (!(viewModel instanceof CancelledIndicatorViewModel)) {
            return;
        }

        final CancelledIndicatorViewModel cancelledViewModel = (CancelledIndicatorViewModel)viewModel;

        // Bindings this view already holds are dropped before the new one is made, so a replaced
        // view model does not keep updating the text.
        PEBindingManager.removeBindingsFromObserver(this);
        cancelledViewModel._promptInfoObservable.bindAndFire(this, new IPEChangeEventListener<CancelledIndicatorView, StringBox>() {
            @Override
            public void onChange(CancelledIndicatorView observer, StringBox oldValue, StringBox newValue) {
                // A null StringBox clears the text but leaves the view visible.
                observer._cancelledTextView.setText(newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
    }
}
