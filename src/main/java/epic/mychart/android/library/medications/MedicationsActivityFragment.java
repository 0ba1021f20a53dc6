/*
 * Fetches the patient's medication list from one of four web service generations, chosen by
 * session feature flags, and turns the result into a list of CommunityMedication entries shown in
 * a ViewPager with an optional tab strip. onViewCreated binds the views and calls doLoad. Each
 * success callback stores the response, sets _dataLoaded, fills _communityMedicationList and then
 * calls displayData, which runs setupTabs before setupViewPager. The tab strip is shown only when
 * H2G is enabled and there is more than one entry. The 2017 path also appends empty entries for
 * failed organizations and marks their tabs with an error icon. In right-to-left layouts the list
 * is reversed in place, and both the tabs and the pager start at the last index.
 */
package epic.mychart.android.library.medications;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that loads the medications and shows them in a view pager, with one tab per organization.
 */

public class MedicationsActivityFragment extends Fragment {

    /**
     * Minimum tab width in dp; adjustTabMode converts it to pixels with UiUtil.dpToPx before
     * comparing it with the screen width.
     */
    private static final float TAB_MIN_WIDTH = 104f;
    private static final String ARG_RIGHT_TO_LEFT = "ARG_RIGHT_TO_LEFT";
    private static final String ARG_MEDICATIONS_2014_AVAILABLE = "ARG_MEDICATIONS_2014_AVAILABLE";
    private static final String ARG_H2G_ENABLED = "ARG_H2G_ENABLED";
    /**
     * Set once in onCreate and not updated afterwards, so a feature change during the session
     * takes effect only for a new fragment instance.
     */
    private boolean _rightToLeft;
    private boolean _medications2014Available;
    private boolean _h2gEnabled;
    /**
     * Last response parsed or built by whichever doLoad branch ran; it is overwritten by each
     * success callback.
     */
    private MedicationListResponse _medListResponse;
    /**
     * Set true only in success callbacks and read through isDataReady, so displayData configures
     * nothing before a load has succeeded.
     */
    private boolean _dataLoaded;

    /**
     * The same list instance is handed to MedicationsPagerAdapter, so reversing it in setupTabs
     * also reorders the pages; it is cleared and refilled on each successful load.
     */
    private List<CommunityMedication> _communityMedicationList = new ArrayList<>();
    /**
     * Replaced by response.getFailedOrgs() only on the 2017 path; the other paths leave it empty,
     * so no tab gets an error icon there.
     */
    private List<OrganizationInfo> _failedOrgsForMedications = new ArrayList<>();

    private ViewPager _viewPager;
    private View _loadingView;
    private TabLayout _tabLayout;
    /**
     * Assigned by a cast in onCreate, which throws if the host activity is not a MyChartActivity;
     * it receives all task failures through handleFailedTask.
     */
    private MyChartActivity _parentActivity;
    /**
     * Child manager, so the pager's page fragments are nested in this fragment rather than in the
     * activity.
     */
    private FragmentManager _childFragmentManager;

    /**
     * Creates an instance of the fragment
     */
    public MedicationsActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Returns an instance of the fragment
     */
    public static MedicationsActivityFragment newInstance() {
        return new MedicationsActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from resources so the layout direction follows the current locale's resource set.
        _rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        _medications2014Available =
                Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.GetMedications);
        _h2gEnabled = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
        _parentActivity = (MyChartActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_med_medications_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _childFragmentManager = getChildFragmentManager();
        _loadingView = view.findViewById(R.id.Medications_Loading);
        _tabLayout = view.findViewById(R.id.wp_medications_tab_layout);
        _viewPager = view.findViewById(R.id.wp_medications_viewpager);
        // Loading starts only after every view field is bound, because the callbacks reach
        // _loadingView, _tabLayout and _viewPager through displayData.
        doLoad();
    }

    /**
     * Uses the first service the session supports, in this order: 2017 with H2G, 2016 with patient
     * friendly name, 2014 medications, and otherwise the 2012 list call. Each branch sets
     * showDialog(false) because the layout's own loading view is hidden by displayData.
     */
    public void doLoad() {
        //H2G enabled. Perform call to 2017 service.
        if (_h2gEnabled) {
            CustomAsyncTask listener = new CustomAsyncTask<>(_parentActivity, new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse response) {
                    // The 2017 call returns a WebServiceResponse whose data is raw XML, parsed
                    // here under the root tag MedicationListResponse.
                    _medListResponse = XmlUtil.parseObject(response.getData(), "MedicationListResponse", MedicationListResponse.class);
                    _failedOrgsForMedications = response.getFailedOrgs();
                    _dataLoaded = true;
                    // Clearing before addAll keeps a repeated doLoad from duplicating entries.
                    _communityMedicationList.clear();
                    _communityMedicationList.addAll(_medListResponse.getCommunityMedications());
                    // Shell entries for failed organizations are appended after the real ones, so
                    // their tabs come after the loaded organizations (before any right-to-left
                    // reversal).
                    populateShellCommunityMedicationForFailedOrgs();
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    _parentActivity.handleFailedTask(callInformation, true);
                }
            });
            try {
                listener.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                listener.setShowDialog(false); // Handling the "loading" page ourselves
                listener.setTaskType(WebServiceResponse.class);
                // showExternal=true asks the 2017 service to include medications from external
                // organizations.
                listener.post("ClinicalInfo/medications", xmlForGetMedications(true), Session.getPatientIndex());
            }
            catch (Exception e) {
                CallInformation callInfo = new CallInformation();
                callInfo.setException(e);
                _parentActivity.handleFailedTask(callInfo, true);
            }
        }
        //2016 patient friendly name available. Perform call to 2016 service.
        else if (Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME)) {
            CustomAsyncTask listener = new CustomAsyncTask<>(_parentActivity, new IAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String response) {
                    // The 2016 service returns a plain string, which is parsed by hand here and
                    // not by the task.
                    _medListResponse = XmlUtil.parseObject(response, "MedicationListResponse", MedicationListResponse.class);
                    _dataLoaded = true;
                    convertOldResponse(_communityMedicationList, _medListResponse);
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    _parentActivity.handleFailedTask(callInformation, true);
                }
            });
            try {
                listener.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
                listener.setShowDialog(false); // Handling the "loading" page ourselves
                listener.post("ClinicalInfo/medications", xmlForGetMedications(), Session.getPatientIndex());
            }
            catch (Exception e) {
                CallInformation callInfo = new CallInformation();
                callInfo.setException(e);
                _parentActivity.handleFailedTask(callInfo, true);
            }
        }
        else if (_medications2014Available) {
            CustomAsyncTask listener = new CustomAsyncTask<>(_parentActivity, new IAsyncListener<MedicationListResponse>() {
                @Override
                public void onTaskCompleted(MedicationListResponse response) {
                    _medListResponse = response;
                    _dataLoaded = true;
                    convertOldResponse(_communityMedicationList, _medListResponse);
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    _parentActivity.handleFailedTask(callInformation, true);
                }

            });
            // The 2014 path lets the task parse the response into a MedicationListResponse
            // directly.
            listener.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
            listener.setShowDialog(false); // Handling the "loading" page ourselves
            listener.getObject("medications", null, MedicationListResponse.class, "MedicationListResponse");
        }
        // Medication 2014 service not available.
        else {
            CustomAsyncTask listener = new CustomAsyncTask<>(_parentActivity, new IAsyncListener<ObjectList<Medication>>() {
                @Override
                public void onTaskCompleted(ObjectList<Medication> response) {
                    // The 2012 service returns only a list, so a response object is built around
                    // it with isFiltered set to false.
                    _medListResponse = new MedicationListResponse();
                    _medListResponse.setMedications(response);
                    _medListResponse.setIsFiltered(false);
                    _dataLoaded = true;
                    convertOldResponse(_communityMedicationList, _medListResponse);
                    displayData();
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    _parentActivity.handleFailedTask(callInformation, true);
                }
            });
            listener.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            listener.setShowDialog(false); // Handling the "loading" page ourselves
            listener.getList("medications", null, Medication.class, "Medication");
        }
    }

    /**
     * Turns a single-organization response into exactly one CommunityMedication holding all
     * medications and a new OrganizationInfo marked as not external. Because the list then has one
     * entry, setupTabs hides the tab strip.
     */
    private void convertOldResponse(List<CommunityMedication> list, MedicationListResponse medicationListResponse) {
        list.clear();
        CommunityMedication communityMedication = new CommunityMedication(medicationListResponse.getMedications().getObjectList(),
                medicationListResponse.isFiltered(), new OrganizationInfo());
        communityMedication.getOrgInfo().setIsExternal("false");
        for (Medication med : medicationListResponse.getMedications().getObjectList()) {
            // Each medication points at the same OrganizationInfo instance held by the wrapping
            // entry.
            med.setOrganization(communityMedication.getOrgInfo());
        }
        list.add(communityMedication);
    }

    /**
     * Request body for the 2016 service: a GetMedicationsRequest with addPatientEntered set to 0.
     */
    private static String xmlForGetMedications() throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);

        serializer.startDocument();

        serializer.startTag("GetMedicationsRequest");
        serializer.writeTag("addPatientEntered", "0");
        serializer.endTag("GetMedicationsRequest");

        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Request body for the 2017 service: the same as the 2016 request plus showExternal; for
     * example, true is written as the text "true".
     */
    private static String xmlForGetMedications(boolean showExternal) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);

        serializer.startDocument();

        serializer.startTag("GetMedicationsRequest");
        serializer.writeTag("addPatientEntered", "0");
        serializer.writeTag("showExternal", Boolean.toString(showExternal));
        serializer.endTag("GetMedicationsRequest");

        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Refreshes the UI when data is ready.
     */
    protected void displayData() {
        // The loading view is hidden even when nothing is shown, for example when the list is
        // empty, leaving the pager in its layout-defined state.
        _loadingView.setVisibility(View.GONE);
        if (_communityMedicationList.size() > 0 && isDataReady()) {
            // setupTabs must run first, because it may reverse the shared list before
            // setupViewPager builds the adapter from it; this keeps tab i and page i on the same
            // organization.
            setupTabs();
            setupViewPager();
        }
    }

    /**
     * Returns true if the fragment's data is ready, false otherwise.
     *
     * @return Returns true if the fragment's data is ready, false otherwise.
     */
    protected boolean isDataReady() {
        return _dataLoaded;
    }

    /**
     * Populate the tabs of the tab layout.
     */
    private void setupTabs() {
        // Black is the default selected color, replaced by the current organization's branded
        // color when a theme exists.
        int brandedTabItemSelectedColor = AndroidApi.getColor(getContext(), R.color.wp_Black);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            brandedTabItemSelectedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        // Tabs are shown only with H2G and at least two entries; a single organization gets no tab
        // strip.
        if (_h2gEnabled && _communityMedicationList.size() > 1) {
            // Clear existing tabs
            _tabLayout.removeAllTabs();

            // Set style attributes
            _tabLayout.setBackground(UiUtil.getToolbarBackgroundLightDrawable(_parentActivity));
            _tabLayout.setSelectedTabIndicatorColor(brandedTabItemSelectedColor);

            // Right-to-left: with organizations A, B, C the list becomes C, B, A and startingIndex
            // becomes 2, so A is selected first at the right edge.
            int startingIndex = 0;
            if (_rightToLeft) {
                Collections.reverse(_communityMedicationList);
                startingIndex = _communityMedicationList.size() - 1;
            }
            for (int i = 0; i < _communityMedicationList.size(); i++) {
                TabLayout.Tab tab = _tabLayout.newTab();
                LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(_parentActivity).inflate(R.layout.wp_med_medications_tab, _tabLayout, false);
                TextView tv = tabLayout.findViewById(R.id.wp_medications_tabbar_text);
                ImageView iconImage = tabLayout.findViewById(R.id.wp_medications_tabbar_icon);
                ImageView errorIcon = tabLayout.findViewById(R.id.wp_medications_tabbar_h2g_error);

                // Reads the possibly reversed list, so the tab order matches the adapter's page
                // order.
                CommunityMedication communityMedication = _communityMedicationList.get(i);
                tv.setText(communityMedication.getOrgInfo().getOrganizationName());

                CommunityUtil.displayOrganizationLogo(getContext(), communityMedication.getOrgInfo(), iconImage);
                refreshH2GErrorIcon(communityMedication.getOrgInfo(), errorIcon);

                tab.setCustomView(tabLayout);

                _tabLayout.addTab(tab);
            }

            // Set default color for tab corresponding to starting tab
            if (_tabLayout != null) {
                TabLayout.Tab tab = _tabLayout.getTabAt(startingIndex);
                View tabCustomView = tab != null ? tab.getCustomView() : null;
                TextView tabLabel = tabCustomView != null ? tabCustomView.findViewById(R.id.wp_medications_tabbar_text) : null;
                if (tabLabel != null) {
                    tabLabel.setTextColor(brandedTabItemSelectedColor);
                }
            }

            // Tab widths depend on the number of tabs, so they are sized after all tabs exist.
            adjustTabMode();

            // Final copy of the color so the anonymous listener can capture it.
            final int onSelectedColor = brandedTabItemSelectedColor;
            _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    View v = tab.getCustomView();
                    if (v == null) {
                        return;
                    }

                    TextView tabLabel = v.findViewById(R.id.wp_medications_tabbar_text);
                    // Selecting a tab recolors its label and moves the pager to the same position;
                    // page swipes go the other way through the listener added in setupViewPager.
                    tabLabel.setTextColor(onSelectedColor);

                    int selectedTabPosition = tab.getPosition();
                    if (_viewPager != null) {
                        _viewPager.setCurrentItem(selectedTabPosition);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View v = tab.getCustomView();
                    if (v == null) {
                        return;
                    }
                    TextView tabLabel = v.findViewById(R.id.wp_medications_tabbar_text);
                    // Unselected tabs fall back to the standard tab bar item color.
                    tabLabel.setTextColor(AndroidApi.getColor(getContext(), R.color.wp_TabBarItemColor));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

            });
        }
        else {
            // With the tab strip hidden, navigation between pages is by swiping only.
            _tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Based on the size of the screen and the minimum width of the tab, adjust the style of the tabs to either scrolling
     * or equally divided.
     */
    private void adjustTabMode() {
        // Posted so it runs after the pending layout pass. The getContext check skips the work if
        // the fragment is detached before the runnable runs.
        if (_tabLayout != null) {
            _tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }

                    float minTabWidth = UiUtil.dpToPx(getContext(), TAB_MIN_WIDTH);
                    Resources res = getResources();
                    DisplayMetrics metrics = res.getDisplayMetrics();
                    // Tab width comes from the screen width, the minimum width and the entry
                    // count; the count equals the tab count whenever tabs were built.
                    float itemWidth = UiUtil.getItemSize(metrics.widthPixels, minTabWidth, _communityMedicationList.size(), true);
                    int roundedWidth = Math.round(itemWidth);
                    for (int i = 0; i < _tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = _tabLayout.getTabAt(i);
                        if (tab != null && tab.getCustomView() != null && tab.getCustomView().getLayoutParams() != null) {
                            tab.getCustomView().getLayoutParams().width = roundedWidth;
                        }
                    }

                    // FIXED when all tabs fit at the rounded width, otherwise SCROLLABLE. For
                    // example, 3 tabs of 400 px need 1200 px, which exceeds a 1080 px screen, so
                    // the strip scrolls.
                    if (_tabLayout.getTabCount() * roundedWidth <= getResources().getDisplayMetrics().widthPixels) {
                        _tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    }
                    else {
                        _tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
        }
    }

    /**
     * Populate the viewpager with the list CommunityMedicationList
     */
    private void setupViewPager() {
        // The adapter gets the same list instance that setupTabs may have reversed, plus the
        // failed organizations, so pages can show an error state.
        MedicationsPagerAdapter adapter = new MedicationsPagerAdapter(_childFragmentManager, _communityMedicationList, _failedOrgsForMedications);
        _viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so nearby organizations are
        // not rebuilt on every swipe.
        _viewPager.setOffscreenPageLimit(2);

        // Set branded color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int brandedBackgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            _viewPager.setBackgroundColor(brandedBackgroundColor);
        }

        _viewPager.setVisibility(View.VISIBLE);
        // Page swipes update the tab selection, completing the two-way link with the tab listener.
        _viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tabLayout));

        int startingIndex = 0;
        // Matches the reversed order from setupTabs; with a single entry, count minus one is 0, so
        // the start is the same in both directions.
        if (_rightToLeft) {
            startingIndex = adapter.getCount() - 1;
        }
        _viewPager.setCurrentItem(startingIndex);
    }

    /**
     * Mark the tab for the organization as errored
     *
     * @param orgInfo   the organization shown in the tab
     * @param errorIcon the error icon of the tab
     */
    private void refreshH2GErrorIcon(OrganizationInfo orgInfo, ImageView errorIcon) {
        // Organizations are matched by ID, ignoring case; the first match shows the icon and ends
        // the loop.
        for (OrganizationInfo failedOrg : _failedOrgsForMedications) {
            if (failedOrg.getOrganizationID().equalsIgnoreCase(orgInfo.getOrganizationID())) {
                // Set error icon to themed color
                errorIcon.setVisibility(View.VISIBLE);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    // The error icon is tinted with the theme's tab selected color; without a
                    // theme it keeps its default tint.
                    int brandedErrorColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
                    errorIcon.setColorFilter(brandedErrorColor);

                }
                break;
            }
        }
    }

    /**
     * Adds an empty CommunityMedication for each failed organization, so each one still gets a tab
     * and page that refreshH2GErrorIcon can mark. Dxr-linked organizations are skipped and get no
     * page.
     */
    private void populateShellCommunityMedicationForFailedOrgs() {
        for (OrganizationInfo orgInfo : _failedOrgsForMedications) {
            if (orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr) {
                continue;
            }

            CommunityMedication communityMedication = new CommunityMedication();
            communityMedication.setOrgInfo(orgInfo);
            _communityMedicationList.add(communityMedication);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width changes on rotation, so tab widths and tab mode are recomputed; with no
        // tabs the loop does nothing, but the mode is still set.
        adjustTabMode();
    }

}
