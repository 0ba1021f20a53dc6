/*
 * Shows one flowsheet as a scrolling list of group headers and row cells, each with a graph and
 * its latest value, plus bottom buttons for adding readings by hand and managing Google Fit
 * connections. After the view is created, setupRowGroups builds a cell per row, and readings are
 * either reused from the Session cache for the flowsheet's episode or fetched in pages covering
 * the past year. filterReadings then places the cached readings into per-row holders for the
 * chosen Day/Week/Month/Year range, and bindGraphView fills each cell. _rowWithReadingsMap and
 * _rowViewMap share adjusted row IDs as keys, so each holder finds its cell. Blood pressure halves
 * and insulin types are merged into single combined cells, and results from the launched
 * activities trigger a re-filter or a full reload.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.googlefit.GoogleFitLinksActivity;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment controller for controlling a fragment that lists all of the groups and rows in a flowsheet.
 */
public class FlowsheetDetailFragment  extends MyChartFragment implements GraphView.IGraphTrendSwitchListener{
    //region Static Constants
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_FLOWSHEET";
    /**
     * Argument Bundle keys written by newInstance and read back in onCreate; the trailing keys are
     * only present when the matching map was non-empty.
     */
    private static final String EXTRA_GOOGLE_FIT_INFO = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_GOOGLE_FIT_INFO";
    private static final String EXTRA_ROW_NAMES = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_ROW_NAMES";
    private static final String EXTRA_DECIMAL = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_DECIMAL";
    private static final String EXTRA_UNIT = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_UNIT";
    private static final String EXTRA_TRY_SIGN_IN_GOOGLE_FIT = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_TRY_SIGN_IN_GOOGLE_FIT";

    /**
     * Suffix of the preference that suppresses the too-many-readings prompt; getPromptKey adds the
     * storage prefix to it.
     */
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_NOT_SHOW_AGAIN";

    /**
     * Request code for the Google Fit links activity, distinct from
     * FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS so onActivityResult can tell the two results
     * apart.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final int REQUEST_CODE_GOOGLE_FIT_LINKS = 1;//RequestCode for launching Google Fit Links

    /**
     * Cap on service calls per load: checkLoadsAndIncrement post-increments, so counts 0 through 4
     * let five calls go out and the sixth attempt stops paging.
     */
    private static final int MAX_NUM_OF_LOADS = 5;
    //endregion Static Constants

    //region Private Members
    private Flowsheet _flowsheet;//The flowsheet being viewed

    /**
     * Null means Google Fit is not available for this flowsheet; isManageConnectionsAllowed is
     * just this null test, and onCreate restores the maps, sign-in flag and scheduler only when it
     * is set.
     */
    private GoogleFitInfo _googleFitInfo;//Google Fit information
    /**
     * These three maps are filled only in onCreate, and only when Google Fit info exists; they are
     * passed unchanged to GoogleFitLinksActivity and checkForNewRows.
     */
    private final HashMap<Integer, String> _rowNamesMap = new HashMap<>();//Map between DataType ID and name
    private final HashMap<Integer, Integer> _decimalMap = new HashMap<>();//Map between DataType ID and decimal
    private final HashMap<Integer, String> _unitMap = new HashMap<>();//Map between DataType ID and unit
    /**
     * Cleared by launchManageConnections, so an automatic sign-in launch from setupReadings
     * happens at most once per fragment.
     */
    private boolean _trySignInGoogleFit;//A boolean indicating whether to launch a Sign-In Google Fit page while loading

    /**
     * Stays null when there is no Google Fit info, so it is only used on paths guarded by
     * isManageConnectionsAllowed.
     */
    private GoogleFitJobScheduler _googleFitJobScheduler;//Helper class for Google Fit job and alarms
    private DayWeekMonthYearFragment _dayWeekMonthYearFragment;//Fragment for the DayWeekMonthYear picker

    private BottomButton _addReadingsButton, _manageConnectionsButton;//The bottom buttons
    private View _root, _loader;//The root and loader views
    private ScrollView _scrollView;//The flowsheet scroll view
    private LinearLayout _linearLayout;//The linear layout containing all the flowsheet rows and groups
    /**
     * Only ever set to true, after the first full setup; until then selectDayWeekMonthYear stores
     * the range but skips rebinding, because no readings have been placed yet.
     */
    private final AtomicBoolean _readingsLoadedAndSetup = new AtomicBoolean(false);//A boolean indicating whether all readings have been loaded and setup

    /**
     * Reset by the two-argument loadReadings and incremented once per page request by
     * checkLoadsAndIncrement.
     */
    private int _numOfLoads = 0;//A request counter preventing too many calls while loading flowsheet readings
    
    /**
     * Captured in onCreate so onDatePickerDismissed can restore the default locale after
     * launchAddReadings swaps it for the date picker.
     */
    private Locale _defaultLocale;//The default system locale stored for backing up between different areas
    
    private boolean _isRightToLeft;//A boolean indicating whether the current locale is right-to-left
    
    /**
     * Combined blood pressure and insulin rows appear here under one key each, not under their
     * source rows' IDs.
     */
    private final Map<String, FlowsheetRowWithReadings> _rowWithReadingsMap = new HashMap<>();//Map between adjusted row ID and flowsheet row with filtered readings
    
    /**
     * Holds the cell view for each key in _rowWithReadingsMap; trendSwitchFlipped and
     * setupReadings look up both maps with the same ID.
     */
    private final Map<String, View> _rowViewMap = new HashMap<>();//Map between adjusted row ID and row view
    //endregion Private Members

    //region Static Methods
    /**
     * Creates a new instance of FlowsheetDetailFragment given a flowsheet and Google Fit information.
     *
     * @param flowsheet The selected flowsheet.
     * @param googleFitInfo The Google Fit information.
     * @param rowNames The map between DataType ID and name.
     * @param decimal The map between DataType ID and decimal.
     * @param unit The map between DataType ID and unit.
     * @param trySignInGoogleFit A boolean indicating whether to launch a Sign-In Google Fit while loading.
     * @return A FlowsheetDetailFragment with the given arguments.
     */
    public static FlowsheetDetailFragment newInstance(Flowsheet flowsheet, GoogleFitInfo googleFitInfo,
                                                      HashMap<Integer, String> rowNames, HashMap<Integer, Integer> decimal,
                                                      HashMap<Integer, String> unit, boolean trySignInGoogleFit) {
        // Builds the argument Bundle so the state survives fragment recreation; onCreate is the
        // only reader.
        FlowsheetDetailFragment fragment = new FlowsheetDetailFragment();

        Bundle args = new Bundle();
        // The flowsheet is always stored, while the other values are added only when present, so
        // onCreate gets null for any missing map.
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        if (googleFitInfo != null) {
            args.putParcelable(EXTRA_GOOGLE_FIT_INFO, googleFitInfo);
        }
        if (rowNames != null && !rowNames.isEmpty()) {
            args.putSerializable(EXTRA_ROW_NAMES, rowNames);
        }
        if (decimal != null && !decimal.isEmpty()) {
            args.putSerializable(EXTRA_DECIMAL, decimal);
        }
        if (unit != null && !unit.isEmpty()) {
            args.putSerializable(EXTRA_UNIT, unit);
        }

        // Stored unconditionally, but onCreate reads it back only when Google Fit info was
        // supplied.
        args.putBoolean(EXTRA_TRY_SIGN_IN_GOOGLE_FIT, trySignInGoogleFit);

        fragment.setArguments(args);

        return fragment;
    }
    //endregion Static Methods

    //region Overridden Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the state newInstance wrote; without Google Fit info the maps stay empty,
        // _trySignInGoogleFit stays false and no scheduler is made.
        Bundle args = getArguments();
        if (args != null) {
            _flowsheet = args.getParcelable(EXTRA_FLOWSHEET);
            _googleFitInfo = args.getParcelable(EXTRA_GOOGLE_FIT_INFO);
            if (_googleFitInfo != null) {
                // Unchecked cast of the serialized HashMap written by newInstance.
                HashMap<Integer, String> map = (HashMap<Integer, String>) args.getSerializable(EXTRA_ROW_NAMES);
                if (map != null && !map.isEmpty()) {
                    _rowNamesMap.clear();
                    _rowNamesMap.putAll(map);
                }

                HashMap<Integer, Integer> decimal = (HashMap<Integer, Integer>) args.getSerializable(EXTRA_DECIMAL);
                if (decimal != null && !decimal.isEmpty()) {
                    _decimalMap.clear();
                    _decimalMap.putAll(decimal);
                }

                HashMap<Integer, String> unit = (HashMap<Integer, String>) args.getSerializable(EXTRA_UNIT);
                if (unit != null && !unit.isEmpty()) {
                    _unitMap.clear();
                    _unitMap.putAll(unit);
                }

                _trySignInGoogleFit = args.getBoolean(EXTRA_TRY_SIGN_IN_GOOGLE_FIT, false);

                _googleFitJobScheduler = new GoogleFitJobScheduler(getContext());
            }
        }

        // Must be captured before launchAddReadings can change the default locale, otherwise the
        // restore would bring back the picker's locale.
        _defaultLocale = Locale.getDefault();

        // Used everywhere the stored range index is turned into a DayWeekMonthYear, because the
        // index depends on layout direction.
        _isRightToLeft = LocaleUtil.isRightToLeft(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);

        _root = view.findViewById(R.id.wp_flowsheet_detail_root);
        _scrollView = view.findViewById(R.id.wp_flowsheet_detail_scroll_view);
        _linearLayout = view.findViewById(R.id.wp_flowsheet_detail_view);
        _loader = view.findViewById(R.id.wp_loading_dialog);

        _addReadingsButton = view.findViewById(R.id.wp_add_readings);
        // The click handler is attached only when manual entry is allowed; showBottomButton later
        // makes the button visible under the same condition.
        if (_flowsheet.canManuallyAddReadings()) {
            _addReadingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchAddReadings();
                }
            });

            _addReadingsButton.setScrollView(_scrollView);
        }

        _manageConnectionsButton = view.findViewById(R.id.wp_manage_connections);
        if (isManageConnectionsAllowed()) {
            _manageConnectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the flag at click time; it is false once an earlier launch cleared it.
                    launchManageConnections(_trySignInGoogleFit);
                }
            });

            _manageConnectionsButton.setScrollView(_scrollView);

            // The button label depends on the current link state; onActivityResult recomputes it
            // after the links screen returns.
            _manageConnectionsButton.setText(FlowsheetHelper.getGoogleFitButtonTextId(_googleFitJobScheduler, _googleFitInfo));
        }

        // Added before any readings load, so range changes can reach selectDayWeekMonthYear while
        // loading is still in progress.
        inflateDayWeekMonthYearFragment();

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cells and both ID maps must exist before onReadingsLoaded binds readings into them, so
        // rows are built first.
        setupRowGroups();

        // A null cache for this episode means readings were never loaded in this session, so a
        // one-year window ending at the end of today is fetched; otherwise the cached list is
        // reused without a network call.
        if (Session.getFlowsheetReadings(_flowsheet.getEpisodeId()) == null) {
            loadReadings(DateUtil.getDateOneYearAgo(), DateUtil.getEndOfDay(new Date()));
        } else {
            onReadingsLoaded();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12345 is the request code used when adding readings or viewing row details
        if (requestCode == FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS) {
            // Any other result code leaves the screen unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (_dayWeekMonthYearFragment != null && _dayWeekMonthYearFragment.isAdded()) {
                    // Re-selects the stored range in the picker before the re-filter, so the
                    // picker and the graphs show the same range.
                    int index = FlowsheetHelper.retrieveReadingsRange(_isRightToLeft);
                    _dayWeekMonthYearFragment.select(index);
                }

                // Rebuilds every row from the Session reading cache, first for the full year and
                // then for the stored range.
                setupFullReadings();
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_FIT_LINKS) {
            if (resultCode == Activity.RESULT_OK) {
                // Return values come from fixed extra keys; missing extras fall back to no reload,
                // no device list and an unchanged link status.
                boolean reloadReadings = data.getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);

                ArrayList otherLinkedRows = data.getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
                if (otherLinkedRows != null) {
                    _googleFitInfo.setLinkedDevices(otherLinkedRows);
                }

                // Sign encodes the new link state: a positive value marks device and patient
                // linked, a negative one marks both unlinked, and 0 leaves them as they were.
                int linkStatus = data.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0);
                if (linkStatus != 0) {
                    _googleFitInfo.getLinkInformation().setDeviceLinked(linkStatus > 0);
                    _googleFitInfo.getLinkInformation().setPatientLinked(linkStatus > 0);
                }

                // The button is hidden while its label changes and shown again only when no reload
                // follows; during a reload it stays hidden until onReadingsLoaded calls
                // showBottomButton.
                _manageConnectionsButton.setVisibility(View.GONE);
                _manageConnectionsButton.setText(FlowsheetHelper.getGoogleFitButtonTextId(_googleFitJobScheduler, _googleFitInfo));
                if (!reloadReadings) {
                    _manageConnectionsButton.setVisibility(View.VISIBLE);
                }

                if (reloadReadings) {
                    // Hides the content and shows the loader while the one-year window is fetched
                    // again; the two-argument loadReadings resets the page counter.
                    _root.setVisibility(View.INVISIBLE);
                    _addReadingsButton.setVisibility(View.GONE);
                    _loader.setVisibility(View.VISIBLE);

                    loadReadings(DateUtil.getDateOneYearAgo(), DateUtil.getEndOfDay(new Date()));
                }
            }
        }
    }

    public void onDateSelected(Date selectedDate) {
        // Opens add-readings for the chosen day through the shared helper, which uses the update
        // request code.
        FlowsheetHelper.launchAddReadingsForDayEntry(this, _flowsheet, selectedDate);
    }

    public void onDatePickerDismissed() {
        // Undoes the portrait lock and the locale switch made in launchAddReadings; both must be
        // restored or the rest of the app keeps the picker's settings.
        if (DeviceUtil.isPhone(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        Locale.setDefault(_defaultLocale);
    }

    //endregion Overridden Methods

    //region DayWeekMonthYear Handling

    /**
     * Called when the Day/Week/Month/Year selection changed. This helps to refresh the flowsheet readings for the selected range.
     *
     * @param dayWeekMonthYear The newly selected DayWeekMonthYear instance.
     */
    public void selectDayWeekMonthYear(DayWeekMonthYear dayWeekMonthYear) {
        // The range is stored before the loading check, so a choice made during loading is still
        // applied when setupFullReadings reads it back.
        int index = dayWeekMonthYear.getPosition(_isRightToLeft);
        FlowsheetHelper.storeReadingsRange(index);

        // Don't setup readings if we're still loading all readings
        if (!_readingsLoadedAndSetup.get()) {
            return;
        }

        setupReadings(dayWeekMonthYear);
    }

    //endregion DayWeekMonthYear Handling

    //region Page Handling

    /**
     * Launches adding manual readings. If the flowsheet supports entering readings manually we launch the date picker
     * if a day entry flowsheet or launch the add flowsheet readings activity if a non-day entry flowsheet. Else, the view is not shown.
     */
    private void launchAddReadings() {
        // Day-entry flowsheets first ask for a date in a picker, while others go straight to the
        // add screen.
        if (_flowsheet.isDayEntry()) {
            if (DeviceUtil.isPhone(getContext())) {
                // Portrait is forced on phones only while the picker is open;
                // onDatePickerDismissed returns the activity to sensor orientation.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Uses the library's own LocaleUtil, not the imported core one, to pick the picker's
            // formatting locale; the previous default is in _defaultLocale.
            Locale.setDefault(epic.mychart.android.library.utilities.LocaleUtil.getFormatterLocale());
            DatePickerFragment newFragment = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
            newFragment.setTitle(_flowsheet.getName());
            newFragment.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            newFragment.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            newFragment.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            newFragment.show(getChildFragmentManager(), "FlowsheetDetailFragment#launchAddReadings");
        } else {
            // Shares its request code with row detail, so either result makes onActivityResult
            // re-filter the readings.
            startActivityForResult(AddFlowsheetReadingsActivity.makeIntentForAddNormalEntry(getContext(), _flowsheet), FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
        }
    }

    private void launchManageConnections(boolean trySignIn) {
        // Passes the row name, decimal and unit maps along so the links screen can describe each
        // data type.
        Intent intent = GoogleFitLinksActivity.makeIntent(getContext(), _googleFitInfo, _rowNamesMap, _decimalMap, _unitMap, trySignIn);

        // Cleared before launching so later calls to setupReadings do not reopen the links screen.
        _trySignInGoogleFit = false;

        startActivityForResult(intent, REQUEST_CODE_GOOGLE_FIT_LINKS);
    }


    /**
     * Show the bottom buttons for adding readings manually and for Google Fit if they are possible, otherwise, do not show the buttons
     */
    private void showBottomButton() {
        // Each button is shown under the same condition that attached its click listener in
        // onCreateView.
        if (_flowsheet.canManuallyAddReadings()) {
            _addReadingsButton.setVisibility(View.VISIBLE);
        }

        if (isManageConnectionsAllowed()) {
            _manageConnectionsButton.setVisibility(View.VISIBLE);
        }
    }

    private void inflateDayWeekMonthYearFragment() {
        // Reuses a picker the child fragment manager already holds, as after recreation, so a
        // second copy is not added.
        _dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout);

        if (_dayWeekMonthYearFragment == null) {
            // A new picker starts on the stored range, converted with the layout direction.
            int index = FlowsheetHelper.retrieveReadingsRange(_isRightToLeft);

            _dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(index, _isRightToLeft));
        }

        if (!_dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.wp_day_week_month_year_layout, _dayWeekMonthYearFragment).commit();
        }
    }

    //endregion Page Handling

    //region Setup

    private void setupRowGroups() {
        // If Session already holds adjusted rows for this episode from an earlier build, they are
        // not appended again; they are only added on the first build.
        boolean hasAdjustedRows = !Session.getAdjustedRowsWithReadings(_flowsheet.getEpisodeId()).isEmpty();

        // Indexes rows by ID so each group's row IDs can be resolved to FlowsheetRow objects.
        Map<String, FlowsheetRow> rowIdToRowMap = new HashMap<>();
        for (FlowsheetRow row : _flowsheet.getRows()) {
            rowIdToRowMap.put(row.getId(), row);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Only the view map is cleared here, so rebuilding replaces the cells but keeps the
        // holders keyed by the same IDs.
        _rowViewMap.clear();
        for (FlowsheetRowGroup group : _flowsheet.getRowGroups()) {
            // Headers are added only when the flowsheet has groups; otherwise the cells follow
            // each other without section titles.
            if (_flowsheet.hasGroups()) {
                String groupName;
                // A naked group has no name of its own, so a localized placeholder title is used.
                if (group.isNaked()) {
                    groupName = getString(R.string.wp_flowsheet_naked_group);
                } else {
                    groupName = group.getName();
                }

                TextView groupHeader = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, _linearLayout, false);
                groupHeader.setText(groupName);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if(theme != null) {
                    groupHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }
                _linearLayout.addView(groupHeader);

                if (!hasAdjustedRows) {
                    // A DummyRowWithReadings carrying the header title marks the group's place in
                    // the Session's adjusted row list.
                    Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), new DummyRowWithReadings(groupName));
                }
            }

            // Pair slots are reset for each group, so a systolic and diastolic pair, or a bolus
            // and basal pair, only merge when both sit in the same group.
            FlowsheetRowWithReadings systolic = null, diastolic = null, bolus = null, basal = null;
            for (String rowId : group.getRowIds()) {
                // Keep track of the original row to get the full readings and row type
                FlowsheetRowWithReadings rowWithReadings = new FlowsheetRowWithReadings(rowIdToRowMap.get(rowId));

                // The first half of a pair is held back and the combined cell is created when the
                // second half arrives, in either order; a group holding only one half creates no
                // cell for it.
                if (_flowsheet.hasBloodPressure() && (rowWithReadings.isSystolic() || rowWithReadings.isDiastolic())) {
                    if (rowWithReadings.isSystolic()) {
                        systolic = rowWithReadings;
                    } else {
                        diastolic = rowWithReadings;
                    }

                    if (systolic != null && diastolic != null) {
                        // "52885287" is the adjusted row ID of the combined blood pressure row
                        FlowsheetTwoRowsWithReadings newRow = new FlowsheetTwoRowsWithReadings(systolic, diastolic,
                                "52885287", getString(R.string.wp_flowsheet_blood_pressure));
                        // Both halves' readings go to this single key, which filterReadings uses
                        // for blood pressure readings.
                        _rowWithReadingsMap.put(newRow.getAdjustedRowId(), newRow);

                        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, _linearLayout, false);
                        _rowViewMap.put(newRow.getAdjustedRowId(), view);
                        _linearLayout.addView(view);

                        if (!hasAdjustedRows) {
                            Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), newRow);
                        }
                    }
                } else if (_flowsheet.hasInsulin() && (rowWithReadings.isBolusInsulin() || rowWithReadings.isBasalInsulin())) {
                    if (rowWithReadings.isBolusInsulin()) {
                        bolus = rowWithReadings;
                    } else {
                        basal = rowWithReadings;
                    }

                    if (bolus != null && basal != null) {
                        // Combines the bolus and basal rows into one insulin delivery cell,
                        // labelled in insulin units.
                        FlowsheetInsulinRowWithReadings newRow = new FlowsheetInsulinRowWithReadings(bolus, basal,
                                getString(R.string.wp_trackmyhealth_insulin_delivery), getString(R.string.wp_trackmyhealth_units));
                        // filterReadings looks this row up under "insulin", so the insulin row's
                        // adjusted ID has to be that key.
                        _rowWithReadingsMap.put(newRow.getAdjustedRowId(), newRow);

                        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, _linearLayout, false);
                        _rowViewMap.put(newRow.getAdjustedRowId(), view);
                        _linearLayout.addView(view);

                        if (!hasAdjustedRows) {
                            Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), newRow);
                        }
                    }
                } else {
                    // Ordinary rows get one cell each, keyed by their own adjusted ID.
                    _rowWithReadingsMap.put(rowWithReadings.getAdjustedRowId(), rowWithReadings);

                    View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, _linearLayout, false);
                    _rowViewMap.put(rowWithReadings.getAdjustedRowId(), view);
                    _linearLayout.addView(view);

                    if (!hasAdjustedRows) {
                        Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), rowWithReadings);
                    }
                }
            }
        }

        // Padding is added last, and only when at least one bottom button can appear.
        if (_flowsheet.canManuallyAddReadings() || isManageConnectionsAllowed()) {
            addEmptyViewAsPadding();
        }
    }

    private void addEmptyViewAsPadding() {
        int height;
        // With both buttons showing, the add button's top and bottom margins are zeroed and the
        // taller two-button space is reserved; otherwise one button's height is used.
        if (_flowsheet.canManuallyAddReadings() && isManageConnectionsAllowed()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _addReadingsButton.getLayoutParams();
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), 0);
            _addReadingsButton.setLayoutParams(params);

            height = getResources().getDimensionPixelSize(R.dimen.wp_room_for_two_bottom_buttons);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button);
        }

        // A zero-width, non-focusable spacer at the end of the list lets the last cell scroll
        // clear of the bottom buttons.
        TextView emptyView = new TextView(getContext());
        emptyView.setWidth(0);
        emptyView.setHeight(height);
        emptyView.setFocusable(false);
        emptyView.setFocusableInTouchMode(false);
        _linearLayout.addView(emptyView);
    }

    private void loadReadings(final Date startDate, final Date endDate) {
        // Starting a new load resets the page counter and begins with an empty list; the
        // three-argument overload repeats itself page by page.
        _numOfLoads = 0;
        loadReadings(startDate, endDate, new LinkedList<FlowsheetReading>());
    }

    /**
     * Pages backward in time: each call requests readings up to endDate, and the next call ends at
     * the response's nextEndInstant.
     */
    private void loadReadings(final Date startDate, Date endDate, final List<FlowsheetReading> loadTo) {
        // Once the cap is reached, the readings gathered so far are cached and shown, and endDate,
        // where paging stopped, is passed to the prompt. For example, after five pages the sixth
        // attempt lands here and readings older than the fifth page's nextEndInstant are not
        // loaded.
        if (checkLoadsAndIncrement()) {
            // The Session receives its own ArrayList copy rather than the LinkedList used for
            // gathering.
            Session.addFlowsheetReadings(_flowsheet.getEpisodeId(), new ArrayList<FlowsheetReading>(loadTo));
            onReadingsLoaded();
            promptForReachingMaxLoads(endDate);
            return;
        }

        FlowsheetService.loadReadings(_flowsheet.getEpisodeId(), startDate, endDate, new FlowsheetService.IOnLoadReadingsListener() {
            @Override
            public void onLoaded(GetReadingsResponse response) {
                // Older pages are put at the front, so if each page is oldest-first the whole list
                // stays oldest-first, which is the order filterReadings expects.
                loadTo.addAll(0, response.getReadings());

                Date nextEndInstant = response.getNextEndInstant();
                // Paging continues only when the server reports more data and gives an end
                // instant; a missing instant ends the load as complete.
                if (response.hasMoreData() && nextEndInstant != null) {
                    loadReadings(startDate, nextEndInstant, loadTo);
                } else {
                    Session.addFlowsheetReadings(_flowsheet.getEpisodeId(), new ArrayList<FlowsheetReading>(loadTo));
                    onReadingsLoaded();
                    // Google Fit new-row checks run only after a complete load, or after the
                    // max-loads prompt.
                    checkForNewRows();
                }
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                // On failure the loader is not hidden here, and the failure goes to the base
                // fragment's handler.
                onWebServiceTaskFailed(callInformation, true);
            }
        });
    }

    /**
     * Called once readings are fully loaded. This makes the bottom button visibility Visible and displays the views.
     */
    private void onReadingsLoaded() {
        // Runs both after a network load and for cached readings, so the loader, buttons and
        // content visibility are set the same way in both cases.
        _loader.setVisibility(View.GONE);
        showBottomButton();
        _root.setVisibility(View.VISIBLE);

        setupFullReadings();
    }

    /**
     * Sets up the readings for the full 1 year range.
     */
    private void setupFullReadings() {
        // A null range first builds the unfiltered one-year view, then rebinds for the stored
        // range; see setupReadings.
        setupReadings(null);

        // Set only after the first full pass, so range changes from the picker now rebind.
        _readingsLoadedAndSetup.set(true);
    }

    private void setupReadings(DayWeekMonthYear dayWeekMonthYear) {
        // Filtering always happens first; with a null range that pass also resets last-reading
        // dates and records the full-year snapshot.
        filterReadings(dayWeekMonthYear);
        if (dayWeekMonthYear == null) {
            // The second pass filters by the stored range, and only that branch binds cells, so
            // cells never show the unfiltered year.
            setupReadings(DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange(_isRightToLeft), _isRightToLeft));
        } else {
            // Each holder is bound to the cell stored under the same key by setupRowGroups.
            for (String rowId : _rowWithReadingsMap.keySet()) {
                bindGraphView(_rowViewMap.get(rowId), _rowWithReadingsMap.get(rowId));
            }

            // The automatic sign-in runs after cells are bound; launchManageConnections clears the
            // flag, so it fires once.
            if (_trySignInGoogleFit) {
                launchManageConnections(_trySignInGoogleFit);
            }
        }
    }

    /**
     * After loading readings, we want filter readings out. We filter out all readings that are not shown based on the day/week/month/year
     * selector. This helps to make sure that each cell does not need to do any calculations or filters and makes it easier to display since it is
     * just a list of all the readings that need to be displayed.
     *
     * @param dayWeekMonthYear The selected Day/Week/Month/Year selector. If null, no readings are filtered out by date.
     */
    private void filterReadings(DayWeekMonthYear dayWeekMonthYear) {
        // Clears every holder first, so repeated filtering does not add readings twice; combined
        // blood pressure rows have a second list to clear as well.
        for (FlowsheetRowWithReadings readings : _rowWithReadingsMap.values()) {
            readings.deleteAllReadings();

            if (readings instanceof FlowsheetTwoRowsWithReadings) {
                ((FlowsheetTwoRowsWithReadings) readings).deleteAllReadings2();
            }
        }

        // The Session map is changed in place. It is cleared only on the full pass, so the latest
        // date per raw row comes from the whole year, and later ranged passes only add missing
        // keys.
        Map<String, Date> lastReadings = Session.getFlowsheetLastReadings(_flowsheet.getEpisodeId());
        if (dayWeekMonthYear == null) {
            lastReadings.clear();
        }

        boolean hasBloodPressure = _flowsheet.hasBloodPressure();
        boolean hasInsulin = _flowsheet.hasInsulin();
        List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        // With nothing cached, the holders are left empty.
        if (readings == null) {
            return;
        }

        // Walks from newest to oldest and stops at the first reading before the range start, so
        // holders receive readings newest first. For example, with readings on Jan 1, Jan 5 and
        // Jan 9 and a range starting Jan 4, it adds Jan 9 and Jan 5 and then stops.
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);

            if (dayWeekMonthYear != null && reading.getInstantTaken().before(dayWeekMonthYear.getStartDate())) {
                break;
            }

            // Systolic readings go to the combined row's first list and diastolic readings to its
            // second; insulin goes to the "insulin" row, and all others go to the row matching the
            // reading's ID, which has to be present in the map.
            if (hasBloodPressure && reading.isSystolic()) {
                _rowWithReadingsMap.get("52885287").addReading(reading);
            } else if (hasBloodPressure && reading.isDiastolic()) {
                FlowsheetTwoRowsWithReadings twoRowsWithReadings = (FlowsheetTwoRowsWithReadings) _rowWithReadingsMap.get("52885287");
                twoRowsWithReadings.addReading2(reading);
            } else if (hasInsulin && (reading.isBolusInsulin() || reading.isBasalInsulin())) {
                _rowWithReadingsMap.get("insulin").addReading(reading);
            } else {
                _rowWithReadingsMap.get(reading.getRowId()).addReading(reading);
            }

            // In a newest-first walk the first reading seen for a row ID is its latest, so later
            // ones do not overwrite it.
            if (!lastReadings.containsKey(reading.getRowId())) {
                lastReadings.put(reading.getRowId(), reading.getInstantTaken());
            }
        }

        // The full-year snapshot is taken only on the unfiltered pass; hasReadingsInOneYear reads
        // it to tell an empty range from a row with no data at all.
        if (dayWeekMonthYear == null) {
            final Map<String, FlowsheetRowWithReadings> fullReadingsMap = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId());
            copyFullReadings(_rowWithReadingsMap, fullReadingsMap);
        }

        // The insulin row gets the current range to set its accumulation period; on the full pass
        // that range is null.
        if (_flowsheet.hasInsulin()) {
            FlowsheetInsulinRowWithReadings insulinRow = (FlowsheetInsulinRowWithReadings) _rowWithReadingsMap.get("insulin");
            insulinRow.setAccumulationPeriodForDayWeekMonthYear(dayWeekMonthYear);
        }
    }

    /**
     * Replaces the target's contents with values from getInstanceCloneReadingList rather than the
     * live holders, which filterReadings empties on every pass.
     */
    private static void copyFullReadings(final Map<String, FlowsheetRowWithReadings> from,
                                         Map<String, FlowsheetRowWithReadings> to) {
        to.clear();
        for (Map.Entry<String, FlowsheetRowWithReadings> entry : from.entrySet()) {
            to.put(entry.getKey(), entry.getValue().getInstanceCloneReadingList());
        }
    }

    private boolean checkLoadsAndIncrement() {
        // Post-increment compares the old count: 0 through 4 return false and 5 returns true. The
        // count keeps rising on each call.
        return _numOfLoads++ >= MAX_NUM_OF_LOADS;
    }

    private void promptForReachingMaxLoads(final Date endDate) {
        // Once the user picks "do not prompt", the dialog is skipped and checkForNewRows runs
        // straight away instead of on dismiss.
        if (Storage.getApplicationBoolean(getPromptKey(), false)) {
            checkForNewRows();
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        // The message names the date that paging stopped at, formatted with the medium date style.
        String message = getString(R.string.wp_flowsheet_incomplete_load_message, DateUtil.dateToString(getContext(), endDate,
                DateUtil.DateFormatType.MEDIUM));

        // The first button only closes the dialog, and the second also stores the don't-ask-again
        // flag; checkForNewRows is run from the dismiss callback.
        DialogUtil.showYesNoDialog(getContext(), title, message, getString(R.string.wp_flowsheet_too_many_readings_ok),
                getString(R.string.wp_flowsheet_too_many_readings_not_prompt), new DialogUtil.IOnTwoButtonClickListener() {
                    @Override
                    public void onYesClick(DialogInterface dialogInterface, int i) {
                        // NO OP
                    }

                    @Override
                    public void onNoClick(DialogInterface dialogInterface, int i) {
                        Storage.setApplicationBoolean(getPromptKey(), true);
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        checkForNewRows();
                    }
                });
    }

    private String getPromptKey() {
        // The storage prefix scopes this flag, so the preference is kept per prefix rather than
        // shared.
        return Storage.getStoragePrefix() + KEY_NOT_SHOW_AGAIN;
    }

    //endregion Setup

    //region Binding

    private void bindGraphView(View row, final FlowsheetRowWithReadings rowWithReadings) {
        // Cell views are looked up again on every bind, because the same cell is rebound each time
        // the range changes.
        TextView rowNameView = row.findViewById(R.id.wp_flowsheet_detail_name);
        View readingsView = row.findViewById(R.id.wp_flowsheet_detail_reading);
        TextView lastReadingView = row.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View lastReadingSlashView = row.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView lastReadingView2 = row.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unitView = row.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graphView = row.findViewById(R.id.wp_flowsheet_graph);
        ImageView helpTextIcon = row.findViewById(R.id.wp_flowsheet_help_text_icon);

        rowNameView.setText(rowWithReadings.getAdjustedRowName());

        // Cells are reused across range changes, so the graph is reset before it is set up again.
        graphView.resetToDefaults();
        // Lets a trend toggle on this graph call trendSwitchFlipped, which refreshes only this
        // row's last-reading area.
        graphView.trendSwitchListener = this;

        FlowsheetGraphDisplayType type;

        // The full-year snapshot decides between "no data in this range" and "no data at all"; the
        // holder itself has already been narrowed to the current range.
        if (hasReadingsInOneYear(rowWithReadings)) {
            DayWeekMonthYear dayWeekMonthYear = DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange(_isRightToLeft), _isRightToLeft);

            if (rowWithReadings.hasAnyReadings()) {
                readingsView.setVisibility(View.VISIBLE);

                // Bar-type rows are drawn as lines in the year view; every other range uses the
                // row's own graph type.
                if (dayWeekMonthYear == DayWeekMonthYear.YEAR && rowWithReadings.isBarGraph()) {
                    graphView.setupGraph(rowWithReadings, dayWeekMonthYear, GraphView.GraphType.LINE);
                } else {
                    graphView.setupGraph(rowWithReadings, dayWeekMonthYear, rowWithReadings.getGraphType());
                }

                setupLastReadingAndUnit(rowWithReadings, lastReadingView, lastReadingSlashView, lastReadingView2, unitView, graphView);

                type = FlowsheetGraphDisplayType.DATA_DISPLAYED;

                setupHelpTextIconForRow(rowWithReadings, helpTextIcon, readingsView, unitView);
            } else {
                String message = getString(R.string.wp_flowsheet_empty_reading);
                showMessage(message, graphView, readingsView, unitView, helpTextIcon);

                type = FlowsheetGraphDisplayType.EMPTY_NO_DATA_IN_RANGE;
            }
        } else {
            // When a row has no data for the whole year, the message depends on whether readings
            // can be added by hand, and that choice also sets the tap behaviour.
            if (_flowsheet.canManuallyAddReadings()) {
                String message = getString(R.string.wp_flowsheet_empty_reading_tap_to_add);
                showMessage(message, graphView, readingsView, unitView, helpTextIcon);

                type = FlowsheetGraphDisplayType.EMPTY_TAP_TO_ADD_READINGS;
            } else {
                String message = getString(R.string.wp_flowsheet_empty_reading_nontappable);
                showMessage(message, graphView, readingsView, unitView, helpTextIcon);

                type = FlowsheetGraphDisplayType.EMPTY_NO_DATA;
            }
        }

        // Captured as a final value for the click listener; the EMPTY_NO_DATA case has no branch
        // in startFlowsheetRowDetailActivity, so tapping such a row does nothing.
        final FlowsheetGraphDisplayType graphDisplayType = type;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFlowsheetRowDetailActivity(rowWithReadings, graphDisplayType);
            }
        });
    }

    private void showMessage(String message, GraphView graphView, View readingsView, TextView unitView, ImageView helpTextIcon) {
        // Hides the value, unit and help icon so only the graph's message remains visible.
        readingsView.setVisibility(View.GONE);
        unitView.setVisibility(View.GONE);
        helpTextIcon.setVisibility(View.GONE);

        graphView.showMessage(message);
    }

    /**
     * <p>Sets up the help text icon for a given row. Only blood glucose rows in monthly,weekly and yearly views will show.
     * </p><p>
     * If the view should show a help text, we'll make the icon view visible and set the onClickListener of the icon and the reading and unit.
     * Otherwise we will make the icon view as GONE.
     * </p>
     *
     */
    private void setupHelpTextIconForRow(final FlowsheetRowWithReadings rowWithReadings,
                                         ImageView helpTextIcon,
                                         View reading,
                                         View unit) {
        View.OnClickListener onClickListener = null;

        // Only blood glucose rows get help, and only in the week, month and year ranges; in the
        // day range the icon is hidden.
        if (FlowsheetDataType.toDataType(rowWithReadings.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE) {
            DayWeekMonthYear dayWeekMonthYear = DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange(_isRightToLeft), _isRightToLeft);
            if (dayWeekMonthYear != DayWeekMonthYear.DAY) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String title = rowWithReadings.getAdjustedRowName();
                        String text = getString(R.string.wp_trackmyhealth_glucose_graph_help_text);
                        DialogUtil.showOkDialog(getContext(), title, text);
                    }
                };
            }
        }

        // The same listener is set on the icon, the reading value and the unit, so tapping any of
        // them opens the help dialog.
        if (onClickListener != null) {
            helpTextIcon.setVisibility(View.VISIBLE);
            helpTextIcon.setOnClickListener(onClickListener);
            reading.setOnClickListener(onClickListener);
            unit.setOnClickListener(onClickListener);
        } else {
            helpTextIcon.setVisibility(View.GONE);
        }
    }

    private void setupLastReadingAndUnit(FlowsheetRowWithReadings rowWithReadings, TextView lastReadingView,
                                         View lastReadingSlashView, TextView lastReadingView2, TextView unitView,
                                         GraphView graphView) {
        // Placeholder text shown for a missing reading, wrapped in a DummyReading.
        String message = getString(R.string.wp_flowsheet_dummy_reading);

        FlowsheetReading lastReading;
        // Index 0 is the newest reading, because filterReadings adds readings newest first.
        if (rowWithReadings.getNumOfReadings() == 0) {
            lastReading = new DummyReading(message);
        } else {
            lastReading = rowWithReadings.getReadings().get(0);
        }

        if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings twoRowsWithReadings = (FlowsheetTwoRowsWithReadings) rowWithReadings;

            FlowsheetReading lastReading2;
            if (twoRowsWithReadings.getNumOfReadings2() == 0) {
                lastReading2 = new DummyReading(message);
            } else {
                lastReading2 = twoRowsWithReadings.getReadings2().get(0);
            }

            // A missing half gets -1, so any real reading is newer than it in the comparisons
            // below.
            long lastDate = lastReading instanceof DummyReading ? -1 : lastReading.getInstantTaken().getTime();
            long last2Date = lastReading2 instanceof DummyReading ? -1 : lastReading2.getInstantTaken().getTime();

            // Each half shows its value only if it is at least as new as the other half, and both
            // show when the times are equal. For example, systolic at 8:00 and diastolic at 9:00
            // gives a placeholder first value and the diastolic value second.
            if (lastDate >= last2Date) {
                lastReadingView.setText(lastReading.getReadingValue(true, rowWithReadings.getDecimals()));
                lastReadingView.setTextColor(FlowsheetHelper.getTextColor(getContext(), lastReading.isAbnormal()));
            } else {
                lastReadingView.setText(R.string.wp_flowsheet_dummy_reading);
                lastReadingView.setTextColor(FlowsheetHelper.getDefaultColor(getContext()));
            }

            if (lastDate <= last2Date) {
                lastReadingView2.setText(lastReading2.getReadingValue(true, twoRowsWithReadings.getDecimals2()));
                lastReadingView2.setTextColor(FlowsheetHelper.getTextColor(getContext(), lastReading2.isAbnormal()));
            } else {
                lastReadingView2.setText(R.string.wp_flowsheet_dummy_reading);
                lastReadingView2.setTextColor(FlowsheetHelper.getDefaultColor(getContext()));
            }

            lastReadingView.setVisibility(View.VISIBLE);
            lastReadingSlashView.setVisibility(View.VISIBLE);
            lastReadingView2.setVisibility(View.VISIBLE);
        } else {
            // A single value is hidden while trends are shown and for insulin rows; otherwise
            // getLastReading supplies it.
            if (graphView.isShowingTrends() || rowWithReadings instanceof FlowsheetInsulinRowWithReadings) {
                lastReadingView.setVisibility(View.GONE);
            } else {
                lastReadingView.setText(getLastReading(rowWithReadings));
                // The color comes from the newest reading's abnormal flag, even when the text is a
                // bar-graph day total.
                lastReadingView.setTextColor(FlowsheetHelper.getTextColor(getContext(), lastReading.isAbnormal()));
                lastReadingView.setVisibility(View.VISIBLE);
            }

            lastReadingSlashView.setVisibility(View.GONE);
            lastReadingView2.setVisibility(View.GONE);
        }

        // Falls back to the second half's unit when a two-row holder has no unit of its own; an
        // empty result hides the unit view.
        String unit = rowWithReadings.getUnit();
        if (StringUtil.isNullOrEmpty(unit) && rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            unit = ((FlowsheetTwoRowsWithReadings) rowWithReadings).getUnit2();
        }

        if (!StringUtil.isNullOrEmpty(unit)) {
            unitView.setText(unit);
            unitView.setVisibility(View.VISIBLE);
        } else {
            unitView.setVisibility(View.GONE);
        }
    }

    private boolean hasReadingsInOneYear(FlowsheetRowWithReadings rowWithReadings) {
        if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            // Looks the row up in the full-year snapshot by adjusted ID; a missing entry counts as
            // no readings.
            FlowsheetRowWithReadings readings = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId()).get(rowWithReadings.getAdjustedRowId());
            if (readings == null) {
                return false;
            }

            // A combined row has yearly data if either of its halves does.
            return readings.getNumOfReadings() > 0 || ((FlowsheetTwoRowsWithReadings) readings).getNumOfReadings2() > 0;
        } else {
            FlowsheetRowWithReadings readings = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId()).get(rowWithReadings.getAdjustedRowId());
            if (readings == null) {
                return false;
            }

            return readings.getNumOfReadings() > 0;
        }
    }

    private String getLastReading(FlowsheetRowWithReadings rowWithReadings) {
        // For bar graphs it returns the total of the most recent day: walking newest first, it
        // stops at the first reading from another day. For example, 3000 and 2000 today plus 5000
        // yesterday gives 5000, formatted with the row's decimals.
        if (rowWithReadings.isBarGraph()) {
            double total = 0;
            Date lastDate = null;
            for (FlowsheetReading reading : rowWithReadings.getReadings()) {
                Date readingDate = reading.getInstantTaken();
                if (lastDate != null && !DateUtil.isSameDay(lastDate, readingDate)) {
                    return GenericUtil.formatDouble(total, rowWithReadings.getDecimals());
                }

                total += reading.getNumericValue();
                lastDate = readingDate;
            }

            return GenericUtil.formatDouble(total, rowWithReadings.getDecimals());
        } else {
            // Other graph types show the newest reading's formatted value, which requires at least
            // one reading.
            return rowWithReadings.getReadings().get(0).getReadingValue(true, rowWithReadings.getDecimals());
        }
    }


    //endregion Binding

    //region Helpers

    private void startFlowsheetRowDetailActivity(FlowsheetRowWithReadings rowWithReadings, FlowsheetGraphDisplayType graphDisplayType) {
        // Rows with data, or with data outside the range, open the row detail screen; empty rows
        // that allow manual entry open add-readings instead.
        switch (graphDisplayType) {
            case DATA_DISPLAYED:
            case EMPTY_NO_DATA_IN_RANGE:
                // Shares the update request code, so returning from row detail makes
                // onActivityResult re-filter.
                startActivityForResult(FlowsheetRowDetailActivity.makeIntent(getContext(), _flowsheet, rowWithReadings.getAdjustedRowId()), FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
                break;
            case EMPTY_TAP_TO_ADD_READINGS:
                launchAddReadings();
                break;
        }
    }

    private void checkForNewRows() {
        // Only runs when Google Fit info exists, since the helper uses the scheduler and maps
        // restored with it.
        if (isManageConnectionsAllowed()) {
            FlowsheetHelper.checkForNewRows(getContext(), _googleFitJobScheduler, _googleFitInfo, _rowNamesMap, new IOnHasNewGoogleFitRows() {
                @Override
                public void onAllowSyncing() {
                    // Allowing sync opens the links screen with sign-in requested, regardless of
                    // the stored flag.
                    launchManageConnections(true);
                }

                @Override
                public void onNotAllowSyncing() {
                    // NO OP
                }
            });
        }
    }
    //endregion Helpers

    //region Getters and Setters

    private boolean isManageConnectionsAllowed() {
        return _googleFitInfo != null;
    }

    //endregion Getters and Setters

    @Override
    public void trendSwitchFlipped(boolean isOn, String adjustedRowId) {

        // Only the row whose trend switch changed has its last reading and unit redone; an unknown
        // ID is ignored.
        View row = _rowViewMap.get(adjustedRowId);
        FlowsheetRowWithReadings rowWithReadings = _rowWithReadingsMap.get(adjustedRowId);

        if(row != null && rowWithReadings != null){
            TextView lastReadingView = row.findViewById(R.id.wp_flowsheet_detail_last_reading);
            View lastReadingSlashView = row.findViewById(R.id.wp_flowsheet_detail_last_slash);
            TextView lastReadingView2 = row.findViewById(R.id.wp_flowsheet_detail_last_reading2);
            TextView unitView = row.findViewById(R.id.wp_flowsheet_detail_unit);
            GraphView graphView = row.findViewById(R.id.wp_flowsheet_graph);

            setupLastReadingAndUnit(rowWithReadings,lastReadingView,lastReadingSlashView,lastReadingView2,unitView,graphView);
        }
    }
}
