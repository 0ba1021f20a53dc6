/*
 * Wraps a BottomButton, inflated from a layout, in a RelativeLayout and drives it from a
 * StartVideoButtonViewModel. Each constructor inflates the layout and finds the inner button.
 * setViewModel then binds two observables: one supplies the button text and the other an
 * availability style that toggles the enabled state. Enabled state and click listeners set on the
 * outer view are forwarded to the inner button, not kept by the layout itself.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.customobjects.StringBox;

/**
 * A button which allows users to start video visits.
 */
public class StartVideoButton extends RelativeLayout {
    /**
     * Null until commonInit runs, which is after the superclass constructor returns. The guarded
     * overrides below depend on that null check.
     */
    private BottomButton _startVideoButton;

    public StartVideoButton(Context context) {
        super(context);
        commonInit();
    }

    public StartVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public StartVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        inflate(getContext(), R.layout.wp_start_video_button, this);
        _startVideoButton = (BottomButton) findViewById(R.id.wp_start_video);
    }

    public void setViewModel(final StartVideoButtonViewModel viewModel) {
        // Clears bindings registered for this view before adding new ones, so a view given a
        // second view model does not keep listeners from the first.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.getTitleObservable()
                .bindAndFire(this, new IPEChangeEventListener<StartVideoButton, StringBox>() {
                    @Override
                    public void onChange(StartVideoButton sender, StringBox oldValue, StringBox newValue) {
                        // A null StringBox or a missing context yields null, which clears the
                        // button text instead of throwing.
                        String buttonText = (newValue != null && sender.getContext() != null) ? newValue.getString(sender.getContext()) : null;
                        sender._startVideoButton.setText(buttonText);
                    }
                });

        viewModel.getButtonStyleObservable()
                .bindAndFire(this, new IPEChangeEventListener<StartVideoButton, StartVideoButtonViewModel.ButtonStyle>() {
                    @Override
                    public void onChange(StartVideoButton sender, StartVideoButtonViewModel.ButtonStyle oldValue, StartVideoButtonViewModel.ButtonStyle newValue) {
                        // A null style leaves the enabled state as it was.
                        if (newValue == null) {
                            return;
                        }
                        // AVAILABLE enables and UNAVAILABLE disables; any other value changes
                        // nothing.
                        switch (newValue) {
                            case AVAILABLE:
                                sender.setEnabled(true);
                                break;
                            case UNAVAILABLE:
                                sender.setEnabled(false);
                                break;
                        }
                    }
                });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skipped while the inner button has not been found yet. super.setEnabled is not called,
        // so only the inner button's state changes.
        if (_startVideoButton != null) {
            _startVideoButton.setEnabled(enabled);
        }
    }

    /**
     * Set the on click listener of the start video button.
     *
     * @param onClickListener the onclick listener to attach to the start video button.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Guards against calls made before commonInit has assigned the inner button.
        if (_startVideoButton != null) {
            _startVideoButton.setOnClickListener(onClickListener);
        }
    }
}
