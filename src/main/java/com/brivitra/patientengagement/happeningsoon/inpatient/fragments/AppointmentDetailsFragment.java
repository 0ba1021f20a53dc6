/*
 * Shows the details screen for one inpatient event. newInstance stores the encounter context and
 * event as parcelable arguments, and onViewCreated reads them, sets the branded background and
 * attaches an adapter that shows only a header at first. loadEventDetails then calls the
 * appointment or surgery details web service based on the event's type and hands the result to the
 * adapter. Success hides the loading indicator and error label; on failure the component host may
 * handle the error, and otherwise the generic server error label is shown. As the provider view
 * delegate, it opens a provider's bio through the care team component when a provider row is
 * tapped.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.GeneratedHappeningSoonWebServiceAPI;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * Fragment for appointment details.
 */
public class AppointmentDetailsFragment extends Fragment implements IProviderViewDelegate {

    /**
     * Argument keys used by newInstance to store the values and by onViewCreated to read them
     * back.
     */
    private static final String KEY_EVENT = ".happeningSoon.AppointmentDetailsFragment#Event";
    private static final String KEY_ENCOUNTER_CONTEXT = ".happeningSoon.AppointmentDetailsFragment#EncounterContext";

    /**
     * Filled from the arguments in onViewCreated; both are then used to load details and are
     * passed into the adapter.
     */
    private EncounterContext _encounterContext;
    private InpatientEvent _event;
    /**
     * Set in onAttach; used to set the title, to handle load errors and to launch the provider
     * bio.
     */
    private IComponentHost _componentHost;

    /**
     * Looked up in onViewCreated; the load callbacks change their visibility.
     */
    private View _loadingIndicator;
    private TextView _errorLabel;
    private RecyclerView _recyclerView;

    //region Initialization
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        // Values go into the argument bundle rather than fields, so they can be read back in
        // onViewCreated.
        Fragment fragment = new AppointmentDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        bundle.putParcelable(KEY_EVENT, event);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that is not an IComponentHost fails right away, so
        // _componentHost is set before any later callback uses it.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("AppointmentDetailsFragment requires a component host");
        }
        _componentHost = (IComponentHost)context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host's title each time the fragment resumes.
        if (_componentHost != null && getContext() != null) {
            _componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.timeline_appointment_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Extract the arguments from the bundle
        Bundle bundle = getArguments();

        // Reads the values that newInstance put in the arguments.
        if (bundle != null) {
            _encounterContext = bundle.getParcelable(KEY_ENCOUNTER_CONTEXT);
            _event = bundle.getParcelable(KEY_EVENT);

            if (_encounterContext.getOrganization() != null) {
                // The background is painted only when the encounter has an organization, using
                // that organization theme's background color.
                view.setBackgroundColor(_encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        //Find the views
        _loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        _errorLabel = (TextView)view.findViewById(R.id.timeline_event_details_error_label);
        _recyclerView = (RecyclerView)view.findViewById(R.id.wp_appointment_details_recyclerview);

        //Set up the adapter
        AppointmentDetailsAdapter adapter = new AppointmentDetailsAdapter(_encounterContext, getContext(), _event, this, _componentHost, this);
        _recyclerView.setAdapter(adapter);

        //Load the event details
        loadEventDetails();
    }
    //endregion

    private void loadEventDetails() {
        // The indicator is shown before the checks, so with no encounter or no event the method
        // returns with it still showing and sends no request.
        showLoadingIndicator();

        if (_encounterContext.getEncounter() == null || _event == null) {
            return;
        }

        // The encounter's identifier and universal identifier are sent along with the event ID to
        // either details service.
        String csn = _encounterContext.getEncounter().getIdentifier();
        String fhir = _encounterContext.getEncounter().getUniversalIdentifier();
        // An event type with no case here sends no request and leaves the loading indicator
        // showing.
        switch(_event.getType()) {
            case APPOINTMENT :
                GeneratedHappeningSoonWebServiceAPI.getApi().getInpatientAppointmentEventDetails(_encounterContext, csn, fhir, _event.getID())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientAppointmentEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientAppointmentEventDetailsResponse response) {
                            // A response without event details is treated like an error, and the
                            // host is then given a null exception.
                            if (response != null && response.getEventDetails() != null) {
                                onLoadSuccess(response);
                            } else {
                                // Failure handling runs only while the fragment still has a
                                // context; the success path has no such check.
                                if (getContext() != null) {
                                    onLoadFailure();
                                }
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            if (getContext() != null) {
                                onLoadFailure(ex);
                            }
                        }
                    })
                    .run();
                break;
            case SURGERY:
                GeneratedHappeningSoonWebServiceAPI.getApi().getInpatientSurgeryEventDetails(_encounterContext, csn, fhir, _event.getID())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientSurgeryEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientSurgeryEventDetailsResponse response) {
                            if (response != null && response.getEventDetails() != null) {
                                onLoadSuccess(response);
                            } else {
                                if (getContext() != null) {
                                    onLoadFailure();
                                }
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            if (getContext() != null) {
                                onLoadFailure(ex);
                            }
                        }
                    })
                    .run();
                break;
            case HOV_APPOINTMENT:
                //HOV appointments have no details to load
                onLoadSuccess();
                break;
        }
    }

    private void onLoadSuccess(GetInpatientSurgeryEventDetailsResponse response) {
        //Update the RecyclerView with the details obtained from the response
        if (_recyclerView.getAdapter() != null && _recyclerView.getAdapter() instanceof AppointmentDetailsAdapter) {
            AppointmentDetailsAdapter adapter = (AppointmentDetailsAdapter)_recyclerView.getAdapter();
            adapter.updateEventDetails(response.getEventDetails());
        }

        postLoadSuccess();
    }

    private void onLoadSuccess(GetInpatientAppointmentEventDetailsResponse response) {
        //Update the RecyclerView with the details obtained from the response
        if (_recyclerView.getAdapter() != null && _recyclerView.getAdapter() instanceof AppointmentDetailsAdapter) {
            AppointmentDetailsAdapter adapter = (AppointmentDetailsAdapter)_recyclerView.getAdapter();
            adapter.updateEventDetails(response.getEventDetails());
        }

        postLoadSuccess();
    }

    /**
     * Used for events that have no details to load.
     */
    private void onLoadSuccess() {
        postLoadSuccess();
    }

    /**
     * Hiding the error label here also clears an error that was shown earlier.
     */
    private void postLoadSuccess() {
        hideLoadingIndicator();
        hideErrorMessage();
    }

    private void onLoadFailure() {
        // Passing null lets the host decide what to do with a failure that has no exception.
        onLoadFailure(null);
    }

    private void onLoadFailure(WebServiceFailedException ex) {
        hideLoadingIndicator();

        //Allow the host to handle the error, and if it didn't, show our error message instead
        if (!_componentHost.handleWebServiceTaskFailed(ex)) {
            showErrorMessage();
        }
    }

    private void hideErrorMessage() {
        _errorLabel.setVisibility(View.GONE);
    }

    private void showErrorMessage() {
        // The label is made visible even without a context, but its text is only set when a
        // context exists.
        _errorLabel.setVisibility(View.VISIBLE);

        if (getContext() != null) {
            _errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void hideLoadingIndicator() {
        _loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void didTap(InpatientEventDetailsProvider provider) {
        showProviderDetails(provider);
    }

    /**
     * Shows details for a single provider.
     * @param provider provider to show
     */
    private void showProviderDetails(InpatientEventDetailsProvider provider) {
        // If the care team component is not registered, or it returns no bio fragment, the tap
        // does nothing.
        final ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamAPI != null) {
            Fragment bioFragment = careTeamAPI.getProviderBioFragment(_encounterContext, provider.getProviderID());
            if (bioFragment != null) {
                // The bio fragment is shown by the host as an information popover, not pushed in
                // place of this fragment.
                _componentHost.launchComponentFragment(bioFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
}
