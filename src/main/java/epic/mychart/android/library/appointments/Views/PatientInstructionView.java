/*
 * Shows a header and a patient instruction text in a vertical layout, filled in from a
 * PatientInstructionViewModel. The constructors inflate the layout and cache its views.
 * setViewModel then binds two observables: one sets the header label, and one picks a web view
 * container for HTML instructions or a text label for plain text. It hides both when there is no
 * text. removePadding lets a parent strip the root's padding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.utilities.GenericUtil;

public class PatientInstructionView extends LinearLayout implements IGetReadyItemView {

    /**
     * Read only by removePadding.
     */
    private LinearLayout _root;
    private TextView _headerLabel;
    private InlineWebViewContainer _htmlInstructionsWebView;
    private TextView _plaintextInstructionsLabel;

    public PatientInstructionView(Context context) {
        super(context);
        commonInit();
    }

    public PatientInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    /**
     * Runs before any setViewModel call, which uses the cached views.
     */
    private void commonInit() {
        inflate(getContext(), R.layout.wp_apt_item_instructions, this);
        _root = (LinearLayout)findViewById(R.id.wp_root);
        _headerLabel = (TextView)findViewById(R.id.wp_header_label);
        _htmlInstructionsWebView = (InlineWebViewContainer)findViewById(R.id.wp_html_instruction_web_view);
        _plaintextInstructionsLabel = (TextView)findViewById(R.id.wp_plain_text_instructions_text_view);
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel getReadyItemViewModel) {
        // The interface entry point passes only instruction models on; any other type is ignored
        // and earlier bindings stay.
        if (getReadyItemViewModel instanceof PatientInstructionViewModel) {
            setViewModel((PatientInstructionViewModel) getReadyItemViewModel);
        }
    }

    public void setViewModel(final PatientInstructionViewModel viewModel) {
        // Runs before the two observables below are bound.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel._headerStringObservable.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, StringBox>() {
            @Override
            public void onChange(PatientInstructionView view, StringBox oldValue, StringBox newValue) {
                // A null StringBox gives a null header string, which is passed on unchanged.
                String header = newValue == null ? null : newValue.getString(view.getContext());
                GenericUtil.showIfPresent(view._headerLabel, header);
            }
        });

        viewModel._instructionInfoObservable.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, PatientInstructionViewModel.InstructionsInfo>() {
            @Override
            public void onChange(PatientInstructionView view, PatientInstructionViewModel.InstructionsInfo oldValue, PatientInstructionViewModel.InstructionsInfo newValue) {
                // A null info object or a null instructions box hides both instruction views; the
                // header is not affected.
                if (newValue != null && newValue._instructions != null) {
                    //If there is no instructions, hide everything
                    String instructionsText = newValue._instructions.getString(view.getContext());
                    // Text that is only whitespace, such as "  \n", counts as no instructions.
                    if (!StringUtils.isNullOrWhiteSpace(instructionsText)) {
                        //if instruction is html format then show webView, otherwise show as a TextView
                        if(newValue._instructionsAreHtml) {
                            // Exactly one of the two instruction views is visible; HTML goes to
                            // the web container as a string.
                            _plaintextInstructionsLabel.setVisibility(GONE);
                            _htmlInstructionsWebView.setVisibility(VISIBLE);
                            _htmlInstructionsWebView.loadHtmlString(instructionsText);
                        } else {
                            _plaintextInstructionsLabel.setVisibility(VISIBLE);
                            _htmlInstructionsWebView.setVisibility(GONE);
                            // Plain text is set as given, so any markup in it shows up as literal
                            // characters.
                            _plaintextInstructionsLabel.setText(instructionsText);
                        }
                    }else {
                        _plaintextInstructionsLabel.setVisibility(GONE);
                        _htmlInstructionsWebView.setVisibility(GONE);
                    }
                } else {
                    _plaintextInstructionsLabel.setVisibility(GONE);
                    _htmlInstructionsWebView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Sets padding on the root to 0 so that this view is flush with the parent.
     */
    public void removePadding() {
        // Only the root's own padding is cleared; padding set on its children stays.
        _root.setPadding(0, 0, 0, 0);
    }
}
