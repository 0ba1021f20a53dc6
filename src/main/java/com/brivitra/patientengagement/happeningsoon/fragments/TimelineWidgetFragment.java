/*
 * Hosts a horizontal timeline: it reads a timeline delegate from its arguments, wraps it in a
 * TimelineAdapter, and asks the delegate to load data once the view exists. The delegate reports
 * back through one of two Runnables. On success the fragment hides the loading indicator, measures
 * the tallest event card, refreshes the list and scrolls to the first event outside the leading
 * past sections. On failure the component host gets a chance to handle the error before a generic
 * error label is shown. The adapter and this fragment share the same delegate, so the list shows
 * whatever sections the delegate holds after loading.
 */
package com.brivitra.patientengagement.happeningsoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;

import java.util.ArrayList;

/**
 * Used to display a timeline in the Happening Soon component.
 */
public class TimelineWidgetFragment extends Fragment {
    /**
     * Keys under which getInstance stores its two values in the fragment's arguments Bundle.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = ".happeningSoon.TimelineWidgetFragment#EncounterContext";
    private static final String KEY_DELEGATE = ".happeningSoon.TimelineWidgetFragment#Delegate";

    private ITimelineDelegate _delegate;

    private View _loadingIndicator;
    private TextView _errorTextView;
    private RecyclerView _timelineRecyclerView;
    private TimelineAdapter _adapter;
    /**
     * Parent view passed to onCreateView, kept so the adapter can inflate throwaway cards against
     * it when measuring; it can be null, and then the adapter skips measurement.
     */
    private ViewGroup _container;

    /**
     * Creates an instance of the fragment
     * @param encounterContext The EncounterContext to use
     * @param delegate The delegate for the timeline
     * @return An instance of this fragment
     */
    public static TimelineWidgetFragment getInstance(EncounterContext encounterContext, ITimelineDelegate delegate) {
        // Both values go into the arguments Bundle so they survive the fragment being recreated,
        // which is why the delegate must be Parcelable.
        TimelineWidgetFragment timelineWidgetFragment = new TimelineWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        bundle.putParcelable(KEY_DELEGATE, delegate);
        timelineWidgetFragment.setArguments(bundle);
        return timelineWidgetFragment;
    }

    /**
     * Finds the host that launches popups and handles failures: the parent fragment is checked
     * first, then the hosting context, and null is returned when neither implements
     * IComponentHost.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_widget_fragment, container, false);
        _container = container;
        Bundle bundle = getArguments();

        // Without arguments there is no delegate to read, so creation fails here instead of at the
        // first delegate call.
        if (bundle == null) {
            throw new IllegalStateException("No delegate for the Timeline Widget");
        }

        _delegate = bundle.getParcelable(KEY_DELEGATE);

        // The adapter is built here but attached in onViewCreated, once the RecyclerView has been
        // found; it holds the same delegate instance as this fragment.
        _adapter = new TimelineAdapter(_delegate, getComponentHost(), getContext());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _loadingIndicator = view.findViewById(R.id.timeline_loading);
        _errorTextView = view.findViewById(R.id.timeline_error_label);
        _timelineRecyclerView = view.findViewById(R.id.timeline_recycler_view);
        _timelineRecyclerView.setAdapter(_adapter);
        _timelineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Until a load finishes only the loading indicator is visible; loadData runs last so its
        // callbacks find every view already looked up.
        showLoadingIndicator();
        hideTimeline();
        loadData();
    }

    private void loadData() {
        // Each Runnable only forwards to this fragment's handler; the context is passed on for the
        // delegate's own use.
        _delegate.loadData(new Runnable() {
            @Override
            public void run() {
                onLoadSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                onLoadFailure();
            }
        }, getContext());
    }

    private void onLoadFailure() {
        hideLoadingIndicator();

        // The host gets first say on the failure; the generic label appears only when a host
        // exists and reports that it did not handle it, so with no host only the hidden indicator
        // changes.
        if (getComponentHost() != null && !getComponentHost().handleWebServiceTaskFailed(null)) {
            // Show generic error label
            if (getContext() != null) {
                showErrorLabel(getContext().getString(R.string.wp_generic_servererror));
            }
        }
    }

    private void onLoadSuccess() {
        hideLoadingIndicator();
        // The list is made visible on every success, even an empty one, with the empty-schedule
        // message shown alongside it.
        showTimeline();

        if (_delegate.getSections() != null && _delegate.getSections().size() > 0) {
            hideErrorLabel();
            // The height must be computed before the refresh, because onBindViewHolder passes the
            // stored largest height to each card; the scroll comes after so the positions exist.
            _adapter.calculateMaxHeight(_container);
            reloadTimeline();
            scrollToNow();
        } else {
            // No events to display, so we display the error message
            if (getContext() != null) {
                showErrorLabel(getString(R.string.wp_happening_soon_empty_schedule));
            }
        }
    }

    /**
     * Reloads the timeline
     */
    private void reloadTimeline() {
        _timelineRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Scroll to the current time, which is the number of events in the leading sections that are in the past, added together.
     */
    private void scrollToNow() {
        if (_delegate == null || _delegate.getSections() == null) {
            return;
        }

        ArrayList<TimelineSection> sections = _delegate.getSections();

        if (sections.size() > 0) {
            // Counts the events in the leading run of past sections, stopping at the first null or
            // non-past section; past sections of 3 and 2 events followed by an upcoming one give
            // position 5, the first upcoming event.
            int firstNotPastEvent = 0;
            for (int i = 0; i < sections.size() && sections.get(i) != null && sections.get(i).getIsPast(); i++) {
                firstNotPastEvent += sections.get(i).getEvents().size();
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) _timelineRecyclerView.getLayoutManager();
            if (getContext() != null && getContext().getResources() != null) {
                // Places that event 60 dp, converted to pixels, from the start edge, leaving that
                // much room before it for the previous card.
                layoutManager.scrollToPositionWithOffset(firstNotPastEvent, ((int) UiUtil.convertDPtoPX(getContext(), 60)));
            }
        }
    }

    /**
     * Show the error label
     */
    private void showErrorLabel(String label) {
        _errorTextView.setVisibility(View.VISIBLE);
        _errorTextView.setText(label);
    }

    /**
     * Hides the error label
     */
    private void hideErrorLabel() {
        _errorTextView.setVisibility(View.GONE);
    }

    /**
     * Shows the loading indicator
     */
    private void showLoadingIndicator() {
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading indicator
     */
    private void hideLoadingIndicator() {
        _loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Hides the timeline
     */
    private void hideTimeline() {
        _timelineRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the timeline
     */
    private void showTimeline() {
        _timelineRecyclerView.setVisibility(View.VISIBLE);
    }
}
