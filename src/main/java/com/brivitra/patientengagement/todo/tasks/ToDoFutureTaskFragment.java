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
 * Module fragment for to-do future task list.
 */
public class ToDoFutureTaskFragment extends Fragment {

    public static final String TAG = "ToDo.tasks.ToDoFutureTaskFragment";
    /**
     * Argument key under which getInstance stores the patient context.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDoFutureTaskFragment_PatientContext";

    /**
     * Host fragment that receives the viewed-task logs and the accessibility update on stop.
     */
    private ToDoHostFragment _dataProvider;
    /**
     * Adapter given through setAdapter; the list uses it only after onAttach copies it into the
     * field below.
     */
    private ToDoRecycleAdapter _adapter;
    /**
     * Adapter actually shown and checked for emptiness; it is set on attach and cleared on detach.
     */
    private ToDoRecycleAdapter _todoFutureAdapter;

    private View _loadingView;
    private View _failedToLoad;
    private GrowableRecyclerView _todoFutureListView;
    private View _futureContainer;
    private ConstraintLayout _emptyView;
    /**
     * Set only by updateWithNewData; while false, updateViewsWithData does nothing.
     */
    private boolean _dataLoaded = false;
    private View _showingContainer;
    /**
     * Kept so onDestroyView can remove the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener;

    /**
     * The patient context is stored in the fragment arguments, which the framework restores when
     * it recreates the fragment.
     */
    public static ToDoFutureTaskFragment getInstance(PatientContext context) {
        ToDoFutureTaskFragment fragment = new ToDoFutureTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is found by this literal tag, which must equal the tag the host was added with;
        // otherwise attaching throws.
        Fragment fragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (fragment == null || !(fragment instanceof ToDoHostFragment)) {
            throw new IllegalArgumentException(toString() + " is missing " + ToDoHostFragment.class.getName());
        }
        _dataProvider = (ToDoHostFragment) fragment;
        // This takes a snapshot, so a setAdapter call after attach does not reach the list until
        // the next attach.
        _todoFutureAdapter = _adapter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, a refresh finds a null adapter and shows the empty view.
        _todoFutureAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the error view is captured here; the other views are looked up in onViewCreated.
        final View view = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        _failedToLoad = view.findViewById(R.id.wp_error_view);
        view.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
        // Enables the options-menu callbacks so onPrepareOptionsMenu can clear the menu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        ToDoUtil.removeWindowLayoutListener(getActivity(), _globalLayoutListener);
        _globalLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _emptyView =  view.findViewById(R.id.wp_todo_empty_view);
        TextView allSetTextView = view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView createTaskTextView = view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView noTasksTextView = view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView wandIcon = view.findViewById(R.id.wp_todo_empty_wand_icon);
        int color = ToDoThemeUtil.getBoldColor(getContext(), ToDoThemeUtil.getTimeOfDay());
        allSetTextView.setTextColor(color);
        // The create-task prompt and the wand icon of the shared empty layout are hidden on this
        // screen; only the two text views are tinted.
        createTaskTextView.setVisibility(View.GONE);
        noTasksTextView.setTextColor(color);
        wandIcon.setVisibility(View.GONE);

        _loadingView = view.findViewById(R.id.wp_todo_loadingView);
        _futureContainer = view.findViewById(R.id.wp_future_container);
        _futureContainer.bringToFront();
        _todoFutureListView = view.findViewById(R.id.wp_todo_future_recycler_view);
        _todoFutureListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is null here if setAdapter was not called before attach, and the list then
        // stays blank.
        _todoFutureListView.setAdapter(_todoFutureAdapter);
        _todoFutureListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        logViewedVisibleTasks();
                        break;
                    default:
                        break;
                }
            }
        });
        // Avoid overzealously logging the viewed tasks by keeping track of what the current set
        // of viewed tasks is.
        _futureContainer.setTag(ToDoTaskFragment.ViewTag.LOG_TASK);

        // Log the initial set of data that is shown on the screen once layout is done.

        _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (_futureContainer.getTag() == ToDoTaskFragment.ViewTag.LOG_TASK) {
                    if (_futureContainer.getVisibility() == View.VISIBLE) {
                        logViewedVisibleTasks();
                    }
                    _futureContainer.setTag(ToDoTaskFragment.ViewTag.EMPTY);
                }
            }
        };
        _futureContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
        // The flag is reset before the views refresh, so updateViewsWithData does nothing here;
        // updateWithNewData then marks the data loaded and shows the list or the empty view at
        // once.
        _dataLoaded = false;
        updateViewsWithData();
        updateWithNewData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item while this screen is showing.
        menu.clear();
    }

    /**
     * Must be called before the fragment attaches, for the reason given at onAttach.
     */
    public void setAdapter(ToDoRecycleAdapter adapter) {
        _adapter = adapter;
    }


    private void updateViewsWithData() {
        if (_dataLoaded) {
            refreshViewsWithLoadedData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getContext().getString(R.string.wp_todo_future_task_list_header));
    }

    @Override
    public void onStop(){
        super.onStop();
        // On stop the host is asked to update accessibility, and the activity title is restored to
        // the to-do title.
        _dataProvider.updateAccessibility(true);
        getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));

    }

    /**
     * The host is called only with a non-empty list; a null or empty result is ignored.
     */
    private void logViewedVisibleTasks(RecyclerView recyclerView) {
        List<TaskInstance> visibleTaskInstances = ToDoUtil.getVisibleTaskInstances(recyclerView);
        if (visibleTaskInstances != null && visibleTaskInstances.size() > 0) {
            _dataProvider.logTaskInstancesViewed(visibleTaskInstances);
        }
    }

    private void logViewedVisibleTasks() {
        logViewedVisibleTasks(_todoFutureListView);
    }

    /**
     * Entry point for the host when fresh data is ready; it marks the data loaded so later
     * updateViewsWithData calls refresh as well.
     */
    public void updateWithNewData() {
        _dataLoaded = true;
        refreshViewsWithLoadedData();
    }

    /**
     * All four state views are hidden first, and then exactly one of the empty view or the list is
     * shown; a null adapter counts as empty. notifyDataSetChanged rebinds the rows before the list
     * is shown.
     */
    private void refreshViewsWithLoadedData() {
        // Update the activity title
        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.wp_todo_future_task_list_header));
        }
        // Update the views with the correct data
        _loadingView.setVisibility(View.GONE);
        _failedToLoad.setVisibility(View.GONE);
        _futureContainer.setVisibility(View.GONE);
        _emptyView.setVisibility(View.GONE);
        if (_todoFutureAdapter == null || _todoFutureAdapter.isEmpty()) {
            _emptyView.setVisibility(View.VISIBLE);
        } else {
            _todoFutureAdapter.notifyDataSetChanged();
            _showingContainer = _futureContainer;
            _showingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-arms the one-shot layout logging so the rows visible after the configuration change
        // get logged once.
        _futureContainer.setTag(ToDoTaskFragment.ViewTag.LOG_TASK);
    }


    /**
     * Shows the loading view and hides the list. Because the flag is now false,
     * updateViewsWithData does nothing, and the loading view stays until updateWithNewData. The
     * empty and error views are left as they were.
     */
    public void dataInvalidated() {
        _dataLoaded = false;
        _loadingView.setVisibility(View.VISIBLE);
        _futureContainer.setVisibility(View.GONE);
        updateViewsWithData();
    }
}
