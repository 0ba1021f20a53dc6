package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.homepage.R;

/**
 * Holds the textual content for a page of the homepage onboarding series: the title and the description.
 */
public class OnboardingTextContentView extends ScrollView {
    private ScrollView _mainView;
    private TextView _titleTextView;
    private TextView _descriptionTextView;

    public OnboardingTextContentView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * All three constructors call this, so the title and description views are looked up once
     * whatever way the view is built.
     */
    private void shareInit() {
        // Inflating with a null parent means the layout root's own size attributes are not
        // applied. The explicit MATCH_PARENT params on the next line make the content fill this
        // view.
        _mainView = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_text_content, null);
        addView(_mainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _titleTextView = (TextView) _mainView.findViewById(R.id.wp_title_text_view);
        _descriptionTextView = (TextView) _mainView.findViewById(R.id.wp_description_text_view);
    }

    /**
     * Set the title and description strings
     *
     * @param title       The page's title string.
     * @param description The page's description string.
     */
    public void setViewStrings(String title, String description) {
        // Both text views come from shareInit, so this can be called as soon as the view is built.
        _titleTextView.setText(title);
        _descriptionTextView.setText(description);
    }

    /**
     * Applies the given theme to this view
     *
     * @param theme The theme that will be applied
     */
    public void applyTheme(IPETheme theme) {
        // Only the title takes the branded color. The theme must not be null, since it is used
        // without a check.
        _titleTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }
}
