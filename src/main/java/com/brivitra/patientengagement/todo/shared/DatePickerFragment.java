package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A dialog fragment for picking a date
 */
@SuppressWarnings("WeakerAccess")
public class DatePickerFragment extends DialogFragment implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
    // Base keys

    private static final String STATE_TZ = "epic.mychart.android.library.fragments.WPDatePickerFragment#_tz";

    // Specializing keys
    private static final String STATE_DEFAULTYEAR = "epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultYear";
    private static final String STATE_DEFAULTMONTH = "epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultMonth";
    private static final String STATE_DEFAULTDAY = "epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultDay";

    private static final String STATE_CURRENTYEAR = "epic.mychart.android.library.fragments.WPDatePickerFragment#_currentYear";
    private static final String STATE_CURRENTMONTH = "epic.mychart.android.library.fragments.WPDatePickerFragment#_currentMonth";
    private static final String STATE_CURRENTDAY = "epic.mychart.android.library.fragments.WPDatePickerFragment#_currentDay";

    private static final String STATE_MESSAGE = "epic.mychart.android.library.fragments.WPDatePickerFragment#_message";
    private static final String STATE_TITLE = "epic.mychart.android.library.fragments.WPDatePickerFragment#_title";

    /**
     * Stored as the enum constant's name, so renaming a constant breaks valueOf when older saved
     * state is restored.
     */
    private static final String STATE_ALLOWEDTYPE = "epic.mychart.android.library.fragments.WPDatePickerFragment#_allowedDateType";

    private static final String STATE_ACCEPTBUTTON = "epic.mychart.android.library.fragments.WPDatePickerFragment#_acceptButton";
    private static final String STATE_REJECTBUTTON = "epic.mychart.android.library.fragments.WPDatePickerFragment#_rejectButton";

    private IDatePickerListener _listener;

    private int _defaultYear;
    private int _defaultMonth;
    private int _defaultDay;

    private int _currentYear;
    private int _currentMonth;
    private int _currentDay;

    private CharSequence _message;
    private CharSequence _title;
    private CharSequence _acceptButton;
    private CharSequence _rejectButton;

    private AllowedDateType _allowedDateType;
    private TimeZone _tz;

    public enum AllowedDateType {
        All,
        Past,
        Future
    }

    private enum DismissType {
        Select,
        LeaveUnspecified,
        Cancel
    }

    private DismissType _dismissType = DismissType.Cancel;

    /**
     * Months are zero-based as in Calendar. Each negative field is replaced separately by today's
     * value in tz: (-1, 5, 10) gives this year, June, the 10th.
     */
    public DatePickerFragment(int defaultYear, int defaultMonth, int defaultDay, AllowedDateType allowedDateType, TimeZone tz) {
        _allowedDateType = allowedDateType;
        // A null tz falls back to the device default.
        _tz = (tz == null) ? TimeZone.getDefault() : tz;

        // If any of the fields aren't set, then set them to today
        if (defaultYear < 0 || defaultMonth < 0 || defaultDay < 0) {
            Calendar cal = Calendar.getInstance(_tz, LocaleUtil.getFormatterLocale());
            defaultYear = (defaultYear < 0) ? cal.get(Calendar.YEAR) : defaultYear;
            defaultMonth = (defaultMonth < 0) ? cal.get(Calendar.MONTH) : defaultMonth;
            defaultDay = (defaultDay < 0) ? cal.get(Calendar.DATE) : defaultDay;
        }

        _defaultYear = defaultYear;
        _defaultMonth = defaultMonth;
        _defaultDay = defaultDay;
    }

    /**
     * The no-argument constructor lets the system recreate the fragment. It opens on today with no
     * date restriction.
     */
    public DatePickerFragment() {
        this(-1, -1, -1, AllowedDateType.All, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores only values written by onSaveInstanceState. On a first launch the constructor's
        // values stand.
        if (savedInstanceState != null) {
            // Base
            _defaultYear = savedInstanceState.getInt(STATE_DEFAULTYEAR);
            _defaultMonth = savedInstanceState.getInt(STATE_DEFAULTMONTH);
            _defaultDay = savedInstanceState.getInt(STATE_DEFAULTDAY);


            // Specialized
            _allowedDateType = AllowedDateType.valueOf(savedInstanceState.getString(STATE_ALLOWEDTYPE));
            // TimeZone.getTimeZone falls back to GMT for an ID it doesn't recognise.
            _tz = TimeZone.getTimeZone(savedInstanceState.getString(STATE_TZ));

            _message = savedInstanceState.getCharSequence(STATE_MESSAGE);
            _title = savedInstanceState.getCharSequence(STATE_TITLE);
            _acceptButton = savedInstanceState.getCharSequence(STATE_ACCEPTBUTTON);
            _rejectButton = savedInstanceState.getCharSequence(STATE_REJECTBUTTON);

            _currentYear = savedInstanceState.getInt(STATE_CURRENTYEAR);
            _currentMonth = savedInstanceState.getInt(STATE_CURRENTMONTH);
            _currentDay = savedInstanceState.getInt(STATE_CURRENTDAY);
        }
    }

    // Saves the dialog's dates, texts, time zone and allowed date type
    @Override
    public void onSaveInstanceState(Bundle saveStateBundle) {
        super.onSaveInstanceState(saveStateBundle);

        // Base
        saveStateBundle.putInt(STATE_DEFAULTYEAR, _defaultYear);
        saveStateBundle.putInt(STATE_DEFAULTMONTH, _defaultMonth);
        saveStateBundle.putInt(STATE_DEFAULTDAY, _defaultDay);

        // Specialized
        saveStateBundle.putString(STATE_TZ, _tz.getID());
        saveStateBundle.putCharSequence(STATE_MESSAGE, _message);
        saveStateBundle.putString(STATE_ALLOWEDTYPE, _allowedDateType.name());
        saveStateBundle.putCharSequence(STATE_TITLE, _title);
        saveStateBundle.putCharSequence(STATE_ACCEPTBUTTON, _acceptButton);
        saveStateBundle.putCharSequence(STATE_REJECTBUTTON, _rejectButton);

        saveStateBundle.putInt(STATE_CURRENTYEAR, _currentYear);
        saveStateBundle.putInt(STATE_CURRENTMONTH, _currentMonth);
        saveStateBundle.putInt(STATE_CURRENTDAY, _currentDay);
    }

    /**
     * Sets the CharSequence used for the message portion of the dialog.
     *
     * @param message The CharSequence used as the dialog message.
     */
    public void setMessage(CharSequence message) {
        _message = message;
    }

    /**
     * Sets the CharSequence used for the title portion of the dialog.
     *
     * @param title The CharSequence used as the dialog title.
     */
    public void setTitle(CharSequence title) {
        _title = title;
    }

    /**
     * Sets the CharSequence used for the text of the accept button.
     *
     * @param acceptButton The CharSequence used as the text of the accept button.
     */
    public void setAcceptButton(CharSequence acceptButton) {
        _acceptButton = acceptButton;
    }

    /**
     * Sets the CharSequence used for the text of the reject button.
     *
     * @param rejectButton The CharSequence used as the text of the reject button.
     */
    public void setRejectButton(CharSequence rejectButton) {
        _rejectButton = rejectButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialogBuilder builder = new DatePickerDialogBuilder(getActivity());

        // Cleared and reset so the initial date is midnight in _tz.
        Calendar initCal = Calendar.getInstance(_tz, LocaleUtil.getFormatterLocale());

        /* Reset the calendar and re-assign the values to trim the time portion */
        initCal.clear();
        initCal.set(_defaultYear, _defaultMonth, _defaultDay);

        builder.setInit(initCal);

        // Done reports the default date until the picker reports a change.
        if (savedInstanceState == null) {
            _currentYear = _defaultYear;
            _currentMonth = _defaultMonth;
            _currentDay = _defaultDay;
        }

        if (!(StringUtils.isNullOrWhiteSpace(_message))) {
            builder.setMessage(_message);
        }

        CharSequence rejectButton = _rejectButton;
        CharSequence acceptButton = _acceptButton;

        // Reject Button defaults to Leave Unspecified, Accept Button defaults to Done
        if (StringUtils.isNullOrWhiteSpace(rejectButton)) {
            rejectButton = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }

        if (StringUtils.isNullOrWhiteSpace(acceptButton)) {
            acceptButton = getString(R.string.wp_generic_done);
        }

        // Both buttons route to onClick here, which tells them apart by the which code.
        builder.setNegativeButton(rejectButton, this);
        builder.setPositiveButton(acceptButton, this);

        if (!(StringUtils.isNullOrWhiteSpace(_title))) {
            builder.setTitle(_title);
        }

        builder.setOnDismissListener(this);
        builder.setOnDateChangedListener(this);

        // This is today in _tz. The builder trims it to a whole day, so today stays selectable for
        // both Past and Future.
        Calendar cal = Calendar.getInstance(_tz, LocaleUtil.getFormatterLocale());

        switch (_allowedDateType) {
            case Past:
                builder.setMax(cal);
                break;
            case Future:
                builder.setMin(cal);
                break;
            default: // case All
                // Do nothing, no restrictions
                break;
        }

        return builder.create();
    }

    /**
     * Called when this fragment is attached to its context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Ensure that the target fragment is an IDatePickerListener before assigning it as the listener
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof IDatePickerListener) {
            _listener = (IDatePickerListener) targetFragment;
        } else {
            // Otherwise, throw a ClassCastException since the class cannot be used for an IDatePickerListener
            throw new ClassCastException(context.toString() + " must implement " + IDatePickerListener.class.getName());
        }
    }

    /**
     * Updates the current year/month/day as the date changes.
     *
     * @param view       The DatePicker view.
     * @param year       The current year.
     * @param monthOfYear The current month (Jan = 0).
     * @param dayOfMonth The current day of the month (Range: 1-31).
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        _currentYear = year;
        _currentMonth = monthOfYear;
        _currentDay = dayOfMonth;
    }

    /**
     * Notifies the listener of the picked date if the accept button is pressed, or of an unspecified date if the
     * reject button is pressed.
     *
     * @param dialog The dialog that is processing the click.
     * @param which   The button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:// "Done"
                _dismissType = DismissType.Select;
                if (_listener != null) {
                    _listener.onDatePicked(this, _currentYear, _currentMonth, _currentDay);
                }
                break;
            case Dialog.BUTTON_NEGATIVE:// "Leave Unspecified"
                _dismissType = DismissType.Select;
                if (_listener != null) {
                    // -1 in all three fields means no date was chosen.
                    _listener.onDatePicked(this, -1, -1, -1);
                }
                break;
        }
    }

    /**
     * Processes the dismissal of this fragment. Depending on the DismissType, an unspecified date or a
     * cancellation is passed back to the listener, after which the listener is cleared.
     *
     * @param dialog The dialog this DatePickerFragment creates.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // _dismissType stays Cancel unless a button was pressed, so only a dismissal without a
        // button press ends in onDateDismissed. Clearing the listener means only the first dismissal is
        // reported.
        if (_listener != null) {
            if (_dismissType == DismissType.LeaveUnspecified) {
                _listener.onDatePicked(this, -1, -1, -1);
            } else if (_dismissType == DismissType.Cancel) {
                _listener.onDateDismissed();
            }
            _listener = null;
        }
    }

    /**
     * The return value of onDatePicked is not read by this fragment. Months are zero-based.
     */
    public interface IDatePickerListener {
        /**
         * Called when the user picks a date or leaves the date unspecified.
         *
         * @param source The DatePickerFragment creating this dialog.
         * @param year   The year (>= 0) selected by the user in the DatePickerDialog if the user
         *               selects a
         *               date, otherwise -1 if left undetermined.
         * @param month  The month (>= 0) selected by the user in the DatePickerDialog if the user
         *               selects
         *               a date, otherwise -1 if left undetermined.
         * @param day    The day of the month (>= 0) selected by the user in the DatePickerDialog if
         *               the user selects a date, otherwise -1 if left undetermined.
         */
        boolean onDatePicked(DatePickerFragment source, int year, int month, int day);

        /**
         * Method that is executed if the user cancels out of the DatePickerDialog.
         */
        void onDateDismissed();
    }
}
