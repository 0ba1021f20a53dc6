package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.CancelReason;
import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.appointments.Services.CancelAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.NoDefaultDropdown;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientDisplayManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.ToastingLengthFilter;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity for cancelling/requesting cancellation of an appointment.
 */
public class CancelAppointmentActivity extends TitledMyChartActivity
{
    private static final String PARCEL_SELECTEDREASON = "PARCEL_SELECTEDREASON";
    /**
     * Enforced on typed text by the ToastingLengthFilter in setupLayout, whose warning message has
     * "254" formatted into it.
     */
    private static final int MAX_COMMENT_LENGTH = 254;

    /**
     * Creates an intent for this Activity (includes required extras).
     * @param context The intent's context, used to create the intent.
     * @param appointmentToCancel The appointment that is to be cancelled or have
     * cancellation requested.
     * @param isDirectCancellation Cancel the appointment directly or request cancellation?
     * @return The newly created intent.
     */
    public static Intent makeIntent(Context context, Appointment appointmentToCancel, boolean isDirectCancellation)
    {
        // These extra keys must match what onCreate reads: "appointment" and "isDirCancel".
        Intent retVal = new Intent(context, CancelAppointmentActivity.class);
        retVal.putExtra("appointment", appointmentToCancel);
        retVal.putExtra("isDirCancel", isDirectCancellation);
        return retVal;
    }

    private Appointment _appointment;
    private List<CancelReason> _reasons;
    private boolean _direct; // Is this a Direct Cancellation or a Cancellation Request?
    private int _selectedReason = -1; // For restoring the selected reason.
    private boolean _dataDisplayed;
    private LinkedAppointments _cancellationDetails;
    private boolean _dataLoaded;
    /**
     * Dats sent in the cancel XML and returned to the caller on success. doLoad fills it for the
     * request flow; setupLinkedAppointmentList refills it for the direct flow.
     */
    private final ArrayList<String> _appointmentDatsToCancel = new ArrayList<>();

    /**
     * For packing and unpacking the non-configuration instance.
     */
    private boolean _instanceStateRestored;
    private boolean _nonConfigStateRestored;

    private View _cancelLoader;
    private View _cancelContainer;
    private TextView _cancelPretext;
    private NoDefaultDropdown _reasonsDropDown;
    private EditText _txtComments;
    private CustomButton _cancelButton;
    private LinearLayout _linkedAppointmentRoot;
    private TextView _linkedAppointmentsHeaderLabel;
    private LinearLayout _linkedAppointmentsRowContainer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get values from extras
        boolean didDirectCancelrequest = false;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            _appointment = extras.getParcelable("appointment");
            didDirectCancelrequest = extras.getBoolean("isDirCancel");
        }

        // The "appointment" extra must be present, since _appointment is dereferenced here without
        // a null check. Direct cancellation needs the caller to ask for it, and either the
        // APPTDIRCANCEL feature or an external appointment that allows direct cancel. Otherwise
        // the screen runs as a cancellation request.
        _direct =
                (Session.isFeatureEnabled("APPTDIRCANCEL") ||
                        (_appointment.isExternal() && _appointment.isCancelDirectAllowed())) &&
                        didDirectCancelrequest;

        if (!Session.isFeatureEnabled("APPTCANCEL") &&
                !Session.isFeatureEnabled("APPTDIRCANCEL") &&
                !_appointment.isExternal() &&
                (_appointment.isCancelDirectAllowed() ||
                        _appointment.isCancelRequestAllowed()))
        {
            finish();
            return;
        }

        // Set the cancellation result to false.
        setResult(RESULT_CANCELED, new Intent());
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.customactivities.TitledMyChartActivity#layoutID()
     */
    @Override
    protected int layoutID()
    {
        return R.layout.wp_apt_cancel_appointment;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // This is audited under the direct-cancel log type in both the direct and the request
            // flow.
            GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.AppointmentDirCancel, AuditLogItem.CommandActionType.Put, "did not cancel"));
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doLoad()
    {
        // The list is rebuilt on every load. In the request flow a composite sends its component
        // Dats and nothing else, while a plain appointment sends only its own Dat.
        _appointmentDatsToCancel.clear();

        // The direct flow stays behind the loader until the server details arrive and displayData
        // runs. The request flow shows the form at once.
        if (_direct)
        {
            loadCancellationDetails();
        }
        else
        {
            _cancelLoader.setVisibility(View.GONE);
            _cancelContainer.setVisibility(View.VISIBLE);

            if (_appointment.isCompositeAppointment())
            {
                List<String> linkedDats = ListUtil.map(_appointment.getComponentAppointments(), new ListUtil.IMapping<Appointment, String>() {
                    @Override
                    public String map(Appointment a) {
                        return a.getDat();
                    }
                });
                _appointmentDatsToCancel.addAll(linkedDats);
            }
            else
            {
                _appointmentDatsToCancel.add(_appointment.getDat());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#packInstanceState()
     */
    @Override
    protected void packInstanceState(Bundle bundle)
    {
        // -1 is stored while the dropdown does not exist yet. It is the same "nothing selected"
        // value that tryCancellation and doCancelTask test for.
        int selectedItem = _reasonsDropDown != null ? _reasonsDropDown.getSelected() : -1;
        bundle.putInt(PARCEL_SELECTEDREASON, selectedItem);
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#unpackInstanceState(android.os.Bundle)
     */
    @Override
    protected void unpackInstanceState(Bundle inState)
    {
        // pack always writes this key, so the restored value is either a dropdown index or -1.
        _selectedReason = inState.getInt(PARCEL_SELECTEDREASON);
        _instanceStateRestored = true;
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#packNonConfigurationInstance()
     */
    @Override
    protected Object packNonConfigurationInstance()
    {
        // Keeps the downloaded cancellation details across a configuration change, so the direct
        // flow does not call the server again. In the request flow this is null.
        return _cancellationDetails;
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#unpackNonConfigurationInstance(java.lang.Object)
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object inState)
    {
        // Reports true only when a LinkedAppointments object was retained. It still needs
        // _instanceStateRestored before isDataReady accepts it.
        if (inState != null)
        {
            _cancellationDetails = (LinkedAppointments)inState;
            _nonConfigStateRestored = true;
        }

        return _nonConfigStateRestored;
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#setupBasicLayout()
     */
    @Override
    protected void setupBasicLayout()
    {
        View root = findViewById(R.id.wp_cancel_root);

        // Get all relevant layouts/views
        _cancelLoader = findViewById(R.id.wp_cancelAppt_loadingDialog);
        _cancelContainer = findViewById(R.id.wp_cancel_views);

        TextView reasons = (TextView)findViewById(R.id.CancelAppt_Reasons);
        _reasonsDropDown = new NoDefaultDropdown<String>(reasons, R.string.wp_cancelappt_selectcancelreason);
        _cancelPretext = (TextView)findViewById(R.id.CancelAppt_CancelPretext);
        _txtComments = (EditText)findViewById(R.id.CancelAppt_MessageBody);

        // For 5.0 and higher, use a styled border
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            _txtComments.setBackgroundResource(R.drawable.wp_text_area_border);

            // Add a tinted border
            GradientDrawable activeGradient = (GradientDrawable) _txtComments.getBackground();
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

            if(theme != null)
            {
                activeGradient.setStroke(1, theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
        }

        _txtComments.addTextChangedListener(this);
        _cancelButton = (CustomButton)findViewById(R.id.CancelAppt_CancelButton);

        _linkedAppointmentRoot = (LinearLayout) findViewById(R.id.wp_linked_appointments_root);
        _linkedAppointmentsHeaderLabel = (TextView) findViewById(R.id.wp_linked_appointments_header_label);
        _linkedAppointmentsRowContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);

        // Set theme if any
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            root.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            _cancelContainer.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        setupLayout();
        setupListeners();
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#displayData()
     */
    @Override
    protected void displayData()
    {
        if (_direct)
        {
            setupDirectCancellationLayout();
            _dataLoaded = true;
        }
        else
        {
            doLoad();
        }

        // Display the finished layout.
        _cancelLoader.setVisibility(View.GONE);
        _cancelContainer.setVisibility(View.VISIBLE);

        // Restore the selected item.
        _reasonsDropDown.setSelected(_selectedReason);
        _dataDisplayed = true;
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#isDataDisplayed()
     */
    @Override
    protected boolean isDataDisplayed()
    {
        return _dataDisplayed;
    }

    /*
     * (non-Javadoc)
     * @see epic.mychart.android.library.general.MyChartActivity#isDataReady()
     */
    @Override
    protected boolean isDataReady()
    {
        // In the direct flow, data counts as ready either after a fresh load, or when both the
        // saved instance state and the retained LinkedAppointments came back. The request flow
        // downloads nothing, so it needs only the instance state.
        return (_direct &&
                ((_nonConfigStateRestored && _instanceStateRestored) || _dataLoaded)) ||
               (!_direct && _instanceStateRestored);
    }

    /**
     * Constructs the XML for webservice calls to the server to cancel an appointment.
     * @param cancelReasonId The ID of the selected cancellation reason, if any.
     * @param comment The comment to the cancellation request, if any.
     * @return String The XML that contains all the information for the cancellation request.
     */
    private String buildCancelXml(String cancelReasonId, String comment)
    {
        // The empty string is returned after a build failure has already been reported through
        // handleFailedTask.
        String result =  "";
        try
        {
            CustomXmlSerializer xmlBuilder = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2010_Service);
            xmlBuilder.startDocument();
            //expected format:
            //<CancelAppointment>
            //	<Appointments>
            //		<AppointmentToRequestCancel>
            //			<Dat>Appt Dat</Dat>
            //		</AppointmentToRequestCancel>
            //		....
            //	</Appointments>
            //	<Reason>ID of selected cancel reason</Reason> OPTIONAL!!!!
            //	<Comment>Comment to the request</Comment>
            //	<IsExternal>true/false</IsExternal>
            //	<OrganizationId>Organization ID</OrganizationId>
            //	<SeparateMessages>true/false</SeparateMessages>
            //	<CancellationSubject>Email subject</CancellationSubject> Only for CancelRequest
            //</CancelAppointment>
            xmlBuilder.startTag("CancelAppointment");

            //<Appointments>
            xmlBuilder.startTag("Appointments");
            // One AppointmentToRequestCancel element is written per Dat, in list order. An empty
            // list yields an empty Appointments element.
            for(String dat : _appointmentDatsToCancel)
            {
                xmlBuilder.startTag("AppointmentToRequestCancel");
                xmlBuilder.writeTag("Dat", dat);
                xmlBuilder.endTag("AppointmentToRequestCancel");
            }
            xmlBuilder.endTag("Appointments");

            //<Reason>cancellation reason ID goes here</Reason>
            xmlBuilder.writeTag("Reason", cancelReasonId);
            //<Comment>comments go here</Comment>
            xmlBuilder.writeTag("Comment", comment);
            //<IsExternal> true / false </IsExternal>
            xmlBuilder.writeTag("IsExternal", Boolean.toString(_appointment.isExternal()));
            xmlBuilder.writeTag("OrganizationId", _appointment.getOrganizationInfo().getOrganizationID());
            // SeparateMessages is true exactly when the appointment is a composite.
            xmlBuilder.writeTag("SeparateMessages", Boolean.toString(_appointment.isCompositeAppointment()));

            // The subject is sent only with cancellation requests.
            if (!_direct)
            {
                //<CancellationSubject>Email subject goes here</CancellationSubject>
                // Don't need this tag for direct cancellations.
                xmlBuilder.writeTag("CancellationSubject", getString(R.string.wp_appointment_cancel_request_subject));
            }

            xmlBuilder.endTag("CancelAppointment");
            xmlBuilder.endDocument();

            result = xmlBuilder.toString();

        }
        catch(Exception ex)
        {
            CallInformation callInfo = new CallInformation();
            callInfo.setException(ex);
            handleFailedTask(callInfo, false);
        }
        return result;
    }

    /**
     * Does the initial set up for this view, and completely populates fixed layout items.
     * Things set up here will not need to be ajusted or re-set for this view in the future.
     */
    private void setupLayout()
    {
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        // Cancellation warning caption
        String cancelDetails = CustomStrings.get(this, CustomStrings.StringType.DirectCancelWorkflowPreText);
        // The pre-text warning is shown only for non-external appointments, and only when the
        // organization's custom string is not blank.
        if(!StringUtils.isNullOrWhiteSpace(cancelDetails) && !_appointment.isExternal())
        {
            _cancelPretext.setText(cancelDetails);
            _cancelPretext.setVisibility(View.VISIBLE);
        }
        else
        {
            _cancelPretext.setVisibility(View.GONE);
        }

        if (LocaleUtil.isRightToLeft(this))
        {
            // Lay out the warning caption right-to-left.
            _cancelPretext.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Fill the basic appointment information
        TextView apptTitle = (TextView)findViewById(R.id.CancelAppt_ApptTitle);
        apptTitle.setText(_appointment.getVisitTypeNameStringInfo().getString(this));
        TextView providerName = (TextView)findViewById(R.id.CancelAppt_ProviderName);
        GenericUtil.showIfPresent(providerName, _appointment.getPrimaryProvider() != null ? _appointment.getPrimaryProvider().getName() : null);
        TextView dateLabel = (TextView)findViewById(R.id.CancelAppt_DateLabel);
        Date apptDate = _appointment.getDate();
        String dateStr = null;

        if(apptDate != null)
        {
            // ED Visit date
            if(_appointment.isUpcomingED())
            {
                dateStr = getString(R.string.wp_ed_visit_expected_date, DateUtil.dateToString(this, apptDate, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, _appointment.getFormattingTimeZone()));
            }
            else
            {
                dateStr = AppointmentDisplayManager.shouldDisplayDate(_appointment) ? DateUtil.dateToString(this, apptDate, DateUtil.DateFormatType.FULL, _appointment.getFormattingTimeZone()) : null;
            }
        }

        GenericUtil.showIfPresent(dateLabel, dateStr);

        TextView timeLabel = (TextView)findViewById(R.id.CancelAppt_TimeLabel);
        // No time is shown for an upcoming ED visit. An arrive-by string is shown when only the
        // arrival time is to be displayed; otherwise the start time is shown.
        String time = _appointment.isUpcomingED() ? null : _appointment.isShowOnlyArrivalTime() ? AppointmentDisplayManager.getArrivalByString(this, _appointment) : AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(this, _appointment);
        GenericUtil.showIfPresent(timeLabel, time);

        TextView departmentLabel = (TextView)findViewById(R.id.CancelAppt_DepartmentLabel);
        String departmentName = AppointmentDisplayManager.shouldDisplayDepartment(_appointment) && _appointment.getPrimaryDepartment() != null ? _appointment.getPrimaryDepartment().getName() : null;
        GenericUtil.showIfPresent(departmentLabel, departmentName);

        // The length filter runs first and shows the warning toast; the character-set filter runs
        // after it.
        _txtComments.setFilters(new InputFilter[] {
                new ToastingLengthFilter(this,
                        MAX_COMMENT_LENGTH,
                        String.format(getString(R.string.wp_cancelappt_commentmaxlengthwarning), String.valueOf(MAX_COMMENT_LENGTH))),
                new CharacterSetInputFilter(this)
        });


        if (_appointment.isUpcomingED())
        {
            // Show ED cancel button title if needed
            _cancelButton.setText(R.string.wp_visit_cancel_button_caption);
        }
        else
        {
            // Cancelling "Appointments" / Requesting cancelation of "Appointments"
            int numberOfAppointments = (!_appointment.isCompositeAppointment()) ? 1 : _appointment.getComponentAppointments().size();
            _cancelButton.setText(getResources().getQuantityString(R.plurals.wp_appointment_cancel_appointment_button_title, numberOfAppointments));
        }


        // A request needs no server data, so the button and the comment box are made available at
        // once.
        if (!_direct)
        {
            // Enable Cancel button and make comment body visible.
            setCancelButtonEnabled(true);
            _txtComments.setVisibility(View.VISIBLE);
        }
        else
        {
            // Don't enable the cancel button until all the data has been downloaded.
            setCancelButtonEnabled(false);
        }

        // Set theme if any
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            int color = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            apptTitle.setTextColor(color);
            providerName.setTextColor(color);
            _cancelPretext.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    /**
     * Adjusts the layout so that it is ready for the user to complete cancelling the appointment.  Only for Direct Cancellation.
     */
    private void setupDirectCancellationLayout()
    {
        // Now that the cancel reasons list response has come back, evaluate the layout to match the result from the server.

        // Show the comment box if it is allowed.
        if(_cancellationDetails.allowComments())
        {
            // Comment box has already been added.
            _txtComments.setVisibility(View.VISIBLE);
        }

        // Check if we require a reason and initially adjust the Cancel Button enabled status accordingly.
        if (!_cancellationDetails.isCancelReasonRequired())
        {
            // Reason is not required -- allow cancellation.
            setCancelButtonEnabled(true);
        }
        else
        {
            // Reason is REQUIRED -- cancellation is disabled.
            _reasonsDropDown.getButton().setText(R.string.wp_cancelappt_selectcancelreasonrequired);
            // When a reason is required, the button stays disabled until a dropdown choice enables
            // it.
            setCancelButtonEnabled(false);
        }

        // This rebuilds _appointmentDatsToCancel for the direct flow, replacing what doLoad did
        // not fill.
        setupLinkedAppointmentList();

        // If there are cancellation reasons, complete/display their section of the UI.
        if (_cancellationDetails.getCancelReasons() != null)
        {
            // _reasons is only assigned when the server returned a reason list. doCancelTask reads
            // it only after a selection has been made, which requires the list.
            _reasons = _cancellationDetails.getCancelReasons().getObjectList();

            // If there are reasons, display the section for them - INCLUDING the label
            if (_reasons.size() > 0)
            {
                // An empty first reason may be included with the reasons list.
                // Strip it out if it's there.
                if (_reasons.get(0).getName().length() == 0)
                {
                    // Only the first entry is checked for a blank name. getName() must not be null
                    // here, or length() throws.
                    _reasons.remove(0);
                }

                // Collect all the cancel reason names
                List<String> reasonList = new ArrayList<>(_cancellationDetails.getCancelReasons().getObjectList().size());
                // Reason names are taken from _reasons after the blank first entry has been
                // stripped. This keeps dropdown positions aligned with _reasons indices, which
                // doCancelTask relies on when it looks up the selected reason's ID.
                for (CancelReason reason : _reasons)
                {
                    reasonList.add(reason.getName());
                }

                _reasonsDropDown.setItems(reasonList);

                // Open the dropdown when its button is clicked.
                _reasonsDropDown.getButton().setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        _reasonsDropDown.onClick(CancelAppointmentActivity.this, view);
                    }
                });

                // After choosing a valid reason, enable the Cancel Button.
                _reasonsDropDown.setOnClickListener(new View.OnClickListener()
                {
                    // Choosing any listed reason enables the cancel button, which satisfies the
                    // required-reason rule.
                    @Override
                    public void onClick(View view)
                    {
                        setCancelButtonEnabled(true);
                    }
                });

                //make the reason section visible
                final View layoutReason = findViewById(R.id.wp_reason_root);
                layoutReason.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupLinkedAppointmentList()
    {
        // For composite appointments, the component appointments come from the appointment itself;
        // linked appointments from the cancellation details are added only if not already among them.

        final ObjectList<Appointment> linkedAppointmentsList = _cancellationDetails.getLinkedAppointments();
        // A missing linked list is treated as empty, so only the composite's own components, if
        // any, are shown.
        ArrayList<Appointment> linkedAppointments = new ArrayList<>();
        if (linkedAppointmentsList != null)
        {
            linkedAppointments.addAll(linkedAppointmentsList.getObjectList());
        }

        // The cleared list is rebuilt for the direct flow from the loaded details. Without the
        // clear, a second displayData would send duplicate Dats. Example: a plain appointment A
        // with linked B and C gives Dats [A, B, C], but only B and C are listed as rows, with the
        // header count "2".
        _appointmentDatsToCancel.clear();
        final ArrayList<Appointment> linkedAppointmentsToDisplay = new ArrayList<>();

        // For a composite with components X and Y, and linked appointments Y and Z, both the rows
        // and the Dats become [X, Y, Z], in that order.
        if (_appointment.isCompositeAppointment())
        {
            // Add all the component appointments of the composite.
            linkedAppointmentsToDisplay.addAll(_appointment.getComponentAppointments());

            // Add all from the linked appointments list that we did not already acknowledge from above.
            final List<Appointment> allAppointmentsNotAlreadyCovered = ListUtil.filter(linkedAppointments, new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment object)
                {
                    // contains() compares with Appointment.equals, so this de-duplication only
                    // works as far as equals matches a component against the server's linked copy.
                    return !linkedAppointmentsToDisplay.contains(object);
                }
            });
            linkedAppointmentsToDisplay.addAll(allAppointmentsNotAlreadyCovered);

            // Map to the dats
            final List<String> compositeComponentAppointmentDats = ListUtil.map(linkedAppointmentsToDisplay, new ListUtil.IMapping<Appointment, String>()
            {
                @Override
                public String map(Appointment appointment)
                {
                    return appointment.getDat();
                }
            });
            // add to list of stuff to cancel.
            _appointmentDatsToCancel.addAll(compositeComponentAppointmentDats);
        }
        else
        {
            // Add all of the linked appointments that came from the service response.
            linkedAppointmentsToDisplay.addAll(linkedAppointments);


            // Add the appointment itself as the first item in the list to be canceled.
            _appointmentDatsToCancel.add(_appointment.getDat());
            // Add all linked dats to new list.
            final List<String> compositeComponentAppointmentDats = ListUtil.map(linkedAppointments, new ListUtil.IMapping<Appointment, String>() {
                @Override
                public String map(Appointment a)
                {
                    return a.getDat();
                }
            });
            // Add to list of stuff to cancel.
            _appointmentDatsToCancel.addAll(compositeComponentAppointmentDats);
        }

        // The whole linked section is hidden when there is nothing to list, which includes a plain
        // appointment with no linked ones.
        if (linkedAppointmentsToDisplay.size() > 0)
        {
            // Make the Linked Appointment section visible.
            _linkedAppointmentRoot.setVisibility(View.VISIBLE);

            // Set up the header label.
            _linkedAppointmentsHeaderLabel.setText(getString(R.string.wp_linked_appointment_cancellation_related_text, Integer.toString(linkedAppointmentsToDisplay.size())));
            // Set up the list.
            final LinearLayout linkedAppointmentsRowContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);

            for (Appointment appointment : linkedAppointmentsToDisplay)
            {
                linkedAppointmentsRowContainer.addView(createLinkedAppointmentRowView(linkedAppointmentsRowContainer, appointment), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // by default collapse the list.
            linkedAppointmentsRowContainer.setVisibility(View.GONE);

            // When user clicks on label, animate expanding or collapsing the list item
            _linkedAppointmentsHeaderLabel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The toggle is keyed on GONE, which collapse sets only when its animation
                    // reaches 0. A click during a collapse therefore collapses again rather than
                    // expanding.
                    if (linkedAppointmentsRowContainer.getVisibility() == View.GONE)
                    {
                        expandLinkedAppointmentsSection();
                    }
                    else
                    {
                        collapseLinkedAppointmentsSection();
                    }
                }
            });
        }
        else
        {
            // Make the Linked Appointment section INVISIBLE if there were no linked appointments.
            _linkedAppointmentRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Create an inflated version of a linked appointment
     * @param parent the parent container
     * @param a the appointment we want to display
     * @return the view for the appointment.
     */
    private View createLinkedAppointmentRowView(LinearLayout parent, Appointment a)
    {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.wp_list_item, parent, false);

        TextView titleTV = (TextView) view.findViewById(R.id.ListItem_Title);
        TextView subtitleTV = (TextView) view.findViewById(R.id.ListItem_SubTitle);
        TextView dateTV = (TextView) view.findViewById(R.id.ListItem_Date);

        // Make sure all the row labels are visible.
        titleTV.setVisibility(View.VISIBLE);
        subtitleTV.setVisibility(View.VISIBLE);
        dateTV.setVisibility(View.VISIBLE);

        titleTV.setText(a.getVisitTypeNameStringInfo().getString(getApplicationContext()));
        if (a.getPrimaryProvider() != null)
        {
            subtitleTV.setText(a.getPrimaryProvider().getName());
        }
        dateTV.setText(DateUtil.dateToString(view.getContext(), a.getDate(), DateUtil.DateFormatType.RELATIVE));

        return view;
    }

    public void collapseLinkedAppointmentsSection()
    {
        // Animates from the current height to 0 over 250 ms. At 0 the view is set to GONE, which
        // is the state the header click handler checks to decide the next toggle.
        ValueAnimator linkedAppointmentAnimator = ValueAnimator.ofInt(_linkedAppointmentsRowContainer.getHeight(), 0);

        linkedAppointmentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int h = (Integer) valueAnimator.getAnimatedValue();
                _linkedAppointmentsRowContainer.getLayoutParams().height = h;
                _linkedAppointmentsRowContainer.requestLayout();
                if (h == 0)
                {
                    _linkedAppointmentsRowContainer.setVisibility(View.GONE);
                }
            }
        });

        linkedAppointmentAnimator.setDuration(250);
        linkedAppointmentAnimator.start();
    }

    public void expandLinkedAppointmentsSection()
    {
        // The container is made visible first and then measured at its full content height, so the
        // animation runs from 0 up to that height.
        _linkedAppointmentsRowContainer.setVisibility(View.VISIBLE);
        final int finalExpandedHeight = getExpandedHeightLinkedAppointmentSection();
        ValueAnimator linkedAppointmentAnimator = ValueAnimator.ofInt(0, finalExpandedHeight);

        linkedAppointmentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int h = (Integer) valueAnimator.getAnimatedValue();
                _linkedAppointmentsRowContainer.getLayoutParams().height = h;
                _linkedAppointmentsRowContainer.setVisibility(View.VISIBLE);
                _linkedAppointmentsRowContainer.requestLayout();
                // ValueAnimator ends exactly on its end value, so this branch runs once, on the
                // last frame.
                if (h == finalExpandedHeight)
                {
                    // at the end of the animation reset the layout params so autoheight will work if
                    // the orientation changes.
                    _linkedAppointmentsRowContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        });

        linkedAppointmentAnimator.setDuration(250);
        linkedAppointmentAnimator.start();
    }

    private int getExpandedHeightLinkedAppointmentSection()
    {
        // Measures with the root's exact width less its padding, and an unspecified height, so the
        // result is the container's natural full height. If the root has not been laid out yet,
        // the width is 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(_linkedAppointmentRoot.getWidth(), View.MeasureSpec.EXACTLY);
        // Guards the getLayoutParams().width read below when the container has no layout params.
        if (_linkedAppointmentsRowContainer.getLayoutParams() == null)
        {
            _linkedAppointmentsRowContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int desiredWidth = ViewGroup.getChildMeasureSpec(widthSpec, _linkedAppointmentRoot.getPaddingLeft() + _linkedAppointmentRoot.getPaddingRight(), _linkedAppointmentsRowContainer.getLayoutParams().width);
        _linkedAppointmentsRowContainer.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
        return _linkedAppointmentsRowContainer.getMeasuredHeight();
    }

    /**
     * Helper method to enable/disable the cancel button.
     * @param isEnabled whether the button should be enabled or not
     */
    private void setCancelButtonEnabled(boolean isEnabled)
    {
        _cancelButton.setPseudoEnabled(isEnabled);
    }

    /**
     * Hook up listeners for the various buttons and fields in the layout.
     */
    private void setupListeners()
    {
        _cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // tryCancellation repeats the load and reason checks, so the button's enabled look
                // is not the only guard.
                tryCancellation();
            }
        });
        // Handle the "Select a Reason" dropdown being used and enable the cancel button/reason requirement conditions.
        _reasonsDropDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _cancelButton.setEnabled(true);
            }
        });
    }

    /**
     * Start the flow to cancel the appointment if things are looking OK.
     */
    private void tryCancellation()
    {
        // If this is a direct cancellation and the cancel data has not yet been loaded, just return -- don't do any work.
        if (_direct && !_dataLoaded)
        {
            // Clicks made before the direct-cancel details arrive are ignored, so
            // _cancellationDetails and _reasons are never read while unset.
            return;
        }

        // If everything is good to go, actually do the cancellation task using the server.
        if (_direct)
        {
            // Verify that a cancellation reason has been selected (if one is needed).
            // If a reason needed and none was selected...
            int selection = _reasonsDropDown.getSelected();
            // -1 is the dropdown's "no selection" value. The check runs here even though the
            // button may already look enabled.
            if (_cancellationDetails.isCancelReasonRequired() && selection == -1)
            {
                displayOkAlert(R.string.wp_cancelappt_reasonrequiredmsg);
                return;
            }
        }

        doCancelTask();
    }

    /**
     * Do the task to load the various cancellation details required -- reasons, etc. Only used for Direct Cancel processes.
     */
    private void loadCancellationDetails()
    {
        String appointmentDat = _appointment.getDat();

        // Organizations with the 2018 XORG_TELEHEALTH feature use the 2018 service with
        // organization info. Everyone else uses the older call keyed only by the Dat.
        if(Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.XORG_TELEHEALTH))
        {
            loadCancellationDetails2018(appointmentDat);
            return;
        }

        CustomAsyncTask<LinkedAppointments> linkedAppointmentsTask = new CustomAsyncTask<>(this, new IAsyncListener<LinkedAppointments>()
        {
            @Override
            public void onTaskCompleted(LinkedAppointments response)
            {
                // Save linked appointments to local copy
                _cancellationDetails = response;
                _dataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(CallInformation callInformation)
            {
                handleFailedTask(callInformation, true);
            }
        });
        String[] xml = {appointmentDat};
        linkedAppointmentsTask.getObject("linkedAppointments", xml, LinkedAppointments.class, "LinkedAppointments");
    }

    private void loadCancellationDetails2018(String dat)
    {
        CustomAsyncTask<WebServiceResponse> task = new CustomAsyncTask<>(this, new IAsyncListener<WebServiceResponse>()
        {
            @Override
            public void onTaskCompleted(WebServiceResponse response)
            {
                // Save linked appointments to local copy
                _cancellationDetails = XmlUtil.parseObject(response.getData(), "LinkedAppointments", LinkedAppointments.class);
                _dataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(CallInformation callInformation)
            {
                handleFailedTask(callInformation, true);
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
        try
        {
            String xml = LinkedAppointments.GetLinkedAppointmentsRequestXML(dat, _appointment.getOrganizationInfo());
            task.setTaskType(WebServiceResponse.class);
            // Posted for the current patient index, like the cancel call itself.
            task.post("linkedAppointments", xml, Session.getPatientIndex());
        }
        catch (IOException e)
        {
            CallInformation callInfo = new CallInformation();
            callInfo.setException(e);
            handleFailedTask(callInfo, false);
        }
    }

    /**
     * Do the task to actually cancel the appointment.
     */
    private void doCancelTask()
    {
        // The reason is sent as an empty string when none is chosen. In the direct flow a typed
        // comment is dropped if the server does not allow comments.
        String cancelReasonId = "";
        String comment = _txtComments.getText().toString();

        if (_direct)
        {
            // If a reason is selected...
            if (_reasonsDropDown.getSelected() != -1)
            {
                // This index is valid only because the dropdown items were built from _reasons
                // after the blank entry was removed, so dropdown position N is always _reasons
                // element N. Keep the two lists in step if either is changed.
                cancelReasonId = _reasons.get(_reasonsDropDown.getSelected()).getId();
            }
            else
            {
                cancelReasonId = "";
            }

            if(!_cancellationDetails.allowComments())
            {
                comment = "";
            }
        }
        else
        {
            // Prepend the proxy disclaimer if this is a cancellation request for a proxy.
            // The disclaimer is not added in the Finland environment.
            if (Session.inProxyContext() && !Session.isFinlandEnv())
            {
                // The proxy notice is added only to cancellation requests, followed by a blank
                // line. The 254-character limit applies to the typed text only, so the sent
                // comment can be longer.
                comment = getString(R.string.wp_compose_messagesentbyproxynotice, Session.getUser().getNameForProxyDisclaimer(), PatientDisplayManager.getNameForProxyDisclaimer(Session.getCurrentPatient())) + "\n\n" + comment;
            }
        }

        String xml = buildCancelXml(cancelReasonId, comment);

        CustomAsyncTask<String> cancelApptTask = new CustomAsyncTask<>(this, getString(R.string.wp_cancelappt_canceling), new IAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                finalizeCancellation(result);
            }

            @Override
            public void onTaskFailed(CallInformation callInformation)
            {
                handleFailedTask(callInformation, false);
            }
        });

        // The server endpoint depends on the flow: direct cancel or cancellation request.
        cancelApptTask.post((_direct ? "cancelAppointment" : "cancelAppointmentRequest"), xml, Session.getPatientIndex());
    }

    /**
     * Set the activity result so the calling activity knows what happened, send a toast notification, and finish this activity.
     * @param response the response string from the server.
     */
    private void finalizeCancellation(String response)
    {
        // A null response is treated as a generic failure. It is audited, and the screen closes
        // after the alert.
        if(response != null)
        {
            // The server answer is parsed from a root element named "boolean".
            CancelAppointmentResponse cancelResponse = XmlUtil.parseObject(response, "boolean", CancelAppointmentResponse.class);

            if(cancelResponse.isSuccess())
            {
                // Mark the appointment arrival info as out of date.
                AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);

                Intent activityResultIntent = new Intent();
                activityResultIntent.putExtra("extras_canceled_appts", _appointmentDatsToCancel);
                activityResultIntent.putExtra("isDirCancel", _direct);
                // Result code 101 tells the caller that the cancellation succeeded. It carries the
                // Dats that were sent and whether the cancel was direct.
                setResult(Constants.RESULT_CODE_CANCELAPPT, activityResultIntent);

                // Create and show a toast for verification.
                if (_direct)
                {
                    if (_appointment.isUpcomingED())
                    {
                        Toast toast = Toast.makeText(this, R.string.wp_visit_cancelled_direct_popup_message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else
                    {
                        // Uses the same plural count as the button. For example, a composite with
                        // 3 components picks the plural form for 3.
                        int numAppointments = (!_appointment.isCompositeAppointment()) ? 1 : _appointment.getComponentAppointments().size();
                        Toast toast = Toast.makeText(this, getResources().getQuantityString(R.plurals.wp_appointment_direct_cancellation_succeeded_alert_message, numAppointments), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(this, R.string.wp_cancelappt_requestcancelconfirm, Toast.LENGTH_LONG);
                    toast.show();
                }

                // Update alerts list.
                AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());

                // Asks listening web views to reload, so they stop showing the cancelled
                // appointment.
                Intent refreshIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
                LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);

                // Clean up by finishing this activity.
                finish();
            }
            else
            {
                // On a failure with a primary phone, the user is offered a call. The screen
                // finishes on any dismissal, whether or not a call is made.
                if ((_appointment != null) && (_appointment.hasPrimaryPhone()))
                {
                    // Show a phone alert with the number, and confirmation before calling.
                    final String phone = _appointment.getPrimaryPhone();
                    DialogUtil.showYesNoDialog(this, null, getString(_appointment.isUpcomingED() ? R.string.wp_visit_cancel_phone_alert_message : R.string.wp_futureappointment_calltocancel, phone),
                            getString(R.string.wp_futureappointment_makecall), getString(R.string.wp_futureappointment_donotmakecall),
                            new DialogUtil.IOnTwoButtonClickListener()
                            {
                                @Override
                                public void onYesClick(DialogInterface dialog, int whichButton)
                                {
                                    // Dials only after the user confirms in the dialog.
                                    GenericUtil.makeCall(CancelAppointmentActivity.this, phone);
                                }

                                @Override
                                public void onNoClick(DialogInterface dialog, int whichButton) {}

                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    finish();
                                }
                            });
                }
                else
                {
                    // Without a phone number, only an OK alert with a title is shown. ED visits
                    // get their own wording.
                    displayOkAlert((_appointment.isUpcomingED() ? R.string.wp_cancelvisit_attempt_failure_message : R.string.wp_cancelappt_attempt_failure_message), R.string.wp_cancelappt_attempt_failure_title, true);
                }
            }
        }
        else
        {
            int msg = _appointment.isUpcomingED() ? R.string.wp_visit_cancel_fail_generic : R.string.wp_cancelappt_failure;
            GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.AppointmentCancel, AuditLogItem.CommandActionType.Put, "failed to cancel appointment"));

            displayOkAlertThenFinish(msg);
        }
    }
}
