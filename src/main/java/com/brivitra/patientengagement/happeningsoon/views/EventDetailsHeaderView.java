/*
 * Inflates a header layout into itself, caches its three labels once at construction, and fills
 * them from a timeline event on each bind. The one-argument bindToEvent looks up the current
 * organization's theme and hands it, or null, to the two-argument overload, which does all the
 * work. Theme colors are applied only when a theme is present, and the time label is hidden when
 * it is blank or repeats the day text.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

public class EventDetailsHeaderView extends ConstraintLayout {

    private TextView _eventDetailsTitleLabel;
    private TextView _eventDetailsDayLabel;
    private TextView _eventDetailsTimeLabel;


    public EventDetailsHeaderView(Context context) {
        super(context);
        // init must run before getViews: findViewById can only find the labels once the layout has
        // been inflated into this view, and in the other order all three fields would stay null.
        init();
        getViews();
    }

    private void init(){
        // Passing this as the root attaches the inflated layout's views as children of this
        // header, so they can be found later with this.findViewById.
        inflate(getContext(), R.layout.event_details_header, this);
    }

    private void getViews(){
        _eventDetailsTitleLabel = this.findViewById(R.id.event_details_title_label);
        _eventDetailsDayLabel = this.findViewById(R.id.event_details_day_label);
        _eventDetailsTimeLabel = this.findViewById(R.id.event_details_time_label);

    }

    public void bindToEvent(ITimelineEvent event) {
        // Walks from context to organization to theme and stops at the first null, so a missing
        // session or organization gives a null theme instead of an exception.
        OrganizationContext orgContext = ContextProvider.get().getContext();
        IPETheme theme = null;
        if(orgContext != null){
            IPEOrganization org = orgContext.getOrganization();
            if(org != null){
                theme = org.getTheme();
            }
        }
        bindToEvent(event, theme);
    }

    public void bindToEvent(ITimelineEvent event, IPETheme theme) {

        // Apply organization branding to the header background and event title label
        if(theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _eventDetailsTitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        Context context = getContext();

        String eventName = event.getName(context);
        _eventDetailsTitleLabel.setText(eventName);

        _eventDetailsDayLabel.setText(event.getDisplayDay(context));

        if(theme != null) {
            // Without a theme, the day and time labels are not recolored and keep whatever color
            // they already had.
            _eventDetailsDayLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SubtleTextColor));
            _eventDetailsTimeLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        }

        String eventTime = event.getLongDisplayTime(context);

        // Remove the time label if there is no time
        if (!StringUtils.isNullOrWhiteSpace(eventTime)) {
            // Visibility is set in both branches because a later bind may need to show a label
            // that an earlier bind hid.
            _eventDetailsTimeLabel.setVisibility(VISIBLE);
            _eventDetailsTimeLabel.setText(eventTime);
        } else {
            _eventDetailsTimeLabel.setVisibility(GONE);
        }

        // If the day label text is equal to the time label text then
        // remove the time label, as they are the same
        if(StringUtils.isEqual(_eventDetailsDayLabel.getText().toString(), _eventDetailsTimeLabel.getText().toString())) {
            // The check reads the labels' current text, not eventTime. When eventTime is blank,
            // the time label still holds its earlier text, but it is already hidden. For example,
            // a day of "Today" and a time of "Today" leaves only the day label visible.
            _eventDetailsTimeLabel.setVisibility(GONE);
        }
    }
}
