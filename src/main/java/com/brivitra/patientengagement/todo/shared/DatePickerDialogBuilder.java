package com.brivitra.patientengagement.todo.shared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

/**
 * An extended AlertDialog.Builder that displays the date picker control.
 * Used by the DatePickerFragment
 */
public class DatePickerDialogBuilder extends AlertDialog.Builder {
    private Calendar _initCal;
    private Calendar _maxCal;
    private Calendar _minCal;
    private DatePicker.OnDateChangedListener _listener;

    public DatePickerDialogBuilder(Context context) {
        super(context);
    }

    public DatePickerDialogBuilder(Context context, final int theme) {
        super(context, theme);
    }

    @Override
    @SuppressLint({"InflateParams", "WrongConstant"})
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set up the date picker
        View datePickerRoot = li.inflate(R.layout.wp_date_picker_dialog, new FrameLayout(getContext()), false);
        dialog.setView(datePickerRoot);
        DatePicker datePicker = (DatePicker)datePickerRoot.findViewById(R.id.wp_datepickerdialog_datepicker);
        // setInit must be called before create, because the picker is initialised from _initCal.
        datePicker.init(_initCal.get(Calendar.YEAR), _initCal.get(Calendar.MONTH), _initCal.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Built in the initial date's time zone and cleared to midnight, so it compares
                // against the bounds as a whole day.
                Calendar changedCal = Calendar.getInstance(_initCal.getTimeZone(), LocaleUtil.getFormatterLocale());

                /* Set to midnight, discarding time data */
                changedCal.clear();
                changedCal.set(year, monthOfYear, dayOfMonth);

                // Ensure date picked is after the minimum date allowed
                if (!isGreaterThanOrIsMin(changedCal)) {
                    view.updateDate(_minCal.get(Calendar.YEAR), _minCal.get(Calendar.MONTH), _minCal.get(Calendar.DATE));
                    return;
                }

                // Ensure the date is before the maximum date allowed
                if (!isLessThanOrIsMax(changedCal)) {
                    view.updateDate(_maxCal.get(Calendar.YEAR), _maxCal.get(Calendar.MONTH), _maxCal.get(Calendar.DATE));
                    return;
                }

                // Notify the listener of the new date
                if (_listener != null) {
                    _listener.onDateChanged(view, year, monthOfYear, dayOfMonth);
                }
            }
        });

        // Below API 22 the calendar view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            datePicker.setCalendarViewShown(false);

        if (_minCal != null)
            datePicker.setMinDate(_minCal.getTimeInMillis());

        // The picker's own limits use the same bounds. Because the max is the end of its day, the
        // last day stays selectable.
        if (_maxCal != null)
            datePicker.setMaxDate(_maxCal.getTimeInMillis());

        return dialog;
    }

    /**
     * Compares whether the calendar parameter is less than or is the max date for this Builder
     * @param cal The {@link Calendar} object to compare
     * @return True if the calendar is less than or is the max date, False otherwise
     */
    protected boolean isLessThanOrIsMax(Calendar cal) {
        // _maxCal is the last millisecond of its day and picked dates are at midnight, so any pick
        // on the max day passes. A null max allows every date.
        return _maxCal == null || !_maxCal.before(cal);
    }

    /**
     * Compares whether the calendar parameter is greater than or is the min date for this Builder
     * @param cal  The {@link Calendar} object to compare
     * @return True if the calendar is greater than or is the min date, False otherwise
     */
    protected boolean isGreaterThanOrIsMin(Calendar cal) {
        // _minCal is at midnight, so a pick on the min day itself is not after it and passes.
        return _minCal == null || !_minCal.after(cal);
    }

    /**
     * Sets the initial date to show
     * @param cal The initial date
     */
    public void setInit(Calendar cal) {
        _initCal = cal;
    }

    /**
     * Sets the listener that listens for when a date is picked
     * @param listener The listener to notify
     */
    public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
        _listener = listener;
    }

    /**
     * Sets the maximum date allowed
     * @param cal The maximum date, or null for no maximum
     */
    public void setMax(Calendar cal) {
        if (cal != null) {
            // A new Calendar is built from cal's fields, so later changes to cal don't move the
            // bound.
            _maxCal = Calendar.getInstance(cal.getTimeZone(), LocaleUtil.getFormatterLocale());
            
            // Reset the calendar and re-assign the values to trim the time portion
            _maxCal.clear();
            _maxCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            // Set the calendar to be at the end of this day
            _maxCal.add(Calendar.DATE, 1);
            _maxCal.add(Calendar.MILLISECOND, -1);
        } else {
            _maxCal = null;
        }
    }

    /**
     * Sets the minimum date allowed
     * @param cal The minimum date, or null for no minimum
     */
    public void setMin(Calendar cal) {
        if (cal != null) {
            // Trimmed to midnight, so the whole minimum day is allowed.
            _minCal = Calendar.getInstance(cal.getTimeZone(), LocaleUtil.getFormatterLocale());
            _minCal.clear();
            _minCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        } else {
            _minCal = null;
        }
    }
}
