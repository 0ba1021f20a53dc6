package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;

import java.util.ArrayList;

/**
 * A delegate for timeline data
 */
public interface ITimelineDelegate extends Parcelable  {
    /**
     * Data used to populate 'happening soon' timeline view
     *
     * @return list of sections ordered by time in ascending order
     */
    ArrayList<TimelineSection> getSections();

    /**
     * Loads timeline sections data
     * @param onSuccessHandler Handler that should be called when load operation succeeds
     * @param onFailureHandler Handler that should be called when load operation fails
     * @param context The context
     */
    void loadData(Runnable onSuccessHandler, Runnable onFailureHandler, Context context);

    /**
     *
     * @param event selected timeline event
     * @param componentHost host that is responsible for loading component for selected event
     */
    void didTapOn(ITimelineEvent event, IComponentHost componentHost);

    /**
     *
     * @param event selected timeline event
     * @return boolean value if the event can be selected or not.
     */
    Boolean canTapOn(ITimelineEvent event);
}
