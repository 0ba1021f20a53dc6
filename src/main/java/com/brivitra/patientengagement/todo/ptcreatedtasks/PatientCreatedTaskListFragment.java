/*
 * Shows the patient's own tasks as a list. Loading goes through PatientCreatedTaskListViewModel
 * and the rows go through PatientCreatedTaskListRecyclerAdapter. onCreate starts the fetch and
 * observes its LiveData, and onChanged either hands the list to the adapter or shows a toast and
 * pops the back stack. Edit and delete taps come back as positions through the adapter's listener
 * interface. Edits open the editor fragment with this fragment as its target, and the editor
 * reports back through onResult, which starts a reload. Deletes remove the row at once and then
 * call the discontinue webservice. On each stop, the target fragment, if any, receives OK when
 * something changed and CANCEL otherwise.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.tasks.IToDoHost;

import java.lang.ref.WeakReference;

public class PatientCreatedTaskListFragment extends Fragment implements View.OnClickListener, Observer<PatientCreatedTaskListViewModel.PCTViewModelDataWrapper>, PatientCreatedTaskListRecyclerAdapter.IPatientCreatedTaskListChangeListener, IToDoHost {

    /**
     * Argument key under which getInstance stores the PatientContext and from which
     * getPatientContext reads it back.
     */
    private static final String PATIENT_CONTEXT = "ToDo_PatientContext";

    private PatientCreatedTaskListViewModel _pctViewModel;
    private PatientCreatedTaskListRecyclerAdapter _pctRecyclerAdapter;
    private View _pctRecyclerViewContainer;
    private View _pctLoadingView;
    private View _pctCreateTaskButton;
    private TextView _pctEmptyView;
    /**
     * Set in onAttach and held weakly, so the fragment keeps no strong reference to its hosting
     * context.
     */
    private WeakReference<IComponentHost> _componentHost;
    private boolean _dataChanged;   //This flag is used assuming the update call is sent for any change. It allows us to avoid calling update with no changes
    /**
     * True only between onCreateView and onDestroyView. The loading and loaded view switches check
     * it because onChanged, onResult and the delete callbacks can arrive while no view exists.
     */
    private boolean _hasViewCreated;

    /**
     * Factory that stores the patient context as a parcelable argument, so the context survives
     * the fragment being recreated by the framework.
     */
    public static PatientCreatedTaskListFragment getInstance(PatientContext context) {
        PatientCreatedTaskListFragment fragment = new PatientCreatedTaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PATIENT_CONTEXT, context);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement IComponentHost or attaching fails. This is why launchTaskDetails
        // only checks the weak reference for null.
        if (context instanceof IComponentHost)
        {
            _componentHost = new WeakReference<>((IComponentHost)context);
        }
        else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same ViewModel instance and its LiveData are reused when
        // the fragment is recreated.
        _pctViewModel = ViewModelProviders.of(this).get(PatientCreatedTaskListViewModel.class);

        // Without a patient context no fetch starts and nothing is observed, so the screen stays
        // on its loading view.
        if (getPatientContext() != null) {
            // Each getTasks call starts a new fetch but returns the same LiveData. Observing with
            // this fragment as lifecycle owner delivers results only while it is at least started.
            _pctViewModel.getTasks(getPatientContext()).observe(this, this);
        }

        // Created here rather than in onCreateView, so the adapter and its list outlive the view
        // being destroyed and rebuilt.
        _pctRecyclerAdapter = new PatientCreatedTaskListRecyclerAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pctContainer = inflater.inflate(R.layout.wp_pct_fragment, container, false);

        _pctRecyclerViewContainer = pctContainer.findViewById(R.id.wp_pct_recycler_view_container);
        RecyclerView pctRecyclerView = pctContainer.findViewById(R.id.wp_pct_recycler_view);
        _pctCreateTaskButton = pctContainer.findViewById(R.id.wp_pct_create_button);
        _pctLoadingView = pctContainer.findViewById(R.id.wp_pct_loadingView);
        _pctEmptyView = pctContainer.findViewById(R.id.wp_pct_emptyView);

        pctRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pctRecyclerView.setAdapter(_pctRecyclerAdapter);
        _hasViewCreated = true;

        // Branded colours are applied only when the session context, its organization and that
        // organization's theme all exist; otherwise the layout's own colours stay.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            pctContainer.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _pctEmptyView.setTextColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // After the view is rebuilt, for example on returning from the editor, an adapter that has
        // already received a list shows it immediately. A null list means no result has arrived
        // yet, so the spinner is shown.
        if (_pctRecyclerAdapter.hasNonNullData()) {
            dataLoadedView();
        } else {
            dataLoadingView();
        }

        _pctCreateTaskButton.setOnClickListener(this);
        return pctContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        _hasViewCreated = false;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
            // Undoes the accessibility hiding done in launchTaskDetails once this screen is in
            // front again.
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The target is set by whoever launched this fragment. Because this runs on every stop,
        // the target can receive more than one result.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof IToDoHost) {
            if (_dataChanged) {
                ((IToDoHost)targetFragment).onResult(ToDoShared.ToDoHostType.PATIENT_CREATED_TASK, ToDoShared.ToDoHostResultType.OK, null);
            }
            else {
                ((IToDoHost)targetFragment).onResult(ToDoShared.ToDoHostType.PATIENT_CREATED_TASK, ToDoShared.ToDoHostResultType.CANCEL, null);
            }
        }
    }

    /**
     * Loading state hides the list, the empty text and the create button, leaving only the
     * spinner.
     */
    private void dataLoadingView() {
        if (!_hasViewCreated) {
            return;
        }

        _pctRecyclerViewContainer.setVisibility(View.GONE);
        _pctLoadingView.setVisibility(View.VISIBLE);
        _pctEmptyView.setVisibility(View.GONE);
        _pctCreateTaskButton.setVisibility(View.GONE);

    }

    private void dataLoadedView() {
        if (!_hasViewCreated) {
            return;
        }

        _pctLoadingView.setVisibility(View.GONE);
        _pctCreateTaskButton.setVisibility(View.VISIBLE);

        // For example, a successful fetch with zero tasks, or deleting the last row, shows the
        // empty text; one or more tasks shows the list.
        if (_pctRecyclerAdapter.getItemCount() == 0) {
            _pctEmptyView.setVisibility(View.VISIBLE);
            _pctRecyclerViewContainer.setVisibility(View.GONE);
        } else {
            _pctRecyclerViewContainer.setVisibility(View.VISIBLE);
            _pctEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChanged(PatientCreatedTaskListViewModel.PCTViewModelDataWrapper taskDataWrapper) {
        if (taskDataWrapper != null) {
            // On a failed fetch, the toast is shown only while attached to an activity, and the
            // screen is then left by popping the back stack, with no retry.
            if (taskDataWrapper.hasWebserviceFailed()) {
                if (getActivity() != null) {
                    ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }
                getFragmentManager().popBackStack();
            } else {
                // Replaces the adapter's whole list with the sorted list from the ViewModel and
                // then switches to the loaded state.
                _pctRecyclerAdapter.triggerUpdate(taskDataWrapper.getTasks());
                dataLoadedView();
            }
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(PATIENT_CONTEXT)) {
            return getArguments().getParcelable(PATIENT_CONTEXT);
        }

        return null;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.wp_pct_create_button) {
            // A fresh task starts with an empty FrequencyInfo and goes through the same editor
            // path as an existing one.
            PatientCreatedTask newTask = new PatientCreatedTask(new FrequencyInfo());
            newTask.setOccurrences(1);  //only one occurrence by default
            launchTaskDetails(newTask);
        }
    }

    private void launchTaskDetails(PatientCreatedTask task) {
        // Hides this screen's views from accessibility services while the editor is drilled down
        // over it.
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        Fragment taskEditorFragment = PatientCreatedTaskEditorFragment.getInstance(getPatientContext(), task);
        // Makes this fragment the editor's target, so the editor can report back through onResult.
        taskEditorFragment.setTargetFragment(PatientCreatedTaskListFragment.this, 0);
        if (_componentHost != null && _componentHost.get() != null) {
            _componentHost.get().launchComponentFragment(taskEditorFragment, NavigationType.DRILLDOWN);
        }   //componentHost == null doesn't need to be handled as if our context didn't implement this interface we would have crashed in onAttach();
    }

    @Override
    public void editTaskRequested(final int position) {
        PatientCreatedTask task = _pctRecyclerAdapter.getItemAtPosition(position);
        // The adapter returns null for an out-of-range position, such as the -1 a row reports when
        // it is no longer bound, so nothing opens.
        if (task != null) {
            // The editor receives a clone rather than the instance the adapter is displaying.
            launchTaskDetails(task.clone());
        }
    }

    @Override
    public void deleteTaskRequested(final int position) {
        final PatientCreatedTask taskToDelete = _pctRecyclerAdapter.getItemAtPosition(position);
        // Nothing happens without a row or a patient context, because the discontinue call needs
        // both.
        if (taskToDelete != null && getPatientContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.wp_todo_patientcreatedtask_delete_title)
                    .setMessage(getContext().getString(R.string.wp_todo_patientcreatedtask_delete_body, taskToDelete.getTitle()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.wp_todo_patientcreatedtask_delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is registered only on the positive button. The position
                            // and task passed on are the ones captured when the dialog opened.
                            if( which == DialogInterface.BUTTON_POSITIVE) {
                                callDeleteTaskWebservice(position, taskToDelete);
                            }
                        }
                    })
                    .setNegativeButton(R.string.wp_todo_patientcreatedtask_delete_cancel, null) // Do nothing
                    .show();
        }
   }

    private void callDeleteTaskWebservice(final int position, final PatientCreatedTask task) {
        // The row is removed before the server replies. _dataChanged is set now, so the target
        // still receives OK on stop even if the deletion later fails.
        _pctRecyclerAdapter.deleteTaskFromList(position);
        _dataChanged = true;
        dataLoadedView(); //we may have a empty view now after the delete, if we want to be safe and lean on dataLoaded's handling we can set this here instead of the array adapter
        // The webservice call is asynchronous. Exactly one of the two listeners below reports its
        // outcome later.
        GeneratedToDoWebServiceAPI.getApi().discontinuePatientCreatedTasks(getPatientContext(), task)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // A response that arrives but reports no success is handled the same way
                        // as a transport error.
                        if (!response.isSuccess()) {
                            deletionFailed();
                        } else {
                            // Delete successful
                            if (getActivity() != null) {
                                ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_delete_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        deletionFailed();
                    }
                })
                .run();

    }

    @Override
    public void onResult(ToDoShared.ToDoHostType hostType, ToDoShared.ToDoHostResultType result, Intent resultData) {
        // Only an OK result from the task editor reloads the list; CANCEL leaves the current list
        // in place. The reloaded data reaches onChanged through the LiveData observed in onCreate,
        // so the returned value is not needed.
        if (hostType == ToDoShared.ToDoHostType.PATIENT_CREATED_TASK && result == ToDoShared.ToDoHostResultType.OK) {
            dataLoadingView(); // Return the view to the loading view while the data is reloaded.
            _pctViewModel.getTasks(getPatientContext()); // Attempt to reload the data from our new webservice call.
            _dataChanged = true; // Mark the data as changed.
        }
    }

    /**
     * Refetching from the server restores the row that was removed optimistically. _dataChanged
     * stays true.
     */
    private void deletionFailed() {
        if (getActivity() != null) {
            ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_delete_fail, Toast.LENGTH_LONG).show();
        }
        _pctViewModel.getTasks(getPatientContext());
    }
}
