package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.graphics.BarGraphView;
import epic.mychart.android.library.graphics.DataSet;
import epic.mychart.android.library.graphics.GraphDataView;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.graphics.InsulinGraphView;
import epic.mychart.android.library.graphics.LineGraphView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Displays the flowsheet readings for a single flowsheet row
 */
public class FlowsheetRowDetailFragment extends MyChartFragment {

    //Extra for starting the fragment
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET_ROW_ID";

    /**
     * Creates a new instance of this fragment.
     * @param selectedFlowsheet The flowsheet object containing the rows and readings
     * @param selectedRowId The ID of the selected row within the flowsheet
     * @return A new instance of the FlowsheetRowDetailFragment
     */
    public static FlowsheetRowDetailFragment newInstance(Flowsheet selectedFlowsheet,
                                                         String selectedRowId) {
        FlowsheetRowDetailFragment fragment = new FlowsheetRowDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, selectedFlowsheet);
        args.putString(EXTRA_FLOWSHEET_ROW_ID, selectedRowId);
        fragment.setArguments(args);
        return fragment;
    }

    private Flowsheet _flowsheet;
    private String _rowId;
    private FlowsheetRowWithReadings _rowWithReadingsFull;

    private Locale _defaultLocale;

    private FlowsheetRowDetailAdapter _flowsheetRowDetailAdapter;
    private GraphView _graphView;
    private DayWeekMonthYearFragment _dayWeekMonthYearFragment;
    private RecyclerView _recyclerView;
    private BottomButton _bottomButton;
    private FrameLayout _dayWeekMonthYearFrameLayout;
    private View _rowDetailRoot;
    private View _leftEmptyView;
    private View _rightEmptyView;
    private LinearLayout _lastReadingRoot;
    private TextView _lastReadingView;
    private TextView _lastReadingView2;
    private TextView _slashView;
    private TextView _lastReadingDate;
    private TextView _lastReadingUnit;
    private boolean _landscape;
    private boolean _isRightToLeft;

    private LinearLayoutManager _linearLayoutManager;

    //Used for storing all readings for a flowsheet row
    private boolean _twoReadings = false;
    private final List<FlowsheetReading> _readings = new ArrayList<>();
    private List<FlowsheetReading> _fullReadings;
    private List<FlowsheetReading> _fullReadings2;  //Used only if the row has 2 sets of readings
    private DayWeekMonthYear _currentDayWeekMonthYear = DayWeekMonthYear.DAY;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _isRightToLeft = LocaleUtil.isRightToLeft(getContext());
        // Restores the last stored range. The stored value is a position, which depends on
        // right-to-left layout.
        _currentDayWeekMonthYear = DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange(_isRightToLeft), _isRightToLeft);
        _landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Get the row ID and the flowsheet
        if (getArguments() != null) {
            _flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            _rowId = getArguments().getString(EXTRA_FLOWSHEET_ROW_ID);
            // The row with all its readings comes from the session map for the flowsheet's
            // episode, not from the arguments.
            _rowWithReadingsFull = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId()).get(_rowId);
        }

        // Saved so it can be restored after the date picker changes the default locale
        _defaultLocale = Locale.getDefault();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rowDetailFragment = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_fragment, container, false);

        _rowDetailRoot = rowDetailFragment.findViewById(R.id.wp_flowsheet_row_detail_root);
        _dayWeekMonthYearFrameLayout = (FrameLayout) rowDetailFragment.findViewById(R.id.wp_day_week_month_year_layout);

        _lastReadingRoot = (LinearLayout) rowDetailFragment.findViewById(R.id.wp_tmh_last_reading_root);
        _leftEmptyView = rowDetailFragment.findViewById(R.id.wp_tmh_left_empty);
        _rightEmptyView = rowDetailFragment.findViewById(R.id.wp_tmh_right_empty);
        _lastReadingView = (TextView) rowDetailFragment.findViewById(R.id.wp_tmh_last_reading);
        _lastReadingView2 = (TextView) rowDetailFragment.findViewById(R.id.wp_tmh_last_reading2);
        _slashView = (TextView) rowDetailFragment.findViewById(R.id.wp_tmh_slash);
        _lastReadingDate = (TextView) rowDetailFragment.findViewById(R.id.wp_tmh_last_reading_date);
        _lastReadingUnit = (TextView) rowDetailFragment.findViewById(R.id.wp_tmh_last_reading_unit);

        _graphView = (GraphView) rowDetailFragment.findViewById(R.id.wp_flowsheet_row_graph);
        // Tapping the graph scrolls the list to the reading nearest the tap.
        _graphView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isLandscapeInPhone()) { //ensure touch event isn't used in landscape with last reading view
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            int graphTouchedPointIndex = getIndex(_graphView.getDataView(), event.getX());
                            if (graphTouchedPointIndex >= 0) {
                                // Adapter positions include month headers, so the reading index is
                                // shifted by the number of headers at or before it.
                                _linearLayoutManager.scrollToPositionWithOffset(
                                        graphTouchedPointIndex + getOffset(_readings, graphTouchedPointIndex), 0);    //0 denotes top offset
                            }
                    }
                }

                // performClick runs for every event so that click handling and accessibility still
                // see the touch. Its result decides whether the event is consumed.
                return v.performClick();
            }
        });

        _lastReadingRoot.setBackgroundColor(getResources().getColor(R.color.wp_graph_canvas_background));

        _recyclerView = (RecyclerView) rowDetailFragment.findViewById(R.id.wp_flowsheet_rows_view);
        _linearLayoutManager = new LinearLayoutManager(getActivity());
        _recyclerView.setLayoutManager(_linearLayoutManager);

        _bottomButton = (BottomButton) rowDetailFragment.findViewById(R.id.wp_add_readings);
        // Bottom padding keeps the last list item clear of the bottom button.
        if (_flowsheet.canManuallyAddReadings()) {
            _recyclerView.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
            _bottomButton.setVisibility(View.VISIBLE);
            _bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAddReadings();
                }
            });

            // Link the RecyclerView to the bottom button
            _bottomButton.setRecyclerView(_recyclerView);
        }

        // only numeric rows get the day, week, month and year selector
        if (_rowWithReadingsFull.isNumericValue()) {
            inflateDayWeekMonthYearFragment();
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            rowDetailFragment.setBackgroundColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rowDetailFragment;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState)
    {
        // Readings must be built before the graph and list use them.
        initReadings();
        // The graph is drawn with DAY first. handleOrientation below redraws it with the stored
        // range.
        setupGraph(DayWeekMonthYear.DAY);
        setupRecyclerView();
        handleOrientation();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12345 must match the request code used in launchAddReadings.
        if (requestCode == FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS
                && resultCode == Activity.RESULT_OK) {
            copyReadingsFromFlowsheetToRow();
            initReadings();
            // Reports RESULT_OK to the calling activity after readings were added.
            getActivity().setResult(Activity.RESULT_OK);
            // If no readings remain for this row, the activity is finished. The redraw below still
            // runs on the emptied data.
            if (_readings.isEmpty()) {
                getActivity().finish();
            }
            setupGraph(_currentDayWeekMonthYear);
            setupRecyclerView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        handleOrientation();
    }

    private void handleOrientation() {
        // A phone in landscape shows only the graph and a static last reading. Non-numeric rows
        // keep the list layout because they have no graph.
        if (isLandscapeInPhone() && _rowWithReadingsFull.isNumericValue()) {
            //hide recyclerview, month and add button if applicable
            _recyclerView.setVisibility(View.GONE);
            _dayWeekMonthYearFrameLayout.setVisibility(View.GONE);
            _bottomButton.setVisibility(View.GONE);
            //show static 'latest' value reading in the view
            _lastReadingRoot.setVisibility(View.VISIBLE);
            // set up root layout to extend and fill height
            _rowDetailRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // allow graph height a dynamic value
            _graphView.setDataViewHeightDynamic();
            // set up last reading view
            setupLastReadingRoot();

            _graphView.setTryShowLastReadingLine(true);
        } else {
            //hide static latest reading view
            _lastReadingRoot.setVisibility(View.GONE);
            //show recyclerview, month button, and add button if applicable
            _recyclerView.setVisibility(View.VISIBLE);
            _dayWeekMonthYearFrameLayout.setVisibility(View.VISIBLE);
            if(_flowsheet.canManuallyAddReadings()) {
                _bottomButton.setVisibility(View.VISIBLE);
            }
            // set up root layout to wrap its content height
            _rowDetailRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set graph back to static height
            _graphView.setDataViewHeightStatic();
            // remove vertical line from graph
            _graphView.setTryShowLastReadingLine(false);
        }
        // Redraws for the current range after the graph height mode changes. This also replaces
        // the DAY graph drawn in onViewCreated.
        setupGraph(_currentDayWeekMonthYear);
    }

    private boolean isLandscapeInPhone(){
        // Tablets keep the list layout in landscape.
        return DeviceUtil.isPhone(getContext()) && _landscape;
    }

    private void setupLastReadingRoot() {
        // Without data in the current range, the whole last reading strip is hidden.
        if (noDataInRange()) {
            _lastReadingRoot.setVisibility(View.GONE);
            return;
        }
        String rowId = _rowWithReadingsFull.getId();
        Date lastReadingsDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowId);
        // If the first row has no last reading date, the second row's date is used.
        if (lastReadingsDate == null && _rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
            String rowId2 = ((FlowsheetTwoRowsWithReadings)(_rowWithReadingsFull)).getId2();
            lastReadingsDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowId2);
        }
        if (lastReadingsDate != null) {
            // The empty views on either side get weights proportional to the time before and after
            // the last reading. This places the reading label horizontally in proportion to its
            // date within the range. Example: a 7 day range with the reading on day 5 splits the
            // width 5:2.
            long leftWeight = lastReadingsDate.getTime() - _currentDayWeekMonthYear.getStartDate().getTime();
            long rightWeight = _currentDayWeekMonthYear.getEndDate().getTime() - lastReadingsDate.getTime();
            _leftEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, leftWeight));
            _rightEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, rightWeight));
            // set last reading date
            String latestDateFormatted = DateUtil.dateToString(getContext(), lastReadingsDate, DateUtil.DateFormatType.LONG);
            _lastReadingDate.setText(latestDateFormatted);
            if (!_readings.isEmpty()) {
                // set unit
                String unit = _rowWithReadingsFull.getUnit();
                if (StringUtils.isNullOrWhiteSpace(unit) && _rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
                    unit = ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getUnit2();
                }
                if (!StringUtils.isNullOrWhiteSpace(unit)) {
                    _lastReadingUnit.setText(unit);
                    _lastReadingUnit.setVisibility(View.VISIBLE);
                }
                // set flowsheet display
                FlowsheetReading latestReading = _readings.get(0);
                // Index 0 is the latest reading because _readings is built newest first.
                _lastReadingView.setTextColor(FlowsheetHelper.getTextColor(getContext(), latestReading.isAbnormal()));
                _lastReadingView.setText(latestReading.getReadingValue(true,_rowWithReadingsFull.getDecimals()));
                // handle additional flowsheet reading view for TwoReadings class
                if (latestReading instanceof FlowsheetTwoReadings) {
                    _slashView.setVisibility(View.VISIBLE);
                    _lastReadingView2.setTextColor(FlowsheetHelper.getTextColor(getContext(),((FlowsheetTwoReadings)(latestReading)).isAbnormal2()));
                    _lastReadingView2.setText(((FlowsheetTwoReadings)(latestReading)).getReadingValue2(true,_rowWithReadingsFull.getDecimals()));
                    _lastReadingView2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean noDataInRange() {
        // This matches setupGraph: bar rows use bar data except in YEAR, where they are drawn as a
        // line.
        if (_currentDayWeekMonthYear != DayWeekMonthYear.YEAR && _rowWithReadingsFull.isBarGraph()) {
            return FlowsheetDataSetBuilder.buildBarData(_rowWithReadingsFull, _currentDayWeekMonthYear.getStartDate()).isEmpty();
        }
        return DataSet.isDataSetsEmpty(FlowsheetDataSetBuilder.buildDataSet(_rowWithReadingsFull, _currentDayWeekMonthYear.getStartDate()));
    }

    /**
     * Called when a date has been selected in the date picker
     * @param selectedDate The selected date
     */
    public void onDateSelected(Date selectedDate) {
        if(DeviceUtil.isPhone(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        FlowsheetHelper.launchAddReadingsForDayEntry(this, _flowsheet, selectedDate);
    }

    /**
     * Called when the date picker has been dismissed
     */
    public void onDatePickerDismissed() {
        if(DeviceUtil.isPhone(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Undoes the default locale change made in launchAddReadings.
        Locale.setDefault(_defaultLocale);
    }

    /**
     * Initializes the readings variable for all readings associated with the selected row
     */
    private void initReadings()
    {
        _fullReadings = _rowWithReadingsFull.getReadings();
        if(_rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
            _twoReadings = true;
            _fullReadings2 = ((FlowsheetTwoRowsWithReadings)(_rowWithReadingsFull)).getReadings2();
        }

        // This class passes no cutoff, so every reading of the row is kept.
        setupReadings(null);
    }

    /**
     * Launches the AddFlowsheetReadingsActivity using a request code. Depending on the flow, it will
     * launch the date picker for day entry or just launch the add readings activity directly.
     */
    private void launchAddReadings() {
        if(_flowsheet.isDayEntry()) {
            // Phones are held in portrait while the picker is shown. onDateSelected and
            // onDatePickerDismissed return to sensor orientation.
            if(DeviceUtil.isPhone(getContext())) {
                //Lock to portrait
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //Use the formatter locale for the calendar in the day entry workflow
            Locale.setDefault(epic.mychart.android.library.utilities.LocaleUtil.getFormatterLocale());
            // The picker allows only past dates.
            DatePickerFragment fragment = new DatePickerFragment(-1,
                    -1,
                    -1,
                    DatePickerFragment.AllowedDateType.Past, null);
            fragment.setTitle(_flowsheet.getName());
            fragment.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            fragment.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            fragment.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            fragment.show(getChildFragmentManager(), "FlowsheetRowDetailFragment#launchAddReadings");
        } else {
            // Normal entry skips the picker. The result comes back in onActivityResult with
            // request code 12345.
            startActivityForResult(AddFlowsheetReadingsActivity.makeIntentForAddNormalEntry(getContext(), _flowsheet), FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
        }
    }

    /**
     * Initializes the DayWeekMonthYearFragment which is used for clicking between day, week, month or
     * year. It is only used for rows with numeric data.
     */
    private void inflateDayWeekMonthYearFragment() {
        // After recreation the child fragment may already be in the container. Reusing it avoids
        // adding a second copy.
        _dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout);

        if (_dayWeekMonthYearFragment == null) {
            _dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange(_isRightToLeft), _isRightToLeft));
        }

        if (!_dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.wp_day_week_month_year_layout, _dayWeekMonthYearFragment).commit();
        }
    }

    /**
     * Copies the readings from the full flowsheet to the readings from the row
     */
    private void copyReadingsFromFlowsheetToRow() {
        // The row is rebuilt from the session readings, so both lists are emptied first to avoid
        // duplicates.
        _rowWithReadingsFull.deleteAllReadings();
        if(_rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
            ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).deleteAllReadings2();
        }

        List<FlowsheetReading> flowsheetReadings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        FlowsheetReading reading;
        //Go through the readings backwards
        int size = flowsheetReadings.size();
        // Walks the session list from its end to its start, so readings are added in the reverse
        // of the session order.
        for (int i = size - 1; i >= 0; i--) {
            reading = flowsheetReadings.get(i);
            // The checks are exclusive and ordered. A reading with the row's own id goes to the
            // first list. An insulin row takes any basal or bolus reading whatever its row id.
            // Only after that is the second row id tried.
            if (reading.getRowId().equals(_rowWithReadingsFull.getId())) {
                _rowWithReadingsFull.addReading(reading);
            } else if (_rowWithReadingsFull instanceof FlowsheetInsulinRowWithReadings && (reading.isBasalInsulin() || reading.isBolusInsulin())) {
                _rowWithReadingsFull.addReading(reading);
            } else if (_rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings && reading.getRowId().equals(((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getId2())) {
                ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).addReading2(reading);
            }
        }
    }


    /**
     * Draws the graph if the data is numeric. Otherwise the graph is hidden.
     */
    private void setupGraph(DayWeekMonthYear dayWeekMonthYear)
    {
        if (_rowWithReadingsFull.isNumericValue())
        {
            // In the YEAR range, bar graph rows are drawn as a line graph.
            if (dayWeekMonthYear == DayWeekMonthYear.YEAR && _rowWithReadingsFull.isBarGraph()) {
                _graphView.setupGraph(_rowWithReadingsFull, dayWeekMonthYear, GraphView.GraphType.LINE);
            } else {
                _graphView.setupGraph(_rowWithReadingsFull, dayWeekMonthYear, _rowWithReadingsFull.getGraphType());
            }

            if (!_graphView.isShowingData()) {
                _graphView.showMessage(getResources().getString(R.string.wp_flowsheet_empty_reading));
            }

        }
        else {
            // Hide the graph for non-numeric readings
            _graphView.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the variable readings which is used for populating the recycler view and graph
     */
    private void setupReadings(Date cutoff) {
        _readings.clear();
        // Placeholder for the missing side of a merged pair.
        FlowsheetReading emptyReading = new DummyReading(getString(R.string.wp_flowsheet_dummy_reading));

        // Both lists are expected newest first, so this is a merge: each step takes the later of
        // the two heads, and heads with the same instant are paired into one FlowsheetTwoReadings.
        // The missing side is filled with the dummy reading. Example: instants [10, 7] and [10, 5]
        // give (10,10), (7,dummy), (dummy,5).
        if (_twoReadings) {
            int readingCount1 = _fullReadings.size();
            int readingCount2 = _fullReadings2.size();
            boolean readings1Done = (readingCount1 == 0);
            boolean readings2Done = (readingCount2 == 0);
            int readings1Index = 0;
            int readings2Index = 0;
            FlowsheetReading reading1;
            FlowsheetReading reading2;

            // Runs until both lists are done. Once one side is exhausted or reaches the cutoff,
            // the branches below copy out what remains of the other side and leave the loop with
            // break.
            while (!readings1Done || !readings2Done) {
                if (readings1Done) {
                    // Only the second list remains, so its readings go in the right slot. The
                    // variable reading1 is reused here for the second list.
                    for(int i = readings2Index; i < readingCount2; ++i) {
                        reading1 = _fullReadings2.get(i);
                        if (cutoff != null && reading1.getInstantTaken().before(cutoff)) {
                            break;
                        }
                        _readings.add(new FlowsheetTwoReadings(emptyReading, reading1));
                    }
                    break;

                } else if (readings2Done) {
                    // Only the first list remains, so its readings go in the left slot with a
                    // dummy on the right.
                    for(int i = readings1Index; i < readingCount1; ++i) {
                        reading1 = _fullReadings.get(i);
                        if (cutoff != null && reading1.getInstantTaken().before(cutoff)) {
                            break;
                        }
                        _readings.add(new FlowsheetTwoReadings(reading1, emptyReading));
                    }
                    break;

                } else {
                    reading1 = _fullReadings.get(readings1Index);
                    reading2 = _fullReadings2.get(readings2Index);
                    long instant1 = reading1.getInstantTaken().getTime();
                    long instant2 = reading2.getInstantTaken().getTime();

                    // The later head goes first. A head older than the cutoff ends its list, since
                    // everything after it is older still.
                    if (instant1 > instant2) {
                        if (cutoff == null || !reading1.getInstantTaken().before(cutoff)) {
                            _readings.add(new FlowsheetTwoReadings(reading1, emptyReading));
                            if (++readings1Index == readingCount1) {
                                readings1Done = true;
                            }
                        } else {
                            readings1Done = true;
                        }

                    } else if (instant1 < instant2) {
                        if (cutoff == null || !reading2.getInstantTaken().before(cutoff)) {
                            _readings.add(new FlowsheetTwoReadings(emptyReading, reading2));
                            if (++readings2Index == readingCount2) {
                                readings2Done = true;
                            }
                        } else {
                            readings2Done = true;
                        }

                    } else {
                        // Equal instants older than the cutoff end both lists at once.
                        if ((cutoff != null && reading1.getInstantTaken().before(cutoff))) {
                            readings1Done = true;
                            readings2Done = true;
                        } else {
                            _readings.add(new FlowsheetTwoReadings(reading1, reading2));
                            if (++readings1Index == readingCount1) {
                                readings1Done = true;
                            }
                            if (++readings2Index == readingCount2) {
                                readings2Done = true;
                            }
                        }
                    }
                }
            }

        } else {
            // A single list is copied in order until the first reading older than the cutoff.
            for (FlowsheetReading reading : _fullReadings) {
                if (cutoff != null && reading.getInstantTaken().before(cutoff)) {
                    break;
                }
                _readings.add(reading);
            }
        }
    }

    /**
     * Sets up the recycler view using the readings variable with month section headers
     */
    private void setupRecyclerView() {
        List<FlowsheetReading> readingsWithHeaders = new ArrayList<>();
        Date lastInstantTaken = null;
        for (FlowsheetReading reading : _readings) {
            Date instantTaken = reading.getInstantTaken();
            // A reading whose first side is the dummy may have no first instant, so the second
            // instant is used for its month.
            if ((instantTaken == null) && (reading instanceof FlowsheetTwoReadings)) {
                instantTaken = ((FlowsheetTwoReadings)(reading)).getInstantTaken2();
            }
            // A header goes before the first reading and wherever the month changes. getOffset
            // relies on this same count.
            if ((lastInstantTaken == null) || !DateUtil.isSameMonth(lastInstantTaken, instantTaken)){
                readingsWithHeaders.add(new FlowsheetReadingSectionHeader(instantTaken));
                lastInstantTaken = instantTaken;
            }
            readingsWithHeaders.add(reading);
        }

        _flowsheetRowDetailAdapter = new FlowsheetRowDetailAdapter(this, _flowsheet, _rowWithReadingsFull, readingsWithHeaders);
        _recyclerView.setAdapter(_flowsheetRowDetailAdapter);
    }

    /**
     * Refreshes the graph view and recycler view with the data in the month and year provided
     * by selecting a month or year.
     * @param dayWeekMonthYear The selected DayWeekMonthYear
     */
    public void selectDayWeekMonthYear(DayWeekMonthYear dayWeekMonthYear) {
        _currentDayWeekMonthYear = dayWeekMonthYear;
        // The range is stored as a position that depends on right-to-left layout. onCreate
        // restores it.
        FlowsheetHelper.storeReadingsRange(dayWeekMonthYear.getPosition(_isRightToLeft));
        handleOrientation();
        // In phone landscape the selector is hidden, so its selection is updated here to match the
        // chosen range.
        if (DeviceUtil.isPhone(getContext()) && _landscape) { //Sync orientation and day week calendar
            if (_dayWeekMonthYearFragment != null && _dayWeekMonthYearFragment.isAdded()) {
                _dayWeekMonthYearFragment.select(dayWeekMonthYear.getPosition(_isRightToLeft));
            }
        }
        // Reports RESULT_OK to the calling activity whenever the range changes.
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Given an event x position, determine the index in readings that is under the
     * touch event.
     * @param dataView dataView with data rendered (Could be any GraphView)
     * @param touchXPosition float value representing the x position of the touch event
     * @return index in readings the user touched, returning -1 if it is inconclusive.
     */
    private int getIndex(GraphDataView dataView, float touchXPosition) {

        if (_readings.isEmpty()) {
            // If readings has no data, then return invalid index
            return -1;
        }

        if (!(dataView instanceof LineGraphView) && !(dataView instanceof BarGraphView) && !(dataView instanceof InsulinGraphView)) {
            // dataView is not a type that contains readings, return invalid index
            return -1;
        }

        // ratio is the touch position across the data view, from 0 at the left edge to 1 at the
        // right. The edges themselves are rejected below.
        double ratio = dataView.getRatioOfPosition(touchXPosition);
        if (ratio <= 0 || ratio >= 1) {
            // User touched left or right area of dataview where there is no data
            return -1;
        }

        // Get the ms time span of the current date range
        long totalDurationMillis = _currentDayWeekMonthYear.getEndDate().getTime() - _currentDayWeekMonthYear.getStartDate().getTime();
        // Determine time (represented as milliseconds since January 1, 1970) that the user
        // tapped in graphView
        long graphesqueLongValue = _currentDayWeekMonthYear.getStartDate().getTime() + Math.round(totalDurationMillis * ratio);
        // graphesqueLongValue is the range start plus the ratio of the range length. Example: a 7
        // day range touched at ratio 0.5 gives start + 302,400,000 ms (3.5 days). The fields then
        // widen equality to the granularity being graphed.
        int[] fields = getFieldsToRemoveToFindTappedData();
        int nearestIndex = getNearestIndex(_readings, 0, _readings.size(), graphesqueLongValue, fields);

        // Find first index in sorted range
        while (nearestIndex > 0 && DateUtil.isSameDateByRemovingFields(_readings.get(nearestIndex).getInstantTaken(), _readings.get(nearestIndex - 1).getInstantTaken(), fields)) {
            // Several readings can fall into the same truncated period. Stepping back to the first
            // of them in list order, which is the latest, makes the list scroll to the top of that
            // group.
            nearestIndex -= 1;
        }

        return nearestIndex;
    }

    /**
     * Find index of nearest date -- given a sorted (descending) list of flowsheet readings and a time value (represented
     * as milliseconds since January 1 1970) this will recursively binary search the readings
     * for the index of the reading whose date (or second TwoReadings date) is closest to the time value.
     *
     * Fields specifies which attributes to ignore regarding date equality while searching -- the smaller the number
     * the more fuzzy the search will be.
     *
     * @param readings sorted (descending) list of flowsheet readings
     * @param leftIndex left most index of section to search for
     * @param rightIndex right most index of section to search for (non-inclusive)
     * @param graphesqueLongValue time to find nearest index for
     * @param fields fields to remove for equality check
     * @return nearest index to graphesqueLongValue in readings list
     */
    private int getNearestIndex(List<FlowsheetReading> readings, int leftIndex, int rightIndex, long graphesqueLongValue, int[] fields) {
        // Get middle point between left and right
        int midPoint = (leftIndex + rightIndex) / 2;

        // rightIndex is exclusive, so midPoint equals rightIndex only when the range is empty.
        // That happens after recursing into (midPoint + 1, rightIndex) with midPoint + 1 ==
        // rightIndex, and the answer is then the element just left of it.
        if (midPoint == rightIndex) {
            // The range is empty; consider the element to the left of the midPoint
            return midPoint - 1;
        }

        FlowsheetReading midReading = readings.get(midPoint);
        Date midDate = midReading.getInstantTaken();
        // Reached when rightIndex == leftIndex + 1. The element at rightIndex, just outside the
        // range, is compared too. If it is past the end of the list, the left one is returned
        // without comparison. A null first instant counts as infinitely far, and a closer second
        // instant of a FlowsheetTwoReadings replaces the first.
        if (midPoint == leftIndex) {
            // This special case will only occur when right is adjacent to left
            // take minimum difference between left and right

            if (rightIndex >= readings.size()) {
                return midPoint;
            }

            long leftDifference = Long.MAX_VALUE;
            if(midDate != null) {
                leftDifference = Math.abs(midDate.getTime() - graphesqueLongValue);
            }

            if (midReading instanceof FlowsheetTwoReadings) {
                Date instantTaken2 = ((FlowsheetTwoReadings) midReading).getInstantTaken2();
                if (instantTaken2 != null) {
                    long tmpDiff = Math.abs(instantTaken2.getTime() - graphesqueLongValue);
                    if (tmpDiff < leftDifference) {
                        leftDifference = tmpDiff;
                    }
                }
            }

            int returnMin = midPoint;

            // On a tie the left index is kept, because only a strictly smaller difference moves
            // the result to rightIndex.
            FlowsheetReading rightMostReading = readings.get(rightIndex);
            midDate = rightMostReading.getInstantTaken();
            if (midDate != null) {
                long rightDifference = Math.abs(midDate.getTime() - graphesqueLongValue);
                if (rightDifference < leftDifference) {
                    leftDifference = rightDifference;
                    returnMin = rightIndex;
                }
            }

            if (rightMostReading instanceof FlowsheetTwoReadings) {
                Date instantTaken2 = ((FlowsheetTwoReadings) rightMostReading).getInstantTaken2();
                if (instantTaken2 != null) {
                    long tmpDiff = Math.abs(instantTaken2.getTime() - graphesqueLongValue);
                    if (tmpDiff < leftDifference) {
                        returnMin = rightIndex;
                    }
                }
            }

            return returnMin;
        }

        Date mostLeftValue = new Date(graphesqueLongValue);

        // With no usable instant, the search goes to the left half, which holds the later
        // readings.
        boolean graphesqueLVLarger = true;

        if (midDate != null) {
            // A match after removing the fields ends the search early. getIndex then walks back to
            // the first equal entry.
            if (DateUtil.isSameDateByRemovingFields(midDate, mostLeftValue, fields)) {
                return midPoint;
            }

            graphesqueLVLarger = graphesqueLongValue > midDate.getTime();
        }

        if (midReading instanceof FlowsheetTwoReadings) {
            Date instantTaken2 = ((FlowsheetTwoReadings) midReading).getInstantTaken2();
            if (instantTaken2 != null) {
                if (DateUtil.isSameDateByRemovingFields(instantTaken2, mostLeftValue, fields)) {
                    return midPoint;
                }
                // When a second instant exists, it decides the direction and overrides the first.
                graphesqueLVLarger = graphesqueLongValue > instantTaken2.getTime();
            }
        }

        // Since the data is sorted in descending order, if the graphesqueLongValue is larger than the midpoint value we want to search
        // the left subsection and vice versa
        if (graphesqueLVLarger) {
            // Selected date is later than the mid-point
            return getNearestIndex(readings, leftIndex, midPoint, graphesqueLongValue, fields);
        } else {
            // The target is earlier than the mid reading, so the right half, which holds older
            // readings, is searched.
            return getNearestIndex(readings, midPoint + 1, rightIndex, graphesqueLongValue, fields);
        }
    }

    /**
     * Dependent on _currentDayWeekMonthYear -- retrieves an array indicating which fields of calendar information
     * ignores when searching for a flowsheet reading date.  This is useful because by removing fields we are able
     * to load the flowsheet reading detail view for a day or week when the corresponding graph day/week is touched.
     * @return array of integer representing calendar fields (i.e. Calendar.DAY_OF_MONTH)
     */
    int[] getFieldsToRemoveToFindTappedData() {
        // WEEK and MONTH ignore the same fields. Any other value returns an empty array.
        switch(_currentDayWeekMonthYear) {
            //fields to remove are the most specific date fields which are less specific than the time frame being graphed
            //i.e. if week range is represent by each day of the week we don't care about the hour of the day because the user
            //selects daily data (and thus graphed daily data)
            case DAY:
                return FlowsheetDataSetBuilder.dateFieldsToRemoveForPeriod("2");
            case WEEK:
            case MONTH:
                return FlowsheetDataSetBuilder.dateFieldsToRemoveForPeriod("3");
            case YEAR:
                return FlowsheetDataSetBuilder.dateFieldsToRemoveForPeriod("5");
            default:
                return new int[0];
        }
    }

    /**
     * Returns the offset based on the position that was touched, counting one section header
     * for each month from the latest reading down to the position
     *
     * @param readings List of flowsheet readings that will be displayed
     * @param position index of the touched reading
     * @return The new offset based on the position that was passed in
     */
    private int getOffset(List<FlowsheetReading> readings, int position) {
        // An empty list has no headers.
        if (readings == null || readings.size() == 0) {
            return 0;
        }

        //the smallest offset based on the first month from the latest reading
        int offset = 1;

        Date date = null;
        Date nextDate;
        // Walks from the touched position back to index 0 and adds a header each time the month
        // changes. Example: two readings in one month and a third in the month before, at
        // positions 0 to 2. Position 2 gives offset 2, so the adapter position is 4: header,
        // reading, reading, header, reading.
        while (position >= 0) {
            nextDate = readings.get(position).getInstantTaken();
            if ((nextDate == null) && (readings.get(position) instanceof FlowsheetTwoReadings)) {
                nextDate = ((FlowsheetTwoReadings) (readings.get(position))).getInstantTaken2();
            }

            if (date != null && !DateUtil.isSameMonth(date, nextDate)) {
                offset += 1;
            }
            position--;
            date = nextDate;
        }
        return offset;
    }

}
