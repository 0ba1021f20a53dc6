/*
 * Hosts a context switcher obtained from the Now component API above a content area that shows
 * either the encounter medication list or the general medications fragment from the bridging
 * component. onViewCreated fetches the switcher, places its fragment in the switcher container and
 * immediately applies its current context. Later switches arrive through onSwitchContext, which
 * replaces the child in the content container. As an IComponentHost, it forwards error handling,
 * navigation and close requests to its own host: the parent fragment if that is a host, else the
 * activity. The title is pushed to that host, or to the activity, on each resume.
 */
package com.brivitra.patientengagement.medications.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.R;

/**
 * This is the parent fragment of `EncounterSpecificMedicationsFragment`. It handles presenting this fragment as well as switching to the non-encounter specific medications fragment.
 */
public class EncounterSpecificMedicationsParentFragment
        extends Fragment
        implements IComponentFragment, IComponentHost, IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener {
    /**
     * Argument keys. Each is written in newInstance and read back in onCreate.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.EncounterSpecificMedicationsParentFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.medications.EncounterSpecificMedicationsParentFragment.KEY_ACTIVITY_TITLE";

    /**
     * Feature name passed to the switcher request in onViewCreated.
     */
    private static final String MEDICATIONS_FEATURE_NAME = "WB_MEDICATIONS";

    private EncounterContext _encounterContext;
    private String _activityTitle;
    /**
     * Set in onViewCreated. If the API or the switcher is unavailable it stays null and neither
     * container is filled.
     */
    private IMyChartNowComponentAPI.IMyChartNowSwitcher _nowSwitcher;

    public static EncounterSpecificMedicationsParentFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        EncounterSpecificMedicationsParentFragment fragment = new EncounterSpecificMedicationsParentFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied every time the fragment resumes, through updateActivityTitle.
        updateActivityTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both fields stay null, and the encounter list is then created with a
        // null context.
        if (getArguments() != null) {
            _encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            _activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_med_encounterspecific_parent_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

        // Returning here leaves both the switcher and content containers empty.
        if (nowAPI == null) {
            return;
        }

        _nowSwitcher = nowAPI.getMyChartNowSwitcherFragment(_encounterContext, MEDICATIONS_FEATURE_NAME);

        if (_nowSwitcher == null) {
            return;
        }

        addNowSwitcherFragmentToLayout();

        // The initial content is chosen through the same path a later user switch takes.
        onSwitchContext(_nowSwitcher.getCurrentContext());
    }

    /**
     * Returns false when there is no host, telling the caller the failure was not handled.
     */
    public boolean handleWebServiceTaskFailed(WebServiceFailedException wsFailedEx) {
        if (getComponentHost() != null) {
            return getComponentHost().handleWebServiceTaskFailed(wsFailedEx);
        }

        return false;
    }

    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException wsFailedEx) {
        if (getComponentHost() != null) {
            return getComponentHost().handleWebServiceTaskFailedAndClose(wsFailedEx);
        }

        return false;
    }

    public void launchComponentFragment(Fragment fragment, NavigationType navigationType){
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedViews) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, sharedViews);
        }
    }

    public void closeComponentFragment(int componentFragmentId) {
        // A close request is honored only when the id matches the current content child. The host
        // is then asked to close this whole parent fragment by its own id, and the child alone is
        // not removed.
        Fragment contentFragment = getChildFragmentManager().findFragmentById(R.id.wp_content_layout);

        if (contentFragment != null && contentFragment.getId() == componentFragmentId) {
            //This is the requested component to close
            if (getComponentHost() != null) {
                //Close this fragment
                getComponentHost().closeComponentFragment(this.getId());
            }
        }
    }

    public void setComponentTitle(String title) {
        //Not used
    }

    public void setAllowPopUpInterruptions(boolean shouldAllow) {
        //Not used
    }

    @Override
    public boolean handleBackNavigation() {
        // Back handling is delegated to the content child. False is returned when the child is
        // absent or not a component fragment.
        Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.wp_content_layout);

        if (childFragment instanceof IComponentFragment) {
            return ((IComponentFragment)childFragment).handleBackNavigation();
        } else {
            return false;
        }
    }

    public void onRetainedConfigurationChange() {
        //Not used
    }

    private void addNowSwitcherFragmentToLayout() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace rather than add, so the container holds at most the one switcher fragment.
        transaction.replace(R.id.wp_switcher_layout, _nowSwitcher.getFragment());
        transaction.commit();
    }

    private void updateActivityTitle() {
        if (getComponentHost() != null) {
            // The host title is preferred, and the activity title is used only when no host
            // exists.
            getComponentHost().setComponentTitle(_activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(_activityTitle);
        }
    }
    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext myChartNowSwitcherContext) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Encounter shows the encounter-specific list. Any other context asks the bridging
        // component for its medications fragment.
        if (myChartNowSwitcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter) {
            transaction.replace(R.id.wp_content_layout, EncounterSpecificMedicationsFragment.newInstance(_encounterContext));
        } else {
            IMedicationsBridgingComponentAPI medicationsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);

            if (medicationsAPI == null) {
                // Returning before commit abandons the transaction, so the previous content stays.
                return;
            }

            transaction.replace(R.id.wp_content_layout, medicationsAPI.getMedicationsFragment());
        }

        transaction.commit();
    }

    /**
     * Checks the parent fragment first, then the activity, and returns null when neither
     * implements IComponentHost.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost)getActivity();
        } else {
            return null;
        }
    }
}
