package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

/**
 * A {@link Fragment} that hosts the {@link ToDoHostFragment}.
 */
public class ToDoComponentHostFragment extends Fragment {
    public static final String TAG = "ToDo.tasks.ToDoComponentHostFragment";

    /**
     * These argument keys are written in getInstance and read in onActivityCreated, so both places
     * must keep the same names.
     */
    private static final String SHOW_TO_DO_CHANGE = "ToDo.tasks.ToDoComponentHostFragment.showToDoChange";
    private static final String DEEP_LINK_TASK_ID = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID";
    private static final String DEEP_LINK_TASK_INSTANT = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant";
    private static final String DEEP_LINK_OVERDUE = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";

    /**
     * Returns a ToDo Fragment to display.
     *
     * @param patientContext PatientContext of the patient to show.
     * @param shouldShowToDoChanges Whether the ToDo Fragment should display the ToDo changes activity.
     * @return ToDoComponentHostFragment
     */
    public static Fragment getInstance(PatientContext patientContext, boolean shouldShowToDoChanges) {
        // Empty strings mean there is no deep-link task. onActivityCreated uses the same defaults
        // when arguments are missing.
        return getInstance(patientContext,shouldShowToDoChanges,"","", false);
    }

    /**
     * Returns a ToDo Fragment deep linking to a specific Task or Order.
     *
     * @param patientContext PatientContext of the patient to show.
     * @param taskId Id for the Task or Order.
     * @param taskInstantDAT Instant DAT of the Task or Order.
     * @return ToDoComponentHostFragment
     */
    public static Fragment getInstance(PatientContext patientContext, String taskId, String taskInstantDAT) {
        return getInstance(patientContext,false,taskId,taskInstantDAT, false);
    }

    /**
     * Returns a ToDo Fragment deep linking to the ToDo overdue activity.
     *
     * @param patientContext PatientContext of the patient to show.
     * @return ToDoComponentHostFragment
     */
    public static Fragment getOverdueInstance(PatientContext patientContext) {
        return getInstance(patientContext,false,"","", true);
    }

    /**
     * Returns a ToDo Fragment to display a ToDo.
     *
     * @param patientContext PatientContext of the patient to show.
     * @param shouldShowToDoChanges Whether the ToDo Fragment should display the ToDo changes activity.
     * @param deepLinkTaskID id for deep linked task or orders.
     * @param deepLinkTaskInstant instant DAT for deep linked task or orders.
     * @param deepLinkOverdue true to deep link to the overdue activity of tasks and orders.
     * @return ToDoComponentHostFragment
     */
    private static Fragment getInstance(PatientContext patientContext, boolean shouldShowToDoChanges, String deepLinkTaskID,
                                        String deepLinkTaskInstant, boolean deepLinkOverdue) {
        Fragment fragment = new ToDoComponentHostFragment();
        Bundle args = new Bundle();
        // This key must match the one getPatientContext reads.
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean(SHOW_TO_DO_CHANGE, shouldShowToDoChanges);
        args.putString(DEEP_LINK_TASK_ID, deepLinkTaskID);
        args.putString(DEEP_LINK_TASK_INSTANT, deepLinkTaskInstant);
        args.putBoolean(DEEP_LINK_OVERDUE, deepLinkOverdue);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return (PatientContext) getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These defaults apply when an argument is absent, and they match what the public
        // getInstance overloads write.
        boolean showToDoChanges = false;
        String deepLinkTaskID = "";
        String deepLinkTaskInstant = "";
        boolean deepLinkOverdue = false;

        if (getArguments() != null) {
            if (getArguments().containsKey(SHOW_TO_DO_CHANGE)) {
                showToDoChanges = getArguments().getBoolean(SHOW_TO_DO_CHANGE);
            }
            if (getArguments().containsKey(DEEP_LINK_TASK_ID)) {
                deepLinkTaskID = getArguments().getString(DEEP_LINK_TASK_ID);
            }
            if (getArguments().containsKey(DEEP_LINK_TASK_INSTANT)) {
                deepLinkTaskInstant = getArguments().getString(DEEP_LINK_TASK_INSTANT);
            }
            if (getArguments().containsKey(DEEP_LINK_OVERDUE)) {
                deepLinkOverdue = getArguments().getBoolean(DEEP_LINK_OVERDUE);
            }
        }

        if(getFragmentManager() != null) {

            // Reuses a host already registered under this tag, so recreating this fragment does
            // not add a second copy. The cast throws if a different fragment type holds the tag.
            Fragment todoFragment = (ToDoHostFragment) getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");

            if (todoFragment == null) {
                // Precedence is fixed: the changes tab wins over overdue, and overdue wins over a
                // task deep link.
                if (showToDoChanges) {
                    todoFragment = ToDoHostFragment.getInstance(getPatientContext(), ToDoHostFragment.TodoTabs.TODO_CHANGES_ACTIVITY);
                } else if (deepLinkOverdue){
                    todoFragment = ToDoHostFragment.getOverdueInstance(getPatientContext());
                } else {
                    // With the default empty id and instant, this opens the plain To Do tab.
                    todoFragment = ToDoHostFragment.getInstance(getPatientContext(), ToDoHostFragment.TodoTabs.TODO_ACTIVITY, deepLinkTaskID, deepLinkTaskInstant, false);
                }
            }

            // A reused fragment that is already added is left in place. commit() runs
            // asynchronously.
            if (!todoFragment.isAdded()) {
                getFragmentManager().beginTransaction()
                        .add(R.id.wp_component_frame, todoFragment, "ToDo.tasks.ToDoHostFragment").commit();
            }

        }

        // The theme is applied only when the organization is known.
        if(getPatientContext() != null && getPatientContext().getOrganization() != null){
            ToDoThemeUtil.updateTheme(getContext(), getPatientContext().getOrganization().getTheme());
        }

    }


}
