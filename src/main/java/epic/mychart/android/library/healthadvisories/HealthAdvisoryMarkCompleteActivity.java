/*
 * Lets the user pick the date a health topic was done and sends it to the server. makeIntent or
 * makeMarkCompleteIntent packs the title, status, last-done text and topic ID into extras.
 * onCreateInitialize reads them, and packInstanceState and unpackInstanceState carry them across
 * recreation. setupBasicLayout shows them next to a date picker capped at today. Pressing accept
 * disables the button, reads the picked date and calls HealthAdvisoryService.markComplete. The
 * listener then either finishes with a result or shows an alert for a known error code. The
 * loading hooks do nothing because all data arrives with the intent.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class HealthAdvisoryMarkCompleteActivity extends TitledMyChartActivity implements DatePicker.OnDateChangedListener
{

    /**
     * The same four keys serve as intent extras and as saved-state keys, so both sources are read
     * the same way.
     */
    private static final String EXTRAS_HMT_TITLE_KEY = "epic.mychart.android.healthadvisories$title";
    private static final String EXTRAS_HMT_STATUS_KEY = "epic.mychart.android.healthadvisories$status";
    private static final String EXTRAS_HMT_LASTDONE_KEY = "epic.mychart.android.healthadvisories$lastdone";
    private static final String EXTRAS_HMT_TOPIC_KEY = "epic.mychart.android.healthadvisories$topic";

    private String _title;
    private String _status;
    private String _lastDone;
    private String _topicId;
    /**
     * This is set on each accept click and kept, so a later error alert can show the exact date
     * that was submitted.
     */
    private Date _completionDate;


    public static final int REQUEST_CODE_MARKED_COMPLETE = 1;

    private DatePicker _datePicker;
    private CustomButton _acceptButton;



    private CustomAsyncTask<String> _task;

    /**
     * This builds the intent without checks. Note that its arguments run topicId, status,
     * lastDone, title, while makeMarkCompleteIntent takes title first and topicId last.
     */
    public static Intent makeIntent(Context context, String topicId, String status, String lastDone, String title)
    {
        Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_HMT_TITLE_KEY, title);
        bundle.putString(EXTRAS_HMT_STATUS_KEY, status);
        bundle.putString(EXTRAS_HMT_LASTDONE_KEY, lastDone);
        bundle.putString(EXTRAS_HMT_TOPIC_KEY, topicId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Without extras the four fields stay null, and setupBasicLayout passes those nulls
        // straight to the text views.
        if (extras != null)
        {
            _title = extras.getString(EXTRAS_HMT_TITLE_KEY);
            _status = extras.getString(EXTRAS_HMT_STATUS_KEY);
            _lastDone = extras.getString(EXTRAS_HMT_LASTDONE_KEY);
            _topicId = extras.getString(EXTRAS_HMT_TOPIC_KEY);
        }
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_had_mark_as_complete;
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
        // Only the four display strings are saved. The picked date is read from the DatePicker at
        // click time, not from a field.
        outState.putString(EXTRAS_HMT_TITLE_KEY, _title);
        outState.putString(EXTRAS_HMT_STATUS_KEY, _status);
        outState.putString(EXTRAS_HMT_LASTDONE_KEY, _lastDone);
        outState.putString(EXTRAS_HMT_TOPIC_KEY, _topicId);
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        _title = savedInstanceState.getString(EXTRAS_HMT_TITLE_KEY);
        _status = savedInstanceState.getString(EXTRAS_HMT_STATUS_KEY);
        _lastDone = savedInstanceState.getString(EXTRAS_HMT_LASTDONE_KEY);
        _topicId = savedInstanceState.getString(EXTRAS_HMT_TOPIC_KEY);
    }


    @Override
    protected boolean isDataReady()
    {
        // Every data hook from here on returns false or null or does nothing, because the screen
        // has nothing to load beyond its intent values.
        return false;
    }

    @Override
    protected void setupBasicLayout()
    {
        // This must run after the fields are filled, since it copies _title, _status and _lastDone
        // into the views.
        setTitle(getString(R.string.wp_mark_complete_title));
        TextView tvHadTitle = (TextView) findViewById(R.id.wp_advisory_title);
        tvHadTitle.setText(_title);
        tvHadTitle.setVisibility(View.VISIBLE);

        //Overdue Status
        TextView tvOverdueStatus = (TextView) findViewById(R.id.wp_advisory_overdue_status);
        tvOverdueStatus.setText(_status);
        tvOverdueStatus.setVisibility(View.VISIBLE);

        //Last Done Status
        TextView tvLastDone = (TextView) findViewById(R.id.wp_advisory_last_done_status);
        tvLastDone.setText(_lastDone);
        tvLastDone.setVisibility(View.VISIBLE);

        //Date completed
        TextView tvDateCompleted = (TextView) findViewById(R.id.wp_advisory_date_completed);

        //DatePicker
        _datePicker = (DatePicker) findViewById(R.id.wp_advisory_date_picker);

        _acceptButton = (CustomButton) findViewById(R.id.wp_advisory_accept_button);
        _acceptButton.setVisibility(View.VISIBLE);

        //setup the date picker
        setUpDatePicker(_datePicker);

        _acceptButton.setOnClickListener(new AcceptOnClickListener());

        // With no theme, the layout's default colors stay. With a theme, the header color goes to
        // the title, status and date-completed label but not to the last-done text.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            int headerTextColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            tvHadTitle.setTextColor(headerTextColor);
            tvOverdueStatus.setTextColor(headerTextColor);
            tvDateCompleted.setTextColor(headerTextColor);
        }
    }

    /**
     * Returns a Date from the DatePicker's currently selected year/month/day.
     */
    private Date getCurrentDateFromDatePicker(DatePicker datePicker)
    {
        // getInstance starts from the current moment and set only replaces year, month and day, so
        // the time of day is kept. DatePicker months are zero-based like Calendar's, so picking
        // March 5 passes month 2 unchanged.
        Calendar cal = Calendar.getInstance();
        cal.set(
                datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth());
        return cal.getTime();
    }

    /**
     * Configures and sets up the DatePicker for selecting a Date to send with the HM.
     */
    private void setUpDatePicker(DatePicker datePicker)
    {
        // Setting the maximum to now keeps future dates out of the picker, so a topic cannot be
        // marked complete ahead of time.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setEnabled(true);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        //Initialize the date picker with current date
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
        datePicker.setVisibility(View.VISIBLE);
    }

    private HealthAdvisoryService.IWPMarkCompletedListener markCompletedListener = new HealthAdvisoryService.IWPMarkCompletedListener()
    {

        @Override
        public void onMarkCompletedFinished(MarkCompleteResponse response)
        {
            // On success, a toast confirms the change and the activity finishes with a result
            // intent pointing at HealthAdvisoriesActivity.
            if (response.isSuccessful())
            {
                Toast.makeText(getBaseContext(), R.string.wp_advisory_toast_marked_complete, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getBaseContext(), HealthAdvisoriesActivity.class);
                setResult(REQUEST_CODE_MARKED_COMPLETE, intent);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            else
            {
                // Any unsuccessful response re-enables the button, which was disabled when the
                // request was sent.
                _acceptButton.setEnabled(true);
                // Invalid date was returned, show an alert dialog.
                if (response.getErrorCodes() != null)
                {
                    // The before-birth message includes _completionDate formatted as a display
                    // date, which is the value that was sent.
                    if (response.getErrorCodes().contains("DATE_BEFORE_DOB")){
                        displayOkAlert(getBaseContext().getString(R.string.wp_advisory_invalid_date_message,
                                DateUtil.dateToString(getBaseContext(), _completionDate, DateUtil.DateFormatType.DATE)),
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_title), false);
                    }
                    else if (response.getErrorCodes().contains("DATE_DUPLICATE"))
                    {
                        displayOkAlert(getBaseContext().getString(R.string.wp_advisory_invalid_date_duplicate_message),
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_title), false);
                    }
                    // This runs for any non-null error code list, even one matching neither code.
                    // onDateChanged sets pseudo-enabled back to true, so choosing another date
                    // restores the button.
                    _acceptButton.setPseudoEnabled(false);
                }



            }
        }

        @Override
        public void onMarkCompletedFailed(CallInformation callInformation)
        {
            // A failure with null call information is ignored without any handling.
            if(callInformation!= null)
            {
                handleFailedTask(callInformation, false);
            }
        }
    };

    /**
     * Listens for the DatePicker
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Any date change restores the pseudo-enabled state that an error response turned off.
        _acceptButton.setPseudoEnabled(true);
    }

    @Override
    protected void doLoad()
    {

    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance)
    {
        return false;
    }

    private class AcceptOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Disabling first blocks a second submission while the request is in flight. Only an
            // unsuccessful response re-enables the button.
            _acceptButton.setEnabled(false);
            _completionDate = getCurrentDateFromDatePicker(_datePicker);
            // The picked date is sent in the server date format, while alerts use the display
            // format.
            _task = HealthAdvisoryService.markComplete(_topicId, DateUtil.dateToString(getBaseContext(),
                    _completionDate,
                    DateUtil.DateFormatType.SERVER_DATE), markCompletedListener);
        }

    }

    /**
     * @param title       This is the title of the advisory.
     * @param status      This is status Text (Due, Overdue, Completed on, etc)
     * @return The intent, or null if marking as complete isn't available.
     */
    public static Intent makeMarkCompleteIntent(Context context, String title, String status, String lastDone, String topicId)
    {
        // Returns null when the context is null, the title is blank or whitespace, or either
        // HealthAdvisoryUtils check fails. Callers must test for null before starting it. Status,
        // last-done text and topic ID are not checked.
        if (context == null || StringUtils.isNullOrWhiteSpace(title)
                || !HealthAdvisoryUtils.isMarkAsCompletedAllowed()
                || !HealthAdvisoryUtils.isMarkAsCompleteEnabled()
                )
        {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_HMT_TITLE_KEY, title);
        bundle.putString(EXTRAS_HMT_STATUS_KEY, status);
        bundle.putString(EXTRAS_HMT_LASTDONE_KEY, lastDone);
        bundle.putString(EXTRAS_HMT_TOPIC_KEY, topicId);
        Intent pnaIntent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
        pnaIntent.putExtras(bundle);
        return pnaIntent;
    }

}
