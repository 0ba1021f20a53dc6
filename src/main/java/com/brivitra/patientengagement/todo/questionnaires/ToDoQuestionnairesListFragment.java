/*
 * Shows the persistent questionnaire tasks of one series type as a list of titles and hands a
 * tapped task back to a host fragment. getInstance packs the patient context and series type into
 * the arguments. onAttach then finds the host, and onCreate reads the arguments, asks the host for
 * the matching tasks and builds the adapter from their titles. onCreateView applies the
 * organization's branded colors and shows an empty-list message when no tasks match. The task list
 * and the adapter's title list keep the same order, so a clicked row position indexes straight
 * into the tasks.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PersistentTasks;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a list of persistent questionnaires under each type of questionnaire series.
 *
 * Tapping on a questionnaire will navigate the user to the WebView activity loading the questionnaire.
 */
public class ToDoQuestionnairesListFragment extends Fragment implements ToDoQuestionnairesListAdapter.OnItemClickListener {

    /**
     * Argument keys written by getInstance and read back in onCreate.
     */
    private static final String ARG_PATIENT_CONTEXT = "ARG_PATIENT_CONTEXT";
    private static final String ARG_PERSISTENT_QUESTIONNAIRE_TYPE = "ARG_PERSISTENT_QUESTIONNAIRE_TYPE";

    private PatientContext _patientContext;
    private QuestionnaireSeries.PersistentQuestionnaireSeriesType _persistentQuestionnaireType;
    /**
     * Same order as the titles passed to the adapter, so a row position from onItemClick maps
     * directly to its task here.
     */
    private List<Task> _persistentQuestionnaireTasks;

    /**
     * Set in onAttach. onCreate and onItemClick use it without a null check, so onAttach must have
     * found the host before either runs.
     */
    private IToDoQuestionnairesListDataProvider _dataProvider;

    private ToDoQuestionnairesListAdapter _questionnairesListAdapter;

    /**
     * Creates a new instance of ToDoQuestionnairesListFragment.
     * @param patientContext Patient context.
     * @param  persistentQuestionnaireType Questionnaire series type.
     * @return A new instance of fragment ToDoQuestionnairesListFragment.
     */
    public static ToDoQuestionnairesListFragment getInstance(PatientContext patientContext,
                                                             QuestionnaireSeries.PersistentQuestionnaireSeriesType persistentQuestionnaireType) {

        ToDoQuestionnairesListFragment fragment = new ToDoQuestionnairesListFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        arguments.putSerializable(ARG_PERSISTENT_QUESTIONNAIRE_TYPE, persistentQuestionnaireType);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is looked up by a fixed tag. When nothing has that tag, the lookup yields null,
        // which fails the instanceof test and also throws. Attach only passes when the tagged
        // fragment implements the interface.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment hostFragment =
                    fragmentManager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFragment instanceof IToDoQuestionnairesListDataProvider) {
                _dataProvider = (IToDoQuestionnairesListDataProvider) hostFragment;
            } else {
                throw new IllegalArgumentException(ToDoHostFragment.class.getName() +
                        " must implement " +
                        IToDoQuestionnairesListDataProvider.class.getName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _patientContext = getArguments().getParcelable(ARG_PATIENT_CONTEXT);
            _persistentQuestionnaireType = (QuestionnaireSeries.PersistentQuestionnaireSeriesType) getArguments().getSerializable(ARG_PERSISTENT_QUESTIONNAIRE_TYPE);
        }

        // The tasks are fetched once here, so changes to the host's persistent tasks after
        // creation are not reflected in this list.
        _persistentQuestionnaireTasks = _dataProvider.getPersistentTasks().getQuestionnaireTasksOfType(_persistentQuestionnaireType);
        // Titles are copied in task order; the adapter only knows strings and reports clicks by
        // position.
        List<String> taskTitles = new ArrayList<>();
        for(Task task : _persistentQuestionnaireTasks) {
            taskTitles.add(task.getTitle());
        }

        _questionnairesListAdapter = new ToDoQuestionnairesListAdapter(taskTitles, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_todo_questionnaires_list_fragment, container, false);

        Context context = getContext();

        RecyclerView recyclerView = fragmentView.findViewById(R.id.wp_todo_questionnaires_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(_questionnairesListAdapter);
        if (context != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        }

        TextView questionnairesListEmptyText = fragmentView.findViewById(R.id.wp_todo_questionnaires_list_empty_text);
        // The message is only ever made visible here. Its hidden state for a non-empty list comes
        // from the layout's default visibility.
        if (_persistentQuestionnaireTasks.size() == 0) {
            questionnairesListEmptyText.setVisibility(View.VISIBLE);
        }


        // Color List of questionnaires using Branding from organization.
        if (_patientContext.getOrganization() != null) {
            // Background and empty-text colors are both taken from the same organization theme.
            IPETheme currentTheme = _patientContext.getOrganization().getTheme();
            fragmentView.setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            questionnairesListEmptyText.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (activity != null && context != null) {
            // The activity title is set once the activity is created and the context is available,
            // and is skipped if either is missing.
            activity.setTitle(context.getString(R.string.wp_todo_questionnaires_list_activity_title));
        }
    }

    @Override
    public void onItemClick(int position) {
        // The host launches the questionnaire for the task at the clicked position. Then the top
        // back-stack entry is popped so this list leaves the stack.
        _dataProvider.launchPersistentQuestionnaireWebViewActivity(_persistentQuestionnaireTasks.get(position));
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Interface for methods to be fulfilled by host fragments.
     */
    public interface IToDoQuestionnairesListDataProvider {
        /**
         * Called with the task the user tapped.
         */
        void launchPersistentQuestionnaireWebViewActivity(Task task);

        /**
         * Must return the tasks that getQuestionnaireTasksOfType filters by the series type from
         * the arguments.
         */
        PersistentTasks getPersistentTasks();
    }
}
