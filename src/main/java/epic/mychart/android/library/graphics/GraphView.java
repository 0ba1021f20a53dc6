/*
 * Hosts one flowsheet graph: it inflates a layout holding five data views, an x axis, a legend and
 * a trend switch, and shows at most one data view at a time. setupGraph is the main entry point;
 * it records the row and range, picks the graph type (forcing the hourly trend view when trends
 * are on), builds that view's data through FlowsheetDataSetBuilder, then configures the axis,
 * legend and trend switch. getDataView must resolve the same view that setupGraph filled. Switch
 * states persist through Storage, legend switch changes arrive through didSelectMetadataTypes, and
 * flipping the trend switch reruns setupGraph.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataSetBuilder;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetHelper;
import epic.mychart.android.library.trackmyhealth.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.utilities.Storage;

import java.util.ArrayList;

/**
 * View for displaying a trend graph
 */
public class GraphView extends LinearLayout implements IGraphMetadataSwitchListener {
    /**
     * Storage keys for the persisted trend and insulin switch states; each getter below falls back
     * to a default when its key is absent.
     */
    public static final String SHOW_GLUCOSE_TREND_GRAPH = "ShowGlucoseTrendGraph";
    public static final String SHOW_BOLUS_INSULIN = "ShowBolusInsulin";
    public static final String SHOW_BASAL_INSULIN = "ShowBasalInsulin";

    /**
     * _graphType is the type currently drawn; _baseGraphType remembers the type to go back to when
     * the trend switch is turned off.
     */
    private GraphType _graphType;
    private GraphType _baseGraphType;
    private LineGraphView _lineGraph;
    private BarGraphView _barGraph;
    private PointGraphView _pointGraph;
    private InsulinGraphView _insulinGraph;
    private HourlyTrendGraph _hourlyTrendGraph;
    private GraphXAxis _xAxis;
    private TextView _label;
    private View _trendSwitchView;
    private SwitchCompat _trendSwitch;
    private GraphLegend _legend;
    private Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FlowsheetRowWithReadings _rowWithReadings;
    /**
     * Set to DAY by resetToDefaults; canShowTrends and canShowMetadata both read it.
     */
    private DayWeekMonthYear _range;
    private LinearLayout _root;

    public GraphView(Context context) {
        super(context);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as this view's child, filling it.
        View root = inflater.inflate(R.layout.wp_tmh_flowsheet_graph, null);

        _label = root.findViewById(R.id.wp_label);
        _lineGraph = root.findViewById(R.id.wp_line_graph);
        _barGraph = root.findViewById(R.id.wp_bar_graph);
        _pointGraph = root.findViewById(R.id.wp_point_graph);
        _insulinGraph = root.findViewById(R.id.wp_insulin_graph);
        _hourlyTrendGraph = root.findViewById(R.id.wp_hourly_trend_graph);

        _xAxis = root.findViewById(R.id.wp_graph_x_axis);
        // The axis and legend look up their own views inside the inflated tree, so they are
        // initialized before resetToDefaults and setupGraph use them.
        _xAxis.init(root);

        _legend = root.findViewById(R.id.wp_graph_legend);
        _legend.init(root);

        _trendSwitchView = root.findViewById(R.id.wp_graph_trend_switch_view);
        _trendSwitch = root.findViewById(R.id.wp_graph_trend_switch);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(root, params);
        root.setVisibility(VISIBLE);
        _root = (LinearLayout) root;

        _textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size));

        // Routes legend switch changes to didSelectMetadataTypes.
        _legend.switchListener = this;

        UiUtil.applyColorToSwitch(_trendSwitch, getResources().getColor(R.color.wp_graph_normal));

        // Runs last because it reads the trend switch, legend and insulin graph looked up above.
        resetToDefaults();
    }

    /**
     * Returns to a line graph over a day range with the stored switch states, and hides the legend
     * and trend switch until setupGraph decides whether they apply.
     */
    public void resetToDefaults() {
        _graphType = GraphType.LINE;
        _baseGraphType = _graphType;
        _range = DayWeekMonthYear.DAY;

        // The listener is removed before restoring the stored state so that setChecked does not
        // run trendSwitchFlipped, which would rebuild the graph and rewrite the stored value.
        _trendSwitch.setOnCheckedChangeListener(null);
        _trendSwitch.setChecked(getTrendSwitchSetting());
        _trendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trendSwitchFlipped();
            }
        });

        boolean showBolusSwitch = getBolusSwitchSetting();
        boolean showBasalSwitch = getBasalSwitchSetting();

        // Any switch this changes fires the legend's listener, which reaches
        // didSelectMetadataTypes and stores the flags again.
        _legend.setMetadataSwitchesChecked(showBolusSwitch, showBasalSwitch);
        _insulinGraph.showBolus = showBolusSwitch;
        _insulinGraph.showBasal = showBasalSwitch;

        _legend.setVisibility(GONE);
        _trendSwitchView.setVisibility(GONE);
    }

    /**
     * The trend graph is off unless a stored value says otherwise.
     */
    public boolean getTrendSwitchSetting() {
        boolean showTrendGraphStatus = false;

        if (Storage.containsApplicationSetting(SHOW_GLUCOSE_TREND_GRAPH)) {
            showTrendGraphStatus = Storage.getApplicationBoolean(SHOW_GLUCOSE_TREND_GRAPH);
        }

        return showTrendGraphStatus;
    }

    /**
     * Bolus insulin is shown by default and only a stored value turns it off; the basal getter
     * below follows the same rule.
     */
    public boolean getBolusSwitchSetting() {
        boolean showBolusSwitchStatus = true;

        if (Storage.containsApplicationSetting(SHOW_BOLUS_INSULIN)) {
            showBolusSwitchStatus = Storage.getApplicationBoolean(SHOW_BOLUS_INSULIN);
        }

        return showBolusSwitchStatus;
    }

    public boolean getBasalSwitchSetting() {
        boolean showBasalSwitchStatus = true;

        if (Storage.containsApplicationSetting(SHOW_BASAL_INSULIN)) {
            showBasalSwitchStatus = Storage.getApplicationBoolean(SHOW_BASAL_INSULIN);
        }

        return showBasalSwitchStatus;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Mirrors the branch order of setupGraph: INSULIN resolves to the insulin graph only for an
     * insulin row, while INSULIN on any other row, TWO_ROW, LINE and UNKNOWN all resolve to the
     * line graph.
     */
    public GraphDataView getDataView() {
        if (_graphType == GraphType.BAR) {
            return _barGraph;
        } else if (_graphType == GraphType.POINT) {
            return _pointGraph;
        } else if (_graphType == GraphType.INSULIN && _rowWithReadings instanceof FlowsheetInsulinRowWithReadings) {
            return _insulinGraph;
        } else if (_graphType == GraphType.HOURLY_TREND) {
            return _hourlyTrendGraph;
        } else {
            return _lineGraph;
        }
    }

    public boolean isShowingData() {
        return getDataView().isShowingData();
    }

    /**
     * Needs a non-null row and range: the range's start date seeds the data sets, and the row's
     * data type decides whether trends and the glucose legend apply.
     */
    public void setupGraph(FlowsheetRowWithReadings rowWithReadings, DayWeekMonthYear range, GraphType graphType) {
        _rowWithReadings = rowWithReadings;
        _range = range;

        // Lets the trend-off path restore the type that was showing before trends were requested.
        if (graphType == GraphType.HOURLY_TREND) { _baseGraphType = _graphType; } // save the current graph type

        // Evaluated after the row and range are stored because canShowTrends reads both; a blood
        // glucose row over a week range with the switch on becomes HOURLY_TREND even when LINE was
        // requested.
        _graphType = isShowingTrends() ? GraphType.HOURLY_TREND : graphType;

        // Cleared first so a legend type from the previous setup does not carry over; only the
        // insulin branch and the glucose line case set a new one, and canShowMetadata depends on
        // it.
        _legend.setMetadataType(GraphLegend.MetadataType.UNKNOWN);

        GraphDataView dataView = null;

        if (_graphType == GraphType.BAR) {
            dataView = _barGraph;
            BarData data = FlowsheetDataSetBuilder.buildBarData(_rowWithReadings, _range.getStartDate());
            _barGraph.setupBarData(data);
        } else if (_graphType == GraphType.POINT) {
            dataView = _pointGraph;
            DataSet[] dataSets = FlowsheetDataSetBuilder.buildDataSet(_rowWithReadings, _range.getStartDate());
            _pointGraph.setupDataSet(dataSets);
        } else if (_graphType == GraphType.INSULIN && _rowWithReadings instanceof FlowsheetInsulinRowWithReadings) {
            dataView = _insulinGraph;
            ((FlowsheetInsulinRowWithReadings) _rowWithReadings).setAccumulationPeriodForDayWeekMonthYear(_range);
            InsulinDataSet dataSet = FlowsheetDataSetBuilder.buildInsulinDataSet((FlowsheetInsulinRowWithReadings) _rowWithReadings, _range.getStartDate());
            _insulinGraph.setupDataSet(dataSet);
            _legend.setMetadataType(GraphLegend.MetadataType.INSULIN);
            _legend.updateInsulinSwitchText();
        } else if (_graphType == GraphType.HOURLY_TREND) {
            dataView = _hourlyTrendGraph;
            DataSet[] dataSets = FlowsheetDataSetBuilder.buildDataSet(_rowWithReadings, _range.getStartDate());
            // Only the first data set built for the row feeds the hourly trend view.
            HourlyTrendDataSet hourlyTrendDataSet = new HourlyTrendDataSet(dataSets[0]);
            _hourlyTrendGraph.setupDataSet(hourlyTrendDataSet);
        } else {
            dataView = _lineGraph;
            DataSet[] dataSets = FlowsheetDataSetBuilder.buildDataSet(_rowWithReadings, _range.getStartDate());
            _lineGraph.setupDataSet(dataSets);

            // A line graph gets the glucose legend type only for blood glucose rows; whether the
            // legend is shown also depends on the range in canShowMetadata.
            if (FlowsheetDataType.toDataType(_rowWithReadings.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE) {
                _legend.setMetadataType(GraphLegend.MetadataType.BLOOD_GLUCOSE);
            }
        }

        // Dates come from the range, and the x axis is then built from the start and end dates the
        // data view holds.
        dataView.setDatesForRange(_range);

        _xAxis.setupFor(dataView.getStartDate(), dataView.getEndDate(), _graphType);

        // showData repeats these two calls after it fixes visibility.
        tryShowLegend();
        tryShowTrendSwitch();
        showData();

        invalidate();
        dataView.invalidate();
        _legend.invalidate();
        _xAxis.invalidate();
    }

    /**
     * Replaces the whole graph area with the label text; setupGraph or showData brings the graph
     * back.
     */
    public void showMessage(String message) {
        _label.setVisibility(VISIBLE);
        _lineGraph.setVisibility(GONE);
        _barGraph.setVisibility(GONE);
        _pointGraph.setVisibility(GONE);
        _insulinGraph.setVisibility(GONE);
        _hourlyTrendGraph.setVisibility(GONE);
        _trendSwitchView.setVisibility(GONE);
        _legend.setVisibility(GONE);
        _xAxis.setVisibility(GONE);
        _label.setText(message);
    }

    /**
     * Shows only the data view matching _graphType, plus the axis; TWO_ROW shares the line graph,
     * and a type with no case shows no data view.
     */
    public void showData() {
        _label.setVisibility(GONE);
        _lineGraph.setVisibility(GONE);
        _barGraph.setVisibility(GONE);
        _pointGraph.setVisibility(GONE);
        _insulinGraph.setVisibility(GONE);
        _hourlyTrendGraph.setVisibility(GONE);
        _xAxis.setVisibility(VISIBLE);

        switch (_graphType) {
            case BAR:
                _barGraph.setVisibility(VISIBLE);
                break;
            case POINT:
                _pointGraph.setVisibility(VISIBLE);
                break;
            case TWO_ROW:
            case LINE:
                _lineGraph.setVisibility(VISIBLE);
                break;
            case INSULIN:
                _insulinGraph.setVisibility(VISIBLE);
                break;
            case HOURLY_TREND:
                _hourlyTrendGraph.setVisibility(VISIBLE);
                break;

        }

        tryShowTrendSwitch();
        tryShowLegend();
    }

    /**
     * Trends need a range other than DAY and a blood glucose row. The range test comes first and
     * short-circuits, so a DAY range, as after resetToDefaults, never reads the row, which may
     * still be null then.
     */
    private boolean canShowTrends() {
        if (_range == null) {
            return false;
        } else {
            return _range != DayWeekMonthYear.DAY && FlowsheetDataType.toDataType(_rowWithReadings.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE;
        }
    }

    /**
     * Needs both the switch on and the current row and range allowing trends, so a checked switch
     * has no effect on a day range.
     */
    public boolean isShowingTrends() {
        return canShowTrends() && _trendSwitch.isChecked();
    }

    /**
     * Set up and hide the trend switch based on the currently set range (whether we can show trends or not).
     */
    private void tryShowTrendSwitch() {
        if (canShowTrends()) {
            _trendSwitchView.setVisibility(VISIBLE);
            String text = "";

            boolean isRTL = LocaleUtil.isRightToLeft(getContext());
            int rangePosition = FlowsheetHelper.retrieveReadingsRange(isRTL);
            // The count in the label comes from the reading range stored by FlowsheetHelper: 365
            // for year, 30 for month, 7 for week; any other value leaves the label empty.
            switch (DayWeekMonthYear.get(rangePosition, isRTL)) {
                case YEAR:
                    text = getContext().getString(R.string.wp_trackmyhealth_show_daily_trends, Integer.toString(365));
                    break;
                case MONTH:
                    text = getContext().getString(R.string.wp_trackmyhealth_show_daily_trends, Integer.toString(30));
                    break;
                case WEEK:
                    text = getContext().getString(R.string.wp_trackmyhealth_show_daily_trends, Integer.toString(7));
                    break;
            }
            _trendSwitch.setText(text);
        } else {
            _trendSwitchView.setVisibility(GONE);
        }
    }

    private void trendSwitchFlipped() {
        // A flip before any setupGraph call has no row to redraw, so it is dropped and not stored.
        if (_rowWithReadings == null) {
            return;
        }

        if (_trendSwitch.isChecked()) {
            // Saves the type now shown so that unchecking restores it, so a BAR graph returns to
            // BAR.
            _baseGraphType = _graphType;
            setupGraph(_rowWithReadings, _range, GraphType.HOURLY_TREND);
        } else {
            setupGraph(_rowWithReadings, _range, _baseGraphType);
        }

        // The new state is stored and reported only after the graph has been rebuilt.
        Storage.setApplicationBoolean(SHOW_GLUCOSE_TREND_GRAPH, _trendSwitch.isChecked());

        if (trendSwitchListener != null) {
            trendSwitchListener.trendSwitchFlipped(_trendSwitch.isChecked(), _rowWithReadings.getAdjustedRowId());
        }
    }

    /**
     * The glucose legend applies only on the day range, while the insulin legend applies at every
     * range; this reads the legend type that setupGraph set just before.
     */
    private boolean canShowMetadata() {
        if (_range == null) {
            return false;
        }

        // If we're on the hourly scale and this is a blood glucose row
        if (_range == DayWeekMonthYear.DAY && _legend.getMetadataType() == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            return true;
        }

        // If this is an insulin row
        if (_legend.getMetadataType() == GraphLegend.MetadataType.INSULIN) {
            return true;
        }

        return false;
    }

    /**
     * Set up and hide the legend based on the currently set range / datapoint metadata
     */
    private void tryShowLegend() {
        // The legend and the current data view's metadata drawing are switched on or off together.
        if (canShowMetadata()) {
            _legend.setVisibility(VISIBLE);
            this.getDataView().setShowMetadata(true);
        } else {
            _legend.setVisibility(GONE);
            this.getDataView().setShowMetadata(false);
        }
    }

    @Override
    public void didSelectMetadataTypes(ArrayList<String> strings) {
        // Both insulin flags are rebuilt from the legend's codes, "2" for bolus and "1" for basal,
        // and then persisted.
        boolean oldBolus = _insulinGraph.showBolus;
        boolean oldBasal = _insulinGraph.showBasal;

        _insulinGraph.showBolus = false;
        _insulinGraph.showBasal = false;

        for (String metadata : strings) {
            if (metadata.equals("2")) {
                _insulinGraph.showBolus = true;
            }

            if (metadata.equals("1")) {
                _insulinGraph.showBasal = true;
            }
        }

        // Keeps at least one series visible: if the user turns off the last one, the other comes
        // back on, so turning off basal when only basal was shown gives bolus only. The switches
        // are then synced to the flags, and the switch that changes re-enters this method with its
        // one code.
        if (!_insulinGraph.showBasal && !_insulinGraph.showBolus) {
            if (oldBasal) {
                _insulinGraph.showBolus = true;
            } else if (oldBolus) {
                _insulinGraph.showBasal = true;
            }

            _legend.setMetadataSwitchesChecked(_insulinGraph.showBolus, _insulinGraph.showBasal);
        }


        Storage.setApplicationBoolean(SHOW_BOLUS_INSULIN, _insulinGraph.showBolus);
        Storage.setApplicationBoolean(SHOW_BASAL_INSULIN, _insulinGraph.showBasal);


        invalidate();
        _insulinGraph.invalidate();
        _legend.invalidate();
    }

    public void setDataViewHeightStatic() {
        // The root wraps its content while the data view gets a fixed height from dimension
        // resources: the point graph uses the non-numeric height and every other data view the
        // numeric height.
        _root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (getDataView() instanceof PointGraphView) {
            getDataView().setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.wp_tmh_graph_non_numeric_height)));
        } else {
            getDataView().setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.wp_tmh_graph_numeric_height)));
        }
    }

    public void setDataViewHeightDynamic() {
        _root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 makes the data view take whatever space its siblings leave in
        // the root.
        getDataView().setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * @see GraphDataView#setTryShowLastReadingLine(boolean)
     */
    public void setTryShowLastReadingLine(boolean tryShowLastReadingLine) {
        getDataView().setTryShowLastReadingLine(tryShowLastReadingLine);
    }

    /**
     * Each constant carries an integer code that getEnum maps back; unmatched codes such as 7 give
     * UNKNOWN.
     */
    public enum GraphType {
        UNKNOWN(-1),
        LINE(1),
        BAR(2),
        TWO_ROW(3),
        POINT(4),
        INSULIN(5),
        HOURLY_TREND(6);

        private final int _graphType;

        GraphType(int graphType) {
            _graphType = graphType;
        }

        public int getValue() {
            return _graphType;
        }

        public static GraphType getEnum(String value) {
            // Parses with Integer.valueOf, so null or non-numeric text throws
            // NumberFormatException instead of returning UNKNOWN.
            return getEnum(Integer.valueOf(value));
        }

        public static GraphType getEnum(int value) {
            for (GraphType graphType : values()) {
                if (graphType.getValue() == value) {
                    return graphType;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Optional; when set, it receives the new switch state and the row's adjusted id after each
     * flip has been saved.
     */
    public IGraphTrendSwitchListener trendSwitchListener;

    public interface IGraphTrendSwitchListener {
        void trendSwitchFlipped(boolean isChecked, String rowAdjustedId);
    }
}
