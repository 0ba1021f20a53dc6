package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.List;

/**
 * Display all overdue to-do tasks
 */
public class ToDoOverdueTaskFragment extends Fragment {
    /**
     * The host fragment is looked up under this tag in onAttach, so the host must be added to the
     * same fragment manager under exactly this tag.
     */
    public static final String TAG = "ToDo.tasks.ToDoOverdueTaskFragment";
    private static final String KEY_PATIENT_CONTEXT = "ToDoOverdueTaskFragment_PatientContext";

    private ToDoHostFragment _dataProvider;
    private ToDoRecycleAdapter _adapter; // adapter handed in through setAdapter, picked up on attach

    private ToDoRecycleAdapter _todoOverdueAdapter; // adapter for the Overdue task list
    private GrowableRecyclerView _todoOverdueListView; // recycler view inside the container that displays overdue task list

    private boolean _dataLoaded = false;
    private ConstraintLayout _emptyView;
    private View _loadingView;
    private View _overdueContainer;
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener;
    private View _showingContainer;
    private View _failedToLoad;

    /**
     * Returns a new instance of the fragment to be inflated
     *
     * @param patientContext the current patient context for which the
     *                       returned list of tasks and templates will be for
     * @return the fragment to be inflated
     */
    public static ToDoOverdueTaskFragment getInstance(PatientContext patientContext) {
        ToDoOverdueTaskFragment fragment = new ToDoOverdueTaskFragment();
        Bundle fragmentArgs = new Bundle();
        // The patient context goes into the arguments bundle, which the framework keeps when it
        // recreates the fragment.
        fragmentArgs.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Returns the patient context for which the to-do information
     * will be based on when the associated fragment is inflated
     *
     * @return the patient context for which the to-do information
     * will be based on when the associated fragment is inflated
     */
    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or the key is absent.
        PatientContext patientContext = null;
        if (getArguments() != null
                && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = (PatientContext) getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return patientContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching without a host fragment found under this tag throws, so this fragment can only
        // be shown alongside that host.
        Fragment frag = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (frag == null || !(frag instanceof ToDoHostFragment)) {
            throw new IllegalArgumentException(toString() + " is missing " + ToDoHostFragment.class.getName());
        }
        _dataProvider = (ToDoHostFragment) frag;
        // setAdapter must be called before attach. Otherwise the list gets no adapter and the
        // empty view is shown.
        _todoOverdueAdapter = _adapter;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the working reference is cleared. _adapter is kept, so a later re-attach picks up
        // the same adapter again.
        _todoOverdueAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);

        _failedToLoad = fragmentView.findViewById(R.id.wp_error_view);
        fragmentView.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getTimeOfDay()));

        // Needed so onPrepareOptionsMenu runs and can clear the host's menu items from this
        // screen.
        setHasOptionsMenu(true);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        ToDoUtil.removeWindowLayoutListener(getActivity(), _globalLayoutListener);
        _globalLayoutListener = null;
        super.onDestroyView();
    }

    /**
     *  After the view has been created, set the values that may have been previously not been set since the view
     *  may not have been inflated prior to this method call.
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _emptyView = view.findViewById(R.id.wp_todo_empty_view);
        TextView allSetTextView = view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView createTaskTextView = view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView noTasksTextView = view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView wandIcon = view.findViewById(R.id.wp_todo_empty_wand_icon);

        int boldTextColor = ToDoThemeUtil.getBoldColor(getContext(), ToDoThemeUtil.getTimeOfDay());
        allSetTextView.setTextColor(boldTextColor);
        noTasksTextView.setTextColor(boldTextColor);

        // On this screen the empty view shows only the "all set" and "no tasks" text. The
        // create-task prompt and its icon stay hidden.
        createTaskTextView.setVisibility(View.GONE);
        wandIcon.setVisibility(View.GONE);

        _loadingView = view.findViewById(R.id.wp_todo_loadingView);

        _overdueContainer = view.findViewById(R.id.wp_overdue_container);
        // Keeps the list above the empty and loading views it shares the layout with.
        _overdueContainer.bringToFront();

        _todoOverdueListView = view.findViewById(R.id.wp_todo_overdue_recycler_view);
        _todoOverdueListView.setLayoutManager(new LinearLayoutManager(getContext()));

        _todoOverdueListView.setAdapter(_todoOverdueAdapter);

        _todoOverdueListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Visible tasks are logged once scrolling settles, not for every row that
                    // passes by while scrolling.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        logViewedVisibleTasks();
                        break;
                }
            }
        });

        _overdueContainer.setTag(ToDoTaskFragment.ViewTag.LOG_TASK);
        _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The LOG_TASK tag arms a single log on the next layout pass. Switching to EMPTY
                // stops later layouts from logging the same tasks again. onConfigurationChanged
                // re-arms it.
                if (_overdueContainer.getTag() == ToDoTaskFragment.ViewTag.LOG_TASK) {
                    if (_overdueContainer.getVisibility() == View.VISIBLE)
                        logViewedVisibleTasks();
                    _overdueContainer.setTag(ToDoTaskFragment.ViewTag.EMPTY);
                }
            }
        };
        _overdueContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
        // Resetting the flag makes updateViewsWithData a no-op here. updateWithNewData then always
        // shows the loaded state for a newly created view.
        _dataLoaded = false;
        updateViewsWithData();
        updateWithNewData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    public void setAdapter(ToDoRecycleAdapter _todoTaskOrTemplateAdapter) {
        _adapter = _todoTaskOrTemplateAdapter;
    }

    private void updateViewsWithData() {
        //  Refresh views
        if(_dataLoaded) {
            refreshViewsWithLoadedData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getContext().getString(R.string.wp_todo_overdue_task_list_header));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hands accessibility back to the host and restores the general to-do title that onResume
        // replaced.
        _dataProvider.updateAccessibility(true);
        getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));
    }

    /**
     * Logs the View Task activity instance for the corresponding to-do list item that became visible
     *   in a recycler view to the user
     * @param listView to-do recycler view that has items that became visible or could become visible
     *   to the user
     */
    private void logViewedVisibleTasks(RecyclerView listView){
        List<TaskInstance> visibileInstances = ToDoUtil.getVisibleTaskInstances(listView);
        // A null or empty result logs nothing.
        if (visibileInstances!=null && visibileInstances.size()>0){
            _dataProvider.logTaskInstancesViewed(visibileInstances);
        }
    }

    /**
     * Logs the View Task activity instance for the corresponding to-do list item that became visible
     *   in the overdue list to the user
     */
    private void logViewedVisibleTasks(){
        logViewedVisibleTasks(_todoOverdueListView);
    }

    public void updateWithNewData() {
        _dataLoaded = true;
        refreshViewsWithLoadedData();
    }

    private void refreshViewsWithLoadedData() {
        // getActivity is null while the fragment is detached, so the title is only set when
        // attached.
        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.wp_todo_overdue_task_list_header));
        }
        _loadingView.setVisibility(View.GONE);
        _failedToLoad.setVisibility(View.GONE);

        // Both views are hidden first so that exactly one of the list or the empty view ends up
        // visible.
        _overdueContainer.setVisibility(View.GONE);
        _emptyView.setVisibility(View.GONE);
        // A null adapter is treated the same as an empty one and shows the empty view.
        if (_todoOverdueAdapter != null && !_todoOverdueAdapter.isEmpty()) {
            _todoOverdueAdapter.notifyDataSetChanged();
            // The first time data is shown, the overdue container becomes the one that is
            // displayed.
            if (_showingContainer == null)
                _showingContainer = _overdueContainer;
            _showingContainer.setVisibility(View.VISIBLE);
        } else {
            _emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Mark the container so the next global layout pass logs the visible tasks again
        super.onConfigurationChanged(newConfig);
        _overdueContainer.setTag(ToDoTaskFragment.ViewTag.LOG_TASK);
    }

    /**
     * Uses the views found in onViewCreated, so it may only be called once the view exists.
     */
    public void dataInvalidated() {
        _dataLoaded = false;
        _loadingView.setVisibility(View.VISIBLE);
        _overdueContainer.setVisibility(View.GONE);
        // With _dataLoaded now false this changes nothing, and the loading view stays up until
        // updateWithNewData runs.
        updateViewsWithData();
    }

}
