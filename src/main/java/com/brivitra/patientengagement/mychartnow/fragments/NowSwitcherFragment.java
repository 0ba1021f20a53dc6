/*
 * Builds a row of switcher items for an encounter context and a feature type: one for the
 * encounter and, when the feature type grants patient-level security, one for the patient. Tapping
 * an item records it as the current context, updates the selection of both items and calls the
 * parent fragment's context-switch listener. Badge counts come from the encounter's and patient's
 * alerts filtered by the feature type's alert types, and are recomputed whenever a local broadcast
 * with the alert-invalidated action arrives while the receiver is registered. The current context
 * is kept in a field starting at Encounter, so a re-created view restores the selection.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.alerts.IPEAlert.PEAlertType;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.IMyChartNowSwitcher;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.views.NowSwitcherItemView;

/**
 * Lets the user choose whether the parent fragment shows data for the current encounter or for
 * the patient as a whole, and notifies the parent fragment when the choice changes.
 */
public class NowSwitcherFragment extends Fragment implements IMyChartNowSwitcher {
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE_TYPE = "com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_FEATURE_TYPE";
    /**
     * Action the badge receiver listens for through LocalBroadcastManager.
     */
    private static final String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";

    private NowSwitcherItemView _encounterItem;
    private NowSwitcherItemView _patientItem;
    private LinearLayout _rootLayout;
    /**
     * Registered at the end of onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver _updateBadgeCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeCount();
        }
    };

    /**
     * Survives view re-creation within one instance, but is not written to the arguments, so a new
     * instance starts at Encounter again.
     */
    private MyChartNowSwitcherContext _currentContext = MyChartNowSwitcherContext.Encounter;

    public static IMyChartNowSwitcher getInstance(EncounterContext encounterContext, MyChartNowFeatureType featureType) {
        NowSwitcherFragment fragment = new NowSwitcherFragment();

        Bundle b = new Bundle();
        b.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        // Stored as an ordinal with -1 for null; getFeatureType maps it back, so ordinal 2 becomes
        // values()[2], which depends on the enum order matching between storing and reading.
        b.putInt(KEY_FEATURE_TYPE, (featureType == null) ? -1 : featureType.ordinal());
        fragment.setArguments(b);
        return fragment;
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    private MyChartNowFeatureType getFeatureType() {
        MyChartNowFeatureType featureType = null;
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE_TYPE)) {
            int ordinal = getArguments().getInt(KEY_FEATURE_TYPE);
            // -1 means null was passed to getInstance, so the feature type stays null.
            if (ordinal != -1) {
                featureType = MyChartNowFeatureType.values()[ordinal];
            }
        }
        return featureType;
    }

    public NowSwitcherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // On view re-creation the old items are removed and their references dropped so badge
        // updates cannot touch detached views.
        if (_rootLayout != null) {
            _rootLayout.removeAllViews();
            _rootLayout = null;
            _encounterItem = _patientItem = null;
        }
        _rootLayout = (LinearLayout) inflater.inflate(R.layout.wp_mychart_now_switcher_fragment, container, false);

        MyChartNowFeatureType featureType = getFeatureType();
        EncounterContext encounterContext = getEncounterContext();
        // These early returns give an empty row with no items and no receiver registered.
        if (featureType == null || encounterContext == null || encounterContext.getEncounter() == null) {
            return _rootLayout;
        }

        // The encounter's Now context string is mapped to an ID; an unmatched string yields null
        // and an empty row.
        NowContextID encounterContextID = NowContextID.getValueFromString(encounterContext.getEncounter().getNowContext());
        if (encounterContextID == null) {
            return _rootLayout;
        }

        // The shadow goes on the container, not the row; with no context the elevation stays 0.
        if (container != null) { // if we don't have access to the container view we can't do any of this stuff
            Context context = getContext();
            float elevation = 0;
            if (context != null) {
                elevation = context.getResources().getDimensionPixelSize(R.dimen.wp_mychart_now_switcher_elevation);
            }

            // BOUNDS makes the elevation shadow follow the container's rectangle.
            container.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            container.setElevation(elevation);
        }

        // The encounter item is always added first, so the patient item, when present, comes after
        // it.
        _encounterItem = addButtonItem(MyChartNowSwitcherContext.Encounter, encounterContextID);
        // The selection shown when the view is created follows the current context.
        _encounterItem.setSelected(_currentContext == MyChartNowSwitcherContext.Encounter, false);

        // Without patient security only the encounter item exists and _patientItem stays null.
        if (featureType.hasSecurityForPatient(encounterContext)) {
            // This component is allowed to see across all patient levels, so go ahead and display the button.
            _patientItem = addButtonItem(MyChartNowSwitcherContext.Patient, NowContextID.None);
            _patientItem.setSelected(_currentContext == MyChartNowSwitcherContext.Patient, false);
        }

        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(_updateBadgeCountReceiver, new IntentFilter(PATIENT_ALERT_INVALIDATED));
        }

        // Sets the initial counts at once instead of waiting for the first broadcast.
        updateBadgeCount();

        return _rootLayout;
    }

    private void updateBadgeCount() {
        EncounterContext encounterContext = getEncounterContext();
        MyChartNowFeatureType featureType = getFeatureType();

        IPEEncounter encounter = encounterContext != null ? encounterContext.getEncounter() : null;
        IPEPatient patient = encounterContext != null ? encounterContext.getPatient() : null;

        if (_encounterItem != null) {
            // Counts only encounter-specific alert types among the encounter's alerts for the
            // patient; 0 when the encounter or feature type is missing.
            int encounterBadgeCount = (encounter != null && featureType != null)
                    ? PEAlertType.getEncounterBadgeCountForAlertTypes(encounter.getAlerts(encounterContext.getPatient()),
                    featureType.getEncounterSpecificAlertTypes()) : 0;
            _encounterItem.setBadgeCount(encounterBadgeCount);
        }

        if (_patientItem != null) {
            // Counts all of the feature type's alert types among the patient's alerts; 0 when the
            // patient or feature type is missing.
            int patientBadgeCount = (patient != null && featureType != null)
                    ? PEAlertType.getBadgeCountForAlertTypes(patient.getAlerts(),
                    featureType.getAlertTypes()) : 0;
            _patientItem.setBadgeCount(patientBadgeCount);
        }
    }

    @Override
    public void onDestroyView() {
        Context context = getContext();
        if (context != null) {
            // Matches the registration made in onCreateView.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_updateBadgeCountReceiver);
        }
        super.onDestroyView();
    }

    private NowSwitcherItemView addButtonItem(MyChartNowSwitcherContext switcherContext, NowContextID nowContextID) {
        // Label and icon come from the given Now context ID for this feature type; the patient
        // item uses NowContextID.None.
        NowSwitcherItemView item = new NowSwitcherItemView(getContext());
        item.setSwitcherContext(switcherContext);
        MyChartNowFeatureType featureType = getFeatureType();
        item.setLabel(nowContextID.getTabName(featureType));
        item.setImage(nowContextID.getTabIcon(featureType));

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof NowSwitcherItemView) {
                    itemTapped((NowSwitcherItemView) v);
                }
            }
        });

        // Width 0 with weight 1 makes the items share the row equally: two items get half each, a
        // single item takes the full width.
        _rootLayout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return item;
    }

    private void itemTapped(NowSwitcherItemView item) {
        if (item == null) {
            return;
        }

        MyChartNowSwitcherContext switcherContext = item.getSwitcherContext();
        // An item without a switcher context is ignored.
        if (switcherContext != null) {
            _currentContext = switcherContext;
            boolean encounterSelected = (switcherContext == MyChartNowSwitcherContext.Encounter);
            boolean patientSelected = (switcherContext == MyChartNowSwitcherContext.Patient);

            // Each existing item is updated, so only the tapped context shows as selected.
            if (_encounterItem != null) {
                _encounterItem.setSelected(encounterSelected, true);
            }

            if (_patientItem != null) {
                _patientItem.setSelected(patientSelected, true);
            }

            // Only the parent fragment is notified, and it is notified even when the tapped item
            // was already selected.
            Fragment parent = getParentFragment();
            if (parent instanceof OnMyChartNowContextSwitchListener) {
                ((OnMyChartNowContextSwitchListener) parent).onSwitchContext(switcherContext);
            }
        }
    }

    @Override
    public MyChartNowSwitcherContext getCurrentContext() {
        // Encounter until the first tap on the patient item.
        return _currentContext;
    }

    @Override
    public Fragment getFragment() {
        // Returns itself so callers holding only the switcher interface can still add it as a
        // fragment.
        return this;
    }
}
