package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.IOnClickListener;
import epic.mychart.android.library.custominterfaces.ITaskReturnedCall;
import epic.mychart.android.library.customobjects.RecyclerTouchListener;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * SlotsViewActivity is capable of showing a Calendar view of available days and times to book an appointment
 */
public class SlotsViewActivity extends TitledMyChartActivity {

    /**
     * Only makeIntent sets this key; onCreate reads it back and passes it to SlotReviewActivity.
     */
    private static final String EXTRA_ORIGIN = "epic.mychart.android.library.scheduling.SlotsViewActivity.EXTRA_ORIGIN";

    /**
     * Preloading after a selection stops once this many dates, counting the selected one, have
     * been processed by displayData.
     */
    private static final int MAX_CHECKED_DATES = 21;
    /**
     * Preloading also stops once this many processed dates have slots, whichever limit is hit
     * first.
     */
    private static final int MAX_AUTOLOADED_DATES = 7;
    /**
     * Cap on the number of days built into the date strip. A longer requested range is cut to this
     * and sets _hasMoreDays.
     */
    private static final int MAX_DATE_RANGE = 180;

    /**
     * Literal providerIDs to use.
     */
    public static final String PROVIDER_IDS = "epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_provider_ids";


    /**
     * The date to start looking for slots.
     */
    public static final String START_DATE = "epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_start_date";


    /**
     * The date to stop looking for slots.
     */
    public static final String END_DATE = "epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_end_date";

    /**
     * The index of the reason for the meeting
     */
    public static final String REASON_INDEX = "epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_reason_index";

    /**
     * The Provider information for filling out the provider card
     */
    public static final String PROVIDER = "epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_provider";

    /**
     * One request is shared by every date load. It always points at the SlotDate most recently
     * passed to setSlotDate, and displayData reads from it.
     */
    private SlotsRequest            _slotRequest;
    private HashMap<String, ArrayList<String>> _serIDs;

    //data structures for recycler
    private LinearLayoutManager _DateLayoutManager;
    private SlotDateRecyclerAdapter _mRecycleDateAdapter;
    private RecyclerView _mRecyclerDateView;

    //data structures for slots
    private final ArrayList<SlotDate> _dateList     = new ArrayList<>();
    private final ArrayList<Slot>   _slotList      = new ArrayList<>();

    //UI elements
    private View                    _slotListLoading;
    private View                    _slotListEmpty;
    private View                    _slotListView;
    private SlotAdapter             _slotAdapter;

    private ImageView               _rightArrow;
    private ImageView               _leftArrow;

    //persistence helpers
    private static final String     SELECTED_DATE   = "bundle.selected_date";
    private static final String FIRST_VISIBLE = null;
    /**
     * While true, a selected date that comes back Unavailable moves the selection on to the next
     * day. It is cleared by the first response that isn't Unavailable, or by a tap on a date.
     */
    private boolean                 _firstLoad      = false;
    /**
     * Also the offset from _selectedDate of the next date to preload. Both counters are reset on
     * each new selection.
     */
    private int                     _autoloadedDates= 0;    //number of autoloaded days
    private int                     _datesWithSlots = 0;    //number preloaded with slots
    /**
     * -1 means no restored scroll position. Any other value is used once by setUpDatesView and
     * then reset.
     */
    private int                     _firstVisible   = -1;   //first visible date

    //"data"
    private ScheduleStartActivity.Origin _origin;
    private Provider _provider;
    private Date _startDate;
    private long _dateRange;
    private long _reasonIndex;
    /**
     * Set when the end date lies beyond MAX_DATE_RANGE days. It allows the "more dates" snackbar
     * at the right end of the strip.
     */
    private boolean _hasMoreDays;
    /**
     * Cleared while the app itself moves the strip (month arrows, date taps), so that movement
     * doesn't show the snackbar.
     */
    private boolean _shouldShowMoreDateInfo = true;

    //keep track of the "selected" date
    private int _selectedDate = 0;

    /**
     * prepare an intent to launch this activity
     *
     * @param context parent context requesting the launch
     * @param providerIDs the providerIDs as part of the intent
     * @param startDate the date to start looking for slots.
     * @param endDate the date to stop looking for slots.
     * @param reasonIndex the index of the reason for the meeting
     * @param provider the Provider information for filling out the provider card
     * @param origin where the scheduling flow was started from
     * @return intent ready to fire
     */
    public static Intent makeIntent(Context context, HashMap<String, ArrayList<String>> providerIDs, Date startDate, Date endDate, long reasonIndex, Provider provider, ScheduleStartActivity.Origin origin) {
        Intent i = new Intent(context, SlotsViewActivity.class);
        i.putExtra(PROVIDER_IDS, providerIDs);
        i.putExtra(START_DATE, startDate);
        i.putExtra(END_DATE, endDate);
        i.putExtra(REASON_INDEX, reasonIndex);
        i.putExtra(PROVIDER, provider);
        i.putExtra(EXTRA_ORIGIN, origin);
        return i;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        // Extras are read before super.onCreate so that every field used by setupBasicLayout and
        // setUpDatesView is set whenever the base class calls them.
        Intent i = getIntent();
        _serIDs = (HashMap<String, ArrayList<String>>)i.getSerializableExtra(PROVIDER_IDS);
        _startDate = (Date)i.getSerializableExtra(START_DATE);
        Date endDate = (Date)i.getSerializableExtra(END_DATE);
        // -1 when the extra is absent.
        _reasonIndex = i.getLongExtra(REASON_INDEX, -1);
        _provider = i.getParcelableExtra(PROVIDER);
        _origin = (ScheduleStartActivity.Origin)i.getSerializableExtra(EXTRA_ORIGIN);

        //we use just one slotRequest
        _slotRequest = new SlotsRequest(_reasonIndex, null, false, _serIDs);

        //scan up to 180 days, remember if the range goes further
        _dateRange = DateUtil.daysInRange(_startDate, endDate, MAX_DATE_RANGE);
        // The same count with an Integer.MAX_VALUE cap. A result above MAX_DATE_RANGE means the
        // strip was truncated.
        if(DateUtil.daysInRange(_startDate, endDate, Integer.MAX_VALUE) > MAX_DATE_RANGE){
           _hasMoreDays = true;
        }

        //since we're just loading up from the server, set "first load"
        _firstLoad = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        // findFirstVisibleItemPosition returns -1 before layout, so it is clamped to 0 to keep
        // displayMonth's list lookup in range. last may stay -1, which displayMonth handles by
        // showing only the first month.
        super.onResume();
        // update displayed month
        int first = _DateLayoutManager.findFirstVisibleItemPosition() < 0 ? 0 : _DateLayoutManager.findFirstVisibleItemPosition();
        int last = _DateLayoutManager.findLastVisibleItemPosition();
        displayMonth(first, last);
    }

    /**
     * Called when a slot date request returns; refreshes the displayed data
     * @param sd The slot date
     */
    public void parseSlotsResponse(SlotDate sd){
        // sd is not read. displayData takes the date from the shared request, which still points
        // at the date that was loaded.
        displayData();
    }

    @Override
    protected boolean isDataDisplayed(){
        return false;
    }

    /**
     * Return the UI layout res ID
     *
     * @return int layout res id
     */
    @Override
    protected int layoutID() {
        return R.layout.wp_sch_slots_view;
    }

    @Override
    protected boolean isDataReady(){
        return false;
    }

    /**
     * Load the slots view
     */
    @Override
    protected void doLoad(){
        //we go select the date at the current position - will set off other loads from there
        selectDateAtPosition(_selectedDate, true);
    }

    /**
     * Save the selected date index and the first visible date
     */
    @Override
    protected void packInstanceState(Bundle outState) {
        outState.putInt(SELECTED_DATE, _selectedDate);
        // -1 here (nothing laid out) is ignored on restore, because setUpDatesView only scrolls
        // for values of 0 or more.
        outState.putInt(FIRST_VISIBLE, _DateLayoutManager.findFirstVisibleItemPosition());
    }

    /**
     * Restore the selected date index and the first visible date
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        _selectedDate = savedInstanceState.getInt(SELECTED_DATE);
        _firstVisible = savedInstanceState.getInt(FIRST_VISIBLE);
    }

    /**
     * Keep the list of dates across configuration changes
     */
    @Override
    protected Object packNonConfigurationInstance() {
        return _dateList;
    }

    /**
     * Restore the list of dates kept across configuration changes
     *
     * @return true if there are dates
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        // _selectedDate has already been restored at this point and must index into the restored
        // list, so the shared request points at the selected date again. An empty or null list
        // leaves _dateList empty, and setUpDatesView rebuilds it.
        if(data != null) {
            Collection<SlotDate> sds = ((Collection<SlotDate>) data);
            if(!sds.isEmpty()){
                _dateList.clear();
                _dateList.addAll(sds);
                _slotRequest.setSlotDate(_dateList.get(_selectedDate));
            }
        }
        return !_dateList.isEmpty();
    }

    @Override
    protected void setupBasicLayout(){
        //set slots view title/description
        setTitle(R.string.wp_slotsview_title);

        //setup slotlist view variables
        _slotListLoading = findViewById(R.id.SlotsView_Loading);
        // Loading stays visible until displayData, or an out-of-range selection, reveals the slot
        // list.
        _slotListLoading.setVisibility(View.VISIBLE);
        _slotListView = findViewById(R.id.SlotsView_SlotList);
        _slotListEmpty = findViewById(R.id.SlotsView_Empty);

        //arrow buttons for month changing
        _leftArrow = (ImageView) findViewById(R.id.SlotsView_PreviousMonth);
        UiUtil.colorifyDrawable(this, _leftArrow.getDrawable());
        _rightArrow = (ImageView) findViewById(R.id.SlotsView_NextMonth);
        UiUtil.colorifyDrawable(this, _rightArrow.getDrawable());

        // use the branded background color for the container
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            findViewById(R.id.SlotsView_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        //set up the dates recycler view
        setUpDatesView();
        setUpSlotsView();
    }

    private void setUpSlotsView() {

        //set up the slots view for scheduling
        _slotAdapter = new SlotAdapter(this, _slotList);
        ListView slots = (ListView) _slotListView;
        slots.setAdapter(_slotAdapter);
        slots.setVisibility(View.GONE);
        // The ListView shows _slotListEmpty by itself whenever _slotList is empty. Its text is set
        // per date in selectDateAtPosition.
        slots.setEmptyView(_slotListEmpty);
        slots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _slotAdapter.set_selectedPosition(position);
                Slot slot = _slotAdapter.getItem(position);
                Intent intent = SlotReviewActivity.makeIntent(SlotsViewActivity.this, slot, _reasonIndex, _serIDs, _origin);
                // pass any result on to the activity that started this one
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });
    }

    private void setUpDatesView() {
        // Only built when not restored: one SlotDate per day from _startDate, _dateRange entries.
        // For example, 180 gives indexes 0 to 179.
        if(_dateList.isEmpty()) {
            for (int i = 0; i < _dateRange; i++) {
                SlotDate d = new SlotDate(DateUtil.addDays(_startDate, i));
                _dateList.add(d);
            }
        }

        // Created once and reused on every idle scroll at the right end.
        final Snackbar scrollLeft = Snackbar.make(_slotListView, R.string.wp_more_scheduling_dates, Snackbar.LENGTH_SHORT);

        _mRecyclerDateView = (RecyclerView)findViewById(R.id.SlotsView_dateRecycle);
        _mRecyclerDateView.setHasFixedSize(true);

        // use a horizontal linear layout manager
        _DateLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        _mRecyclerDateView.setLayoutManager(_DateLayoutManager);

        // specify an adapter
        _mRecycleDateAdapter = new SlotDateRecyclerAdapter(this, _dateList);
        _mRecyclerDateView.setAdapter(_mRecycleDateAdapter);
        // determine which dates to display the more dates snackbar for
        _mRecyclerDateView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // if there are actually more dates and if it does not preform click, display snack bar
                if (_hasMoreDays && _shouldShowMoreDateInfo) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollHorizontally(1) is false only when the strip is already at its
                        // right end.
                        if (!_mRecyclerDateView.canScrollHorizontally(1)) {
                            scrollLeft.show();
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the month header and arrows in step with every scroll, including
                // programmatic ones.
                displayMonth(_DateLayoutManager.findFirstVisibleItemPosition(), _DateLayoutManager.findLastVisibleItemPosition());
            }
        });

        _mRecyclerDateView.addOnItemTouchListener(new RecyclerTouchListener(this, _mRecyclerDateView, new IOnClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tapped date that has no availability stays selected instead of advancing to
                // the next day.
                _firstLoad = false;
                _shouldShowMoreDateInfo = false;
                selectDateAtPosition(position, false);
                _shouldShowMoreDateInfo = true;
            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void onPress(View view, int position) {

            }
        }));

        // Only use first visible date if we have saved it
        if (_firstVisible >= 0) {
            // Reset before scrolling so a later setUpDatesView call doesn't jump back to the
            // restored position.
            int firstVisible = _firstVisible;
            _firstVisible = -1;
            _DateLayoutManager.scrollToPositionWithOffset(firstVisible, 0);
        }

    }

    @Override
    protected void displayData() {
        //retrieve any found slots, add to the _slotList, notify
        SlotDate sd = _slotRequest.getSlotDate();
        // Only the first response after a selection belongs to the selected date and fills the
        // slot list. Later calls come from preloads and only update the date strip.
        if (_autoloadedDates == 0) {
            _slotList.clear();
            _slotList.addAll(sd.getSlots());
            _slotAdapter.notifyDataSetChanged();
        }
        _autoloadedDates++;

        //Process results from preloaded slots
        if (!sd.getSlots().isEmpty()) {
            // scroll to the position of the first date with slots only on first select
            if (_firstLoad && _datesWithSlots == 0) {
                // Scrolls the strip once, on the initial load, to the first date found with slots.
                // Earlier Unavailable dates may have moved _selectedDate forward.
                _mRecyclerDateView.smoothScrollToPosition(_selectedDate);
            }
            _datesWithSlots++;
        }


        // Goes through selectDateAtPosition, which resets both counters, so the next day is
        // treated as the new selection. The chain ends at an available date or past the last
        // index.
        if (sd.getStatus() == SlotDate.SlotStatus.Unavailable && _firstLoad) {
            selectDateAtPosition(_selectedDate + 1, false);
        } else {
            // this might have been the click date. turn off that label for the request.
            _firstLoad = false;
            _slotListView.setVisibility(View.VISIBLE);
            _slotListLoading.setVisibility(View.GONE);
            // Example: selected index 10. After its own response _autoloadedDates is 1, so index
            // 11 is loaded next, then 12, and so on, until 7 dates with slots or 21 processed.
            // Already-loaded dates call displayData straight back, so the chain can run
            // synchronously.
            if (_datesWithSlots < MAX_AUTOLOADED_DATES && _autoloadedDates < MAX_CHECKED_DATES) {
                //do pre-loads up to max
                loadDateAtPosition(_selectedDate + _autoloadedDates, null);
            }
        }
        _mRecycleDateAdapter.notifyDataSetChanged();
    }




    private void selectDateAtPosition(int position, boolean force){
        // Past either end, the selection is dropped and the list is shown with whatever it holds.
        // This is what ends an Unavailable chain at the last date.
        if (position >= _mRecycleDateAdapter.getItemCount() || position < 0) {
            _slotListView.setVisibility(View.VISIBLE);
            _slotListLoading.setVisibility(View.GONE);
            return;
        }

        SlotDate sd = _mRecycleDateAdapter.getItem(position);

        // Tapping the current date again does nothing. force lets doLoad reselect it.
        if (_selectedDate == position && !force) return;

        if(!force && !_firstLoad){
            // Clears the highlighted slot only on a user-driven change. A forced or first-load
            // selection keeps it.
            _slotAdapter.set_selectedPosition(-1);
        }

        // Zeroed so displayData treats the next response as the selected date's own.
        _autoloadedDates = 0;
        _datesWithSlots = 0;
        _selectedDate = position;

        // The shared request is cancelled before it is pointed at the new date.
        _slotRequest.cancelRequest();
        _mRecycleDateAdapter.setSelected(position);
        if (_dateList.get(position) != null) {
            String date = DateUtil.dateToString(this, _dateList.get(position).getDate(), DateUtil.DateFormatType.DATE);
            ((TextView)_slotListEmpty).setText(getString(R.string.wp_slotsview_empty_with_date, date));
        }

        // show loading before request is set on SlotsRequest with loadDateAtPosition
        _slotListView.setVisibility(View.GONE);
        _slotListEmpty.setVisibility(View.GONE);
        _slotListLoading.setVisibility(View.VISIBLE);
        loadDateAtPosition(position, sd);
        _mRecycleDateAdapter.notifyDataSetChanged();
    }

    private void loadDateAtPosition(int position, SlotDate sd){
        // Same range guard as selectDateAtPosition, so preloads past the last date just reveal the
        // list.
        if (position >= _mRecycleDateAdapter.getItemCount() || position < 0) {
            _slotListView.setVisibility(View.VISIBLE);
            _slotListLoading.setVisibility(View.GONE);
            return;
        }
        if (sd == null) {
            sd = _mRecycleDateAdapter.getItem(position);
        }
        // Points the shared request at this date even when no network call follows, because
        // displayData reads the date from the request.
        _slotRequest.setSlotDate(sd);
        // Unknown dates are marked Loading before sending, so later calls don't send a second
        // request. A date still Loading does nothing here, and its pending response calls
        // displayData.
        if (sd.getStatus() == SlotDate.SlotStatus.Unknown) {
            sd.setStatus(SlotDate.SlotStatus.Loading);
            _slotRequest.sendRequest(SlotsViewActivity.this, new OnTaskCompleted());
        } else if (sd.getStatus() != SlotDate.SlotStatus.Loading) {
            displayData();
        }
    }

    /**
     * Compares Calendar.MONTH values (0 to 11), and the year only for the start month. Requires a
     * non-empty _dateList and firstVisible within it.
     */
    private void displayMonth(int firstVisible, int lastVisible){
        Calendar c = Calendar.getInstance();

        // Month of start date
        c.setTime(_dateList.get(0).getDate());
        int startMonth = c.get(Calendar.MONTH);
        int startYear = c.get(Calendar.YEAR);

        // Month of last date
        c.setTime(_dateList.get(_dateList.size() - 1).getDate());
        int lastMonth = c.get(Calendar.MONTH);

        // Month of first visible
        c.setTime(_dateList.get(firstVisible).getDate());
        // c now holds the first visible date, and the month title below is formatted from it. Set
        // no other date on c before that.
        int firstVisibleMonth = c.get(Calendar.MONTH);
        int firstVisibleYear = c.get(Calendar.YEAR);

        //showing the current month
        TextView monthBox = (TextView) findViewById(R.id.SlotsView_MonthText);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            monthBox.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        //show\hide the left arrow, first month can't go back
        boolean firstDateSelected = firstVisibleMonth == startMonth && firstVisibleYear == startYear;
        if(firstDateSelected) {
            // first date reached, disable the left arrow
            _leftArrow.setVisibility(View.INVISIBLE);
            _leftArrow.setEnabled(false);
        } else {
            _leftArrow.setVisibility(View.VISIBLE);
            _leftArrow.setEnabled(true);
        }

        //show\hide the right arrow, last month can't go forward
        boolean lastDateSelected = (firstVisibleMonth == lastMonth) || (lastVisible == _dateList.size() - 1);
        if(lastDateSelected){
            // last date reached, disable the right arrow
            _rightArrow.setVisibility(View.INVISIBLE);
            _rightArrow.setEnabled(false);
        } else {
            _rightArrow.setVisibility(View.VISIBLE);
            _rightArrow.setEnabled(true);
        }

        // Set the text in the calendar box to the first month
        String monthTitle = DateUtil.dateToString(c.getTime(), "MMMM");

        // Nothing laid out yet: show only the first visible month.
        if (lastVisible < 0) {
            monthBox.setText(monthTitle);
            return;
        }

        //if the list spans 2 months
        c.setTime(_dateList.get(lastVisible).getDate());
        int lastVisibleMonth = c.get(Calendar.MONTH);
        // A strip spanning two months is titled with both names, such as "March/April".
        if(firstVisibleMonth != lastVisibleMonth){
            String lastVisibleMonthName = DateUtil.dateToString(c.getTime(), "MMMM");
            monthTitle += "/" + lastVisibleMonthName;
            // Away from index 0, earlier dates of the start month are still off screen, so the
            // left arrow is shown again.
            if(firstVisible > 0){
                _leftArrow.setVisibility(View.VISIBLE);
                _leftArrow.setEnabled(true);
            }
        }
        monthBox.setText(monthTitle);
    }

    public void previousMonth(View v) {
        _shouldShowMoreDateInfo = false;
        Calendar c = Calendar.getInstance();
        c.setTime(_dateList.get(0).getDate());
        int firstMonth = c.get(Calendar.MONTH);
        int firstYear = c.get(Calendar.YEAR);

        // find first visible
        SlotDate firstVisibleDate = _DateLayoutManager.findFirstVisibleItemPosition() >= 0 ? _dateList.get(_DateLayoutManager.findFirstVisibleItemPosition()) : _dateList.get(0);
        c.setTime(firstVisibleDate.getDate());
        int visibleFirstMonth = c.get(Calendar.MONTH);
        int visibleFirstYear = c.get(Calendar.YEAR);
        SlotDate lastVisibleDate = _DateLayoutManager.findLastVisibleItemPosition() >= 0 ? _dateList.get(_DateLayoutManager.findLastVisibleItemPosition()) : _dateList.get(0);
        c.setTime(lastVisibleDate.getDate());
        int lastMonth = c.get(Calendar.MONTH);
        // Does nothing when the first visible date is already in the start month and year.
        if((visibleFirstMonth != firstMonth || visibleFirstYear != firstYear)) {
            // If the whole visible strip is in one month, it goes to the previous month. If the
            // strip straddles two months, it goes back to the start of the first visible month.
            if(visibleFirstMonth == lastMonth) {
                scrollToMonthPosition(visibleFirstMonth - 1);
            } else {
                scrollToMonthPosition(visibleFirstMonth);
            }

        }
        _shouldShowMoreDateInfo = true;
    }

    public void nextMonth(View v){
        _shouldShowMoreDateInfo = false;
        Calendar c = Calendar.getInstance();
        c.setTime(_dateList.get(_dateList.size() - 1).getDate());
        int lastMonth = c.get(Calendar.MONTH);

        SlotDate firstVisibleDate = _DateLayoutManager.findFirstCompletelyVisibleItemPosition() >= 0 ? _dateList.get(_DateLayoutManager.findFirstCompletelyVisibleItemPosition()) : _dateList.get(0);
        c.setTime(firstVisibleDate.getDate());
        int visibleFirstMonth = c.get(Calendar.MONTH);

        // Moves forward only when not already in the final month and the last date isn't fully
        // visible. Completely visible positions are used, so a half-shown date doesn't count.
        if(visibleFirstMonth != lastMonth && _DateLayoutManager.findLastCompletelyVisibleItemPosition() != _dateList.size() - 1) {
            scrollToMonthPosition(visibleFirstMonth + 1);
        }
        _shouldShowMoreDateInfo = true;
    }

    private void scrollToMonthPosition(Integer destination) {
        // Index of the first date of the destination month.
        int position = _mRecycleDateAdapter.getMonthFirstPosition(destination);
        int visible = _DateLayoutManager.findFirstCompletelyVisibleItemPosition();
        // make sure the first visible is the final visible so smoothScroll lands in the right place.
        _DateLayoutManager.scrollToPositionWithOffset(visible, 0);
        if (visible <= position) {

            // Assumes every date cell is as wide as the first child. Example: visible 3, target
            // 31, width 120 px gives 28 × 120 = 3360 px.
            int width = _mRecyclerDateView.getChildAt(0).getWidth();
            _mRecyclerDateView.smoothScrollBy(width * (position - visible), 0);
            // Both branches also select the month's first date, which starts its slot load.
            selectDateAtPosition(position, false);
        } else {
            _mRecyclerDateView.smoothScrollToPosition(position);
            selectDateAtPosition(position, false);
        }
    }

    private class OnTaskCompleted implements ITaskReturnedCall{
        @Override
        public void onReturn(Object data) {
            // The returned SlotDate is handed on unchanged.
            parseSlotsResponse((SlotDate) data);
        }
    }
}
