/*
 * A RecyclerView holder that builds an EventDetailsHeaderView in code, adds it to a container in
 * the item layout, and binds events through it with the current organization's theme.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

public class EventDetailsHeaderViewHolder extends RecyclerView.ViewHolder {

    private EventDetailsHeaderView _headerView;
    private View _rootView;

    public EventDetailsHeaderViewHolder(View itemView) {
        super(itemView);
        _rootView = itemView;
        // The item layout must contain a LinearLayout with this id; otherwise findViewById returns
        // null and the addView below fails.
        LinearLayout parentLayout = itemView.findViewById(R.id.event_details_header_view_holder);
        _headerView = new EventDetailsHeaderView(itemView.getContext());

        parentLayout.addView(_headerView);
    }

    public void bindToEvent(ITimelineEvent event) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // Apply the branded background color if the organization has a theme
        if (theme != null) {
            _rootView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The theme looked up once above goes to the two-argument overload, so the root and the
        // header use the same theme and the header does no second lookup.
        _headerView.bindToEvent(event, theme);
    }
}
