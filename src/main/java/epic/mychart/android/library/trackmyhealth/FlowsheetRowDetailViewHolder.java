/*
 * Fills one reading cell with its date, time, one or two values, metadata, accessibility
 * description and a background that marks editability, and reports taps through a listener.
 * `bindFlowsheetRowDetail` stores the flowsheet, row, reading and listener, and `onClick` hands
 * those same objects back. Until the first bind, a tap does nothing, because the listener is still
 * null. Since RecyclerView reuses holders, every bind sets or hides each view explicitly, so
 * nothing shown for an earlier reading carries over.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * The ViewHolder for a single cell in the FlowsheetRowDetailFragment RecyclerView.
 */
class FlowsheetRowDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * `_root` is the clickable area; it also carries the screen-reader description and the
     * editability background.
     */
    private View _root;
    private TextView _dateView;
    private TextView _timeView;
    private TextView _readingView;
    private TextView _slashView;
    private TextView _readingView2;

    private TextView _metadataView;

    /**
     * These three fields and `_listener` are replaced on every bind and are only read back in
     * `onClick`.
     */
    private Flowsheet _flowsheet;
    private FlowsheetRowWithReadings _rowWithReadingsFull;
    private FlowsheetReading _reading;

    private IOnFlowsheetRowDetailClickListener _listener;

    public FlowsheetRowDetailViewHolder(@NonNull View itemView) {
        super(itemView);
        _root = itemView.findViewById(R.id.wp_flowsheet_row_detail_root);
        _dateView = itemView.findViewById(R.id.wp_flowsheet_row_date);
        _timeView = itemView.findViewById(R.id.wp_flowsheet_row_time);
        _readingView = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading);
        _slashView = itemView.findViewById(R.id.wp_flowsheet_row_detail_slash);
        _readingView2 = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading2);
        _metadataView = itemView.findViewById(R.id.wp_flowsheet_row_detail_metadata);

        // Clicks are registered once here, while the target data changes with each bind.
        _root.setOnClickListener(this);
    }

    /**
     * Binds a reading to this viewholder.
     */
    void bindFlowsheetRowDetail(@NonNull Flowsheet flowsheet,
                                @NonNull FlowsheetRowWithReadings rowWithReadingsFull,
                                @NonNull FlowsheetReading reading,
                                @NonNull IOnFlowsheetRowDetailClickListener listener) {
        _flowsheet = flowsheet;
        _rowWithReadingsFull = rowWithReadingsFull;
        _reading = reading;
        _listener = listener;

        // First, set content descriptions.  They will be used if the user uses screen readers
        if (!StringUtils.isNullOrWhiteSpace(reading.getPrimaryMetadataValue(getContext()))) {
            // With metadata, the description is formatted from five values: adjusted row name,
            // spoken reading value, metadata, date without time or year, then time.
            _root.setContentDescription(getContext().getString(R.string.wp_trackmyhealth_flowsheet_cell_reading_metadata_new,
                    rowWithReadingsFull.getAdjustedRowName(),
                    reading.getAccessibilityReadingValue(getContext(), rowWithReadingsFull.getDecimals()),
                    reading.getPrimaryMetadataValue(getContext()),
                    DateUtil.dateToString(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR),
                    DateUtil.dateToString(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.TIME)));
        } else {
            // Without metadata (null or only whitespace), the same string is built minus the
            // metadata argument.
            _root.setContentDescription(getContext().getString(R.string.wp_trackmyhealth_flowsheet_cell_reading_new,
                    rowWithReadingsFull.getAdjustedRowName(),
                    reading.getAccessibilityReadingValue(getContext(), rowWithReadingsFull.getDecimals()),
                    DateUtil.dateToString(getContext(),reading.getInstantTaken(), DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR),
                    DateUtil.dateToString(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.TIME)));
        }
        if (reading.isAbnormal()) {
            // The abnormal notice is appended after the text above has been set, so it applies to
            // either variant.
            _root.setContentDescription(_root.getContentDescription() + getContext().getString(R.string.wp_trackmyhealth_flowsheet_cell_contains_abnormal_data));
        }

        // Fill in date and time
        _dateView.setText(DateUtil.dateToString(getContext(),
                reading.getInstantTaken(),
                DateUtil.DateFormatType.DAY_IN_WEEK_AND_MONTH));
        _timeView.setText(DateUtil.dateToString(getContext(),
                reading.getInstantTaken(),
                DateUtil.DateFormatType.TIME));

        // Set main readings
        _readingView.setTextColor(FlowsheetHelper.getTextColor(getContext(), reading.isAbnormal()));
        // Both values use the row's decimal count, so every reading in a row shows the same
        // precision.
        _readingView.setText(reading.getReadingValue(true, rowWithReadingsFull.getDecimals()));

        // A two-value reading is shown as first value, slash, second value, each coloured by its
        // own abnormal flag.
        boolean hasTwoReadings = reading instanceof FlowsheetTwoReadings;
        if (hasTwoReadings) {
            _slashView.setVisibility(View.VISIBLE);
            _readingView2.setVisibility(View.VISIBLE);
            _readingView2.setTextColor(FlowsheetHelper
                    .getTextColor(getContext(), ((FlowsheetTwoReadings)reading).isAbnormal2()));
            _readingView2.setText(((FlowsheetTwoReadings)reading).getReadingValue2(true, rowWithReadingsFull.getDecimals()));
        } else {
            // The slash and second value must be hidden again here, because a recycled holder may
            // have shown a two-value reading before.
            _slashView.setVisibility(View.GONE);
            _readingView2.setVisibility(View.GONE);
        }

        // Set metadata text
        String primaryMetadataValue = reading.getPrimaryMetadataValue(getContext());
        // Here only null hides the metadata view; a whitespace-only value is shown, although the
        // content description above treats it as absent.
        if (primaryMetadataValue != null) {
            _metadataView.setText(primaryMetadataValue);
            _metadataView.setVisibility(View.VISIBLE);
        } else {
            _metadataView.setVisibility(View.GONE);
        }

        // Check to see if the reading is editable
        boolean isReadingEditable = reading.isEditable();
        // As in the adapter's click handling, either value being editable makes the whole cell
        // count as editable.
        if (!isReadingEditable && hasTwoReadings) {
            isReadingEditable = ((FlowsheetTwoReadings)reading).isEditable2();
        }
        _root.setBackgroundResource(isReadingEditable ? R.color.wp_tmh_row_editable : R.color.wp_tmh_row_noneditable);
    }

    private Context getContext() {
        // Any child view would give the same context; the date view is just used to reach it.
        return _dateView.getContext();
    }

    @Override
    public void onClick(View view) {
        // The listener is null until the first bind, so early taps are ignored.
        if (_listener != null) {
            _listener.onClick(_flowsheet, _rowWithReadingsFull, _reading);
        }
    }

    /**
     * The listener receives the flowsheet, row and reading captured at the last bind.
     */
    interface IOnFlowsheetRowDetailClickListener {
        void onClick(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading reading);
    }
}
