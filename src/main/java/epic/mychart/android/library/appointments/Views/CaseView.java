/*
 * Renders one surgical case: an optional section header, the case's procedures separated by thin
 * lines, and optional patient instructions. setViewModel fills all three parts from a
 * CaseViewModel in one pass. The header and instructions views from the inflated layout are reused
 * and hidden when their view model is null, while the procedure views are rebuilt on each call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CaseProcedureViewModel;
import epic.mychart.android.library.appointments.ViewModels.CaseViewModel;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

/**
 * View for a visit type case section.
 */
public class CaseView extends LinearLayout {

    private SectionHeaderView _headerView;
    private LinearLayout _proceduresContainer;
    private PatientInstructionView _instructionsView;

    public CaseView(Context context) {
        super(context);
        commonInit();
    }

    public CaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case, this);
        _headerView = (SectionHeaderView)findViewById(R.id.wp_header_view);
        _proceduresContainer = (LinearLayout)findViewById(R.id.wp_procedures_container);
        _instructionsView = (PatientInstructionView)findViewById(R.id.wp_instructions_view);
    }

    /**
     * viewModel must not be null. Calling this again replaces the procedures instead of appending
     * them, because the container is cleared before the new ones are added.
     */
    public void setViewModel(CaseViewModel viewModel) {
        // Header view
        SectionHeaderViewModel headerViewModel = viewModel.getHeaderViewModel();
        // A null header view model hides the header; otherwise it is shown again, which matters
        // when a view that hid it earlier is given a new model.
        if (headerViewModel == null) {
            _headerView.setVisibility(View.GONE);
        } else {
            _headerView.setVisibility(View.VISIBLE);
            _headerView.setViewModel(headerViewModel);
        }

        // Procedure views
        _proceduresContainer.removeAllViews();
        List<CaseProcedureViewModel> procedureViewModels = viewModel.getProcedureViewModels();
        // A null procedure list is treated like an empty one and leaves the container with no
        // children.
        if (procedureViewModels != null) {
            // View separators between procedures
            boolean isFirstView = true;
            for (CaseProcedureViewModel vm : procedureViewModels) {
                // A separator goes before every procedure but the first, so n procedures get n - 1
                // separators; three procedures give procedure, line, procedure, line, procedure.
                if (!isFirstView) {
                    // The separator's height is the wp_separator_height dimension rounded to whole
                    // pixels, and it spans the full width.
                    _proceduresContainer.addView(
                            inflate(getContext(), R.layout.wp_thin_separator, null),
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.wp_separator_height)))
                    );
                }

                CaseProcedureView caseProcedureView = new CaseProcedureView(getContext());
                caseProcedureView.setViewModel(vm);
                _proceduresContainer.addView(caseProcedureView);

                isFirstView = false; //Can't be first view if it made it to this point
            }
        }

        // Instructions view
        PatientInstructionViewModel instructionsViewModel = viewModel.getInstructionsViewModel();
        // Instructions follow the same rule as the header: hidden when null, made visible again
        // otherwise.
        if (instructionsViewModel == null) {
            _instructionsView.setVisibility(View.GONE);
        } else {
            _instructionsView.setVisibility(View.VISIBLE);
            _instructionsView.setViewModel(instructionsViewModel);
        }
    }
}
