/*
 * Hosts one AddFlowsheetReadingsFragment in a general container and passes date picker, time
 * picker and back-press events to it. onCreate unpacks the intent extras and any "queryparameters"
 * list. setupBasicLayout then picks the title and creates the fragment in one of three modes:
 * deep-link entry by episode id, readings for a given date, or a normal new entry. The fragment
 * reports back through the updating-readings listener: a full or partial update returns RESULT_OK
 * and finishes, while a failure leaves the screen open. The base class load and state hooks do
 * nothing because the fragment holds the data.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity for adding or editing flowsheet readings.
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity implements DatePickerFragment.IDatePickerListener,
        TimePickerFragment.ITimePickerListener,
        AddFlowsheetReadingsFragment.IOnUpdatingReadingsListener {

    /**
     * The date travels as epoch milliseconds, so specifiedDate must be non-null. The map is added
     * only when it has entries, so an empty map arrives as null and the screen becomes an add form
     * rather than an edit form.
     */
    public static Intent makeIntent(Context context, Flowsheet flowsheet, Date specifiedDate,
                                    HashMap<String, FlowsheetReading> rowIdReadingMap, boolean isRowReadOnly) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(_EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(_EXTRA_DATE, specifiedDate.getTime());

        if (rowIdReadingMap != null && !rowIdReadingMap.isEmpty()) {
            intent.putExtra(_EXTRA_ROW_ID_READING_MAP, rowIdReadingMap);
        }
        intent.putExtra(_EXTRA_ROW_READONLY, isRowReadOnly);
        return intent;
    }

    /**
     * No date extra is set, so onCreate reads -1 and newFragmentInstance falls through to the
     * normal-entry fragment.
     */
    public static Intent makeIntentForAddNormalEntry(Context context, Flowsheet flowsheet) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(_EXTRA_FLOWSHEET, flowsheet);
        return intent;
    }


    private static final String _EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";
    private static final String _EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_DATE";
    private static final String _EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    private static final String _EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";

    private Flowsheet _flowsheet;
    /**
     * Holds -1 when no date extra was sent; only values above zero select the date-specific
     * fragment.
     */
    private long _specifiedDateInMillis;
    /**
     * Null when no existing readings were passed, which setupBasicLayout treats as the add form.
     */
    private HashMap<String, FlowsheetReading> _rowIdExistingReadingMap;
    private boolean _readonly;
    private boolean _isTimePicked;
    /**
     * Becomes true only when the query parameters contain a non-empty "id"; it then takes
     * precedence over every other launch mode.
     */
    private boolean _isDeepLinking = false;
    private String _episodeId;

    private AddFlowsheetReadingsFragment _addFlowsheetReadingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; other devices keep their normal orientation.
        if (DeviceUtil.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        _flowsheet = intent.getParcelableExtra(_EXTRA_FLOWSHEET);
        _specifiedDateInMillis = intent.getLongExtra(_EXTRA_DATE, -1);
        _rowIdExistingReadingMap = (HashMap<String, FlowsheetReading>) intent.getSerializableExtra(_EXTRA_ROW_ID_READING_MAP);
        _readonly = intent.getBooleanExtra(_EXTRA_ROW_READONLY, false);

        // The name is matched case-insensitively and the last match wins, so a list with id=12 and
        // then ID=34 leaves _episodeId as "34".
        ArrayList<Parameter> parameterList = getIntent().getParcelableArrayListExtra("queryparameters");
        if (parameterList != null && !parameterList.isEmpty()) {
            // Get the episode mapping id
            for (Parameter parameter : parameterList) {
                if (parameter.getName().equalsIgnoreCase("id")) {
                    _episodeId = parameter.getValue();
                }
            }

            // An "id" parameter with an empty value does not turn on deep linking.
            if (_episodeId != null && !_episodeId.isEmpty()) {
                _isDeepLinking = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The fragment is removed only when the activity is actually finishing, not on an ordinary
        // pause.
        if (isFinishing() && _addFlowsheetReadingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(_addFlowsheetReadingsFragment).commit();
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setupBasicLayout() {
        // The screen is an edit form when existing readings were passed, and the read-only flag
        // only changes the title in that case; for example, one existing reading plus read-only
        // gives the read-only edit title.
        final boolean isEditForm = (_rowIdExistingReadingMap == null || _rowIdExistingReadingMap.isEmpty()) ? false : true;
        final int titleRes;
        if (isEditForm) {
            titleRes = _readonly ? R.string.wp_flowsheet_edit_readings_title_readonly : R.string.wp_flowsheet_edit_readings_title;
        } else {
            titleRes = R.string.wp_flowsheet_add_readings_title;
        }

        setTitle(titleRes);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuse a fragment the manager already holds in the container, for example after
        // recreation, so it is not added a second time.
        _addFlowsheetReadingsFragment = (AddFlowsheetReadingsFragment)
                fragmentManager.findFragmentById(R.id.wp_general_fragment_container);

        // If the fragment doesn't already exist, create a new one.
        if (_addFlowsheetReadingsFragment == null) {
            _addFlowsheetReadingsFragment = newFragmentInstance();
        }

        // Add it to the fragment manager if it's not already added.
        if (!_addFlowsheetReadingsFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, _addFlowsheetReadingsFragment).commit();
        }
    }

    /**
     * Checks are ordered: deep link first, then a positive date, else normal entry. A launch with
     * no date extra (-1) and no id therefore gets the normal-entry fragment.
     */
    private AddFlowsheetReadingsFragment newFragmentInstance() {
        if (_isDeepLinking) {
            return AddFlowsheetReadingsFragment.newInstanceForDeepLinkingEntry(_episodeId);
        } else if (_specifiedDateInMillis > 0) {
            return AddFlowsheetReadingsFragment.newInstance(_flowsheet, new Date(_specifiedDateInMillis), _rowIdExistingReadingMap, _readonly);
        }  else {
            return AddFlowsheetReadingsFragment.newInstanceForAddNormalEntry(_flowsheet);
        }
    }

    @Override
    public boolean onDatePicked(DatePickerFragment datePickerFragment, int year, int month, int day) {
        // The month is zero-based as in Calendar, so 0 is valid, while the year and day must be
        // positive. Calendar.set changes only year, month and day, so the time of day stays at the
        // current time. Invalid input or a detached fragment is ignored, and the method always
        // returns true.
        if (year > 0 && month >= 0 && day > 0) {
            if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
                Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
                calendar.set(year, month, day);
                _addFlowsheetReadingsFragment.onDateSelected(calendar.getTime());
            }
        }
        return true;
    }

    @Override
    public void onDateDismissed() {
        if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
            _addFlowsheetReadingsFragment.onDateCanceled();
        }
    }

    @Override
    public boolean onTimePicked(TimePickerFragment timePickerFragment, int hour, int minute) {
        // Negative hour or minute values are dropped without reaching the fragment.
        if (hour >= 0 && minute >= 0) {
            if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
                _addFlowsheetReadingsFragment.onTimeSelected(hour, minute);
            }
        }
        return true;
    }

    @Override
    public void onTimeDismissed(boolean isDateOrContentView) {
        if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded()) {
            _addFlowsheetReadingsFragment.onTimeCanceled(isDateOrContentView);
        }
    }

    @Override
    public void onReadingsUpdated() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onReadingsPartialUpdated() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * On failure no result is set and the activity stays open so the user can retry.
     */
    @Override
    public void onReadingsUpdatingFailed() {
    }

    @Override
    public void onBackPressed() {
        // A prompt appears only when the fragment reports unsaved changes. Yes starts a save,
        // whose listener callbacks finish the activity. No performs the normal back action, and
        // dismissing the dialog keeps the user on the screen.
        if (_addFlowsheetReadingsFragment != null && _addFlowsheetReadingsFragment.isAdded() && _addFlowsheetReadingsFragment.isDataChanged()) {
            DialogUtil.showYesNoDialog(this, 0, R.string.wp_flowsheet_unsaved_changes,
                    R.string.wp_flowsheet_unsaved_changes_save,
                    R.string.wp_flowsheet_unsaved_changes_discard,
                    new DialogUtil.IOnTwoButtonClickListener() {
                        @Override
                        public void onYesClick(DialogInterface dialogInterface, int i) {
                            _addFlowsheetReadingsFragment.saveReadings();
                        }

                        @Override
                        public void onNoClick(DialogInterface dialogInterface, int i) {
                            AddFlowsheetReadingsActivity.super.onBackPressed();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() {
        // Nothing to do.
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfigurationInstance) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
}
