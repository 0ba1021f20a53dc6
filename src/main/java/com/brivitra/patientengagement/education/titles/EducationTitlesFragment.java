/*
 * Shows the education titles for a patient or an encounter in a RecyclerView, together with a
 * loading view and an empty-list message. The factory methods store the context and screen title
 * as arguments, onCreate reads them back, and onCreateView builds the views and calls
 * getOrLoadData. That method asks an activity-scoped EducationTitlesViewModel for the list's
 * LiveData, and each non-null list reaches onDataReady, which fills the adapter and switches
 * views. Tapping a title opens a BookFragment through the hosting IComponentHost. Load errors go
 * to the host first and to a toast otherwise.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.BookFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

/**
 * EducationTitlesFragment
 *
 * The main page of the education list, it represents a list of education titles.
 * This list is general info only, and does not contain the content of each title.
 */

public class EducationTitlesFragment extends Fragment
        implements Observer<EducationTitlesList>, EducationTitlesRecyclerViewAdapter.OnEducationTitleInteractionListener, EducationTitlesViewModel.OnEducationLoadingErrorListener {

    /**
     * Argument keys for the factory methods; each factory sets only one of the two context keys.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT = "EducationTitlesFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationTitlesFragment.KEY_ACTIVITY_TITLE";
    private static final String EDUCATION_FEATURE_NAME = "WB_EDUCATION";

    private IComponentHost _componentHost;
    private RecyclerView _recyclerView;
    private TextView _emptyListView;
    private View _loadingView;
    private EducationTitlesRecyclerViewAdapter _titlesRecyclerViewAdapter;
    private PatientContext _patientContext;
    private EncounterContext _encounterContext;
    private String _activityTitle;

    public static EducationTitlesFragment newPatientInstance(PatientContext ctx, String activityTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, ctx);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public static EducationTitlesFragment newEncounterInstance(EncounterContext ctx, String activityTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, ctx);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement IComponentHost, or attaching fails at once with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context key that the factory did not set reads back as null, and the rest of the
        // class uses that null to tell patient mode from encounter mode.
        if (getArguments() != null) {
            _patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            _encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            _activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        IPETheme theme = getTheme();
        // The theme is null when there is no organization context, and the layout's own background
        // is kept then.
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // recycler view
        _recyclerView = (RecyclerView) view.findViewById(R.id.wp_education_titles_recyclerview);
        _titlesRecyclerViewAdapter = new EducationTitlesRecyclerViewAdapter(this, theme);
        _recyclerView.setAdapter(_titlesRecyclerViewAdapter);
        // The list stays hidden and the loading view stays shown until onDataReady swaps them.
        _recyclerView.setVisibility(View.GONE);
        _recyclerView.setHasFixedSize(true);

        // no data found text
        _emptyListView = (TextView) view.findViewById(R.id.wp_education_titles_emptylist_textview);

        // loading view
        _loadingView = view.findViewById(R.id.wp_education_titles_loading);
        _loadingView.setVisibility(View.VISIBLE);

        // fetch or retrieve data
        getOrLoadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateActivityTitle();
    }

    /**
     * The host is cleared so that later callbacks take their fallbacks, the activity title or the
     * toast, instead of using a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        _componentHost = null;
    }

    /**
     * An encounter context takes priority over a patient context, and when neither is set a tap
     * does nothing.
     */
    @Override
    public void didSelectEducationTitle(EducationTitle title) {
        BookFragment fragment = null;
        if (_encounterContext != null) {
            fragment = BookFragment.newEncounterInstance(title, _encounterContext, _activityTitle);
        }else if (_patientContext != null) {
            fragment = BookFragment.newPatientInstance(title, _patientContext, _activityTitle);
        }
        if (fragment != null) {
            _componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Null values are ignored, so the loading view stays up until a real list arrives.
     */
    @Override
    public void onChanged(EducationTitlesList titlesList) {
        if (titlesList != null) {
            onDataReady(titlesList);
        }
    }

    /**
     * The host may handle the failure itself. The generic toast appears only when there is no host
     * or the host declines, and only while an activity is still attached.
     */
    @Override
    public void educationLoadingFailedWithError(WebServiceFailedException error) {
        if (_componentHost == null || !_componentHost.handleWebServiceTaskFailed(error)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The host sets the title when attached; otherwise the activity title is set directly.
     */
    private void updateActivityTitle() {
        if (_componentHost != null) {
            _componentHost.setComponentTitle(_activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(_activityTitle);
        }
    }

    /// Get IPETheme for branded colors and other visuals.
    private IPETheme getTheme(){
        // Returns null when there is no organization context or organization, and callers handle
        // null.
        OrganizationContext orgCtx = ContextProvider.get().getContext();
        return (orgCtx != null && orgCtx.getOrganization() != null) ? orgCtx.getOrganization().getTheme() : null;
    }

    /// Load EducationTitlesList object from the view model if it exists, otherwise, fetch the list.
    private void getOrLoadData(){

        // ViewModelProviders.of needs an activity, so without one nothing loads and the loading
        // view stays visible.
        if (getActivity() == null){
            return;
        }

        // Observer on appViewModel to receive EducationTitlesList
        EducationTitlesViewModel viewModel = ViewModelProviders.of(getActivity()).get(EducationTitlesViewModel.class);
        viewModel.setErrorListener(this);
        LiveData<EducationTitlesList> educationListLiveData = null;
        if (_encounterContext != null ) {
            educationListLiveData = viewModel.getEncounterEducationList(_encounterContext);
        } else if (_patientContext != null) {
            educationListLiveData = viewModel.getPatientEducationList(_patientContext);
        }

        //Observe on any change on the EducationTitlesList
        if (educationListLiveData != null) {
            // The fragment is both the lifecycle owner and the observer, so updates stop when its
            // lifecycle ends.
            educationListLiveData.observe(this, this);

            //If EducationTitlesList already exist in ViewModel, load the data we already have
            if (educationListLiveData.getValue() != null) {
                onDataReady(educationListLiveData.getValue());
            }
        }
    }

    // Load the EducationTitlesList to the adapter for display
    private void onDataReady(EducationTitlesList titlesList){
        // Each view is null-checked because onDataReady can run from getOrLoadData or the
        // observer, and the views are set only in onCreateView.
        if (_titlesRecyclerViewAdapter != null) {
            boolean isEncounter = _encounterContext != null;
            _titlesRecyclerViewAdapter.setTitles(titlesList.getTitles(), isEncounter);
        }

        if (_loadingView != null){
            _loadingView.setVisibility(View.GONE);
        }

        if (_emptyListView != null && _recyclerView != null) {
            // A null or empty title list shows the empty message in place of the list.
            if (titlesList.getTitles() == null || titlesList.getTitles().size() == 0) {
                _emptyListView.setVisibility(View.VISIBLE);
                _recyclerView.setVisibility(View.GONE);
            } else {
                _emptyListView.setVisibility(View.GONE);
                _recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
