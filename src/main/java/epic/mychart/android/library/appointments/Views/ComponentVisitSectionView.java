/*
 * Shows a list of component visits as the stops of a SubwayView, with one ComponentVisitView per
 * ComponentVisitViewModel. The constructors add uniform padding. setViewModel binds to the section
 * view model's observable list; each change builds a fresh set of stop views and passes the whole
 * list to setStops.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ComponentVisitSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ComponentVisitViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.shared.Views.SubwayView;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which renders a view containing a list of component visits.
 */
public class ComponentVisitSectionView extends SubwayView implements IFutureDetailsSectionView {
    ////////////////
    // Initialize
    ////////////////
    // region Initialize
    public ComponentVisitSectionView(Context context) {
        super(context);
        commonInit();
    }

    public ComponentVisitSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public ComponentVisitSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    /**
     * The wp_general_padding dimension, rounded to whole pixels, is applied on all four sides.
     * Because this runs after the superclass constructor, it overrides any padding set by XML
     * attributes.
     */
    private void commonInit() {
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        setPadding(padding, padding, padding, padding);
    }
    // endregion

    /**
     * Sets the ComponentVisitSectionViewModel used to present data in this view.
     *
     * @param viewModel The {@link IFutureDetailsSectionViewModel} which will be associated with this view. Should be a {@link ComponentVisitSectionViewModel}, otherwise will be ignored.
     */
    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        // View models of any other type, including null, are ignored and the existing bindings
        // stay.
        if (!(viewModel instanceof ComponentVisitSectionViewModel)) {
            return;
        }

        final ComponentVisitSectionViewModel componentVisitSectionViewModel = (ComponentVisitSectionViewModel)viewModel;

        // Earlier bindings held by this view are dropped, so a replaced view model no longer
        // rebuilds the stops.
        PEBindingManager.removeBindingsFromObserver(this);

        componentVisitSectionViewModel._componentVisitViewModelsObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitSectionView, ArrayList<ComponentVisitViewModel>>() {
            @Override
            public void onChange(ComponentVisitSectionView observer, ArrayList<ComponentVisitViewModel> oldValue, ArrayList<ComponentVisitViewModel> newValue) {
                // The list is created even when the new value is null, so setStops then receives
                // an empty list rather than null.
                List<View> newStopViews = new ArrayList<>();
                if(newValue != null) {
                    for(ComponentVisitViewModel componentVisitViewModel : newValue) {
                        ComponentVisitView componentVisitView = new ComponentVisitView(getContext());
                        componentVisitView.setViewModel(componentVisitViewModel);
                        // Every stop view is created with false passed to hideDetails before it is
                        // added.
                        componentVisitView.hideDetails(false);
                        newStopViews.add(componentVisitView);
                    }
                }

                // Called on every change, including when there are no visits, so the stop list
                // always matches the latest value.
                setStops(newStopViews);
            }
        });
    }
}
