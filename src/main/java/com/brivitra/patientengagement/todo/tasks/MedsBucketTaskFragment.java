/*
 * Shows one meds bucket: a header with the bucket name and due date, a list of its tasks, and a
 * button to mark the remaining meds as taken. Its data comes through the parent fragment, which
 * must implement MedsBucketDataRetrievalCallback, and this fragment keeps no field for the task.
 * Changes reported by the list adapter are passed back to the parent and refresh the button. Task
 * instances on screen are reported as viewed when scrolling stops and when the list becomes
 * visible. Visibility is tracked by a global layout listener that is handed off for removal when
 * the view is destroyed.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.List;

public class MedsBucketTaskFragment extends Fragment implements ToDoRecycleAdapter.IToDoTaskChangeListener {
    private MedsBucketDataRetrievalCallback _callback;
    private RecyclerView _medsBucketRecyclerView;
    private BottomButton _markAllAsTakenButton;
    private static final String TAG_FRAGMENT_MEDSBUCKET_FRAGMENT = "ToDo.tasks.MedsBucketTaskFragment";
    private ToDoRecycleAdapter _medsBucketAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener;
    /**
     * Argument key for whether the list shows buttons for future tasks; it is read in
     * setUpAdapterSection and treated as false when there are no arguments.
     */
    private static final String SHOW_FUTURE = TAG_FRAGMENT_MEDSBUCKET_FRAGMENT + ".showFuture";

    public static MedsBucketTaskFragment getInstance(PatientContext patientContext, boolean showFutureButtons){
        MedsBucketTaskFragment frag = new MedsBucketTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean(SHOW_FUTURE, showFutureButtons);
        frag.setArguments(args);
        return frag;
    }

    private PatientContext getPatientContext(){
        PatientContext context = null;
        if(getArguments() != null && getArguments().containsKey("ToDo_PatientContext")){
            context = getArguments().getParcelable("ToDo_PatientContext");
        }
        return context;
    }

    /**
     * The parent fragment, not the activity, serves as the callback. Any other parent makes this
     * throw, so this fragment can only be nested inside a fragment that implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if(parent instanceof MedsBucketDataRetrievalCallback){
            _callback = (MedsBucketDataRetrievalCallback) parent;
        } else {
            throw new ClassCastException(parent.toString() + " must implement " + MedsBucketDataRetrievalCallback.class.getName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_medsbuckettask_fragment, container, false);
        view.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
        // The header and list are built only when the parent can supply both the task and the
        // list; otherwise null is returned and the fragment shows no view.
        if(_callback != null && _callback.getMedsBucketTask() != null
                && _callback.getToDoTasks() != null) {

            displayHeaderInfo(view);
            setUpAdapterSection(view);
        }
        else { //return null, which indicates we found an error
            return null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ToDoUtil.removeWindowLayoutListener(getActivity(), _globalLayoutListener);
        _globalLayoutListener = null;
        super.onDestroyView();
    }

    private void displayHeaderInfo(View view){
        TextView nameTextView = (TextView)view.findViewById(R.id.wp_meds_bucket_name);
        TextView dateTextView = (TextView)view.findViewById(R.id.wp_meds_bucket_date);

        // The title comes from the bucket's display name and the subtitle from its due time in
        // short month, date and year form; both use the time-of-day bold color.
        String nameString = ToDoUtil.getDisplayNameForGroup(_callback.getMedsBucketTask().getBucket(), getContext());
        String title = getString(R.string.wp_todo_medscoach_medication_title, nameString);
        String dateString = DateUtil.getDateString(_callback.getMedsBucketTask().getDueTime(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR);
        String subtitle = getString(R.string.wp_todo_medscoach_medication_subtitle_date, dateString);

        nameTextView.setText(title);
        dateTextView.setText(subtitle);
        nameTextView.setTextColor(ToDoThemeUtil.getBoldColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
        dateTextView.setTextColor(ToDoThemeUtil.getBoldColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
    }

    private void setUpAdapterSection(View view){
        _medsBucketRecyclerView = (RecyclerView) view.findViewById(R.id.wp_meds_bucket_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        _medsBucketRecyclerView.setLayoutManager(linearLayoutManager);
        // Defaults to false when arguments are missing, the same value getBoolean returns for an
        // absent key.
        boolean showFutureButtons = (getArguments() != null) ? getArguments().getBoolean(SHOW_FUTURE) : false;
        // The adapter receives the bucket's overdue state and the future-buttons flag. This
        // fragment is passed in and also set as the status change listener, so the adapter can
        // call onToDoDataChanged.
        _medsBucketAdapter = new ToDoRecycleAdapter(null, this,
                getPatientContext(),true, _callback.getMedsBucketTask().isOverdue(), showFutureButtons, false, false);
        _medsBucketAdapter.setStatusChangeListener(this);
        _medsBucketAdapter.setData(_callback.getToDoTasks());
        _medsBucketRecyclerView.setAdapter(_medsBucketAdapter);

        _markAllAsTakenButton = (BottomButton) view.findViewById(R.id.wp_meds_bucket_markallastaken_button);
        _markAllAsTakenButton.setOnClickListener(_allTakenButtonClickListener);
        _markAllAsTakenButton.setRecyclerView(_medsBucketRecyclerView);
        //mark tasks as viewed
        _medsBucketRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Viewed tasks are logged only once scrolling settles, not in every intermediate
                // scroll state, so a fling reports just the rows where it stops.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                logViewedVisibleTasks(_medsBucketRecyclerView);
            }
        });
        // The tag holds the list's visibility as of the last layout pass. Starting it at INVISIBLE
        // makes the first layout after the list is shown look like a change to visible, so the
        // rows on screen at open are logged without any scrolling. The tag is set before the
        // listener is added, so the int cast there never sees null.
        _medsBucketRecyclerView.setTag(View.INVISIBLE); //start as not visible, so that the first global layout logs the visible task instances
        _globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // if it just became visible then mark the visible task instances as viewed
                    if(_medsBucketRecyclerView.getVisibility() == View.VISIBLE && (int) _medsBucketRecyclerView.getTag() != View.VISIBLE){
                        logViewedVisibleTasks(_medsBucketRecyclerView);
                    }
                    // Recorded after the check so the next layout compares against this pass.
                    _medsBucketRecyclerView.setTag(_medsBucketRecyclerView.getVisibility());
                }
            };
        _medsBucketRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
        // Made visible only after the listener is in place, so the first layout pass sees the
        // change.
        _medsBucketRecyclerView.setVisibility(View.VISIBLE);
        // Sets the button's starting state for the bucket as loaded.
        refreshTakenButtonStatus();
    }

    private View.OnClickListener _allTakenButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter, which owns the list rows, does the marking; this fragment only forwards
            // the click.
            _medsBucketAdapter.markAllMedsAsComplete();
        }
    };

    @Override
    public void onToDoDataChanged() {
        if(_callback.getMedsBucketTask() != null){
            _callback.onMedsBucketDataChanged();
        }
        refreshTakenButtonStatus();
    }

    /**
     * The button is hidden first. It is shown only when the patient context allows acting on tasks
     * and the bucket exists, is actionable, is not finished and has at least one actionable med.
     * Its label carries the not-taken count; for example, 3 meds not taken puts "3" into the
     * button string.
     */
    private void refreshTakenButtonStatus(){
        _markAllAsTakenButton.setVisibility(View.GONE);
        if(ToDoUtil.hasSecurityToActOnTasks(getPatientContext()) && _callback != null && _callback.getMedsBucketTask() != null && _callback.getMedsBucketTask().isActionable()
                && !_callback.getMedsBucketTask().isFinished() && _callback.getMedsBucketTask().getActionableMedsCount() > 0){
            int notTakenCount = _callback.getMedsBucketTask().getNotTakenCount(true);
            _markAllAsTakenButton.setText(getString(R.string.wp_todo_medscoach_marknumtaken_button,
                    String.valueOf(notTakenCount)));
            _markAllAsTakenButton.setVisibility(View.VISIBLE);
        }
    }

    // logs info to webservice on viewed task instances
    private void logViewedVisibleTasks(RecyclerView recyclerView){
        List<TaskInstance> viewableTaskInstances = ToDoUtil.getVisibleTaskInstances(recyclerView);
        if(viewableTaskInstances != null && viewableTaskInstances.size() > 0){
            _callback.logTaskInstancesViewed(viewableTaskInstances);
        }
    }

    public static String getFragmentTag() {
        return TAG_FRAGMENT_MEDSBUCKET_FRAGMENT;
    }

    /**
     * Interface to implement in order to get info to display in this fragment
     */
    interface MedsBucketDataRetrievalCallback {
        /**
         * Both getters must return non-null for onCreateView to build the view.
         */
        MedsBucketTask getMedsBucketTask();
        ToDoTasks getToDoTasks();
        void onMedsBucketDataChanged();
        void logTaskInstancesViewed(List<TaskInstance> taskInstances);
    }
}
