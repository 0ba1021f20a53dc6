package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * A class for building an AlertDialog with a DatePicker.
 *
 */

public class DatePickerDialogBuilder extends AlertDialog.Builder {
    private Calendar _initCal;
    private DatePicker.OnDateChangedListener _listener;
    private Calendar _maxCal;
    private Calendar _minCal;

    /**
     * @param context The context in which to execute this dialog
     */
    public DatePickerDialogBuilder(Context context) {
        super(context);
    }

    /**
     * @param context The context in which to execute this dialog
     * @param themeResId A theme resource against which to apply this dialog style.
     */
    public DatePickerDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Constructs and returns the designated {@link AlertDialog} with the correct parameters
     * and settings applied.
     *
     * @return An AlertDialog containing an initialized date picker with the designated names and
     *         functionality
     */
    @Override
    public AlertDialog create() {
        AlertDialog builtDialog = super.create();
        //Inflate this layout manually to inflate the date picker.
        LayoutInflater inflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout container = new FrameLayout(getContext());
        // The container only supplies layout params for the inflated root. Passing false leaves
        // the view unattached so setView can host it.
        View view = inflater.inflate(R.layout.wp_date_picker_dialog, container, false);
        builtDialog.setView(view);

        DatePicker datePicker = (DatePicker)view.findViewById(R.id.wp_datepickerdialog_datepicker);
        // _initCal is read without a null check, so setInit must be called before create.
        datePicker.init(_initCal.get(Calendar.YEAR), _initCal.get(Calendar.MONTH), _initCal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // Check if max or min is valid
                final Calendar changedCalendar = Calendar.getInstance(_initCal.getTimeZone(), LocaleUtil.getFormatterLocale());
                // Clearing drops the time of day, so the picked date is compared at midnight, the
                // same basis as the min bound.
                changedCalendar.clear();
                changedCalendar.set(year, monthOfYear, dayOfMonth);
                // Clamping here also covers API levels below Honeycomb, where setMinDate and
                // setMaxDate are never called. The caller's listener only sees dates inside the
                // bounds.
                if (!isGreaterThanOrIsMin(changedCalendar)) {
                    // If the selected date is less than the min, set the date to the min date.
                    view.updateDate(_minCal.get(Calendar.YEAR), _minCal.get(Calendar.MONTH), _minCal.get(Calendar.DAY_OF_MONTH));
                }
                else if (!isLessThanOrIsMax(changedCalendar)) {
                    // If the selected date is more than the max, set the date to the max date.
                    view.updateDate(_maxCal.get(Calendar.YEAR), _maxCal.get(Calendar.MONTH), _maxCal.get(Calendar.DAY_OF_MONTH));
                }
                else if (_listener != null) {
                    _listener.onDateChanged(view, year, monthOfYear, dayOfMonth);
                }
            }
        });

        // Hide the calendar view on older versions and apply the bounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                datePicker.setCalendarViewShown(false);
            }

            // Set Min
            if (_minCal != null) {
                datePicker.setMinDate(_minCal.getTimeInMillis());
            }

            // Set Max
            if (_maxCal != null) {
                datePicker.setMaxDate(_maxCal.getTimeInMillis());
            }
        }

        return builtDialog;
    }

    /**
     *
     * @param calendar The date to check against the max date.
     * @return If there is a max date set, see if the date is less than the max, else return true
     * since we do not need to check max.
     */
    protected boolean isLessThanOrIsMax(final Calendar calendar) {
        if (_maxCal != null) {
            // The check is inclusive, so a date equal to the max passes.
            return !_maxCal.before(calendar);
        }
        return true;
    }

    /**
     *
     * @param calendar The date to check against the min date.
     * @return If there is a min date set, see if the date is greater than the min, else return true
     * since we do not need to check min.
     */
    protected boolean isGreaterThanOrIsMin(final Calendar calendar) {
        if (_minCal != null) {
            // The check is inclusive, so a date equal to the min passes.
            return !_minCal.after(calendar);
        }

        return true;
    }
    /**
     * The default values to display on the dialog.
     *
     * @param initDate The default values to display on the dialog.
     */
    public void setInit(final Calendar initDate) {
        _initCal = initDate;
    }

    /**
     * An optional listener to call when the user updates the date.
     *
     * @param listener An {@link DatePicker.OnDateChangedListener} that will be called by the DatePicker when
     *                 the date for that DatePicker has been updated.
     */
    public void setOnDateChangedListener(final DatePicker.OnDateChangedListener listener) {
        _listener = listener;
    }

    /**
     * The maximum bounding date
     *
     * @param date any date greater than this will not be produced from the picker.
     */
    public void setMax(final Calendar date) {
        if (date != null) {
            _maxCal = Calendar.getInstance(date.getTimeZone(), LocaleUtil.getFormatterLocale());
            _maxCal.clear();
            _maxCal.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            // This moves the bound to the last millisecond of the chosen day. A max of 5 March
            // becomes 6 March 00:00 minus 1 ms, which is 5 March 23:59:59.999, so the whole max
            // day stays selectable.
            _maxCal.add(Calendar.DAY_OF_MONTH, 1);
            _maxCal.add(Calendar.MILLISECOND, -1);
        }
        else {
            _maxCal = null;
        }
    }

    /**
     * The minimum bounding date
     *
     * @param date Any date less than the supplied Calendar will not be produced from the
     *             picker
     */
    public void setMin(final Calendar date) {
        if (date != null) {
            _minCal = Calendar.getInstance(date.getTimeZone(), LocaleUtil.getFormatterLocale());
            _minCal.clear();
            // The time fields stay cleared, so the bound is midnight at the start of the chosen
            // day, in the time zone of the supplied calendar.
            _minCal.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        else {
            _minCal = null;
        }
    }
}
