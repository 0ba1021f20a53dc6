/*
 * Provides the shared screen behind each Health Summary tab: a loading view, a list or empty
 * message, a refresh banner for outside organizations and an error banner for organizations that
 * failed. Subclasses supply loadData, makeAdapter and the empty-text resource, and call setType,
 * setData and setFailedOrgs. Data loads the first time the tab is both visible and has its views,
 * and displayData then fills the list and both banners. _list stays null until data is set, and
 * the lifecycle callbacks use that to decide between loading and displaying. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, updates the refresh banner when a
 * status update arrives.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityService;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for use within the MyChart Health Summary.
 *
 */

public abstract class HealthSummaryFragment<T> extends MyChartFragment implements CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate, IHealthSummaryMOWorkflowComplete {

    protected RecyclerView _recyclerView;
    /**
     * Null means no data has been set yet; setUserVisibleHint, onViewCreated and
     * onHealthSummaryMOWorkflowComplete all branch on that.
     */
    protected List<T> _list;
    protected View _loading;
    private TextView _emptyView;
    /**
     * Set true in onCreateView once the child views are found, so setUserVisibleHint does not
     * touch views that do not exist yet; onCreate resets it to false.
     */
    private boolean _setupComplete;
    /**
     * Set through setType. getType, launchRefreshView and refreshCachedH2GBanner call equals on
     * it, so setType must run before any of them.
     */
    private Class<T> _typeOfFragment;
    private CommunityDataSourceRefreshView _refreshBanner;
    /**
     * Decides whether displayData and the broadcast receiver show the refresh banner; subclasses
     * set it through setShowExternalOrgRefreshBanner.
     */
    protected boolean _showExternalOrgRefreshBanner;
    /**
     * Starts as an empty list so the error banner stays hidden until setFailedOrgs supplies
     * organizations.
     */
    private List<OrganizationInfo> _failedOrgs = new ArrayList<>();
    private TextView _h2gErrorBanner;
    private View _h2gErrorContainer;
    /**
     * Feature codes handed to CommunityService so it knows which feature started the status check.
     */
    private static final String FEATURE_ALLERGIES = "9";
    private static final String FEATURE_HEALTH_ISSUES = "37";

    // A BroadcastReceiver to handle fetching updated Community Refresh Banner data in a non-blocking way
    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action becomes an empty string, which falls through to the empty
            // default case instead of making the switch throw.
            String action = (intent != null && intent.getAction() != null) ? intent.getAction() : "";
            switch (action) {
                case "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE":
                    // The status arrives as a Serializable extra, and the banner text is built
                    // from the lower-cased type label and this status.
                    CommunityDataSourceRefreshView.CommunityDataRefreshStatus refreshStatus = (CommunityDataSourceRefreshView.CommunityDataRefreshStatus) intent.getSerializableExtra("epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY");
                    // Updates are ignored unless this tab was told to show the
                    // external-organization banner.
                    if (_showExternalOrgRefreshBanner) {
                        _refreshBanner.updateBannerText(getType().toLowerCase(), refreshStatus);
                        _refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                default: {
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has found the views, so nothing happens until
        // the tab is both visible and set up.
        if (!isVisibleToUser || !_setupComplete) {
            return;
        }
        // The first visit loads; later visits with data already set redraw it without a new
        // request.
        if (_list == null) {
            _loading.setVisibility(View.VISIBLE);
            _recyclerView.setVisibility(View.GONE);
            loadData();
        } else {
            displayData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so a new instance waits for onCreateView before reacting to visibility changes.
        _setupComplete = false;

        // Register for refresh banner updates sent by the community service
        if (getContext() != null) {
            // Paired with the unregister in onDestroy; it is only registered when a context is
            // available.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_broadcastReceiver, new IntentFilter("epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_hsu_item, container, false);
        _loading = view.findViewById(R.id.wp_healthsummary_loading);
        _recyclerView = view.findViewById(R.id.wp_HealthSummary_List);
        _emptyView = view.findViewById(R.id.wp_Healthsummary_EmptyView);
        _refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        _h2gErrorContainer = view.findViewById(R.id.wp_hsu_h2g_error_banner_container);
        _h2gErrorBanner = view.findViewById(R.id.wp_hsu_h2g_error_banner);
        _setupComplete = true;

        // The background uses the current organization's branded color when a theme exists;
        // otherwise the layout's own background stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only a visible tab loads on creation; tabs that are not visible wait for
        // setUserVisibleHint(true).
        if (!getUserVisibleHint()) {
            return;
        }
        if (_list == null) {
            _loading.setVisibility(View.VISIBLE);
            _recyclerView.setVisibility(View.GONE);
            loadData();
        } else {
            displayData();
        }
    }

    @Override
    public void onHealthSummaryMOWorkflowComplete() {
        // Only a tab that has already loaded is reloaded; a tab never shown keeps its null list
        // and loads on its first visit. The list is emptied in place before loadData runs.
        if (_list != null) {
            _list.clear();
            _recyclerView.setVisibility(View.GONE);
            _loading.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void launchRefreshView() {
        Intent refreshIntent;
        // Allergy and HealthIssue tabs open the account update screen for their own context; any
        // other type, such as Immunization, gets the general manage-account context.
        if(_typeOfFragment.equals(Allergy.class)) {
            refreshIntent = CommunityUtil.getIntentForCommunityUpdateMyAccount(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.ALLERGIES);
        }
        else if(_typeOfFragment.equals(HealthIssue.class)) {
            refreshIntent = CommunityUtil.getIntentForCommunityUpdateMyAccount(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.HEALTHISSUES);
        } else {
            refreshIntent = CommunityUtil.getIntentForCommunityUpdateMyAccount(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
        }
        // The helper's result is checked for null, and nothing is started in that case.
        if (refreshIntent != null) {
            this.startActivity(refreshIntent);
        }
    }

    protected void setShowExternalOrgRefreshBanner(boolean showExternalOrgRefreshBanner) {
        this._showExternalOrgRefreshBanner = showExternalOrgRefreshBanner;
    }

    /**
     * The shown callers make the loading view visible and hide the list before calling this.
     */
    abstract void loadData();

    @StringRes
    abstract int emptyListStringResId();

    /**
     * Requires _list to be non-null. A new layout manager and adapter are built on every call, so
     * a reload replaces the previous adapter rather than updating it. Both banners are refreshed
     * after the list, whatever its size.
     */
    void displayData() {
        _loading.setVisibility(View.GONE);
        if (!_list.isEmpty()) {
            _emptyView.setVisibility(View.GONE);
            _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            _recyclerView.setAdapter(makeAdapter());
            _recyclerView.setVisibility(View.VISIBLE);
        } else {
            _recyclerView.setVisibility(View.GONE);
            _emptyView.setText(emptyListStringResId());
            _emptyView.setVisibility(View.VISIBLE);
        }

        refreshCachedH2GBanner();
        refreshH2GErrorBanner();
    }

    private void refreshCachedH2GBanner() {
        // Update CommunityDatasourceRefreshView banner
        if (!_refreshBanner.isBannerSetup()) {
            _refreshBanner.setupBanner(getContext(), this);
        }
        if (_showExternalOrgRefreshBanner) {
            // When canAsynLoadingExternalData returns true, the banner is not made visible here;
            // it becomes visible when the receiver gets the update broadcast. Types other than
            // Allergy and HealthIssue launch the request without setting a feature code.
            if (CommunityUtil.canAsynLoadingExternalData()) {
                // Set the feature that launched the request so we know what request to execute later
                if (_typeOfFragment.equals(Allergy.class)) {
                    CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus(FEATURE_ALLERGIES);
                } else if (_typeOfFragment.equals(HealthIssue.class)) {
                    CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus(FEATURE_HEALTH_ISSUES);
                }
                // Do the check
                CommunityService.launchCommunityLoadingStatusRequest(getContext());
            } else {
                // Show the banner in its normal state
                _refreshBanner.updateBannerText(getType().toLowerCase(), CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
                _refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            _refreshBanner.setVisibility(View.GONE);
        }
    }

    private void refreshH2GErrorBanner() {
        // A null or empty failed-organization list hides the error container. One or more entries
        // show it: with two failed organizations the container becomes visible, and a tap lists
        // both in the popup.
        if (_failedOrgs == null) {
            _h2gErrorContainer.setVisibility(View.GONE);
            return;
        }

        if (_failedOrgs.size() == 0) {
            _h2gErrorContainer.setVisibility(View.GONE);
            return;
        }

        _h2gErrorContainer.setVisibility(View.VISIBLE);

        // The message and the popup title are both formatted with the label from getType.
        _h2gErrorBanner.setText(getString(R.string.wp_community_hsu_error, getType()));

        // The lambda reads _failedOrgs when tapped, so it shows whatever list is held at that
        // moment. It needs the fragment to be attached to an activity for its fragment manager.
        _h2gErrorContainer.setOnClickListener((v) -> {
            String title = getString(R.string.wp_community_hsu_popup_title, getType());
            CommunityDataSourceFragment.newInstance(_failedOrgs, title)
                    .show(this.getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
        });
    }

    abstract HealthSummaryListAdapter<T> makeAdapter();

    /**
     * Module specific title.
     *
     * @return title depending on which Module
     */
    private String getType() {
        // Allergy, HealthIssue and Immunization map to their labels. Any other type returns an
        // empty string, so the banner and error text then carry no type name.
        if (_typeOfFragment.equals(Allergy.class)) {
            return getString(R.string.wp_community_hsu_allergy);
        } else if (_typeOfFragment.equals(HealthIssue.class)) {
            return getString(R.string.wp_community_hsu_healthissue);
        } else if (_typeOfFragment.equals(Immunization.class)) {
            return getString(R.string.wp_community_hsu_immunization);
        }
        return "";
    }

    /**
     * Accessors for the data, failed organizations and item type shown by this fragment.
     */
    final List<T> getData() {
        return _list;
    }
    final void setData(List<T> list) {
        _list = list;
    }
    final void setFailedOrgs(List<OrganizationInfo> failedOrgs) {
        _failedOrgs = failedOrgs;
    }
    final void setType(Class<T> type) {
        _typeOfFragment = type;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            // Removes the receiver registered in onCreate; this is skipped when no context is
            // available.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_broadcastReceiver);
        }
    }
}
