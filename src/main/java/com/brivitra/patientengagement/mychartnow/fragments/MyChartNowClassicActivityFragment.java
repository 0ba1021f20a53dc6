/*
 * Shows a grid of tappable activity buttons for one patient encounter, with an optional themed
 * header and per-activity badge counts. getInstance packs the patient, encounter, activity list
 * and header label into the fragment arguments, and every later step reads them back from there.
 * onCreateView builds the header and grid and registers two local broadcast receivers, which
 * onDestroyView unregisters. bindToModel fills the grid and is run again whenever an alert or
 * badge broadcast arrives. A tap either opens a deep link for custom activities or hands a launch
 * fragment to the hosting component.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.GeneratedMyChartNowWebServiceAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

import java.util.ArrayList;

/**
 * Defines the classic activity fragment for MyChart Now.
 */

public class MyChartNowClassicActivityFragment extends Fragment {

    /**
     * Local broadcast action that triggers a full rebind of the grid when received.
     */
    private static final String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";
    /**
     * Argument bundle keys; each getter below reads back the value stored under one of them by
     * getInstance.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicActivityFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ACTIVITIES";
    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ACTIVITY_HEADER_LABEL";

    /**
     * Assigned in onCreateView; bindToModel checks it for null before adding buttons, so rebinding
     * before the view exists adds nothing.
     */
    private SmartGridLayout _activityGrid;

    /**
     * Gets an instance of {@link MyChartNowClassicActivityFragment}.
     *
     * @param patientContext      The current patient context.
     * @param encounterContext    The current encounter context.
     * @param activities          The list of activities.
     * @param activityHeaderLabel The optional label to use to header the activity section.
     * @return An instance of the {@link MyChartNowClassicActivityFragment}.
     */
    public static Fragment getInstance(PatientContext patientContext, @NonNull EncounterContext encounterContext, @NonNull ArrayList<Feature> activities, @Nullable CharSequence activityHeaderLabel) {
        // Everything is stored in the arguments bundle rather than in fields, so the values come
        // back when the framework recreates the fragment from its arguments.
        Fragment fragment = new MyChartNowClassicActivityFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        arguments.putParcelableArrayList(KEY_ACTIVITIES, activities);
        arguments.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, activityHeaderLabel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or the key was never stored, and callers treat
        // null as "nothing to show".
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    @Nullable
    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    @Nullable
    private ArrayList<Feature> getFeatures() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    @Nullable
    private CharSequence getActivityHeaderLabel() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is shown only for a non-blank label; a null or whitespace-only label hides it
        // entirely.
        View rootView = inflater.inflate(R.layout.wp_mychart_now_classic_activity_fragment, container, false);
        CharSequence activityHeaderLabel = getActivityHeaderLabel();
        TextView headerView = rootView.findViewById(R.id.wp_mychart_now_activities_header);
        if (activityHeaderLabel != null && !StringUtils.isNullOrWhiteSpace(activityHeaderLabel)) {
            // The branded header color is applied only when the patient's organization has a
            // theme; otherwise the layout's own text color stays.
            if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
                headerView.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            // In left-to-right layouts the label is upper-cased, e.g. "Visit tasks" becomes "VISIT
            // TASKS"; when the right-to-left flag is set, or no context is available, the label is
            // shown unchanged.
            headerView.setText(((getContext() != null && getContext().getResources() != null && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left))
                    ? activityHeaderLabel.toString().toUpperCase() : activityHeaderLabel));
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        _activityGrid = rootView.findViewById(R.id.wp_mychart_now_activity_grid);
        // The dimension is in pixels as a float and is rounded for the grid, e.g. 88.6 becomes 89.
        _activityGrid.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_main_pt_activity_item_width)));
        Context context = getContext();
        if (context != null) {
            // Both receivers are registered here and removed in onDestroyView, so they only act
            // while a view exists.
            LocalBroadcastManager.getInstance(context).registerReceiver(_patientAlertInvalidatedReceiver, new IntentFilter(PATIENT_ALERT_INVALIDATED));
            LocalBroadcastManager.getInstance(context).registerReceiver(_reloadActivityBadgeReceiver, new IntentFilter("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED"));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same local manager and receivers that onCreateView registered,
        // before the view is torn down.
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_patientAlertInvalidatedReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_reloadActivityBadgeReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Acts only when the broadcast carries both the activity descriptor and the encounter, and
     * only if that encounter matches this fragment's encounter; badge broadcasts for other
     * encounters are ignored.
     */
    private BroadcastReceiver _reloadActivityBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY") && intent.hasExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER")) {
                EncounterContext encounterContext = intent.getParcelableExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER");
                String activityDescriptor = intent.getStringExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY");
                if (encounterContext.isSameEncounter(getEncounterContext())) {
                    updateBadgeCount(activityDescriptor);
                }
            }
        }
    };

    /**
     * Any patient alert broadcast rebinds the whole grid, which re-reads security and badge counts
     * for every feature.
     */
    private BroadcastReceiver _patientAlertInvalidatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Simply refresh the view.
            refreshView();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindToModel(view);
    }

    /**
     * Does nothing without both a patient and an encounter context, leaving the view as it was.
     */
    private void bindToModel(View view) {
        ArrayList<Feature> activities = getFeatures();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        if (patientContext == null || encounterContext == null) {
            return;
        }
        boolean isActivityViewVisible = false;
        if (activities != null && _activityGrid != null) {
            // The grid is cleared first so that repeated rebinds replace the buttons instead of
            // appending duplicates.
            _activityGrid.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final Feature feature : activities) {
                // A feature gets a button only if the user has security for it in this encounter
                // and the feature reports itself as supported.
                boolean hasSecurity = feature.getActivity().hasSecurityForEncounter(encounterContext);
                if (hasSecurity && feature.isFeatureSupported()) {
                    isActivityViewVisible = true;
                    View button = getButtonForFeature(inflater, feature);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActivityTapped(feature);
                        }
                    });
                    _activityGrid.addView(button);
                }
            }
        }
        // When no feature passed the checks, the entire fragment view is hidden rather than
        // showing an empty grid.
        if (!isActivityViewVisible) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private View getButtonForFeature(LayoutInflater inflater, final Feature feature) {
        // Inflated with the grid as parent only to get its layout params; attachToRoot is false
        // because bindToModel adds the button itself.
        View button = inflater.inflate(R.layout.wp_mychart_now_classic_activity_button, _activityGrid, false);

        // Set the button content
        final ImageView imgIcon = button.findViewById(R.id.MainMenuButton_Image);
        TextView tvBadge = button.findViewById(R.id.MainMenuButton_Badge);
        TextView tvText = button.findViewById(R.id.MainMenuButton_Text);

        final String name = feature.getName(getContext(), null);
        Context context = getContext();
        if (context != null) {
            // Features without an image URL use their bundled classic image; otherwise the image
            // loads asynchronously and falls back to the classic image on failure.
            if (StringUtils.isNullOrWhiteSpace(feature.getImageURL())) {
                        imgIcon.setImageDrawable(feature.getClassicImage(getContext()));
                    } else {
                        ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                            @Override
                            public void onImageLoaded(BitmapDrawable imageDrawable, IImageDataSource requestImage) {
                                imgIcon.setImageDrawable(imageDrawable);
                            }

                            @Override
                            public void onImageLoadFailed(IImageDataSource requestImage) {
                                // The load may finish after the fragment has lost its context, so
                                // the fallback image is only set while a context is still
                                // available.
                                if (getContext() != null) {
                                    imgIcon.setImageDrawable(feature.getClassicImage(getContext()));
                                }
                            }
                        });
                    }
        }

        tvText.setText(name);

        // Counts of zero or below hide the badge; e.g. a count of 3 shows "3" and the
        // accessibility label is built from the name and "3", while a count of 0 leaves the plain
        // name as the label.
        int badgeCount = feature.getBadgeCount(getEncounterContext());
        if (badgeCount > 0) {
            tvBadge.setText(String.valueOf(badgeCount));
            tvBadge.setVisibility(View.VISIBLE);
        } else {
            tvBadge.setText("");
            tvBadge.setVisibility(View.GONE);
        }
        if (getContext() != null && badgeCount > 0) {
            button.setContentDescription(getContext().getString(R.string.wp_now_activity_button_acc_label_classic, name, String.valueOf(badgeCount)));
        } else {
            button.setContentDescription(name);
        }
        return button;
    }

    /**
     * Finds the feature whose activity descriptor matches, ignoring case, and asks the web service
     * for its current badge count; at most one request is started per call.
     */
    private void updateBadgeCount(String activityDescriptor) {
        final ArrayList<Feature> featureList = getFeatures();
        if (featureList == null) {
            return;
        }
        for (Feature feature : featureList) {
            String featureDescriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivity());
            if (!activityDescriptor.equalsIgnoreCase(featureDescriptor)) {
                // Continue if this is not the activity we're looking for
                continue;
            }
            // Leaving the loop here means no other feature is considered once a matching
            // descriptor is found without badge support.
            if (!feature.hasMCNBadge()) {
                // Early break; this feature doesn't support badging.
                break;
            }
            // Without an encounter and its identifiers the request cannot be built, so the update
            // is dropped.
            EncounterContext encounterContext = getEncounterContext();
            if (encounterContext == null) {
                break;
            }
            IPEEncounter encounter = encounterContext.getEncounter();
            if (encounter == null) {
                break;
            }
            // The request is keyed by the feature descriptor and by both the encounter identifier
            // and its universal identifier.
            IWebService<BadgeCountResponse> webService = GeneratedMyChartNowWebServiceAPI.getApi().getBadgeCount(featureDescriptor, encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier());
            webService.setCompleteListener(new OnWebServiceCompleteListener<BadgeCountResponse>() {
                @Override
                public void onWebServiceComplete(BadgeCountResponse bundle) {
                    // The count is set on a feature from featureList, and the list is then put
                    // back under the activities key, so the next getFeatures call sees the new
                    // count when refreshView rebinds.
                    feature.setBadgeCount(bundle.getBadgeCount());
                    if (getArguments() != null) {
                        getArguments().putParcelableArrayList(KEY_ACTIVITIES, featureList);
                    }
                    refreshView();
                }
            });
            webService.run();
            // Stops after the first matching feature so that only one badge request is sent.
            break;
        }
    }

    /**
     * Rebinding needs the fragment's view; before onCreateView or after the view is destroyed this
     * does nothing.
     */
    private void refreshView() {
        View view = getView();
        if (view != null) {
            bindToModel(view);
        }
    }

    private void onActivityTapped(Feature feature) {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        // Taps are ignored unless the patient, the encounter and a context are all present.
        if (patientContext == null || encounterContext == null  || context == null) {
            return;
        }
        // Custom activities open their launch URI as a deep link instead of a fragment, and need a
        // patient; without one a generic error toast is shown.
        if (feature.getActivity() == MyChartNowFeatureType.Custom) {
            String orgId = null;
            // The organization identifier comes from the global context provider and stays null
            // when that has no organization.
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                orgId = ContextProvider.get().getContext().getOrganization().getIdentifier();
            }
            if (patientContext.getPatient() != null) {
                feature.getActivity().launchDeepLinkActivity(getContext(), patientContext.getPatient(), feature.getLaunchUri(), orgId);
            } else {
                showGenericErrorAlert();
            }
        } else {
            // Every other activity supplies its own launch fragment; a null result means the tap
            // does nothing.
            Fragment launchFragment = feature.getActivity().getLaunchFragment(patientContext, encounterContext, context, feature.getName(context, patientContext));
            if (launchFragment != null) {
                // The parent fragment is tried first as the component host, then the context; if
                // neither is a host, nothing is launched.
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(launchFragment, NavigationType.NEW_WORKFLOW);
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).launchComponentFragment(launchFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    /**
     * Shows the generic server error toast, skipped silently when the fragment has no context.
     */
    private void showGenericErrorAlert() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

}
