/*
 * Shows a time-picker dialog and reports the chosen hour and minute, or a rejection, to the
 * hosting activity. getInstance packs the default time, time zone and allowed range into the
 * arguments. onCreate restores them from the arguments, from saved state, or from the current
 * clock. onCreateDialog builds the dialog with those values and any message, title or button
 * labels set beforehand. Button clicks go to onClick, which calls onTimePicked. onDismiss then
 * reports whether the accept button was used and drops the listener.
 */
package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.TimePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as both the button-click listener and the time-change listener, so every event from the
 * dialog comes back to this one object.
 */
public class TimePickerFragment extends DialogFragment implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    //region Member Variables
    private ITimePickerListener listener;

    private CharSequence message;
    private int defaultHour;
    private int defaultMinute;
    /**
     * Stays -1 until onCreateDialog copies the defaults in, then follows each wheel change.
     */
    private int currentHour = -1;
    private int currentMinute = -1;
    private TimeZone tz;
    private AllowedTimeType allowedType;
    private CharSequence title;
    /**
     * Becomes true only through the positive button and is never reset on this instance.
     */
    private boolean _didPickTime;
    private CharSequence acceptButton;
    private CharSequence rejectButton;
    //endregion

    //region Statics
    private static final String STATE_TZ = "epic.mychart.android.library.fragments.WPTimePickerFragment#tz";
    private static final String STATE_DEFAULTHOUR = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour";
    private static final String STATE_DEFAULTMINUTE = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute";
    private static final String STATE_MESSAGE = "epic.mychart.android.library.fragments.WPTimePickerFragment#message";
    private static final String STATE_ALLOWEDTYPE = "epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType";
    private static final String STATE_TITLE = "epic.mychart.android.library.fragments.WPTimePickerFragment#title";
    private static final String STATE_REJECTBUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton";
    private static final String STATE_ACCEPTBUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton";
    //endregion

    //region Constructors
    static public TimePickerFragment getInstance(int defaultHour, int defaultMinute, AllowedTimeType allowedType, TimeZone tz){
        TimePickerFragment frag = new TimePickerFragment();

        // Set up the time values
        Bundle b = new Bundle();
        // A null zone falls back to the device zone; only the ID string is stored, and onCreate
        // rebuilds the zone with TimeZone.getTimeZone.
        tz = tz != null ? tz : TimeZone.getDefault();
        b.putString(STATE_TZ, tz.getID());
        // Each negative part is replaced on its own, e.g. hour -1 and minute 30 at 14:05 local
        // gives a default of 14:30.
        if (defaultHour < 0 || defaultMinute < 0){
            Calendar cal = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());
            defaultHour = defaultHour < 0 ? cal.get(Calendar.HOUR_OF_DAY) : defaultHour;
            defaultMinute = defaultMinute < 0 ? cal.get(Calendar.MINUTE) : defaultMinute;
        }
        b.putInt(STATE_DEFAULTHOUR, defaultHour);
        b.putInt(STATE_DEFAULTMINUTE, defaultMinute);
        // allowedType must not be null; its constant name is stored so that valueOf can restore
        // it.
        b.putString(STATE_ALLOWEDTYPE, allowedType.name());

        frag.setArguments(b);

        return frag;
    }
    //endregion

    //region Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Non-empty arguments take priority; they hold only the time, zone and range, not the
        // texts.
        if(args != null && args.size()>0){
            defaultHour = args.getInt(STATE_DEFAULTHOUR);
            defaultMinute = args.getInt(STATE_DEFAULTMINUTE);
            tz = TimeZone.getTimeZone(args.getString(STATE_TZ));
            allowedType = AllowedTimeType.valueOf(args.getString(STATE_ALLOWEDTYPE));
        } else if(savedInstanceState != null){
            defaultHour = savedInstanceState.getInt(STATE_DEFAULTHOUR);
            defaultMinute = savedInstanceState.getInt(STATE_DEFAULTMINUTE);
            allowedType = AllowedTimeType.valueOf(savedInstanceState.getString(STATE_ALLOWEDTYPE));
            tz = TimeZone.getTimeZone(savedInstanceState.getString(STATE_TZ));
            message = savedInstanceState.getCharSequence(STATE_MESSAGE);
            title = savedInstanceState.getCharSequence(STATE_TITLE);
            acceptButton = savedInstanceState.getCharSequence(STATE_ACCEPTBUTTON);
            rejectButton = savedInstanceState.getCharSequence(STATE_REJECTBUTTON);
        } else {
            // Set up default values
            tz = TimeZone.getDefault();
            // With neither source available, the current time in the device zone becomes the
            // default and no range limit applies.
            Calendar cal = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());
            defaultHour = cal.get(Calendar.HOUR_OF_DAY);
            defaultMinute = cal.get(Calendar.MINUTE);
            allowedType = AllowedTimeType.All;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every key the saved-state branch of onCreate reads.
        outState.putInt(STATE_DEFAULTHOUR, defaultHour);
        outState.putInt(STATE_DEFAULTMINUTE, defaultMinute);
        outState.putString(STATE_TZ, tz.getID());
        outState.putCharSequence(STATE_MESSAGE, message);
        outState.putString(STATE_ALLOWEDTYPE, allowedType.name());
        outState.putCharSequence(STATE_TITLE, title);
        outState.putCharSequence(STATE_REJECTBUTTON, rejectButton);
        outState.putCharSequence(STATE_ACCEPTBUTTON, acceptButton);
    }
    //endregion

    public void setMessage(CharSequence message){
        // Takes effect only if called before onCreateDialog builds the dialog.
        this.message = message;
    }

    public void setAcceptButton(CharSequence acceptButton){
        this.acceptButton = acceptButton;
    }

    public void setRejectButton(CharSequence rejectButton){
        this.rejectButton = rejectButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerDialogBuilder b = new TimePickerDialogBuilder(getActivity());
        b.setInit(defaultHour, defaultMinute);

        // Starting from the defaults means that accepting without touching the wheels reports the
        // default time.
        currentHour = defaultHour;
        currentMinute = defaultMinute;

        if (!StringUtil.isNullOrEmpty(message)) {
            b.setMessage(message); //set the message
        }
        
        CharSequence tempAcceptButton = acceptButton;
        CharSequence tempRejectButton = rejectButton;

        // A null or empty label falls back to a string resource, for both buttons.
        tempAcceptButton = StringUtil.isNullOrEmpty(tempAcceptButton) ? getString(R.string.wp_generic_done) : tempAcceptButton;
        tempRejectButton = StringUtil.isNullOrEmpty(tempRejectButton) ? getString(R.string.wp_datetimepicker_buttonLeaveUnspecified) : tempRejectButton;

        // Both buttons route to onClick here, which tells them apart by the "which" value.
        b.setNegativeButton(tempRejectButton, this);
        b.setPositiveButton(tempAcceptButton, this); //set listener so we can notify ui on click

        if (!StringUtil.isNullOrEmpty(title))
            b.setTitle(title);

        b.setOnDismissListener(this);
        b.setOnTimeChangedListener(this);

        // The limit is taken from the clock when the dialog is built. For example, at 09:40 Past
        // caps the picker at 09:40 and Future starts it there; All sets no bound.
        Calendar cal = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());

        switch (allowedType){
            case Past:
                b.setMax(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                break;
            case Future:
                b.setMin(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                break;
        }

        return b.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // The host activity must implement ITimePickerListener, or attaching fails with a
            // ClassCastException.
            listener = (ITimePickerListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " does not implement epic.mychart.android.library.fragments.WPTimePickerFragment.WPTimePickerListener");
        }
    }

    //region Callbacks
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        currentHour = hourOfDay;
        currentMinute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        switch(which){
            case DialogInterface.BUTTON_NEGATIVE:
                // -1, -1 is the signal for rejection, and _didPickTime stays false.
                listener.onTimePicked(this, -1, -1);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                // The flag is set before the callback, so the later dismissal reports true.
                _didPickTime = true;
                listener.onTimePicked(this, currentHour, currentMinute);
                break;
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Nulling the listener after the report makes onTimeDismissed fire at most once per
        // attach.
        if(listener != null){
            listener.onTimeDismissed(_didPickTime);
            listener = null;
        }
    }
    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the arguments makes the args.size() check in onCreate fail, so a later onCreate
        // takes the saved-state branch.
        Bundle args = getArguments();
        if (args != null) {
            args.clear();
        }
    }

    /**
     * onTimePicked receives -1, -1 for the reject button and the current wheel values for the
     * accept button.
     */
    public interface ITimePickerListener {
        public boolean onTimePicked(TimePickerFragment dialog, int hour, int minute);
        public void onTimeDismissed(boolean didPickTime);
    }

    public enum AllowedTimeType {
        All,
        Past,
        Future
    }
}
