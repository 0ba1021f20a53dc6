/*
 * Shows Day, Week, Month and Year tabs above a line of text giving the date range of the selected
 * tab, and reports each pick to the host, which must implement IOnSelectDayWeekMonthYearListener.
 * In right-to-left layouts the tabs run from Year to Day. Positions are turned into values with
 * DayWeekMonthYear.get(position, isRightToLeft), and getPosition turns values back into positions.
 * onCreate resolves the default and today's date only once; the instance is retained, so these
 * survive while the view and the tab listener are rebuilt.
 */
package epic.mychart.android.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.Date;

/**
 * A fragment that lets the user select Day/Week/Month/Year.
 */
public class DayWeekMonthYearFragment extends MyChartFragment {

    //region Constants

    private static final String ARG_DEFAULT_WHICH = "epic.mychart.android.library.fragments.DayWeekMonthYearFragment#ARG_DEFAULT_WHICH";

    //endregion

    //region Members

    private IOnSelectDayWeekMonthYearListener _listener;
    private DayWeekMonthYear _default;
    /**
     * Fixed at creation and kept across configuration changes, so every range ends at this date
     * rather than at the moment of display.
     */
    private Date _today;
    /**
     * Decides both the tab order in getTabTextResIds and how positions map to values.
     */
    private boolean _isRightToLeft;

    private TabLayout _tabLayout;
    private TextView _textView;
    private TabLayout.OnTabSelectedListener _tabSelectedListener;

    //endregion

    //region Constructors

    public static DayWeekMonthYearFragment newInstance(DayWeekMonthYear defaultDayWeekMonthYear) {
        // The argument holds a left-to-right tab position, not the value. onCreate maps it back with
        // the same left-to-right flag.
        DayWeekMonthYearFragment frag = new DayWeekMonthYearFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEFAULT_WHICH, defaultDayWeekMonthYear.getPosition(false));
        frag.setArguments(args);
        return frag;
    }

    public DayWeekMonthYearFragment() {
        // doesn't need to do anything
    }

    //endregion

    //region Overrides

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IOnSelectDayWeekMonthYearListener) {
            _listener = (IOnSelectDayWeekMonthYearListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement "
                    + IOnSelectDayWeekMonthYearListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps _default, _today and _isRightToLeft across configuration
        // changes instead of recomputing them.
        setRetainInstance(true);

        _isRightToLeft = LocaleUtil.isRightToLeft(getContext());
        Bundle args = getArguments();
        if(args != null) {
            _default = DayWeekMonthYear.get(args.getInt(ARG_DEFAULT_WHICH), false);
        }
        _today = new Date();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_day_week_month_year, container, false);

        _textView = (TextView) rootView.findViewById(R.id.wp_day_week_month_year_text);
        // The text is set for the value at tab position 0 (Year in right-to-left, otherwise Day).
        // Adding the first tab selects it before the tab listener is registered, so the listener
        // never fires for that tab.
        setupTextView(_isRightToLeft ? DayWeekMonthYear.YEAR : DayWeekMonthYear.DAY);

        _tabLayout = (TabLayout) rootView.findViewById(R.id.wp_day_week_month_year_tablayout);
        setupTabLayout();

        // If the current organization has a theme, its selected-tab color overrides the text
        // color.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView makes a new listener, so the old one is removed from the old TabLayout
        // before the view is released.
        _tabLayout.removeOnTabSelectedListener(_tabSelectedListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    //endregion

    //region Methods

    public void select(int day) {
        // Takes a tab position in display order, not a value, so 0 is Year in right-to-left
        // layouts; it does nothing before the view exists.
        if(_tabLayout != null) {
            _tabLayout.getTabAt(day).select();
        }
    }

    /**
     * Forwards the value to the host; _listener is set in onAttach and cleared in onDetach.
     */
    private void onTabSelected(DayWeekMonthYear which) {
        _listener.onSelected(which);
    }

    private void setupTextView(DayWeekMonthYear whichTab){
        String text;
        DateUtil.DateFormatType formatType;
        // Day shows only today. Week and Month show a from-to range in the same format at both
        // ends, and add the year only when the start falls in an earlier year. Year, and any other
        // value, falls to the default branch, which always uses the long format with the year.
        switch(whichTab) {
            case DAY:
                text = DateUtil.dateToString(getContext(), _today, DateUtil.DateFormatType.LONG_WITHOUT_YEAR);
                break;
            case WEEK:
                formatType = DateUtil.DateFormatType.LONG_WITHOUT_YEAR;
                Date weekAgo = DateUtil.getDateOneWeekAgo();
                // For example, when today is in the first days of January, the week-ago date lies
                // in the previous year, so both ends switch to LONG and show their years.
                if (!DateUtil.isThisYear(weekAgo)) {
                    formatType = DateUtil.DateFormatType.LONG;
                }
                String weekAgoStr = DateUtil.dateToString(getContext(), weekAgo, formatType);
                String todayStr = DateUtil.dateToString(getContext(), _today, formatType);

                text = getString(R.string.wp_day_week_month_year_from_to, weekAgoStr, todayStr);
                break;
            case MONTH:
                formatType = DateUtil.DateFormatType.LONG_WITHOUT_YEAR;
                Date monthAgo = DateUtil.getDateOneMonthAgo();
                if (!DateUtil.isThisYear(monthAgo)) {
                    formatType = DateUtil.DateFormatType.LONG;
                }
                String monthAgoStr = DateUtil.dateToString(getContext(), monthAgo, formatType);
                todayStr = DateUtil.dateToString(getContext(), _today, formatType);

                text = getString(R.string.wp_day_week_month_year_from_to, monthAgoStr, todayStr);
                break;
            default:
                String yearAgoStr = DateUtil.dateToString(getContext(), DateUtil.getDateOneYearAgo(), DateUtil.DateFormatType.LONG);
                todayStr = DateUtil.dateToString(getContext(), _today, DateUtil.DateFormatType.LONG);

                text = getString(R.string.wp_day_week_month_year_from_to, yearAgoStr, todayStr);
                break;
        }
        _textView.setText(text);
        _textView.setVisibility(View.VISIBLE);
    }

    private void setupTabLayout() {
        // Unselected tabs use the tab-bar item color. Selected tabs and the indicator use black
        // unless the organization theme supplies its branded selected-tab color.
        int unselectedColor = AndroidApi.getColor(getContext(), R.color.wp_TabBarItemColor);
        int selectedColor = AndroidApi.getColor(getContext(), R.color.wp_Black);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            selectedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }
        _tabLayout.setBackground(UiUtil.getToolbarBackgroundLightDrawable(getContext()));
        _tabLayout.setSelectedTabIndicatorColor(selectedColor);
        _tabLayout.setTabTextColors(unselectedColor, selectedColor);
        // Tabs are added in the order getTabTextResIds gives, which has to match
        // DayWeekMonthYear.get(position, _isRightToLeft) so that each label maps to its value.
        for (int tabText : getTabTextResIds()) {
            _tabLayout.addTab(_tabLayout.newTab().setText(tabText));
        }

        _tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is mapped with the layout direction, so position 0 is YEAR in
                // right-to-left and DAY otherwise; the text is updated before the host is told.
                int position = _tabLayout.getSelectedTabPosition();
                DayWeekMonthYear whichTab = DayWeekMonthYear.get(position, _isRightToLeft);
                setupTextView(whichTab);
                DayWeekMonthYearFragment.this.onTabSelected(whichTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
        _tabLayout.addOnTabSelectedListener(_tabSelectedListener);
        // This runs after the listener is added, so a non-zero default fires onTabSelected, which
        // updates the text and notifies the host. A default at position 0 is already selected, so
        // only the reselect callback runs and the host is not notified.
        select(_default.getPosition(_isRightToLeft));
    }

    private int[] getTabTextResIds() {
        // Right-to-left uses the reversed list, with Year first.
        if (_isRightToLeft) {
            return new int[]{
                    R.string.wp_day_week_month_year_tab_year,
                    R.string.wp_day_week_month_year_tab_month,
                    R.string.wp_day_week_month_year_tab_week,
                    R.string.wp_day_week_month_year_tab_day };
        }
        return new int[]{
                R.string.wp_day_week_month_year_tab_day,
                R.string.wp_day_week_month_year_tab_week,
                R.string.wp_day_week_month_year_tab_month,
                R.string.wp_day_week_month_year_tab_year };
    }

    //endregion

    //region Interfaces

    public interface IOnSelectDayWeekMonthYearListener {
        /**
         * Called on each tab selection with the resolved value, never with a raw tab position.
         */
        void onSelected(DayWeekMonthYear which);
    }

    //endregion
}
