/*
 * Shows a date-picker dialog and reports the result to the hosting activity, which must implement
 * IDatePickerListener. The constructor fixes the default date, the allowed range and the time
 * zone, and onCreateDialog turns these into the dialog, replacing empty button labels with
 * resource strings. While the dialog is open, onDateChanged keeps the current year, month and day.
 * The positive button hands that date to the listener, and the negative button hands it -1 for all
 * three. The whole state goes into the Bundle in onSaveInstanceState and comes back in onCreate,
 * so the dialog can be rebuilt after recreation.
 */
package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DatePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment which hosts a date picker dialog
 */
public class DatePickerFragment
        extends DialogFragment
        implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener  {
    /**
     * Decides what onDismiss tells the listener; the dismissType field holds Cancel and is never
     * reassigned.
     */
    private enum DismissType {Select, LeaveUnspecified, Cancel}

    /**
     * The host activity must implement this, since onAttach casts to it. This class does not read
     * the boolean that onDatePicked returns.
     */
    public interface IDatePickerListener {
        /**
         * Called when a date is picked
         * The year, month and day are -1 if the date was left unspecified
         */
        boolean onDatePicked(DatePickerFragment fragment, int year, int month, int day);

        /**
         * Called when the fragment is dismissed without a date being explicitly selected
         */
        void onDateDismissed();
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; each value must be written and read
     * under the same key for the state to survive recreation.
     */
    private static final String STATE_MESSAGE = "epic.mychart.android.library.fragments.WPDatePickerFragment#message";
    private static final String STATE_TITLE = "epic.mychart.android.library.fragments.WPDatePickerFragment#title";
    private static final String STATE_ACCEPTBUTTON = "epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton";
    private static final String STATE_REJECTBUTTON = "epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton";
    private static final String STATE_DEFAULTYEAR = "epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear";
    private static final String STATE_DEFAULTMONTH = "epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth";
    private static final String STATE_DEFAULTDAY = "epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay";
    private static final String STATE_ALLOWEDTYPE = "epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType";
    private static final String STATE_CURRENTYEAR = "epic.mychart.android.library.fragments.WPDatePickerFragment#currentYear";
    private static final String STATE_CURRENTMONTH = "epic.mychart.android.library.fragments.WPDatePickerFragment#currentMonth";
    private static final String STATE_CURRENTDAY = "epic.mychart.android.library.fragments.WPDatePickerFragment#currentDay";
    private static final String STATE_TZ = "epic.mychart.android.library.fragments.WPDatePickerFragment#tz";

    /**
     * Set in onAttach and cleared in onDismiss after the first notification, so a second dismiss
     * reaches no one.
     */
    private IDatePickerListener listener;
    private final DismissType dismissType = DismissType.Cancel;

    private CharSequence message;
    private CharSequence title;
    private CharSequence acceptButton;
    private CharSequence rejectButton;
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    /**
     * Date currently shown in the picker, updated by onDateChanged and reported on the positive
     * button; the month is zero-based, as in Calendar.MONTH.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private AllowedDateType allowedType;
    /**
     * Used both for the default date and for the "now" bound of Past and Future; the saved state
     * keeps it as an ID string.
     */
    private TimeZone tz;
    public enum AllowedDateType { All, Past, Future }

    /**
     * Allows the definition of a default date to be shown to the user at the beginning
     * @param year Default year (less than zero = current year)
     * @param month Default month (less than zero = current month)
     * @param day Default day (less than zero = current day)
     * @param allowedType Which possible dates can be selected in the calendar
     * @param tz Time zone to use (null = default time zone)
     */
    public DatePickerFragment(int year, int month, int day, AllowedDateType allowedType, TimeZone tz) {
        this.allowedType = allowedType;
        this.tz = tz == null ? TimeZone.getDefault() : tz;
        // Only the negative parts are replaced with today's values in tz, so (-1, 5, 10) gives the
        // current year, month index 5 (June) and day 10.
        if (year < 0 || month < 0 || day < 0) {
            Calendar now = Calendar.getInstance(this.tz, LocaleUtil.getFormatterLocale());
            defaultYear = year < 0 ? now.get(Calendar.YEAR) : year;
            defaultMonth = month < 0 ? now.get(Calendar.MONTH) : month;
            defaultDay = day < 0 ? now.get(Calendar.DATE) : day;
        } else {
            defaultYear = year;
            defaultMonth = month;
            defaultDay = day;
        }
    }

    /**
     * Equivalent to today in the default time zone with every date allowed. The framework uses
     * this no-arg constructor when it recreates the fragment, and onCreate then restores the real
     * values from the Bundle.
     */
    public DatePickerFragment() {
        this(-1, -1, -1, AllowedDateType.All, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values replace whatever the constructor set, including the current date the
        // user had moved to.
        if (savedInstanceState != null) {
            defaultYear = savedInstanceState.getInt(STATE_DEFAULTYEAR);
            defaultMonth = savedInstanceState.getInt(STATE_DEFAULTMONTH);
            defaultDay = savedInstanceState.getInt(STATE_DEFAULTDAY);
            allowedType = AllowedDateType.valueOf(savedInstanceState.getString(STATE_ALLOWEDTYPE));
            tz = TimeZone.getTimeZone(savedInstanceState.getString(STATE_TZ));
            message = savedInstanceState.getCharSequence(STATE_MESSAGE);
            title = savedInstanceState.getCharSequence(STATE_TITLE);
            acceptButton = savedInstanceState.getCharSequence(STATE_ACCEPTBUTTON);
            rejectButton = savedInstanceState.getCharSequence(STATE_REJECTBUTTON);
            currentYear = savedInstanceState.getInt(STATE_CURRENTYEAR);
            currentMonth = savedInstanceState.getInt(STATE_CURRENTMONTH);
            currentDay = savedInstanceState.getInt(STATE_CURRENTDAY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_DEFAULTYEAR, defaultYear);
        outState.putInt(STATE_DEFAULTMONTH, defaultMonth);
        outState.putInt(STATE_DEFAULTDAY, defaultDay);
        // The time zone is stored by its ID and rebuilt with TimeZone.getTimeZone in onCreate.
        outState.putString(STATE_TZ, tz.getID());
        outState.putCharSequence(STATE_MESSAGE, message);
        outState.putString(STATE_ALLOWEDTYPE, allowedType.name());
        outState.putCharSequence(STATE_TITLE, title);
        outState.putCharSequence(STATE_ACCEPTBUTTON, acceptButton);
        outState.putCharSequence(STATE_REJECTBUTTON, rejectButton);
        outState.putInt(STATE_CURRENTYEAR, currentYear);
        outState.putInt(STATE_CURRENTMONTH, currentMonth);
        outState.putInt(STATE_CURRENTDAY, currentDay);
    }

    public void setMessage(CharSequence message) { this.message = message; }

    public void setTitle(CharSequence title) { this.title = title; }

    public void setAcceptButton(CharSequence acceptButton) { this.acceptButton = acceptButton; }

    public void setRejectButton(CharSequence rejectButton) { this.rejectButton = rejectButton; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialogBuilder builder = new DatePickerDialogBuilder(this.getActivity());
        Calendar init = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());
        // clear() zeroes the time-of-day fields, so init carries only the default date and not the
        // moment of creation.
        init.clear();
        init.set(defaultYear, defaultMonth, defaultDay);
        builder.setInit(init);
        // The current date starts at the default only on a fresh dialog; after recreation it keeps
        // the value restored in onCreate.
        if (savedInstanceState == null) {
            currentYear = defaultYear;
            currentMonth = defaultMonth;
            currentDay = defaultDay;
        }

        if (!StringUtil.isNullOrEmpty(message)) {
            builder.setMessage(message);
        }

        CharSequence title = this.title;
        CharSequence rejectButton = this.rejectButton;
        CharSequence acceptButton = this.acceptButton;
        CharSequence rejectButtonDefaultStr = this.getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        CharSequence acceptButtonDefaultStr = this.getString(R.string.wp_generic_done);
        // Empty labels fall back to resource strings. The negative button defaults to a "leave
        // unspecified" label, which matches the -1 values onClick sends for it, and the positive
        // button defaults to a generic done label.
        if (StringUtil.isNullOrEmpty(rejectButton)) {
            rejectButton = rejectButtonDefaultStr;
        }

        if(StringUtil.isNullOrEmpty(acceptButton)) {
            acceptButton = acceptButtonDefaultStr;
        }
        builder.setNegativeButton(rejectButton, this);
        builder.setPositiveButton(acceptButton, this);
        if(!StringUtil.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        // Both callbacks come back to this fragment: onDismiss reports the dismissal and
        // onDateChanged tracks the picked date.
        builder.setOnDismissListener(this);
        builder.setOnDateChangedListener(this);

        // now is not cleared, so the Past and Future bounds include the current time of day and
        // not just today's date.
        Calendar now = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());
        switch(allowedType) {
            case All:
                //Default behavior
                break;
            case Past:
                builder.setMax(now);
                break;
            case Future:
                builder.setMin(now);
                break;
        }

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming both the activity and the interface.
            listener = (IDatePickerListener)activity;
        } catch(ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " does not implement " + IDatePickerListener.class.getName());
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        currentYear = year;
        currentMonth = monthOfYear;
        currentDay = dayOfMonth;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value, such as a neutral button, is ignored.
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onDatePicked(DatePickerFragment.this, currentYear, currentMonth, currentDay);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    listener.onDatePicked(DatePickerFragment.this, -1, -1, -1);
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Because dismissType stays Cancel, a listener that is still attached is told
        // onDateDismissed here. The listener is then dropped, so no further callbacks reach the
        // host.
        super.onDismiss(dialog);
        if(listener != null) {
            if(dismissType == DismissType.LeaveUnspecified) {
                listener.onDatePicked(this, -1, -1, -1);
            } else if(dismissType == DismissType.Cancel) {
                listener.onDateDismissed();
            }
            listener = null;
        }
    }
}
