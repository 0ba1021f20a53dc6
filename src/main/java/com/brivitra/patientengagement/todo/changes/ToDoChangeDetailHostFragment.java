package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

public class ToDoChangeDetailHostFragment extends Fragment {
    public static final String TAG = "ToDo.changes.ToDoChangeDetailHostFragment";
    /**
     * These keys are prefixed with TAG and differ from the child's keys. Only the patient-context
     * key is a literal shared with the child.
     */
    private static final String TO_DO_CHANGE_KEY = TAG + ".ToDoChange";
    private static final String VIEWED_BY_USER = TAG + ".ViewedByUser";
    private ToDoChange _toDoChange;
    private boolean _viewedByUser;

    private ToDoChangeDetailFragment _toDoChangeDetailFragment;

    public static Fragment getInstance(@Nullable PatientContext patientContext, @NonNull ToDoChange toDoChange, boolean viewedByUser){
        Fragment fragment = new ToDoChangeDetailHostFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(TO_DO_CHANGE_KEY, toDoChange);
        arguments.putParcelable("ToDo_PatientContext", patientContext);
        arguments.putBoolean(VIEWED_BY_USER, viewedByUser);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Gets the patient context
     *
     * @return a patient context
     */
    @Nullable
    private PatientContext getPatientContext() {
        return (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) ? (PatientContext) getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only while the field is empty, so a later onCreate on the same
        // instance keeps the values already loaded.
        if(_toDoChange == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                _toDoChange = arguments.getParcelable(TO_DO_CHANGE_KEY);
                _viewedByUser = arguments.getBoolean(VIEWED_BY_USER);
            }
        }

        // The child is added during onCreate. Its view goes into the container id named in
        // addFragment, inside this fragment's layout.
        addFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_todo_change_details_fragment, container, false);

        // The background is colored only when the patient context, its organization and the theme
        // are all non-null.
        if(getPatientContext() != null &&
                getPatientContext().getOrganization() != null &&
                getPatientContext().getOrganization().getTheme() != null){
            v.findViewById(R.id.wp_root).setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set the title for the changes page
        getActivity().setTitle(getResources().getString(R.string.wp_todo_changes_activity));
    }

    @Override
    public void onStop() {
        super.onStop();
        //return the title to the todo list view
        getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));

        Fragment fragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if(fragment != null && fragment instanceof ToDoHostFragment){
            ((ToDoHostFragment)fragment).updateAccessibility(true);
        }
    }

    private void addFragment(){
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A child already held under its TAG, for example after restoration, is reused so a second
        // copy is not created.
        _toDoChangeDetailFragment = (ToDoChangeDetailFragment) fragmentManager.findFragmentByTag(ToDoChangeDetailFragment.TAG);
        if (_toDoChangeDetailFragment == null)
            _toDoChangeDetailFragment = ToDoChangeDetailFragment.getInstance(getPatientContext(), _toDoChange, _viewedByUser);

        // The fragment is added only when it is not yet added. The commit, and the synchronous
        // executePendingTransactions, run only when the transaction has operations.
        if (!_toDoChangeDetailFragment.isAdded()) {
            fragmentTransaction.add(R.id.wp_todo_change_details_fragment_layout, _toDoChangeDetailFragment, ToDoChangeDetailFragment.TAG);
        }
        if(!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }

    }
}
