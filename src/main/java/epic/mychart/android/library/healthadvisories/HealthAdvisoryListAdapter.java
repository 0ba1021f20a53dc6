/*
 * Shows a flat list that mixes section headers, which are the DummyHealthAdvisory entries, with
 * topic rows in a RecyclerView. getItemViewType picks a type with instanceof, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder on the same instanceof test,
 * so the entry at a position and its holder always agree. Topic rows get their text and color from
 * HealthAdvisoryDisplayManager and their actions from HealthAdvisoryUtils. The list is kept by
 * reference, so the caller's list is the one that is read.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AndroidApi;

import java.util.List;

public class HealthAdvisoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * These are the only two values getItemViewType returns, and so the only ones
     * onCreateViewHolder has to handle.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private Context _context;
    private List<HealthAdvisory> _items;

    public HealthAdvisoryListAdapter(Context context, List<HealthAdvisory> items)
    {
        _context = context;
        _items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(_context);
        View view;
        switch(viewType)
        {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.wp_had_header, parent,false);
                return new DummyHealthAdvisoryViewHolder(view);
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.wp_had_item, parent, false);
                return new HealthAdvisoryViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HealthAdvisory item = _items.get(position);
        if (item instanceof DummyHealthAdvisory)
        {
            DummyHealthAdvisory dummyHealthAdvisory = (DummyHealthAdvisory) item;
            DummyHealthAdvisoryViewHolder viewHolder = ((DummyHealthAdvisoryViewHolder)holder);
            // The half padding is converted to whole pixels by rounding. The overdue header is set
            // up without it, while the due, not-due and pending headers receive it. A header with
            // none of the four flags is bound without any setup.
            int padding = Math.round(_context.getResources().getDimension(R.dimen.wp_general_padding_half));
            if(dummyHealthAdvisory.isOverdue())
                viewHolder.setup(R.string.wp_advisory_over_due);
            else if(dummyHealthAdvisory.isDue())
                viewHolder.setup(R.string.wp_advisory_due, padding);

            else if(dummyHealthAdvisory.isNotDueYet()){
                viewHolder.setup(R.string.wp_advisory_not_due, padding);
            }
            else if(dummyHealthAdvisory.isPending()){
                viewHolder.setup(R.string.wp_advisory_pending, padding);
            }
        }
        else
        {
            HealthAdvisoryViewHolder healthAdvisoryViewHolder = (HealthAdvisoryViewHolder)holder;
            String advisoryName = item.getName();
            HealthAdvisory topicOrGroup = item;
            HealthAdvisory.Status topicStatus = topicOrGroup.getStatus();
            // The last-done text is built before the display strings. getDisplayStrings may then
            // clear this builder when an update is pending.
            StringBuilder lastCompletedOn = new StringBuilder(HealthAdvisoryDisplayManager.getLastDoneText(topicOrGroup,_context));
            buildHealthAdvisoryViewHolder(healthAdvisoryViewHolder, advisoryName, topicOrGroup, topicStatus, lastCompletedOn);
        }
    }

    /**
     * Populates the view holder for an individual topic.
     *
     * @param healthAdvisoryViewHolder    The ViewHolder that we are displaying the information in.
     * @param name                        The name of the topic.
     * @param topicOrGroup      The topic to display.
     * @param topicStatus       The status of the topic.
     * @param lastCompletedOn   The last done text for the topic.
     */
    private void buildHealthAdvisoryViewHolder(HealthAdvisoryViewHolder healthAdvisoryViewHolder, String name,
                                          HealthAdvisory topicOrGroup, HealthAdvisory.Status topicStatus,
                                          StringBuilder lastCompletedOn)
    {
        StringBuilder status = new StringBuilder();
        StringBuilder date = new StringBuilder();
        int colorResId;
        // The starting Unknown color stays in place whenever getDisplayStrings leaves the color
        // alone, which happens for a pending update or an unrecognized status.
        MutableInt statusColorTracker = new MutableInt(R.color.wp_HealthAdvisory_Unknown);
        HealthAdvisoryDisplayManager.getDisplayStrings(topicOrGroup, _context, status, date, statusColorTracker, lastCompletedOn);
        colorResId = statusColorTracker.value;

        //Get valid actions for the topic
        HealthAdvisoryUtils.HealthAdvisoryActions validActions = HealthAdvisoryUtils.getCurrentTopicActions(topicOrGroup);
        // The color resource ID is resolved to an actual color here, and the topic ID goes to the
        // holder with the actions.
        healthAdvisoryViewHolder.setup(name, lastCompletedOn.toString(), status.toString(), AndroidApi.getColor(_context.getResources(), colorResId), topicOrGroup.getTopicId(), validActions);
    }

    @Override
    public int getItemCount()
    {
        return _items.size();
    }
    @Override
    public int getItemViewType(int position){
        // The view type is decided by the entry's class alone, so header entries must be
        // DummyHealthAdvisory instances.
        HealthAdvisory item = _items.get(position);
        if(item instanceof DummyHealthAdvisory)
            return VIEW_TYPE_HEADER;
        else
            return VIEW_TYPE_ITEM;
    }

}
