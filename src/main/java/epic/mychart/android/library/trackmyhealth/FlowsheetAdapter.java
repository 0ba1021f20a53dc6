/*
 * RecyclerView adapter over one list of flowsheets in which FlowsheetSectionHeader entries are
 * shown as section headers and every other entry as a tappable flowsheet cell. getItemViewType
 * chooses the kind with an instanceof test, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder casts the holder to match. Tapping a cell opens the detail screen for that
 * flowsheet, using the holder's context.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.List;

/**
 * Adapter used to hold flowsheets.
 */
class FlowsheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    /**
     * Held by reference, so changes made by the caller need a notify call before the list shows
     * them.
     */
    private List<Flowsheet> _flowsheets;

    public FlowsheetAdapter(List<Flowsheet> flowsheets) {
        _flowsheets = flowsheets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled here; getItemViewType returns
        // only those two.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                View cellView = inflater.inflate(R.layout.wp_tmh_flowsheet_cell, parent, false);
                holder = new FlowsheetViewHolder(cellView);
                break;
            }
            case VIEW_TYPE_HEADER: {
                View headerView = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                holder = new SectionHeaderViewHolder(headerView);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Flowsheet flowsheet = _flowsheets.get(position);
        if (flowsheet instanceof FlowsheetSectionHeader) {
            // This cast matches the holder built for VIEW_TYPE_HEADER, since getItemViewType uses
            // the same instanceof test.
            SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder)holder;
            headerViewHolder.bindHeader(((FlowsheetSectionHeader)flowsheet).getTitle());
        } else {
            FlowsheetViewHolder cellViewHolder = (FlowsheetViewHolder)holder;

            // The click starts the detail screen from the holder's own context.
            cellViewHolder.bindFlowsheet(flowsheet, new FlowsheetViewHolder.IOnFlowsheetClickListener() {
                @Override
                public void onClick(Flowsheet flowsheet) {
                    FlowsheetViewHolder flowsheetViewHolder = (FlowsheetViewHolder)holder;
                    startFlowsheetDetailActivity(flowsheetViewHolder.getContext(), flowsheet);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return _flowsheets.size();
    }

    @Override
    public int getItemViewType(int position) {
        Flowsheet flowsheet = _flowsheets.get(position);
        int type = VIEW_TYPE_ITEM;

        if (flowsheet instanceof  FlowsheetSectionHeader) {
            type = VIEW_TYPE_HEADER;
        }

        return type;
    }

    private void startFlowsheetDetailActivity(Context context, Flowsheet flowsheet) {
        // FlowsheetDetailActivity.makeIntent builds the intent that carries the chosen flowsheet.
        Intent intent = FlowsheetDetailActivity.makeIntent(context, flowsheet);
        context.startActivity(intent);
    }
}
