package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.brivitra.patientengagement.todo.models.MessageSentChangeAction;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TasksAddedChangeAction;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoChangeAction;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToDoChangeDetailFragment extends Fragment {
    /**
     * The host fragment uses this tag both to find this fragment in its child manager and to add
     * it.
     */
    public static final String TAG = "ToDo.changes.ToDoChangeDetailFragment";
    private static final String TO_DO_CHANGE_KEY = "ToDoChangeDetailFragment.toDoChange";
    private static final String VIEWED_BY_USER_KEY = "ToDoChangeDetailFragment.viewedByUser";

    /**
     * The patient context may be null. It is stored under a literal key that getPatientContext
     * reads back, and the host fragment uses the same literal.
     */
    public static ToDoChangeDetailFragment getInstance(@Nullable PatientContext patientContext, @NonNull ToDoChange toDoChange, boolean viewedByUser){
        ToDoChangeDetailFragment toDoChangeDetailFragment = new ToDoChangeDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(TO_DO_CHANGE_KEY, toDoChange);
        arguments.putParcelable("ToDo_PatientContext", patientContext);
        arguments.putBoolean(VIEWED_BY_USER_KEY, viewedByUser);

        toDoChangeDetailFragment.setArguments(arguments);
        return toDoChangeDetailFragment;
    }

    /**
     * Gets the patient context
     *
     * @return a patient context
     */
    @Nullable
    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or when the key is missing.
        return (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) ? (PatientContext) getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_changes_detail_fragment, container, false);

        //Get the ToDoChange object from our arguments
        ToDoChange toDoChange = null;
        boolean viewedByUser;
        if(getArguments() != null){
            toDoChange = getArguments().getParcelable(TO_DO_CHANGE_KEY);
            viewedByUser = getArguments().getBoolean(VIEWED_BY_USER_KEY);
        }

        if(toDoChange == null){
            //Invalid fragment configuration
            return null;
        }

        //Set our theme stuff
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, both headings keep the text colors from the layout.
        if(theme != null){
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            ((TextView) view.findViewById(R.id.wp_todo_change_why_change)).setTextColor(tintColor);
            ((TextView) view.findViewById(R.id.wp_todo_change_next_steps)).setTextColor(tintColor);
        }

        //Set the reason for the change
        ((TextView) view.findViewById(R.id.wp_todo_change_detail_why_the_change_details)).setText(toDoChange.getChangeReasonJoin());

        // Each section scans the whole action list on its own and keeps only its own action type.
        updateMessageSection(view, toDoChange);
        updateTasksAddedSection(view, toDoChange);

        return view;
    }

    private void updateMessageSection(View v, ToDoChange toDoChange){
        //Get all the message sent change actions
        List<MessageSentChangeAction> messageSentActions = new ArrayList<>();
        // Actions of other types are skipped, and the cards follow the order of the actions.
        for(ToDoChangeAction changeAction : toDoChange.getActions()){
            if(changeAction instanceof MessageSentChangeAction){
                messageSentActions.add((MessageSentChangeAction)changeAction);
            }
        }

        LinearLayout messageSentContainer = v.findViewById(R.id.wp_todo_change_detail_message_sent_container);
        //Add all the messages
        for(final MessageSentChangeAction msa : messageSentActions){
            // Each card is inflated with no parent and is added to the container only after its
            // content is set up.
            LinearLayout messageCard = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_todo_changes_details_message_action, null);

            //the actual message "You have a message from"
            TextView message = messageCard.findViewById(R.id.wp_todo_change_detail_message_sent);

            // The single-recipient branch builds the message line from the provider's type string,
            // or from the default message wording when that string is blank.
            if(msa.isSingleRecipientInfoAvailable()) {
                String singleProviderRecipientMessageType = msa.getProvider().getTypeString(getContext()).toString();

                if(StringUtils.isNullOrWhiteSpace(singleProviderRecipientMessageType)){
                    singleProviderRecipientMessageType = getContext().getResources().getString(R.string.wp_todo_change_message_sent_recipient_default_message);
                }

                message.setText(getResources().getString(R.string.wp_todo_changes_details_message_sent_recipient, singleProviderRecipientMessageType));

                final EscalationProvider escalationProvider = msa.getProvider();
                // The provider view comes from the component registry. It is built from the
                // provider's own fields, with the eighth argument fixed to false.
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                View providerDetailedView = myChartRefComponentAPI.getProviderDetailedView(getContext(),
                        escalationProvider.getId(),
                        escalationProvider.getName(),
                        escalationProvider.getPhotoUrl(),
                        escalationProvider.getLocalURL(),
                        escalationProvider.getOocEndDate(),
                        escalationProvider.canMessage(),
                        false,
                        escalationProvider.hasPhotoOnBlob(),
                        escalationProvider.isPcp(),
                        escalationProvider.getPcpType(),
                        escalationProvider.isExternal(),
                        escalationProvider.getTypeString(getContext()).toString(),
                        escalationProvider.getSpecialtyString().toString());

                // The provider view is placed in the card's recipient frame.
                FrameLayout recipientFrame = messageCard.findViewById(R.id.wp_todo_change_detail_message_sent_recipient_frame);
                recipientFrame.addView(providerDetailedView);

                TextView messageButton = messageCard.findViewById(R.id.wp_todo_message_button);
                //External providers and providers that don't allow messaging get no message button
                if(escalationProvider.canMessage() && !escalationProvider.isExternal()){
                    messageButton.setVisibility(View.VISIBLE);
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The provider is serialized to JSON only when the button is clicked.
                            // The JSON is URL-encoded as UTF-8 and stored under the "provider"
                            // parameter. UTF-8 is a charset every Java platform must support, so
                            // the catch branch is not expected to run.
                            String providerJson = new Gson().toJson(escalationProvider);

                            HashMap<String, String> parameterMap = new HashMap<>();
                            try {
                                parameterMap.put("provider", URLEncoder.encode(providerJson, "UTF-8"));
                            } catch(UnsupportedEncodingException ue){
                            }

                            IDeepLinkComponentAPI iDeepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
                            PatientContext patientContext = getPatientContext();
                            // When no deep-link component is registered or there is no patient
                            // context, the click does nothing.
                            if (iDeepLinkComponentAPI != null && patientContext != null) {
                                // Builds the "medadvice" deep link with the provider parameter and
                                // launches it from the hosting activity for the context's patient.
                                String epicUrl = iDeepLinkComponentAPI.constructEpicHttpDeepLinkUrl("medadvice", parameterMap);
                                iDeepLinkComponentAPI.launchActivity(getActivity(), patientContext.getPatient(), epicUrl, null);
                            }
                        }

                    });

                } else {
                    messageButton.setVisibility(View.GONE);
                }
            }
            else{
                //Message has been sent from the clinic
                messageCard.findViewById(R.id.wp_todo_change_detail_message_sent_recipient).setVisibility(View.GONE);

                // Clinic messages show the fixed clinic wording and no recipient view.
                message.setText(getResources().getString(R.string.wp_todo_changes_details_message_sent_clinic));
            }

            // Adds one card for each message-sent action, in order.
            messageSentContainer.addView(messageCard);
        }
    }

    private void updateTasksAddedSection(View v, ToDoChange toDoChange){
        //Add all the tasks
        List<Task> tasksAdded = new ArrayList<>();
        for(ToDoChangeAction changeAction : toDoChange.getActions()){
            if(changeAction instanceof TasksAddedChangeAction){
                TasksAddedChangeAction tasksAddedChangeAction = (TasksAddedChangeAction)changeAction;
                if(tasksAddedChangeAction.getTasksAdded() != null) {
                    tasksAdded.addAll(tasksAddedChangeAction.getTasksAdded());
                }
            }
        }

        LinearLayout tasksAddedContainer = v.findViewById(R.id.wp_todo_change_detail_task_container);
        //Hide the tasks added section if there aren't any tasks added
        if(tasksAdded.size() == 0){
            // Hides the section heading as well as the container, so an empty section leaves no
            // label behind.
            v.findViewById(R.id.wp_todo_change_detail_tasks).setVisibility(View.GONE);
            tasksAddedContainer.setVisibility(View.GONE);
        }
        else {
            for (Task task : tasksAdded) {
                // Each task gets its own holder and row. Its details line is always hidden because
                // the task holder returns null details.
                ToDoChangeActionItemTaskViewHolder taskViewHolder = new ToDoChangeActionItemTaskViewHolder(tasksAddedContainer.getContext());
                taskViewHolder.bindView(task);

                tasksAddedContainer.addView(taskViewHolder.getBaseView());
            }
        }
    }
}
