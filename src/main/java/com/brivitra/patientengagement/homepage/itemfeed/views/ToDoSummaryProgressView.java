/*
 * Shows a to-do completion summary as a heading, a large percentage and a progress bar, all filled
 * from a completed count and a total count. The child views are looked up lazily on the first
 * bind. At that point the organization theme's tint, if one exists, replaces the default bar and
 * text colors, and a translucent copy of it becomes the soft color. bind then sets the text, style
 * and bar fill.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.homepage.R;

public class ToDoSummaryProgressView extends LinearLayout {
    enum DateTextStyle {
        LARGE,
        NORMAL
    }

    public TextView _topEntry;
    private TextView _middleEntry;
    private ProgressBar _progressBar;

    /**
     * Defaults used when no theme tint is found; for example, colorFromRGB turns 0.27 into
     * (int)(0.27*255+0.5) = 69 for the red channel.
     */
    private int _softColor = colorFromRGB(0.27f, 0.67f, 0.95f);
    private int _boldColor = colorFromRGB(0.05f, 0.41f, 0.67f);
    private int _textColor;

    public ToDoSummaryProgressView(Context context) {
        super(context);
    }

    public ToDoSummaryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSummaryProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on the first bind only, because bind treats a non-null _topEntry as proof that this
     * lookup already happened.
     */
    private void init(){
        _topEntry = findViewById(R.id.wp_top_heading);
        _middleEntry = findViewById(R.id.wp_middle_percentage);
        _progressBar = findViewById(R.id.wp_todo_progress_progress_bar);

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null && organizationContext.getOrganization().getTheme() != null) {
            int tintColor = organizationContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _boldColor = tintColor;
            _textColor = tintColor;
            // Alpha 76 out of 255 is about 30% opacity, so the empty and background bar show a
            // faded tint.
            _softColor = ColorUtils.setAlphaComponent(_textColor, 76);
        }
    }

    public void bind(int completedItems, int totalItems) {
        if(_topEntry == null){
            //init binding if not already init'd
            init();
        }
        // For 3 of 8 the percentage is 37.5, which rounds to 38. For 0 of 0 it is 0. For a nonzero
        // count over 0 the result is NaN, which Math.round turns into 0.
        int percent = Math.round(getCalculatedPercentage(completedItems, totalItems));
        setTop(getResources().getString(R.string.wp_homepage_todo_summary_completed), DateTextStyle.NORMAL);
        setMiddle(percent + "%", DateTextStyle.LARGE);
        setBar(percent);
    }

    void setTop(String text, DateTextStyle textStyle) {
        _topEntry.setText(text);
        setTextStyle(_topEntry, textStyle);
    }

    void setMiddle(String text, DateTextStyle textStyle) {
        _middleEntry.setText(text);
        setTextStyle(_middleEntry, textStyle);
    }

    void setBar(int percent) {
        // Turns the whole percentage back into a 0 to 1 fraction, so 38 becomes 0.38.
        _progressBar.setCompletionPercentage(percent/100.0f);
        _progressBar.setEmptyBarColor(_softColor);
        _progressBar.setBackgroundBarColor(_softColor);
        _progressBar.setCompletionBarColor(_boldColor);
    }

    private void setTextStyle(TextView view, DateTextStyle textStyle) {
        switch (textStyle) {
            case LARGE:
                view.setTextAppearance(getContext(), R.style.WP_Text_Title1);
                // The size is set after the appearance so that LARGE text is 34sp whatever size
                // the style carries.
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
                break;
            case NORMAL:
                view.setTextAppearance(getContext(), R.style.WP_Text_Body);
                break;
        }

        // setTextAppearance can replace the text color, so _textColor is applied again afterwards.
        view.setTextColor(_textColor);
    }

    /**
     * Bar colors are left as they are, and bind must already have run, since the views are only
     * found in init.
     */
    public void setTextColor(int color) {
        _textColor = color;

        _topEntry.setTextColor(color);
        _middleEntry.setTextColor(color);
    }

    private static int colorFromRGB(float r, float g, float b) {
        // Each channel is scaled to 0 to 255 and rounded by adding 0.5 before truncating, and the
        // alpha is forced to fully opaque.
        return 0xff000000 | ((int)(r * 255.0f + 0.5f) << 16) | ((int)(g * 255.0f + 0.5f) << 8) | (int)(b * 255.0f + 0.5f);
    }

    private float getCalculatedPercentage(float numeratorInteger, float maxInt){
        float calculatedPercent;
        // Zero items out of zero counts as 0% rather than as undefined.
        if (numeratorInteger == 0f && maxInt == 0f){
            calculatedPercent = 0f;
        }
        else if (maxInt == 0f) {
            //undefined percentage
            calculatedPercent = Float.NaN;
        }
        else{
            calculatedPercent = (numeratorInteger / maxInt) * 100f;
        }
        return calculatedPercent;
    }
}
