/*
 * Shows the readings of one flowsheet row as a list in which section-header entries and reading
 * entries share the same `_readings` list, so headers take up positions alongside readings.
 * `getItemViewType` picks header or item by whether the entry is a
 * `FlowsheetReadingSectionHeader`, `onCreateViewHolder` inflates the matching layout, and
 * `onBindViewHolder` binds it. Tapping a reading cell collects the related readings for that
 * reading's instant. It then starts `AddFlowsheetReadingsActivity` from the fragment for a result.
 * The list is stored by reference, so callers that change it must notify the adapter.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * An adapter for a detail screen for a single FlowsheetRow.
 */
class FlowsheetRowDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type codes link `getItemViewType` to `onCreateViewHolder`; the switch there
     * must handle every value `getItemViewType` can return.
     */
    private final static int VIEW_TYPE_ITEM = 1;
    private final static int VIEW_TYPE_HEADER = 2;

    private Flowsheet _flowsheet;
    private FlowsheetRowWithReadings _rowWithReadingsFull;
    private List<FlowsheetReading> _readings;
    private Fragment _fragment;

    public FlowsheetRowDetailAdapter(@NonNull Fragment fragment,
                                     @NonNull Flowsheet flowsheet,
                                     @NonNull FlowsheetRowWithReadings rowWithReadingsFull,
                                     @NonNull List<FlowsheetReading> readings) {
        _fragment = fragment;
        _flowsheet = flowsheet;
        _rowWithReadingsFull = rowWithReadingsFull;
        _readings = readings;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // `viewType` is only what `getItemViewType` produced for some position, so it is always
        // one of the two constants.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View sectionView = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(sectionView);
            case VIEW_TYPE_ITEM:
                View itemView = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                return new FlowsheetRowDetailViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position indexes straight into `_readings`, headers included, so a header at index 0
        // shifts the first real reading to index 1.
        FlowsheetReading reading = _readings.get(position);
        // The holder's type matches this check because `getItemViewType` used the same
        // `instanceof` test, which makes the casts below hold.
        if (reading instanceof FlowsheetReadingSectionHeader) {
            FlowsheetReadingSectionHeader header = (FlowsheetReadingSectionHeader)reading;
            ((SectionHeaderViewHolder)holder).bindHeader(header.getTitle(_fragment.getContext()), _fragment.getContext());
        } else {
            ((FlowsheetRowDetailViewHolder)holder).bindFlowsheetRowDetail(_flowsheet, _rowWithReadingsFull, reading, new FlowsheetRowDetailViewHolder.IOnFlowsheetRowDetailClickListener() {
                @Override
                public void onClick(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading reading) {
                    // A two-value reading counts as editable if either value is, so the edit
                    // screen opens writable when only the second value can be changed.
                    boolean isReadingEditable = reading.isEditable();
                    if (!isReadingEditable && reading instanceof FlowsheetTwoReadings) {
                        FlowsheetTwoReadings twoReadings = (FlowsheetTwoReadings) reading;
                        isReadingEditable = twoReadings.isEditable2();
                    }

                    // The map returned for this reading's instant is passed whole to the activity,
                    // so the screen gets every reading tied to that instant and not just the
                    // tapped one.
                    HashMap<String, FlowsheetReading> readings = FlowsheetHelper.getRelatedReadings(flowsheet, reading.getInstantTaken());
                    // The last argument is the negation of `isReadingEditable`, so it is true only
                    // when neither value of the reading can be edited.
                    Intent readingsIntent = AddFlowsheetReadingsActivity.makeIntent(
                            _fragment.getContext(),
                            _flowsheet,
                            reading.getInstantTaken(),
                            readings,
                            !isReadingEditable);
                    // Starting from the fragment sends the result back to that fragment under
                    // `REQUEST_CODE_UPDATE_READINGS`, which is where updated readings can be
                    // handled.
                    _fragment.startActivityForResult(readingsIntent, FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes header entries, because they live in the same list as readings.
        return _readings.size();
    }

    @Override
    public int getItemViewType(int position) {
        FlowsheetReading currentReading = _readings.get(position);
        return currentReading instanceof FlowsheetReadingSectionHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }
}
