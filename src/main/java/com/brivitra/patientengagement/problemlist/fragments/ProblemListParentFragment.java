/*
 * Frames a switcher and a content area as child fragments, and swaps the content whenever the
 * switcher reports a new context. Arguments carry the encounter context and a title, which
 * onCreate reads. onViewCreated obtains the switcher from the now-switcher component API, places
 * it, and then shows the content for the switcher's current context. Encounter context shows
 * EncounterSpecificProblemListFragment for the stored encounter; any other context shows the
 * health issues fragment from the bridging component API. On every resume the title goes to the
 * component host if there is one, otherwise to the activity.
 */
package com.brivitra.patientengagement.problemlist.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.problemlist.R;

/**
 * The ProblemListParentFragment will host a fragment that displays problem list content and hosts the MyChart NoW switcher
 */
public class ProblemListParentFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener {
    private static final String KEY_ENCOUNTER_CONTEXT
            = "com.brivitra.patientengagement.problemlist.encounterspecific.ProblemListParentFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE
            = "com.brivitra.patientengagement.problemlist.encounterspecific.ProblemListParentFragment.KEY_ACTIVITY_TITLE";
    /**
     * Feature name passed to the switcher factory so that it builds a switcher for this feature.
     */
    private static final String PROBLEM_LIST_FEATURE_NAME = "WB_PROBLEMS";

    private EncounterContext _encounterContext;
    private String _activityTitle;
    private IMyChartNowComponentAPI.IMyChartNowSwitcher _nowSwitcher;

    /**
     * Constructor
     */
    public ProblemListParentFragment() {
    }

    /**
     * Method to get a new instance of ProblemListParentFragment
     * @param encounterContext current encounter context
     */
    public static ProblemListParentFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        ProblemListParentFragment fragment = new ProblemListParentFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the title is put back after another screen has changed it.
        updateActivityTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both the context and the title stay null.
        if (getArguments() != null) {
            _encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            _activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_problemlist_parent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // If the switcher API or its switcher is unavailable, no child fragments are added and the
        // content area stays empty.
        if(myChartNowComponentAPI == null) {
            return;
        }
        _nowSwitcher = myChartNowComponentAPI.getMyChartNowSwitcherFragment(_encounterContext, PROBLEM_LIST_FEATURE_NAME);
        if(_nowSwitcher == null) {
            return;
        }
        // The switcher must be in place before the content, because _nowSwitcher is read for the
        // initial context right after.
        addNowSwitcherFragmentToLayout();
        // displays content on initial load based on the switcher's current context
        onSwitchContext(_nowSwitcher.getCurrentContext());
    }

    /**
     * Method to add the NoW switcher as a child fragment
     */
    private void addNowSwitcherFragmentToLayout() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace rather than add, so a recreated view holds one switcher instead of stacking
        // copies.
        transaction.replace(R.id.wp_problemlist_parent_fragment_switcher_layout, _nowSwitcher.getFragment());
        transaction.commit();
    }

    /**
     * Listener callback for context changes; onViewCreated also calls it once for the initial
     * content.
     */
    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext context) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // handles switching between the encounter specific problem list and the health issues bridged view
        if(context ==IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter){
            // A fresh fragment on each switch, so returning to the Encounter context fetches the
            // problem list again.
            transaction.replace(R.id.wp_problemlist_parent_fragment_content_layout, EncounterSpecificProblemListFragment.newInstance(_encounterContext));
        } else {
            IHealthSummaryBridgingComponentAPI healthSummaryBridgingComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HealthSummaryBridging, IHealthSummaryBridgingComponentAPI.class);
            if(healthSummaryBridgingComponentAPI == null) {
                // Returns before commit, so the begun transaction is dropped and the content area
                // keeps whatever it showed before.
                return;
            }
            transaction.replace(R.id.wp_problemlist_parent_fragment_content_layout, healthSummaryBridgingComponentAPI.getHealthIssuesFragment(getContext()));
        }
        transaction.commit();
    }

    private void updateActivityTitle() {
        // The host's component title is preferred; the activity title is set only when there is no
        // host.
        if (getComponentHost() != null) {
            getComponentHost().setComponentTitle(_activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(_activityTitle);
        }
    }

    private IComponentHost getComponentHost() {
        // Unlike the child fragment's lookup, this one falls back to the activity rather than the
        // context.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }
}
