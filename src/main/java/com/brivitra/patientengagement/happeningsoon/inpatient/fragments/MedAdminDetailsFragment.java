/*
 * Shows the details of one medication-administration event. It reads the encounter context and
 * event from its arguments and shows a list with only the event header at once. It then requests
 * the full details and hands them to the adapter when they arrive. A loading indicator and an
 * error label are toggled around that request, and a failure is offered to the hosting component
 * before the generic error text appears. Provider taps in the list come back through the delegate
 * interface and open that provider's bio from the care team component.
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
import com.brivitra.patientengagement.happeningsoon.IHappeningSoonWebServiceAPI;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * Fragment to show details of the medAdmin object passed from happening soon view
 */

public class MedAdminDetailsFragment extends Fragment implements IProviderViewDelegate {
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = ".happeningSoon.MedAdminDetailsFragment#EncounterContext";
    private static final String KEY_EVENT = ".happeningSoon.MedAdminDetailsFragment#Event";

    private EncounterContext _encounterContext;
    private IComponentHost _componentHost;

    private RecyclerView _recyclerView;
    private View _loadingIndicator;
    private TextView _errorLabel;

    private InpatientEvent _event;

    /**
     * Use this instead of the constructor, because the encounter context and event must be in the
     * arguments bundle that onViewCreated reads.
     */
    public static MedAdminDetailsFragment newInstance(EncounterContext context, InpatientEvent event) {
        MedAdminDetailsFragment fragment = new MedAdminDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        args.putParcelable(KEY_EVENT, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, and only while a host and context are present.
        if (_componentHost != null && getContext() != null) {
            _componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement IComponentHost; attaching to any other context throws
        // at once.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost)context;
        } else {
            throw new IllegalStateException("MedAdminDetailsFragment requires a component host");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_med_admin_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            _encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
            _event = args.getParcelable(KEY_EVENT);
            // The branded background applies only when the encounter has an organization;
            // otherwise the layout's own background stays.
            if (_encounterContext.getOrganization() != null) {
                view.setBackgroundColor(_encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        _loadingIndicator = view.findViewById(R.id.timeline_med_admin_details_loading_indicator);
        _recyclerView = (RecyclerView) view.findViewById(R.id.timeline_med_admin_details_recyclerview);
        _errorLabel = view.findViewById(R.id.timeline_med_admin_details_error_label);
        // initial table with event params until event details promise returns
        MedAdminAdapter adapter = new MedAdminAdapter(_encounterContext, null, getContext(), _event, this, _componentHost, this);
        // The fragment serves both as the provider tap delegate and as the parent fragment for
        // inline education views.
        _recyclerView.setAdapter(adapter);

        // Called after the adapter is set because onLoadSuccess updates the adapter already
        // attached to the list.
        loadEventDetails();
    }

    private void loadEventDetails(){
        showLoadingIndicator();
        // The request is made only when the encounter context, its encounter and the event are all
        // present.
        if(_encounterContext != null && _event != null && _encounterContext.getEncounter() != null){
            // The encounter's identifier, its universal identifier and the event ID select which
            // event's details are fetched.
            String csn = _encounterContext.getEncounter().getIdentifier();
            String ecgid = _encounterContext.getEncounter().getUniversalIdentifier();
            String eventID =_event.getID();
            IHappeningSoonWebServiceAPI api = GeneratedHappeningSoonWebServiceAPI.getApi();
            api.getInpatientMedAdminEventDetails(_encounterContext, csn, ecgid, eventID).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientMedAdminEventDetailsResponse>() {
                @Override
                public void onWebServiceComplete(GetInpatientMedAdminEventDetailsResponse response) {
                    // A missing response or missing details counts as a failure, and failure
                    // handling is skipped once the fragment has no context.
                    if (response != null && response.getEventDetails() != null) {
                        onLoadSuccess(response);
                    } else {
                        if (getContext() != null) {
                            onLoadFailure();
                        }
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    if (getContext() != null) {
                        onLoadFailure(ex);
                    }
                }
            }).run();
        }
    }

    private void onLoadSuccess(GetInpatientMedAdminEventDetailsResponse response) {
        if(response != null) {
            InpatientMedAdminEventDetails eventDetails = response.getEventDetails();
            // The existing adapter is updated in place rather than replaced, so it rebuilds its
            // rows and refreshes the list.
            if (_recyclerView.getAdapter() != null && _recyclerView.getAdapter() instanceof MedAdminAdapter) {
                ((MedAdminAdapter) _recyclerView.getAdapter()).updateEventDetails(eventDetails);
            }
        }

        hideLoadingIndicator();
        hideErrorMessage();
    }

    private void onLoadFailure() {
        // An empty response carries no exception, so null is passed on to the host's failure
        // handler.
        onLoadFailure(null);
    }

    private void onLoadFailure(WebServiceFailedException ex) {
        hideLoadingIndicator();
        // The host gets the first chance to handle the failure; the generic server error text
        // shows only when it reports it did not.
        if (!(_componentHost.handleWebServiceTaskFailed(ex))) {
            showErrorMessage();
        }
    }


    private void hideErrorMessage() {
        _errorLabel.setVisibility(View.GONE);
    }

    private void showErrorMessage() {
        _errorLabel.setVisibility(View.VISIBLE);
        // The label is made visible first, but its text is filled in only while the fragment has a
        // context.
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

    private void showProviderDetails(InpatientEventDetailsProvider provider) {
        // Nothing opens when the care team component API is unavailable or returns no bio
        // fragment; otherwise the bio launches through the host as an information popover.
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamComponentAPI != null) {
            Fragment fragment = careTeamComponentAPI.getProviderBioFragment(_encounterContext, provider.getProviderID());
            if(fragment != null) {
                _componentHost.launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
}
