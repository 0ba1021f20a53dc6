/*
 * Shows one flowsheet row's detail screen by hosting FlowsheetRowDetailFragment, built from the
 * flowsheet and row id passed in the launching intent. onCreate looks up the row's readings in
 * Session by the flowsheet's episode id and that row id. setupTitleLayout builds four day, week,
 * month and year range buttons in the action bar, and setupBasicLayout sets the title, attaches
 * the fragment and applies orientation. Range selections and date-picker results reach the
 * fragment only while it is added, and the chosen range is stored through FlowsheetHelper so the
 * same button is highlighted next time. The button bar is visible only for numeric rows on a phone
 * in landscape.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.Calendar;

/**
 * The activity that displays details of a flowsheet row
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity implements DatePickerFragment.IDatePickerListener, DayWeekMonthYearFragment.IOnSelectDayWeekMonthYearListener {
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET";
    private static final String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET_ROW_ID";
    /**
     * Indexed by range position, not by view order; in right-to-left layouts it is filled in
     * reverse.
     */
    private Button[] _dayWeekMonthYearButtons = new Button[4];
    private Flowsheet _flowsheet;
    private FlowsheetRowDetailFragment _flowsheetRowDetailFragment;
    private FlowsheetRowWithReadings _rowWithReadings;
    private String _flowsheetRowId;
    private LinearLayout _rightContainer;
    private boolean _isRightToLeft;
    private boolean _landscape;

    /**
     * onCreate reads both extras; the flowsheet is passed as a Parcelable extra.
     */
    static Intent makeIntent(Context context, Flowsheet flowsheet, String flowsheetRowId) {
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_FLOWSHEET_ROW_ID, flowsheetRowId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        _flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
        _flowsheetRowId = getIntent().getStringExtra(EXTRA_FLOWSHEET_ROW_ID);
        // Row data comes from the session cache, keyed first by episode id and then by row id, not
        // from the intent.
        _rowWithReadings = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId()).get(_flowsheetRowId);
        _isRightToLeft = LocaleUtil.isRightToLeft(getBaseContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the fragment only when the activity is really finishing, not on an ordinary
        // pause.
        if (isFinishing() && _flowsheetRowDetailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(_flowsheetRowDetailFragment).commit();
        }
    }

    @Override
    protected void setupTitleLayout() {
        // With no action bar, or no logged-in session, no range buttons are built.
        if (_actionBar == null || !GenericUtil.isLoggedIn()) {
            return;
        }

        Drawable toolbarBckgrndDrawable = UiUtil.getToolbarBackgroundDrawable(this);
        _actionBar.setBackgroundDrawable(toolbarBckgrndDrawable);

        _rightContainer = (LinearLayout) _actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_container);
        int[] ids = getDayWeekMonthYearResId();
        // In a right-to-left layout, i = 0 (the day label) is stored at index 3, while the views
        // are still added as day, week, month, year.
        for (int i = 0; i < _dayWeekMonthYearButtons.length; i++) {
            Button b = getButton(ids[i]);
            int index = i;
            if (_isRightToLeft) {
                index = ids.length - i - 1;
            }
            _dayWeekMonthYearButtons[index] = b;
            _rightContainer.addView(b);
        }

        for (int i = 0; i < _dayWeekMonthYearButtons.length; i++) {
            // Copied into a final local so each listener keeps its own position. That position and
            // the RTL flag choose the range through DayWeekMonthYear.get.
            final int index = i;
            _dayWeekMonthYearButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected(DayWeekMonthYear.get(index, _isRightToLeft));
                }
            });
        }
        // Highlights the range position stored by an earlier selection.
        onButtonSelected(FlowsheetHelper.retrieveReadingsRange(_isRightToLeft));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the flag current so handleOrientation shows or hides the button bar for the new
        // orientation.
        _landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        handleOrientation();
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void displayData() {
        /* purposefully empty */
    }

    @Override
    protected void doLoad() {
        /* purposefully empty */
    }

    @Override
    protected void setupBasicLayout() {
        String interfaceRowName = _rowWithReadings.getAdjustedRowName();
        String unit = _rowWithReadings.getUnit();
        // An exact class match, so only FlowsheetInsulinRowWithReadings itself uses the generic
        // units label instead of the row's unit. A blank unit leaves the name without a unit.
        if (_rowWithReadings.getClass() == FlowsheetInsulinRowWithReadings.class) {
            interfaceRowName = getString(R.string.wp_flowsheet_row_detail_title_with_unit, interfaceRowName, getString(R.string.wp_trackmyhealth_units));
        }
        else if (!StringUtils.isNullOrWhiteSpace(unit)) {
            interfaceRowName = getString(R.string.wp_flowsheet_row_detail_title_with_unit, interfaceRowName, unit);
        }
        setTitle(interfaceRowName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment already in the container, such as one the fragment manager restored,
        // so a second copy is not added.
        _flowsheetRowDetailFragment = (FlowsheetRowDetailFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);

        if (_flowsheetRowDetailFragment == null) {
            _flowsheetRowDetailFragment = FlowsheetRowDetailFragment.newInstance(_flowsheet, _flowsheetRowId);
        }

        if (!_flowsheetRowDetailFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.wp_general_fragment_container, _flowsheetRowDetailFragment)
                    .commit();
        }

        // Depends on _rightContainer having been set by setupTitleLayout.
        handleOrientation();
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        //empty
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        //empty
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object previousInstance) {
        return false;
    }

    @Override
    public void onSelected(DayWeekMonthYear dayWeekMonthYear) {
        if (_flowsheetRowDetailFragment != null && _flowsheetRowDetailFragment.isAdded()) {
            _flowsheetRowDetailFragment.selectDayWeekMonthYear(dayWeekMonthYear);
        }
        // The position is computed with the same RTL flag used by DayWeekMonthYear.get, so it
        // matches the button array index.
        resetButtons(dayWeekMonthYear.getPosition(_isRightToLeft));
    }

    @Override
    public boolean onDatePicked(DatePickerFragment datePicker, int year, int month, int day) {
        boolean fragmentAdded = _flowsheetRowDetailFragment != null && _flowsheetRowDetailFragment.isAdded();
        // Calendar months are zero-based, so month 0 is January, and the year must be positive for
        // the date to be forwarded.
        if (year > 0 && month >= 0 && day >= 0 && fragmentAdded) {
            Calendar calendar = Calendar.getInstance(epic.mychart.android.library.utilities.LocaleUtil.getFormatterLocale());
            calendar.set(year, month, day);
            // And notify our selections
            _flowsheetRowDetailFragment.onDateSelected(calendar.getTime());
        }
        // The fragment is told the picker closed even when the date was rejected.
        if (fragmentAdded) {
            _flowsheetRowDetailFragment.onDatePickerDismissed();
        }
        // Always reports the pick as handled.
        return true;
    }

    @Override
    public void onDateDismissed() {
        if (_flowsheetRowDetailFragment != null && _flowsheetRowDetailFragment.isAdded()) {
            _flowsheetRowDetailFragment.onDatePickerDismissed();
        }

    }

    private void handleOrientation() {
        // All three must hold: landscape, phone and a numeric row.
        if (_landscape && DeviceUtil.isPhone(this) && _rowWithReadings.isNumericValue()) {
            _rightContainer.setVisibility(View.VISIBLE);
        } else {
            _rightContainer.setVisibility(View.GONE);
        }
    }

    private Button getButton(int id) {
        // Inflated with the container for layout params but not attached; setupTitleLayout adds
        // it.
        Button button = (Button) getLayoutInflater().inflate(R.layout.wp_day_week_month_year_button, _rightContainer, false);
        button.setText(id);
        return button;
    }

    private int[] getDayWeekMonthYearResId() {
        return new int[]{R.string.wp_day_week_month_year_tab_day_lite, R.string.wp_day_week_month_year_tab_week_lite,
                R.string.wp_day_week_month_year_tab_month_lite, R.string.wp_day_week_month_year_tab_year_lite};
    }

    /**
     * Stores only the selected position. For position 2, range 2 is stored and highlighted while
     * 0, 1 and 3 get the unselected style.
     */
    private void resetButtons(int position) {
        for (int i = 0; i < _dayWeekMonthYearButtons.length; i++) {
            if (position == i) {
                FlowsheetHelper.storeReadingsRange(i);
                onButtonSelected(i);
            } else {
                onButtonUnselected(i);
            }
        }
    }

    private void onButtonSelected(int position) {
        // The selected button shows the organization's branded bar tint on a white background, the
        // reverse of the unselected style below.
        _dayWeekMonthYearButtons[position].setTextColor(ContextProvider.getThemeForCurrentOrganization().getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        _dayWeekMonthYearButtons[position].setBackgroundResource(R.color.wp_White);
    }

    private void onButtonUnselected(int position) {
        _dayWeekMonthYearButtons[position].setTextColor(AndroidApi.getColor(getResources(), R.color.wp_White));
        _dayWeekMonthYearButtons[position].setBackgroundResource(R.drawable.wp_day_week_month_year_background);
    }
}
