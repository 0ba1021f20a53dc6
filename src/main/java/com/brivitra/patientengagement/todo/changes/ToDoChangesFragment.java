package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.shared.IToDoTabBadgeCount;
import com.brivitra.patientengagement.todo.tasks.ToDoDataFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.List;

/**
 * Fragment that displays a list of {@link ToDoChange}s in a {@link androidx.recyclerview.widget.RecyclerView}
 */
public class ToDoChangesFragment extends Fragment implements
        ToDoChangesAdapter.IToDoChangeClickListener,
        IToDoTabBadgeCount,
        ToDoDataFragment.IToDoChangesDataRetrievalCallback {
    public static final String TAG = "ToDo.tasks.ToDoChangeFragment";

    private RecyclerView _toDoChangesRecyclerView;
    private ToDoChangesAdapter _toDoChangesAdapter;
    private View _loadingView;
    private View _errorView;
    private View _noToDoChanges;

    private IToDoChangesDataProvider _dataProvider;

    /**
     * Recomputed by setupViewWithData each time a non-null response is shown; until then it stays
     * false.
     */
    private boolean _changeOccurToday;

    public interface IToDoChangesDataProvider {
        GetToDoChangesServiceResponse getToDoChanges();

        /**
         * Called with the change's DAT and id only after a detail fragment has been added.
         */
        void setViewFlagOnToDoChange(String changeDAT, String changeId);
    }

    /**
     * Creates a ToDoChangesFragment with the given patient context
     *
     * @param patientContext the patient context
     */
    public static ToDoChangesFragment getInstance(PatientContext patientContext) {
        ToDoChangesFragment fragment = new ToDoChangesFragment();
        Bundle args = new Bundle();
        // This key must match the one getPatientContext reads back.
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or no stored context. That null is then passed on
     * to the adapter, to the security check and to feature lookups.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof IToDoChangesDataProvider) {
            _dataProvider = (IToDoChangesDataProvider) parentFragment;
        } else {
            throw new IllegalArgumentException(parentFragment.toString()
                    + " must implement "
                    + IToDoChangesDataProvider.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in onCreateView, so one instance, already
        // holding the information header, is reattached whenever the view is rebuilt.
        _toDoChangesAdapter = new ToDoChangesAdapter(getContext(), getPatientContext());
        _toDoChangesAdapter.setToDoChangeClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = inflater.inflate(R.layout.wp_todo_changes_fragment, container, false);
        _toDoChangesRecyclerView = (RecyclerView) toReturn.findViewById(R.id.wp_todo_changes_recycler_view);
        _loadingView = toReturn.findViewById(R.id.Loading_Container);
        _errorView = toReturn.findViewById(R.id.wp_error_view);
        _noToDoChanges = toReturn.findViewById(R.id.wp_no_todo_changes);
        _toDoChangesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _toDoChangesRecyclerView.setAdapter(_toDoChangesAdapter);

        // Without security to view tasks, changes are never requested from the provider and only
        // the empty view is shown.
        if (ToDoUtil.hasSecurityToViewTasks(getPatientContext())) {
            // If the provider has no response yet, setupViewWithData shows the loading view, and
            // onToDoChangesLoaded fills the list later.
            setupViewWithData(_dataProvider.getToDoChanges());
        } else {
            _loadingView.setVisibility(View.GONE);
            _noToDoChanges.setVisibility(View.VISIBLE);
        }

        return toReturn;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the adapter rows are refreshed here; the loading, empty and error views and
        // _changeOccurToday are left as they are.
        if (_dataProvider.getToDoChanges() != null) {
            _toDoChangesAdapter.setData(getContext(), _dataProvider.getToDoChanges());
        }
    }

    @Override
    public void onToDoChangesLoaded(GetToDoChangesServiceResponse toDoChangesServiceResponse) {

        // invalidate the current alerts only after to do changes are reloaded
        ToDoHostFragment hostFragment = (ToDoHostFragment) getParentFragment();
        if (hostFragment != null && hostFragment.getContext() != null) {
            ToDoUtil.invalidateAlertsForPatient(hostFragment.getContext());
        }

        setupViewWithData(toDoChangesServiceResponse);
    }

    private void setupViewWithData(GetToDoChangesServiceResponse toDoChangesServiceResponse) {
        // A null response means data is still pending, so the loading view is shown. The view
        // fields are null-checked because this can run before onCreateView has assigned them.
        if (toDoChangesServiceResponse == null) {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            _toDoChangesAdapter.setData(getContext(), toDoChangesServiceResponse);

            if (_noToDoChanges != null) {
                // With null or empty changes the empty view is shown, while the adapter still
                // holds only the information header.
                if (toDoChangesServiceResponse.getChanges() == null || toDoChangesServiceResponse.getChanges().size() == 0) {
                    _noToDoChanges.setVisibility(View.VISIBLE);
                } else {
                    _noToDoChanges.setVisibility(View.GONE);
                }
            }
            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
            if (_errorView != null) {
                _errorView.setVisibility(View.GONE);
            }

            _changeOccurToday = didChangeOccurToday(toDoChangesServiceResponse.getChanges());
        }
    }

    @Override
    public void onToDoChangesFailed(WebServiceFailedException e) {
        // stop spinning the progress bar
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }

        //Show the error view
        if (_errorView != null) {
            _errorView.setVisibility(View.VISIBLE);
        }

        // tell the host component what happened. If it doesn't handle it, deliver a generic alert
        if (getContext() instanceof IComponentHost) {
            // handleWebServiceTaskFailed returning false means the host did not handle the
            // failure, so the generic alert is shown.
            if (!((IComponentHost) getContext()).handleWebServiceTaskFailed(e)) {
                ToDoUtil.showGenericErrorAlert(getActivity());
            }
        } else {
            ToDoUtil.showGenericErrorAlert(getActivity());
        }
    }

    @Override
    public void onToDoChangeSelected(ToDoChange change) {

        ToDoHostFragment hostFragment = (ToDoHostFragment) getParentFragment();
        if (hostFragment != null) {
            hostFragment.updateAccessibility(false);

            // use native details unless both mobile-optimized web features are available
            Fragment toDoChangeDetailHostFragment = null;
            // Native details are used only when the patient context and organization exist and the
            // two features are not both enabled. For example, MOBILE_OPTIMIZED_WEB on with
            // MO_TO_DO_CHANGE_DETAILS off gives native details, and both on gives the web view. A
            // null context or organization also falls to the web branch.
            if (getPatientContext() != null
                    && getPatientContext().getOrganization() != null
                    && !(getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)
                            && getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS))) {
                toDoChangeDetailHostFragment = ToDoChangeDetailHostFragment.getInstance(getPatientContext(), change, change.isViewedByUser());
            } else {
                IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if (toDoComponentAPI != null && getContext() != null) {
                    toDoChangeDetailHostFragment = toDoComponentAPI.getToDoChangeDetailsWebViewFragment(getPatientContext(),
                            getContext(), change.getChangeId(), change.getChangeDAT());
                }
            }

            FragmentManager fragmentManager = hostFragment.getFragmentManager();
            if (toDoChangeDetailHostFragment != null && fragmentManager != null) {
                // The detail fragment is added over the list in wp_component_frame using the
                // host's fragment manager, and the back stack entry lets back navigation return to
                // the list.
                fragmentManager.beginTransaction().add(R.id.wp_component_frame, toDoChangeDetailHostFragment)
                        .addToBackStack(null)
                        .commit();


                if (!change.isViewedByUser()) {
                    Fragment fragment = fragmentManager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                    if (fragment instanceof ToDoHostFragment) {
                        ((ToDoHostFragment) fragment).logToDoChangeViewed(change);

                    }
                }
                // The viewed flag is requested only after a detail fragment has actually been
                // committed.
                _dataProvider.setViewFlagOnToDoChange(change.getChangeDAT(), change.getChangeId());
            }
        }
    }

    /**
     * Counts unviewed changes in the provider's current response and returns 0 when there is no
     * response or no change list. For example, three changes with one already viewed give a badge
     * of 2.
     */
    @Override
    public int getBadgeCount() {
        int badgeCount = 0;
        GetToDoChangesServiceResponse serviceResponse = _dataProvider.getToDoChanges();
        if (serviceResponse != null) {
            if (serviceResponse.getChanges() != null) {
                for (ToDoChange change : serviceResponse.getChanges()) {
                    if (!change.isViewedByUser()) {
                        badgeCount++;
                    }
                }
            }
        }

        return badgeCount;
    }

    /**
     * Returns true at the first change whose instant is today; null or empty lists give false, and
     * null entries fail the instanceof check and are skipped.
     */
    public boolean didChangeOccurToday(List<ToDoChange> changeList) {
        if (changeList == null || changeList.size() == 0) {
            return false;
        }
        for (int i = 0; i < changeList.size(); i++) {
            if (changeList.get(i) instanceof ToDoChange && DateUtil.isDateToday(changeList.get(i).getChangeInstant())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value cached by the last setupViewWithData call, without recomputing it from the
     * provider.
     */
    public boolean getDidChangeOccurToday() {
        return _changeOccurToday;
    }
}
