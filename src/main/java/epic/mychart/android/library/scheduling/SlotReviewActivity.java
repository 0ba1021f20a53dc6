package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.Services.PostAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.ToastingLengthFilter;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An {@link Activity} that allows users of MyChart to review details regarding a potential appointment along with
 * appointment scheduling settings.
 */
public class SlotReviewActivity extends TitledMyChartActivity {

    protected static final String SLOT =
            "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_slot";
    protected static final String REASON_INDEX =
            "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_reason_index";
    private static final String EXTRA_ORIGIN =
            "epic.mychart.android.library.scheduling.SlotReviewActivity.EXTRA_ORIGIN";
    protected static final String PROVIDER_IDS =
            "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_provider_ids";
    /**
     * Maximum comment length in characters. It is also shown in the message when the limit is hit.
     */
    private static final int COMMENTS_LENGTH_MAX = 100;

    private Slot _slot;
    private long _reasonIndex;
    private HashMap<String, ArrayList<String>> _serIds;

    private PostAppointmentResponse _postAppointmentResponse;
    private SlotReviewInformation _slotReviewInfo;
    private ScheduleStartActivity.Origin _origin;

    // UI elements
    private int _iconSize;
    private View _contentView;
    private View _loadingView;
    private EditText _commentsView;
    private CustomButton _scheduleButton;
    private TextView _warningsView;
    private TextView _instructionsView;
    private TextView _departmentView;
    private TextView _phoneView;
    private TextView _phoneButton;
    private TextView _directionButton;
    private TextView _providerView;
    private TextView _directionsView;
    private TextView _visitView;
    private TextView _dateTimeView;

    /**
     * Return an {@link Intent} used to start an {@link SlotReviewActivity}.
     *
     * @param context        The {@link Context} used to create the {@link Intent}.
     * @param s              The {@link Slot} that the user wants to review.
     * @param reasonIndex    The index for the reason for visit that applies to this {@link Slot}.
     * @param providerSerIds The ids of the provider's with slots returned from searching for slots.
     * @param origin         The {@link ScheduleStartActivity.Origin Origin} of how the Scheduling flow has started.
     * @return intent An intent to use to start the next {@link SlotReviewActivity}.
     */
    public static Intent makeIntent(Context context, Slot s, long reasonIndex,
                                    HashMap<String, ArrayList<String>> providerSerIds, ScheduleStartActivity.Origin origin) {
        // Slot is put in as a Parcelable. The provider map and origin go in as Serializable extras
        // and are cast back in onCreate.
        Intent intent = new Intent(context, SlotReviewActivity.class);
        intent.putExtra(SLOT, s);
        intent.putExtra(REASON_INDEX, reasonIndex);
        intent.putExtra(PROVIDER_IDS, providerSerIds);
        intent.putExtra(EXTRA_ORIGIN, origin);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Get items from the intent
        _slot = intent.getParcelableExtra(SlotReviewActivity.SLOT);
        // Defaults to -1 when the extra is missing, and that value is sent as ReasonForVisitIndex.
        _reasonIndex = intent.getLongExtra(SlotReviewActivity.REASON_INDEX,
                -1);
        _origin = (ScheduleStartActivity.Origin)
                intent.getSerializableExtra(SlotReviewActivity.EXTRA_ORIGIN);
        // The map is keyed by provider ID with lists of department IDs, as commonXML reads it.
        _serIds =
                (HashMap<String, ArrayList<String>>) intent.getSerializableExtra(SlotReviewActivity.PROVIDER_IDS);

        _iconSize = (int) getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_sch_slot_review;
    }

    @Override
    protected void doLoad() {
        // Build XML
        String xml = reviewSlotXML();

        // Call server
        CustomAsyncTask<String> task = new CustomAsyncTask<>(
                new IAsyncListener<String>() {
                    @Override
                    public void onTaskCompleted(String xml) {
                        // A blank response or a parse that yields null leaves the loading view
                        // showing and nothing is displayed.
                        if (!StringUtils.isNullOrWhiteSpace(xml)) {
                            // Parse the contents
                            _slotReviewInfo = XmlUtil.parseObject(xml,
                                    "SlotReviewInformation", SlotReviewInformation.class);
                            if (_slotReviewInfo != null) {
                                displayData();
                            }

                        }
                    }

                    @Override
                    public void onTaskFailed(CallInformation objectError) {
                        handleFailedTask(objectError, true);
                    }

                });
        // No progress dialog, because the layout's loading view is shown until displayData swaps
        // in the content.
        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        task.post("scheduling/slotReview", xml, Session.getPatientIndex());
    }

    // Create the xml to send when reviewing the slot
    private String reviewSlotXML() {
        StringBuilder xml = new StringBuilder();

        xml.append(
                XmlUtil.writeRoot("SlotReviewRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));

        commonXML(xml);

        xml.append(
                XmlUtil.closeParent("SlotReviewRequest"));

        return xml.toString();
    }

    /**
     * Shared by the review and post requests, so both carry the same reason index, provider and
     * department list and slot. The slot XML is always appended last, after ProviderDepartments.
     */
    private void commonXML(StringBuilder xml) {
        xml.append(
                XmlUtil.writeTag("ReasonForVisitIndex", Long.toString(_reasonIndex)));
        xml.append(
                XmlUtil.writeTag("UseTeams", "false"));
        xml.append(
                XmlUtil.writeParent("ProviderDepartments"));

        // Keys are provider IDs and values are their department IDs. The order of
        // SlotRequestProvider elements follows HashMap iteration, which is not fixed, so it may
        // differ between runs.
        for (String ids : _serIds.keySet()) {
            xml.append(
                    XmlUtil.writeParent("SlotRequestProvider"));
            xml.append(
                    XmlUtil.writeTag("ProviderID", ids));
            xml.append(
                    XmlUtil.writeParent("Departments"));
            for (String depId : _serIds.get(ids)) {
                xml.append(
                        XmlUtil.writeParent("SlotDepartment"));
                xml.append(
                        XmlUtil.writeTag("ID", depId));
                // Only department IDs are known here, so Name is always written empty.
                xml.append(
                        XmlUtil.writeTag("Name", ""));
                xml.append(
                        XmlUtil.closeParent("SlotDepartment"));
            }
            xml.append(
                    XmlUtil.closeParent("Departments"));
            xml.append(
                    XmlUtil.closeParent("SlotRequestProvider"));
        }

        xml.append(
                XmlUtil.closeParent("ProviderDepartments"));

        _slot.toXML(xml);
    }

    // Create the xml to send when posting the slot
    private String postSlotXML(String comment) {
        StringBuilder xml = new StringBuilder();

        xml.append(
                XmlUtil.writeRoot("PostAppointmentRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));

        commonXML(xml);

        xml.append(
                XmlUtil.writeTag("Comments", "<![CDATA[" + comment.replace("]]>", "]]]]><![CDATA[>") + "]]>"));
        xml.append(
                XmlUtil.closeParent("PostAppointmentRequest"));

        return xml.toString();
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return _slotReviewInfo;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object object) {
        // Returns true only when a review was actually restored.
        _slotReviewInfo = (SlotReviewInformation) object;
        return _slotReviewInfo != null;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        // Create the content views to manipulate later
        _contentView = findViewById(R.id.SlotReview_Content);
        _loadingView = findViewById(R.id.SlotReview_Loading);

        _commentsView = (EditText) findViewById(R.id.SlotReview_Comments);
        _scheduleButton = (CustomButton) findViewById(R.id.SlotReview_Schedule);
        _warningsView = (TextView) findViewById(R.id.SlotReview_Warnings);
        _instructionsView = (TextView) findViewById(R.id.SlotReview_Instructions);
        _departmentView = (TextView) findViewById(R.id.SlotReview_Department);
        _phoneView = (TextView) findViewById(R.id.SlotReview_Phone_Text);
        _phoneButton = (TextView) findViewById(R.id.SlotReview_phoneTextButton);
        _providerView = (TextView) findViewById(R.id.SlotReview_Provider);
        _directionsView = (TextView) findViewById(R.id.SlotReview_Directions_Text);
        _directionButton = (TextView) findViewById(R.id.SlotReview_MapTextButton);
        _visitView = (TextView) findViewById(R.id.SlotReview_VisitType);
        _dateTimeView = (TextView) findViewById(R.id.SlotReview_DateTime);

        // Content stays hidden behind the loading view until displayData runs with a successful
        // review.
        _contentView.setVisibility(View.GONE);
        _loadingView.setVisibility(View.VISIBLE);
        this.setTitle("");

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme, icons and colors keep their layout defaults.
        if (theme != null) {
            UiUtil.setTextDrawableTop(this, _phoneButton, R.drawable.wp_icon_call, _iconSize,
                    theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            UiUtil.setTextDrawableTop(this, _directionButton, R.drawable.wp_icon_directions,
                    _iconSize,
                    theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));

            findViewById(R.id.SlotReview_Container).setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            _visitView.setTextColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            _dateTimeView.setTextColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        addListeners();
    }

    private void addListeners() {
        _commentsView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enable/disable the schedule button based on the availability of comments
                enableScheduleButton(canSchedule());
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // the keystroke.
                return false;
            }

        });

        // The text watcher covers changes that send no key events, such as paste or soft-keyboard
        // input. It also counts as user activity for the idle timer.
        _commentsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enable/disable the schedule button based on the availability of comments
                enableScheduleButton(canSchedule());
                // Reset the idle timer as the user has been active
                IdleTimer.resetTimer();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Prevent users from entering comments > COMMENTS_LENGTH_MAX. Yell if the user tries to.
        _commentsView.setFilters(
                new InputFilter[]{
                        new ToastingLengthFilter(this, COMMENTS_LENGTH_MAX,
                                this.getString(R.string.wp_slotreview_maxcommentslength, String.valueOf(COMMENTS_LENGTH_MAX))),
                        new CharacterSetInputFilter(this)
                }
        );

        _phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phonePressed(v);
            }
        });

        _phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phonePressed(v);
            }
        });

        _directionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directionsPressed(v);
            }
        });

        _directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directionsPressed(v);
            }
        });

        _scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schedulePressed(v);
            }
        });
    }

    // Determine if slot can be scheduled from this review page
    private boolean canSchedule() {
        // False until review info has loaded. When comments are required, whitespace-only text
        // does not count, so "   " still blocks scheduling.
        return _slotReviewInfo != null &&
                (!_slotReviewInfo.isCommentsRequired() || !StringUtils.isNullOrWhiteSpace(_commentsView.getText().toString()));
    }

    // Set the enablement of the schedule button
    private void enableScheduleButton(boolean enable) {
        _scheduleButton.setPseudoEnabled(enable);
    }

    @Override
    protected void displayData() {
        // If there is an error, display it and end the activity
        if (StringUtils.isNullOrWhiteSpace(_slotReviewInfo.getErrorCode())) {
            // The title stays empty, as set in setupBasicLayout, until the reason-for-visit name
            // arrives here.
            setTitle(_slotReviewInfo.getReasonForVisit().getName());
            _loadingView.setVisibility(View.GONE);
            _contentView.setVisibility(View.VISIBLE);

            // Change the enablement of the schedule button based on whether comments are required
            if (!_slotReviewInfo.isCommentsRequired()) {
                enableScheduleButton(true);
                _commentsView.setHint(R.string.wp_slotreview_comments);
            } else {
                enableScheduleButton(false);
                _commentsView.setHint(R.string.wp_slotreview_commentsrequired);
            }

            displayDateAndTime();
            displayResourceInfo();
            displayInstructions();
            displayWarnings();
        } else {
            // Something went wrong
            displayError();
        }
    }

    // Display an error and finish the activity
    private void displayError() {
        // Determine from the error code which string to use
        String error = _slotReviewInfo.getErrorCode();
        int errorStringId;

        // Codes are matched without regard to case. An unrecognized code passes -1 as the string
        // ID.
        if (error.equalsIgnoreCase("slottaken")) {
            errorStringId = R.string.wp_slotreview_slottaken;
        } else if (error.equalsIgnoreCase("duplicatevisit")) {
            errorStringId = R.string.wp_slotreview_duplicatevisit;
        } else if (error.equalsIgnoreCase("anotherappt")) {
            errorStringId = R.string.wp_slotreview_anotherappt;
        } else {
            errorStringId = -1;
        }

        // Display the error and finish
        displayOkAlertThenFinish(errorStringId);
    }

    // Display the warnings if there are any
    private void displayWarnings() {
        // Each warning goes on its own line. trim drops the trailing newline, so two warnings A
        // and B become "A\nB" in the formatted message.
        if (!_slotReviewInfo.getWarnings().isEmpty()) {
            StringBuilder warnings = new StringBuilder();

            // String together all of the warning strings
            for (String warn : _slotReviewInfo.getWarnings()) {
                warnings.append(translateWarning(warn)).append("\n");
            }

            String s = String.format(this.getString(R.string.wp_slotreview_warning), warnings.toString().trim());
            _warningsView.setText(s);
        } else {
            _warningsView.setVisibility(View.GONE);
        }
    }

    // Get the warning string for the specific error code
    private String translateWarning(String warning) {
        String text;

        // Known codes are matched without regard to case. Unknown warnings are shown to the user
        // as received.
        if (warning.equalsIgnoreCase("referralrequired")) {
            text = this.getString(R.string.wp_slotreview_referralrequired);
        } else if (warning.equalsIgnoreCase("servicenotcovered")) {
            text = this.getString(R.string.wp_slotreview_servicenotcovered);
        } else if (warning.equalsIgnoreCase("provoutofnetwork")) {
            text = this.getString(R.string.wp_slotreview_provoutofnetwork);
        } else {
            text = warning;
        }

        return text;
    }

    // Display the scheduling instructions
    private void displayInstructions() {
        if (StringUtils.isNullOrWhiteSpace(_slotReviewInfo.getSchedulingInstructions())) {
            // With no instructions, the whole card is hidden, not just its text.
            findViewById(R.id.SlotReview_InstructionsCard).setVisibility(View.GONE);
        } else {
            _instructionsView.setText(_slotReviewInfo.getSchedulingInstructions());
        }
    }

    // Display the information associated with the resource provider
    private void displayResourceInfo() {
        // Only the first resource is used, and it must be an
        // AppointmentResourceWithDepartmentDetails, or the cast throws ClassCastException.
        if (_slotReviewInfo.getResources() == null || _slotReviewInfo.getResources().size() <= 0) {
            // Hide all the views if there is no resource information
            _visitView.setVisibility(View.GONE);
            _departmentView.setVisibility(View.GONE);
            _phoneView.setVisibility(View.GONE);
            _phoneButton.setVisibility(View.GONE);
            _directionsView.setVisibility(View.GONE);
            _directionButton.setVisibility(View.GONE);
            _providerView.setVisibility(View.GONE);
        } else {
            AppointmentResourceWithDepartmentDetails resourceInfo =
                    _slotReviewInfo.getResources().get(0);

            Department department = resourceInfo.getDepartment();
            Provider provider = resourceInfo.getProvider();

            // Show reason for visit visible if it is present
            String visitType = _slotReviewInfo.getReasonForVisit().getName();
            GenericUtil.showIfPresent(_visitView, visitType);

            // Show the department name if it is present
            String deptName = department.getName();
            GenericUtil.showIfPresent(_departmentView, deptName);

            // Hide directions if the department address is not present
            String address = department.getAddress().toString();
            // A blank address hides both the address text and the map button, so directions can't
            // be requested without one.
            if (!StringUtils.isNullOrWhiteSpace(address)) {
                _directionsView.setText(address);
                _directionsView.setVisibility(View.VISIBLE);
                _directionButton.setVisibility(View.VISIBLE);
            } else {
                _directionsView.setVisibility(View.GONE);
                _directionButton.setVisibility(View.GONE);
            }

            // Hide phone information if it is not present
            String deptPhone = department.getPhone();
            // A blank phone number hides both the number and the call button.
            if (!StringUtils.isNullOrWhiteSpace(deptPhone)) {
                _phoneView.setText(deptPhone);
                _phoneView.setVisibility(View.VISIBLE);
                _phoneButton.setVisibility(View.VISIBLE);
            } else {
                _phoneView.setVisibility(View.GONE);
                _phoneButton.setVisibility(View.GONE);
            }

            ProviderImageView providerImageView = (ProviderImageView) findViewById(R.id.SlotReview_Providerphoto);

            // Hide provider information if it is not present
            if (provider != null) {
                displayProviderInfo(provider, providerImageView);
            } else {
                _providerView.setVisibility(View.GONE);
                providerImageView.setVisibility(View.GONE);
            }
        }
    }

    // If provider information is available, display it
    private void displayProviderInfo(Provider provider, ProviderImageView providerImageView) {
        GenericUtil.showIfPresent(_providerView, provider.getName());
        // The photo view is shown only when an image can be loaded. The provider name is handled
        // separately and may show without a photo.
        if (ProviderImageView.canLoadProviderImage(provider)) {
            providerImageView.setVisibility(View.VISIBLE);
            providerImageView.setProviderImage(provider, provider.getName());
        } else {
            providerImageView.setVisibility(View.GONE);
        }
    }

    // Display the date and time of the slot
    private void displayDateAndTime() {
        // Both date and time are required. If either is missing, the whole date-time line is
        // hidden.
        if (_slotReviewInfo.getTime() == null || _slotReviewInfo.getDate() == null) {
            // Hide the area if a date and time is not present
            _dateTimeView.setVisibility(View.GONE);
        } else {
            // Display the date and time in the format described by the string
            String day = DateUtil.dateToString(null, _slotReviewInfo.getDate(),
                    DateUtil.DateFormatType.FULL);
            String time = DateUtil.dateToString(null, _slotReviewInfo.getTime(),
                    DateUtil.DateFormatType.TIME);
            String date = getString(R.string.wp_slotreview_datetime, day, time);

            _dateTimeView.setText(date);
        }
    }

    @Override
    protected boolean isDataReady() {
        return _slotReviewInfo != null;
    }

    /**
     * Call the server to schedule the selected {@link Slot} for the {@link Patient}.
     *
     * @param view The {@link View} element that initiated the call.
     */
    public void schedulePressed(View view) {
        // Check if requirements for scheduling are met
        if (!canSchedule()) {
            displayOkAlert(R.string.wp_slotreview_commentsrequired);
        } else {
            CustomAsyncTask<String> task = new CustomAsyncTask<>(this,
                    getString(R.string.wp_slotreview_scheduling),
                    new IAsyncListener<String>() {
                        @Override
                        public void onTaskCompleted(String xml) throws Throwable {
                            _postAppointmentResponse = new PostAppointmentResponse();
                            _postAppointmentResponse.parse(XmlUtil.getParser(xml), "PostAppointmentInformation");
                            // On success, navigation uses the CSN from the response. A timeout and
                            // any other failure each get their own alert, and the user stays on
                            // this page.
                            if (_postAppointmentResponse.isSuccess()) {
                                completeAppointment(_postAppointmentResponse.getCSN());
                            } else {
                                // Determine which error message to use
                                if (_postAppointmentResponse.isDidTimeout()) {
                                    displayOkAlert(R.string.wp_slotreview_didtimeout);
                                } else {
                                    displayOkAlert(R.string.wp_slotreview_schedulefailed);
                                }
                            }
                        }

                        @Override
                        public void onTaskFailed(CallInformation objectError) {
                            handleFailedTask(objectError, false);
                        }

                    });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            // The comment text is sent as typed, and postSlotXML escapes any CDATA terminator in
            // it.
            task.post("scheduling/post", postSlotXML(_commentsView.getText().toString()), Session.getPatientIndex());
        }
    }

    /**
     * Show maps to the {@link Department} associated with this {@link Slot}.
     *
     * @param view The {@link View} element that initiated the call.
     */
    public void directionsPressed(View view) {
        UiUtil.viewPop(view);
        // Directions are requested only when at least one resource exists, using the first
        // resource's department address.
        if (_slotReviewInfo.getResources() != null &&
                !_slotReviewInfo.getResources().isEmpty()) {
            AppointmentResourceWithDepartmentDetails resourceInfo =
                    _slotReviewInfo.getResources().get(0);

            Department department = resourceInfo.getDepartment();
            String address = department.getAddress().toString();

            GenericUtil.getDirectionsToAddress(this, address, "for scheduling appointment", view);
        }
    }

    /**
     * Call the {@link Department} associated with this {@link Slot}.
     *
     * @param view The {@link View} element that initiated the call.
     */
    public void phonePressed(View view) {
        UiUtil.viewPop(view);
        AppointmentResourceWithDepartmentDetails resourceInfo =
                _slotReviewInfo.getResources().get(0);

        Department department = resourceInfo.getDepartment();
        String deptPhone = department.getPhone();
        GenericUtil.makeCall(this, deptPhone);
    }

    // Tell the user that an appointment has been scheduled. Return to the appropriate entry
    // point once the user acknowledges the message.
    private void completeAppointment(String csn) {
        // Show a toast that the appointment has been scheduled
        int duration = Toast.LENGTH_LONG;
        // The toast is shown before navigating and stays visible after this activity goes away.
        Toast toast = Toast.makeText(this, getString(R.string.wp_slotreview_scheduled), duration);
        toast.show();

        // A new appointment makes any cached arrival info stale, so mark it out of date before
        // leaving.
        AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);

        Intent intent;
        // _origin must be non-null here, because switching on a null enum throws
        // NullPointerException. Any origin without a case leaves intent null and just finishes
        // this activity.
        switch (_origin) {
            case APPOINTMENTS_ACTIVITY:
                // Move the user to the appointment details page for this appointment
                intent = AppointmentListFragment.makeAppointmentsListComponentActivityIntent(this, csn);
                break;
            case MAIN_ACTIVITY:
                // Move the user to the main page
                intent = MyChartManager.getMainActivityIntentInternal(this);
                break;
            case LIBRARY:
                // Return the user to entry point page where search was initiated
                intent = ScheduleStartActivity.makeCompleteIntent(this, csn, _origin);
                break;
            default:
                intent = null;
                break;
        }

        // Deposit user at the appropriate page if it makes sense
        if (intent != null) {
            // With CLEAR_TOP, if the target activity is already on the back stack, the activities
            // above it, including this one, are finished rather than stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // End activity
            finish();
        }
    }

    @Override
    protected void packInstanceState(Bundle outState) {
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }
}
