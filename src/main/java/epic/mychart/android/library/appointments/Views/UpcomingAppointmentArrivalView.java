/*
 * Shows an appointment's check-in status as a card with a title, body text, tinted background,
 * icon and an optional action button, all driven by an UpcomingAppointmentArrivalViewModel.
 * Construction inflates the layout and finds the child views. setViewModel keeps the model in a
 * field and binds six of its observables, each listener updating one child. Taps on the action
 * button go to the model held in that field at click time.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentArrivalViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A FrameLayout that displays check in status information for an upcoming appointment.
 */
public class UpcomingAppointmentArrivalView extends FrameLayout implements IFutureDetailsSectionView {

    /**
     * Assigned only when setViewModel receives a matching type, and read by the action button
     * listener when tapped.
     */
    private UpcomingAppointmentArrivalViewModel _viewModel;
    private LinearLayout _rootLinearLayout;
    private TextView _titleTextView;
    private TextView _bodyTextView;
    private Button _actionButton;
    private ImageView _iconImageView;

    public UpcomingAppointmentArrivalView(Context context) {
        super(context);
        commonInit();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        inflate(getContext(), R.layout.wp_upcoming_appt_arrival_view, this);

        _rootLinearLayout = (LinearLayout) findViewById(R.id.wp_check_in_status_root_linearlayout);
        _titleTextView = (TextView) findViewById(R.id.wp_check_in_status_title);
        _bodyTextView = (TextView) findViewById(R.id.wp_check_in_status_body);
        _actionButton = (Button) findViewById(R.id.wp_check_in_status_action_button);
        _iconImageView = (ImageView) findViewById(R.id.wp_check_in_status_icon);
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        // A view model of any other type returns before the field is replaced or bindings are
        // cleared, so the previous model keeps driving the view.
        if (!(viewModel instanceof UpcomingAppointmentArrivalViewModel)) {
            return;
        }

        _viewModel = (UpcomingAppointmentArrivalViewModel) viewModel;

        PEBindingManager.removeBindingsFromObserver(this);

        _viewModel._titleObservable.bindAndFire(this,
                new IPEChangeEventListener<UpcomingAppointmentArrivalView, StringBox>() {
                    @Override
                    public void onChange(UpcomingAppointmentArrivalView sender, StringBox previousValue, StringBox titleBox) {
                        // Resolved against the sender's context; a null box stays null instead of
                        // being resolved.
                        String title = titleBox == null ? null : titleBox.getString(sender.getContext());
                        GenericUtil.showIfPresent(sender._titleTextView, (title));
                    }
                });

        _viewModel._bodyObservable.bindAndFire(this,
                new IPEChangeEventListener<UpcomingAppointmentArrivalView, StringBox>() {
                    @Override
                    public void onChange(UpcomingAppointmentArrivalView sender, StringBox previousValue, StringBox bodyBox) {
                        String body = bodyBox == null ? null : bodyBox.getString(sender.getContext());
                        GenericUtil.showIfPresent(sender._bodyTextView, (body));
                    }
                });

        _viewModel._backgroundDrawableObservable.bindAndFire(this,
                new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
                    @Override
                    public void onChange(UpcomingAppointmentArrivalView sender, Integer previousValue, Integer integer) {
                        // The Integer is used as a color and recolors the root's existing
                        // GradientDrawable in place. It only takes effect when the layout gives
                        // the root a GradientDrawable background; any other background type, or a
                        // null value, leaves the look unchanged.
                        Drawable background = _rootLinearLayout.getBackground();
                        if (background instanceof GradientDrawable) {
                            GradientDrawable shape = (GradientDrawable) background;
                            if (integer != null) {
                                shape.setColor(integer);
                            }
                        }

                    }
                });

        _viewModel._iconResourceObservable.bindAndFire(this,
                new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
                    @Override
                    public void onChange(UpcomingAppointmentArrivalView sender, Integer previousValue, Integer integer) {
                        // Here the Integer is a drawable resource id; null keeps the current icon.
                        if (integer != null) {
                            _iconImageView.setImageResource(integer);
                        }
                    }
                });

        // When the action button becomes visible we attach our onClick listener.
        _viewModel._buttonVisibilityObservable.bindAndFire(this,
                new IPEChangeEventListener<UpcomingAppointmentArrivalView, Boolean>() {
                    @Override
                    public void onChange(UpcomingAppointmentArrivalView sender, Boolean previousValue, Boolean visible) {
                        // Null is treated like false and collapses the button. Each time the value
                        // turns true, a fresh listener replaces the old one; hiding does not
                        // detach it.
                        if (visible != null && visible) {
                            _actionButton.setVisibility(View.VISIBLE);
                            _actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the field at tap time, so the tap reaches the latest
                                    // matching view model.
                                    if (_viewModel == null) return;

                                    _viewModel.tappedActionButton();
                                }
                            });
                        } else {
                            _actionButton.setVisibility(View.GONE);
                        }
                    }
                });

        _viewModel._buttonTextObservable.bindAndFire(this,
                new IPEChangeEventListener<UpcomingAppointmentArrivalView, StringBox>() {
                    @Override
                    public void onChange(UpcomingAppointmentArrivalView sender, StringBox previousValue, StringBox buttonTextBox) {
                        // A null text value leaves the button's previous text in place instead of
                        // clearing it.
                        if (buttonTextBox != null) {
                            _actionButton.setText(buttonTextBox.getString(sender.getContext()));
                        }
                    }
                });
    }
}
