package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.GeneratedMyChartNowWebServiceAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

import java.util.ArrayList;

/**
 * Fragment for displaying specific activities in the My Chart Now view
 */

public class MyChartNowActivityFragment extends Fragment {
    /** Key used for storing patient context as an argument */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT";
    /** Key used for storing encounter context as an argument */
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT";
    /** Key for the ArrayList of features (activities) that should be displayed in the view */
    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES";
    /** Key for the header label that is displayed above the activities */
    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL";

    private static final String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";

    /**
     * Factory method for creating a MyChartNowActivityFragment.
     *
     * @param context Patient context
     * @param encounterContext Encounter context
     * @param myChartNowFeatures List of activities to display in the view
     * @param headerLabel Activity label to display in the view
     * @return Instance of the MyChartNowActivityFragment
     */
    public static Fragment getInstance(PatientContext context, EncounterContext encounterContext, ArrayList<Feature> myChartNowFeatures, CharSequence headerLabel) {
        // Create instance of object.
        Fragment activityFragment = new MyChartNowActivityFragment();

        // Add patient context and myChartNowFeatures as arguments
        Bundle argBundle = new Bundle();
        // All four values travel as arguments. Each getter below returns null when its key is
        // missing or the arguments are absent.
        argBundle.putParcelable(KEY_PATIENT_CONTEXT, context);
        argBundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        argBundle.putParcelableArrayList(KEY_ACTIVITIES, myChartNowFeatures);
        argBundle.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, headerLabel);
        activityFragment.setArguments(argBundle);

        return activityFragment;
    }

    /**
     * Gets the patient context from the fragment arguments
     *
     * @return The patient context
     */
    private PatientContext getPatientContext(){
        if(getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)){
            return getArguments().<PatientContext>getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Gets the encounter context from the fragment arguments
     *
     * @return The encounter context
     */
    private EncounterContext getEncounterContext(){
        if(getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)){
            return getArguments().<EncounterContext>getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    /**
     * Gets the list of activities that this fragment should display from the fragment arguments
     *
     * @return The list of features (activities) that this fragment should display in its view
     */
    private ArrayList<Feature> getFeatures(){
        if(getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)){
            return getArguments().<Feature>getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    /**
     * Gets the label that should be displayed as a header over the activities
     * @return The activity header label
     */
    private CharSequence getActivityHeaderLabel(){
        if(getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)){
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return null;
    }

    /** Root layout featuring all activities in this activity section. */
    private LinearLayout _activityList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_mychart_now_activity_fragment, container, false);
        CharSequence activityLabel  = getActivityHeaderLabel();
        TextView headerLabel = (TextView)v.findViewById(R.id.wp_mychart_now_activities_header);

        // The header appears only for a non-null, non-blank label. Otherwise it is removed from
        // the layout.
        if(activityLabel != null && !StringUtils.isNullOrWhiteSpace(activityLabel)) {
            // Set color for the label
            if(getPatientContext() != null) {
                if(getPatientContext().getOrganization() != null) {
                    if(getPatientContext().getOrganization().getTheme() != null) {
                        headerLabel.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                    }
                }
            }

            //Set Header text.
            CharSequence headerText = activityLabel;
            // In left-to-right layouts the label is flattened to a plain String, which drops any
            // spans. Right-to-left layouts keep the original CharSequence.
            if (getContext() != null && getContext().getResources() != null && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)) {
                headerText = activityLabel.toString();
            }

            headerLabel.setText(headerText);
            headerLabel.setVisibility(View.VISIBLE);
        } else {
            headerLabel.setVisibility(View.GONE);
        }

        // Grab the tab root layout
        _activityList = (LinearLayout)v.findViewById(R.id.wp_mychart_now_activity_list);

        Context context = getContext();
        if (context != null) {
            // The receiver is tied to the view lifecycle: registered here and unregistered in
            // onDestroyView. Its reload path rebinds through getView.
            LocalBroadcastManager.getInstance(context)
                                 .registerReceiver(_reloadActivityBadgeReceiver,
                                                   new IntentFilter("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED"));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        Context context = getContext();
        if (context != null) {
            // Paired with the registration in onCreateView. This stops broadcasts from reaching a
            // fragment whose view is gone.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_reloadActivityBadgeReceiver);
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // connect data model with view
        bindToModel(view);
    }

    /**
     * Receiver for invalidating the View.
     */
    private BroadcastReceiver _reloadActivityBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that lack either extra are ignored.
            if (intent.hasExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY") &&
                intent.hasExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER")) {

                EncounterContext receivedEncounterContext = intent.getParcelableExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER");
                final String activity = intent.getStringExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY");

                // if any of the activities we are displaying is invalidated, request a new badge count and update the view
                if (receivedEncounterContext.isSameEncounter(getEncounterContext())) {
                    updateBadgeCount(activity);
                }
            }
        }
    };

    /**
     * Creates the list of activities that should be displayed in the provided (inflated) view.
     * This method will also create the onClick listeners for the activities.
     *
     * @param view The inflated view
     */
    private void bindToModel(View view){
        // step 1, grab data model
        final ArrayList<Feature> features = getFeatures();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();

        // Without both contexts, nothing is bound and the view's visibility is left as it was.
        if (patientContext == null || encounterContext == null) {
            return;
        }

        boolean hasContent = false;

        // step 2, set up button
        if(features != null && _activityList != null){
            // Clearing first lets refreshView call bindToModel again without duplicating buttons.
            _activityList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // for each activity
            for(int i=0; i<features.size(); i++){
                final Feature feature = features.get(i);
                // this activity has permission to proceed, and is supported
                if (feature.getActivity().hasSecurityForEncounter(encounterContext) && feature.isFeatureSupported()) {
                    // get view for this activity
                    View button = getButtonForFeature(inflater, feature, i == features.size() - 1);
                    // add listener
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onActivityTapped(feature);
                        }
                    });

                    _activityList.addView(button);
                    hasContent = true;
                }
            }
        }

        // The whole fragment view is hidden when no feature passes the security and support
        // checks, including when the feature list is null.
        if (hasContent) {
            // step 3, set visibility of activity fragment.
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and returns an inflated View for the provided feature (activity)
     *
     * @param inflater Used for creating the view from the layout
     * @param feature The activity that should be displayed in the view
     * @param isLastItem Flag indicating if this is the last activity in the list
     * @return An inflated activity view
     */
    private View getButtonForFeature(LayoutInflater inflater, Feature feature, boolean isLastItem){
        // grab view
        View v = inflater.inflate(R.layout.wp_mychart_now_activity_button, _activityList, false);
        // grab UI elements
        final TextView titleView = (TextView)v.findViewById(R.id.wp_now_activity_button_title);
        final ImageView imgIcon = (ImageView)v.findViewById(R.id.wp_now_activity_button_image);
        ImageView imgBadge = (ImageView)v.findViewById(R.id.wp_now_activity_button_badge);
        View divider = v.findViewById(R.id.wp_now_activity_button_spacer);

        // color the unread indicator for each activity
        OrganizationContext orgContext = ContextProvider.get().getContext();
        if (orgContext != null && orgContext.getOrganization() != null) {
            int color = orgContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR);
            UiUtil.colorifyDrawable(imgBadge.getDrawable(), color);
        }

        // set UI
        Context context = getContext();
        String title = feature.getName(context, null);
        titleView.setText(title);
        // use default image if there is no image URL
        if (context != null) {
            // A blank or null image URL uses the default icon. With no context, neither path runs
            // and the icon keeps its layout value.
            if (StringUtils.isNullOrWhiteSpace(feature.getImageURL())) {
                setDefaultImage(feature, imgIcon, context);
            } else { // otherwise attempt to load the image
                ImageLoader.loadImage(context, feature,
                        new IImageLoaderListener() {
                            @Override
                            public void onImageLoaded(BitmapDrawable image, IImageDataSource imageDataSource) {
                                imgIcon.setImageDrawable(image);
                            }

                            @Override
                            public void onImageLoadFailed(IImageDataSource imageDataSource) {
                                // The load can fail after the fragment has detached. The fallback
                                // is skipped then, because no context is available.
                                if (getContext() != null) {
                                    setDefaultImage(feature, imgIcon, getContext());
                                }
                            }
                        });
            }
        }

        // color the badging
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int unreadDotColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR);
            // This tints the same badge drawable as the unread-indicator tint above, and runs
            // after it.
            UiUtil.colorifyDrawable(imgBadge.getDrawable(), unreadDotColor);
        }

        // determine visibility of badging
        int unreadItems = feature.getBadgeCount(getEncounterContext());
        // The badge dot and bold title appear only for a count above zero. A zero or negative
        // count hides the dot and resets the title to normal weight.
        if (unreadItems > 0) {
            imgBadge.setVisibility(View.VISIBLE);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        } else {
            imgBadge.setVisibility(View.GONE);
            titleView.setTypeface(titleView.getTypeface(), Typeface.NORMAL);
        }

        if (getContext() != null && unreadItems > 0) {
            // Adds an unread marker to the spoken label only when there are unread items.
            // Otherwise it reads the bare title.
            v.setContentDescription(getContext().getString(R.string.wp_now_activity_button_unread_acc_label, title));
        } else {
            v.setContentDescription(title);
        }

        // hide the divider if this is the last item
        divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        return v;
    }

    /**
     * Update the badge count of the associated Feature.
     *
     * @param activityName The name of the activity whose badge is being updated.
     */
    private void updateBadgeCount(final String activityName) {
        // Grab list of features.
        final ArrayList<Feature> featureList = getFeatures();
        if (featureList == null) {
            return;
        }

        // Find the feature matching the activity.
        for (final Feature feature : featureList) {
            String eachActivity = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivity());
            // The broadcast activity name is matched case-insensitively against each feature's
            // activity descriptor.
            if (activityName.equalsIgnoreCase(eachActivity)) {
                // Refresh the view if the feature has no badge.
                if (!feature.hasMCNBadge()) {
                    // Features reporting no MCN badge are rebound right away, before the request
                    // below returns. The request is still sent for them.
                    refreshView();
                }

                // Get the encounter from the encounter context
                EncounterContext encounterContext = getEncounterContext();
                if (encounterContext == null) {
                    return;
                }
                IPEEncounter encounter = getEncounterContext().getEncounter();
                if (encounter == null) {
                    return;
                } else {
                   // Update the count.
                    final IWebService<BadgeCountResponse> badgeCountWebservice = GeneratedMyChartNowWebServiceAPI.getApi().getBadgeCount(eachActivity, encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier());
                    badgeCountWebservice.setCompleteListener(new OnWebServiceCompleteListener<BadgeCountResponse>() {
                        @Override
                        public void onWebServiceComplete(BadgeCountResponse response) {
                            feature.setBadgeCount(response.getBadgeCount());
                            // re-set the arguments to hold the newly updated feature list
                            if (getArguments() != null) {
                                // Puts the list back into the arguments so later reads of
                                // getFeatures, and the arguments kept with the fragment, carry the
                                // updated badge count.
                                getArguments().putParcelableArrayList(KEY_ACTIVITIES, featureList);
                            }
                            refreshView();
                        }
                    });
                    badgeCountWebservice.run();
                    // Only the first feature whose descriptor matches gets a badge request. A null
                    // encounter context or encounter above ends the search without any request.
                    break;
                }
            }
        }
    }

    /**
     * Re-binds the view to its model.
     */
    private void refreshView() {
        View v = getView();
        if (v != null) {
            bindToModel(v);
        }
    }

    /**
     * Determines and launches the correct fragment for this activity item
     *
     * @param feature Activity that was tapped by the user
     */
    private void onActivityTapped(Feature feature){
        PatientContext context = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context theLocalContext = getContext();
        // A tap is ignored unless the patient context, encounter context and Android context are
        // all present.
        if(context != null && encounterContext != null && theLocalContext != null){
            // Custom features open a deep link rather than a fragment. The organization id stays
            // null when there is no current organization context.
            if (feature.getActivity() == MyChartNowFeatureType.Custom) {
                // Try to launch custom activity for redirect to cross org.
                String organizationId = null;
                if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                    organizationId = ContextProvider.get().getContext().getOrganization().getIdentifier();
                }

                // A Custom feature with no patient shows a generic error toast instead of
                // launching.
                if (context.getPatient() != null) {
                    feature.getActivity().launchDeepLinkActivity(theLocalContext, context.getPatient(), feature.getLaunchUri(), organizationId);
                } else{
                    showGenericErrorAlert();
                }
            } else {
                Fragment launchFragment = feature.getActivity().getLaunchFragment(context, encounterContext, theLocalContext, feature.getName(theLocalContext, context));
                if (launchFragment != null) {
                    // A host parent fragment is preferred over the host activity. If neither
                    // implements IComponentHost, or no launch fragment is returned, the tap does
                    // nothing.
                    if (getParentFragment() instanceof IComponentHost) {
                        ((IComponentHost) getParentFragment()).launchComponentFragment(launchFragment, NavigationType.NEW_WORKFLOW);
                    } else if (getContext() instanceof IComponentHost) {
                        ((IComponentHost) getContext()).launchComponentFragment(launchFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            }
        }
    }

    private void showGenericErrorAlert() {
        if(getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the default image from drawables and colors it the user's color
     *
     * @param feature The activity/feature that the image is for
     * @param imageView The view that will hold the image
     * @param context Context needed for accessing the image drawable
     */
    private void setDefaultImage(Feature feature, ImageView imageView, Context context){
        imageView.setImageDrawable(feature.getImage(context));
        // The icon is tinted with the patient's color only when a patient context exists.
        // Otherwise the default drawable keeps its own color.
        if(getPatientContext() != null){
            int iconColor = getPatientContext().getPatient().getColor(this.getContext());
            UiUtil.colorifyDrawable(imageView.getDrawable(), iconColor);
        }
    }
}
