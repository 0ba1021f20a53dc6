package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Dialog fragment around TimePickerDialogBuilder. It reports accept, cancel and dismissal through
 * ITimePickerListener.
 */
public class TimePickerFragment extends DialogFragment implements
        DialogInterface.OnClickListener,
        TimePicker.OnTimeChangedListener
{
   /**
    * Each key is used both in the arguments bundle and in saved state.
    */
   private static final String STATE_TITLE = "epic.mychart.android.library.fragments.WPTimePickerFragment#title";
   private static final String STATE_MESSAGE = "epic.mychart.android.library.fragments.WPTimePickerFragment#message";
   private static final String STATE_ACCEPTBUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton";
   private static final String STATE_REJECTBUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton";
   private static final String STATE_DEFAULTHOUR = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour";
   private static final String STATE_DEFAULTMINUTE = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute";
   private static final String STATE_TZ = "epic.mychart.android.library.fragments.WPTimePickerFragment#tz";
   private static final String STATE_ALLOWEDTYPE = "epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType";

   /**
    * Not saved with the instance state. After recreation it must be set again, or callbacks are
    * skipped.
    */
   private ITimePickerListener listener;
   private int currentHour = -1;
   private int currentMinute = -1;
   private CharSequence title;
   private CharSequence message;
   private CharSequence acceptButton;
   private CharSequence rejectButton;
   private int defaultHour;
   private int defaultMinute;
   private TimeZone tz;
   private AllowedTimeType allowedType;
   private boolean _didPickTime;

   public interface ITimePickerListener
   {
     boolean onTimePicked(TimePickerFragment fragment, int hour_of_day, int minute);
     void onTimeDismissed(boolean didPickTime);
   }

   public enum AllowedTimeType {
     All,
     PAST,
     FUTURE
   }

   public TimePickerFragment()
   {
   }

   /**
    * Gets an instance of a <code>TimePickerFragment</code>.
    *
    * <p>If hour or minutes is below 0, the values will be set to current local time.
    * <p>If timezone is null, the value be set to system default.
    *
    * @param hour The hour to set the picker, 0-23
    * @param minute The minute to set the picker 0-59
    * @param allowType Allowed time type. Past will only allow past times;
    * Future will only allow future times.
    * Anything else will allow all times.
    * @param timeZone The timezone whose current time will determine the default hour and minute.
    * @return The <code>TimePickerFragment</code>
    */
   public static TimePickerFragment getInstance(int hour, int minute, AllowedTimeType allowType, TimeZone timeZone)
   {
       TimePickerFragment fragment = new TimePickerFragment();

       Bundle args = new Bundle();

       if(timeZone == null){
           timeZone = TimeZone.getDefault();
       }

       args.putString(STATE_TZ, timeZone.getID());

       // Each negative part is replaced on its own from the current time in timeZone. Example:
       // hour 8, minute -1 at 14:37 gives 8:37.
       if(hour < 0 || minute < 0){
           Calendar calendar = Calendar.getInstance(timeZone, LocaleUtil.getFormatterLocale());
           if(hour < 0 ){
             hour = calendar.get(Calendar.HOUR_OF_DAY);
           }
           if(minute < 0 ){
               minute = calendar.get(Calendar.MINUTE);
           }
      }

      args.putInt(STATE_DEFAULTHOUR, hour);
      args.putInt(STATE_DEFAULTMINUTE, minute);
      // allowType must not be null; it is stored by name and restored with valueOf.
      args.putString(STATE_ALLOWEDTYPE, allowType.name());
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Sets the <code>ITimePickerListener</code> to respond to time selection.
    *
    * @param listener The listener to use.
    *
    * @return The <code>TimePickerFragment</code>, useful for chaining.
    */
   public TimePickerFragment setListener(ITimePickerListener listener)
   {
      this.listener = listener;
      return this;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      Bundle args = getArguments();
      // An empty bundle counts as no arguments. onDestroyView clears them, so a later onCreate
      // falls to saved state, which also carries title, message and button texts.
      if(args != null && args.size() > 0){
          defaultHour = args.getInt(STATE_DEFAULTHOUR);
          defaultMinute = args.getInt(STATE_DEFAULTMINUTE);
          tz = TimeZone.getTimeZone(args.getString(STATE_TZ));
          allowedType = AllowedTimeType.valueOf(args.getString(STATE_ALLOWEDTYPE));
      } else if (savedInstanceState != null){
          defaultHour = savedInstanceState.getInt(STATE_DEFAULTHOUR);
          defaultMinute = savedInstanceState.getInt(STATE_DEFAULTMINUTE);
          allowedType = AllowedTimeType.valueOf(savedInstanceState.getString(STATE_ALLOWEDTYPE));
          tz = TimeZone.getTimeZone(savedInstanceState.getString(STATE_TZ));
          message = savedInstanceState.getCharSequence(STATE_MESSAGE);
          title = savedInstanceState.getCharSequence(STATE_TITLE);
          acceptButton = savedInstanceState.getCharSequence(STATE_ACCEPTBUTTON);
          rejectButton = savedInstanceState.getCharSequence(STATE_REJECTBUTTON);
      } else {
          // With neither arguments nor saved state, the picker shows the current time in the
          // default zone and allows any time.
          tz = TimeZone.getDefault();
          Calendar cal = Calendar.getInstance(tz,LocaleUtil.getFormatterLocale());
          defaultHour = cal.get(Calendar.HOUR_OF_DAY);
          defaultMinute = cal.get(Calendar.MINUTE);
          allowedType = AllowedTimeType.All;
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       outState.putInt(STATE_DEFAULTHOUR, defaultHour);
       outState.putInt(STATE_DEFAULTMINUTE, defaultMinute);
       // tz is set on every onCreate path, so it is non-null here.
       outState.putString(STATE_TZ, this.tz.getID());
       outState.putCharSequence(STATE_MESSAGE, message);
       outState.putString(STATE_ALLOWEDTYPE, allowedType.name());
       outState.putCharSequence(STATE_TITLE, title);
       outState.putCharSequence(STATE_REJECTBUTTON, rejectButton);
       outState.putCharSequence(STATE_ACCEPTBUTTON, acceptButton);
   }

   /**
    * A message to display on the dialog. By default no message is shown.
    *
    * @param  message    The custom message, or <code>null</code> to show no message
    *
    * @return The <code>TimePickerFragment</code>, useful for chaining.
    */
   public TimePickerFragment setMessage(CharSequence message)
   {
      this.message = message;
      return this;
   }

    /**
     * The text of the accept button. By default a "done" string is used.
     * @param acceptButton The text of the accept button.
     * @return The <code>TimePickerFragment</code>, useful for chaining.
     */
    public TimePickerFragment setAcceptButton(CharSequence acceptButton)
    {
      this.acceptButton = acceptButton;
      return this;
    }

    /**
     * The text of the reject button. By default a "cancel" string is used.
     * @param rejectButton The text of the reject button.
     * @return The <code>TimePickerFragment</code>, useful for chaining.
     */
    public TimePickerFragment setRejectButton(CharSequence rejectButton)
    {
      this.rejectButton = rejectButton;
      return this;
    }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      TimePickerDialogBuilder builder = new TimePickerDialogBuilder(getActivity());

      //set init values
      builder.setInit(defaultHour, defaultMinute);
      // Accepting without moving the picker returns the initial time.
      this.currentHour = defaultHour;
      this.currentMinute = defaultMinute;

      if (!StringUtils.isNullOrWhiteSpace(message))
      {
          builder.setMessage(message);
      }
      CharSequence posButton = TimePickerFragment.this.acceptButton;
      CharSequence negButton = TimePickerFragment.this.rejectButton;
      if (StringUtils.isNullOrWhiteSpace(posButton))
      {
          posButton = getString(R.string.wp_todo_task_done);
      }
      if (StringUtils.isNullOrWhiteSpace(negButton))
      {
          negButton = getString(R.string.wp_todo_personalize_timepicker_cancel);
      }
      builder.setNegativeButton(negButton, this);
      builder.setPositiveButton(posButton, this);
      if (!StringUtils.isNullOrWhiteSpace(title))
      {
          builder.setTitle(title);
      }

      builder.setOnDismissListener(this);
      builder.setOnTimeChangedListener(this);

      //Determine the allowed time range of the picker
      Calendar cal = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());
      switch (allowedType)
      {
        case PAST:
            builder.setMax(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            break;
        case FUTURE:
            builder.setMin(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            break;
        default:
            break;
      }

      return builder.create();
   }

    @Override
    public void onTimeChanged(TimePicker view, int hour_of_day, int minute) {
        this.currentHour = hour_of_day;
        this.currentMinute = minute;
    }
    @Override
   public void onClick(DialogInterface dialog, int which)
   {
      switch (which)
      {
         case DialogInterface.BUTTON_POSITIVE:
            // Only the positive button sets this. The value is passed to onTimeDismissed.
            _didPickTime = true;
            if (listener != null)
            {
                listener.onTimePicked(this, currentHour, currentMinute);
            }
            break;
         case DialogInterface.BUTTON_NEGATIVE:
             if (listener != null)
             {
                 // Cancel reports -1 for both parts and leaves _didPickTime false.
                 listener.onTimePicked(this, -1, -1);
             }
            break;
         default:
            break;
      }
   }

   /**
    * An optional title to be displayed on the dialog header.
    *
    * @param title Text to be placed on the header
    * @return The <code>TimePickerFragment</code>, useful for chaining.
    */
   public TimePickerFragment setTitle(CharSequence title)
   {
      this.title = title;
      return this;
   }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {

            listener.onTimeDismissed(_didPickTime);
            // Cleared so onTimeDismissed runs at most once and the fragment keeps no reference to
            // the listener.
            listener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Bundle args = getArguments();
        if (args != null)
        {
            args.clear();
        }
    }


}
