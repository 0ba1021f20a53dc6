/*
 * Hosts a single FlowsheetDetailFragment for one Flowsheet, which arrives as a parcelable intent
 * extra, and titles the screen with that flowsheet's name. Date-picker and day/week/month/year
 * picker callbacks reach the activity and are passed on to that fragment only while it is added.
 * When the layout is built, the fragment is looked up again by container id, so one the
 * FragmentManager already restored is reused rather than added twice.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * A simple subclass of TitledMyChartActivity that holds a singular fragment; FlowsheetDetailFragment.
 *
 */

public class FlowsheetDetailActivity extends TitledMyChartActivity implements DatePickerFragment.IDatePickerListener, DayWeekMonthYearFragment.IOnSelectDayWeekMonthYearListener {
    /**
     * Extra key shared by makeIntent and onCreate, so both must use this same constant.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity#MakeIntent";

    /**
     * Create an intent for the FlowsheetDetailActivity.
     *
     * @param flowsheet The flowsheet which contains the values which you want to display.
     */
    static Intent makeIntent(Context context, Flowsheet flowsheet) {
        Intent intent = new Intent(context, FlowsheetDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);

        return intent;
    }

    private FlowsheetDetailFragment _flowsheetDetailFragment;
    private Flowsheet _flowsheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later use of _flowsheet, such as the title in setupBasicLayout, depends on this
        // being read first.
        _flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing rather than just pausing, the fragment is removed so it
        // is not left in the manager.
        if(isFinishing() && _flowsheetDetailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(_flowsheetDetailFragment).commit();
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected void setupBasicLayout() {
        // Dereferences _flowsheet, so the intent must have carried the flowsheet extra.
        setTitle(_flowsheet.getName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment already attached to the container, for example one restored after
        // recreation, before building a new one.
        _flowsheetDetailFragment = (FlowsheetDetailFragment)fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (_flowsheetDetailFragment == null) {
            _flowsheetDetailFragment = FlowsheetDetailFragment.newInstance(_flowsheet, null, null, null, null, false);
        }
        // This guard stops a second add transaction for the same fragment into the container.
        if (!_flowsheetDetailFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, _flowsheetDetailFragment).commit();
        }
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        //no-op
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        //no-op
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        //no-op
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        //no-op
        return null;
    }

    @Override
    public void onSelected(DayWeekMonthYear selection) {
        if (_flowsheetDetailFragment != null && _flowsheetDetailFragment.isAdded()){
            _flowsheetDetailFragment.selectDayWeekMonthYear(selection);
        }
    }

    @Override
    public boolean onDatePicked(final DatePickerFragment fragment, int year, int month, int day) {
        boolean isGraphFragmentAdded = _flowsheetDetailFragment != null && _flowsheetDetailFragment.isAdded();
        // Calendar months are zero-based, so month 0 is accepted while year and day must be
        // positive.
        if(year > 0 && month >= 0 && day > 0 && isGraphFragmentAdded) {
            Calendar endCalendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            // set(year, month, day) leaves the time-of-day fields from getInstance unchanged, so
            // the end date keeps the current clock time.
            endCalendar.set(year, month, day);
            _flowsheetDetailFragment.onDateSelected(endCalendar.getTime());
        }
        // The fragment is told the picker closed even when the date was rejected above, provided
        // it is added.
        if (isGraphFragmentAdded) {
            _flowsheetDetailFragment.onDatePickerDismissed();
        }
        return true;
    }

    @Override
    public void onDateDismissed() {
        if (_flowsheetDetailFragment != null && _flowsheetDetailFragment.isAdded()) {
            _flowsheetDetailFragment.onDatePickerDismissed();
        }
    }
}
