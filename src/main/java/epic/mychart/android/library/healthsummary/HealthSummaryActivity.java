/*
 * Hosts the health summary as a TabLayout over a ViewPager, with one tab for each enabled
 * HealthSummaryType, ordered according to the right-to-left flag. onCreate reads that flag and an
 * optional "tab" query parameter. setupBasicLayout builds the tabs before the pager, because the
 * pager's page listener is bound to the tab layout. The starting page is the requested type if it
 * is enabled, otherwise the first enabled of Allergies, Immunizations and HealthIssues. A
 * community-connection local broadcast, and an OK result from the screenings workflow, are both
 * relayed to child fragments that implement IHealthSummaryMOWorkflowComplete.
 */
package epic.mychart.android.library.healthsummary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * An activity for managing the Health Summary view that includes health issues and allergies, among other things
 */
public class HealthSummaryActivity extends TitledMyChartActivity implements IComponentHost
{
    private HealthSummaryPagerAdapter _pageAdapter;
    private TabLayout _tabLayout;
    private ViewPager _viewPager;
    private boolean _isRightToLeft;
    /**
     * Stays null when the intent carries no "tab" parameter; determineStartingIndex then uses its
     * default order.
     */
    private HealthSummaryType _desiredSectionFromQueryParameter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _isRightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);

        // Without the "queryparameters" extra this is null and the loop is skipped. If several
        // "tab" parameters are present, the last one wins.
        List<Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");
        if (parameters != null)
        {
            for (Parameter parameter : parameters)
            {
                if (parameter != null && "tab".equals(parameter.getName()))
                {
                    _desiredSectionFromQueryParameter = HealthSummaryType.getFromQueryParameter(parameter.getValue());
                }
            }
        }

        // Paired with the unregister in onDestroy, so the receiver lives only as long as the
        // activity.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(_broadcastReceiver,
                        new IntentFilter("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE"));
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_broadcastReceiver);
        super.onDestroy();
    }

    private void setupTabs()
    {
        int defaultTabBarItemColor = AndroidApi.getColor(this, R.color.wp_TabBarItemColor);
        int defaultAccentColor = AndroidApi.getColor(this, R.color.wp_Black);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme, the active color falls back to black.
        int tabBarItemColorActive = theme != null ? theme.getBrandedColor(this, IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR) : defaultAccentColor;

        _tabLayout = (TabLayout) findViewById(R.id.wp_healthsummary_tab_layout);
        _tabLayout.setBackground(UiUtil.getToolbarBackgroundLightDrawable(this));
        _tabLayout.setSelectedTabIndicatorColor(tabBarItemColorActive);

        HealthSummaryType[] orderedValues = HealthSummaryType.getOrderedValues(_isRightToLeft);

        // The index starts at the first slot the user sees (0 for left to right, the last for
        // right to left) and shifts for each disabled type. For example, left to right with the
        // first type disabled, it moves from 0 to 1, so the second type is drawn in the active
        // color. This only sets the initial colors; the listener below recolors on later
        // selections.
        int desiredIndexAsSeenByUser = _isRightToLeft ? orderedValues.length - 1 : 0;
        for (int i = 0; i < orderedValues.length; i++)
        {
            if (!orderedValues[i].isEnabled())
            {
                desiredIndexAsSeenByUser += _isRightToLeft ? -1 : 1;
                continue;
            }
            TabLayout.Tab tab = _tabLayout.newTab();
            // Inflated with no parent because setCustomView attaches it to the tab.
            View tabBar = LayoutInflater.from(this).inflate(R.layout.wp_hsu_tab_bar, null);
            TextView textView = (TextView) tabBar.findViewById(R.id.wp_healthsumamry_tabbar_textview);
            ImageView icon = (ImageView) tabBar.findViewById(R.id.wp_healthsumamry_tabbar_icon);
            textView.setText(orderedValues[i].getText(this));

            icon.setImageResource(orderedValues[i].getIcon());

            tab.setCustomView(tabBar);
            if (i == desiredIndexAsSeenByUser)
            {
                com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable(icon.getDrawable(), tabBarItemColorActive);
                textView.setTextColor(tabBarItemColorActive);
            }
            else
            {
                com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable(icon.getDrawable(), defaultTabBarItemColor);
                textView.setTextColor(defaultTabBarItemColor);
            }
            _tabLayout.addTab(tab);

        }

        // Copied into a final local so the anonymous listener can capture it.
        final int finalTabBarItemColorActive = tabBarItemColorActive;
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Every tab added above has the custom view, so the icon and text lookups find
                // views here and in onTabUnselected.
                View customView = tab.getCustomView();
                ImageView icon = (ImageView) customView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                TextView text = (TextView) customView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
                com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable(icon.getDrawable(), finalTabBarItemColorActive);
                text.setTextColor(finalTabBarItemColorActive);


                int position = tab.getPosition();
                // Guards against a selection before setupViewPager has assigned the pager.
                if (_viewPager != null)
                {
                    _viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                View customView = tab.getCustomView();
                ImageView icon = (ImageView) customView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                TextView text = (TextView) customView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
                int colorTabBarItem = AndroidApi.getColor(HealthSummaryActivity.this, R.color.wp_TabBarItemColor);
                com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable(icon.getDrawable(), colorTabBarItem);
                text.setTextColor(colorTabBarItem);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
    }

    private void setupViewPager() {
        _pageAdapter = new HealthSummaryPagerAdapter(getSupportFragmentManager(), _isRightToLeft);

        _viewPager = (ViewPager) findViewById(R.id.wp_healthsummary_pager);
        _viewPager.setAdapter(_pageAdapter);
        // ViewPager keeps this many pages alive on each side of the current one. With the three
        // types that determineStartingIndex handles, every page stays created.
        _viewPager.setOffscreenPageLimit(2);
        // Swiping the pager selects the matching tab, which fires onTabSelected and recolors it.
        _viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tabLayout));

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            _viewPager.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        int startingIndex = determineStartingIndex();

        // startingIndex counts in left-to-right order and is mirrored for right to left; for
        // example, with 3 pages index 0 becomes item 2.
        _viewPager.setCurrentItem(_isRightToLeft ? _pageAdapter.getCount() - 1 - startingIndex : startingIndex);
    }

    private int determineStartingIndex() {
        HealthSummaryType desiredStartingType = null;
        if (_desiredSectionFromQueryParameter != null && _desiredSectionFromQueryParameter.isEnabled())
        {
            desiredStartingType = _desiredSectionFromQueryParameter;
        }
        else if (HealthSummaryType.Allergies.isEnabled())
        {
            desiredStartingType = HealthSummaryType.Allergies;
        }
        else if (HealthSummaryType.Immunizations.isEnabled())
        {
            desiredStartingType = HealthSummaryType.Immunizations;
        }
        else
        {
            desiredStartingType = HealthSummaryType.HealthIssues;
        }

        // The position is the number of enabled types that come before the chosen one in the order
        // Allergies, Immunizations, HealthIssues. For example, with Allergies disabled and
        // Immunizations enabled, HealthIssues maps to 1.
        return desiredStartingType == HealthSummaryType.Allergies ? 0
                : desiredStartingType == HealthSummaryType.Immunizations ? (HealthSummaryType.Allergies.isEnabled() ? 1 : 0)
                : (HealthSummaryType.Allergies.isEnabled() ? (HealthSummaryType.Immunizations.isEnabled() ? 2 : 1)
                        : (HealthSummaryType.Immunizations.isEnabled() ? 1 : 0));
    }

    /**
     * These base-class state and data hooks are left empty or return false or null here; loading
     * happens in the pager's fragments, as HealthIssuesFragment.loadData shows.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object data)
    {
        return false;
    }

    @Override
    public void setComponentTitle(String title)
    {
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions)
    {

    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle unpackedBundle)
    {

    }

    @Override
    protected void packInstanceState(Bundle saveInstanceState)
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected void displayData()
    {
    }

    @Override
    public void doLoad()
    {
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException ex)
    {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex)
    {
        return false;
    }

    @Override
    protected void setupBasicLayout()
    {
        // The tabs must exist first, because setupViewPager hands _tabLayout to the pager's
        // page-change listener.
        setupTabs();
        setupViewPager();

        String titleText = BaseFeatureType.HEALTH_SUMMARY.getName(this);
        //If there's only one tab then change the title of the healthsummary to be
        //the tab's title instead.
        if (_pageAdapter.getCount() == 1) {
            // With a single page the tab bar is hidden. The title becomes the first enabled type
            // in declaration order, or the feature name if that type's text is empty.
            _tabLayout.setVisibility(View.GONE);
            String tileForOneTab = "";
            for (HealthSummaryType type : HealthSummaryType.values()) {
                if (type.isEnabled()) {
                    tileForOneTab = type.getText(this);
                    break;
                }
            }

            if (!StringUtil.isNullOrEmpty(tileForOneTab)) {
                titleText = tileForOneTab;
            }
        }
        setTitle(titleText);
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_hsu_health_summary;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // REQUEST_CODE_MO_SCREENINGS_WORKFLOW with RESULT_OK counts as the workflow finishing. Every other result goes
        // to the superclass.
        if (requestCode == ImmunizationsFragment.REQUEST_CODE_MO_SCREENINGS_WORKFLOW && resultCode == Activity.RESULT_OK) {
            relayHealthSummaryMOWorkflowClose();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void launchComponentFragment(final Fragment fragment, final NavigationType navigationType)
    {
        // Only DRILLDOWN opens the fragment, inside a new ComponentActivity; every other
        // navigation type is ignored.
        switch (navigationType) {
            case DRILLDOWN:
                startActivity(ComponentActivity.makeIntent(this, fragment));
                break;
            default:
                break;
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {

    }

    @Override
    public void closeComponentFragment(int requestCode) {

    }

    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A null action becomes "" because a switch on a null String throws
            // NullPointerException.
            String action = intent.getAction() == null ? "" : intent.getAction();
            switch (action) {
                case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
                    relayHealthSummaryMOWorkflowClose();
                    break;
                default:
                    break;
            }
        }
    };

    private void relayHealthSummaryMOWorkflowClose() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Fragments are skipped when null, when not implementing the interface, or when
                // not attached to a context.
                if (fragment != null && fragment instanceof IHealthSummaryMOWorkflowComplete && fragment.getContext() != null) {
                    ((IHealthSummaryMOWorkflowComplete)fragment).onHealthSummaryMOWorkflowComplete();
                }
            }
        }
    }
}
