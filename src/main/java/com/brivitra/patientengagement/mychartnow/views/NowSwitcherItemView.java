/*
 * Shows one switcher tab with a label, an optional count badge, an icon and an underline.
 * Selection is shown by tinting the label and icon between a gray inactive color and an active
 * color, and by fading the underline in or out, either at once or over a 500 ms animation. Changes
 * to the label or badge rebuild the content description so that it matches what is shown.
 */
package com.brivitra.patientengagement.mychartnow.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.mychartnow.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NowSwitcherItemView extends ConstraintLayout {

    // Length of the selection animation, in milliseconds.
    private static final long ANIMATION_DURATION = 500;

    private final TextView _buttonLabel;
    private final TextView _buttonBadge;
    private final ImageView _buttonIcon;
    private final View _underlineView;
    private IMyChartNowComponentAPI.MyChartNowSwitcherContext _switcherContext;
    // Starts as black and is replaced by the theme's header text color when an organization theme
    // is available.
    private int _activeColor;
    private final int _inactiveColor;
    // Holds the running selection animation so that the next setSelected call can cancel it before
    // starting another.
    private AnimatorSet _selectionAnimator;

    public NowSwitcherItemView(Context context) {
        this(context, null);
    }

    public NowSwitcherItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NowSwitcherItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout directly to this view, so the lookups below search this view's own
        // children.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.wp_mychart_now_switcher_item, this, true);
        _buttonLabel = inflatedView.findViewById(R.id.buttonLabel);
        _buttonBadge = inflatedView.findViewById(R.id.buttonBadge);
        _buttonIcon = inflatedView.findViewById(R.id.buttonImage);
        _underlineView = inflatedView.findViewById(R.id.underlineView);

        _activeColor = Color.BLACK;
        _inactiveColor = Color.GRAY;

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPETheme theme = organizationContext.getOrganization().getTheme();
            if (theme != null) {
                _activeColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            }
        }

        // Every item starts unselected: the underline is hidden but already carries the active
        // color, so fading its alpha is enough to show selection.
        _underlineView.setAlpha(0.0f);
        _underlineView.setBackgroundColor(_activeColor);
        _buttonLabel.setTextColor(_inactiveColor);
        _buttonIcon.setColorFilter(_inactiveColor);

        updateAccessibility();
    }

    private void updateAccessibility() {
        String label = _buttonLabel.getText().toString();
        Context context = getContext();
        // When the badge is visible, the description joins the label and the badge text through a
        // format string. Otherwise it is just the label.
        if (_buttonBadge.getVisibility() != GONE && context != null) {
            setContentDescription(context.getString(R.string.wp_now_tab_acc_label, label, _buttonBadge.getText()));
        }
        else {
            setContentDescription(label);
        }
    }

    public void setLabel(@StringRes int resId) {
        _buttonLabel.setText(resId);
        updateAccessibility();
    }

    public void setLabel(CharSequence text) {
        _buttonLabel.setText(text);
        updateAccessibility();
    }

    public void setBadgeCount(int count) {
        // A count of zero or less hides the badge and clears its text, which also drops the count
        // from the content description.
        if (count > 0) {
            _buttonBadge.setText(String.valueOf(count));
            _buttonBadge.setVisibility(VISIBLE);
        }
        else {
            _buttonBadge.setText("");
            _buttonBadge.setVisibility(GONE);
        }
        updateAccessibility();
    }

    public void setImage(@DrawableRes int resId) {
        _buttonIcon.setImageResource(resId);
    }

    public void setSwitcherContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext) {
        _switcherContext = switcherContext;
    }

    public IMyChartNowComponentAPI.MyChartNowSwitcherContext getSwitcherContext() {
        return _switcherContext;
    }

    // Any running animation is cancelled first, leaving the views at their mid-transition values.
    // Reading the start values afterwards lets a reversed selection continue smoothly from where
    // it stopped.
    public void setSelected(boolean selected, boolean animate) {
        super.setSelected(selected);
        if (_selectionAnimator != null) {
            _selectionAnimator.cancel();
            _selectionAnimator = null;
        }

        float startUnderline = _underlineView.getAlpha();
        float endUnderline = selected ? 1.0f : 0.0f;

        // The label's current color serves as the start color for both label and icon, because
        // every path here gives them the same color.
        int startColor = _buttonLabel.getCurrentTextColor();
        int endColor = selected ? _activeColor : _inactiveColor;

        if (animate) {
            AnimatorSet set = new AnimatorSet();
            // These animators call setColorFilter(int), setTextColor(int) and setAlpha(float) by
            // property name, and blend the colors per ARGB channel. With the linear interpolator,
            // the underline alpha is 0.5 at 250 ms when going from 0 to 1.
            set.playTogether(
                    ObjectAnimator.ofArgb(_buttonIcon, "colorFilter", startColor, endColor),
                    ObjectAnimator.ofArgb(_buttonLabel, "textColor", startColor, endColor),
                    ObjectAnimator.ofFloat(_underlineView, "alpha", startUnderline, endUnderline)
            );
            set.setDuration(ANIMATION_DURATION);
            set.setInterpolator(new LinearInterpolator());
            set.start();
            _selectionAnimator = set;
        }
        else {
            // Without animation, the end state is applied immediately.
            _underlineView.setAlpha(endUnderline);
            _buttonIcon.setColorFilter(endColor);
            _buttonLabel.setTextColor(endColor);
        }
    }

}
