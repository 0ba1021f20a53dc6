/*
 * Shows the details of one inpatient task event and lets the user open a provider's bio from it.
 * newInstance packs the encounter context and event into the arguments. onAttach requires the host
 * to be an IComponentHost, which later sets the title, handles load failures and launches other
 * fragments. onViewCreated reads the arguments, wires a TaskDetailsAdapter that shows a header
 * until details arrive, and starts the web request. The request's listeners hand the result either
 * to the adapter or to the failure path. The fragment is also the adapter's IProviderViewDelegate,
 * so provider taps come back to didTap.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public class TaskDetailsFragment extends Fragment implements IProviderViewDelegate {
    /**
     * Argument keys for the two parcelables written in newInstance and read back in onViewCreated;
     * both sides must use the same key.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = ".happeningSoon.TaskDetailsFragment#EncounterContext";
    private static final String KEY_EVENT = ".happeningSoon.TaskDetailsFragment#Event";

    private EncounterContext _encounterContext;
    private InpatientEvent _event;
    private RecyclerView _recyclerView;
    private TextView _errorLabel;
    private View _loadingIndicator;
    /**
     * Set in onAttach, which throws if the context is not a host, so code that runs after attach
     * can call it without a null check.
     */
    private IComponentHost _componentHost;

    /**
     * The values go into the arguments bundle rather than fields, so onViewCreated can read them
     * again when the system re-creates the fragment.
     */
    public static TaskDetailsFragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_EVENT, event);
        taskDetailsFragment.setArguments(args);
        return taskDetailsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, and only while a host and a context are present.
        if (_componentHost != null && getContext() != null) {
            _componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IComponentHost) {
            _componentHost = (IComponentHost)context;
        } else {
            throw new IllegalStateException("TaskDetailsFragment requires a component host");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            _encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
            _event = args.getParcelable(KEY_EVENT);
            // The branded background is applied only when the encounter has an organization;
            // otherwise the layout's own background stays.
            if(_encounterContext.getOrganization() != null) {
                view.setBackgroundColor(_encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        _loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        _recyclerView = view.findViewById(R.id.timeline_event_details_recyclerview);
        _errorLabel = view.findViewById(R.id.timeline_event_details_error_label);
        // The adapter is built before loading so that the header row shows while the request runs.
        // This fragment is passed as the delegate for provider taps.
        TaskDetailsAdapter adapter = new TaskDetailsAdapter(_encounterContext, getContext(), _event, this);
        _recyclerView.setAdapter(adapter);

        loadEventDetails();
    }

    private void loadEventDetails() {
        showLoadingIndicator();
        // The request is made only when the encounter context, its encounter and the event are all
        // present; otherwise nothing is fetched.
        if(_encounterContext != null && _event != null && _encounterContext.getEncounter() != null) {
            // The encounter's identifier goes to the API as the token and its universal identifier
            // as the id, along with the event's ID.
            String token = _encounterContext.getEncounter().getIdentifier();
            String id = _encounterContext.getEncounter().getUniversalIdentifier();
            GeneratedHappeningSoonWebServiceAPI.getApi().getInpatientTaskEventDetails(_encounterContext, token, id, _event.getID())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientTaskEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientTaskEventDetailsResponse response) {
                            // A response without details counts as a failure. The getContext check
                            // skips the UI work once the fragment is detached.
                            if(response == null || response.getEventDetails() == null) {
                                if(getContext() != null) {
                                    onLoadFailure();
                                }
                            } else {
                                // Success passes the whole response on, and onLoadSuccess pulls
                                // the details out of it.
                                onLoadSuccess(response);
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            if (getContext() != null) {
                                onLoadFailure(e);
                            }
                        }
                    }).run();
        }
    }

    /**
     * Failure path for empty responses: there is no exception, so the host receives null.
     */
    private void onLoadFailure() {
        onLoadFailure(null);
    }

    /**
     * The host gets first say. If handleWebServiceTaskFailed returns true, the host has dealt with
     * the failure and the inline error label stays hidden.
     */
    private void onLoadFailure(WebServiceFailedException ex) {
        hideLoadingIndicator();
        if (!_componentHost.handleWebServiceTaskFailed(ex)) {
            showErrorMessage();
        }
    }

    private void onLoadSuccess(GetInpatientTaskEventDetailsResponse response) {
        // The details reach the list only when the adapter is the TaskDetailsAdapter set up in
        // onViewCreated.
        if(_recyclerView.getAdapter() != null && _recyclerView.getAdapter() instanceof TaskDetailsAdapter) {
            InpatientTaskEventDetails details = response.getEventDetails();
            ((TaskDetailsAdapter)_recyclerView.getAdapter()).updateEventDetails(details);
        }
        // Both overlays are hidden so that the list is left showing.
        hideLoadingIndicator();
        hideErrorMessage();
    }

    private void hideErrorMessage() {
        _errorLabel.setVisibility(View.GONE);
    }

    private void showErrorMessage() {
        _errorLabel.setVisibility(View.VISIBLE);
        // The label is made visible even without a context, but its text is set only when a
        // context exists to read the string from.
        if(getContext() != null) {
            _errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void hideLoadingIndicator() {
        _loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Called through the delegate handed to TaskStatusViewHolder when a provider in the status row
     * is tapped.
     */
    @Override
    public void didTap(@NonNull InpatientEventDetailsProvider provider) {
        showProviderDetails(provider);
    }

    private void showProviderDetails(@NonNull InpatientEventDetailsProvider provider) {
        // The care team API is looked up at tap time. If it is not registered, or it returns no
        // bio fragment for the provider ID, the tap does nothing; otherwise the bio opens through
        // the host as an information popover.
        ICareTeamComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if(componentAPI != null) {
            Fragment providerFragment = componentAPI.getProviderBioFragment(_encounterContext, provider.getProviderID());
            if(providerFragment != null) {
                _componentHost.launchComponentFragment(providerFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
}
