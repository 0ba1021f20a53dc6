/*
 * Renders a vertical stack of custom feature detail rows from a section view model, with a thin
 * separator line between neighbouring rows. setViewModel accepts only a
 * CustomFeatureSectionViewModel and binds to its observable list of detail view models. The
 * listener rebuilds every child view from scratch each time a list value arrives. Each detail view
 * model gets its own CustomFeatureDetailView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CustomFeatureDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.CustomFeatureSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;

import java.util.ArrayList;

/**
 * The view for a section of custom feature detail views, separated by thin lines.
 */

public class CustomFeatureSectionView extends LinearLayout implements IGetReadyItemView {

    public CustomFeatureSectionView(Context context) {
        super(context);

        commonInit();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        commonInit();
    }

    /**
     * All three constructors call this, so the vertical stacking applies whether the view is
     * created in code or from an XML layout.
     */
    private void commonInit() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // Any other view model type is ignored, and the current children and bindings stay as they
        // are.
        if (!(viewModel instanceof CustomFeatureSectionViewModel)) {
            return;
        }

        CustomFeatureSectionViewModel myViewModel = (CustomFeatureSectionViewModel) viewModel;

        // Drops the bindings this view holds from an earlier view model, so a change to the old
        // list can no longer rebuild this view once it has a new one.
        PEBindingManager.removeBindingsFromObserver(this);

        myViewModel._customFeatureDetailViewModelsObservable.bindAndFire(this, new IPEChangeEventListener<CustomFeatureSectionView, ArrayList<CustomFeatureDetailViewModel>>() {
            @Override
            public void onChange(CustomFeatureSectionView observer, ArrayList<CustomFeatureDetailViewModel> oldValue, ArrayList<CustomFeatureDetailViewModel> newValue) {
                // Children are cleared first so a new list replaces the old rows instead of
                // appending to them; a null or empty list therefore leaves the section blank.
                observer.removeAllViews();

                if (newValue == null || newValue.size() == 0) {
                    return;
                }

                // Separators go only between rows: for three details the children are detail,
                // separator, detail, separator, detail, so n details give 2n - 1 children.
                boolean isFirstItem = true;
                for (CustomFeatureDetailViewModel detail : newValue) {
                    // The separator spans the full width, and its height is the separator
                    // dimension in float pixels rounded to an int, e.g. 1.5 becomes 2.
                    if (!isFirstItem) {
                        // Create thin separator line
                        observer.addView(
                                View.inflate(observer.getContext(), R.layout.wp_thin_separator, null),
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(observer.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }

                    CustomFeatureDetailView customFeatureDetailView = new CustomFeatureDetailView(getContext());
                    customFeatureDetailView.setViewModel(detail);
                    // Each detail row fills the width and is as tall as its own content.
                    observer.addView(customFeatureDetailView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    isFirstItem = false;
                }
            }
        });
    }
}
