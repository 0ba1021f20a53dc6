/*
 * Loads and shows the problems tied to one encounter, passed in as an EncounterContext argument.
 * newInstance stores the context in the arguments, onCreate reads it back, and onCreateView builds
 * the themed RecyclerView with an empty adapter. onViewCreated then shows the loading view and
 * starts the web service request. A successful result either fills the adapter and shows the list,
 * or shows the empty-list message. A failure goes first to the component host and falls back to a
 * short toast.
 */
package com.brivitra.patientengagement.problemlist.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.problemlist.GeneratedProblemListWebServiceAPI;
import com.brivitra.patientengagement.problemlist.R;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblem;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;
import com.brivitra.patientengagement.problemlist.viewadapters.EncounterSpecificProblemListRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment to be used for representing the encounter specific problem list in the Now Switcher
 */
public class EncounterSpecificProblemListFragment extends Fragment {
    /**
     * Bundle key that newInstance and getEncounterContext share for the parcelled encounter
     * context.
     */
    private static final String KEY_ENCOUNTER_CONTEXT
            = "com.brivitra.patientengagement.problemlist.encounterspecific.EncounterSpecificProblemListFragment.KEY_ENCOUNTER_CONTEXT";

    private RecyclerView _recyclerView;
    private EncounterSpecificProblemListRecyclerViewAdapter _encounterSpecificProblemListRecyclerViewAdapter;
    private EncounterContext _encounterContext;
    private View _emptyView;
    private View _loadingView;

    /**
     * Default constructor
     */
    public EncounterSpecificProblemListFragment(){
    }

    /**
     * Returns an instance of {@link EncounterSpecificProblemListFragment} with EncounterContext as an argument in the bundle.
     */
    public static EncounterSpecificProblemListFragment newInstance(EncounterContext encounterContext) {
        EncounterSpecificProblemListFragment encounterSpecificProblemListFragment = new EncounterSpecificProblemListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        encounterSpecificProblemListFragment.setArguments(args);
        return encounterSpecificProblemListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that onCreateView and onViewCreated, which run later, both have the
        // context; it stays null when the arguments or key are missing.
        _encounterContext = getEncounterContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_problemlist_encounterspecificproblem_fragment, container, false);
        IPETheme theme = null;
        // With no context or organization, theme stays null: no background colour is set and the
        // adapter receives a null theme.
        if (_encounterContext != null && _encounterContext.getOrganization() != null) {
            theme = _encounterContext.getOrganization().getTheme();
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        _recyclerView = (RecyclerView) root.findViewById(R.id.wp_problemlist_recyclerview);
        // Hidden until a non-empty result arrives; passDataToRecyclerViewAdapterAndDisplay makes
        // it visible.
        _recyclerView.setVisibility(View.GONE);
        setupRecyclerViewAdapter(theme);
        _emptyView = root.findViewById(R.id.wp_problemlist_emptylist_textview);
        _loadingView = root.findViewById(R.id.wp_problemlist_encounterspecific_loading);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each listener below hides this again, on success and on failure alike.
        _loadingView.setVisibility(View.VISIBLE);
        getEncounterSpecificProblemList(_encounterContext, new OnWebServiceCompleteListener<EncounterSpecificProblemArray>() {
            @Override
            public void onWebServiceComplete(EncounterSpecificProblemArray result) {
                _loadingView.setVisibility(View.GONE);
                handleProblemsLoaded(Arrays.asList(result.getProblems()));
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                _loadingView.setVisibility(View.GONE);
                IComponentHost host = getComponentHost();
                // A host that returns true has dealt with the failure itself; the toast appears
                // only when there is no host or the host declines.
                if(host == null || !host.handleWebServiceTaskFailed(e)) {
                    showGenericErrorAlert();
                }
            }
        });
    }

    private void showGenericErrorAlert() {
        // The response can arrive after the fragment is detached, in which case no toast is shown.
        if (getContext() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private EncounterContext getEncounterContext() {
        // Returns null when there are no arguments or the key is absent, rather than reading a
        // missing entry.
        return getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) ? getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT) : null;
    }

    private void setupRecyclerViewAdapter(IPETheme theme) {
        _recyclerView.setHasFixedSize(true);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list and receives the real problems later through
        // setData; the host is looked up once, at view creation.
        _encounterSpecificProblemListRecyclerViewAdapter = new EncounterSpecificProblemListRecyclerViewAdapter(getContext(), _encounterContext, new ArrayList<EncounterSpecificProblem>(), theme, getComponentHost(), this);
        _recyclerView.setAdapter(_encounterSpecificProblemListRecyclerViewAdapter);
        if(theme != null) {
            _recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Proxy method for executing WebService getEncounterSpecificProblemList
     */
    public void getEncounterSpecificProblemList(EncounterContext encounterContext, OnWebServiceCompleteListener<EncounterSpecificProblemArray> webServiceCompleteListener, OnWebServiceErrorListener webServiceErrorListener) {
        // When the context or its encounter is null, no request is made and neither listener is
        // called.
        if (encounterContext != null && encounterContext.getEncounter() != null) {
            // The encounter's identifier and universal identifier go as the NowEncounterCSN and
            // NowEncounterUCI parameters; the listeners are attached before run starts the call.
            GeneratedProblemListWebServiceAPI.getApi().getEncounterSpecificProblemList(encounterContext).addParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier()).addParameter("NowEncounterUCI", encounterContext.getEncounter().getUniversalIdentifier()).setCompleteListener(webServiceCompleteListener).setErrorListener(webServiceErrorListener).run();
        }
    }

    private void handleProblemsLoaded(List<EncounterSpecificProblem> problems) {
        // Stops here once the fragment is detached, since getString and the views below need an
        // attached fragment.
        if (getContext() == null){
            return;
        }
        // A null or empty list takes the empty-message branch, so the RecyclerView stays hidden.
        if(problems != null && !problems.isEmpty()) {
            _emptyView.setVisibility(View.GONE);
            passDataToRecyclerViewAdapterAndDisplay(problems);
        } else {
            // _emptyView was itself found by this id, and View.findViewById matches the view it is
            // called on, so this returns the same view cast to TextView.
            TextView emptyListTextView = (TextView) _emptyView.findViewById(R.id.wp_problemlist_emptylist_textview);
            emptyListTextView.setText(getString(R.string.wp_problem_list_no_problems_show_message));
            _emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to Pass the data to the Adapter and display the individual Problems
     */
    private void passDataToRecyclerViewAdapterAndDisplay(List<EncounterSpecificProblem> problems) {
        // The adapter is created in onCreateView, so it is normally set by the time a result
        // arrives.
        if(_encounterSpecificProblemListRecyclerViewAdapter != null) {
            _encounterSpecificProblemListRecyclerViewAdapter.setData(getContext(), problems);
            // Rebinds every row, because setData may replace the whole list.
            _encounterSpecificProblemListRecyclerViewAdapter.notifyDataSetChanged();
        }
        _recyclerView.setVisibility(View.VISIBLE);
    }

    private IComponentHost getComponentHost() {
        // A host parent fragment takes precedence over the context; returns null when neither
        // implements IComponentHost.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }
}
