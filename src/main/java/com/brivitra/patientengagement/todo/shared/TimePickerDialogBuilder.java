package com.brivitra.patientengagement.todo.shared;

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

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.todo.R;

/**
 * Builds an AlertDialog containing a TimePicker, optionally bounded by a min and/or max time.
 */
public class TimePickerDialogBuilder extends AlertDialog.Builder {

    /**
     * -1 marks an unset hour or minute; real values are never negative.
     */
    private static final int UNSET = -1;

    private TimePicker.OnTimeChangedListener _listener;


    private int _initHour = UNSET, _initMinute = UNSET; //The values used for the dialog initialization This is a one-off value
    private int _minHour = UNSET, _minMinute = UNSET; //The Min value indicates the allowed value of the time picket (low boundary), (if set)
    private int _maxHour = UNSET, _maxMinute = UNSET; //The max value indicates the allows value of the time picket (high boundary) (if set)

    /**
     * Flag used to verify the current timepicker update event is
     * a time change made by the user or forcefully changed by us.
     * Set this flag to true when forcefully changing the value
     * so that the min/max checks are skipped.
     */
    private boolean isForceTimeUpdate = false;

    public TimePickerDialogBuilder(Context context) {
        super(context);
    }
    public TimePickerDialogBuilder(Context context,int themeResId){
        super(context, themeResId);
    }

    /**
     * Set an initial value to pass to the dialog on the create method.
     * This value will be used to initialize the time picker when the picker is created
     * @param hour_of_day Hour of day
     * @param minute Minute
     */
    public void setInit(int hour_of_day, int minute){
        _initHour = hour_of_day;
        _initMinute = minute;
    }

    /**
     * Set an Time Changed listener to capture the event when time changes.
     * @param listener TimePicker.OnTimeChangedListener
     */
    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener){
        _listener = listener;
    }

    /**
     * Create an Alert dialog and add the time picker instance to the alert dialog view
     * @return the created dialog
     */
    @SuppressWarnings("deprecation")
    @Override
    public AlertDialog create() {

        // super.create applies title, buttons and listeners first. setView then puts the picker
        // layout inside that dialog.
        AlertDialog dialog = super.create();

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout fl = new FrameLayout(getContext());

        // Inflated against a throwaway FrameLayout with attachToRoot false, so layout params
        // resolve without attaching.
        View v = inflater.inflate(R.layout.wp_time_picker_dialog, fl,false);

        dialog.setView(v);

        final TimePicker tp = (TimePicker) v.findViewById(R.id.wp_timepickerdialog_timepicker);
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                performTimeChange(view, hourOfDay, minute);
            }
        });

        //Now set the initial values on the time picker
        isForceTimeUpdate = true;
        // The force flag skips the min/max checks for the initial value, but _listener is still
        // told of it.
        TimePickerDialogBuilder.setTimePickerTime(tp, _initHour, _initMinute);
        tp.setIs24HourView(LocaleUtil.isArabicLocale() || DateFormat.is24HourFormat(getContext()));
        isForceTimeUpdate = false;
        // Only API 14 and 15 get the AM/PM text hook.
        if( (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) ||
            ((Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))) {
            registerAmPmListener(tp);
        }
        return dialog;
    }

    /*
        On API 14-15, listens to the AM/PM field so that AM/PM changes are reported as time changes
        */
    private void registerAmPmListener(final TimePicker timePicker) {

        //get the row
        if (!(timePicker.getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        //get the table
        View tableWrapper = ((ViewGroup) timePicker.getChildAt(0)).getChildAt(3);
        if (!(tableWrapper instanceof ViewGroup)) {
            return;
        }
        //this is the whole AM/PM table
        ViewGroup AmPmFieldsWrapper = (ViewGroup) tableWrapper;
        //this is the Edit text of AM/PM
        View amPmEditTextView = AmPmFieldsWrapper.getChildAt(1);
        if (!(amPmEditTextView instanceof EditText)) {
            return;
        }
        EditText amPmEditText = (EditText) amPmEditTextView;
        amPmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rereads the picker so an AM/PM switch goes through the same min/max checks as
                // other changes.
                performTimeChange(timePicker, getTimePickerHour(timePicker), getTimePickerMinute(timePicker));
            }

        });
    }

    /*
    Fire the _listener time change method whenever any time changed happened in the dialog picker
     */
    private void performTimeChange(TimePicker view, int hourOfDay, int minute){
        // Hour is compared first, then minute. Example: min 9:30 rejects 9:15 but accepts 10:05. A
        // rejected time is never forwarded; the picker is reset to the bound instead.
        if(!isForceTimeUpdate && isMinTimeSet() && (hourOfDay < _minHour || (hourOfDay == _minHour && minute < _minMinute))){
            //if min time is set, check to see the new time is at least min or above else reset it
            setToMinTime(view);
            return;
        }

        // Bounds lie within one day. With max 17:00, 23:59 is rejected, and times after midnight
        // are not.
        if(!isForceTimeUpdate && isMaxTimeSet() && (hourOfDay > _maxHour || (hourOfDay == _maxHour && minute > _maxMinute))){
            //if max time is set, check to see the new time is at most max or below else reset it
            setToMaxTime(view);
            return;
        }

        if(_listener != null){
            //If no out of range encountered then forward the method.
            _listener.onTimeChanged(view, hourOfDay, minute);
        }
    }

    /**
     * Set a minimum time that allowed to the user to pick. Low boundary of the time picker dialog.
     * @param hourOfDay Target hour
     * @param minute Target minutes
     */
    public void setMin(int hourOfDay, int minute){
        _minHour = hourOfDay;
        _minMinute = minute;
    }

    /**
     * Set a maximum time that allowed to the user to pick. High boundary of the time picker dialog.
     * @param hourOfDay Target hour
     * @param minute Target minutes
     */
    public void setMax(int hourOfDay, int minute){
        _maxHour = hourOfDay;
        _maxMinute = minute;
    }

    /**
     * Call when you want to see the time picker dialog to have the minimum allowed time set to the dialog
     * @param view TimePicker instance
     */
    public void setToMinTime(TimePicker view){
        // Does nothing while no minimum is set.
        if(isMinTimeSet()){
            isForceTimeUpdate = true;
            TimePickerDialogBuilder.setTimePickerTime(view, _minHour, _minMinute);
            isForceTimeUpdate = false;
        }
    }

    /**
     * Call when you want to see the time picker dialog to have the maximum allowed time set to the dialog
     * @param view TimePicker instance
     */
    private void setToMaxTime(TimePicker view){
        if(isMaxTimeSet()){
            isForceTimeUpdate = true;
            TimePickerDialogBuilder.setTimePickerTime(view, _maxHour, _maxMinute);
            isForceTimeUpdate = false;
        }
    }

    /**
     * Indicate whether time min time was set or not
     * @return True if min time was set, else false
     */
    public boolean isMinTimeSet(){
        // Both parts must be set; a -1 in either leaves the bound off.
        return _minHour != UNSET && _minMinute != UNSET;
    }

    /**
     * indicate whether time max time was set or not
     * @return True if max time was set, else false
     */
    public boolean isMaxTimeSet(){
        return _maxHour != UNSET && _maxMinute != UNSET;
    }

    /**
     * set a time to the provided time picker object
     * this should be done as per the android API availability
     * SDK 23 - setHour(), setMinute()
     * SDK others - setCurrentHour(), setCurrentMinute()
     * @param timePicker time picker
     * @param hour_of_day hour value
     * @param minute minute value
     */
    public static void setTimePickerTime(TimePicker timePicker, int hour_of_day, int minute){

        // setHour and setMinute exist from API 23. Older levels use the deprecated setters, hence
        // the suppression on create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour_of_day);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour_of_day);
            timePicker.setCurrentMinute(minute);
        }

    }

    /**
     * we use two methods to get the hour, minute and the call is used according to
     * the sdk availability of the hour and minutes
     * SDK 23 - getHour(), getMinute()
     * SDK - getCurrentHour(), getCurrentMinute()
     * @param timePicker current time picker object instance
     * @return hour of day of the given timePicker
     */
    public static int getTimePickerHour(TimePicker timePicker){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return timePicker.getHour();
        } else {
            return timePicker.getCurrentHour();

        }
    }

    /**
     * we use two methods to get the hour, minute and the call is used according to
     * the sdk availability of the hour and minutes
     * SDK 23 - getHour(), getMinute()
     * SDK - getCurrentHour(), getCurrentMinute()
     * @param timePicker current time picker object instance
     * @return minute of the given timePicker
     */
    public static int getTimePickerMinute(TimePicker timePicker){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return timePicker.getMinute();
        } else {
            return timePicker.getCurrentMinute();

        }
    }

}
