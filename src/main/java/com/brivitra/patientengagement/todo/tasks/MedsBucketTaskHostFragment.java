/*
 * Hosts the meds bucket screen. It owns the data fragment, places the list fragment in its child
 * fragment manager and serves as the list fragment's callback. The task arrives in the arguments
 * and is handed to a new data fragment, unless one already exists under its tag. When the list
 * reports a change, a result Intent holding the current task is built, and on stop it is delivered
 * to the to-do host fragment through IToDoHost.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.ToDoTasks;

import java.util.List;

public class MedsBucketTaskHostFragment extends Fragment implements MedsBucketTaskFragment.MedsBucketDataRetrievalCallback {
    /**
     * Key used both for the task in the arguments and for the task extra in the result Intent.
     */
    public static final String MEDSBUCKETTASKDATA = "ToDo.tasks.MedsBucketTaskHostFragment.data";
    public static final String SHOWFUTURE = "ToDo.tasks.MedBucketTaskHostFragment.showFuture";

    private MedsBucketDataFragment _dataFragment;
    /**
     * Null until the first data change. Once set it is not cleared, so every later onStop sends
     * the latest result again.
     */
    private Intent updatedDataIntent;

    public static Fragment getInstance(PatientContext patientContext, MedsBucketTask medsBucketTask, boolean showFutureButtons){
        Fragment frag = new MedsBucketTaskHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putParcelable(MEDSBUCKETTASKDATA, medsBucketTask);
        args.putBoolean(SHOWFUTURE, showFutureButtons);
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
     * Reads the task back from a result built by this class; it returns null when the extra is
     * missing, and the Intent itself must be non-null.
     */
    public static MedsBucketTask getMedsBucketTaskFromResult(Intent result){
        MedsBucketTask returnTask = null;
        if(result.hasExtra(MEDSBUCKETTASKDATA)){
            returnTask = result.getParcelableExtra(MEDSBUCKETTASKDATA);
        }
        return returnTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragments are set up in onCreate so the data fragment holds the task before the
        // list fragment asks for it.
        addFragment();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_todo_medsbuckettaskhostfragment, container, false);
        View root = v.findViewById(R.id.wp_root);

        // The branded background is applied only when the patient context has an organization with
        // a theme; otherwise the layout's own background stays.
        if(getPatientContext() != null && getPatientContext().getOrganization() != null
                && getPatientContext().getOrganization().getTheme() != null){
            root.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_medscoach_title);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(updatedDataIntent != null){
            // The result goes to the fragment with this tag in the same fragment manager, and only
            // if it implements IToDoHost; otherwise it is dropped.
            Fragment callbackFragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if(callbackFragment instanceof IToDoHost){
                ((IToDoHost) callbackFragment).onResult(ToDoShared.ToDoHostType.MEDS_BUCKET_TASK_HOST, ToDoShared.ToDoHostResultType.OK, updatedDataIntent);
            }
        }
    }

    private void addFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A data fragment that already exists under its tag is reused with its task, so the
        // arguments are read only when a new one is made.
        _dataFragment = (MedsBucketDataFragment) fm.findFragmentByTag(MedsBucketDataFragment.TAG);
        if(_dataFragment == null){
            _dataFragment = MedsBucketDataFragment.getInstance(getPatientContext());
            if(getArguments() != null){
                MedsBucketTask tempMedsBucket = getArguments().getParcelable(MEDSBUCKETTASKDATA);
                _dataFragment.setMedsBucketTask(tempMedsBucket, getContext());
            }
        }
        boolean showFutureButtons = false;
        if(getArguments() != null) {
            showFutureButtons = getArguments().getBoolean(SHOWFUTURE);
        }
        // With no task, the activity reports a failed web service task and is finished.
        if(_dataFragment.getMedsBucketTask() == null) {
            ((IComponentHost)getActivity()).handleWebServiceTaskFailed(null);
            getActivity().finish();
        }
        MedsBucketTaskFragment frag = (MedsBucketTaskFragment) fm.findFragmentByTag(MedsBucketTaskFragment.getFragmentTag());
        if(frag == null){
            frag = MedsBucketTaskFragment.getInstance(getPatientContext(), showFutureButtons);
        }
        // Each fragment is added only if not already attached; the list fragment goes into the
        // details container, while the data fragment is added without a view.
        if(!frag.isAdded()){
            ft.add(R.id.wp_todo_medbucket_details_fragment, frag, MedsBucketTaskFragment.getFragmentTag());
        }
        if(!_dataFragment.isAdded()) {
            ft.add(_dataFragment, MedsBucketDataFragment.TAG);
        }
        // A commit is made only when something was added, and pending transactions run at once so
        // both children are attached when onCreate returns.
        if(!ft.isEmpty()){
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears all items on each preparation, so this screen shows no options menu items.
        menu.clear();
    }

    /**
     * Looks the data fragment up by tag in getFragmentManager() only when the field is null.
     */
    private void restoreDataFragment(){
        if(_dataFragment == null){
            _dataFragment = (MedsBucketDataFragment) getFragmentManager().findFragmentByTag(MedsBucketDataFragment.TAG);
        }
    }

    @Override
    public MedsBucketTask getMedsBucketTask() {
        restoreDataFragment();
        if(_dataFragment == null){
            return null;
        }
        return _dataFragment.getMedsBucketTask();
    }

    @Override
    public ToDoTasks getToDoTasks() {
        restoreDataFragment();
        if(_dataFragment == null){
            return null;
        }
        return _dataFragment.getToDoTasks();
    }

    @Override
    public void onMedsBucketDataChanged() {
        // A new Intent is built on each change with the task as it is now, replacing any earlier
        // one.
        updatedDataIntent = new Intent();
        updatedDataIntent.putExtra(MEDSBUCKETTASKDATA, getMedsBucketTask());
    }

    @Override
    public void logTaskInstancesViewed(List<TaskInstance> taskInstances) {
        // Forwards straight to the data fragment, which skips instances already logged.
        _dataFragment.logTaskInstancesViewed(taskInstances);
    }
}
