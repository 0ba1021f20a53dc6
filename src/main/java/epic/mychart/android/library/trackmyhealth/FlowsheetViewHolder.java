/*
 * Binds one Flowsheet to a list row: it shows the name as the title, a subtitle summarising the
 * flowsheet's rows, and optional start and end dates. The bound flowsheet and listener are stored
 * so that a tap on the root view reports that flowsheet. The subtitle is built group by group, and
 * related rows are collapsed into one label. Systolic and diastolic rows become a blood-pressure
 * label, and bolus and basal insulin rows become an insulin-delivery label. Entries are joined
 * with the list separator read in the constructor.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Map;

/**
 * Views are looked up once in the constructor and reused by each call to bindFlowsheet while the
 * RecyclerView recycles this holder.
 */
class FlowsheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    interface IOnFlowsheetClickListener {
        void onClick(Flowsheet flowsheet);
    }

    private View _root;
    private TextView _titleView;
    private TextView _subtitleView;
    private TextView _startDate;
    private View _startDateRoot;
    private TextView _endDate;
    private View _endDateRoot;

    /**
     * Primary list separator from CustomStrings; it is placed between subtitle entries.
     */
    private String _separator;

    private Flowsheet _flowsheet;
    private IOnFlowsheetClickListener _listener;

    public FlowsheetViewHolder(View itemView){
        super(itemView);

        _root = itemView.findViewById(R.id.wp_flowsheet_root);
        _titleView = (TextView) itemView.findViewById(R.id.wp_flowsheet_title);
        _subtitleView = (TextView) itemView.findViewById(R.id.wp_flowsheet_subtitle);
        _startDateRoot = itemView.findViewById(R.id.wp_flowsheet_start_date_root);
        _startDate = (TextView) itemView.findViewById(R.id.wp_flowsheet_start_date);
        _endDateRoot = itemView.findViewById(R.id.wp_flowsheet_end_date_root);
        _endDate = (TextView) itemView.findViewById(R.id.wp_flowsheet_end_date);

        // The whole item root is the click target, not just the title.
        _root.setOnClickListener(this);
        _separator = CustomStrings.get(itemView.getContext(), CustomStrings.StringType.ListSeparatorPrimary);
    }

    void bindFlowsheet(Flowsheet flowsheet, IOnFlowsheetClickListener listener){
        _flowsheet = flowsheet;
        _listener = listener;

        String title = _flowsheet.getName();
        String subtitle = getFlowsheetDetails(_flowsheet);

        _titleView.setText(title);
        // A blank summary hides the subtitle view instead of leaving an empty line, and a recycled
        // holder shows it again when the next flowsheet has one.
        if (!StringUtils.isNullOrWhiteSpace(subtitle)) {
            _subtitleView.setText(subtitle);
            _subtitleView.setVisibility(View.VISIBLE);
        } else {
            _subtitleView.setVisibility(View.GONE);
        }

        // Each date row is hidden when its date is null, so a flowsheet without an end date shows
        // only the start date.
        if (flowsheet.getStartDate() != null) {
            String startDate = DateUtil.dateToString(getContext(), flowsheet.getStartDate(),
                    DateUtil.DateFormatType.LONG);
            _startDate.setText(startDate);
            _startDateRoot.setVisibility(View.VISIBLE);
        } else {
            _startDateRoot.setVisibility(View.GONE);
        }

        if (flowsheet.getEndDate() != null) {
            String endDate = DateUtil.dateToString(getContext(), flowsheet.getEndDate(), DateUtil.DateFormatType.LONG);
            _endDate.setText(endDate);
            _endDateRoot.setVisibility(View.VISIBLE);
        } else {
            _endDateRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before the first bindFlowsheet call have no listener and are ignored.
        if(_listener != null){
            _listener.onClick(_flowsheet);
        }
    }

    public Context getContext(){
        return _root.getContext();
    }

    /* Returns a string for the details of the passed in Flowsheet. */
    private String getFlowsheetDetails(final Flowsheet flowsheet) {
        // Walks every row group in order, building a separator-joined list of row names and
        // collapsed labels.
        StringBuilder stringHolder = new StringBuilder();

        Map<String, FlowsheetRow> rowMap = flowsheet.getRowMap();

        boolean bloodPressureEnabled = flowsheet.hasBloodPressure();
        boolean insulinEnabled = flowsheet.hasInsulin();

        //Iterate through each group
        for (FlowsheetRowGroup group : flowsheet.getRowGroups()) {

            // The pairing flags are reset for each group, so a systolic row in one group and a
            // diastolic row in another never produce a blood-pressure label.
            boolean systolicEnabled = false;
            boolean diastolicEnabled = false;
            boolean bolusEnabled = false;
            boolean basalEnabled = false;

            //Iterate through each row in the current group
            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = rowMap.get(rowId);

                // Blood-pressure rows are collapsed only when the flowsheet has blood pressure;
                // otherwise they fall through and are listed by their own names.
                if (bloodPressureEnabled && (row.isSystolic() || row.isDiastolic())) {
                    if (row.isSystolic()) {
                        systolicEnabled = true;
                    } else if (row.isDiastolic()) {
                        diastolicEnabled = true;
                    }

                    //If both are true, then both Systolic and Diastolic rows have been found, write the string to the builder
                    if (systolicEnabled && diastolicEnabled) {
                        appendNewText(stringHolder, getContext().getString(R.string.wp_flowsheet_blood_pressure));

                        //Reset all booleans to false
                        systolicEnabled = diastolicEnabled = false;
                    }

                } else if(insulinEnabled && (row.isBolusInsulin() || row.isBasalInsulin())) {
                    if (row.isBolusInsulin()) {
                        bolusEnabled = true;
                    } else if (row.isBasalInsulin()) {
                        basalEnabled = true;
                    }

                    if (bolusEnabled && basalEnabled) {
                        appendNewText(stringHolder, getContext().getString(R.string.wp_trackmyhealth_insulin_delivery));

                        //Reset all booleans to false
                        bolusEnabled = basalEnabled = false;
                    }
                } else {
                    // Any other row contributes its own name.
                    appendNewText(stringHolder, row.getName());
                }
            }
        }

        return stringHolder.toString();
    }

    //Appends new text to the flowsheet string.
    private void appendNewText(StringBuilder stringHolder, String newText) {
        if (stringHolder.length() != 0) {
            stringHolder.append(_separator);
        }
        stringHolder.append(newText);
    }
}
