/*
 * Provides an expandable status row: a line of primary and optional secondary text with an icon,
 * above a subtext section that taps expand and collapse. Construction inflates the layout and
 * caches its child views. bind then fills the text, icon, tint and divider, and arms the toggle
 * only when there is subtext or when setCustomSubtext supplies a view. setTheme stores the theme
 * that tints the toggle and colours the banner shown by showInfoBubble, so it must run before
 * showInfoBubble for the banner to get branded colours.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * A single expandable status row
 */
public class StatusDetailRow extends LinearLayout {
    /**
     * Shared red tint for alarming statuses, used by the subclasses in this package.
     */
    @ColorInt static final int HIGH_CONTRAST_RED = Color.parseColor("#D80000");
    @ColorInt static final int HIGH_CONTRAST_GREEN = Color.parseColor("#0F784A");
    public TextView _primaryText;
    private TextView _secondaryText;
    private TextView _subtext;
    private LinearLayout _subtextHolder;
    public ImageView _icon;
    private View _textBottomDivider;
    private ImageView _subtextToggle;
    /**
     * Null until setTheme runs; while it is null, showInfoBubble skips the branded colours.
     */
    private IPETheme _theme;
    private LinearLayout _root;
    private CardView _infoBannerCard;
    private ImageView _infoBannerIcon;
    private TextView _infoBannerText;

    public StatusDetailRow(Context context) {
        super(context);
        init(context);
    }

    public StatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The expanded state is read from the holder's visibility, with no separate flag. Opening
     * rotates the arrow 180 degrees and closing resets it, and each direction updates the toggle's
     * content description and announces the new state to accessibility services.
     */
    private void toggleSubtext() {
        if (_subtextHolder.getVisibility() == View.GONE) {
            _subtextHolder.setVisibility(View.VISIBLE);
            _subtextToggle.setRotation(180f);
            String announcement = getResources().getString(R.string.wp_infection_control_covid_status_row_expanded_ax);
            _subtextToggle.setContentDescription(announcement);
            announceForAccessibility(announcement);
        } else {
            _subtextHolder.setVisibility(View.GONE);
            _subtextToggle.setRotation(0);
            String announcement = getResources().getString(R.string.wp_infection_control_covid_status_row_collapsed_ax);
            _subtextToggle.setContentDescription(announcement);
            announceForAccessibility(announcement);
        }
    }

    /**
     * Called from init during construction, so a subclass in this package that overrides it
     * changes which layout is inflated.
     */
    int getLayoutId() {
        return R.layout.covid_status_detail_row;
    }

    private void init(Context context) {
        // Inflated with this row as the parent, so the children attach to it; each id below must
        // exist in that layout or its field stays null.
        View root = inflate(context, getLayoutId(), this);

        _root = root.findViewById(R.id.wp_covid_status_detail_row_root);
        _primaryText = root.findViewById(R.id.wp_covid_status_detail_row_primary_text);
        _secondaryText = root.findViewById(R.id.wp_covid_status_detail_row_secondary_text);
        _subtext = root.findViewById(R.id.wp_covid_status_detail_row_subtext);
        _subtextHolder = root.findViewById(R.id.wp_covid_status_detail_row_subtext_holder);
        _icon = root.findViewById(R.id.wp_covid_status_detail_row_icon);
        _textBottomDivider = root.findViewById(R.id.wp_covid_status_detail_row_text_bottom_divider);
        _subtextToggle = root.findViewById(R.id.wp_covid_status_detail_row_toggle);
        _infoBannerCard = root.findViewById(R.id.wp_covid_status_detail_row_info_banner);
        _infoBannerIcon = root.findViewById(R.id.wp_covid_status_detail_row_info_banner_icon);
        _infoBannerText = root.findViewById(R.id.wp_covid_status_detail_row_info_banner_text);
    }

    public void bind(String primaryText, String subtext, Integer iconId, Integer primaryTextColor) {
        // Shorthand that hides the divider.
        bind(primaryText, subtext, iconId, primaryTextColor, false);
    }

    public void bind(String primaryText, String subtext, Integer iconId, Integer primaryTextColor, boolean showDivider) {
        // Passes no secondary text, so the secondary line is hidden.
        bind(primaryText, null, subtext, iconId, primaryTextColor, showDivider);
    }

    /**
     * @param primaryText Text to be displayed on the main line of the status
     * @param secondaryText Optional text to be displayed on the main line of the status next to primary text.
     * @param subtext Optional text to be displayed in a collapsable section at the bottom of the status.
     *                Set to null to hide this cell.
     * @param iconId The icon of the row
     * @param primaryTextColor the color of the primary line to be displayed in the status. Note when the color is set the icon color will become a tint of this color.
     * @param showDivider whether the divider below the text is shown
     */
    public void bind(String primaryText, String secondaryText, String subtext, Integer iconId, Integer primaryTextColor, boolean showDivider) {
        _primaryText.setText(primaryText);
        _secondaryText.setText(secondaryText);
        _subtext.setText(subtext);

        // A null or blank secondary text hides its view instead of leaving an empty gap.
        if (StringUtils.isNullOrWhiteSpace(secondaryText)) {
            _secondaryText.setVisibility(GONE);
        }

        // Only non-blank subtext shows the toggle and makes the row clickable; the visibility of
        // the subtext section itself is left to toggleSubtext.
        if(!StringUtils.isNullOrWhiteSpace(subtext)){
            setupSubtextToggle();
        }

        if(iconId != null) {
            _icon.setImageResource(iconId);
        } else{
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            _icon.setVisibility(INVISIBLE);
        }

        // One colour tints both the text and the icon; null leaves both as the layout styles them.
        if(primaryTextColor != null){
            _primaryText.setTextColor(primaryTextColor);
            _icon.setColorFilter(primaryTextColor);
        }

        // Divider visibility is set in both directions, so a rebind can hide a divider shown
        // earlier.
        if(showDivider){
            _textBottomDivider.setVisibility(VISIBLE);
        }else{
            _textBottomDivider.setVisibility(GONE);
        }
    }

    /**
     * Sets an IPETheme for the StatusDetailRow.
     * @param theme a theme
     */
    public void setTheme(IPETheme theme) {
        _theme = theme;
        // theme must be non-null because it is dereferenced immediately.
        _subtextToggle.setColorFilter(
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    public void showInfoBubble(String text,  boolean isWarningType) {
        // The card and text are shown before the theme check, so without a theme the banner still
        // appears, with the layout's own background and icon.
        _infoBannerCard.setVisibility(VISIBLE);
        _infoBannerText.setText(text);

        if (_theme == null) {
            return;
        }
        // Warning banners get the warning background and the yield icon; all others get the
        // informational background and the info icon.
        if (isWarningType) {
            _infoBannerCard.setCardBackgroundColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            _infoBannerIcon.setImageResource(R.drawable.yield_yellow);
        } else {
            _infoBannerCard.setCardBackgroundColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            _infoBannerIcon.setImageResource(R.drawable.info_button);
        }
    }

    public void setCustomSubtext(@NonNull View customSubtextView) {
        // Discards whatever the holder contained and arms the toggle even if bind set no subtext.
        _subtextHolder.removeAllViews();
        _subtextHolder.addView(customSubtextView);
        setupSubtextToggle();
    }

    private void setupSubtextToggle() {
        // setOnClickListener replaces any earlier listener, so arming the toggle twice still
        // leaves one listener on each view.
        _subtextToggle.setVisibility(VISIBLE);
        _root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubtext();
            }
        });
        _subtextHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable while the section is expanded; the tap moves accessibility focus
                // to the row before collapsing it.
                _root.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                toggleSubtext();
            }
        });
    }
}
