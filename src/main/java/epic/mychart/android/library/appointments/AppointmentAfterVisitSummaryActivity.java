/*
 * Shows the after visit summary (AVS) of one past encounter. onCreate reads the encounter's dat
 * and csn, plus org id and submode, from the "queryparameters" extra, or else the dat and
 * organization from intent extras or saved state. doLoad asks AppointmentService for the
 * encounter; on success it stores the appointment, settles the organization info, sets
 * _isDataLoaded and calls displayData. displayData picks one path: show a single PDF, list several
 * PDFs or notes in AppointmentAvsNotesFragment, or hand off to the AVS web view activity. A failed
 * load shows an alert that closes the activity on dismiss.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Crypto;
import epic.mychart.android.library.utilities.Secrets;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * An activity that displays the after visit summary of a past appointment.
 */

public class AppointmentAfterVisitSummaryActivity extends TitledMyChartActivity implements AppointmentAvsNotesFragment.IOnAvsPdfClickedListener {

    /**
     * Keys shared by the intent extras, packInstanceState, unpackInstanceState and onCreate; a
     * changed key must match in all four.
     */
    private static final String EXTRA_APPOINTMENT_DAT_KEY = "epic.mychart.android.library.appointments$Appointment";
    private static final String EXTRA_APPOINTMENT_ORG_KEY = "epic.mychart.android.library.appointments$AppointmentOrg";

    /**
     * Query parameter names are matched case-insensitively in onCreate.
     */
    private static String CSN_QUERY_PARAMETER_KEY = "csn";
    public static String DAT_QUERY_PARAMETER_KEY = "dat";

    /**
     * Set only when the encounter loads; displayData does nothing while it is null.
     */
    PastAppointment _appointment;
    OrganizationInfo _orgInfo;
    /**
     * _aptDat and _aptCSN identify the encounter and at least one must be present; _orgId and
     * _submode come only from query parameters.
     */
    String _aptDat;
    String _aptCSN;
    String _orgId;
    String _submode;
    /**
     * Reported to the base class through isDataReady and isDataDisplayed.
     */
    boolean _isDataLoaded;
    boolean _isDataDisplayed;

    View _root;
    View _loadingView;

    TextView _tvWarning;

    /**
     * Each fragment is created at most once per activity instance; the null checks in displayData
     * keep a second copy from being added to avs_pdf_content.
     */
    AppointmentAvsNotesFragment _avsNotesFragment;
    PdfFragment _avsPdfFragment;


    /**
     * Creates an intent for the start point of this activity.
     *
     * @param context Application context
     * @param aptDat  The appointment's dat
     * @return The intent
     */
    public static Intent makeIntent(Context context, String aptDat) {
        // A null patient index makes the three-argument overload use Session's current patient
        // index.
        return makeIntent(context, aptDat, null);
    }

    /**
     * Returns null when context is null or the past-appointment feature isn't security enabled for
     * the patient, so callers must handle null. The organization extra is always a new
     * OrganizationInfo marked not external.
     */
    public static Intent makeIntent(Context context, String aptDat, Integer patIdx) {
        if (context == null) {
            return null;
        }

        if (patIdx == null) {
            patIdx = Session.getPatientIndex();
        }
        // The feature must be security enabled for the selected patient.
        if (!BaseFeatureType.PAST_APPOINTMENT.isSecurityEnabled(Session.getPatientAtIndex(patIdx))) {
            return null;
        }

        OrganizationInfo orgInfo = new OrganizationInfo();
        orgInfo.setIsExternal("false");

        Intent intent = new Intent(context, AppointmentAfterVisitSummaryActivity.class);
        intent.putExtra(EXTRA_APPOINTMENT_DAT_KEY, aptDat);
        intent.putExtra(EXTRA_APPOINTMENT_ORG_KEY, orgInfo);

        return intent;
    }

    /**
     * && binds tighter than ||, so the intent is made when the org is external, or when the
     * display manager reports the AVS available for this admission flag; in the second case
     * orgInfo may be null and is still put in the intent.
     */
    public static Intent makeIntent(Context context, String aptDat, OrganizationInfo orgInfo, boolean isPastAdmission) {
        if (context == null) {
            return null;
        }

        if (orgInfo != null && orgInfo.isExternal() || AppointmentDisplayManager.pastEncounterAVSAvailable(isPastAdmission)) {
            Intent intent = new Intent(context, AppointmentAfterVisitSummaryActivity.class);
            intent.putExtra(EXTRA_APPOINTMENT_DAT_KEY, aptDat);
            intent.putExtra(EXTRA_APPOINTMENT_ORG_KEY, orgInfo);
            return intent;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each matching name overwrites the field, so if a name repeats, the last value in the
        // list wins.
        if (getIntent() != null && getIntent().hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParameters = getIntent().getParcelableArrayListExtra("queryparameters");
            for (Parameter queryParameter : queryParameters) {
                if (queryParameter.getName().equalsIgnoreCase(CSN_QUERY_PARAMETER_KEY)) {
                    _aptCSN = queryParameter.getValue();
                }

                if (queryParameter.getName().equalsIgnoreCase(DAT_QUERY_PARAMETER_KEY)) {
                    _aptDat = queryParameter.getValue();
                }

                if (queryParameter.getName().equalsIgnoreCase("h2g_org_id")) {
                    _orgId = queryParameter.getValue();
                }

                if (queryParameter.getName().equalsIgnoreCase("submode")) {
                    _submode = queryParameter.getValue();
                }

            }
        }

        //Extract the appointment dat and organization from the intent or the saved state.
        if (_aptDat == null) {
            // Intent extras and saved state are read only when no dat came from the query
            // parameters; otherwise _orgInfo stays null here and is filled from the loaded
            // appointment.
            if (savedInstanceState == null) {
                _aptDat = getIntent().getStringExtra(EXTRA_APPOINTMENT_DAT_KEY);
                _orgInfo = (OrganizationInfo) getIntent().getParcelableExtra(EXTRA_APPOINTMENT_ORG_KEY);
            } else {
                _aptDat = savedInstanceState.getString(EXTRA_APPOINTMENT_DAT_KEY);
                _orgInfo = (OrganizationInfo) savedInstanceState.getParcelable(EXTRA_APPOINTMENT_ORG_KEY);
            }
        }

        // finish() does not end onCreate, so hideDisplay still runs; doLoad repeats this check and
        // returns early.
        if (_aptDat == null && _aptCSN == null) {
            finish();
        }

        // A PDF fragment the fragment manager restored after recreation is removed, because
        // _avsPdfFragment is null in the new instance and displayData adds a fresh one;
        // executePendingTransactions applies the removal before that can happen.
        hideDisplay();
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_apt_avs_activity;
    }

    @Override
    protected void doLoad() {
        if (_aptDat == null && _aptCSN == null) {
            return;
        }

        // The request values are fixed in finals so the callback checks against exactly what was
        // requested.
        final String dat = _aptDat;
        final String csn = _aptCSN;
        final String orgId = _orgId;

        AppointmentService.getPastAppointmentEncounter(dat, csn, _orgInfo, orgId, new AppointmentService.IOnGetPastAppointmentEncounterListener() {
            @Override
            public void onGetEncounter(PastAppointment appointment) {
                // An external organization that answers with neither csn nor dat is treated as
                // having no details.
                if (_orgInfo != null && _orgInfo.isExternal() && StringUtils.isNullOrWhiteSpace(appointment.getCsn()) && StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
                    displayDetailsUnavailableError(_orgInfo, true);
                    return;
                }

                // Keep the dat that was used to request the encounter.
                if (!StringUtils.isNullOrWhiteSpace(dat)) {
                    // When the request was made by csn only, dat is blank and the response's own
                    // dat is kept.
                    appointment.setDat(dat);
                }

                appointment.setFullyLoaded(true);

                _appointment = appointment;
                // An organization passed in wins over the response's; otherwise the response's is
                // adopted, and an empty OrganizationInfo is the last fallback.
                if (_orgInfo != null) {
                    _appointment.setOrganizationInfo(_orgInfo);
                } else {
                    _orgInfo = _appointment.getOrganizationInfo();
                }

                if (_orgInfo == null) {
                    _orgInfo = new OrganizationInfo();
                }

                _isDataLoaded = true;
                displayData();
            }

            @Override
            public void onNotGetEncounter(CallInformation callInfo) {
                // true makes the alert finish the activity when dismissed.
                displayDetailsUnavailableError(_orgInfo, true);
            }
        });
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // Before the encounter loads, the intent extras are saved instead, so recreation can
        // request the same encounter.
        if (_appointment != null) {
            outState.putString(EXTRA_APPOINTMENT_DAT_KEY, _appointment.getDat());
            outState.putParcelable(EXTRA_APPOINTMENT_ORG_KEY, _appointment.getOrganizationInfo());
        } else {
            outState.putString(EXTRA_APPOINTMENT_DAT_KEY, getIntent().getStringExtra(EXTRA_APPOINTMENT_DAT_KEY));
            outState.putParcelable(EXTRA_APPOINTMENT_ORG_KEY, getIntent().getParcelableExtra(EXTRA_APPOINTMENT_ORG_KEY));
        }
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        _aptDat = savedInstanceState.getString(EXTRA_APPOINTMENT_DAT_KEY);
        _orgInfo = (OrganizationInfo) savedInstanceState.getParcelable(EXTRA_APPOINTMENT_ORG_KEY);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Returning null and false hands no object across configuration changes.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(getResources().getString(R.string.wp_after_visit_summary));

        _root = findViewById(R.id.wp_root);
        _loadingView = findViewById(R.id.wp_appointment_loading);
        _tvWarning = (TextView) findViewById(R.id.wp_avs_warning_message);

        // Without a theme for the current organization, the layout's own colors stay.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _root.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            _tvWarning.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    private void hideDisplay() {
        Fragment pdfFragment = getSupportFragmentManager().findFragmentById(R.id.avs_pdf_content);
        // The removal is skipped once the activity is destroyed.
        if (pdfFragment != null && !isDestroyed()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(pdfFragment);
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void displayData() {
        // Guarded because displayData can run before the encounter has loaded.
        if (_appointment != null) {
            markAvsViewed();
            _loadingView.setVisibility(View.GONE);

            // A non-empty PDF list decides the path: exactly one PDF is shown directly, two or
            // more go to the notes fragment, which calls onPdfClicked with the chosen index.
            if (_appointment.getAvsPdfs() != null && _appointment.getAvsPdfs().size() > 0) {
                if (_appointment.getAvsPdfs().size() == 1) {
                    // If there's only one pdf, display it immediately.
                    if (_avsPdfFragment == null && !isDestroyed()) {
                        _avsPdfFragment = PdfFragment.newInstance(this, _appointment.getAvsPdfs().get(0).getBlob(), null, true);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.avs_pdf_content, _avsPdfFragment);
                        // Allowing state loss lets the commit proceed even if the activity state
                        // was already saved, since this runs from the service callback.
                        ft.commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    // The single-PDF view gets the warning header shown above it and takes the
                    // PDF's file name as the screen title.
                    _tvWarning.setText(CustomStrings.get(this, CustomStrings.StringType.AvsPdfWarningHeader));
                    _tvWarning.setVisibility(View.VISIBLE);
                    setTitle(_appointment.getAvsPdfs().get(0).getFileName());
                    // The root is made transparent so its branded background isn't drawn behind
                    // the PDF.
                    _root.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // There's multiple attachments, so then let them select the one they're interested in.
                    if (_avsNotesFragment == null && !isDestroyed()) {
                        _avsNotesFragment = AppointmentAvsNotesFragment.newInstance(_appointment);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.avs_pdf_content, _avsNotesFragment);
                        ft.commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                }
                // AVS information not in appointment object, show it in the web view instead.
            } else if (_appointment.hasMOAVS() && Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_HAPPYTOGETHER)) {
                // The web view activity receives the encounter's csn, organization, admission and
                // clinical flags and any submode; finish() takes this activity out of the back
                // stack so Back doesn't return to an empty screen.
                Intent intent = AppointmentAvsWebViewActivity.makeAvsWebViewIntent(this, _appointment.getCsn(), _orgInfo, _appointment.isPastAdmission(), _appointment.isClinicalInformationAvailable(), _submode);
                startActivity(intent);
                finish();
            } else {
                // Encounter has been loaded, display all the details.
                if (_avsNotesFragment == null && !isDestroyed()) {
                    _avsNotesFragment = AppointmentAvsNotesFragment.newInstance(_appointment);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.avs_pdf_content, _avsNotesFragment);
                    ft.commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
            // Set on every branch, including the web view hand-off.
            _isDataDisplayed = true;
        }
    }

    @Override
    protected boolean isDataDisplayed() {
        return _isDataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return _isDataLoaded;
    }

    @Override
    public void onPdfClicked(int i) {
        // i indexes getAvsPdfs() as the notes fragment lists them; the chosen PDF opens in its own
        // ComponentActivity rather than in avs_pdf_content.
        startActivity(ComponentActivity.makeIntent(this, PdfFragment.newInstance(this, _appointment.getAvsPdfs().get(i).getBlob(), null, true)));
    }

    /**
     * finishOnDismiss is passed through to each alert.
     */
    private void displayDetailsUnavailableError(OrganizationInfo orgInfo, boolean finishOnDismiss) {
        // Four messages: patient viewing their own record (patient index 0) or a proxy, each with
        // or without an organization name; the proxy message with a name also includes the current
        // patient's nickname.
        if (Session.getUser().isPatient() && Session.getPatientIndex() == 0) {
            if (orgInfo != null && !StringUtils.isNullOrWhiteSpace(orgInfo.getOrganizationName())) {
                displayOkAlert(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org, orgInfo.getOrganizationName()),
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available), finishOnDismiss, false);
            } else {
                displayOkAlert(R.string.wp_alert_message_appt_details_not_available, R.string.wp_alert_title_details_not_available, finishOnDismiss, false);
            }
        } else {
            if (orgInfo != null && !StringUtils.isNullOrWhiteSpace(orgInfo.getOrganizationName())) {
                displayOkAlert(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                        orgInfo.getOrganizationName(), Session.getCurrentPatient().getNickname()),
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available), finishOnDismiss, false);
            } else {
                displayOkAlert(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_proxy),
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available), finishOnDismiss, false);
            }
        }
    }

    /**
     * Alerts are invalidated after every displayed encounter; the local record is kept only
     * without the recent encounter alert feature.
     */
    private void markAvsViewed() {
        // Without the recent encounter alert feature, remember locally which appointment has had its AVS viewed.
        if (!Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.RECENT_ENCOUNTER_ALERT)) {
            // The storage group name is built from server org id, user id, patient account id and
            // a fixed suffix, then passed through Crypto.encrypt, so each user and patient on each
            // server has a separate set.
            String aptAvsViewedGroupName = Crypto.encrypt(Session.getServer().getOrgId() + "-" +
                    Session.getUserWprId() + "-" + Session.getCurrentPatient().getAccountId() +
                    "-" + "AVS_Alert_Viewed", Secrets.SCRAMBLE_KEY);

            Set<String> aptAvsViewedSet = Storage.getApplicationHashSet(aptAvsViewedGroupName);
            // The added dat goes into a new set, which is then written back whole with
            // setApplicationStringSet.
            Set<String> currentAptAvsViewedSet = new HashSet<>(aptAvsViewedSet);
            String datCopy = _appointment.getDat();

            // External organizations append their id so equal dats from different organizations
            // stay distinct, e.g. dat "123" at organization "ABC" is stored as "123-ABC".
            if (_orgInfo != null && _orgInfo.isExternal()) {
                datCopy += "-" + _orgInfo.getOrganizationID();
            }

            currentAptAvsViewedSet.add(datCopy);
            Storage.setApplicationStringSet(aptAvsViewedGroupName, currentAptAvsViewedSet);
        }

        // Once the user views the appointment, notify the Alerts Manager that it needs fresh data,
        // the set of alerts has changed.
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
    }
}
