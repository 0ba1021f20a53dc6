package com.brivitra.patientengagement.happeningsoon.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;
import com.brivitra.patientengagement.happeningsoon.views.TimelineEventViewHolder;

import java.util.ArrayList;

/**
 * A recycler adapter that displays the {@link ITimelineEvent}s of the delegate's sections, in order,
 * each in a {@link TimelineEventViewHolder}.
 */
class TimelineAdapter extends RecyclerView.Adapter<TimelineEventViewHolder> {
    /**
     * Shares the fragment's delegate, so sections replaced by a later load are read on the next
     * bind or count, with no copy kept here.
     */
    private ITimelineDelegate _delegate;
    private IComponentHost _componentHost;
    private Context _context;

    /**
     * Only ever grows: calculateMaxHeight raises it and nothing lowers it. It is passed to every
     * bind so all items get the same height.
     */
    private int _largestViewHolderHeight = 0;

    TimelineAdapter(ITimelineDelegate delegate, IComponentHost componentHost, Context context) {
        _delegate = delegate;
        _componentHost = componentHost;
        _context = context;
    }

    /**
     * Creates a new {@link TimelineEventViewHolder} from the timeline event layout
     *
     * @param parent The parent for the {@link TimelineEventViewHolder} being created
     * @param i      The ViewType for the {@link TimelineEventViewHolder} being created
     * @return The created {@link TimelineEventViewHolder}
     */
    @Override
    public TimelineEventViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.timeline_event, parent, false);

        return new TimelineEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimelineEventViewHolder holder, int position) {
        // Returns null when the position lies past all sections. The bind is then skipped and the
        // holder keeps whatever it showed last.
        TimelineSection section = getSectionForPosition(position);
        if (section == null) {
            return;
        }

        final ITimelineEvent timelineEvent = getEventAtPosition(position);
        Boolean isFirstEvent = isFirstEventInSection(timelineEvent);
        // The first item in the list never gets the card above, even though it starts a section.
        Boolean shouldDisplayCardAbove = isFirstEvent && position > 0;
        // Theme is null when there is no session context or organization. bindToEvent must accept
        // a null theme.
        IPETheme theme = ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null ? ContextProvider.get().getContext().getOrganization().getTheme() : null;


        if(_delegate.canTapOn(timelineEvent)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _delegate.didTapOn(timelineEvent, _componentHost);
                }
            });
        }
        else {
            // Ensure a reused view holder has no click listener left over from a previous event
            holder.itemView.setOnClickListener(null);
        }

        holder.bindToEvent(timelineEvent, section.getIsPast(), theme, isFirstEvent, shouldDisplayCardAbove, section.getLabel(), _largestViewHolderHeight);
    }

    @Override
    public int getItemCount() {
        // Null delegate or null sections count as an empty list. Otherwise the total is the sum of
        // all section sizes, e.g. sections of 2 and 3 give 5.
        if (_delegate == null || _delegate.getSections() == null) {
            return 0;
        }

        ArrayList<TimelineSection> sections = _delegate.getSections();
        if (sections == null) {
            return 0;
        }

        int size = 0;
        for (TimelineSection section : sections) {
            size += section.getEvents().size();
        }
        return size;
    }

    /**
     * Get the schedule event at a position (index)
     *
     * @param position The position of the schedulable event to get
     * @return The schedulable event at the specified index
     */
    private ITimelineEvent getEventAtPosition(int position) {
        if (_delegate.getSections() == null) {
            return null;
        }

        // Flattens sections in order until the position is reached. With sizes 2 and 3, position 3
        // is not reached after the first section (2 events). It is reached after the second (5
        // events) and returns that section's second event.
        ArrayList<ITimelineEvent> accumulator = new ArrayList<>();
        for (TimelineSection section : _delegate.getSections()) {
            accumulator.addAll(section.getEvents());
            if (accumulator.size() > position) {
                return accumulator.get(position);
            }
        }

        return null;
    }

    private TimelineSection getSectionForPosition(int position) {
        if (_delegate.getSections() == null) {
            return null;
        }

        // Running end index of each section. With sizes 2 and 3, positions 0-1 map to the first
        // section and 2-4 to the second.
        int accumulator = 0;
        for (TimelineSection section : _delegate.getSections()) {
            accumulator += section.getEvents().size();

            if (position < accumulator) {
                return section;
            }
        }

        return null;
    }

    private boolean isFirstEventInSection(ITimelineEvent event) {
        if (_delegate.getSections() == null) {
            return false;
        }

        for (TimelineSection section : _delegate.getSections()) {
            // Every section must hold at least one event, because get(0) is called on each one.
            // Matching uses equals, so an event equal to another section's first event also counts
            // as first.
            if (section.getEvents().get(0).equals(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the maximum height among all the view holders and save it to apply to all children of recycler view
     * This is done to prevent recycler view from re-measuring as view holders get re-binded.
     *
     * @param container A parent view of recycler view, should be used for inflating views for measurement
     */
    void calculateMaxHeight(ViewGroup container) {
        // Must run after the sections are loaded and before the adapter is notified, so bound
        // items already see the final height.
        if (_context == null || container == null || _delegate.getSections() == null) {
            return;
        }
        for (TimelineSection section : _delegate.getSections()) {
            for (ITimelineEvent event : section.getEvents()) {
                int height = calculateHeight(event, _context, container, section);
                if (height > _largestViewHolderHeight) {
                    _largestViewHolderHeight = height;
                }
            }
        }
    }

    /**
     * Calculates the height of view holder for given event
     *
     * @param event     The event to calculate
     * @param context   The context to use
     * @param container A parent view of recycler view, used for inflating views for measurement
     * @param section   The timeline section this event belongs to, used for its past state and label
     * @return The height to be used if this view needs to be measured
     */
    private int calculateHeight(ITimelineEvent event, Context context, ViewGroup container, TimelineSection section) {
        // make a temp view holder to be measured
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        TimelineEventViewHolder timelineEventViewHolder = new TimelineEventViewHolder(layoutInflater.inflate(R.layout.timeline_event, container, false));
        IPETheme theme = ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null ? ContextProvider.get().getContext().getOrganization().getTheme() : null;
        // Measured as a first event with no card above, with the current maximum passed in, so the
        // result reflects the event's own content.
        timelineEventViewHolder.bindToEvent(event, section.getIsPast(), theme, true, false, section.getLabel(), _largestViewHolderHeight);

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) UiUtil.convertDPtoPX(context, TimelineEventViewHolder.getScaledWidth(context)), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED height with an EXACTLY width lets the view report its natural height for
        // that width.
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        timelineEventViewHolder.itemView.measure(widthMeasureSpec, heightMeasureSpec);
        return timelineEventViewHolder.itemView.getMeasuredHeight();
    }
}
