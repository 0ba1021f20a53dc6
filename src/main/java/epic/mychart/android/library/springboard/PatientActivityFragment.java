package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains a menu of patient activities for the springboard.
 */
public class PatientActivityFragment extends MyChartFragment implements AlertsManager.IPatientAlertListener
{
    // Instance Data
    private PatientAccess _patient;
    /**
     * This is the host activity. It is set in onAttach and cleared in onDetach.
     */
    private IFeatureSource _listener;
    /**
     * This stays null when no descriptors were passed to newInstance.
     */
    private List<String> _filteredActivityDescriptors;

    // State Variables
    private Map<String, Integer> _alerts = new HashMap<>();
    /**
     * This stays null until onCreateView builds the grid; setAlerts checks it because alerts can
     * arrive before the view exists.
     */
    private SmartGridLayout _gridLayout = null;

    // Argument Keys
    private static final String ARG_PATIENT = ".springboard.WPPatientActivityFragment#ARG_PATIENT";
    private static final String ARG_FILTERED_ACTIVITY_DESCRIPTORS = ".springboard.WPPatientActivityFragment#ARG_FILTERED_ACTIVITY_DESCRIPTORS";

    /**
     * Retrieves a new instance of the PatientActivityFragment.
     * @param patient The currently selected patient.
     * @param filteredActivityDescriptors The activity sections to exclude from the springboard.
     *
     * @return A new instance of the PatientActivityFragment.
     */
    public static PatientActivityFragment newInstance(final PatientAccess patient, final List<String> filteredActivityDescriptors)
    {
        final PatientActivityFragment fragment = new PatientActivityFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_PATIENT, patient);
        // A null list leaves the key absent, so onCreate leaves _filteredActivityDescriptors null.
        if (filteredActivityDescriptors != null) {
            arguments.putStringArray(ARG_FILTERED_ACTIVITY_DESCRIPTORS, filteredActivityDescriptors.toArray(new String[filteredActivityDescriptors.size()]));
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        if (context instanceof IFeatureSource) {
            _listener = (IFeatureSource)context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + IFeatureSource.class.getName());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The fragment subscribes before requesting an update so the refreshed alerts reach this
        // listener. It unsubscribes in onPause, so only a resumed fragment gets updates.
        AlertsManager.getInstance().subscribeToPatientAlerts(this, _patient);
        AlertsManager.getInstance().requestUpdate(getContext(), this);

        // Check for location and appointment arrival tracking eligibility
        if (getActivity() instanceof PostLoginMyChartActivity) {
            ((PostLoginMyChartActivity) getActivity()).callLocationAndAppointmentArrivalSetup();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AlertsManager.getInstance().unsubscribeToPatientAlerts(this);
    }

    @Override
    public void onAlertsUpdated(PatientAccess patient, List<Alert> alerts)
    {
        setAlerts(alerts);
    }

    @Override
    public void onAlertsFailed(PatientAccess patient)
    {
        // Nothing to do
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            _patient = arguments.getParcelable(ARG_PATIENT);
            String[] filteredActivityDescriptors = arguments.getStringArray(ARG_FILTERED_ACTIVITY_DESCRIPTORS);
            if (filteredActivityDescriptors != null) {
                // Arrays.asList gives a fixed-size view of the array, so adding to or removing
                // from it throws.
                _filteredActivityDescriptors = Arrays.asList(filteredActivityDescriptors);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // When logged out, no view is returned and _gridLayout stays null, so setAlerts updates
        // only the map.
        if (!GenericUtil.isLoggedIn()) {
            return null;
        }

        View view = inflater.inflate(R.layout.wp_spr_patient_activities_item_fragment, container, false);

        _gridLayout = (SmartGridLayout) view.findViewById(R.id.wp_fragment_pt_activities_item_grid);

        TextView title = (TextView)view.findViewById(R.id.wp_fragment_pt_activities_item_title);
        UiUtil.setListHeaderColors(title);
        CharSequence activityLabel = null;
        PatientAccess currentPatient = Session.getCurrentPatient();
        String nowContextId = (currentPatient != null) ? currentPatient.getNowContextId() : null;

        // The title is replaced only when the component API returns a non-empty label; otherwise
        // the layout's own title stays.
        if (!StringUtil.isNullOrEmpty(nowContextId)) {
            // if patient has nowContextId, then attempt to get its MyChart Now component API in order
            // to get the feature list title if there is one
            IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

            // if component API exists, then we assume that we will want the title for sure
            activityLabel = (componentAPI == null) ? null : componentAPI.getMyChartNowOtherActivityListTitle(getContext(), nowContextId);
        }

        if (!StringUtil.isNullOrEmpty(activityLabel)) {
            title.setText(activityLabel);
        }

        // getDimension gives pixels as a float, rounded to the nearest int, e.g. 95.5 becomes 96.
        _gridLayout.setItemWidth(Math.round(getContext().getResources().getDimension(R.dimen.wp_main_pt_activity_item_width)));

        List<IFeature> buttons = new ArrayList<>();
        ButtonManager buttonManager = new ButtonManager();
        buttonManager.setPatient(_patient);

        // The order matters here (i.e. the order of display on the list). Add custom features first, followed by standard buttons, then custom buttons
        buttonManager.addCustomFeaturesButtons(getContext(), buttons, _alerts, _listener.getCustomFeatures(), _filteredActivityDescriptors);
        buttonManager.addStandardButtons(getContext(), buttons, _alerts, _filteredActivityDescriptors);
        buttonManager.addCustomButtons(getContext(), buttons, _alerts);

        if (buttons.size() > 0) {

            // Cells are created once, here; later alert changes only refresh badges on the
            // existing views.
            ActivityGridHandler actGridView = new ActivityGridHandler(getActivity(), buttons);
            for (int i = 0; i < buttons.size(); i++) {
                View v = actGridView.getView(i, null, _gridLayout);
                _gridLayout.addView(v);
            }
        } else {
            // No activities to show
            _gridLayout.setVisibility(View.GONE);
            view.findViewById(R.id.wp_fragment_pt_activities_item_empty).setVisibility(View.VISIBLE);
        }

        // Populate badges
        setAlerts(AlertsManager.getInstance().getCachedAlertsForPatient(_patient));

        return view;
    }

    /**
     * The alert counts are totalled per alert type string and pushed to the badges on the grid.
     */
    public void setAlerts( List<Alert> alerts )
    {
        // The map is rebuilt on every call, so a type missing from the new alerts loses its count.
        _alerts.clear();
        for (Alert a : alerts)
        {
            // Web-only and no-count alerts never add to a badge.
            if (!a.isWebOnlyOrNoCount())
            {
                // Sum the counts of alerts sharing the same type
                if (_alerts.containsKey(a.getAlertType().getTypeString()))
                {
                    // For example, two alerts of one type with counts 2 and 3 give that type a
                    // badge of 5.
                    _alerts.put(a.getAlertType().getTypeString(), _alerts.get(a.getAlertType().getTypeString()) + a.getCount());
                }
                else
                {
                    _alerts.put(a.getAlertType().getTypeString(), a.getCount());
                }
            }
        }

        // Only cells whose button is a BaseFeature get refreshed; other cells keep the badge drawn
        // when they were created.
        if(_gridLayout != null && _gridLayout.getChildCount() > 0) {
            for (int i = 0; i < _gridLayout.getChildCount(); i++) {
                View v = _gridLayout.getChildAt(i);
                if(ActivityGridHandler.getButtonForView(v) instanceof BaseFeature) {
                    ActivityGridHandler.updateBadge(v, _alerts);
                }
            }
        }
    }


    /**
     * Interface to handle callbacks in case the PatientActivityFragment make requests for data from the parent activity.
     */
    public interface IFeatureSource
    {
        /**
         * Retrieves any custom features to show on the springboard.
         *
         * @return Custom features for the springboard
         */
        List<? extends ICustomFeature> getCustomFeatures();
    }
}
