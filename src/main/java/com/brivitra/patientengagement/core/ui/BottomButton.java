/*
 * Wraps one full-width button in a padded frame and colors it from the current organization's
 * theme, with fixed fallback colors when no theme is returned. Click listeners, enabled state and
 * content description set on the frame are passed to the inner button, and listeners receive the
 * frame itself. A scrolling view handed to one of the setters gets bottom padding equal to this
 * view's height, or a given minimum, and the padding is recomputed when this view's height or
 * visibility changes. That lets the last content scroll clear of the button.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A full-width button that sits at the bottom of a screen, over its scrolling content, in the
 * organization's button colors. The scrolling view it is given gets room at its end so its last
 * item can scroll above the button.
 */
public class BottomButton extends FrameLayout {

    public enum BottomButtonStyle {
        /** Filled with the theme's positive button color. */
        POSITIVE,
        /** Text only, in the theme's negative text color. */
        SECONDARY_NEGATIVE
    }

    /**
     * Created in init; it is null while the superclass constructor runs, which is why several
     * overrides check it.
     */
    private AppCompatButton _button;
    private View _scrollingView;
    /**
     * The floor for the scrolling view's bottom padding. Only setListView passes a non-zero value.
     */
    private int _minimumBottomSpace;

    public BottomButton(Context context) {
        super(context);
        init(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 8 dp on every side, for example 24 px at density 3.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        _button = new AppCompatButton(context);
        _button.setAllCaps(false);
        addView(_button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (hasOnClickListeners()) {
            // The listener from android:onClick sits on this view; the button takes the taps, so it passes them on.
            _button.setOnClickListener(v -> callOnClick());
        }
        if (attrs != null) {
            // The frame does not show android:text itself, so the value is read from the layout
            // attributes and given to the button. The TypedArray must be recycled after use.
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = values.getText(0);
            values.recycle();
            if (text != null) {
                _button.setText(text);
            }
        }
        // Every new instance starts in the positive style; callers can restyle afterwards.
        setStyle(BottomButtonStyle.POSITIVE);
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The bottom padding depends only on this view's height, so width-only layout
                // changes are ignored. This also catches the first real height after a setter ran
                // while the height was still 0.
                if (bottom - top != oldBottom - oldTop) {
                    updateScrollingViewSpace();
                }
            }
        });
    }

    public void setStyle(BottomButtonStyle style) {
        // The theme may be null, and each color then falls back to a fixed value.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        Context context = getContext();
        GradientDrawable background = new GradientDrawable();
        // Corners are rounded by 4 dp.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        if (style == BottomButtonStyle.SECONDARY_NEGATIVE) {
            background.setColor(Color.TRANSPARENT);
            _button.setTextColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR) : Color.RED);
        } else {
            background.setColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR) : Color.DKGRAY);
            _button.setTextColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR) : Color.WHITE);
        }
        _button.setBackground(background);
        // Clears any background tint so that the drawable's own color shows as set.
        _button.setBackgroundTintList((ColorStateList) null);
    }

    public void setText(CharSequence text) {
        _button.setText(text);
    }

    public void setText(@StringRes int resId) {
        _button.setText(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (_button != null) {
            _button.setEnabled(enabled);
            // A disabled button is shown at half opacity as well as being disabled.
            _button.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The view's constructor sets a listener from android:onClick before the button exists.
        // Listeners get this view (callers tell buttons apart by its id), not the inner button.
        if (_button != null) {
            _button.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
        } else {
            super.setOnClickListener(listener);
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // The button is the child that takes focus and taps, so the description goes to it once it
        // exists. A description applied before init stays on the frame.
        if (_button != null) {
            _button.setContentDescription(contentDescription);
        } else {
            super.setContentDescription(contentDescription);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view with GONE drops the padding to 0, and showing it again restores the
        // padding.
        super.setVisibility(visibility);
        updateScrollingViewSpace();
    }

    public void setScrollView(ScrollView scrollView) {
        // Scroll views and recycler views get no minimum, only this view's height.
        setScrollingView(scrollView, 0);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        setScrollingView(recyclerView, 0);
    }

    /**
     * @param minimumBottomSpace the least room, in pixels, kept at the end of the list
     */
    public void setListView(ListView listView, int minimumBottomSpace) {
        setScrollingView(listView, minimumBottomSpace);
    }

    private void setScrollingView(View scrollingView, int minimumBottomSpace) {
        _scrollingView = scrollingView;
        _minimumBottomSpace = minimumBottomSpace;
        if (scrollingView instanceof ViewGroup) {
            ((ViewGroup) scrollingView).setClipToPadding(false);
        }
        updateScrollingViewSpace();
    }

    private void updateScrollingViewSpace() {
        if (_scrollingView == null) {
            return;
        }
        // For example: when GONE the space is 0; with a height of 72 and a minimum of 100 it is
        // 100; with a minimum of 0 it is 72. Before the first layout the height is 0.
        int space = getVisibility() == GONE ? 0 : Math.max(getHeight(), _minimumBottomSpace);
        // Only the bottom padding is replaced; the other three sides are kept.
        _scrollingView.setPadding(_scrollingView.getPaddingLeft(), _scrollingView.getPaddingTop(),
                _scrollingView.getPaddingRight(), space);
    }
}
