/*
 * Shows a paged list of test results for either a whole patient record or one encounter, fetching
 * each page from one of three web requests and appending it to an adapter-backed list. The factory
 * methods store the context and title in arguments; onCreate resolves that context, reads the
 * organization's feature flag and registers a local broadcast receiver; onCreateView builds views
 * and the adapter; onViewCreated optionally embeds the now-switcher and starts the first load.
 * loadData chooses the request, and each response flows through handleResultsLoaded, which appends
 * results, records paging state and updates the refresh and error banners. _currentRequest,
 * _loadStatus and the next-page cursors are shared by every load path, and the adapter calls
 * onBottomReached to request the next page.
 */
package com.brivitra.patientengagement.testresults.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.GeneratedTestResultsWebServiceAPI;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.IOnTestResultsListEventListener;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;
import com.brivitra.patientengagement.testresults.viewadapters.TestResultRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the adapter's event listener and as the listener the now-switcher notifies when the user
 * moves between encounter and full-record views.
 */
public class TestResultsFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, IOnTestResultsListEventListener {

    /**
     * Argument key for the encounter context; getComponentContext prefers it over the patient
     * context when both are present.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ACTIVITY_TITLE";
    /**
     * Feature name handed to the switcher API when the switcher fragment is requested.
     */
    private static final String TEST_RESULTS_LIST_FEATURE_NAME = "WB_RESULTS";
    /**
     * Value passed to setFeatureIsCurrentlyCheckingStatus before a background status request is
     * launched in updateRefreshBanner.
     */
    private static final String FEATURE_TEST_RESULTS = "47";
    /**
     * Security point checked on the patient to decide whether the adapter may offer result
     * details.
     */
    private static final String LICENSE_LAB_DETAILS = "LABDETAILS";
    /**
     * Fragment tag for the data-source dialog opened from an external-result icon.
     */
    private static final String TAG_FRAGMENT_H2G_ORG_POPUP = ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ORG_ALERT";
    /**
     * Fragment tag for the popup that lists organizations which failed to return results.
     */
    private static final String TAG_FRAGMENT_H2G_ERROR_POPUP = ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ERROR_ALERT";

    private EncounterContext _encounterContext;
    private PatientContext _patientContext;
    private TestResultRecyclerViewAdapter _testResultRecyclerViewAdapter;
    /**
     * Accumulates every page loaded since the last reset; loads append to it, while resets replace
     * it with a fresh list.
     */
    private List<TestResult> _testResults = new ArrayList<>();
    private TextView _emptyView;
    /**
     * Organization-specific text given to the adapter as the list header; null when the
     * organization is unavailable.
     */
    private String _headerText;
    /**
     * Organization-specific footer text, which the adapter receives only once loading reaches
     * DONE.
     */
    private String _footerText;
    private String _activityTitle;
    private RecyclerView _recyclerView;
    private View _loadingView;
    private View _nowSwitcherView;
    private View _h2gErrorBanner;
    private IComponentHost _componentHost;
    private IMyChartNowComponentAPI.IMyChartNowSwitcher _nowSwitcher;
    /**
     * True when results are scoped to one encounter; set in onCreate from the context type and
     * then overwritten on every switcher change.
     */
    private boolean _isEncounterSpecific;
    /**
     * Set only in onCreate from the organization's feature flag; together with
     * _isEncounterSpecific it selects which web request loadData issues.
     */
    private boolean _isH2GEnabled;
    private CommunityDataSourceRefreshView _refreshView;
    /**
     * Whether the out-of-date banner should appear; set once a whole-record response reports a
     * refreshable organization link, and cleared by resets that are not a switch into the whole
     * record.
     */
    private boolean _showExternalOrgRefreshBanner;

    /**
     * Local broadcast action that makes the list discard its contents and reload from the start.
     */
    private static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";
    /**
     * Local broadcast action carrying a refresh status that updates the out-of-date banner while
     * it is enabled.
     */
    private static final String COMMUNITY_REFRESH_BANNER_NEED_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE";
    private static final String COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY = "epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY";

    /**
     * As long as each load request has a unique request number,
     * stale results will not be applied.
     */
    private int _currentRequest = 1;

    /**
     * Information needed by the Webservice for MyChart Central to know what additional data to load.
     */
    private String _nextLabLink;

    /**
     * The map of information needed for the H2G Webservice to know what additional data to load.
     * Initially, empty.
     */
    private List<IncrementalLoadingTracker> _nextLabMap = new ArrayList<>();

    /**
     * Progress of the incremental loading of test results.
     */
    private LoadStatus _loadStatus = LoadStatus.NOT_LOADED;

    /**
     * Paging state. loadData refuses to start while IN_PROGRESS or DONE, so NOT_LOADED, ERROR and
     * PARTIALLY_DONE all permit a new request; ERROR therefore lets a later bottom-of-list event
     * retry.
     */
    private enum LoadStatus {
        NOT_LOADED,
        ERROR,
        IN_PROGRESS,
        DONE,
        PARTIALLY_DONE
    }

    /**
     * Each resume re-applies the title to the host and pushes the current list to the adapter, so
     * the screen reflects data gathered while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateActivityTitle();
        passDataToRecylerViewAdapterAndDisplay();
    }

    public TestResultsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is used only when the attaching context implements IComponentHost; otherwise
        // the title goes to the activity instead.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    /**
     * Encounter variant; getComponentContext also adopts this context as the patient context, so
     * both fields end up pointing at the same object.
     */
    public static TestResultsFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull String activityTitle) {
        TestResultsFragment f = new TestResultsFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        b.putString(KEY_ACTIVITY_TITLE, activityTitle);
        f.setArguments(b);
        return f;
    }

    /**
     * Whole-record variant; with no encounter context stored, the switcher is hidden and
     * _isEncounterSpecific starts false.
     */
    public static TestResultsFragment newInstance(@NonNull PatientContext patientContext, @NonNull String activityTitle) {
        TestResultsFragment f = new TestResultsFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        b.putString(KEY_ACTIVITY_TITLE, activityTitle);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Returning early when no context was supplied leaves the H2G flag false and the receiver
        // unregistered; the later lifecycle methods still run.
        super.onCreate(savedInstanceState);
        PatientContext pc = getComponentContext();
        if (pc == null) {
            return;
        }
        // An encounter context extends PatientContext, so this type test is what separates
        // encounter mode from whole-record mode.
        _isEncounterSpecific = (pc instanceof EncounterContext);
        //Determine title
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            _activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
        IPEOrganization org = pc.getOrganization();
        if (org != null) {
            _isH2GEnabled = org.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
        }

        // Registration is paired with unregistering in onDestroy; both use the same receiver
        // instance held in _broadcastReceiver.
        if (getContext() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(COMMUNITY_CONNECTION_UPDATE);
            filter.addAction(COMMUNITY_REFRESH_BANNER_NEED_UPDATE);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_broadcastReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_testresults_list_fragment, container, false);
        IPETheme theme = null;
        // Applies the organization's branded background color to the root view; theme stays null
        // without an organization, and the adapter setup then leaves the list background alone.
        if (getComponentContext() != null && getComponentContext().getOrganization() != null) {
            theme = getComponentContext().getOrganization().getTheme();
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        _recyclerView = (RecyclerView) view.findViewById(R.id.wp_testreults_recyclerview);
        // The list starts hidden and becomes visible after the first results are handed to the
        // adapter or the loading indicator is removed.
        _recyclerView.setVisibility(View.GONE);
        // The adapter must exist before any load, because passDataToRecylerViewAdapterAndDisplay
        // quietly skips the update while it is null. It receives the title read from the arguments
        // in onCreate, since the organization and default titles are chosen further down in this
        // method.
        setupRecyclerViewAdapter(theme);

        _emptyView = (TextView) view.findViewById(R.id.wp_testresults_empty_view);
        _emptyView.setText(R.string.wp_test_results_no_data);
        _emptyView.setVisibility(View.GONE);

        _loadingView = view.findViewById(R.id.wp_testresults_loading);

        _nowSwitcherView = view.findViewById(R.id.wp_testresults_parent_fragment_switcher_layout);

        _refreshView = view.findViewById(R.id.wp_h2g_refresh_banner);

        // The banner view has to be found before this call, which sets up its tap action once and
        // then shows or hides it according to _showExternalOrgRefreshBanner.
        updateRefreshBanner();

        _h2gErrorBanner = view.findViewById(R.id.wp_testresults_h2g_error_banner_container);
        _h2gErrorBanner.setVisibility(View.GONE);

        IPEOrganization organization = getComponentContext().getOrganization();
        if (organization != null) {
            _headerText = organization.getCustomString(getActivity(),IPEOrganization.OrganizationCustomString.TestResultsPreText);
            _footerText = organization.getCustomString(getActivity(),IPEOrganization.OrganizationCustomString.TestResultsPostText);

            // In whole-record mode the organization's custom title replaces the argument title; in
            // encounter mode the argument title is kept. A blank result from either source falls
            // back to the default string resource.
            if (!_isEncounterSpecific) {
                _activityTitle = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TestResults);
            }
        }

        if (StringUtils.isNullOrWhiteSpace(_activityTitle)) {
            _activityTitle = getString(R.string.wp_test_results_activity_title);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // _encounterContext has already been filled in by getComponentContext during onCreate, so
        // it is non-null only for an instance built with an encounter.
        if (_encounterContext != null) {
            IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (api != null) {
                _nowSwitcher = api.getMyChartNowSwitcherFragment(_encounterContext, TEST_RESULTS_LIST_FEATURE_NAME);

                if (_nowSwitcher != null) {
                    addNowSwitcherFragmentToLayout();

                    // Syncs mode and data with whatever context the switcher currently shows; this
                    // starts a request of its own before the load below.
                    onSwitchContext(_nowSwitcher.getCurrentContext());
                }
            }
        } else {
            //hide the now-switcher
            _nowSwitcherView.setVisibility(View.GONE);
        }

        // This reset starts another request and advances _currentRequest, so when onSwitchContext
        // already ran, only this later request's response is applied.
        loadData(true);
    }

    /**
     * The switcher's fragment is placed into its container through the child fragment manager,
     * tying its lifecycle to this fragment's.
     */
    private void addNowSwitcherFragmentToLayout() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.wp_testresults_parent_fragment_switcher_layout, _nowSwitcher.getFragment());
        transaction.commit();
    }

    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext) {
        // Any switcher context other than Encounter is treated as the whole record.
        _isEncounterSpecific = (switcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter);
        // Replacing the list before loading clears the rows of the previous context from the
        // adapter right away, rather than mixing them with the new context's pages.
        _testResults = new ArrayList<>();
        passDataToRecylerViewAdapterAndDisplay();
        // The context-switch flag tells loadData to keep the out-of-date banner setting when
        // switching back to the whole record.
        loadData(true, true);
    }

    private void updateActivityTitle() {
        if (_componentHost != null) {
            _componentHost.setComponentTitle(_activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(_activityTitle);
        }
    }

    /**
     * Triggered by the connection-update broadcast: the list is emptied and reloaded from the
     * first page, and the banner flag is cleared by that reset.
     */
    private void organizationLinkUpdated() {
        _testResults = new ArrayList<>();
        passDataToRecylerViewAdapterAndDisplay();
        loadData(true);
    }

    /**
     * Forgets both paging cursors and hides the failure banner, so the next request begins at the
     * first page for every source.
     */
    private void clearLoadStatus() {
        _loadStatus = LoadStatus.NOT_LOADED;
        _nextLabLink = "";
        _nextLabMap = new ArrayList<>();
        _h2gErrorBanner.setVisibility(View.GONE);
    }

    private boolean isNoData() {
        return _testResults.size() == 0;
    }

    private void loadData(final boolean reset) {
        loadData(reset, false);
    }

    /**
     * With reset true the paging state is cleared before the status check, so a reset always
     * issues a request; with reset false (bottom of list) nothing is sent while a request is
     * running or everything has been loaded. The request number is taken before dispatch, and each
     * callback compares it with _currentRequest so answers from superseded requests are dropped.
     * Example: a reset while request 3 is running makes request 4; if request 3 then fails, its
     * error listener sees 3 != 4 and does nothing.
     */
    private void loadData(boolean reset, boolean isContextSwitch) {
        if (reset) {
            clearLoadStatus();
            _emptyView.setVisibility(View.GONE);
            // A plain reset hides the out-of-date banner; a switch into encounter mode hides it
            // too; a switch back to the whole record keeps the flag and lets updateRefreshBanner
            // show it again.
            if (!isContextSwitch) {
                _showExternalOrgRefreshBanner = false;
                updateRefreshBanner();
            } else if (_isEncounterSpecific) {
                _showExternalOrgRefreshBanner = false;
                updateRefreshBanner();
            } else {
                updateRefreshBanner();
            }
        }

        if (_loadStatus == LoadStatus.IN_PROGRESS || _loadStatus == LoadStatus.DONE) {
            return;
        }

        _loadStatus = LoadStatus.IN_PROGRESS;
        // The full-screen loading view appears only when nothing is listed yet; later pages rely
        // on the adapter's own loading flag instead.
        if (isNoData()) {
            showLoadingIndicator();
        }

        final int requestIndex = ++_currentRequest;
        // Requests by flag combination: H2G with encounter and plain encounter both use the
        // encounter request; H2G without encounter uses the H2G request; the remaining case uses
        // the link-based request with _nextLabLink.
        if (_isH2GEnabled) {
            if (_isEncounterSpecific) {
                // The tracker list is copied into an array and also sent as the nextLabMaps
                // parameter, so the server continues from where each source stopped.
                getEncounterSpecificTestResults(_encounterContext, _nextLabMap.toArray(new IncrementalLoadingTracker[_nextLabMap.size()]),
                        new OnWebServiceCompleteListener<TestResultListResponse>() {
                            @Override
                            public void onWebServiceComplete(TestResultListResponse response) {
                                handleResultsLoaded(response, requestIndex);
                            }
                        }, new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException ex) {
                                if (requestIndex == _currentRequest) {
                                    didFailToLoadTestResults();
                                }
                            }
                        });
            } else {
                getH2GTestResults(getComponentContext(), _nextLabMap.toArray(new IncrementalLoadingTracker[_nextLabMap.size()]),
                        new OnWebServiceCompleteListener<TestResultListResponse>() {
                            @Override
                            public void onWebServiceComplete(TestResultListResponse response) {
                                handleResultsLoaded(response, requestIndex);
                            }
                        }, new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException ex) {
                                if (requestIndex == _currentRequest) {
                                    didFailToLoadTestResults();
                                }
                            }
                        });
            }
        } else if (_isEncounterSpecific) {
            getEncounterSpecificTestResults(_encounterContext, _nextLabMap.toArray(new IncrementalLoadingTracker[_nextLabMap.size()]),
                    new OnWebServiceCompleteListener<TestResultListResponse>() {
                        @Override
                        public void onWebServiceComplete(TestResultListResponse response) {
                            handleResultsLoaded(response, requestIndex);
                        }
                    }, new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            if (requestIndex == _currentRequest) {
                                didFailToLoadTestResults();
                            }
                        }
                    });
        } else {
            getTestResults(getComponentContext(), _nextLabLink, new OnWebServiceCompleteListener<TestResultListResponse>() {
                @Override
                public void onWebServiceComplete(TestResultListResponse response) {
                    handleResultsLoaded(response, requestIndex);
                }
            }, new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    if (requestIndex == _currentRequest) {
                        didFailToLoadTestResults();
                    }
                }
            });
        }
    }

    /**
     * Encounter identifiers are read when an encounter is present and are otherwise sent as null.
     * The caller's complete listener is wrapped so the service's failed-organization list is
     * attached to the response before it reaches handleResultsLoaded.
     */
    private void getEncounterSpecificTestResults(@NonNull EncounterContext encounterContext,
                                                 @NonNull IncrementalLoadingTracker[] labInfoMap,
                                                 @NonNull final OnWebServiceCompleteListener<TestResultListResponse> completeListener,
                                                 @NonNull final OnWebServiceErrorListener errorListener) {
        String csn = null;
        String uci = null;
        IPEEncounter encounter = encounterContext.getEncounter();
        if (encounter != null) {
            csn = encounter.getIdentifier();
            uci = encounter.getUniversalIdentifier();
        }
        final WebService testResultListService = (WebService)GeneratedTestResultsWebServiceAPI.getApi().requestEncounterSpecificTestResults(encounterContext, labInfoMap, true, csn, uci, true);
        // These parameters are added on top of the generated request before run, using the same
        // values that were passed to the generator.
        testResultListService.addParameter("NowEncounterCSN", csn)
                .addParameter("NowEncounterUCI", uci)
                .addParameter("nextLabMaps", labInfoMap)
                .addParameter("showExternal", true)
                .setCompleteListener(new OnWebServiceCompleteListener<TestResultListResponse>() {
                    @Override
                    public void onWebServiceComplete(TestResultListResponse testResultListResponse) {
                        testResultListResponse.setFailedOrgs(testResultListService.getFailedOrganizations());
                        completeListener.onWebServiceComplete(testResultListResponse);
                    }
                })
                .setErrorListener(errorListener)
                .run();
    }

    /**
     * Same wrapping as the encounter request, but the response also records whether the service
     * reported a refreshable organization link, which handleResultsLoaded uses to enable the
     * out-of-date banner.
     */
    private void getH2GTestResults(@NonNull PatientContext patientContext,
                                   @NonNull IncrementalLoadingTracker[] labInfoMap,
                                   @NonNull final OnWebServiceCompleteListener<TestResultListResponse> completeListener,
                                   @NonNull final OnWebServiceErrorListener errorListener) {
        final WebService testResultListService = (WebService)GeneratedTestResultsWebServiceAPI.getApi().requestH2GTestResults(patientContext, labInfoMap, true, true);
        testResultListService.addParameter("nextLabMaps", labInfoMap)
                .addParameter("showExternal", true)
                .setCompleteListener(new OnWebServiceCompleteListener<TestResultListResponse>() {
                    @Override
                    public void onWebServiceComplete(TestResultListResponse testResultListResponse) {
                        testResultListResponse.setFailedOrgs(testResultListService.getFailedOrganizations());
                        testResultListResponse.setHasRefreshableOrganizationLink(testResultListService.hasRefreshableOrganizationLink());
                        completeListener.onWebServiceComplete(testResultListResponse);
                    }
                })
                .setErrorListener(errorListener)
                .run();
    }

    /**
     * The next page is selected by appending the cursor to the generated URL; an empty or blank
     * cursor appends the literal text "(null)", which is what the first-page request sends. The
     * URL is changed only when the service is a WebService.
     */
    private void getTestResults(@NonNull PatientContext patientContext, String nextLabLink,
                                @NonNull OnWebServiceCompleteListener<TestResultListResponse> completeListener,
                                @NonNull final OnWebServiceErrorListener errorListener) {
        IWebService<TestResultListResponse> service = GeneratedTestResultsWebServiceAPI.getApi().requestTestResults(patientContext)
                .setCompleteListener(completeListener)
                .setErrorListener(errorListener);
        if (service instanceof WebService) {
            String url = ((WebService)service).getUrl() + (StringUtils.isNullOrWhiteSpace(nextLabLink) ? "(null)" : nextLabLink);
            service.setUrl(url);
        }

        service.run();
    }

    /**
     * Returns _encounterContext if it's not null, Otherwise it will return the _patientContext
     * @return PatientContext for use in Webservice Calls
     */
    private PatientContext getComponentContext() {
        // Arguments are read lazily and cached in the fields, so this is safe to call from any
        // lifecycle step once arguments are set; calling it is also what fills _encounterContext
        // for other methods.
        if (_encounterContext == null && getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            _encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (_patientContext == null && getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            _patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        if (_patientContext == null && _encounterContext != null) {
            _patientContext = _encounterContext;
        }

        return _encounterContext != null? _encounterContext : _patientContext;
    }

    /**
     * True for any H2G organization and for encounter mode, since both go through requests that
     * page with the tracker list rather than a link.
     */
    private boolean getIsUsingH2GRequest() {
        return _isH2GEnabled || _isEncounterSpecific;
    }

    /**
     * Stale or detached responses are ignored. Otherwise the paging state is updated from the
     * response, the page is appended, and the empty view or list is shown. Tracker-based requests
     * decide completion from the returned trackers, while the link-based request is DONE when the
     * returned link is the empty string. Example: a link response with link "" and no results
     * leaves DONE with the empty view visible.
     */
    private void handleResultsLoaded(TestResultListResponse testResultListResponse, final int requestIndex) {
        if (requestIndex != _currentRequest || getContext() == null) {
            return; //only use results from the latest request, and only while attached to a context
        }

        hideLoadingIndicator();

        _nextLabLink = testResultListResponse.getNextLabLink();
        if(getIsUsingH2GRequest()) {
            // The returned trackers replace the old list and serve both as the cursor for the next
            // page and as input to validateFailedH2GOrgs below.
            _nextLabMap = Arrays.asList(testResultListResponse.getNextLabMap());
            _loadStatus = moreLabsToLoadFromCommunity() ? LoadStatus.PARTIALLY_DONE : LoadStatus.DONE;
        }
        else {
            _nextLabMap = new ArrayList<>();
            _loadStatus = _nextLabLink.equals("") ? LoadStatus.DONE : LoadStatus.PARTIALLY_DONE;
        }

        List<TestResult> results = Arrays.asList(testResultListResponse.getTestResults());
        // The out-of-date banner is switched on at most once per reset, only in whole-record mode,
        // and only when the response reports a refreshable organization link.
        if (!_isEncounterSpecific && !_showExternalOrgRefreshBanner && testResultListResponse.hasRefreshableOrganizationLink()) {
            _showExternalOrgRefreshBanner = true;
            updateRefreshBanner();
        }
        _testResults.addAll(results);
        // When the total list is empty the adapter is not updated, so the list keeps what it last
        // received and the footer is not delivered.
        if (_testResults.isEmpty()) {
            _emptyView.setVisibility(View.VISIBLE);
        } else {
            _emptyView.setVisibility(View.GONE);
            passDataToRecylerViewAdapterAndDisplay();
        }

        refreshH2GBanner(testResultListResponse.getFailedOrgs());
    }

    /**
     * Compare failedOrgsFromWebService to list of previously completed H2G organizations.
     * If completed orgs list contains failed items, the failed item is not valid.
     *
     * @param failedOrgsFromWebService List of failed organization info objects retrieved from webservice
     * @return List of valid failed organization objects
     */
    private List<PEOrganizationInfo> validateFailedH2GOrgs(List<PEOrganizationInfo> failedOrgsFromWebService) {
        List<PEOrganizationInfo> filteredFailedOrgs = new ArrayList<>();

        if (failedOrgsFromWebService == null || failedOrgsFromWebService.size() == 0) {
            return filteredFailedOrgs;
        }
        if (_nextLabMap.size() == 0) {
            return filteredFailedOrgs;
        }

        //Gather all orgs that eventually completed successfully.
        HashSet<String> completedOrgs = new HashSet<>();
        for (IncrementalLoadingTracker info : _nextLabMap) {
            if (info.isDone()) {
                completedOrgs.add(info.getOrganizationInfo().getOrganizationID());
            }
        }

        //If not in the completed list, the failed org is valid
        for (PEOrganizationInfo failedOrg : failedOrgsFromWebService) {
            if (!completedOrgs.contains(failedOrg.getOrganizationID())) {
                filteredFailedOrgs.add(failedOrg);
            }
        }
        return filteredFailedOrgs;
    }

    //See if all of the orgs have completed.
    private boolean moreLabsToLoadFromCommunity() {
        //If not set up, do the first request anyway
        if (_nextLabMap.size() == 0) {
            return true;
        }
        //Easy check - if only one item, check if it has a next item to load
        if (_nextLabMap.size() == 1) {
            // A single tracker is judged by its next item ID alone: an empty ID means finished,
            // any other value means another page. With two or more, any tracker not marked done
            // keeps loading going.
            return !_nextLabMap.get(0).getNextItemID().equals("");
        }
        //If any items are not done, there is more to load
        for (IncrementalLoadingTracker info : _nextLabMap) {
            if (!info.isDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets ERROR, which loadData still accepts, so reaching the bottom again retries the request;
     * the generic server-error toast is shown only while attached.
     */
    private void didFailToLoadTestResults() {
        if (getContext() == null) {
            return;
        }
        hideLoadingIndicator();
        _loadStatus = LoadStatus.ERROR;
        ToastUtil.makeGenericServerErrorText(getContext(), Toast.LENGTH_LONG).show();
    }

    /**
     * The list and the loading view are swapped so that only one of them is visible at a time.
     */
    private void showLoadingIndicator() {
        _recyclerView.setVisibility(View.GONE);
        _loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        _loadingView.setVisibility(View.GONE);
        _recyclerView.setVisibility(View.VISIBLE);
    }


    private void setupRecyclerViewAdapter(IPETheme theme) {
        // Without a context or component context no adapter is created, and later data updates are
        // skipped because the adapter stays null.
        if (getContext() == null || getComponentContext() == null) {
            return;
        }

        // Setup Recycler View
        _recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(layoutManager);
        // In encounter mode the adapter starts with the encounter's interconnect URL; in
        // whole-record mode it starts with an empty string, and
        // passDataToRecylerViewAdapterAndDisplay later sends the patient URL instead.
        String interconnectUrl = _isEncounterSpecific && _encounterContext.getEncounter() != null ? _encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect) : "";
        // Defaults to false when the context has no patient.
        boolean hasResultDetailsLicense = getComponentContext().getPatient() != null ? getComponentContext().getPatient().hasSecurityPoint(LICENSE_LAB_DETAILS) : false;

        _testResultRecyclerViewAdapter = new TestResultRecyclerViewAdapter(getComponentContext(), _encounterContext, new ArrayList<TestResult>(), interconnectUrl, hasResultDetailsLicense, _activityTitle);
        _recyclerView.setAdapter(_testResultRecyclerViewAdapter);
        _recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Registering this fragment lets the adapter report bottom-of-list, external-icon and
        // pretext taps back to the handlers at the end of the class.
        _testResultRecyclerViewAdapter.setListener(this);

        if (theme != null) {
            _recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Recomputes the interconnect URL from the current mode on each call, so a switcher change
     * also switches which URL the adapter uses. The footer is sent only in DONE, and the adapter's
     * loading flag is on while IN_PROGRESS or PARTIALLY_DONE.
     */
    private void passDataToRecylerViewAdapterAndDisplay() {
        _recyclerView.setVisibility(View.VISIBLE);
        String interconnectUrl = "";
        if (_isEncounterSpecific && _encounterContext.getEncounter() != null) {
            interconnectUrl = _encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        } else if (!_isEncounterSpecific && getComponentContext().getPatient() != null) {
            interconnectUrl = getComponentContext().getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (_testResultRecyclerViewAdapter != null) {
            _testResultRecyclerViewAdapter.setData(_headerText, _loadStatus != LoadStatus.DONE? null :_footerText, _testResults, _loadStatus == LoadStatus.IN_PROGRESS || _loadStatus == LoadStatus.PARTIALLY_DONE, interconnectUrl);
        }
    }

    /**
     * The banner is shown only for failures that survive validation, yet the popup opened from it
     * receives the full list returned by the web service. The banner stays hidden until
     * clearLoadStatus runs on a later reset, even if later pages succeed.
     */
    private void refreshH2GBanner(final List<PEOrganizationInfo> failedOrgsFromWebService) {
        List<PEOrganizationInfo> validFailedOrgs = validateFailedH2GOrgs(failedOrgsFromWebService); //Check if failed orgs are new valid failures
        if (validFailedOrgs.size() == 0) { //no actual failures happened
            return;
        }

        _h2gErrorBanner.setVisibility(View.VISIBLE);

        // Set banner's text
        TextView errorTextView = (TextView)_h2gErrorBanner.findViewById(R.id.wp_testresults_h2g_error_banner);
        errorTextView.setText(getString(R.string.wp_test_results_h2g_error));
        // Show popup when error banner is clicked
        _h2gErrorBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup component is looked up at tap time, and the popup is shown only while
                // a fragment manager is available.
                IH2GOrgPopupComponentAPI orgWebService = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
                DialogFragment popup = orgWebService.getH2gErrorPopup(failedOrgsFromWebService, getString(R.string.wp_test_results_h2g_error_popup_title));
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    popup.show(fragmentManager, TAG_FRAGMENT_H2G_ERROR_POPUP);
                }
            }
        });

        // For right-to-left resources the text is aligned to the end by gravity.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            errorTextView.setGravity(Gravity.END);
            errorTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }

    }

    /**
     * The connection update reloads the whole list. The refresh-status update changes the banner
     * text using the status carried in the intent, but only while the banner is enabled; otherwise
     * the broadcast is ignored. A missing intent or action becomes the empty string, which matches
     * no case.
     */
    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "";
            if (intent != null && intent.getAction() != null) {
                action = intent.getAction();
            }

            switch (action) {
                case COMMUNITY_CONNECTION_UPDATE:
                    organizationLinkUpdated();
                    break;
                case COMMUNITY_REFRESH_BANNER_NEED_UPDATE:
                    CommunityDataSourceRefreshView.CommunityDataRefreshStatus communityDataRefreshStatus = (CommunityDataSourceRefreshView.CommunityDataRefreshStatus) intent.getSerializableExtra(COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY);
                    if (_showExternalOrgRefreshBanner) {
                        _refreshView.updateBannerText(getString(R.string.wp_test_results_activity_title).toLowerCase(), R.string.wp_community_organization_out_of_date_warning_testresult, communityDataRefreshStatus);
                        _refreshView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * The tap handler is installed only the first time, and it opens the community refresh screen
     * when the component and its intent are available. With the banner enabled, hosts that can
     * load external data asynchronously start a status request and leave the banner to the
     * refresh-status broadcast; other hosts show it at once with the NORMAL status. Without the
     * component, the banner's visibility is left unchanged.
     */
    private void updateRefreshBanner() {
        IH2GManageMyAccountComponentAPI manageMyAccountComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI.class);
        if (!_refreshView.isBannerSetup()) {
            _refreshView.setupBanner(getContext(), () -> {
                if (manageMyAccountComponentAPI != null) {
                    Intent intent = manageMyAccountComponentAPI.getCommunityRefreshActivityIntent(getComponentContext(), getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.TESTRESULT);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }

        if (_showExternalOrgRefreshBanner) {
            if (manageMyAccountComponentAPI != null) {
                if (manageMyAccountComponentAPI.canAsynLoadingExternalData()) {
                    manageMyAccountComponentAPI.setFeatureIsCurrentlyCheckingStatus(FEATURE_TEST_RESULTS);
                    manageMyAccountComponentAPI.launchCommunityLoadingStatusRequest(getContext());
                } else {
                    _refreshView.updateBannerText(getString(R.string.wp_test_results_activity_title).toLowerCase(), R.string.wp_community_organization_out_of_date_warning_testresult, CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
                    _refreshView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            _refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for the link-based request; otherwise true as soon as one result's
     * organization link type equals the Dxr value.
     */
    private boolean hasCachedData(List<TestResult> testResultList) {
        if (!getIsUsingH2GRequest()) {
            return false;
        }

        for (TestResult result : testResultList) {
            if (result.getOrganization().getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unregisters with whatever context is attached at destroy time; when none is, the receiver is
     * not unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_broadcastReceiver);
        }
    }

    /**
     * Continues paging without a reset, so loadData either fetches the next page or does nothing
     * when a request is running or all sources are DONE.
     */
    @Override
    public void onBottomReached() {
        loadData(false);
    }

    /**
     * Opens the data-source dialog for the tapped result's organization, titled with the result's
     * name.
     */
    @Override
    public void onExternalIconTapped(TestResult testResult) {
        List<PEOrganizationInfo> orgInfoList = new ArrayList<>();
        orgInfoList.add(testResult.getOrganization().convertToPEOrgInfo());
        DialogFragment fragment = H2GDataSourceFragment.newInstance(orgInfoList, testResult.getName(), true);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragment.show(fragmentManager, TAG_FRAGMENT_H2G_ORG_POPUP);
        }
    }

    /**
     * Shows the header text in an alert with a single OK button; nothing is shown when the
     * fragment manager is null.
     */
    @Override
    public void onPretextTapped(String pretext) {
        AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(getContext(), ContextProvider.get().getContext(), null, pretext, true);
        fragment.addOKButton(getContext(), null);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragment.show(fragmentManager, null);
        }
    }
}
