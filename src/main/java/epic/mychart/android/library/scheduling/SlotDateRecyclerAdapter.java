/*
 * Binds a list of slot dates to horizontal day cells, showing the weekday and day of month and
 * picking a circle drawable and text colours from each date's status, whether it falls on a
 * weekend, and whether its index is the selected position. Only one position is drawn as selected,
 * and setSelected just stores it, so callers must refresh the adapter for the change to show.
 * getMonthFirstPosition turns a calendar month into a list index by counting days from the first
 * slot date, using that date's month, which is cached on first use.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * An adapter that supports binding a list of {@code SlotDate} objects to a list.
 */
public class SlotDateRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context _context;
    /**
     * Held by reference and read directly by binding, getItemCount and the month lookup; the month
     * lookup treats element 0 as the earliest date.
     */
    private List<SlotDate> _mSlotDates;
    /**
     * NO_POSITION (-1) matches no index, so no cell is drawn as selected until setSelected is
     * called.
     */
    private int _selectedPosition = RecyclerView.NO_POSITION;
    /**
     * -1 means not yet computed; once initFirstMonth fills it with a zero-based Calendar month, it
     * is never recomputed, even if the list's contents change.
     */
    private int _firstMonth = -1;


    public SlotDateRecyclerAdapter(Context context, List<SlotDate> slotDates) {
        _context = context;
        _mSlotDates = slotDates;
    }

    @Override
    public SlotDateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_sch_slot_date_horizontal, parent, false);
        return new SlotDateHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final SlotDateHolder holder = (SlotDateHolder)viewHolder;

        // A resource id of 0 clears the background or indicator when passed to
        // setBackgroundResource, so cells keep 0 unless a branch below picks a drawable.
        int backGround = 0;
        int dayGroundShape = 0;
        int dateColor = R.color.wp_schedule_unselected_date;
        int dayColor = R.color.wp_schedule_unselected_date;

        // Date
        Date date = _mSlotDates.get(position).getDate();
        holder._dayOfMonthLabel.setText(DateUtil.dateToString(date, "d"));
        holder._dayOfWeekLabel.setText(DateUtil.dateToString(date, "E"));

        //Setting up the status indicator
        setStatusIndicator(holder,_mSlotDates.get(position));
        // The spoken description is the relative day text; for Unavailable dates it is wrapped in
        // the no-time format string.
        String contentDescription = DateUtil.dateToString(_context, date, DateUtil.DateFormatType.DAY_WITH_RELATIVE_DATE, TimeZone.getDefault());

        if (_mSlotDates.get(position).getStatus() == SlotDate.SlotStatus.Unavailable) {
            contentDescription = _context.getResources().getString(R.string.wp_no_time_label, contentDescription);
        }

        holder._frame.setContentDescription(contentDescription);



        if (_mSlotDates.get(position).getStatus() == SlotDate.SlotStatus.Unavailable) {
            if (DateUtil.isWeekend(date)) {
                dayGroundShape = R.drawable.wp_slot_circle_empty_wknd;
                dayColor = R.color.wp_schedule_weekend_date;
                dateColor = R.color.wp_schedule_weekend_date;
            } else {
                dayGroundShape = R.drawable.wp_slot_circle_empty;
            }

            // The background is set before getBackground is read so that the stroke is applied to
            // this ring drawable; the cast needs the drawable to be a GradientDrawable shape.
            if (position == _selectedPosition) {
                dayGroundShape = R.drawable.wp_slot_circle_selected_empty;
                backGround = R.drawable.wp_slot_circle_selected_empty;
                holder._dayOfMonthLabel.setBackgroundResource(backGround);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    int color = theme.getBrandedColor(_context, IPETheme.BrandedColor.TINT_COLOR);
                    ((GradientDrawable) holder._dayOfMonthLabel.getBackground()).setStroke(2, color);
                }
            }
        } else { // Open time
            if (DateUtil.isWeekend(date)) {
                dayGroundShape = R.drawable.wp_slot_circle_available_wknd;
                dateColor = R.color.wp_schedule_weekend_date;
                dayColor = R.color.wp_schedule_weekend_date;
            } else {
                dayGroundShape = R.drawable.wp_slot_circle_available;
            }

            // Unknown status takes the open-time branch but clears the indicator, unless the cell
            // is selected, which sets a shape again below.
            if (_mSlotDates.get(position).getStatus() == SlotDate.SlotStatus.Unknown) {
                dayGroundShape = 0;
            }

            // A selected open date gets the filled circle, coloured with the organization's tint
            // when a theme exists, and the selected date text colour.
            if (position == _selectedPosition) {
                dayGroundShape = R.drawable.wp_slot_circle_selected;
                dateColor = R.color.wp_schedule_selected_date;
                backGround = R.drawable.wp_slot_circle_selected;
                holder._dayOfMonthLabel.setBackgroundResource(backGround);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    int color = theme.getBrandedColor(_context, IPETheme.BrandedColor.TINT_COLOR);
                    ((GradientDrawable) holder._dayOfMonthLabel.getBackground()).setColor(color);
                }
            }
        }

        holder._dayOfWeekLabel.setTextColor(ContextCompat.getColor(_context, dayColor));
        holder._dayOfMonthLabel.setTextColor(ContextCompat.getColor(_context, dateColor));
        // For unselected cells backGround is still 0 here, which removes any circle left on a
        // recycled view that was bound as selected before.
        holder._dayOfMonthLabel.setBackgroundResource(backGround);
        holder._availableIndicator.setBackgroundResource(dayGroundShape);
    }

    /**
     * Loading swaps the indicator for the progress view, and every other status shows the
     * indicator and hides the progress view; it runs during binding before the indicator shape is
     * chosen.
     */
    public void setStatusIndicator(SlotDateHolder holder, SlotDate slotDate){
        switch (slotDate.getStatus()){
            case Loading:
                holder._availableIndicator.setVisibility(View.GONE);
                holder._progress.setVisibility(View.VISIBLE);
                break;
            default:
                holder._availableIndicator.setVisibility(View.VISIBLE);
                holder._progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return _mSlotDates.size();
    }

    public SlotDate getItem(int position){
        return _mSlotDates.get(position);
    }

    /**
     * Only records the index and does not notify the adapter, so cells redraw only when they are
     * bound again.
     */
    public void setSelected(int position) {
        _selectedPosition = position;
    }

    /**
     * Caches the child views of the inflated cell layout so binding need not look them up each
     * time.
     */
    private class SlotDateHolder extends RecyclerView.ViewHolder {
        TextView _dayOfWeekLabel, _dayOfMonthLabel;
        View _availableIndicator, _progress;
        FrameLayout _frame;
        public SlotDateHolder(View itemView) {
            super(itemView);
            _frame = (FrameLayout)itemView.findViewById(R.id.wp_slotdatehorizontal_container);
            _progress = itemView.findViewById(R.id.wp_slotdatehorizontal_progressView);
            _dayOfWeekLabel = (TextView)itemView.findViewById(R.id.wp_slotdatehorizonta_dayofweek);
            _dayOfMonthLabel = (TextView)itemView.findViewById(R.id.wp_slotdate_horizontal_dateinmonth);
            _availableIndicator = itemView.findViewById(R.id.wp_slotdate_horizontal_indicator);
        }
    }

    //Returns the first position whose date was in given calendar month
    public int getMonthFirstPosition(int month) {
        // An empty list has no first date, so index 0 is returned before any date is read.
        if(_mSlotDates.isEmpty()){
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        if(_firstMonth < 0){
            initFirstMonth(cal);
        }
        return getPositionForMonth(month, cal);
    }

    private int getPositionForMonth(int month, Calendar cal){
        if(_mSlotDates.isEmpty()){
            return 0;
        }
        // Months before the first slot's month are taken to be in the next year; for example, if
        // the first slot is in November (10), February (1) becomes February 1 of the following
        // year.
        if(_firstMonth <= month){
            // The year comes from cal; on the first call initFirstMonth has set it to the first
            // slot's date, and on later calls it is the current time's year.
            cal.set(cal.get(Calendar.YEAR), month, 1);
        }
        else {
            cal.set(cal.get(Calendar.YEAR) + 1, month, 1); // add one year
        }

        Calendar firstCal = Calendar.getInstance();
        firstCal.setTime(_mSlotDates.get(0).getDate());

        // The day count between the month start and the first slot date, less one, is used as the
        // list index.
        int position = DateUtil.daysInRange(cal.getTime(), firstCal.getTime(), Integer.MAX_VALUE) - 1;
        // If the month starts before the first slot date, index 0 is returned instead of the
        // computed count.
        return cal.getTime().compareTo(firstCal.getTime()) < 0 ? 0 : position;
    }

    private void initFirstMonth(final Calendar cal){
        // This overwrites the caller's calendar, so the following getPositionForMonth call reads
        // its year from the first slot date.
        cal.setTime(_mSlotDates.get(0).getDate());
        _firstMonth = cal.get(Calendar.MONTH);
    }
}
