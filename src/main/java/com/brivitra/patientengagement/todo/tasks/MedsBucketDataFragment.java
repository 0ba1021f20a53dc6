package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class MedsBucketDataFragment extends Fragment {

    public static final String TAG = ".todo.MedsBucketRetainedFragment";
    private MedsBucketTask _medsBucketTask;
    private ToDoTasks _todoTasks;
    /**
     * Task instances already logged as viewed, kept for the life of this retained fragment;
     * whether two instances count as the same depends on TaskInstance's equals and hashCode.
     */
    private HashSet<TaskInstance> _viewedTaskInstances = new HashSet<>();

    /**
     * The patient context is carried in the arguments bundle under the same key that
     * getPatientContext reads back.
     */
    public static MedsBucketDataFragment getInstance(PatientContext patientContext){
        MedsBucketDataFragment dataFragment = new MedsBucketDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        dataFragment.setArguments(args);
        return dataFragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent, which makes
     * logTaskInstancesViewed do nothing.
     */
    private PatientContext getPatientContext(){
        PatientContext patientContext = null;
        if(getArguments() != null && getArguments().containsKey("ToDo_PatientContext")){
            patientContext = getArguments().getParcelable("ToDo_PatientContext");
        }
        return patientContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, with its task, list and viewed set, across configuration
        // changes instead of rebuilding it.
        setRetainInstance(true);
    }

    /**
     * The task must be non-null, since its instance and group lists are read at once.
     */
    public void setMedsBucketTask(MedsBucketTask medsBucketTask, Context context){
        _medsBucketTask = medsBucketTask;
        //load the key objects from the retrieved data into an ToDoTasks for display
        getToDoTasks().updateWithData(getPatientContext(), null, null, null,
                null, _medsBucketTask.getTaskInstances(),
                _medsBucketTask.getTaskGroups(),null);
        // The footer is keyed to the first task instance's due date. Only when there are no
        // instances does the first group's date apply, and with neither no footer is added. For
        // example, zero instances and two groups gives a footer under the first group's due date.
        if(_medsBucketTask.getTaskInstances().size() >= 1){
            Date sectionDate = _medsBucketTask.getTaskInstances().get(0).getDueDate();
            getToDoTasks().addListItem(sectionDate, ToDoListFooterCell.getInstance(sectionDate,context.getString(R.string.wp_todo_medscoach_footer_warning)));
        } else if (_medsBucketTask.getTaskGroups().size() >= 1){
            Date sectionDate = _medsBucketTask.getTaskGroups().get(0).getDueDate();
            getToDoTasks().addListItem(sectionDate, ToDoListFooterCell.getInstance(sectionDate, context.getString(R.string.wp_todo_medscoach_footer_warning)));
        }
        // Sorting comes after the footer is added, so the footer is among the items being sorted.
        getToDoTasks().sortItemsForMedBucket(context, getPatientContext());
    }

    /**
     * Built on first use, so callers get a list even before setMedsBucketTask runs.
     */
    public ToDoTasks getToDoTasks(){
        if(_todoTasks == null){
            _todoTasks = new ToDoTasks();
        }
        return _todoTasks;
    }

    public MedsBucketTask getMedsBucketTask(){
        return _medsBucketTask;
    }

    /**
     * Sends a viewed log only for instances not already in the viewed set, and only when a patient
     * context with a patient is present. For example, logging [A, B] and then [B, C] sends A and B
     * first, then only C. Instances are marked as viewed before the call runs and both listeners
     * ignore the outcome, so an instance whose log fails is not sent again.
     */
    public void logTaskInstancesViewed(List<TaskInstance> taskInstances){
        if(getPatientContext() != null && getPatientContext().getPatient() != null){
            // make sure that we have not seen this task instance already
            List<TaskInstanceLogInfo> logInfos = new ArrayList<>();
            for(TaskInstance taskInstance : taskInstances){
                if(!_viewedTaskInstances.contains(taskInstance)){
                    _viewedTaskInstances.add(taskInstance);
                    logInfos.add(new TaskInstanceLogInfo(taskInstance, TaskInstanceLogInfo.Action.TASK_INSTANCE_VIEWED));
                }
            }
            // Nothing new was seen, so no web service call is made.
            if(logInfos.size() < 1){
                return;
            }
            GeneratedToDoWebServiceAPI.getApi().logTaskInstances(getPatientContext(), logInfos)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>(){
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse result){
                            // nothing to do if completed
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener(){
                        @Override
                        public void onWebServiceError(WebServiceFailedException e){
                            // nothing to do if failed
                        }
                    })
                    .run();
        }
    }

}
