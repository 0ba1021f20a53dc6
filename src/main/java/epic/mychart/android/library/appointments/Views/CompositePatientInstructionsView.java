/*
 * Shows a header and a stacked list of patient instructions, both filled from a
 * CompositePatientInstructionsViewModel. The constructors inflate the layout and look up the two
 * child views. setViewModel drops any earlier bindings and then binds the header text and the
 * instruction list. Each time the list changes, the container is cleared and refilled with one
 * PatientInstructionView per entry, in list order.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CompositePatientInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.customobjects.StringBox;

import java.util.List;

/**
 * A view that displays composite patient instructions.
 */
public class CompositePatientInstructionsView extends LinearLayout implements IGetReadyItemView {
    private TextView _headerLabel;
    /**
     * Emptied and rebuilt on every change of the instruction list, so it only ever holds views for
     * the latest list.
     */
    private LinearLayout _instructionsLinearLayout;
    public CompositePatientInstructionsView(Context context) {
        super(context);
        commonInit();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    /**
     * Common initializer used across all constructors.
     */
    private void commonInit() {
        // The layout must be inflated before the lookups below, because findViewById searches only
        // the children it adds.
        inflate(getContext(), R.layout.wp_composite_patient_instructions_view, this);
        _headerLabel = findViewById(R.id.wp_header_label);
        _instructionsLinearLayout = findViewById(R.id.wp_instructions_linear_layout);
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // Any other view-model type returns early, before bindings are removed, so the bindings
        // and content from an earlier view model stay in place.
        if(!(viewModel instanceof CompositePatientInstructionsViewModel)) {
            return;
        }
        CompositePatientInstructionsViewModel compositePatientInstructionsViewModel = (CompositePatientInstructionsViewModel) viewModel;

        // Clearing old bindings first means a reused view stops reacting to a view model it was
        // given before.
        PEBindingManager.removeBindingsFromObserver(this);
        compositePatientInstructionsViewModel._headerStringObservable.bindAndFire(this, new IPEChangeEventListener<CompositePatientInstructionsView, StringBox>() {
            @Override
            public void onChange(CompositePatientInstructionsView view, StringBox oldValue, StringBox newValue) {
                view._headerLabel.setText(newValue == null ? null : newValue.getString(getContext()));
            }
        });
        compositePatientInstructionsViewModel._componentAppointmentInstructionViewMOdels.bindAndFire(this, new IPEChangeEventListener<CompositePatientInstructionsView, List<PatientInstructionViewModel>>() {
            @Override
            public void onChange(CompositePatientInstructionsView view, List<PatientInstructionViewModel> oldValue, List<PatientInstructionViewModel> newValue) {
                // Clearing first makes each change replace the rows instead of appending to them;
                // a null or empty list leaves the section with no rows.
                _instructionsLinearLayout.removeAllViews();
                if(newValue == null) {
                    return;
                }
                for(PatientInstructionViewModel patientInstructionViewModel : newValue) {
                    PatientInstructionView patientInstructionView = new PatientInstructionView(getContext());
                    patientInstructionView.setViewModel(patientInstructionViewModel);
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The dimension resource is read in pixels and rounded to the nearest whole
                    // pixel, for example 10.4 becomes 10 and 10.5 becomes 11.
                    params.topMargin = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin));
                    // Spacing between rows then comes from the top margin set above rather than
                    // the child's own padding.
                    patientInstructionView.removePadding();
                    _instructionsLinearLayout.addView(patientInstructionView, params);
                }
            }
        });
    }
}
