/*
 * Shows one feature's launch fragment inside a child container, under a header that shows the
 * feature's name. getInstance stores the patient context, encounter context and Feature in the
 * arguments. onCreateView sets the header text and brand color, and onResume builds the feature's
 * launch fragment and places it in the holder once, guarded by _widgetAdded. As an IComponentHost,
 * it forwards web-service failure handling and launch requests to the nearest host above it
 * (parent fragment first, then context), removes its own child fragments on close, and ignores
 * title and pop-up interruption calls.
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

public class MyChartNowClassicWidgetFragment extends Fragment implements IComponentHost {

    /**
     * Argument keys used by both getInstance and the getters.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_FEATURE";

    /**
     * False on each new instance. It becomes true only after a launch fragment has been committed,
     * so later onResume calls skip building another one.
     */
    private boolean _widgetAdded;

    public static Fragment getInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment fragment = new MyChartNowClassicWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);
        fragment.setArguments(args);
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
        View v = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);

        Feature feature = getFeature();
        // The display name is null when no Feature was supplied, which makes the header hidden
        // below.
        String featureDisplayName = feature == null ? null : feature.getName(v.getContext(), getPatientContext());

        TextView widgetHeaderTextView = (TextView)v.findViewById(R.id.wp_mychart_now_widget_header);
        if (!StringUtils.isNullOrWhiteSpace(featureDisplayName)) {
            // The brand color is applied only when the patient context, organization and theme all
            // exist; otherwise the header keeps its layout color.
            if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
                widgetHeaderTextView.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            widgetHeaderTextView.setText(featureDisplayName);
            widgetHeaderTextView.setVisibility(View.VISIBLE);
        } else {
            widgetHeaderTextView.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onResume() {
        // The child fragment is added here rather than in onCreateView. Every early return leaves
        // _widgetAdded false, so the next resume tries again.
        super.onResume();
        if (_widgetAdded) {
            return;
        }

        Feature feature = getFeature();
        if (feature == null) {
            return;
        }

        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        if (patientContext == null || encounterContext == null || context == null) {
            return;
        }
        // The feature type supplies the launch fragment, with this Feature's display name passed
        // in as its name.
        Fragment widgetFragment = feature.getActivity().getLaunchFragment(patientContext, encounterContext, context, feature.getName(context, patientContext));
        if (widgetFragment != null) {
            // replace swaps out anything already in the holder. The commit is asynchronous, but
            // the flag is set right away, so a quick second resume does not queue another
            // transaction.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.wp_mychart_now_widget_holder, widgetFragment);
            transaction.commit();
            _widgetAdded = true;
        }
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) {
        // Returns false, meaning not handled, when no host is found; otherwise it returns whatever
        // the host reports.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(exception);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(exception);
    }

    /**
     * Title requests from the child are ignored; the header keeps the feature name set in
     * onCreateView.
     */
    @Override
    public void setComponentTitle(String title) {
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

    /**
     * Works only on this fragment's own child manager, and only removes a fragment that exists in
     * that container and is currently added.
     */
    @Override
    public void closeComponentFragment(int containerID) {
        Fragment fragment = getChildFragmentManager().findFragmentById(containerID);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Ignored; the setting is not passed on to any outer host.
     */
    @Override
    public void setAllowPopUpInterruptions(boolean allowInterruptions) {
    }

    /**
     * Checks the parent fragment before the hosting context; null means every forwarding method
     * above becomes a no-op or returns false.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost)getContext();
        } else {
            return null;
        }
    }
}
