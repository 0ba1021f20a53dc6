package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.LocaleUtil;

/**
 * A builder that builds a styled TimePicker Dialog based on the defined minimum and maximum times.
 * Use {@link #setInit(int, int)} to set the time that the time-picker will default to before the
 * time-picker has been interacted with. Use {@link #setOnTimeChangedListener(TimePicker.OnTimeChangedListener)}
 * instead of {@link androidx.appcompat.app.AlertDialog.Builder#setOnDismissListener(android.content.DialogInterface.OnDismissListener)}
 * when trying to get time after user interacted with time picker.
 * Use {@link #setMin(int, int)} and {@link #setMax(int, int)} to prevent the time-picker from
 * allowing past or future times.
 * Use {@link #setToMinTime(TimePicker)} to manually set the time-picker time to the provided min time.
 * Use {@link #isMinTimeSet()} and {@link #isMaxTimeSet()} to check that the min/max values have
 * been set.
 */
public class TimePickerDialogBuilder extends AlertDialog.Builder {

    //Details
    private static final int UNSET = -1;

    //Data
    private TimePicker.OnTimeChangedListener _listener;
    /**
     * Each bound and the initial time use UNSET (-1) as "not given"; a bound counts only when both
     * its hour and minute differ from UNSET.
     */
    private int _minHour = UNSET;
    private int _minMinute = UNSET;
    private int _maxHour = UNSET;
    private int _maxMinute = UNSET;
    private int _initHour = UNSET;
    private int _initMinute = UNSET;
    /**
     * True while this builder moves the picker itself, so performTimeChange skips clamping for
     * that change but still passes the values on to the listener.
     */
    private boolean isForceTimeUpdate = false;

    /**
     * A constructor for a time picker dialog that uses the device's default theme.
     *
     * @param context The context to use when creating the dialog.
     */
    public TimePickerDialogBuilder(Context context) {
        super(context);
    }

    /**
     * A constructor for a time picker dialog that uses the specified theme.
     *
     * @param themeResId The dialog's theme id.
     * @param context     The context to use when creating the dialog.
     */
    public TimePickerDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Set the initial value of the time picker
     * @param hour The hour (0-23)
     * @param minute The minute (0-59)
     */
    public void setInit(int hour, int minute) {
        // Read only in create(), so calling this after create() does not move an existing dialog's
        // picker.
        _initHour = hour;
        _initMinute = minute;
    }

    /**
     * Set a listener on the Time Picker.
     * @param listener The TimePicker listener.
     */
    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        _listener = listener;
    }

    /**
     * Create the AlertDialog in an OS-specific way.
     * @return AlertDialog
     */
    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();

        //Set up accessing the correct XML layout file
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throwaway parent so the inflated layout gets its layout params resolved; attachToRoot is
        // false, so the view is never added to it.
        ViewGroup root = new FrameLayout(getContext());
        View linearLayout = inflater.inflate(R.layout.wp_time_picker_dialog, root, false);
        dialog.setView(linearLayout);

        //Get references to the TimePicker component.
        final TimePicker timePicker = linearLayout.findViewById(R.id.wp_timepickerdialog_timepicker);

        //Setup listener for when the time is changed by the user.  Update the time.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                performTimeChange(view, hourOfDay, minute);
            }
        });

        //Initialize the time to what was initially defined for this dialog, then set the 24 hour mode.
        isForceTimeUpdate = true;
        // The flag keeps the initial time from being clamped to the min/max bounds, and any
        // callback during setup still reaches the listener.
        AndroidApi.setTimePickerTime(timePicker, _initHour, _initMinute);
        // Arabic locales always get the 24-hour view, whatever the device's 12/24-hour setting.
        timePicker.setIs24HourView(LocaleUtil.isArabicLocale() || DateFormat.is24HourFormat(getContext()));
        isForceTimeUpdate = false;

        // Registered after the flag is cleared, so only AM/PM edits made after setup go through
        // clamping.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            registerAmPmListener(timePicker);
        }

        return dialog;
    }

    //On API 14/15, listen to the AM/PM text field of the picker directly.
    private void registerAmPmListener(final TimePicker tp) {
        // Finds the AM/PM field by child position: the first child, its fourth child, then that
        // child's second child. If any step is not the expected view type, no watcher is added.
        View container = tp.getChildAt(0);
        if (!(container instanceof  ViewGroup)) {
            return;
        }

        View children = ((ViewGroup)container).getChildAt(3);
        if (!(children instanceof ViewGroup)) {
            return;
        }

        View spinnerText = ((ViewGroup)children).getChildAt(1);
        if (!(spinnerText instanceof EditText)) {
            return;
        }

        EditText amPm = (EditText)spinnerText;
        amPm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher only gets text, so the hour and minute are read back from the picker
                // and checked like any other change.
                performTimeChange(tp, AndroidApi.getTimePickerHour(tp), AndroidApi.getTimePickerMinute(tp));
            }
        });
    }

    /**
     * Do the time changed validation and call the actual listener if checks out.
     * @param timePicker The timePicker
     * @param hourOfDay  the hourOfDay
     * @param minute     the minute
     */
    private void performTimeChange(TimePicker timePicker, int hourOfDay, int minute) {
        //If min time is defined and selected time is less than the min time, force to min time.
        if (!isForceTimeUpdate && isMinTimeSet() &&
                (hourOfDay < _minHour ||
                    (hourOfDay == _minHour && minute < _minMinute))) {
            // Out-of-range times never reach the listener from here. With min 9:30, choosing 9:15
            // is forced to 9:30, while 10:05 passes because its hour is already greater. If moving
            // the picker fires onTimeChanged again, that call has the flag set and reports 9:30.
            setToMinTime(timePicker);
            return;
        }

        //If max time is defined and selected time is greater than the max time, force to max time.
        if (!isForceTimeUpdate && isMaxTimeSet() &&
                (hourOfDay > _maxHour ||
                    (hourOfDay == _maxHour && minute > _maxMinute))) {
            // Same as the min case. With max 17:00, choosing 17:01 is forced to 17:00.
            setToMaxTime(timePicker);
            return;
        }

        //If we're here, we're valid and we can execute the listener. Note we still need to do the
        // normal validations because the user may not set the OnTimeChangedListener
        if (_listener != null) {
            // Outside forced updates, only times within the set bounds get here.
            _listener.onTimeChanged(timePicker, hourOfDay, minute);
        }
    }

    /**
     * Set the min value of the time picker
     * @param hour The hour
     * @param minute The minute
     */
    public void setMin(int hour, int minute) {
        // Not range-checked. Passing UNSET for either part leaves the bound unset. The bounds are
        // read on every change, so a change after create() applies to the next change.
        _minHour = hour;
        _minMinute = minute;
    }

    /**
     * Set the max value of the time picker
     * @param hour The hour
     * @param minute The minute
     */
    public void setMax(int hour, int minute) {
        _maxHour = hour;
        _maxMinute = minute;
    }

    /**
     * Set the time picker time to match the min time. Will always check {@link #isMinTimeSet()}
     * before setting time and won't set time if no min time is set.
     * @param timePicker the time picker view to set time to.
     */
    public void setToMinTime(TimePicker timePicker) {
        if (isMinTimeSet()) {
            // The flag is raised and cleared around the update so the callback it may cause is not
            // clamped a second time.
            isForceTimeUpdate = true;
            AndroidApi.setTimePickerTime(timePicker, _minHour, _minMinute);
            isForceTimeUpdate = false;
        }
    }

    /**
     * Set the time picker time to match the max time. Will always check {@link #isMaxTimeSet()}
     * before setting time and won't set time if no max time is set.
     * @param timePicker the time picker view to set time to.
     */
    private void setToMaxTime(TimePicker timePicker) {
        if (isMaxTimeSet()) {
            isForceTimeUpdate = true;
            AndroidApi.setTimePickerTime(timePicker, _maxHour, _maxMinute);
            isForceTimeUpdate = false;
        }
    }

    /**
     * Checks if the min time has been properly set.
     * @return true if min time has been set.
     */
    public boolean isMinTimeSet() {
        // Both parts must be set. setMin(9, -1) leaves the minimum off.
        return _minHour != UNSET && _minMinute != UNSET;
    }

    /**
     * Checks if the max time has been properly set.
     * @return true if max time has been set.
     */
    public boolean isMaxTimeSet() {
        return _maxHour != UNSET && _maxMinute != UNSET;
    }
}
