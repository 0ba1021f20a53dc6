package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ComponentVisitViewModel;
import epic.mychart.android.library.appointments.ViewModels.ProviderDepartmentViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A basic component of a visit.  Shows a name, a time, a duration, and a collapsible view with details on the visit.
 */
public class ComponentVisitView extends LinearLayout implements AccessibilityManager.AccessibilityStateChangeListener {
    private LinearLayout _contentContainerParent; //The top-level container that holds all content.  Used for width measurements.
    private TextView _visitNameLabel; //Holds the visit name.
    private TextView _primaryTimeLabel; //Holds the visit time.
    private TextView _secondaryTimeLabel; //Secondary  visit time.
    private TextView _durationLabel; //Holds the duration of the visit.
    private ImageView _earlyArrivalReasonButton; //Holds the arrive early reason button, if it's set to be shown.
    private LinearLayout _detailsContainer; //Holds the more detailed visit info.
    private LinearLayout _toggleDetailsButtonContainer; //The button container that holds the toggle details button.
    private TextView _toggleDetailsButton; //The button used to toggle visibility of the details section.
    private VerticalIconTextButton _calendarButton; //The button used for adding the appointment to the calendar.
    private ProviderDepartmentView _providerDepartmentView; //The provider/department view, used for showing the provider and department.

    private ComponentVisitViewModel _viewModel; //The view-model backing this view.

    /**
     * Starts true so a freshly bound view shows its details. The toggle handler and the details
     * binding both read this flag, and it changes only when a show or hide finishes.
     */
    private boolean _isShowingDetails = true; //Whether the details are currently shown.

    public ComponentVisitView(Context context) {
        super(context);
        commonInit();
    }

    public ComponentVisitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public ComponentVisitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    /**
     * Common initializer used across all constructors.
     */
    private void commonInit() {
        // Inflates into this view, so every findViewById below has to run after this call.
        inflate(getContext(), R.layout.wp_component_visit_view, this);
        _contentContainerParent = (LinearLayout) findViewById(R.id.wp_content_container_parent);
        _visitNameLabel = (TextView) findViewById(R.id.wp_visit_title_label);
        _primaryTimeLabel = (TextView) findViewById(R.id.wp_primary_time_label);
        _secondaryTimeLabel = (TextView) findViewById(R.id.wp_secondary_time_label);
        _durationLabel = (TextView) findViewById(R.id.wp_duration_label);
        _earlyArrivalReasonButton = (ImageView) findViewById(R.id.wp_early_arrival_reason_button_image_view);
        _detailsContainer = (LinearLayout) findViewById(R.id.wp_details_container);
        _toggleDetailsButtonContainer = (LinearLayout) findViewById(R.id.wp_toggle_details_button_container);
        _toggleDetailsButton = (TextView) findViewById(R.id.wp_toggle_details_button);
        _calendarButton = (VerticalIconTextButton) findViewById(R.id.wp_calendar_button);
        _providerDepartmentView = (ProviderDepartmentView) findViewById(R.id.wp_provider_department_view);

        //Colorify the early arrival button icon.
        UiUtil.colorifyDrawable(getContext(), _earlyArrivalReasonButton.getDrawable());

        //Set the theme of the toggle details button.
        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, the toggle button keeps the text color from
        // the layout.
        if (theme != null) {
            _toggleDetailsButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        //The provider/department view will be surrounded by the current layout.  So we don't need the actual card
        //to have shadow or padding.
        _providerDepartmentView.removeCardShadow();
        _providerDepartmentView.removePadding();

        //Setup the arrive early reason button click handler.
        _earlyArrivalReasonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before setViewModel has been called are ignored.
                if (_viewModel != null) {
                    _viewModel.earlyArrivalReasonButtonTapped(getContext());
                }
            }
        });

        //Setup the calendar button click handler.
        _calendarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_viewModel != null) {
                    _viewModel.addToCalendarTapped();
                }
            }
        });

        //Setup the toggle details click handler.
        _toggleDetailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Toggle between showing and hiding details.
                if(_isShowingDetails) {
                    hideDetails(true);
                }
                else {
                    showDetails(true);
                }
            }
        });
    }

    /**
     * Sets the view model for this view.
     * @param viewModel The view model backing this view.
     */
    public void setViewModel(ComponentVisitViewModel viewModel) {
        _viewModel = viewModel;

        // Clears the bindings made for a previous view model before binding the new one, so a
        // reused view stops following the old model's observables.
        PEBindingManager.removeBindingsFromObserver(this);
        // A null StringBox is passed on as a null string for the label.
        viewModel._visitNameObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, StringBox>() {
            @Override
            public void onChange(ComponentVisitView view, StringBox oldValue, StringBox newValue) {
                //Show the visit name if it exists.
                GenericUtil.showIfPresent(view._visitNameLabel, newValue == null ? null : newValue.getString(getContext()));
            }
        });
        viewModel._primaryTimeStringObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, StringBox>() {
            @Override
            public void onChange(ComponentVisitView view, StringBox oldValue, StringBox newValue) {
                //Show the primary time label if set.
                GenericUtil.showIfPresent(view._primaryTimeLabel, newValue == null ? null : newValue.getString(getContext()));
            }
        });
        // Only the spoken description changes here; the label's visibility follows the primary
        // time observable.
        viewModel._primaryTimeStringContentDescriptionObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, StringBox>() {
            @Override
            public void onChange(ComponentVisitView view, StringBox oldValue, StringBox newValue) {
                view._primaryTimeLabel.setContentDescription(newValue == null ? null : newValue.getString(getContext()));
            }
        });
        viewModel._secondaryTimeStringObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, StringBox>() {
            @Override
            public void onChange(ComponentVisitView view, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(view._secondaryTimeLabel, newValue == null ? null : newValue.getString(getContext()));
            }
        });
        viewModel._durationStringObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, StringBox>() {
            @Override
            public void onChange(ComponentVisitView view, StringBox oldValue, StringBox newValue) {
                //Show the duration label if set.
                GenericUtil.showIfPresent(view._durationLabel, newValue == null ? null : newValue.getString(getContext()));
            }
        });
        viewModel._providerDepartmentViewModel.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, ProviderDepartmentViewModel>() {
            @Override
            public void onChange(ComponentVisitView view, ProviderDepartmentViewModel oldValue, ProviderDepartmentViewModel newValue) {
                //If we've been given a view model for the PD view, give it to its view.
                if (newValue != null) {
                    view._providerDepartmentView.setViewModel(newValue);
                }
            }
        });
        viewModel._showEarlyArrivalReasonButtonObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, Boolean>() {
            @Override
            public void onChange(ComponentVisitView view, Boolean oldValue, Boolean newValue) {
                //Show the early arrival reason button if flagged to do so.
                boolean showEarlyArrivalReason = newValue != null ? newValue : false;
                view._earlyArrivalReasonButton.setVisibility(showEarlyArrivalReason ? View.VISIBLE : View.GONE);
            }
        });
        viewModel._hasDetailsToShowObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, Boolean>() {
            @Override
            public void onChange(ComponentVisitView view, Boolean oldValue, Boolean newValue) {
                //If the view model says there are details to be shown and accessibility isn't enabled, the details container
                //and the toggle details button should both be visible.  If accessibility is on, we should be showing the details and
                //the toggle details button should be hidden.  If there are no details to show, neither of the views should appear.
                if (newValue == null || !newValue) {
                    view._toggleDetailsButtonContainer.setVisibility(GONE);
                    view._detailsContainer.setVisibility(GONE);
                }
                else {
                    view._toggleDetailsButtonContainer.setVisibility(isAccessibilityEnabled() ? GONE : VISIBLE);
                    // Follows the current expand state instead of forcing the container open, so a
                    // collapsed view stays collapsed when this fires again.
                    view._detailsContainer.setVisibility(view._isShowingDetails ? VISIBLE : GONE);
                }
            }
        });
        viewModel._calendarButtonInfoObservable.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, IconTextButtonViewModel>() {
            @Override
            public void onChange(ComponentVisitView view, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // A null button model hides the calendar button; any non-null model both shows it
                // and rebinds it.
                if(newValue == null) {
                    view._calendarButton.setVisibility(GONE);
                }
                else {
                    view._calendarButton.setVisibility(VISIBLE);
                    view._calendarButton.setViewModel(newValue);
                }
            }
        });

        //The view could be re-used with a new view model after accessibility has already been applied to it.
        //Ensure that the views and button is set correctly with the current state of accessibility.
        if (isAccessibilityEnabled()) {
            updateViewAccessibilityOn();
        }
        else {
            updateViewAccessibilityOff();
        }
    }

    /**
     * Hides the details views.
     * @param animate Whether to animate the change.
     */
    public void hideDetails(boolean animate) {
        // Under accessibility the details can't be collapsed, so a hide request becomes an
        // immediate show.
        if (isAccessibilityEnabled()) {
            //Always show the details section for accessibility
            showDetails(false);
            return;
        }


        if (animate) {
            // Starts from the current laid-out height; before the first layout pass that height is
            // 0, so the animation runs from 0 to 0.
            ValueAnimator detailHeightAnim = ValueAnimator.ofInt(_detailsContainer.getHeight(), 0);
            detailHeightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newHeight = (int) animation.getAnimatedValue();
                    _detailsContainer.getLayoutParams().height = newHeight;
                    _detailsContainer.requestLayout();
                    // State and label change only on the final frame at height 0; until then
                    // _isShowingDetails still reads true.
                    if (newHeight == 0) {
                        _isShowingDetails = false;
                        _toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
                    }
                }
            });

            // Uses the same 250 ms duration as showDetails.
            detailHeightAnim.setDuration(250);
            detailHeightAnim.start();
        }
        else {
            _detailsContainer.getLayoutParams().height = 0;
            _detailsContainer.requestLayout();
            _isShowingDetails = false;
            _toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
        }

    }

    /**
     * Shows the details views.
     * @param animate Whether to animate the change.
     */
    public void showDetails(boolean animate) {
        // Animation is skipped under accessibility, so the details appear at once.
        boolean showAnimated = animate && !isAccessibilityEnabled();
        if (showAnimated) {
            // Measured once before animating. For example, content measuring 180 px animates from
            // 0 to 180, and the height is then released to WRAP_CONTENT so later content changes
            // can resize it.
            final int finalHeight = getExpandedHeightDetailsContainer();
            ValueAnimator detailHeightAnim = ValueAnimator.ofInt(0, finalHeight);
            detailHeightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newHeight = (int) animation.getAnimatedValue();
                    _detailsContainer.getLayoutParams().height = newHeight;
                    // Set on every frame because the details binding may have left the container
                    // GONE.
                    _detailsContainer.setVisibility(VISIBLE);
                    _detailsContainer.requestLayout();
                    // If the measured height is 0, the first frame already matches and the state
                    // flips immediately.
                    if (newHeight == finalHeight) {
                        _isShowingDetails = true;
                        _toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
                        _detailsContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    }
                }
            });

            detailHeightAnim.setDuration(250);
            detailHeightAnim.start();
        }
        else {
            _detailsContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            _detailsContainer.requestLayout();
            _isShowingDetails = true;
            _toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
        }
    }

    /**
     * Returns the height the details container would be if its height were set to WRAP_CONTENT.
     * @return The height the details container would be if its height were set to WRAP_CONTENT.
     */
    private int getExpandedHeightDetailsContainer() {
        // Width comes from the outer content container rather than the details container, which
        // may be collapsed or GONE. Before layout this width is 0.
        int widthSpec = MeasureSpec.makeMeasureSpec(_contentContainerParent.getWidth(), MeasureSpec.EXACTLY);
        if (_detailsContainer.getLayoutParams() == null) {
            _detailsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Subtracts the parent's horizontal padding. With a MATCH_PARENT width, a 400 px parent
        // with 16 px padding on each side gives an EXACTLY 368 spec.
        int childWidthSpec = getChildMeasureSpec(widthSpec, _contentContainerParent.getPaddingLeft() + _contentContainerParent.getPaddingRight(), _detailsContainer.getLayoutParams().width);
        // A height spec of 0 is MeasureSpec.UNSPECIFIED, so the container reports its full content
        // height rather than its current clipped height.
        _detailsContainer.measure(childWidthSpec, MeasureSpec.UNSPECIFIED);
        return _detailsContainer.getMeasuredHeight();
    }

    /**
     * Sets the view states to support accessibility.
     */
    private void updateViewAccessibilityOn() {
        // Details are shown without animation because they can't be collapsed while accessibility
        // is on.
        showDetails(false);
        //Hide toggle button if accessibility is on
        _toggleDetailsButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Sets the view states to non-accessibility.
     */
    private void updateViewAccessibilityOff() {
        //If there is currently a view model and it says we should have details to show, show the toggle details button.
        //Otherwise, always hide it.
        if (_viewModel != null && _viewModel._hasDetailsToShowObservable.getValue() != null && _viewModel._hasDetailsToShowObservable.getValue()) {
            // Leaves the details container at its current height, so details expanded under
            // accessibility remain expanded after it is turned off.
            _toggleDetailsButtonContainer.setVisibility(VISIBLE);
        }
        else {
            _toggleDetailsButtonContainer.setVisibility(GONE);
        }
    }

    /**
     * Returns whether accessibility is enabled.
     * @return True if system accessibility settings are enabled.
     */
    private boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = getAccessibilityManager();

        // accessibility manager from device cannot be determined
        if (accessibilityManager == null) {
            return false;
        }
        else {
            return accessibilityManager.isEnabled();
        }
    }

    /**
     * Returns the AccessibilityManager object of this view's context.
     * @return Returns the AccessibilityManager object of this view's context.  If it can't be obtained, returns null.
     */
    private AccessibilityManager getAccessibilityManager() {
        Object rawAccessibilityManager = getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Any result other than an AccessibilityManager is treated the same as no service.
        if (rawAccessibilityManager instanceof AccessibilityManager) {
            return (AccessibilityManager)rawAccessibilityManager;
        }

        return null;
    }

    /**
     * Used as an accessibility state change listener.  We update the state of the view according to the outcome
     * of the accessibility state change.
     * @param enabled - whether the accessibility state has been turned on or off
     */
    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // Applies the same rules setViewModel applies at the end, so a change while the view is on
        // screen takes effect immediately.
        if (enabled) {
            updateViewAccessibilityOn();
        }
        else {
            updateViewAccessibilityOff();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager != null) {
            accessibilityManager.addAccessibilityStateChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(this);
        }
        super.onDetachedFromWindow();
    }
}
