/*
 * Shows one test result's full details, either as native scrollable sections built from a fetched
 * detail object or as an embedded web page. doLoad chooses between two service paths using a
 * session feature flag: it either posts an XML request built by xmlForTestDetails and parses the
 * reply, or it fetches a typed object directly. Either path stores _testDetail and sets
 * _isDataLoaded before calling displayData. isDataReady is also true after
 * unpackNonConfigurationInstance restores the detail that packNonConfigurationInstance retained,
 * so a configuration change can reuse the loaded detail. Once native sections exist, scroll
 * callbacks drive a sticky header that mirrors the section at the top, and the sections' header,
 * pretext and scan events come back through the listener methods here, with the last scan kept
 * until the save-file result writes it.
 */
package epic.mychart.android.library.testresults;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSection;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionHtmlComponent;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionStickyHeader;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An activity used to display a test result's full details.
 */
public class TestResultDetailActivity extends TitledMyChartActivity implements ViewTreeObserver.OnScrollChangedListener, IComponentHost, IOnTestResultDetailEventListener
{
    /**
     * Query parameter whose value, parsed as a boolean, says whether an order ID taken from the
     * query parameters is encrypted; doLoad matches the name case-insensitively.
     */
    private static String IS_ORDER_ID_ENCRYPTED_QUERY_PARAMETER_KEY = "isOrderIdEncrypted";
    /**
     * Query parameter that, matched case-insensitively in doLoad, replaces the ID given in
     * EXTRA_ID.
     */
    public static String ORDER_ID_QUERY_PARAMETER_KEY = "orderid";
    /**
     * Parameter name under which displayData passes the URL-encoded encrypted order ID to the web
     * view.
     */
    private static final String MYCHART_WEB_ORDERID_KEY = "eorderid";
    /**
     * Mode string passed in the web view arguments in displayData to select the detail page.
     */
    private static final String MYCHART_WEB_TESTRESULT_DETAIL_MODE = "labdetail";
    public final static String EXTRA_ID = "id";
    public final static String EXTRA_OVERRIDE_URI = "overrideUri";
    public final static String EXTRA_PATIENT_INDEX = "patientIndex";
    public final static String FROM_ORG = "fromOrganization";
    public final static String TEST_RESULT_NAME = "testResultName";
    public final static String ENCOUNTER_CONTEXT = "encounterContext";
    public final static String PATIENT_CONTEXT = "patientContext";
    public final static String ACTIVITY_TITLE = "activityTitle";

    /**
     * Set only by a successful fetch in doLoad; together with _isNonConfigStateRestored it decides
     * isDataReady.
     */
    private boolean _isDataLoaded;
    /**
     * True when a retained detail object came back through unpackNonConfigurationInstance, so the
     * data counts as ready without waiting for a fetch.
     */
    private boolean _isNonConfigStateRestored;
    /**
     * Set only on the native layout path of displayData; the web view path leaves it false, so a
     * later completed fetch calls displayData again.
     */
    private boolean _isDataDisplayed;
    private PatientContext _patientContext;
    private TestResultDetail _testDetail;
    /**
     * Sections built from the detail in display order; null until populateContentsFromDetail runs,
     * which getSectionAtTop checks before scanning.
     */
    private List<TestResultDetailSection> _sections;
    /**
     * Optional URI from the intent, forwarded to every fetch and to section building.
     */
    private String _overrideUri;
    private String _activityTitle;
    private View _loader;
    private ScrollView _scrollView;
    private LinearLayout _contentLinearLayout;
    private TestResultDetailSectionStickyHeader _stickyHeader;
    /**
     * Section the sticky header currently mirrors. populateStickyHeader uses it to skip
     * repopulating, and getSectionFromHeader uses it to map sticky-header taps to a section.
     * hideStickyHeader clears it.
     */
    private TestResultDetailSection _sectionUsingStickyHeader;
    /**
     * Last scan reported by onScanDownloaded; its bytes are written when the save-file activity
     * result arrives.
     */
    private TestScan _currentScan;

    //region Life Cycle
    public static Intent makeIntent(Context context, int patientIndex, String id)
    {
        // Returns null instead of an intent for an empty ID or when the LABDETAILS feature is off
        // for that patient, so callers must check the result.
        if (StringUtil.isNullOrEmpty(id))
        {
            return null;
        }

        //Check if feature is enabled for selected patient
        if (!Session.isFeatureEnabled("LABDETAILS", patientIndex))
        {
            return null;
        }

        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);

        return intent;
    }

    /**
     * Generates an intent to take the patient to the test result detail activity, optionally skipping the
     * feature check for the selected patient.
     */
    public static Intent makeIntent(Context context, int patientIndex, String id, String overrideUri, boolean bypassFeatureCheck)
    {
        if (StringUtil.isNullOrEmpty(id))
        {
            return null;
        }

        // When bypassFeatureCheck is true, an intent is built even if the feature is off for that
        // patient; the empty-ID check still applies.
        if(!bypassFeatureCheck) {
            //Check if feature is enabled for selected patient
            if (!Session.isFeatureEnabled("LABDETAILS", patientIndex)) {
                return null;
            }
        }

        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);
        // Stored even when null; doLoad reads it back with getString, which then yields null.
        intent.putExtra(EXTRA_OVERRIDE_URI, overrideUri);

        return intent;
    }

    /**
     * Builds on the three-argument overload, so it keeps that overload's null returns and feature
     * check. The encounter context is added only when both the intent and the context are
     * non-null.
     */
    public static Intent makeIntent(Context context, int patientIndex, String id, EncounterContext encounterContext)
    {
        Intent testResultDetailIntent = makeIntent(context, patientIndex, id);
        if (testResultDetailIntent != null && encounterContext != null)
        {
            testResultDetailIntent.putExtra(ENCOUNTER_CONTEXT, encounterContext);
        }
        return testResultDetailIntent;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_tes_test_detail;
    }

    @Override
    public void doLoad()
    {
        Bundle extras = getIntent().getExtras();
        String id = extras.getString(EXTRA_ID);
        _overrideUri = extras.getString(EXTRA_OVERRIDE_URI);
        // Falls back to the session's current patient index when the extra is absent.
        final int patientIndex = extras.getInt(EXTRA_PATIENT_INDEX, Session.getPatientIndex());
        final OrganizationInfo organizationFrom = extras.getParcelable(FROM_ORG);
        final String testResultName = extras.getString(TEST_RESULT_NAME);
        _patientContext = extras.getParcelable(PATIENT_CONTEXT);


        boolean hasOrderIdParam = false;
        String isOrderIdEncryptedParamString = null;
        boolean isOrderIdEncrypted = false;
        String rawH2GOrgId = null;

        // Query parameters, when present, can replace the ID and set the encryption flag. For
        // example, orderid=X with no isOrderIdEncrypted gives ID X and encrypted true, and adding
        // isOrderIdEncrypted=false makes it false. With neither parameter, the flag stays false
        // and the extra ID is kept.
        if (getIntent() != null && getIntent().hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParametersList = getIntent().getParcelableArrayListExtra("queryparameters");
            for(Parameter param: queryParametersList) {
                if(param.getName().equalsIgnoreCase(ORDER_ID_QUERY_PARAMETER_KEY)) {
                    id = param.getValue();
                    hasOrderIdParam = true;
                }
                if(param.getName().equalsIgnoreCase(IS_ORDER_ID_ENCRYPTED_QUERY_PARAMETER_KEY)) {
                    isOrderIdEncryptedParamString = param.getValue();
                }
                if(param.getName().equalsIgnoreCase("h2g_org_id")) {
                    rawH2GOrgId = param.getValue();
                }
            }

            // An order ID passed as a query parameter counts as encrypted unless the parameters say otherwise
            if (isOrderIdEncryptedParamString != null) {
                // Boolean.valueOf is true only for "true" in any letter case; any other text, such
                // as "1" or "yes", gives false.
                isOrderIdEncrypted = Boolean.valueOf(isOrderIdEncryptedParamString);
            } else {
                isOrderIdEncrypted = hasOrderIdParam;
            }
        }

        // Copied into final locals so the anonymous listener and the request builder below can
        // capture them.
        final boolean isTestDetailIdEncrypted = isOrderIdEncrypted;
        final String h2gOrgId = rawH2GOrgId;



        // The feature flag selects between an XML POST, whose response text is parsed in the
        // listener, and a typed object fetch that the task parses itself.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED))
        {
            CustomAsyncTask<WebServiceResponse> task = new CustomAsyncTask<>(this, new IAsyncListener<WebServiceResponse>()
            {
                @Override
                public void onTaskCompleted(WebServiceResponse result)
                {
                    // A blank response body is treated as details being unavailable rather than as
                    // a failure, so a tailored alert is shown and handleFailedTask is not called.
                    if(StringUtils.isNullOrWhiteSpace(result.getData()))
                    {
                        displayDetailsUnavailableError(organizationFrom, testResultName);
                        return;
                    }

                    _testDetail = XmlUtil.parseObject(result.getData(), "TestDetail", TestResultDetail.class);

                    // The organization from the intent replaces the one in the parsed detail;
                    // displayData and onComposeMessage both read isExternal from it.
                    if (organizationFrom != null)
                    {
                        _testDetail.setOrganization(organizationFrom);
                    }

                    _isDataLoaded = true;

                    // Keeps a detail that is already on screen from being laid out a second time,
                    // which would append duplicate section views.
                    if (!isDataDisplayed())
                    {
                        displayData();
                    }

                    // Alerts for the current patient are invalidated on success and on failure in
                    // both service paths, so each finished fetch refreshes them.
                    AlertsManager.getInstance().invalidateAlertsForPatient(TestResultDetailActivity.this, Session.getCurrentPatient());

                    // The results badge is invalidated only when the screen was opened with an
                    // encounter context, and only if the component API is registered.
                    EncounterContext encounterContext = extras.getParcelable(ENCOUNTER_CONTEXT);
                    if (encounterContext != null)
                    {
                        IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                        if (componentAPI != null)
                            componentAPI.invalidateFeatureBadge(TestResultDetailActivity.this, encounterContext, "WB_RESULTS");
                    }
                }

                @Override
                public void onTaskFailed(CallInformation info)
                {
                    AlertsManager.getInstance().invalidateAlertsForPatient(TestResultDetailActivity.this, Session.getCurrentPatient());
                    handleFailedTask(info, true);
                }
            });
            // Building the request XML can throw IOException; that exception is wrapped in a
            // CallInformation and routed to handleFailedTask with shouldCloseOnDismiss true, just
            // like a failed call.
            try
            {
                //Configure web service request with namespace/proxy ID, registering message type, and XML request being sent.
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                // The screen's own loader view stands in for a task dialog while the request runs.
                task.setShowDialog(false);

                task.setTaskType(WebServiceResponse.class);
                task.post("testDetail", xmlForTestDetails(id, organizationFrom, h2gOrgId, isTestDetailIdEncrypted), patientIndex, _overrideUri);
            }
            catch (IOException e)
            {
                CallInformation callInformation = new CallInformation();
                callInformation.setException(e);
                handleFailedTask(callInformation, true);
            }
        }
        else
        {
            CustomAsyncTask<TestResultDetail> task = new CustomAsyncTask<>(this, new IAsyncListener<TestResultDetail>()
            {
                @Override
                public void onTaskCompleted(TestResultDetail testResultDetail)
                {
                    _testDetail = testResultDetail;
                    _isDataLoaded = true;
                    if (!isDataDisplayed())
                    {
                        displayData();
                    }

                    AlertsManager.getInstance().invalidateAlertsForPatient(TestResultDetailActivity.this, Session.getCurrentPatient());
                }

                @Override
                public void onTaskFailed(CallInformation info)
                {
                    AlertsManager.getInstance().invalidateAlertsForPatient(TestResultDetailActivity.this, Session.getCurrentPatient());
                    handleFailedTask(info, true);
                }
            });
            //Configure web service request with namespace/proxy ID, registering type, and message fields.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.setShowDialog(false);
            // The ID is sent as the only field of the request.
            task.getObject("testDetail", new String[]{id}, TestResultDetail.class, "TestDetail", patientIndex, _overrideUri);
        }
    }

    /**
     * Nothing goes into the saved-state bundle; across configuration changes the detail is carried
     * by the non-configuration instance instead.
     */
    @Override
    protected void packInstanceState(Bundle outState)
    {
        // No state to pack here
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        // No state to unpack here
    }

    @Override
    public void handleFailedTask(CallInformation info, boolean shouldCloseOnDismiss)
    {
        // An HTTP 500 is shown as a details-not-available alert; every other failure, including a
        // null info, goes to the base handler.
        if (info != null && info.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR)
        {
            displayOkAlert(R.string.wp_testdetail_no_details, R.string.wp_alert_title_details_not_available, shouldCloseOnDismiss);
        }
        else
        {
            super.handleFailedTask(info, shouldCloseOnDismiss);
        }
    }

    /**
     * Picks one of four messages. A patient viewing their own record (patient index 0) gets an
     * organization-specific message when the organization name is non-blank, otherwise a generic
     * one. Any other viewer gets a message naming the patient's nickname, which also names the
     * organization and test only when both are non-blank.
     */
    private void displayDetailsUnavailableError(OrganizationInfo organizationFrom, String testResultName)
    {
        if (Session.getUser().isPatient() && Session.getPatientIndex() == 0)
        {
            if(organizationFrom != null && !StringUtils.isNullOrWhiteSpace(organizationFrom.getOrganizationName()))
            {
                displayOkAlert(getBaseContext().getString(R.string.wp_alert_message_test_details_not_available_org, organizationFrom.getOrganizationName(), testResultName), getBaseContext().getString(R.string.wp_alert_title_details_not_available), true, false);
            }
            else
            {
                displayOkAlert(R.string.wp_alert_message_test_details_not_available, R.string.wp_alert_title_details_not_available, true, false);
            }
        }
        else
        {
            if(organizationFrom != null && !StringUtils.isNullOrWhiteSpace(organizationFrom.getOrganizationName()) && !StringUtils.isNullOrWhiteSpace(testResultName))
            {
                displayOkAlert(getBaseContext().getString(R.string.wp_alert_message_test_details_not_available_org_proxy, organizationFrom.getOrganizationName(), Session.getCurrentPatient().getNickname(), testResultName), getBaseContext().getString(R.string.wp_alert_title_details_not_available), true, false);
            }
            else
            {
                displayOkAlert(getBaseContext().getString(R.string.wp_alert_message_test_details_not_available_proxy, Session.getCurrentPatient().getNickname()), getBaseContext().getString(R.string.wp_alert_title_details_not_available), true, false);
            }
        }
    }

    /**
     * Builds the request body, taking the organization fields from one of three sources. An intent
     * organization asks for cached data only for the Dxr link type. Failing that, an h2g_org_id
     * query parameter is marked external with no cache. Otherwise the ID is empty and external is
     * false. Example: no organization and h2gOrgId "A1" writes OrganizationID A1, IsExternal true,
     * loadCachedH2GData false.
     */
    private String xmlForTestDetails(String testDetailId, OrganizationInfo organization, String h2gOrgId, boolean isTestDetailIdEncrypted) throws IOException
    {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();
        serializer.startTag("GetTestDetailsRequest");

        serializer.writeTag("TestDetailID", testDetailId);
        if (organization != null)
        {
            serializer.writeTag("OrganizationID", organization.getOrganizationID());
            serializer.writeTag("IsExternal", String.valueOf(organization.isExternal()));
            serializer.writeTag("loadCachedH2GData", Boolean.toString(organization.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr));
        }
        else
        {
            if (!StringUtils.isNullOrWhiteSpace(h2gOrgId)) {
                serializer.writeTag("OrganizationID", h2gOrgId);
                serializer.writeTag("IsExternal", "true");
                serializer.writeTag("loadCachedH2GData", "false");
            }
            else
            {
                serializer.writeTag("OrganizationID", "");
                serializer.writeTag("IsExternal", "false");
                serializer.writeTag("loadCachedH2GData", "false");
            }
        }
        serializer.writeTag("IsTestDetailIDEncrypted", Boolean.toString(isTestDetailIdEncrypted));
        serializer.endTag("GetTestDetailsRequest");

        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Retains the loaded detail across a configuration change; this is null if no fetch has
     * completed yet.
     */
    @Override
    protected Object packNonConfigurationInstance()
    {
        return _testDetail;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance)
    {
        // If the activity is re-created due to a configuration change, then restore the state from the nonConfigurationInstance
        _testDetail = (TestResultDetail)nonConfigurationInstance;

        // A null retained object leaves the flag false, so isDataReady then depends on a fresh
        // load setting _isDataLoaded.
        if (_testDetail != null)
        {
            _isNonConfigStateRestored = true;
        }

        return _isNonConfigStateRestored;
    }

    @Override
    protected void setupBasicLayout()
    {
        //Get activity title from intent passed.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            _activityTitle = extras.getString(ACTIVITY_TITLE);
        }

        // A missing or blank title extra falls back to the localized name of the test results list
        // feature.
        if (StringUtils.isNullOrWhiteSpace(_activityTitle))
        {
            _activityTitle = BaseFeatureType.TEST_RESULTS_LIST.getName(this);
        }

        setTitle(_activityTitle);

        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.wp_testdetail_root);
        IPETheme currTheme = ContextProvider.getThemeForCurrentOrganization();
        if (viewGroup != null)
        {
            viewGroup.setBackgroundColor(currTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        _loader = findViewById(R.id.Loading_Container);
        _scrollView = (ScrollView)findViewById(R.id.wp_testdetail_scrollview);
        _contentLinearLayout = (LinearLayout)findViewById(R.id.wp_testdetail_content_linearlayout);
        _stickyHeader = (TestResultDetailSectionStickyHeader)findViewById(R.id.wp_testdetail_stickyheader);
        _stickyHeader.setBackgroundColor(currTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        // The sticky header reports taps to this activity's listener methods, and the scroll
        // listener registered next drives onScrollChanged on every scroll.
        _stickyHeader.setListener(this);
        _scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void displayData()
    {
        // The web view path is taken only for a non-external organization whose detail asks for a
        // custom report while the session flag is on; otherwise native sections are built. The web
        // path never sets _isDataDisplayed.
        if (!_testDetail.getOrganization().isExternal() && _testDetail.shouldUseCustomReport() && Session.isMOEnabled())
        {
            UserContext user = ContextProvider.get().getContext(Session.getServer(), Session.getUser());

            // Without a user context the method returns without displaying anything.
            if(user == null)
            {
                return;
            }

            ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> parameterList = new ArrayList<>();
            try
            {
                // The order ID is URL-encoded because it travels as a query value; an encoding
                // failure returns without displaying anything, though every Java platform supports
                // UTF-8.
                parameterList.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(MYCHART_WEB_ORDERID_KEY, URLEncoder.encode(_testDetail.getEncryptedOrderID(), "UTF-8")));
            }
            catch (UnsupportedEncodingException e)
            {
                return;
            }

            MyChartWebArgs args = new MyChartWebArgs(user, _patientContext, MYCHART_WEB_TESTRESULT_DETAIL_MODE, parameterList);
            MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
            // Adds the web fragment into the root layout container, replacing any fragment already
            // placed there.
            getSupportFragmentManager().beginTransaction().replace(R.id.wp_testdetail_root, fragment).commit();
        }
        else
        {
            setupDetailedLayout();
            _isDataDisplayed = true;
        }
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return _isDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        // Data is ready if it was loaded through doLoad or through unpackNonConfigurationInstance
        return _isNonConfigStateRestored || _isDataLoaded;
    }

    private void setupDetailedLayout()
    {
        // The loader is hidden before sections are added, so the content replaces the loading
        // state in one pass.
        _loader.setVisibility(View.GONE);

        populateContentsFromDetail(_testDetail);
    }
    //endregion

    //region Helpers
    private void populateContentsFromDetail(TestResultDetail detail)
    {
        if (detail == null)
        {
            return;
        }

        // Replaces _sections with the list from the display manager; sections that produce no view
        // are skipped by addContentSection but stay in the list.
        _sections = TestResultDisplayManager.getDetailSections(detail, this, this, this, _overrideUri, _patientContext);
        for (TestResultDetailSection section : _sections)
        {
            addContentSection(section);
        }
    }

    private void addContentSection(TestResultDetailSection section)
    {
        View sectionView = section.createSectionView(this);
        if (sectionView == null)
        {
            return;
        }

        // Add some padding to the end of the section before adding the next one
        int numExistingSections = _contentLinearLayout.getChildCount();
        if (numExistingSections > 0)
        {
            _contentLinearLayout.getChildAt(numExistingSections - 1).setPadding(0, 0, 0, (int)UiUtil.dpToPx(this, 8.0f));
        }

        _contentLinearLayout.addView(sectionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Maps a tapped header to its section. The sticky header maps to the section it currently
     * mirrors, and a regular section header maps to the first header-needing section that contains
     * it. Any other view maps to null.
     */
    private TestResultDetailSection getSectionFromHeader(View headerView)
    {
        if (headerView instanceof TestResultDetailSectionStickyHeader)
        {
            return _sectionUsingStickyHeader;
        }
        else if (!(headerView instanceof TestResultDetailSectionHeader))
        {
            return null;
        }

        TestResultDetailSectionHeader header = (TestResultDetailSectionHeader)headerView;
        for (TestResultDetailSection section : _sections)
        {
            if (!section.needsSectionHeader())
            {
                continue;
            }

            if (section.containsHeader(header))
            {
                return section;
            }
        }

        return null;
    }

    private void scrollToSection(TestResultDetailSection section)
    {
        // Scrolls so that the section view's top edge, measured in its parent, meets the scroll
        // view's top.
        _scrollView.smoothScrollTo(0, section.getSectionView().getTop());
    }
    //endregion

    //region Sticky Header
    @Override
    public void onScrollChanged()
    {
        // Runs on each scroll; the sticky header shows only while a section that needs a header
        // spans the top edge.
        TestResultDetailSection topSection = getSectionAtTop(_scrollView.getScrollY());
        if (topSection == null || !topSection.needsSectionHeader())
        {
            hideStickyHeader();
        }
        else
        {
            showStickyHeader(topSection);
        }
    }

    /**
     * top is the scroll offset; a section matches when its view spans it, with top inclusive and
     * bottom exclusive. Example: views at 0–300 and 300–500 with scrollY 300 give the second
     * section. Returns the first match, or null before sections exist.
     */
    private TestResultDetailSection getSectionAtTop(int top)
    {
        if (_sections == null)
        {
            return null;
        }

        for (TestResultDetailSection section : _sections)
        {
            View sectionView = section.getSectionView();
            if (sectionView.getTop() <= top && sectionView.getBottom() > top)
            {
                return section;
            }
        }

        return null;
    }

    private void showStickyHeader(TestResultDetailSection section)
    {
        // Populated before the checks below, so a later show for the same section skips
        // repopulating.
        populateStickyHeader(section);

        TestResultDetailSectionHeader header = section.getSectionHeader();
        if (header == null)
        {
            hideStickyHeader();
            return;
        }

        // Example: a section view spanning 0–600, scrollY 550, header height 80, sticky height 60
        // gives visibleSectionHeight 50, nonVisibleSectionHeight 550 and visibleHeaderHeight -470.
        // The header is shown, and since 50 < 60 it is moved up by 10.
        int visibleSectionHeight = section.getSectionView().getBottom() - _scrollView.getScrollY();
        int stickyHeaderHeight = getStickyHeaderHeight();

        int sectionHeaderHeight = header.getHeight();
        int nonVisibleSectionHeight = section.getSectionView().getHeight() - visibleSectionHeight;
        int visibleHeaderHeight = sectionHeaderHeight - nonVisibleSectionHeight;

        // When more of the section's own header is still visible than the sticky header is tall,
        // the real header is on screen and the copy is hidden. Example: scrollY 10 on a section at
        // 0 with header 80 gives 70 > 60.
        if (visibleHeaderHeight > stickyHeaderHeight)
        {
            hideStickyHeader();
            return;
        }

        // As the section's bottom nears the top, the sticky header slides up by the overlap, so it
        // leaves with its section instead of covering the next one.
        if (visibleSectionHeight < stickyHeaderHeight)
        {
            int hideLength = stickyHeaderHeight - visibleSectionHeight;
            moveStickyHeaderToOffset(hideLength);
        }
        else
        {
            moveStickyHeaderToOffset(0);
        }

        _stickyHeader.setVisibility(View.VISIBLE);
    }

    private void hideStickyHeader()
    {
        // Besides hiding it, this shifts the header up by its full height so it starts off-screen,
        // and clears the mirrored section to force the next show to repopulate.
        _stickyHeader.setVisibility(View.GONE);

        moveStickyHeaderToOffset(_stickyHeader.getHeight());

        _sectionUsingStickyHeader = null;
    }

    private void populateStickyHeader(TestResultDetailSection section)
    {
        // Skips repopulating when the same section stays at the top across consecutive scroll
        // events.
        if (section == _sectionUsingStickyHeader)
        {
            return;
        }

        // HTML component sections also supply units for the header.
        if (section instanceof TestResultDetailSectionHtmlComponent)
        {
            TestResultDetailSectionHtmlComponent htmlSection = (TestResultDetailSectionHtmlComponent)section;
            _stickyHeader.populate(htmlSection.getTitle(this), htmlSection.getUnits(), htmlSection.shouldShowAbnormalIcon());
        }
        else
        {
            _stickyHeader.populate(section.getTitle(this), section.shouldShowAbnormalIcon());
        }

        _sectionUsingStickyHeader = section;
    }

    private void moveStickyHeaderToOffset(int offset)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _stickyHeader.getLayoutParams();
        // A positive offset becomes a negative top margin that slides the header upward; zero or a
        // negative offset resets the margin to zero. Example: offset 10 gives margin -10.
        int topMargin = offset > 0 ? -offset : 0;
        params.setMargins(0, topMargin, 0, 0);
        _stickyHeader.setLayoutParams(params);
    }

    /**
     * getHeight excludes margins, so the negative top margin used for sliding does not shrink this
     * value.
     */
    private int getStickyHeaderHeight()
    {
        // Returns the height without taking the margin into account
        return _stickyHeader.getHeight();
    }
    //endregion

    //region IOnTestResultDetailEventListener Implementation
    @Override
    public void onComposeMessage()
    {
        // External organizations without communication-center access open the compose screen
        // directly with the detail. Otherwise a "medadvice" deep link is launched with a formatted
        // subject and fromActivity 2, plus h2g_org_id for external organizations.
        if (_testDetail.getOrganization().isExternal() && !_testDetail.hasAccessToCommCenter())
        {
            startActivity(ComposeActivity.makeIntent(this, _testDetail));
        }
        else
        {
            HashMap<String, String> queryParamMap = new HashMap<>();
            queryParamMap.put("subject", String.format(getString(R.string.wp_testdetail_composesubject), _testDetail.getName()));
            queryParamMap.put("fromActivity", Integer.toString(2));

            if(_testDetail.getOrganization().isExternal())
            {
                queryParamMap.put("h2g_org_id", _testDetail.getOrganization().getOrganizationID());
            }

            DeepLinkManager.launchActivityForEpicHttpDeepLink(this, DeepLinkManager.constructEpicHttpDeepLinkUrl("medadvice", queryParamMap), null);
        }
    }

    @Override
    public void onSectionHeaderTapped(View header)
    {
        // Taps on headers that map to no section are ignored.
        TestResultDetailSection section = getSectionFromHeader(header);
        if (section == null)
        {
            return;
        }

        scrollToSection(section);
    }

    @Override
    public void onPretextTapped(String pretext)
    {
        // Without an organization context the pretext is not shown.
        OrganizationContext info = ContextProvider.get().getContext();

        if(info == null)
        {
            return;
        }

        // Shows the pretext text in an alert fragment with a single OK button.
        AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(this, info, null, pretext, true);
        alertFragment.addOKButton(this, null);
        alertFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onScanDownloaded(TestScan scan)
    {
        // Only the latest scan is kept; the save-file result in onPostLoginActivityResult writes
        // this one.
        _currentScan = scan;
    }
    //endregion

    //region IComponentHost Implementation
    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType)
    {
        // Both overloads ignore navigationType and any shared elements and open the fragment in a
        // separate component activity.
        Intent intent = ComponentActivity.makeIntent(this, fragment);
        startActivity(intent);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements)
    {
        Intent intent = ComponentActivity.makeIntent(this, fragment);
        startActivity(intent);
    }

    /**
     * This host leaves closing, pop-up interruption and title changes as no-ops.
     */
    @Override
    public void closeComponentFragment(int resultCode)
    {

    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow)
    { }

    @Override
    public void setComponentTitle(String title)
    { }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception)
    {
        // Returning false leaves web service failures unhandled by this host.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception)
    {
        return false;
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onPostLoginActivityResult(requestCode, resultCode, data);
        // 733: request code for saving a downloaded scan
        if (requestCode == DeviceUtil.DOWNLOAD_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // The write happens only with a non-null result URI and a scan that has data;
            // otherwise the result is ignored without feedback.
            Uri uri = null;
            if (data != null)
            {
                uri = data.getData();
            }

            if (uri != null && _currentScan != null && _currentScan.getData() != null)
            {
                try
                {
                    // The target is opened in write mode; FileNotFoundException from it or from
                    // the write shows the error toast instead of the success toast and
                    // notification.
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
                    DeviceUtil.writeDataToFile(pfd, _currentScan.getData());

                    ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    // Tapping the success notification opens the system downloads view.
                    NotificationUtil.postGeneralNotificationWithIntent(this,
                            getString(R.string.app_name),
                            getString(R.string.wp_file_download_success_message),
                            NotificationUtil.NOTIFICATION_ID_DOWNLOAD_SUCCESS,
                            new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }
                catch (FileNotFoundException e)
                {
                    ToastUtil.makeText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //endregion
}
