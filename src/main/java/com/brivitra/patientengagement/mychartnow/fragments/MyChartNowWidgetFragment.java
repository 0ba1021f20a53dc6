/*
 * Shows a feature's launch fragment in a child container under a header with the feature's name,
 * and acts as the component host for that child. Patient context, encounter context and feature
 * travel as fragment arguments. onCreateView sets up the header, and the first onResume that finds
 * all three inputs and a context asks the feature's activity for a launch fragment and commits it
 * into the holder. Host calls from the child are forwarded to the parent fragment if it is a host,
 * else to the context; with neither, they are dropped and the failure handlers return false.
 * Closing removes a child by id here, and title changes are ignored.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

/**
 * Shows a feature's launch fragment below a header with the feature's name, and passes
 * component host calls on to its own host.
 */
public class MyChartNowWidgetFragment extends Fragment implements IComponentHost {
    /**
     * Bundle keys shared by getInstance and the three argument getters.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowWidgetFragment.KEY_FEATURE";
    /**
     * Guards onResume so the launch fragment is committed once per instance; it stays false when
     * any input is missing or no fragment is produced, so a later resume tries again.
     */
    private boolean _widgetAdded = false;

    public static Fragment getInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment fragment = new MyChartNowWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        bundle.putParcelable(KEY_FEATURE, feature);

        fragment.setArguments(bundle);
        return fragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        } else {
            return null;
        }
    }

    private Feature getFeature() {
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE)) {
            return getArguments().getParcelable(KEY_FEATURE);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);
        Feature feature = getFeature();
        // The name is null when there is no feature, which hides the header below.
        String widgetName = feature == null ? null : feature.getName(view.getContext(), getPatientContext());
        TextView toolTitleTextView = view.findViewById(R.id.wp_mychart_now_widget_header);
        // Whitespace-only names also hide the header; the branded color is applied only when the
        // patient context, organization and theme all exist.
        if (!StringUtils.isNullOrWhiteSpace(widgetName)) {
            if(getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
                toolTitleTextView.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            toolTitleTextView.setText(widgetName);
            // Shows the name in its own case even if the layout style capitalizes text.
            toolTitleTextView.setAllCaps(false);
            toolTitleTextView.setVisibility(View.VISIBLE);
        } else {
            toolTitleTextView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adding the child here rather than in onCreateView means each resume re-checks the inputs
        // until one attempt succeeds.
        if (!_widgetAdded) {
            Feature feature = getFeature();
            if (feature == null) return;
            PatientContext patientContext = getPatientContext();
            EncounterContext encounterContext = getEncounterContext();
            Context context = getContext();
            if (patientContext == null || encounterContext == null || context == null) return;
            // The feature's name, resolved with the same context and patient context, is handed to
            // the launch fragment.
            Fragment fragment = feature.getActivity().getLaunchFragment(patientContext, encounterContext, context, feature.getName(context, patientContext));

            if (fragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace clears anything already in the holder before adding the new child.
                fragmentTransaction.replace(R.id.wp_mychart_now_widget_holder, fragment);
                // commit is asynchronous, so the child appears once the transaction executes, not
                // on return.
                fragmentTransaction.commit();
                _widgetAdded = true;
            }
        }
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        // Returns false when there is no host, reporting the failure as unhandled.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(e);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(e);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, sharedElements);
        }
    }

    @Override
    public void closeComponentFragment(int i) {
        // Looked up only in this fragment's child manager and not forwarded; an unknown id or a
        // fragment not yet added is ignored.
        Fragment fragment = getChildFragmentManager().findFragmentById(i);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Titles from the child are not shown; the header keeps the feature's name.
     */
    @Override
    public void setComponentTitle(String s) {
    }

    @Override
    public void setAllowPopUpInterruptions(boolean b) {
        if (getComponentHost() != null) {
            getComponentHost().setAllowPopUpInterruptions(b);
        }
    }

    /**
     * A parent fragment that is a host takes precedence over the context.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }
}
