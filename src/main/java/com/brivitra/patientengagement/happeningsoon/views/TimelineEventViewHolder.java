/*
 * Holds one timeline cell: the constructor caches its child views, and bindToEvent sizes the cell,
 * toggles the separator and section header, fills the icon, name and time, and styles the cell as
 * highlighted or normal. The cell width comes from getScaledWidth in dp and is converted to
 * pixels. Each branch sets the same properties that the other branch sets, so a recycled holder
 * never keeps the previous event's styling. The theme is used on every bind, so callers pass a
 * non-null theme.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

public class TimelineEventViewHolder extends RecyclerView.ViewHolder {

    private View _rootView;
    private ImageView _iconImageView;
    private TextView _nameLabel;
    private TextView _timeLabel;
    private TextView _sectionHeaderLabel;
    private ImageView _dottedLine;
    private View _separator;

    public TimelineEventViewHolder(View itemView) {
        super(itemView);
        _rootView = itemView;

        // Views are looked up once here so that each bind reuses the cached references.
        getEventViews();
    }

    /**
     * Attach all timeline events to their respective views
     */
    private void getEventViews() {
        _iconImageView = _rootView.findViewById(R.id.event_icon);
        _nameLabel = _rootView.findViewById(R.id.name_label);
        _timeLabel = _rootView.findViewById(R.id.time_label);
        _sectionHeaderLabel = _rootView.findViewById(R.id.section_header_label);
        _dottedLine = _rootView.findViewById(R.id.dotted_line);
        _separator = _rootView.findViewById(R.id.timeline_separator);
    }

    /**
     * Using the timeline event object, populate the event views on the events
     */
    public void bindToEvent(ITimelineEvent event, Boolean highlighted, IPETheme theme, Boolean showSectionHeader, Boolean showSeparator, String sectionHeader, int height) {
        Context context = _rootView.getContext();
        float w = getScaledWidth(context);
        // Converts dp to px. For example, 120 dp at a density of 2.0 gives 240 px, and the cast
        // below truncates any fraction.
        float widthInPX = w * context.getResources().getDisplayMetrics().density;
        // Each bind replaces the layout params with a fresh set; height is used as given, with no
        // scaling.
        _rootView.setLayoutParams(new LinearLayout.LayoutParams((int) widthInPX, height));

        if (showSeparator) {
            _separator.setVisibility(View.VISIBLE);
            _separator.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            // An alpha of 51 out of 255 makes the separator about 20% opaque.
            _separator.getBackground().setAlpha(51);
        } else {
            _separator.setVisibility(View.GONE);
        }
        _sectionHeaderLabel.setText(sectionHeader);
        // Text and color are set even when the header is not shown. INVISIBLE, unlike GONE, keeps
        // the label's space in the layout, so hiding it does not shift the rest of the cell.
        _sectionHeaderLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        if (showSectionHeader) {
            _sectionHeaderLabel.setVisibility(View.VISIBLE);
        } else {
            _sectionHeaderLabel.setVisibility(View.INVISIBLE);
        }

        _iconImageView.setImageDrawable(event.getIcon(context));

        _nameLabel.setText(event.getName(context));
        _timeLabel.setText(event.getShortDisplayTime(context));
        _dottedLine.setColorFilter(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        if (highlighted) {
            int grey69 = _rootView.getResources().getColor(R.color.wp_Grey69);
            _rootView.setBackgroundColor(grey69);
            // An alpha of 25 out of 255 gives a roughly 10% grey wash.
            _rootView.getBackground().setAlpha(25);
            // When highlighted, the dashed image is removed and the line becomes a solid tinted
            // bar at half opacity. The else branch restores the dashed image, a clear background
            // and full alpha.
            _dottedLine.setImageDrawable(null);
            _dottedLine.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
            _dottedLine.setAlpha(0.5f);

            _nameLabel.setTextColor(grey69);
            _timeLabel.setTextColor(grey69);

        } else {
            int clearTint = _rootView.getResources().getColor(R.color.wp_Clear);
            _rootView.setBackgroundColor(clearTint);

            // Restores the dashed drawable, because a highlighted bind on this reused holder may
            // have set it to null.
            _dottedLine.setImageDrawable(_rootView.getResources().getDrawable(R.drawable.dashed_line));
            _dottedLine.setBackgroundColor(clearTint);
            _dottedLine.setAlpha(1.0f);

            _nameLabel.setTextColor(_rootView.getResources().getColor(R.color.wp_Black));
            _timeLabel.setTextColor(_rootView.getResources().getColor(R.color.wp_Black));
        }
    }

    /**
     * React to font size changes and adjust cell size accordingly
     */
    public static float getScaledWidth(Context context) {
        // The base width is 120 dp, scaled only when fontScale exceeds 1. For example, a fontScale
        // of 1.3 gives 156 dp, while scales of 1 or below, or a missing context or configuration,
        // keep 120.
        float w = 120;
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null &&
                context.getResources().getConfiguration().fontScale > 1) {
            float fontScale = context.getResources().getConfiguration().fontScale;
            w = 120 * fontScale;
        }
        return w;
    }
}
