/*
 * Shows the details of one user event: a header bound to the event, with the event's comments as
 * body text. It takes its encounter context and event from arguments set in newInstance, requires
 * an IComponentHost from onAttach, and fetches the details in onViewCreated. There is no list. The
 * header view is built in code and placed in a container, and on success bindViews shows or hides
 * a single text view depending on the comments. Failures go to the host first and fall back to an
 * inline error label.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.GeneratedHappeningSoonWebServiceAPI;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientUserEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

public class UserEventDetailsFragment extends Fragment {
    /**
     * Argument keys for the two parcelables written in newInstance and read back in onViewCreated;
     * both sides must use the same key.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = ".happeningSoon.UserEventDetailsFragment#EncounterContext";
    private static final String KEY_EVENT = ".happeningSoon.UserEventDetailsFragment#Event";

    private EncounterContext _encounterContext;
    private EventDetailsHeaderView _eventDetailsHeaderView;
    private TextView _detailsBodyTextView;
    private InpatientEvent _event;
    private TextView _errorLabel;
    private View _loadingIndicator;
    private IComponentHost _componentHost;
    /**
     * Null until a response with details arrives. bindViews reads this field and is reached only
     * after it is set.
     */
    private InpatientUserEventDetails _eventDetails;

    /**
     * Returns the base Fragment type; the arguments carry the two parcelables that onViewCreated
     * reads back.
     */
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        UserEventDetailsFragment fragment = new UserEventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_EVENT, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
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
            throw new IllegalStateException("UserEventDetailsFragment requires a component host");
        }
        // The title is set here on attach as well as in onResume, so it is in place before the
        // first resume.
        _componentHost.setComponentTitle(context.getString(R.string.wp_happening_soon_details_view_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_user_event_details_fragment, container, false);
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

        // The header view is built in code and bound from the event straight away, without waiting
        // for the request. removeAllViews clears whatever the container already held, so only this
        // header is shown.
        _eventDetailsHeaderView = new EventDetailsHeaderView(getContext());
        LinearLayout detailsHeaderView = view.findViewById(R.id.event_details_user_event_details_header);
        detailsHeaderView.removeAllViews();
        detailsHeaderView.addView(_eventDetailsHeaderView);
        _eventDetailsHeaderView.bindToEvent(_event);
        _detailsBodyTextView = view.findViewById(R.id.event_details_user_event_body_text);
        _loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        _errorLabel = view.findViewById(R.id.timeline_event_details_error_label);
        loadEventDetails();
    }

    private void loadEventDetails() {
        showLoadingIndicator();
        // The request runs only when both the encounter and the event are present. The token and
        // universalId come from the encounter, and the event's ID names the event to fetch.
        if(_encounterContext.getEncounter() != null && _event != null) {
            String token = _encounterContext.getEncounter().getIdentifier();
            String universalId = _encounterContext.getEncounter().getUniversalIdentifier();
            GeneratedHappeningSoonWebServiceAPI.getApi().getInpatientUserEventDetails(_encounterContext, token, universalId, _event.getID())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientUserEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientUserEventDetailsResponse response) {
                            // A response without details counts as a failure and is reported only
                            // while the fragment still has a context.
                            if (response == null || response.getEventDetails() == null) {
                                if (getContext() != null) {
                                    onLoadFailure();
                                }
                            } else {
                                // The details are stored before the attach check, so they are kept
                                // even without a context. The views are touched only while
                                // attached.
                                _eventDetails = response.getEventDetails();
                                if (getContext() != null) {
                                    onLoadSuccess();
                                }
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
     * The overlays are hidden first, then the body is bound from _eventDetails.
     */
    private void onLoadSuccess() {
        hideLoadingIndicator();
        hideErrorMessage();
        bindViews();
    }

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

    private void bindViews() {
        // Null or whitespace-only comments hide the body entirely; otherwise the text is shown on
        // a white background and made visible.
        if(StringUtils.isNullOrWhiteSpace(_eventDetails.getComments())) {
            _detailsBodyTextView.setVisibility(View.GONE);
        } else {
            _detailsBodyTextView.setText(_eventDetails.getComments());
            _detailsBodyTextView.setBackgroundColor(getResources().getColor(R.color.wp_White));
            _detailsBodyTextView.setVisibility(View.VISIBLE);
        }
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
}
