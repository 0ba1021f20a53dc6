/*
 * Hosts the Track My Health screen in one fragment container, showing the flowsheet list first and
 * swapping in the detail fragment when the list reports a single active flowsheet. Fragments are
 * looked up by tag before being created, so ones the FragmentManager kept across activity
 * recreation are reused instead of added twice. Date picks and day/week/month/year selections go
 * to the detail fragment only while it is attached. When the activity is really finishing, onPause
 * removes both fragments and onDestroy clears the flowsheet readings held in Session. The base
 * class's load, display and state-packing hooks do nothing here.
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
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.Calendar;
import java.util.HashMap;

public class TrackMyHealthActivity extends TitledMyChartActivity implements DatePickerFragment.IDatePickerListener, DayWeekMonthYearFragment.IOnSelectDayWeekMonthYearListener, FlowsheetListFragment.IOnHasOneActiveFlowsheet {

    //Tags
    private static final String TAG_FLOWSHEET_LIST = "TrackMyHealthActivity#TAG_FLOWSHEET_LIST";
    /**
     * These tags let setupBasicLayout and oneActiveFlowsheet find fragments already attached after
     * a configuration change.
     */
    private static final String TAG_FLOWSHEET_DETAIL = "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL";

    /**
     * Set to null once the detail fragment replaces the list, so onPause then skips removing it.
     */
    private FlowsheetListFragment _flowsheetListFragment;
    private FlowsheetDetailFragment _flowsheetDetailFragment;

    /**
     * The activity itself loads and shows no data; the screen's content comes from the fragments
     * added in setupBasicLayout and oneActiveFlowsheet.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    /**
     * Returns null when FlowsheetService.isTrackMyHealthAvailable() is false, so callers must
     * check before starting it; the target class comes from BaseFeatureType.TRACK_MY_HEALTH.
     */
    public static Intent makeIntent(Context context) {
        if (FlowsheetService.isTrackMyHealthAvailable()) {
            return new Intent(context, BaseFeatureType.TRACK_MY_HEALTH.getActivityClass());
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // isFinishing is false on a configuration change, so the Session readings survive rotation
        // and are cleared only when the activity is really closing.
        if (isFinishing()) {
            Session.clearFlowsheetReadings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both fragments are removed only when finishing; on an ordinary pause they stay attached
        // so they can be found by tag later.
        if (isFinishing()) {
            if (_flowsheetListFragment != null) {
                getSupportFragmentManager().beginTransaction()
                                           .remove(_flowsheetListFragment)
                                           .commit();
            }

            if (_flowsheetDetailFragment != null) {
                getSupportFragmentManager().beginTransaction()
                                           .remove(_flowsheetDetailFragment)
                                           .commit();
            }
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.TRACK_MY_HEALTH.getName(this));
        FragmentManager manager = getSupportFragmentManager();
        _flowsheetListFragment = (FlowsheetListFragment) manager.findFragmentByTag(TAG_FLOWSHEET_LIST);
        // On first launch no fragment carries the tag, so a new list fragment is made; after
        // recreation the one already held by the manager is reused.
        if (_flowsheetListFragment==null)
        {
            _flowsheetListFragment = FlowsheetListFragment.newInstance();
        }

        // The list is added only when neither it nor a detail fragment is attached, so a recreated
        // activity that was showing the detail does not get the list added on top.
        if (!_flowsheetListFragment.isAdded()) {
            _flowsheetDetailFragment = (FlowsheetDetailFragment) manager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
            if (_flowsheetDetailFragment == null || !_flowsheetDetailFragment.isAdded()) {
                manager.beginTransaction()
                       .add(R.id.wp_general_fragment_container, _flowsheetListFragment, TAG_FLOWSHEET_LIST)
                       .commit();
            }
        }
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void oneActiveFlowsheet(Flowsheet flowsheet, GoogleFitInfo googleFitInfo, HashMap<Integer, String> columnLabels, HashMap<Integer, Integer> existingReadingIndices, HashMap<Integer, String> existingReadingIds, boolean isReadOnly) {
        setTitle(flowsheet.getName());
        FragmentManager manager = getSupportFragmentManager();
        _flowsheetDetailFragment = (FlowsheetDetailFragment) manager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
        // An existing detail fragment is reused as is, so the arguments passed here take effect
        // only when a new fragment is created.
        if (_flowsheetDetailFragment == null) {
            _flowsheetDetailFragment = FlowsheetDetailFragment.newInstance(flowsheet, googleFitInfo, columnLabels, existingReadingIndices, existingReadingIds, isReadOnly);
        }

        if (!_flowsheetDetailFragment.isAdded()) {
            // replace removes whatever sits in the container, including the list fragment, before
            // adding the detail.
            manager.beginTransaction()
                   .replace(R.id.wp_general_fragment_container, _flowsheetDetailFragment, TAG_FLOWSHEET_DETAIL)
                   .commit();
        }

        _flowsheetListFragment = null;
    }

    /**
     * Processes date picking for the day/week/month/year selection.
     *
     * @param fragment   The date picker fragment that has been used
     * @param year       The year the date was selected to
     * @param month      The month the date was selected to
     * @param dayOfMonth The day of month the date was selected to
     * @return Whether this dialog should be allowed to be dismissed.  Always true.
     */
    @Override
    public boolean onDatePicked(DatePickerFragment fragment, int year, int month, int dayOfMonth) {
        // Calendar months start at 0, so month >= 0 is accepted while year and day must be
        // positive; anything else is ignored and the dialog still closes.
        if (year > 0 && month >= 0 && dayOfMonth > 0) {
            if (_flowsheetDetailFragment != null && _flowsheetDetailFragment.isAdded()) {
                Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
                // set changes only year, month and day, so the Date passed on keeps the current
                // hour, minute and second from getInstance.
                calendar.set(year, month, dayOfMonth);

                _flowsheetDetailFragment.onDateSelected(calendar.getTime());
            }
        }

        // Returning true lets the dialog be dismissed whether or not a date was forwarded.
        return true;
    }

    /**
     * Nothing to do when the date picker is dismissed
     */
    @Override
    public void onDateDismissed() {

    }

    @Override
    public void onSelected(DayWeekMonthYear selectedItem) {
        // A selection made while the detail fragment is missing or detached is dropped.
        if (_flowsheetDetailFragment != null && _flowsheetDetailFragment.isAdded()) {
            _flowsheetDetailFragment.selectDayWeekMonthYear(selectedItem);
        }
    }
}
