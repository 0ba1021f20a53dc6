/*
 * Builds a form for entering, editing or deleting the readings of one flowsheet at one instant
 * (or, for DayEntry flowsheets, one day with a time per row) and sends the result to the server
 * through FlowsheetService. onCreate reads the factory arguments into _existReadingMap and
 * _specifiedDate; for a deep link that carries only an episode id, onViewCreated first loads the
 * flowsheet and up to five pages of readings and then runs the same setup. setupRows turns the row
 * list kept in Session into one view per row. The focus, click and picker callbacks record the
 * user's input in maps keyed by row id. saveReadings validates those maps and serializes them to
 * an XML request; on success it rewrites the matching part of the Session readings list and
 * notifies the host through IOnUpdatingReadingsListener, while onStop undoes the fake metadata
 * rows and the insulin split added during setup.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.NamedItemListAdapter;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/***
 * Bundle arguments required for constructing readings
 * 1. Flowsheet
 * 2. Whether adding normal readings or deep linking (determined by whether or not episode id provided)
 * 2a. If adding normal readings, optional date and optional map of readings
 * 2b. If deep linking, episode id
 *
 * This fragment generates an "add readings or edit readings" display for a flowsheet
 */
public class AddFlowsheetReadingsFragment extends MyChartFragment {

    /**
     * Bundle keys that the three factory methods write and onCreate reads back. Which keys are
     * present selects the mode: an episode id means deep linking, and a non-empty reading map
     * means editing instead of adding.
     */
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_DATE";
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_READONLY";
    private static final String EXTRA_EPISODE_ID = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_EPISODE_ID";
    /**
     * Suffix of the application storage key that records that the incomplete-load disclaimer was
     * declined. getPromptKey puts Storage.getStoragePrefix() in front of it.
     */
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#KEY_NOT_SHOW_AGAIN";
    /**
     * Maximum input length enforced by the InputFilter.LengthFilter in setupInputFocusChange. Text
     * typed or pasted into a reading field is cut to 30 characters.
     */
    private static final int EDIT_TEXT_MAX_LENGTH = 30;
    /**
     * Cap on readings requests during a deep-link load. checkLoadsAndIncrement compares the
     * counter before incrementing it, so counts 0 to 4 make requests and the sixth check (count 5)
     * stops the paging.
     */
    private static final int MAX_NUM_OF_READING_LOADS = 5;

    private View _rootScrollView;
    private Flowsheet _flowsheet;
    private TextView _instructionsView;
    private View _dateRoot;
    private TextView _dateView;
    private LinearLayout _rowsContainer;
    private Button _deleteButton;
    private View _updatingIndicator;
    private TextView _updatingTextView;
    /**
     * Host activity, set in onAttach and cleared in onDetach. The save, delete and failure paths
     * call it when a request finishes, so they depend on the fragment still being attached at that
     * moment.
     */
    private IOnUpdatingReadingsListener _listener;
    /**
     * Set in setupRows before any row view is built. setupRowInstructions reads it to choose
     * INVISIBLE over GONE for a row's info icon, so rows stay aligned when only some of them have
     * instructions.
     */
    private boolean _atLeastOneRowHasInstructions;
    /**
     * The row and views that a pending time picker or custom-list dialog acts on. The picker's
     * result comes back through the public onTimeSelected and onTimeCanceled callbacks, so the
     * click or focus handler that opens it stores its targets in these fields first.
     */
    private FlowsheetRowWithReadings _currentRowWithReadings;
    private TextView _currentTimeView;
    private TextView _currentCustomListValueView;
    private TextView _currentCustomListHintView;
    private TextView _currentNameView;
    /**
     * The reading field that last gained focus. onTimeSelected refocuses it and shows the
     * keyboard, and saveReadings clears its focus so that its pending value is validated.
     */
    private View _currentUpdatingEditText;
    /**
     * True while a time picker was opened from a DayEntry custom-list row that had no time yet.
     * onTimeSelected then opens the value dialog, and onTimeCanceled resets the flag.
     */
    private boolean _pickingTimeForCustomList;
    /**
     * Set when a DayEntry time was picked. onTimeCanceled then only resets the flag instead of
     * moving focus away from the current input.
     */
    private boolean _timePickedForDayEntry;

    /**
     * Stays null while adding until setupInitialDate, a dialog or a picker settles it. Several
     * exits (dialog dismiss, time cancel) check it for null to leave the screen.
     */
    private Date _specifiedDate = null; // date specified by user through device calendar or clicks
    /**
     * Holds the day chosen in onDateSelected until onTimeSelected sets its hour, minute and second
     * and checks the combined instant.
     */
    private final Calendar _tempCalendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
    // reading map, key is row id, value is reading object if reading for row is saved already
    private final Map<String, FlowsheetReading> _existReadingMap = new HashMap<>();
    // row position map, key is row id, value is custom list option position -> row to list option index
    private final Map<String, Integer> _rowPositionMap = new HashMap<>();
    // row value map, key is row id, value is current value -> user-inputted change
    private final Map<String, String> _rowValueMap = new HashMap<>();
    // row date time map, mainly used for DayEntry, key is row id, value is date time of row
    private final Map<String, Date> _rowDateTimeMap = new HashMap<>();
    // row id to row map
    private final Map<String, FlowsheetRow> _rowFlowsheetRowMap = new HashMap<>();

    /**
     * Kept in a field so that the list's item click handler, created before show(), can dismiss
     * the dialog it sits in.
     */
    private AlertDialog _customValueAlert;

    /**
     * Set by any edit that adds, changes or removes a row value. The host reads it through
     * isDataChanged.
     */
    private boolean _dataChanged;
    /**
     * Becomes false when a numeric field fails validation as it loses focus. While false,
     * saveReadings stops early and the focus-gain branch of the listener does nothing. It becomes
     * true again when a field's value validates or a string value is stored.
     */
    private boolean _dataReadyToUpdate = true;
    /**
     * True once a time picker has been chained from the date picker. onDateCanceled then leaves
     * restoring the locale to onTimeCanceled.
     */
    private boolean _timePickerLaunched;
    private boolean _readonly;
    /**
     * Tells onReadingsUpdated that the request that just finished was a delete and not a save.
     */
    private boolean _deletingReadings;

    /**
     * Default locale captured in onCreate or after the deep-link load. The pickers switch the JVM
     * default to the formatter locale, and the cancel handlers set it back to this value.
     */
    private Locale _defaultLocale;

    /**
     * Set by getAndSet in doSaveReadings and doDeleteReadings so that only one update request
     * runs. It is reset only in onFailedToUpdateReadings, so after a success further saves are
     * ignored.
     */
    private final AtomicBoolean _updatingReadings = new AtomicBoolean(false);

    // font scale seen at the last resume; views are reset when it changes
    private float _fontScale = -1f;
    // combined insulin row, kept while its bolus and basal rows are shown separately
    private FlowsheetInsulinRowWithReadings _backupInsulinRow;

    /**
     * Row id to the view that shows that row's value: the input or the custom-value text, with
     * both ids registered for two-row readings. Filled only for editable screens and used by
     * resetViews to clear and refill values.
     */
    private final Map<String, TextView> _visibleTextViewMap = new HashMap<>();
    /**
     * Custom-list row id to its tap-to-choose hint view. resetViews shows the hint for rows
     * without a reading and hides it for rows with one.
     */
    private final Map<String, TextView> _tapToChooseViewMap = new HashMap<>();

    private String _episodeId;
    private boolean _isDeepLinking = false;
    /**
     * Number of readings requests made during the current deep-link load. It is reset to 0 before
     * the first page is requested.
     */
    private int _numOfReadingLoads = 0;

    /**
     * Implemented by the host activity (enforced in onAttach). It reports full success, partial
     * success after the partial dialog is dismissed, or failure of a save or delete.
     */
    interface IOnUpdatingReadingsListener {
        void onReadingsUpdated();
        void onReadingsPartialUpdated();
        void onReadingsUpdatingFailed();
    }

    /**
     * Opens the screen for a given instant. specifiedDate must be non-null because getTime is
     * called on it. The reading map is stored only when non-empty, so a null or empty map leaves
     * the screen in adding mode, with readonly controlling whether editing is possible.
     */
    public static AddFlowsheetReadingsFragment newInstance(Flowsheet flowsheet, Date specifiedDate, HashMap<String, FlowsheetReading> readingMap, boolean readonly) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putLong(EXTRA_DATE, specifiedDate.getTime());
        if (readingMap != null && !readingMap.isEmpty()) {
            args.putSerializable(EXTRA_ROW_ID_READING_MAP, readingMap);
        }
        args.putBoolean(EXTRA_ROW_READONLY, readonly);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No date is stored, so getLong returns 0 in onCreate, _specifiedDate stays null, and
     * setupInitialDate starts from the current time.
     */
    public static AddFlowsheetReadingsFragment newInstanceForAddNormalEntry(Flowsheet flowsheet) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the episode id is stored. onCreate sees a non-empty id, switches to deep linking and
     * defers all flowsheet setup until the flowsheet has been loaded.
     */
    public static AddFlowsheetReadingsFragment newInstanceForDeepLinkingEntry(String episodeId) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EPISODE_ID, episodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the host activity to implement IOnUpdatingReadingsListener; otherwise attaching
     * throws ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IOnUpdatingReadingsListener) {
            _listener = (IOnUpdatingReadingsListener) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implement " + IOnUpdatingReadingsListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    /**
     * Reads the arguments and prepares the maps before any view exists. setHasOptionsMenu makes
     * onCreateOptionsMenu run so the save item can be added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            _episodeId = getArguments().getString(EXTRA_EPISODE_ID);
            if (_episodeId != null && !_episodeId.isEmpty()) {
                _isDeepLinking = true;
                // The steps below need _flowsheet, which a deep link does not carry.
                // loadFlowsheetInfoForDeepLinking repeats them once the flowsheet arrives, so a
                // change to one sequence should be made in both.
                return;
            } else {
                _flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
                long timeMillis = getArguments().getLong(EXTRA_DATE);
                // 0 means no date was passed, as with newInstanceForAddNormalEntry, so
                // _specifiedDate stays null for setupInitialDate.
                if (timeMillis > 0) {
                    _specifiedDate = new Date(timeMillis);
                }
                HashMap<String, FlowsheetReading> readingMap = (HashMap<String, FlowsheetReading>) getArguments().getSerializable(EXTRA_ROW_ID_READING_MAP);
                if (readingMap != null && !readingMap.isEmpty()) {
                    _existReadingMap.clear();
                    _existReadingMap.putAll(readingMap);
                }
                _readonly = getArguments().getBoolean(EXTRA_ROW_READONLY, false);
            }
        }
        // If metadata is cached for the flowsheet, we should add all of the corresponding fake rows
        _flowsheet.addFakeMetadataRows(getContext());

        // Order matters. The fake rows are added to the flowsheet before buildRowFlowsheetRowMap
        // copies its rows, and the derived metadata readings are in _existReadingMap before
        // setupInitialDate chooses between adding and editing and before initFromExistReading
        // looks each reading's row up.
        addMetadataReadingsToReadingsMap(_existReadingMap);

        buildRowFlowsheetRowMap();
        setupInitialDate();
        _defaultLocale = Locale.getDefault();
    }

    /**
     * Only inflates the layout and looks up the views. Their content is filled in onViewCreated,
     * or after the deep-link load, through setupHelper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_tmh_add_readings_fragment, container, false);
        _rootScrollView = rootView.findViewById(R.id.wp_flowsheet_add_readings_scroll_view);
        _instructionsView = rootView.findViewById(R.id.wp_flowsheet_add_readings_instructions);
        _dateRoot = rootView.findViewById(R.id.wp_flowsheet_add_readings_date_root);
        _dateView = rootView.findViewById(R.id.wp_flowsheet_add_readings_date);
        _rowsContainer = rootView.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        _deleteButton = rootView.findViewById(R.id.wp_flowsheet_delete_readings);
        _updatingIndicator = rootView.findViewById(R.id.wp_flowsheet_update_readings);
        _updatingTextView = _updatingIndicator.findViewById(R.id.wp_loading_message);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rootView;
    }

    /**
     * For normal entry the flowsheet is already known, so the form is built at once. For a deep
     * link the loading indicator stays up while the flowsheet and readings load, and setupHelper
     * runs from the load callback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!_isDeepLinking) {
            setupHelper();
        }
        else {
            _updatingIndicator.setVisibility(View.VISIBLE);
            // Load Flowsheet first
            loadFlowsheetInfoForDeepLinking(_episodeId);
        }
    }

    /**
     * A read-only screen gets no save item; the theme is still applied to whatever menu items
     * exist.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!_readonly) {
            inflater.inflate(R.menu.wp_tmh_add_flowsheet_readings, menu);
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is consumed even on a read-only screen, where nothing is saved.
        if (item.getItemId() == R.id.wp_tmh_save_readings) {
            if (!_readonly) {
                saveReadings();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * _fontScale starts at -1, so the first resume only records the scale. A later resume with a
     * different value (for example 1.0 then 1.3) calls resetViews.
     */
    @Override
    public void onResume() {
        super.onResume();
        float fontScale = getResources().getConfiguration().fontScale;
        // rebuild the displayed values if the font scale changed while away
        if (_fontScale >= 0 && _fontScale != fontScale) {
            resetViews();
        }
        _fontScale = fontScale;
    }

    /**
     * Builds the form in a fixed order: instructions, date, rows, then either the read-only
     * snackbar or the delete button. The rows need the Session row list, which the deep-link path
     * fills before calling this.
     */
    private void setupHelper() {
        setupInstructionsView();
        setupDateView();
        setupRows();
        if (_readonly) {
            showReadonlyWarning();
        }
        else {
            setupDeleteButton();
        }
    }

    /**
     * Loads the flowsheet for a deep link. On success it runs the setup steps that onCreate
     * skipped, groups the rows, and then starts paging readings.
     */
    private void loadFlowsheetInfoForDeepLinking(final String episodeId) {
        FlowsheetService.IOnLoadFlowsheetInfoListener listener = new FlowsheetService.IOnLoadFlowsheetInfoListener() {
            @Override
            public void onLoaded(Flowsheet flowsheet) {
                _flowsheet = flowsheet;
                _flowsheet.addFakeMetadataRows(getContext());
                addMetadataReadingsToReadingsMap(_existReadingMap);
                buildRowFlowsheetRowMap();
                setupInitialDate();
                _defaultLocale = Locale.getDefault();

                setupRowGroupsForDeepLinking();
                _numOfReadingLoads = 0;
                // The first page covers one year ago up to the end of today. Later pages keep the
                // same start and move the end back to the server's next end instant.
                loadReadingsForDeepLinking(_episodeId, DateUtil.getDateOneYearAgo(), DateUtil.getEndOfDay(new Date()), new LinkedList<FlowsheetReading>());
            }

            @Override
            public void onLoadedButEmpty() {
                _updatingTextView.setText(R.string.wp_flowsheet_info_empty);
                _updatingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                _updatingTextView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                _updatingIndicator.setVisibility(View.GONE);
                onWebServiceTaskFailed(callInformation, true);
            }
        };
        FlowsheetService.loadFlowsheetInfo(episodeId, listener);
    }

    /**
     * Fetches one page of readings and calls itself for the next page until the server reports no
     * more data or the request cap is reached. Each step ends by storing the collected list in
     * Session and building the form.
     */
    private void loadReadingsForDeepLinking(final String episodeId, final Date start, final Date end, final List<FlowsheetReading> loadTo) {
        if (checkLoadsAndIncrement()) {
            // Cap reached: the readings gathered so far are stored and the form is built as on
            // normal completion. The disclaimer then names `end`, the earliest end instant
            // reached, as the point where loading stopped.
            Session.addFlowsheetReadings(episodeId, new ArrayList<>(loadTo));
            _updatingIndicator.setVisibility(View.GONE);
            setupHelper();
            promptForReachingMaxLoads(end);
            return;
        }

        FlowsheetService.IOnLoadReadingsListener readingsListener = new FlowsheetService.IOnLoadReadingsListener() {
            @Override
            public void onLoaded(GetReadingsResponse response) {
                // Each later page ends before the earlier ones, so it is put in front of them,
                // keeping older readings at the start of the list.
                loadTo.addAll(0, response.getReadings());
                Date nextEndInstant = response.getNextEndInstant();
                // Paging continues only when the server says there is more and gives an end
                // instant. A missing instant ends the load even if more data is flagged.
                if (response.hasMoreData() && nextEndInstant != null) {
                    loadReadingsForDeepLinking(episodeId, start, nextEndInstant, loadTo);
                } else {
                    Session.addFlowsheetReadings(episodeId, new ArrayList<>(loadTo));
                    _updatingIndicator.setVisibility(View.GONE);
                    setupHelper();
                }
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                _updatingTextView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                // On failure the form is never built; the indicator is hidden and the base class
                // handles the failed call.
                _updatingIndicator.setVisibility(View.GONE);
                onWebServiceTaskFailed(callInformation, true);
            }
        };

        FlowsheetService.loadReadings(episodeId, start, end, readingsListener);
    }

    /**
     * Post-increment: the comparison sees the old count. With the counter reset to 0, calls 1 to 5
     * return false and the sixth returns true, leaving the counter at 6.
     */
    private boolean checkLoadsAndIncrement() {
        return _numOfReadingLoads++ >= MAX_NUM_OF_READING_LOADS;
    }

    /**
     * Shows the incomplete-load disclaimer unless the user earlier chose not to see it again.
     */
    private void promptForReachingMaxLoads(Date lastDate) {
        // If we go this far back in time, we show a disclaimer, if allowed
        boolean shouldShow = !Storage.getApplicationBoolean(getPromptKey(), false);
        if (!shouldShow) {
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String okText = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String noText = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        String message = getString(R.string.wp_flowsheet_incomplete_load_message, DateUtil.dateToString(getContext(), lastDate, DateUtil.DateFormatType.DATE));

        // If yes, do nothing. If no, remember not to show it again
        DialogUtil.showYesNoDialog(getContext(), title, message, okText, noText, new DialogUtil.IOnTwoButtonClickListener() {
            @Override
            public void onYesClick(DialogInterface dialog, int which) { }

            @Override
            public void onDismiss(DialogInterface dialog) { }

            // Only the "don't show again" button stores the flag. The OK button and dismissal
            // leave the disclaimer enabled for the next load.
            @Override
            public void onNoClick(DialogInterface dialog, int which) { Storage.setApplicationBoolean(getPromptKey(), true); }
        });
    }

    /**
     * Combining the storage prefix with the fixed key gives one flag per storage prefix instead of
     * one flag for the whole app.
     */
    private String getPromptKey() {
        return Storage.getStoragePrefix() + KEY_NOT_SHOW_AGAIN;
    }

    /**
     * Turns the flowsheet's row groups into the row list kept in Session, the same list setupRows
     * draws. The groups are walked in any case, but nothing is added when the Session list already
     * has entries, so a second load does not duplicate rows.
     */
    private void setupRowGroupsForDeepLinking() {
        //If we're starting from a deep link, the RowGroups in the Flowsheet have not yet been parsed into DummyRowWithReadings and FlowsheetRowWithReadings
        //We'll parse the RowGroups as if they were divisions in the table, and add them to the Session adjusted rows with readings
        boolean adjustedRowsWithReadingsAreNotEmpty = !Session.getAdjustedRowsWithReadings(_flowsheet.getEpisodeId()).isEmpty();

        //Create a map for use in parsing rows quickly from the RowIds in the RowGroups
        Map<String, FlowsheetRow> flowsheetRowMap = new HashMap<>();
        for(FlowsheetRow row : _flowsheet.getRows()) {
            flowsheetRowMap.put(row.getId(), row);
        }
        for (FlowsheetRowGroup group : _flowsheet.getRowGroups()) {
            //If the Flowsheet has any groups, we'll want to add one of those dummy headers to separate the RowGroups
            if(_flowsheet.hasGroups()) {
                // Groups without a name use a localized label for naked groups. Headers are added
                // only when the flowsheet has groups.
                String title = group.isNaked() ? getString(R.string.wp_flowsheet_naked_group) : group.getName();
                DummyRowWithReadings dummyRow = new DummyRowWithReadings(title);
                if(!adjustedRowsWithReadingsAreNotEmpty) {
                    Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), dummyRow);
                }
            }

            //We need to track the systolic and diastolic rows separately because we can't guarantee that they'll be right next to each other
            FlowsheetRowWithReadings diastolicRowWithReadings = null;
            // The trackers are reset for each group, so systolic and diastolic (or bolus and
            // basal) rows pair only within one group. The combined row is added when the second of
            // the pair is met, so it takes the position of the later row.
            FlowsheetRowWithReadings systolicRowWithReadings = null;
            FlowsheetRowWithReadings bolusInsulinRowWithReadings = null;
            FlowsheetRowWithReadings basalInsulinRowWithReadings = null;
            for(String rowID : group.getRowIds()) {
                FlowsheetRowWithReadings rowWithReadings = new FlowsheetRowWithReadings(flowsheetRowMap.get(rowID));

                //If the Flowsheet has Blood Pressure and the current FlowsheetRowWithReadings is a systolic or diastolic row
                if(_flowsheet.hasBloodPressure() && (rowWithReadings.isSystolic() || rowWithReadings.isDiastolic())) {
                    if(rowWithReadings.isSystolic()) {
                        systolicRowWithReadings = rowWithReadings;
                    } else {
                        diastolicRowWithReadings = rowWithReadings;
                    }

                    //If we have both Systolic and Diastolic, we can create our FlowsheetTwoRowsWithReadings
                    if(systolicRowWithReadings != null && diastolicRowWithReadings != null) {
                        // Combines the systolic and diastolic rows into one two-value row, giving
                        // it a fixed id string and the localized blood-pressure label.
                        FlowsheetTwoRowsWithReadings bloodPressureRowWithReadings = new FlowsheetTwoRowsWithReadings(systolicRowWithReadings, diastolicRowWithReadings,
                                "52885287", getString(R.string.wp_flowsheet_blood_pressure));
                        if(!adjustedRowsWithReadingsAreNotEmpty) {
                            Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), bloodPressureRowWithReadings);
                        }
                    }
                }
                //If the Flowsheet has Insulin and the current FlowsheetRowWithReadings is a Bolus or Basal row
                else if(_flowsheet.hasInsulin() && (rowWithReadings.isBolusInsulin() || rowWithReadings.isBasalInsulin())) {
                    if(rowWithReadings.isBolusInsulin()) {
                        bolusInsulinRowWithReadings = rowWithReadings;
                    } else {
                        basalInsulinRowWithReadings = rowWithReadings;
                    }
                    //If we have both Bolus and Basal, we can create our FlowsheetInsulinRowWithReadings
                    if(bolusInsulinRowWithReadings != null && basalInsulinRowWithReadings != null) {
                        // Wraps the bolus and basal rows into one insulin row with the localized
                        // insulin-delivery label. setupRows later splits it back into its two rows
                        // while the screen is shown.
                        FlowsheetInsulinRowWithReadings insulinRowWithReadings = new FlowsheetInsulinRowWithReadings(bolusInsulinRowWithReadings, basalInsulinRowWithReadings, getString(R.string.wp_trackmyhealth_insulin_delivery), "");
                        if(!adjustedRowsWithReadingsAreNotEmpty) {
                            Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), insulinRowWithReadings);
                        }
                    }
                }
                //If we don't need to treat our FlowsheetRowWithReadings as a special case, just add it
                else {
                    // Rows of other kinds, and blood-pressure or insulin rows when the flowsheet
                    // lacks that kind, are added one by one.
                    if(!adjustedRowsWithReadingsAreNotEmpty) {
                        Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), rowWithReadings);
                    }
                }
            }
        }
    }

    /**
     * Tells the user that the readings at this time can't be edited. The snackbar is indefinite,
     * so it stays until it is dismissed or replaced, and its text is centered when the snackbar's
     * text view is found.
     */
    private void showReadonlyWarning() {
        String intermediate = DateUtil.dateToString(getContext(), _specifiedDate, DateUtil.DateFormatType.LONG);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_exist_message, intermediate);
        Snackbar snackbar = Snackbar.make(_dateRoot, message, Snackbar.LENGTH_INDEFINITE);
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbarTextView != null) {
            snackbarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Rebuilds the row id to row lookup from the flowsheet's current rows, so any fake rows added
     * before the call are included. Does nothing while _flowsheet is null.
     */
    private void buildRowFlowsheetRowMap() {
        if (_flowsheet != null) {
            _rowFlowsheetRowMap.clear();
            for (FlowsheetRow row : _flowsheet.getRows()) {
                _rowFlowsheetRowMap.put(row.getId(), row);
            }
        }
    }

    /**
     * Chooses the starting instant. With no existing readings this is adding mode; otherwise the
     * instant comes from the readings being edited.
     */
    private void setupInitialDate() {
        // init date for initial display in case of Adding Readings
        if (isAddingNewReadings()) {
            // when no date is specified, setup initial date to now with seconds set to 0
            if (_specifiedDate == null) {
                Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
                // Seconds are zeroed, as onTimeSelected does for picked times, before the instant
                // is compared with existing readings.
                calendar.set(Calendar.SECOND, 0);
                Date now = calendar.getTime();
                // but if readings already exist for this time,
                // ask whether to edit them if they are editable,
                // otherwise ask the user to pick another time
                if (FlowsheetHelper.getRelatedReadings(_flowsheet, now).isEmpty()) {
                    _specifiedDate = now;
                } else {
                    // In both of these branches _specifiedDate stays null. It is set only if the
                    // user accepts the dialog or picks a free time; otherwise the dismiss and
                    // cancel handlers leave the screen.
                    if (FlowsheetHelper.isReadingEditable(_flowsheet, now)) {
                        displayChooseNewTimeDialog(now);
                    } else {
                        showTimePickerForLockedEntryError(now);
                    }
                }
            }
        }
        // init date for existing readings display
        else {
            _specifiedDate = initFromExistReading();
        }
    }

    /**
     * Rebuilds the value, time and custom-list position maps from _existReadingMap and returns the
     * instant of whichever reading the map yields first. Every reading's row must be in
     * _rowFlowsheetRowMap, or the row lookup fails.
     */
    private Date initFromExistReading() {
        _rowValueMap.clear();
        _rowDateTimeMap.clear();
        _rowPositionMap.clear();

        Date initialDate = null;
        // the first reading's time is used for the date view,
        // while each row keeps its own time
        for (FlowsheetReading reading : _existReadingMap.values()) {
            FlowsheetRow row = _rowFlowsheetRowMap.get(reading.getRowId());
            int rowDecimals = row.getDecimals();
            // The value is stored in the form that getReadingValue(false, …) returns, which is the
            // form xmlForSaveReadings sends if the user leaves the row unchanged.
            _rowValueMap.put(reading.getRowId(), reading.getReadingValue(false, rowDecimals));
            Date date = reading.getInstantTaken();
            _rowDateTimeMap.put(reading.getRowId(), date);
            if (initialDate == null) {
                initialDate = date;
            }
            // set item checked position
            if (reading.isCustomValue()) {
                List<CustomListOption> options = _rowFlowsheetRowMap.get(reading.getRowId()).getCustomList();
                Iterator<CustomListOption> iterator = options.iterator();
                // Counts the options before the first one whose value equals the reading. With
                // options [a, b, c] and value b the index ends at 1; if no option matches, it ends
                // at the list size, 3.
                int index = 0;
                while (iterator.hasNext() && !iterator.next().getValue().equals(reading.getReadingValue(false, rowDecimals))) {
                    index++;
                }
                _rowPositionMap.put(reading.getRowId(), index);
            }
        }
        return initialDate;
    }

    /**
     * The instructions view is shown only for non-blank instructions; otherwise it keeps its
     * layout visibility.
     */
    private void setupInstructionsView() {
        String instructions = _flowsheet.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            _instructionsView.setText(instructions);
            _instructionsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the reading date and, when adding to a non-DayEntry flowsheet on an editable screen,
     * lets a tap start the date, then time, picker chain.
     */
    private void setupDateView() {
        // only non-DayEntry flowsheets let the user pick the date and time of new readings
        boolean adding = !_flowsheet.isDayEntry() && isAddingNewReadings();
        // DayEntry flowsheets show only the date, since each row carries its own time.
        DateUtil.DateFormatType formatType = DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
        if (_flowsheet.isDayEntry()) {
            formatType = DateUtil.DateFormatType.MEDIUM;
        }
        _dateView.setText(DateUtil.dateToString(getContext(), _specifiedDate, formatType));
        if (adding) {
            if (!_readonly) {
                _dateRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker formats with the JVM default locale, so it is switched to the
                        // formatter locale here and restored in onDateCanceled or onTimeCanceled.
                        Locale.setDefault(LocaleUtil.getFormatterLocale());
                        DatePickerFragment datePickerFragment;
                        if (_specifiedDate == null) {
                            // With no date yet, -1 values are passed for year, month and day; only
                            // past dates may be chosen.
                            datePickerFragment = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
                        } else {
                            Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
                            calendar.setTime(_specifiedDate);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            datePickerFragment = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Past, null);
                        }
                        datePickerFragment.setTitle(_flowsheet.getName());
                        datePickerFragment.setMessage(getString(R.string.wp_flowsheet_select_date_message));
                        datePickerFragment.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
                        datePickerFragment.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
                        datePickerFragment.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#setupDateView");
                    }
                });
            }
        } else {
            // Greyed text marks a date that can't be changed on this screen.
            _dateView.setTextColor(AndroidApi.getColor(getContext(), R.color.wp_tmh_add_readings_date_disabled));
        }
        // Posted to run after layout, moving initial focus to the date row instead of a reading
        // input, whose focus listener would otherwise react.
        _dateRoot.post(new Runnable() {
            @Override
            public void run() {
                _dateRoot.requestFocus();
            }
        });
    }

    /**
     * Adds a header for a group row; the caller passes only DummyRowWithReadings, so the cast
     * holds.
     */
    private void setupSectionHeader(FlowsheetRowWithReadings rowWithReadings, LayoutInflater inflater) {
        TextView sectionHeader = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, _rowsContainer, false);
        sectionHeader.setText(((DummyRowWithReadings) rowWithReadings).getTitle());
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            sectionHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        _rowsContainer.addView(sectionHeader);
    }

    /**
     * Shows the row's info icon with a dialog of its instructions. For two-row readings both rows'
     * instructions are joined with a space: "Rest 5 min" and "Sit upright" become "Rest 5 min Sit
     * upright".
     */
    private void setupRowInstructions(FlowsheetRowWithReadings rowWithReadings, ImageView moreInfoView) {
        String instructions = rowWithReadings.getInstructions();
        String instructions2 = "";

        if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            instructions2 = ((FlowsheetTwoRowsWithReadings) rowWithReadings).getInstructions2();
        }

        //We want to check if either instructions exist, and if they both do, we want to add them to the same string
        if (StringUtils.isNullOrWhiteSpace(instructions)) {
            instructions = instructions2;
        } else if (!StringUtils.isNullOrWhiteSpace(instructions2)) {
            instructions += " " + instructions2;
        }

        // if non-empty instructions, adding onClick to show dialog to display instructions
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            UiUtil.colorifyDrawable(getContext(), moreInfoView.getDrawable());
            final String displayText = instructions;
            moreInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showOkDialog(getContext(), displayText);
                }
            });
        }
        // hiding the icon when instructions are empty, INVISIBLE keeps alignment when other rows show one
        else {
            moreInfoView.setVisibility(_atLeastOneRowHasInstructions ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * Only DayEntry flowsheets show and edit a time per row. An existing time is shown at once,
     * and a tap opens a picker whose result onTimeSelected stores for this row.
     */
    private void setupRowTime(final FlowsheetRowWithReadings rowWithReadings, final TextView timeView) {
        // we only care about time on DayEntry flowsheet
        if (_flowsheet.isDayEntry()) {
            Date date = _rowDateTimeMap.get(rowWithReadings.getId());
            if (date != null) {
                timeView.setText(DateUtil.dateToString(getContext(), date, DateUtil.DateFormatType.TIME));
                timeView.setVisibility(View.VISIBLE);
            }

            if (!_readonly) {
                timeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _currentTimeView = timeView;
                        _currentRowWithReadings = rowWithReadings;

                        //Use the already selected Date first, or default differently based on the context
                        Date preselectedTime = _rowDateTimeMap.get(rowWithReadings.getId());

                        // With no time chosen yet for the row, the picker starts at the row's last
                        // reading time, if FlowsheetHelper finds one.
                        if (preselectedTime == null) {
                            preselectedTime = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowWithReadings.getId());
                        }

                        showTimePicker(_specifiedDate, preselectedTime, rowWithReadings.getName(), getString(R.string.wp_flowsheet_select_time_message));
                    }
                });
            }
        }
    }

    // Sets up a row whose value is chosen from a custom list
    private void setupCustomRow(final FlowsheetRowWithReadings rowWithReadings, FlowsheetReading existReading, View rowView, final TextView unitView, final TextView slashView, final TextView timeView) {
        if (existReading == null) {
            unitView.setVisibility(View.VISIBLE);

            if (_readonly) {
                unitView.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            }
        } else {
            slashView.setText(existReading.getReadingValue(true, rowWithReadings.getDecimals()));
            slashView.setVisibility(View.VISIBLE);
        }

        if (!_readonly) {
            // Registered so resetViews can refill or clear this row when the date changes or the
            // font scale changes.
            _visibleTextViewMap.put(rowWithReadings.getId(), slashView);
            _tapToChooseViewMap.put(rowWithReadings.getId(), unitView);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // for DayEntry rows without a time yet, pick the time first and then the value
                    if (_flowsheet.isDayEntry() && !_rowDateTimeMap.containsKey(rowWithReadings.getId())) {
                        // The picked time arrives in onTimeSelected, which reads these fields and
                        // then opens chooseCustomValue with the same views.
                        _currentTimeView = timeView;
                        _currentCustomListValueView = slashView;
                        _currentCustomListHintView = unitView;
                        _currentRowWithReadings = rowWithReadings;
                        _pickingTimeForCustomList = true;

                        Date lastReadingDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowWithReadings.getId());
                        showTimePicker(_specifiedDate, lastReadingDate, rowWithReadings.getName(), getString(R.string.wp_flowsheet_select_time_message));
                    } else {
                        chooseCustomValue(slashView, unitView, rowWithReadings.getRow());
                    }
                }
            });

        }
    }

    /**
     * Shows the unit next to the input. A two-row reading without a unit on its first row uses the
     * second row's unit, and a blank unit leaves the view unchanged.
     */
    private void setupUnit(FlowsheetRowWithReadings rowWithReadings, TextView unitView) {
        //Two-row readings may keep the unit on their second row
        String unit = rowWithReadings.getUnit();
        if (StringUtils.isNullOrWhiteSpace(unit) && rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            unit = ((FlowsheetTwoRowsWithReadings) rowWithReadings).getUnit2();
        }

        if (!StringUtils.isNullOrWhiteSpace(unit)) {
            unitView.setText(unit);
            unitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out a numeric or text row, including the second field of a two-row reading such as
     * blood pressure. It picks editable or read-only views, fills them from the maps and sets
     * input types.
     */
    private void setupNumericOrStringRow(final FlowsheetRowWithReadings rowWithReadings, final FlowsheetReading existReading, View rowView, final TextView nameView,
                                         final TextView timeView, final EditText inputView, final TextView nonEditableView, final TextView slashView, final EditText inputView2,
                                         final TextView nonEditableView2, final TextView unitView) {
        boolean hasReading = false;
        //The Map contains every reading; we still need to check if the row is a two reading row such as blood pressure
        if(existReading != null || (rowWithReadings instanceof FlowsheetTwoRowsWithReadings && _existReadingMap.get(((FlowsheetTwoRowsWithReadings) rowWithReadings).getId2()) != null)){
            hasReading = true;
        }

        // A read-only row with no reading shows a non-tappable empty message in the unit view
        // instead of fields.
        if (_readonly && !hasReading) {
            unitView.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            unitView.setVisibility(View.VISIBLE);
        } else {
            if (_readonly) {
                nonEditableView.setVisibility(View.VISIBLE);
            } else {
                inputView.setVisibility(View.VISIBLE);
                _visibleTextViewMap.put(rowWithReadings.getId(), inputView);
                setupInputFocusChange(nameView, timeView, inputView, rowWithReadings, rowWithReadings.getRow());

                // Tapping anywhere on the row focuses its input. For non-DayEntry flowsheets the
                // keyboard is requested after 500 ms; DayEntry rows skip this because gaining
                // focus may open the time picker first, and onTimeSelected shows the keyboard
                // afterwards.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputView.requestFocus();

                        if (!_flowsheet.isDayEntry()) {
                            inputView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputView.requestFocus();
                                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 500);
                        }
                    }
                });
            }
            // The value comes from _rowValueMap, filled by initFromExistReading. Numeric values
            // are reformatted with the row's decimals and colored by the reading's abnormal flag;
            // blank values show the dummy reading text.
            if (existReading != null) {
                String strReading = _rowValueMap.get(rowWithReadings.getId());
                if (rowWithReadings.isNumericValue() && FlowsheetHelper.isDouble(strReading)) {
                    if (_readonly) {
                        nonEditableView.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading.isAbnormal()));
                    } else {
                        inputView.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading.isAbnormal()));
                    }
                    strReading = GenericUtil.formatDouble(Double.parseDouble(strReading), rowWithReadings.getDecimals());
                }
                if (_readonly) {
                    nonEditableView.setText(getReadingStringForNonEditable(strReading));
                } else {
                    inputView.setText(getReadingStringForNonEditable(strReading));
                }
            }
            if (!_readonly) {
                // Numeric rows get numeric input. Systolic and diastolic fields are pinned to
                // their minimum width, while text rows may grow and capitalize sentences.
                if (rowWithReadings.isNumericValue()) {
                    epic.mychart.android.library.utilities.UiUtil.setupTextViewForNumericInput(inputView);
                    if (rowWithReadings.isSystolic() || rowWithReadings.isDiastolic()) {
                        inputView.setMaxWidth(inputView.getMinWidth());
                    }
                } else {
                    inputView.setMaxWidth(Integer.MAX_VALUE);
                    inputView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }

            // Second field of a two-row reading, keyed by getId2() in every map. The slash between
            // the two values is shown for this kind of row only.
            if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
                final FlowsheetTwoRowsWithReadings tempRow = (FlowsheetTwoRowsWithReadings) rowWithReadings;

                if (_readonly) {
                    nonEditableView2.setVisibility(View.VISIBLE);
                } else {
                    setupInputFocusChange(nameView, timeView, inputView2, rowWithReadings, tempRow.getRow2());
                    inputView2.setVisibility(View.VISIBLE);
                    _visibleTextViewMap.put(tempRow.getId2(), inputView2);
                    // Moving focus down from the first field goes to the second, so both values
                    // can be entered in sequence.
                    inputView.setNextFocusDownId(inputView2.getId());
                }

                slashView.setVisibility(View.VISIBLE);

                // The second row's value is set up the same way as the first, using its own
                // decimals and abnormal flag.
                FlowsheetReading existReading2 = _existReadingMap.get(tempRow.getId2());
                if (existReading2 != null) {
                    String strReading2 = _rowValueMap.get(tempRow.getId2());
                    if (tempRow.isNumericValue2() && FlowsheetHelper.isDouble(strReading2)) {
                        if (_readonly) {
                            nonEditableView2.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading2.isAbnormal()));
                        } else {
                            inputView2.setTextColor(FlowsheetHelper.getTextColor(getContext(), existReading2.isAbnormal()));
                        }
                        strReading2 = GenericUtil.formatDouble(Double.parseDouble(strReading2), tempRow.getDecimals2());
                    }
                    if (_readonly) {
                        nonEditableView2.setText(getReadingStringForNonEditable(strReading2));
                    } else {
                        inputView2.setText(getReadingStringForNonEditable(strReading2));
                    }
                }
                if (!_readonly) {
                    if (tempRow.isNumericValue2()) {
                        epic.mychart.android.library.utilities.UiUtil.setupTextViewForNumericInput(inputView2);
                        if (tempRow.isSystolic2() || tempRow.isDiastolic2()) {
                            inputView2.setMaxWidth(inputView2.getMinWidth());
                        }
                    } else {
                        inputView2.setMaxWidth(Integer.MAX_VALUE);
                        inputView2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    }
                }
            }
        }
    }

    //If our reading string is null or empty, we present some dummy text
    private String getReadingStringForNonEditable(String reading) {
        // Whitespace-only values count as empty and are shown as the dummy reading text, both in
        // read-only and in editable fields.
        if(StringUtils.isNullOrWhiteSpace(reading)) {
            return getString(R.string.wp_flowsheet_dummy_reading);
        } else {
            return reading;
        }
    }

    /**
     * Builds one view per entry of the Session row list. The instructions flag is computed first
     * because every row's setupRowInstructions reads it.
     */
    private void setupRows() {
        for (FlowsheetRow row : _flowsheet.getRows()) {
            String instructions = row.getInstructions();
            if (!StringUtils.isNullOrWhiteSpace(instructions)) {
                _atLeastOneRowHasInstructions = true;
                break;
            }
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The list returned by Session is changed in place by the next two calls. onStop reverses
        // both changes on the list it gets from Session.
        List<FlowsheetRowWithReadings> rowWithReadings = Session.getAdjustedRowsWithReadings(_flowsheet.getEpisodeId());
        //We need to add metadata row for the blood glucose metadata
        addFakeMetadataRowsWithReadingsToList(getContext(), rowWithReadings);
        //We need to separate the insulin rows into their components
        separateInsulinRowsInList(rowWithReadings);

        // Dummy rows become section headers, custom-list rows get the list setup, and every other
        // row gets the numeric or text setup; each cell is appended in list order.
        for (final FlowsheetRowWithReadings row : rowWithReadings) {
            if (row instanceof DummyRowWithReadings) {
                setupSectionHeader(row, inflater);
            } else {
                View rowView = inflater.inflate(R.layout.wp_tmh_add_reading_cell, _rowsContainer, false);

                final ImageView moreInfoView = rowView.findViewById(R.id.wp_flowsheet_row_more_info);
                final TextView nameView = rowView.findViewById(R.id.wp_flowsheet_row_name);
                final TextView timeView = rowView.findViewById(R.id.wp_flowsheet_row_time);
                final EditText numericView = rowView.findViewById(R.id.wp_flowsheet_row_reading);
                final TextView nonEditableView = rowView.findViewById(R.id.wp_flowsheet_row_reading_noneditable);
                final TextView slashView = rowView.findViewById(R.id.wp_flowsheet_row_reading_slash);
                final EditText numericView2 = rowView.findViewById(R.id.wp_flowsheet_row_reading2);
                final TextView nonEditableView2 = rowView.findViewById(R.id.wp_flowsheet_row_reading2_noneditable);
                final TextView unitView = rowView.findViewById(R.id.wp_flowsheet_row_reading_unit);

                setupRowInstructions(row, moreInfoView);
                //Adjusted row name
                nameView.setText(row.getAdjustedRowName());

                setupRowTime(row, timeView);

                // reading doesn't exist means (rowid, reading) not in the _existReadingsMap,
                // but (rowid, rowValue) might be in the map because user intentionally click on a row but leave it empty
                FlowsheetReading existReading = _existReadingMap.get(row.getId());

                if (row.isCustomValue()) {
                    setupCustomRow(row, existReading, rowView, unitView, slashView, timeView);
                } else {
                    setupUnit(row, unitView);
                    setupNumericOrStringRow(row, existReading, rowView, nameView, timeView, numericView, nonEditableView, slashView, numericView2, nonEditableView2, unitView);
                }

                _rowsContainer.addView(rowView);
            }
        }
    }

    /**
     * Inserts a fake metadata row right after each blood glucose row that lacks one, in two passes
     * so the first loop does not see its own insertions. [Weight, Glucose, Notes] gives index 1
     * and becomes [Weight, Glucose, Meta, Notes]; a second call finds Meta after Glucose and adds
     * nothing.
     */
    private void addFakeMetadataRowsWithReadingsToList(Context context, List<FlowsheetRowWithReadings> rowsWithReadingsList) {
        ArrayList<Integer> indexesInsert = new ArrayList<>();
        // Get the positions at which we should insert into our list
        for(int i=0; i<rowsWithReadingsList.size(); i++) {
            FlowsheetRowWithReadings rowWithReadings = rowsWithReadingsList.get(i);
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(rowWithReadings.getDataType());
            if(dataType == FlowsheetDataType.BLOOD_GLUCOSE) {
                // If we don't have a FakeMetadataWithReadings row after the glucose row, we need to add one
                if(rowsWithReadingsList.size() <= i+1 || !(rowsWithReadingsList.get(i+1) instanceof FlowsheetFakeMetadataRowWithReadings)) {
                    indexesInsert.add(i);
                }
            }
        }
        // Now we actually insert stuff into the list
        for(Integer index : indexesInsert) {
            FlowsheetRowWithReadings rowWithReadings = rowsWithReadingsList.get(index);
            FlowsheetRow originalRow = rowWithReadings.getRow();
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(originalRow.getDataType());
            // The data type is checked again before inserting, so only a blood glucose row found
            // at that index gets a metadata row after it.
            if(dataType == FlowsheetDataType.BLOOD_GLUCOSE) {
                FlowsheetFakeMetadataRow fakeMetadataRow = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.BLOOD_GLUCOSE, originalRow);
                FlowsheetFakeMetadataRowWithReadings fakeMetadataRowWithReadings = new FlowsheetFakeMetadataRowWithReadings(fakeMetadataRow);
                rowsWithReadingsList.add(index+1, fakeMetadataRowWithReadings);
            }
        }
    }
    /**
     * Walks from the end so that removing an element does not shift the indexes still to be
     * visited.
     */
    private void removeFakeMetadataRowsWithReadingsFromList(List<FlowsheetRowWithReadings> rowsWithReadingsList) {
        for(int i = rowsWithReadingsList.size()-1; i>=0; i--) {
            FlowsheetRowWithReadings rowWithReadings = rowsWithReadingsList.get(i);
            if(rowWithReadings instanceof  FlowsheetFakeMetadataRowWithReadings) {
                rowsWithReadingsList.remove(i);
            }
        }
    }

    /**
     * Replaces the combined insulin row with its bolus and basal rows at the same position. [A,
     * Insulin, B] becomes [A, Bolus, Basal, B], and the combined row is kept in _backupInsulinRow
     * for combineInsulinRowsInList. If several are present, the last one found is the one
     * replaced.
     */
    private void separateInsulinRowsInList(List<FlowsheetRowWithReadings> rowsWithReadingsList) {
        //We should only have one insulin row, so we back it up and replace it with its bolus and basal rows
        int backupIndex = -1;

        for(int index=0; index < (rowsWithReadingsList.size()); index++) {
            FlowsheetRowWithReadings row = rowsWithReadingsList.get(index);
            if(row instanceof FlowsheetInsulinRowWithReadings) {
                _backupInsulinRow = (FlowsheetInsulinRowWithReadings) rowsWithReadingsList.get(index);
                backupIndex = index;
            }
        }

        if(backupIndex >= 0) {
            //Only remove if we have a backup
            rowsWithReadingsList.remove(backupIndex);
            rowsWithReadingsList.add(backupIndex, _backupInsulinRow.getBolusRowWithReadings());
            rowsWithReadingsList.add(backupIndex+1, _backupInsulinRow.getBasalRowWithReadings());
        }

    }

    /**
     * Undoes separateInsulinRowsInList. With [A, Bolus, Basal, B] the indexes are 1 and 2; both
     * rows are removed and the backup is inserted at 1, giving [A, Insulin, B]. The backup is
     * cleared only when both rows are found.
     */
    private void combineInsulinRowsInList(List<FlowsheetRowWithReadings> rowsWithReadingsList) {
        // Return early because we have nothing to re-insert
        if(_backupInsulinRow == null) {
            return;
        }

        int bolusIndex = -1;
        int basalIndex = -1;
        for(int index=0; index < rowsWithReadingsList.size(); index++) {
            FlowsheetRowWithReadings row = rowsWithReadingsList.get(index);
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(row.getDataType());
            if (dataType == FlowsheetDataType.INSULIN_DELIVERY_BOLUS) {
                bolusIndex = index;
            } else if(dataType == FlowsheetDataType.INSULIN_DELIVERY_BASAL) {
                basalIndex = index;
            }

            if(bolusIndex >= 0 && basalIndex >= 0) {
                break;
            }
        }

        if(bolusIndex >= 0 && basalIndex >= 0){
            //Only re-insert if we were able to separate and then re-find the insulin rows
            FlowsheetRowWithReadings bolusRowWithReadings = rowsWithReadingsList.get(bolusIndex);
            FlowsheetRowWithReadings basalRowWithReadings = rowsWithReadingsList.get(basalIndex);
            // Removal is by object, so the indexes of both rows are read before either one is
            // removed.
            rowsWithReadingsList.remove(bolusRowWithReadings);
            rowsWithReadingsList.remove(basalRowWithReadings);
            rowsWithReadingsList.add(bolusIndex, _backupInsulinRow);
            //Clear our backup
            _backupInsulinRow = null;
        }
    }

    /**
     * The delete button appears only when editing existing readings, and deletion runs only after
     * the user confirms in a yes/no dialog.
     */
    private void setupDeleteButton() {
        if (!isAddingNewReadings()) {
            _deleteButton.setVisibility(View.VISIBLE);
            _deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showYesNoDialog(getContext(), R.string.wp_flowsheet_delete_readings_dialog_title, R.string.wp_flowsheet_delete_readings_dialog_message,
                            R.string.wp_flowsheet_delete_readings_dialog_positive, R.string.wp_flowsheet_delete_readings_dialog_negative, new DialogUtil.IOnTwoButtonClickListener() {
                                @Override
                                public void onYesClick(DialogInterface dialog, int which) {
                                    doDeleteReadings();
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }

                                @Override
                                public void onNoClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            });
        }
    }

    /**
     * Opens the shared time picker. Its result returns through onTimeSelected or onTimeCanceled,
     * which restore the locale set here.
     */
    private void showTimePicker(Date currentDate, Date preselectedDate, String title, String message) {
        // only past times may be picked for today
        Locale.setDefault(LocaleUtil.getFormatterLocale());
        // When the reading day is today only past times are allowed; on any other day all times
        // are allowed.
        TimePickerFragment.AllowedTimeType allowedTimeType = DateUtil.isToday(currentDate) ? TimePickerFragment.AllowedTimeType.Past : TimePickerFragment.AllowedTimeType.All;

        // hour and minute shown first in the picker, -1 when there is no preselected date
        int preSelectedHour = -1;
        int preSelectedMinute = -1;
        // A null preselected date leaves -1 for hour and minute, which is passed on to
        // TimePickerFragment unchanged.
        if (preselectedDate != null) {
            Calendar now = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            now.setTime(preselectedDate);
            preSelectedHour = now.get(Calendar.HOUR_OF_DAY);
            preSelectedMinute = now.get(Calendar.MINUTE);
        }

        TimePickerFragment fragment = TimePickerFragment.getInstance(preSelectedHour, preSelectedMinute, allowedTimeType, null);
        fragment.setTitle(title);
        fragment.setMessage(message);
        fragment.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
        fragment.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
        fragment.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#showTimePicker");
    }

    /**
     * Called after the date picker accepts a day. Setting _timePickerLaunched stops onDateCanceled
     * from restoring the locale, and the chosen day waits in _tempCalendar while the time picker
     * opens, preset to the current reading time.
     */
    public void onDateSelected(Date date) {
        _timePickerLaunched = true;
        _tempCalendar.setTime(date);
        showTimePicker(date, _specifiedDate, _flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
    }

    // Called when a time has been picked in the time picker
    public void onTimeSelected(int hourOfDay, int minute) {
        // DayEntry branch: the picked time applies to the current row only, on the day of
        // _specifiedDate.
        if (_flowsheet.isDayEntry()) {
            // DayEntry Time
            _timePickedForDayEntry = true;
            Calendar now = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            now.set(Calendar.HOUR_OF_DAY, hourOfDay);
            now.set(Calendar.MINUTE, minute);
            now.set(Calendar.SECOND, 0);
            Date time = now.getTime();

            // Takes the day from _specifiedDate and the hour and minute just picked; with a picked
            // 14:05 the row's instant becomes that day at 14:05.
            Date dateAndTime = DateUtil.combineDate(_specifiedDate, time);
            String formattedTime = DateUtil.dateToString(getContext(), dateAndTime, DateUtil.DateFormatType.TIME);

            // Both ids of a two-row reading get the time, so validateDateTime finds a time for
            // each of its values.
            _rowDateTimeMap.put(_currentRowWithReadings.getId(), dateAndTime);
            if (_currentRowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
                _rowDateTimeMap.put(((FlowsheetTwoRowsWithReadings) _currentRowWithReadings).getId2(), dateAndTime);
            }

            // show the picked time in the row
            if (_currentTimeView != null) {
                _currentTimeView.setText(formattedTime);
                _currentTimeView.setVisibility(View.VISIBLE);
            }

            if (_pickingTimeForCustomList) {
                // if selected from Custom Value, launch custom value dialog after time selected
                _pickingTimeForCustomList = false;
                if (_currentCustomListValueView != null && _currentCustomListHintView != null) {
                    chooseCustomValue(_currentCustomListValueView, _currentCustomListHintView, _currentRowWithReadings.getRow());
                }
            } else if (_currentUpdatingEditText != null) {
                _currentUpdatingEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _currentUpdatingEditText.requestFocus();
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(_currentUpdatingEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500);
            }
        } else {
            // normal edit time
            _tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            _tempCalendar.set(Calendar.MINUTE, minute);
            _tempCalendar.set(Calendar.SECOND, 0);
            Date date = _tempCalendar.getTime();
            // A locked instant reopens the picker with an error. An editable instant with no
            // readings becomes the new reading time, and one that already has readings offers to
            // edit them.
            if (FlowsheetHelper.isReadingEditable(_flowsheet, date)) {
                if (FlowsheetHelper.getRelatedReadings(_flowsheet, date).isEmpty()) {
                    _specifiedDate = date;
                    _dateView.setText(DateUtil.dateToString(getContext(), _specifiedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                } else {
                    displayChooseNewTimeDialog(date);
                }
            } else {
                showTimePickerForLockedEntryError(date);
            }
        }
    }

    /**
     * Reopens the time picker with a message that readings at that time are locked. The day passed
     * on decides whether only past times are allowed.
     */
    private void showTimePickerForLockedEntryError(Date lastReadingDate) {
        String title = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_title);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_message);

        //Never pass a null current date to the time picker
        Date originalDate = _specifiedDate;
        // When no reading time exists yet (first open), the locked time itself supplies the day.
        if (originalDate == null) {
            originalDate = lastReadingDate;
        }

        showTimePicker(originalDate, lastReadingDate, title, message);
    }

    /**
     * Offers to edit the readings that already exist at the chosen time, or to pick another time.
     */
    private void displayChooseNewTimeDialog(final Date dateAndTime) {
        String title = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_title);
        String dateAndTimeString = DateUtil.dateToString(getContext(), dateAndTime, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        String message = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_message, dateAndTimeString);
        String positive = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_positive);
        String negative = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_negative);

        DialogUtil.showYesNoDialog(getContext(), title, message, positive, negative, new DialogUtil.IOnTwoButtonClickListener() {
            // Set when the user chooses another time, so the dismiss handler does not leave the
            // screen while the new picker is open.
            boolean isReselectingDate;

            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                // Accepting switches the screen into editing: the existing readings at that time
                // (plus their derived metadata readings) replace _existReadingMap, the maps are
                // rebuilt from them and the row views are refilled.
                _specifiedDate = dateAndTime;
                _dateView.setText(DateUtil.dateToString(getContext(), _specifiedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                _existReadingMap.clear();
                _existReadingMap.putAll(FlowsheetHelper.getRelatedReadings(_flowsheet, _specifiedDate));
                addMetadataReadingsToReadingsMap(_existReadingMap);
                initFromExistReading();
                resetViews();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no reading time and no new picker open, nothing can be entered, so the
                // screen is left.
                if (_specifiedDate == null && !isReselectingDate) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {
                showTimePicker(dateAndTime, dateAndTime, _flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
                isReselectingDate = true;
            }
        });
    }

    /**
     * Refills every registered row view from _existReadingMap. Hints are shown for rows without a
     * reading, all values are cleared, and then each reading's display value is written back,
     * colored by abnormality for numeric rows and shown in place of the hint for custom-list rows.
     */
    private void resetViews() {
        for (String key : _tapToChooseViewMap.keySet()) {
            if (!_existReadingMap.containsKey(key)) {
                _tapToChooseViewMap.get(key).setVisibility(View.VISIBLE);
            }
        }

        for (TextView textView : _visibleTextViewMap.values()) {
            textView.setText("");
        }

        for (Map.Entry<String, FlowsheetReading> readingEntry : _existReadingMap.entrySet()) {
            String rowId = readingEntry.getKey();
            TextView textView = _visibleTextViewMap.get(rowId);
            if (textView == null) {
                continue;
            }

            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
            String value = readingEntry.getValue().getReadingValue(true, row.getDecimals());

            textView.setText(getReadingStringForNonEditable(value));

            if (row.isNumericValue()) {
                try {
                    // The display value is parsed with the formatter locale only to choose its
                    // color. A parse failure is logged and the text stays in the default color.
                    double doubleValue = LocaleUtil.parseDecimal(value);
                    textView.setTextColor(FlowsheetHelper.getTextColor(getContext(), FlowsheetHelper.isAbnormal(doubleValue, row)));
                } catch (ParseException e) {
                    Log.e("PARSE ERROR", "Double: " + value + " Locale: " + LocaleUtil.getFormatterLocale());
                }
            } else if (row.isCustomValue()) {
                _tapToChooseViewMap.get(rowId).setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when the date picker is canceled. If it never chained into a time picker, the default
     * locale is restored here; otherwise onTimeCanceled restores it.
     */
    public void onDateCanceled() {
        if (!_timePickerLaunched) {
            // cancel picking date means user choose to cancel/go back from adding readings.
            Locale.setDefault(_defaultLocale);
        }
    }

    /**
     * Called when the time picker closes without a time being applied. When the screen still has
     * no reading time and `selected` is false, the screen is left.
     */
    public void onTimeCanceled(boolean selected) {
        // cancel picking time means user should have chosen/edited readings date, thus should only happen while _specifiedDate not equals null
        // else just go back/cancel adding data
        if (!selected && _specifiedDate == null) {
            getActivity().onBackPressed();
            return;
        }
        if (_flowsheet.isDayEntry()) {

            // A picked time only resets the flag. Otherwise focus moves to the row name and leaves
            // the field, so the keyboard does not appear for a row that still has no time.
            if (_timePickedForDayEntry) {
                //reset time picked
                _timePickedForDayEntry = false;
            } else {
                // return focus back to name text view and cancel editing edittext
                // Therefore to stop keyboard from appearing
                if (_currentNameView != null) {
                    _currentNameView.requestFocus();
                }
                if (_currentUpdatingEditText != null) {
                    _currentUpdatingEditText.clearFocus();
                }
            }

            if (_pickingTimeForCustomList) {
                _pickingTimeForCustomList = false;
            }
        }

        _timePickerLaunched = false;
        // reset back locale
        Locale.setDefault(_defaultLocale);
    }

    /**
     * Adding mode means no readings are being edited. A map holding any reading, including a
     * derived metadata reading, puts the screen in editing mode, showing the delete button and
     * sending original instants and lines.
     */
    private boolean isAddingNewReadings() {
        return _existReadingMap.isEmpty();
    }

    /**
     * Attaches the input filters and the focus listener that validates and stores a reading when
     * its field loses focus. For DayEntry rows it also opens the time picker when the field gains
     * focus and the row has no time.
     */
    private void setupInputFocusChange(final TextView nameView, final TextView timeView, final EditText editText, final FlowsheetRowWithReadings rowWithReadings, final FlowsheetRow row) {
        InputFilter[] filterList = new InputFilter[]{new CharacterSetInputFilter(getContext()), new InputFilter.LengthFilter(EDIT_TEXT_MAX_LENGTH)};
        editText.setFilters(filterList);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A field left empty or blank removes the row's value, marking a change only if a
                // value was there. Clearing an existing reading this way makes xmlForSaveReadings
                // send it as a nil value.
                if (!hasFocus) {
                    EditText view = (EditText) v;
                    String newStrReading = view.getText().toString().trim();
                    if (StringUtil.isNullOrEmpty(newStrReading)) {
                        if (_rowValueMap.containsKey(row.getId())) {
                            _rowValueMap.remove(row.getId());
                            _dataChanged = true;
                        }
                        return;
                    }
                    if (row.isNumericValue()) {
                        try {
                            // The text is parsed with the formatter locale and passed to
                            // validateRow in Double.toString form, which Double.parseDouble
                            // accepts. For example "98,6" in a comma locale becomes 98.6 and then
                            // "98.6".
                            double newDoubleReading = LocaleUtil.parseDecimal(newStrReading);
                            String error = validateRow(Double.toString(newDoubleReading), row.isNumericValue(), row.isValidMaxValue(), row.getMaxValue(), row.isValidMinValue(), row.getMinValue(), row.getName(), row.getDecimals());
                            if (error == null) {
                                _rowValueMap.put(row.getId(), GenericUtil.shortenDouble(newDoubleReading, row.getDecimals()));
                                editText.setTextColor(FlowsheetHelper.getTextColor(getContext(), FlowsheetHelper.isAbnormal(newDoubleReading, row)));
                                _dataReadyToUpdate = true;
                            } else {
                                // The value is not stored, saving is blocked, and after the error
                                // dialog the field regains focus with the cursor at the end of its
                                // text.
                                _dataReadyToUpdate = false;
                                DialogUtil.showOkDialog(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), error);
                                editText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.requestFocus();
                                        editText.setSelection(editText.getText().length());
                                    }
                                });
                            }
                        } catch (ParseException e) {
                            Log.e("PARSE ERROR", "Double: " + newStrReading + " Locale: " + LocaleUtil.getFormatterLocale());
                        }
                    } else {
                        _rowValueMap.put(row.getId(), newStrReading);
                        _dataReadyToUpdate = true;
                    }
                    _dataChanged = true;
                } else if (_dataReadyToUpdate) {
                    editText.setTextColor(FlowsheetHelper.getNormalColor(getContext()));
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setSelection(editText.getText().length());
                        }
                    });

                    _currentNameView = nameView;
                    _currentUpdatingEditText = v;

                    // A DayEntry row needs a time before its value, so focusing a field of a row
                    // without one opens the time picker first.
                    if (_flowsheet.isDayEntry() && !_rowDateTimeMap.containsKey(row.getId())) {
                        _currentTimeView = timeView;
                        _currentRowWithReadings = rowWithReadings;

                        //Use the already selected Date first, or default differently based on the context
                        Date preselectedTime = _rowDateTimeMap.get(rowWithReadings.getId());

                        if (preselectedTime == null) {
                            preselectedTime = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowWithReadings.getId());
                        }

                        showTimePicker(_specifiedDate, preselectedTime, rowWithReadings.getName(), getString(R.string.wp_flowsheet_select_time_message));
                    }
                }
            }
        });
    }

    /**
     * Returns an error message for a numeric reading that is not a number or falls outside the
     * valid range, and null when it passes or the row is not numeric. With min 40 and max 300 both
     * valid, 350 gets the range message; with only max valid, it gets the above-maximum message.
     */
    public String validateRow(String reading, boolean isReadingNumeric, boolean isValidMaximum, double maxValue, boolean isValidMinimum, double minValue, String displayName, int decimals) {
        String alertMessage = null;
        //only care about the reading in the edit text is numeric
        if (isReadingNumeric) {
            if (!FlowsheetHelper.isDouble(reading)) {
                alertMessage = getString(R.string.wp_flowsheet_valuenotnumeric, reading, displayName);
            } else {
                double doubleReading = Double.parseDouble(reading);
                if (isValidMaximum && isValidMinimum && (doubleReading > maxValue || doubleReading < minValue)) {
                    alertMessage = getString(R.string.wp_flowsheet_valueoutofrange, GenericUtil.formatDouble(doubleReading, decimals), displayName,
                            GenericUtil.formatDouble(minValue, decimals), GenericUtil.formatDouble(maxValue, decimals));
                } else if (isValidMaximum && doubleReading > maxValue) {
                    alertMessage = getString(R.string.wp_flowsheet_valueabovemaximum, GenericUtil.formatDouble(doubleReading, decimals), displayName,
                            GenericUtil.formatDouble(maxValue, decimals));
                } else if (isValidMinimum && doubleReading < minValue) {
                    alertMessage = getString(R.string.wp_flowsheet_valuebelowminimum, GenericUtil.formatDouble(doubleReading, decimals), displayName,
                            GenericUtil.formatDouble(minValue, decimals));
                }
            }
        }
        return alertMessage;
    }

    /**
     * Opens the option list for a custom-list row. The positive button clears the value, and
     * picking an option stores it and closes the dialog.
     */
    private void chooseCustomValue(final TextView chosenValueView, final TextView hintView, final FlowsheetRow row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.wp_tmh_custom_list_dialog, null);

        builder.setTitle(row.getName()).setPositiveButton(R.string.wp_flowsheet_clear_custom_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing removes both the stored position and value; a change is recorded only
                // if a value was there.
                _rowPositionMap.remove(row.getId());
                if (_rowValueMap.remove(row.getId()) != null) {
                    _dataChanged = true;
                }
                chosenValueView.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
            }
        });
        _customValueAlert = builder.create();
        // set up instruction, if exists
        String instructions = row.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            TextView instructionsTextView = dialogView.findViewById(R.id.wp_Flowsheet_CustomListInstructions);
            instructionsTextView.setText(instructions);
        }
        // set up list options
        final NamedItemListAdapter<CustomListOption> adapter = new NamedItemListAdapter<>(getContext(), row.getCustomList());
        ListView optionsListView = dialogView.findViewById(R.id.wp_Flowsheet_CustomListOptions);
        optionsListView.setAdapter(adapter);
        // The current choice is checked in the list so the user sees what is selected.
        final Integer currentPosition = _rowPositionMap.get(row.getId());
        if (currentPosition != null) {
            optionsListView.setItemChecked(currentPosition, true);
        }
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the already selected option closes the dialog without recording a
                // change.
                if (currentPosition == null || position != currentPosition) {
                    _rowPositionMap.put(row.getId(), position);
                    CustomListOption listOption = (CustomListOption) parent.getItemAtPosition(position);
                    String value = listOption.getValue();
                    // An option with an empty value acts as clearing the row, though its position
                    // is still stored.
                    if (StringUtil.isNullOrEmpty(value)) {
                        _rowValueMap.remove(row.getId());
                        chosenValueView.setVisibility(View.GONE);
                        hintView.setVisibility(View.VISIBLE);
                    } else {
                        _rowValueMap.put(row.getId(), listOption.getValue());
                        chosenValueView.setText(listOption.getDisplayName());
                        hintView.setVisibility(View.GONE);
                        chosenValueView.setVisibility(View.VISIBLE);
                    }
                    _dataChanged = true;
                }
                _customValueAlert.dismiss();
            }
        });

        _customValueAlert.setView(dialogView);
        _customValueAlert.setOwnerActivity(getActivity());

        _customValueAlert.show();
    }

    /**
     * Checks that blood-pressure values come in pairs. Bit 1 marks a systolic value and bit 2 a
     * diastolic one: both give 3 and pass, neither gives 0 and passes, and one alone gives 1 or 2
     * and fails. Every key must have a row in _rowFlowsheetRowMap.
     */
    private boolean isBloodPressurePaired(Map<String, String> rowValueMap) {
        if(!_flowsheet.hasBloodPressure()) { // No BP or BP-like rows for this flowsheet, so we're done
            return true;
        }

        // Bit 1 set if we have a systolic row, bit 2 for diastolic
        int rowPairValue = 0;
        for(String rowId : rowValueMap.keySet()) {
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
            if(row.isSystolic()) {
                rowPairValue = rowPairValue | 1;
            } else if(row.isDiastolic()) {
                rowPairValue = rowPairValue | 2;
            }

            if(rowPairValue == 3) {
                return true;
            }
        }

        return rowPairValue == 0;
    }

    /**
     * Runs the save checks in order: pending input, DayEntry times, values, then warnings. Moving
     * focus to the date row first makes the current field lose focus, so its listener validates
     * and stores it before the maps are read.
     */
    public void saveReadings() {
        _dateRoot.requestFocus();
        if (_currentUpdatingEditText != null) {
            _currentUpdatingEditText.clearFocus();
        }
        // A field that just failed validation leaves this false, and its error dialog is already
        // showing.
        if (!_dataReadyToUpdate) {
            return;
        }

        if (_flowsheet.isDayEntry()) {
            String alert = validateDateTime();
            if (alert != null) {
                DialogUtil.showOkDialog(getContext(), alert);
                return;
            }
        }

        String alert = validateReadings();
        if (alert == null) {
            checkWarningAndSave();
        } else {
            DialogUtil.showOkDialog(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), alert);
        }
    }

    /**
     * On DayEntry flowsheets every row with a value needs a time. Returns the message for the
     * first row found without one, or null.
     */
    private String validateDateTime() {
        for (String rowId : _rowValueMap.keySet()) {
            Date date = _rowDateTimeMap.get(rowId);
            if (date == null) {
                FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
                return getString(R.string.wp_flowsheet_day_entry_missing_time, row.getName());
            }
        }
        return null;
    }

    /**
     * Checks in a fixed order (any real value, blood-pressure pairing, each row's range) and
     * returns the first message, or null when all pass.
     */
    private String validateReadings() {
        if (!userEnteredAnyValues()) {
            return getString(R.string.wp_flowsheet_add_reading_no_rows);
        }
        if (_flowsheet.hasBloodPressure() && !isBloodPressurePaired(_rowValueMap)) {
            return getString(R.string.wp_flowsheet_blood_pressure_incomplete);
        }
        for (Map.Entry<String, String> readingEntry : _rowValueMap.entrySet()) {
            String rowId = readingEntry.getKey();
            String value = readingEntry.getValue();
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
            String alert = validateRow(value, row.isNumericValue(), row.isValidMaxValue(), row.getMaxValue(), row.isValidMinValue(), row.getMinValue(), row.getName(), row.getDecimals());
            if (alert != null) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Values in fake metadata rows alone do not count as entered readings, so a metadata choice
     * without a reading can't be saved.
     */
    private boolean userEnteredAnyValues() {
        for (String key : _rowValueMap.keySet()) {
            FlowsheetRow row = _rowFlowsheetRowMap.get(key);

            // If we find a row that's not a metadata row, the user certainly entered values
            if(!(row instanceof FlowsheetFakeMetadataRow)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects the names of numeric rows whose value passes the valid range but crosses a warning
     * limit. With none, it saves at once; otherwise it asks the user to confirm, for example for a
     * warning maximum of 180 and a value of 200.
     */
    private void checkWarningAndSave() {
        List<String> warningRowNames = new ArrayList<>();

        for (Map.Entry<String, String> readingEntry : _rowValueMap.entrySet()) {
            String rowId = readingEntry.getKey();
            String value = readingEntry.getValue();
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);

            if (!row.isNumericValue()
                    ||
                    !FlowsheetHelper.isDouble(value)) {
                continue;
            }

            double doubleReading = Double.parseDouble(value);
            if ((row.isValidWarningMaxValue() && doubleReading > row.getWarningMaxValue()) || (row.isValidWarningMinValue() && doubleReading < row.getWarningMinValue())) {

                warningRowNames.add(row.getName());
            }
        }

        if (warningRowNames.size() == 0) {
            doSaveReadings();
            return;
        }

        Map<String, String> keyValues = new HashMap<>();
        // The names are joined with the primary list separator and placed in the custom alert text
        // under the AbnormalRowNames key.
        keyValues.put("AbnormalRowNames", getAbnormalRowNames(warningRowNames));

        String message = CustomStrings.get(getContext(), CustomStrings.StringType.AbnormalFlowsheetReadingAlert, keyValues);
        String positive = getString(R.string.wp_flowsheet_add_readings_continue_saving);
        String negative = getString(R.string.wp_flowsheet_add_readings_go_back);
        DialogUtil.showYesNoDialog(getContext(), "", message, positive, negative, new DialogUtil.IOnTwoButtonClickListener() {
            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                doSaveReadings();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {

            }
        });
    }

    private String getAbnormalRowNames(List<String> names) {
        return StringUtil.combine(names, CustomStrings.get(getContext(), CustomStrings.StringType.ListSeparatorPrimary));
    }

    /**
     * Only the first call while no update runs sends a request: the indicator is shown, the
     * keyboard is hidden and the save XML is built and sent.
     */
    private void doSaveReadings() {
        if (!_updatingReadings.getAndSet(true)) {
            _updatingTextView.setText(R.string.wp_flowsheet_save_readings_dialog);
            _updatingIndicator.setVisibility(View.VISIBLE);
            epic.mychart.android.library.utilities.UiUtil.hideSoftKeyboard(getActivity());
            updateReadings(xmlForSaveReadings());
        }
    }

    /**
     * Same guard as doDeleteReadings' save counterpart. _deletingReadings tells onReadingsUpdated
     * to only remove local readings instead of reloading them.
     */
    private void doDeleteReadings() {
        if (!_updatingReadings.getAndSet(true)) {
            _updatingTextView.setText(R.string.wp_flowsheet_delete_readings_dialog);
            _updatingIndicator.setVisibility(View.VISIBLE);
            epic.mychart.android.library.utilities.UiUtil.hideSoftKeyboard(getActivity());
            _deletingReadings = true;
            updateReadings(xmlForDeleteReadings());
        }
    }

    /**
     * Dims the form while the request runs. Full and partial success both go to onReadingsUpdated,
     * and failure to onFailedToUpdateReadings.
     */
    private void updateReadings(String xml) {
        _rootScrollView.setAlpha(0.25f);

        FlowsheetService.IOnUpdateReadingsListener listener = new FlowsheetService.IOnUpdateReadingsListener() {
            @Override
            public void onUpdated() {
                onReadingsUpdated(false);
            }

            @Override
            public void onPartialUpdated() {
                onReadingsUpdated(true);
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                onFailedToUpdateReadings();
            }
        };

        FlowsheetService.updateReadings(xml, listener);
    }

    /**
     * After a delete, the matching local readings are removed, the last-reading dates are rebuilt
     * and the user is told. After a save, the old local readings at the instant are removed and
     * fresh ones are loaded from the server into the same position.
     */
    private void onReadingsUpdated(boolean isPartial) {
        if (_deletingReadings) {
            deleteReadingsLocal();
            _deletingReadings = false;
            updateLastReadings();
            showReadingsUpdatedFeedback(isPartial, isPartial ? R.string.wp_flowsheet_addreadingdeleted_partial : R.string.wp_flowsheet_addreadingdeleted);
        } else { // adding/editing readings
            int position = deleteReadingsLocal();
            addReadingsLocal(position, isPartial);
        }
    }

    /**
     * A partial result shows a dialog and notifies the host only when it is dismissed; a full
     * result shows a toast and notifies the host at once.
     */
    private void showReadingsUpdatedFeedback(boolean isPartial, int message) {
        if (isPartial) {
            DialogUtil.showOkDialog(getContext(), 0, message, 0, new DialogUtil.IOnOneButtonClickListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _listener.onReadingsPartialUpdated();
                }

                @Override
                public void onOkClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            _listener.onReadingsUpdated();
        }
    }

    /**
     * Removes from the Session readings list every reading matching _specifiedDate (same day for
     * DayEntry, same instant otherwise) and returns the index where they started, or where new
     * readings belong if none matched. Returns -1 when the list is missing, or empty;
     * addReadingsLocal then computes the position itself.
     */
    private int deleteReadingsLocal() {
        final List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        if (readings == null) {
            return -1;
        }
        final boolean isDayEntry = _flowsheet.isDayEntry();
        int position = getIndexOfLastQualifiedElement(readings, 0, readings.size(), _specifiedDate, isDayEntry);
        if (position < 0) {
            return -1;
        }
        if (position == readings.size() || !isMatch(readings.get(position).getInstantTaken(), _specifiedDate, isDayEntry)) {
            return position;
        } else {
            // Walks back from the last match removing readings until one does not match. For [1,
            // 3, 3, 5] and instant 3 the search returns 2; indexes 2 and 1 are removed, index 0
            // fails to match, and 1 is returned.
            while (position >= 0) {
                if (!isMatch(readings.get(position).getInstantTaken(), _specifiedDate, isDayEntry)) {
                    return position + 1;
                } else {
                    readings.remove(position);
                }
                position--;
            }
            return 0;
        }
    }

    /**
     * Loads the saved readings for the instant (or whole day for DayEntry) from the server and
     * inserts them into the Session list at the given position.
     */
    private void addReadingsLocal(int position, final boolean isPartial) {
        final List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        if (readings == null) {
            return;
        }
        final boolean isDayEntry = _flowsheet.isDayEntry();
        if (position < 0) {
            // A -1 position means deleteReadingsLocal found no list or an empty one. The search
            // again returns -1 for an empty list, giving position 0.
            position = getIndexOfLastQualifiedElement(readings, 0, readings.size(), _specifiedDate, isDayEntry) + 1;
        }
        final Date startDate;
        final Date endDate;
        if (isDayEntry) {
            startDate = DateUtil.getBeginningOfDay(_specifiedDate);
            endDate = DateUtil.getEndOfDay(_specifiedDate);
        } else {
            startDate = _specifiedDate;
            endDate = _specifiedDate;
        }

        loadReadings(startDate, endDate, readings, position, isPartial);
    }

    /**
     * Binary search over a list ordered by instant taken, ascending. On a match it returns the
     * index of the last matching element; otherwise it returns the index where the date would be
     * inserted. For [1, 3, 5] and 4: mid 1 (3) is earlier, the search goes to [2, 3), mid 2 (5)
     * equals start and is later, so it returns 2.
     */
    private int getIndexOfLastQualifiedElement(List<FlowsheetReading> list, int start, int end, Date date, boolean dateOnly) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        int mid = (start + end) / 2;
        // Happens only when start equals end, an empty range, so the insertion index is that end.
        if (mid == end) {
            return end;
        }
        Date middle = list.get(mid).getInstantTaken();
        if (isMatch(middle, date, dateOnly)) {
            while (mid + 1 < list.size() && isMatch(list.get(mid + 1).getInstantTaken(), date, dateOnly)) {
                mid++;
            }
            return mid;
        } else if (mid == start) {
            return middle.after(date) ? mid : mid + 1;
        } else if (middle.after(date)) {
            return getIndexOfLastQualifiedElement(list, start, mid, date, dateOnly);
        } else {
            return getIndexOfLastQualifiedElement(list, mid + 1, end, date, dateOnly);
        }
    }

    private void loadReadings(final Date startDate, final Date endDate, final List<FlowsheetReading> readings, final int position, final boolean isPartial) {
        loadReadings(startDate, endDate, readings, position, new LinkedList<FlowsheetReading>(), isPartial);
    }

    /**
     * Pages readings as the deep-link load does, but without the request cap. The collected
     * readings are inserted into the list at one position only after the last page, and a failing
     * page reports the update as failed.
     */
    private void loadReadings(final Date startDate, final Date endDate, final List<FlowsheetReading> readings, final int position, final List<FlowsheetReading> loadTo, final boolean isPartial) {
        FlowsheetService.IOnLoadReadingsListener listener = new FlowsheetService.IOnLoadReadingsListener() {
            @Override
            public void onLoaded(GetReadingsResponse response) {
                loadTo.addAll(0, response.getReadings());
                Date nextEndInstant = response.getNextEndInstant();
                if (response.hasMoreData() && nextEndInstant != null) {
                    loadReadings(startDate, nextEndInstant, readings, position, loadTo, isPartial);
                } else {
                    readings.addAll(position, loadTo);
                    int messageId = isPartial ? R.string.wp_flowsheet_addreadingsaved_partial : R.string.wp_flowsheet_addreadingsaved;
                    updateLastReadings();
                    showReadingsUpdatedFeedback(isPartial, messageId);
                }
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                onFailedToUpdateReadings();
            }
        };

        FlowsheetService.loadReadings(_flowsheet.getEpisodeId(), startDate, endDate, listener);
    }

    /**
     * Rebuilds the Session map of row id to latest reading instant in place. Walking the ascending
     * list from its end, the first reading met for each row is its newest.
     */
    private void updateLastReadings() {
        Map<String, Date> lastReadings = Session.getFlowsheetLastReadings(_flowsheet.getEpisodeId());
        lastReadings.clear();

        List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            if (!lastReadings.containsKey(reading.getRowId())) {
                lastReadings.put(reading.getRowId(), reading.getInstantTaken());
            }
        }
    }

    /**
     * DayEntry flowsheets compare by day and the others by full date and time; every search and
     * removal above goes through this.
     */
    private boolean isMatch(Date first, Date second, boolean dateOnly) {
        if (dateOnly) {
            return DateUtil.isSameDay(first, second);
        } else {
            return DateUtil.isSameDateAndTime(first, second);
        }
    }

    /**
     * Restores the form so the user can retry. This is the only place that releases the update
     * guard.
     */
    private void onFailedToUpdateReadings() {
        DialogUtil.showOkDialog(getContext(), R.string.wp_flowsheet_addreadingfail);
        _updatingIndicator.setVisibility(View.GONE);
        _rootScrollView.setAlpha(1);
        _updatingReadings.set(false);
        _listener.onReadingsUpdatingFailed();
    }

    public boolean isDataChanged() {
        return _dataChanged;
    }

    /**
     * Builds the save request. Rows with a current value are sent with their value, time and, when
     * editing, the original instant and line; existing readings whose value was cleared are sent
     * with nil values. Fake metadata values are not sent as rows but as strict metadata on the
     * matching reading.
     */
    private String xmlForSaveReadings() {
        StringBuilder xml = new StringBuilder();
        xml.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        xml.append("<EpisodeID>");
        xml.append(_flowsheet.getEpisodeId());
        xml.append("</EpisodeID>");

        xml.append("<Readings>");

        // Both calls change the fragment's maps: metadata values are taken out of _rowValueMap and
        // metadata readings out of _existReadingMap, so later loops see only real rows.
        Map<String, String> metadataMap = extractMetadataFromRowValueMap(_rowValueMap);
        removeMetadataFromReadingsMap(_existReadingMap);

        for (Map.Entry<String, String> readingEntry : _rowValueMap.entrySet()) {
            String rowId = readingEntry.getKey();
            String value = readingEntry.getValue();
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);
            FlowsheetReading existReading = _existReadingMap.get(rowId);
            // Inside this loop the row is always in _rowValueMap, so the flag is true when editing
            // and the row already had a reading.
            boolean isEdited = !isAddingNewReadings() && (!_rowValueMap.containsKey(rowId) || _existReadingMap.containsKey(rowId));

            xml.append("<NewFlowsheetReading>");
            xml.append("<RowID>");
            xml.append(rowId);
            xml.append("</RowID>");
            if (row.isStringValue()) {
                xml.append("<StringValue>");
                xml.append(XmlUtil.replaceSpecialCharacters(value, false));
                xml.append("</StringValue>");
            }
            if (row.isNumericValue()) {
                xml.append("<NumericValue>");
                xml.append(value);
                xml.append("</NumericValue>");
            }
            if (row.isCustomValue()) {
                xml.append("<CustomListValue>");
                xml.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\">");
                xml.append(XmlUtil.replaceSpecialCharacters(value, false));
                xml.append("</Value>");
                xml.append("</CustomListValue>");
            }

            String instantTakenString;
            Date time = _rowDateTimeMap.get(rowId);
            // Rows without their own time, which includes every row on non-DayEntry flowsheets
            // where none is set, use the screen's reading instant.
            if (time == null) {
                instantTakenString = DateUtil.dateToString(getContext(), _specifiedDate, DateUtil.DateFormatType.SERVER);
            } else {
                instantTakenString = DateUtil.dateToString(getContext(), time, DateUtil.DateFormatType.SERVER);
            }

            xml.append("<InstantTaken>");
            xml.append(instantTakenString);
            xml.append("</InstantTaken>");

            // An edited reading is identified by its original instant and line; these elements are
            // written only when editing and the row already had a reading.
            if (!isAddingNewReadings() && existReading != null) {
                String originalInstantTakenString;
                originalInstantTakenString = DateUtil.dateToString(getContext(), existReading.getOriginalInstantTaken(), DateUtil.DateFormatType.SERVER);
                xml.append("<OriginalInstantTaken>");
                xml.append(originalInstantTakenString);
                xml.append("</OriginalInstantTaken>");
            }

            xml.append("<IsEdited>");
            xml.append(isEdited);
            xml.append("</IsEdited>");

            if (!isAddingNewReadings() && existReading != null) {
                xml.append("<Line>");
                xml.append(existReading.getLine());
                xml.append("</Line>");
            }

            // Adds bolus or basal markers for insulin rows and the chosen metadata for blood
            // glucose rows; writeMapToXml writes nothing for an empty map.
            Map<String, String> strictMetadataMap = getStrictMetadataMap(rowId, metadataMap);
            writeMapToXml(strictMetadataMap, "StrictMetadata", xml);

            xml.append("</NewFlowsheetReading>");
        }

        // Existing readings that no longer have a value were cleared by the user, so they are sent
        // as nil values marked as edited, which removes them.
        for (Map.Entry<String, FlowsheetReading> readingEntry : _existReadingMap.entrySet()) {
            String rowId = readingEntry.getKey();
            FlowsheetReading existReading = readingEntry.getValue();
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);

            if (!_rowValueMap.containsKey(rowId)) {
                xml.append("<NewFlowsheetReading>");
                xml.append("<RowID>");
                xml.append(rowId);
                xml.append("</RowID>");
                if (row.isStringValue()) {
                    xml.append("<StringValue i:nil=\"true\"></StringValue>");
                }
                if (row.isNumericValue()) {
                    xml.append("<NumericValue i:nil=\"true\"></NumericValue>");
                }
                if (row.isCustomValue()) {
                    xml.append("<CustomListValue>");
                    xml.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value>");
                    xml.append("</CustomListValue>");
                }
                xml.append("<InstantTaken>");
                xml.append(DateUtil.dateToString(getContext(), existReading.getInstantTaken(), DateUtil.DateFormatType.SERVER));
                xml.append("</InstantTaken>");
                xml.append("<OriginalInstantTaken>");
                xml.append(DateUtil.dateToString(getContext(), existReading.getOriginalInstantTaken(), DateUtil.DateFormatType.SERVER));
                xml.append("</OriginalInstantTaken>");
                xml.append("<IsEdited>");
                xml.append("true");
                xml.append("</IsEdited>");
                xml.append("<Line>");
                xml.append(existReading.getLine());
                xml.append("</Line>");
                xml.append("</NewFlowsheetReading>");
            }
        }

        xml.append("</Readings>");
        xml.append("</AddReadingsRequest>");
        return xml.toString();
    }

    /**
     * Builds a request with every existing reading set to nil, using the same element layout as
     * the cleared rows in xmlForSaveReadings.
     */
    private String xmlForDeleteReadings() {
        StringBuilder xml = new StringBuilder();
        xml.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        xml.append("<EpisodeID>");
        xml.append(_flowsheet.getEpisodeId());
        xml.append("</EpisodeID>");

        xml.append("<Readings>");

        for (Map.Entry<String, FlowsheetReading> readingEntry : _existReadingMap.entrySet()) {
            String rowId = readingEntry.getKey();
            FlowsheetReading existReading = readingEntry.getValue();
            FlowsheetRow row = _rowFlowsheetRowMap.get(rowId);

            xml.append("<NewFlowsheetReading>");
            xml.append("<RowID>");
            xml.append(rowId);
            xml.append("</RowID>");
            if (row.isStringValue()) {
                xml.append("<StringValue i:nil=\"true\"></StringValue>");
            }
            if (row.isNumericValue()) {
                xml.append("<NumericValue i:nil=\"true\"></NumericValue>");
            }
            if (row.isCustomValue()) {
                xml.append("<CustomListValue>");
                xml.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value>");
                xml.append("</CustomListValue>");
            }
            xml.append("<InstantTaken>");
            xml.append(DateUtil.dateToString(getContext(), existReading.getInstantTaken(), DateUtil.DateFormatType.SERVER));
            xml.append("</InstantTaken>");
            xml.append("<OriginalInstantTaken>");
            xml.append(DateUtil.dateToString(getContext(), existReading.getOriginalInstantTaken(), DateUtil.DateFormatType.SERVER));
            xml.append("</OriginalInstantTaken>");
            xml.append("<IsEdited>");
            xml.append("true");
            xml.append("</IsEdited>");
            xml.append("<Line>");
            xml.append(existReading.getLine());
            xml.append("</Line>");
            xml.append("</NewFlowsheetReading>");
        }

        xml.append("</Readings>");
        xml.append("</AddReadingsRequest>");

        return xml.toString();
    }

    /**
     * Undoes the screen's changes to shared data: the fake rows leave the flowsheet, and the
     * Session row list loses its metadata rows and gets its combined insulin row back.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Removing the FakeMetadataRows that have been inserted into the Flowsheet
        if(_flowsheet != null) {
            _flowsheet.removeFakeMetadataRows();
            //Remove the blood glucose FakeMetadataRowWithReadings from our list that's stored in the session
            List<FlowsheetRowWithReadings> rowsWithReadingsList = Session.getAdjustedRowsWithReadings(_flowsheet.getEpisodeId());
            removeFakeMetadataRowsWithReadingsFromList(rowsWithReadingsList);
            //Combine our separated insulin readings
            combineInsulinRowsInList(rowsWithReadingsList);
        }
    }

    // Adds the readings associated with the metadata rows into the map of readings that we get from loading readings. Only does so if BG
    private void addMetadataReadingsToReadingsMap(Map<String,FlowsheetReading> readingsMap) {
        if(readingsMap == null) {
            return;
        }

        // Cant modify readingsMap while iterating over it, so hold new readings here and putAll when done
        Map<String, FlowsheetReading> fakeRowReadings = new HashMap<>();
        for(FlowsheetReading reading : readingsMap.values()) {
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(reading.getDataType());
            if (dataType == FlowsheetDataType.BLOOD_GLUCOSE) {
                Map<String, String> strictMetaData = reading.getStrictMetadata();
                // The metadata value is read from the reading's strict metadata under a fixed key.
                // Every such reading goes under the single row id "bloodGlucose", so with several
                // glucose readings the last one iterated wins.
                String metaDataValue = strictMetaData.get("2");
                if (metaDataValue != null) {
                    FlowsheetReading fakeReading = new FlowsheetReading();
                    fakeReading.setRowId("bloodGlucose");
                    fakeReading.setCustomListValue(FlowsheetFakeMetadataRow.optionForValue(getContext(), metaDataValue, GraphLegend.MetadataType.BLOOD_GLUCOSE));
                    fakeReading.setEditable(true);
                    fakeReading.setRowValueType(FlowsheetRowValueType.CUSTOM_LIST);
                    fakeReading.setInstantTaken(reading.getInstantTaken());
                    fakeReading.setOriginalInstantTaken(reading.getOriginalInstantTaken());
                    fakeRowReadings.put(fakeReading.getRowId(), fakeReading);
                }
            }
        }

        readingsMap.putAll(fakeRowReadings);
    }

    // Inside of rowValueMap, the key is a rowId, so we can check for the rowId of a FakeRow, pull it out, and add it and its value to a new map
    private Map<String,String> extractMetadataFromRowValueMap(Map<String, String> rowValueMap) {
        Map<String, String> metaDataMap = new HashMap<>();

        if(_flowsheet == null || rowValueMap == null) {
            return metaDataMap;
        }

        for(String rowId : rowValueMap.keySet()) {
            FlowsheetRow row = _flowsheet.getRowMap().get(rowId);
            String value = rowValueMap.get(rowId);
            // Only values of fake metadata rows are moved, looked up in the flowsheet's own row
            // map; null values stay in rowValueMap.
            if(row instanceof FlowsheetFakeMetadataRow && value != null) {
                metaDataMap.put(rowId, value);
            }
        }

        // It's not good practice to modify a map as we iterate over it, so we're doing this as a second step
        for(String rowId : metaDataMap.keySet()) {
            rowValueMap.remove(rowId);
        }

        return metaDataMap;
    }

    //If we've stored metadata in our map of readings, we'll want to remove it
    private void removeMetadataFromReadingsMap(Map<String,FlowsheetReading> readingsMap) {
        if(_flowsheet == null || readingsMap == null) {
            return;
        }

        ArrayList<String> rowIDsToRemove = new ArrayList<>();
        for(String rowId : readingsMap.keySet()) {
            // A reading is removed only when its row id maps to a fake metadata row in the
            // flowsheet's row map.
            FlowsheetRow row = _flowsheet.getRowMap().get(rowId);
            if(row instanceof FlowsheetFakeMetadataRow) {
                rowIDsToRemove.add(rowId);
            }
        }

        // We can't edit our map while iterating over it, so we'll remove as a second step
        for(String rowId : rowIDsToRemove) {
            readingsMap.remove(rowId);
        }
    }

    /**
     * Returns the strict metadata for one reading: a fixed key and value for bolus rows, the same
     * key with another value for basal rows, and for a blood glucose row the value of each
     * metadata row whose data row is also blood glucose. Unknown rows get an empty map.
     */
    private Map<String, String> getStrictMetadataMap(String rowId, Map<String, String> metaData) {
        Map<String, String> strictMetaData = new HashMap<>();
        if(_flowsheet == null){
            return strictMetaData;
        }

        FlowsheetRow row = _flowsheet.getRowMap().get(rowId);
        if(row == null) {
            return strictMetaData;
        }

        if(FlowsheetDataType.toDataType(row.getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BOLUS) {
            strictMetaData.put("3", "2");
        } else if(FlowsheetDataType.toDataType(row.getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BASAL) {
            strictMetaData.put("3", "1");
        } else if(metaData != null) {
            // A blood glucose row takes the value of the blood glucose metadata row
            for(String key : metaData.keySet()) {
                // Every key here came from extractMetadataFromRowValueMap, which keeps only fake
                // metadata rows, so the cast holds for keys found in the row map.
                FlowsheetFakeMetadataRow fakeRow = (FlowsheetFakeMetadataRow)_flowsheet.getRowMap().get(key);
                if(fakeRow == null) {
                    continue;
                }

                if(FlowsheetDataType.toDataType(row.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE
                    && FlowsheetDataType.toDataType(fakeRow.getDataRow().getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE) {
                    strictMetaData.put("2", metaData.get(key));
                }
            }
        }

        return strictMetaData;
    }

    /**
     * Writes a map in the key/value array form the request uses, with every pair inside one
     * wrapper element. For {"3": "2"} and key StrictMetadata it gives StrictMetadata, then
     * KeyValueOfstringstring holding Key 3 and Value 2. A null or empty map writes nothing.
     */
    public static void writeMapToXml(Map<String, String> map, String key, StringBuilder xml) {
        if (map == null || map.size() == 0) {
            return;
        }

        xml.append("<");
        xml.append(key);
        xml.append(">");
        xml.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
        for(String mapKey : map.keySet()) {
            xml.append("<Key>");
            xml.append(mapKey);
            xml.append("</Key>");
            xml.append("<Value>");
            xml.append(map.get(mapKey));
            xml.append("</Value>");
        }
        xml.append("</KeyValueOfstringstring>");
        xml.append("</");
        xml.append(key);
        xml.append(">");
    }
}
