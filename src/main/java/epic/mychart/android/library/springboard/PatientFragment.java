package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.campaigns.PatientCampaignsFragment;
import epic.mychart.android.library.clinical.ClinicalService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

// used to show patient information in a fragment view
public class PatientFragment extends MyChartFragment implements PatientCampaignsFragment.ICampaignsListener {
    /**
     * Every tag is used with the patient index appended. Lookups and adds must append the same
     * suffix, or a restored fragment is not found and a second copy gets added.
     */
    private static final String ARG_PATIENT = ".springboard.WPPatientFragment#_patient";
    private static final String TAG_FRAGMENT_GOALS = ".springboard.WPPatientFragment#_goalsFragment";
    private static final String TAG_FRAGMENT_CARETEAM = ".springboard.WPPatientFragment#_careTeamFragment";
    private static final String TAG_FRAGMENT_CAMPAIGNS = ".springboard.WPPatientFragment#_campaignsFragment";
    private static final String TAG_FRAGMENT_ACTIVITIES = ".springboard.WPPatientFragment#_activitiesFragment";
    private static final String TAG_FRAGMENT_MYCHART_NOW = ".springboard.WPPatientFragment#_myChartNowFragment";

    private PatientAccess _patient;

    private PatientGoalsFragment _goalsFragment;
    private PatientCareTeamFragment _careTeamFragment;
    private PatientCampaignsFragment _campaignsFragment;
    private PatientActivityFragment _activityFragment;
    private Fragment _myChartNowFragment;

    private ViewGroup _rootView;
    private LinearLayout _containerView;
    private View _loadingView;
    private ScrollView _scrollView;

    public static PatientFragment newInstance(PatientAccess patient) {
        PatientFragment fragment = new PatientFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PATIENT, patient);
        fragment.setArguments(args);
        return fragment;
    }

    public PatientFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set only by newInstance. Creating this fragment any other way leaves
        // getArguments() null, and this line throws.
        _patient = getArguments().getParcelable(ARG_PATIENT);
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Together with onResume, this loads data whichever happens last: becoming visible while
        // resumed, or resuming while visible. Each such event reloads.
        if (isVisibleToUser && isResumed()) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = (ViewGroup) inflater.inflate(R.layout.wp_spr_patient_fragment, container, false);
        _containerView = (LinearLayout) _rootView.findViewById(R.id.wp_fragment_pt_linearlayout);
        _loadingView = _rootView.findViewById(R.id.Loading_Container);
        _scrollView = (ScrollView) _rootView.findViewById(R.id.wp_fragment_pt_scrollview);
        // Every scroll change re-audits which campaign cards are in view.
        _scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                auditCampaignsInView();
            }
        });

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // always initially hide the loading view -- it is shown just before we expect MyChart server data
        hideLoadingIndicator();

        // handle not keeping activities setting
        handleActivitiesNotKeptSetting(container);

        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            loadData();
        }
    }

    private void loadData() {
        // This is null until onCreateView has run, so a visibility change before that loads
        // nothing.
        if (_containerView != null) {
            if (!StringUtils.isNullOrWhiteSpace(_patient.getNowContextId())) {
                loadMyChartNowActivities(_containerView);
            } else {
                addSections(_containerView, null);
            }
        }
    }

    private void loadMyChartNowActivities(LinearLayout container) {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // Without the MyChart Now component, sections load at once with no activities filtered
        // out.
        if (myChartNowComponentAPI == null) {
            addSections(container, null);
            return;
        }

        showLoadingIndicator();
        PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), _patient);
        myChartNowComponentAPI.getMyChartNowActivities(context, new MyChartNowActivitiesLoadedListener(this));
    }

    /**
     * Static with a weak reference so that a pending MyChart Now request does not keep a closed
     * fragment alive. Results are dropped once the fragment is collected or no longer added.
     */
    private static class MyChartNowActivitiesLoadedListener implements IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded {
        private final WeakReference<PatientFragment> _patientFragment;

        MyChartNowActivitiesLoadedListener(PatientFragment fragment) {
            super();
            _patientFragment = new WeakReference<>(fragment);
        }

        @Override
        public void myChartNowActivitiesLoaded(List<String> filteredActivityDescriptors) {
            PatientFragment fragment = _patientFragment.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.onMyChartNowActivitiesLoaded(filteredActivityDescriptors);
            }
        }

        @Override
        public void myChartNowActivitiesError(int errorCode) {
            PatientFragment fragment = _patientFragment.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.onMyChartNowActivitiesError(errorCode);
            }
        }
    }

    /**
     * Fill a FragmentTransaction with the required Fragments to load this Patient's data.
     *
     * @param filteredActivityDescriptors A list of activity descriptors not to show (may be null)
     */
    private void addSections(LinearLayout container, List<String> filteredActivityDescriptors) {
        FragmentManager fragMgr = getChildFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();

        // If neither server is available, only the activities list is added and committed right
        // away, and any loading view is hidden. Otherwise the load is asynchronous, and the
        // listener carries the filter list back to fillTransaction.
        if (!ClinicalService.isClinicalServerAvailable() && !CampaignsService.isCampaignsServerAvailable()) {
            // Load the activities lists even if the other two lists can't be retrieved
            addActivities(container, fragMgr, fragTran, filteredActivityDescriptors);
            hideLoadingIndicator();

            // Commit the transaction; a MyChart Now answer can come after the host saved its state
            fragTran.commitAllowingStateLoss();
        } else {
            // Show the loading view until the data arrives
            showLoadingIndicator();

            // Load the list of goals and care team members and campaigns, also loads the patient-specific activity descriptions list
            PatientDataSourceService.loadClinicalDataForSpringboard(_patient.getPatientIndex(), filteredActivityDescriptors, new PatientFragmentDataSourceListener(this, filteredActivityDescriptors));
        }
    }

    /**
     * Displays the non-production warning.
     */
    public void displayNonProductionWarning() {
        if (getView() == null) {
            return;
        }
        View warningBanner = getView().findViewById(R.id.wp_spr_non_prd_warning);
        if (warningBanner != null) {
            warningBanner.setVisibility(View.VISIBLE);
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                warningBanner.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR));
            }
        }
    }

    /**
     * After 100 ms, re-attaches the inflated root to the container if the container does not hold
     * it. The Handler posts on the calling thread's looper, which is the main thread when called
     * from onCreateView. A null container is left alone.
     */
    private void handleActivitiesNotKeptSetting(final ViewGroup finalContainer) {
        final View finalView = _rootView;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalContainer != null && finalContainer.indexOfChild(finalView) < 0) {
                    // it means it was destroyed for some reason ("don't keep activities" setting)
                    finalContainer.addView(finalView);
                }
            }
        }, 100);
    }

    /**
     * Adds the MyChartNow Fragment to the specified fragment transaction.
     *
     * @param fragMgr                The FragmentManager to use when getting existing Fragments.
     * @param fragTran               The fragment transaction to which new Fragments will be added.
     */
    private void addMyChartNow(FragmentManager fragMgr, FragmentTransaction fragTran) {
        // Add fragment(s)
        if (_myChartNowFragment == null) {
            // Prefer a fragment the child manager restored under this tag, so recreation does not
            // add a duplicate.
            _myChartNowFragment = fragMgr.findFragmentByTag(TAG_FRAGMENT_MYCHART_NOW + _patient.getPatientIndex());
        }
        if (_myChartNowFragment == null) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), _patient);
                _myChartNowFragment = myChartNowComponentAPI.getMyChartNowClassicFragment(context);
            }
        }
        // If no fragment could be obtained, no MyChart Now section is added.
        if (_myChartNowFragment != null && !_myChartNowFragment.isAdded()) {
            fragTran.add(R.id.wp_fragment_mychart_now, _myChartNowFragment, TAG_FRAGMENT_MYCHART_NOW + _patient.getPatientIndex());
        }
    }

    /**
     * Adds a {@link PatientGoalsFragment} to the specified fragment transaction, using the layout container indicated by {@code container}.
     *
     * @param goals    The {@link Goal}s to display.
     * @param fragMgr  The FragmentManager to use when getting existing Fragments
     * @param fragTran The fragment transaction to which the new Fragment will be added.
     */
    private void addGoals(Collection<Goal> goals, LinearLayout container, FragmentManager fragMgr, FragmentTransaction fragTran) {
        // Empty goals add nothing and do not remove a goals fragment already shown.
        if (goals.size() > 0) {
            if (_goalsFragment == null) {
                _goalsFragment = (PatientGoalsFragment) fragMgr.findFragmentByTag(TAG_FRAGMENT_GOALS + _patient.getPatientIndex());
            }

            // The goals passed in are used only when no fragment exists yet; a reused fragment
            // keeps what it was built with.
            if (_goalsFragment == null) {
                _goalsFragment = PatientGoalsFragment.newInstance(goals);
            }

            if (!_goalsFragment.isAdded()) {
                fragTran.add(R.id.wp_fragment_pt_goals, _goalsFragment, TAG_FRAGMENT_GOALS + _patient.getPatientIndex());
            }
        }
    }

    /**
     * Adds a {@link PatientCareTeamFragment} to the specified fragment transaction, using the layout container indicated by {@code container}.
     *
     * @param careTeamItems  The {@link Provider}s to display.
     * @param fragMgr        The FragmentManager to use when getting existing Fragments
     * @param fragTran       The fragment transaction to which the new Fragment will be added.
     * @param replaceIfExists Whether or not to replace the fragment with the new one, if the preexisting one exists.
     */
    private void addCareTeam(Collection<Provider> careTeamItems, List<OrganizationInfo> apptOrgs, LinearLayout container, FragmentManager fragMgr, FragmentTransaction fragTran, boolean replaceIfExists) {
        if (_careTeamFragment == null) {
            _careTeamFragment = (PatientCareTeamFragment) fragMgr.findFragmentByTag(TAG_FRAGMENT_CARETEAM + _patient.getPatientIndex());
        }
        if (careTeamItems.size() > 0) {
            // If no fragment exists or replaceIfExists is false, any existing fragment is kept
            // even if the providers changed. If one exists and replaceIfExists is true, a new
            // instance replaces it in the container. An empty list removes any existing fragment.
            if (_careTeamFragment == null || !replaceIfExists) {
                if (_careTeamFragment == null) {
                    _careTeamFragment = PatientCareTeamFragment.newInstance(careTeamItems, apptOrgs);
                }
                if (!_careTeamFragment.isAdded()) {
                    fragTran.add(R.id.wp_fragment_pt_careteam, _careTeamFragment, TAG_FRAGMENT_CARETEAM + _patient.getPatientIndex());
                }
            } else {
                _careTeamFragment = PatientCareTeamFragment.newInstance(careTeamItems, apptOrgs);
                fragTran.replace(R.id.wp_fragment_pt_careteam, _careTeamFragment, TAG_FRAGMENT_CARETEAM + _patient.getPatientIndex());
            }
        } else if (_careTeamFragment != null) {
            fragTran.remove(_careTeamFragment);
        }
    }

    private void addActivities(LinearLayout container, FragmentManager fragMgr, FragmentTransaction fragTran, List<String> filteredActivityDescriptors) {
        if (_activityFragment == null) {
            _activityFragment = (PatientActivityFragment) fragMgr.findFragmentByTag(TAG_FRAGMENT_ACTIVITIES + _patient.getPatientIndex());
        }
        if (_activityFragment == null) {
            // The filter list applies only when a new activity fragment is created; an existing
            // one keeps its original filter.
            _activityFragment = PatientActivityFragment.newInstance(_patient, filteredActivityDescriptors);
        }
        if (!_activityFragment.isAdded()) {
            fragTran.add(R.id.wp_fragment_pt_activities, _activityFragment, TAG_FRAGMENT_ACTIVITIES + _patient.getPatientIndex());
        }
    }

    /**
     * Adds a {@link PatientCampaignsFragment} to the specified fragment transaction, using the layout container indicated by {@code container}.
     *
     * @param campaignItems  The {@link CampaignCard}s to display.
     * @param fragMgr        The FragmentManager to use when getting existing Fragments
     * @param fragTran       The fragment transaction to which the new Fragment will be added.
     * @param replaceIfExists Whether or not to replace the fragment with the new one, if the preexisting one exists.
     */
    private void addCampaignsFragment(List<CampaignCard> campaignItems, LinearLayout container, FragmentManager fragMgr, FragmentTransaction fragTran, boolean replaceIfExists) {
        // An empty list adds nothing and leaves any campaigns fragment already shown in place.
        // Removal happens only in onAllCampaignsDismissed.
        if (campaignItems.isEmpty()) {
            return;
        }

        String tag = TAG_FRAGMENT_CAMPAIGNS + _patient.getPatientIndex();
        if (_campaignsFragment == null) {
            // A fragment restored under this tag gets this fragment as its listener again, so
            // dismiss callbacks reach the current instance.
            _campaignsFragment = (PatientCampaignsFragment) fragMgr.findFragmentByTag(tag);
            if (_campaignsFragment != null) {
                _campaignsFragment.setListener(this);
            }
        }

        // replaceIfExists always builds a new instance with the given cards and drops the
        // reference to the previous one.
        if (_campaignsFragment == null || replaceIfExists) {
            _campaignsFragment = PatientCampaignsFragment.newInstance(_patient, campaignItems);
            _campaignsFragment.setListener(this);
        }

        if (!_campaignsFragment.isAdded()) {
            fragTran.add(R.id.wp_fragment_pt_campaigns, _campaignsFragment, tag);
        }
    }

    /**
     * Both views come from onCreateView, so calling either indicator method before it has run
     * throws.
     */
    private void hideLoadingIndicator() {
        _containerView.setVisibility(View.VISIBLE);
        _loadingView.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        _containerView.setVisibility(View.GONE);
        _loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAllCampaignsDismissed() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(_campaignsFragment);
        transaction.commit();
    }

    /**
     * Called by the static listener once the data is loaded.
     *
     * @param goals               List of Goals to display (can be null).
     * @param careTeamItems   List of Providers to display (can be null).
     * @param campaignItems     List of CampaignCards to display (can be null).
     * @param replaceCampaigns    If true, replaces the fragment currently showing a campaign.
     */
    public void onClinicalDataForSpringboardLoaded(List<Goal> goals, List<Provider> careTeamItems, List<CampaignCard> campaignItems, List<OrganizationInfo> apptOrgs, List<String> filteredActivityDescriptors, boolean replaceCampaigns) {
        // Hide the loading view
        hideLoadingIndicator();

        FragmentManager fragMgr = getChildFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();

        fillTransaction(goals, careTeamItems, campaignItems, apptOrgs, fragMgr, fragTran, _containerView, filteredActivityDescriptors, replaceCampaigns);
    }

    /**
     * Fill a FragmentTransaction with the appropriate added or removed fragments given the data provided in the parameters.
     *
     * @param goals               List of goals to display (can be null).
     * @param careTeamItems   List of providers to display (can be null).
     * @param campaignItems     List of campaigns to display (can be null).
     * @param fragMgr             The FragmentManager to use when getting existing Fragments.
     * @param fragTran            The fragment transaction to which new Fragments will be added.
     * @param container           The LinearLayout which contains the Fragments.
     * @param replaceCampaigns    If true, replaces the fragment currently showing a campaign.
     */
    private void fillTransaction(List<Goal> goals, List<Provider> careTeamItems, List<CampaignCard> campaignItems, List<OrganizationInfo> apptOrgs, FragmentManager fragMgr, FragmentTransaction fragTran, LinearLayout container, List<String> filteredActivityDescriptors, boolean replaceCampaigns) {

        // This is checked on every data load. The banner is only made visible, never hidden again.
        if (Session.shouldShowNonProductionWarning()) {
            displayNonProductionWarning();
        }

        if (!StringUtil.isNullOrEmpty(_patient.getNowContextId())) {
            addMyChartNow(fragMgr, fragTran);
        }

        // Goals and care team are added only when both lists arrived. The care team section reuses
        // the campaigns replace flag.
        if (goals != null && careTeamItems != null) {
            addGoals(goals, container, fragMgr, fragTran);
            addCareTeam(careTeamItems, apptOrgs, container, fragMgr, fragTran, replaceCampaigns);
        }

        addActivities(container, fragMgr, fragTran, filteredActivityDescriptors);

        // Replace the campaign fragment with a new fragment if the list is not empty.
        if (campaignItems != null) {
            addCampaignsFragment(campaignItems, container, fragMgr, fragTran, replaceCampaigns);
        }

        // Execute the transaction
        if (!fragTran.isEmpty()) {
            // commitAllowingStateLoss lets this run from the asynchronous data callback even after
            // the host has saved its state, though a commit made then can be lost on restore.
            // executePendingTransactions applies it at once, so the child fragments exist before
            // this method returns.
            fragTran.commitAllowingStateLoss();
            fragMgr.executePendingTransactions();
        }
    }

    private void auditCampaignsInView() {
        if (_campaignsFragment != null && _campaignsFragment.isAdded()) {
            _campaignsFragment.auditCampaignsInView();
        }
    }

    private void onMyChartNowActivitiesLoaded(List<String> filteredActivityDescriptors) {
        addSections(_containerView, filteredActivityDescriptors);
    }

    /**
     * The toast needs an attached context; sections load unfiltered either way.
     */
    private void onMyChartNowActivitiesError(int errorCode) {
        Context context = getContext();
        if (context != null) {
            ToastUtil.makeErrorText(context, errorCode, Toast.LENGTH_SHORT).show();
        }
        addSections(_containerView, null);
    }

    private static class PatientFragmentDataSourceListener implements PatientDataSourceService.IPatientDataSourceListener {
        private final WeakReference<PatientFragment> _patientFragment;
        /**
         * Held so that the filter given to addSections comes back unchanged with the loaded data.
         */
        private final List<String> _filteredActivityDescriptors;

        PatientFragmentDataSourceListener(PatientFragment fragment, List<String> filteredActivityDescriptors) {
            super();
            _patientFragment = new WeakReference<>(fragment);
            _filteredActivityDescriptors = filteredActivityDescriptors;
        }

        @Override
        public void onClinicalDataForSpringboardLoaded(List<Goal> goals, List<Provider> providers, List<CampaignCard> campaignCards, List<OrganizationInfo> orgs, boolean replaceCampaigns) {
            final PatientFragment patientFragment = _patientFragment.get();
            // Data is forwarded only while the fragment is still referenced.
            if (patientFragment != null) {
                patientFragment.onClinicalDataForSpringboardLoaded(goals, providers, campaignCards, orgs, _filteredActivityDescriptors, replaceCampaigns);
            }
        }
    }
}
