/*
 * Shows one message from the inbox with its tasks and reply button. It tells the hosting activity,
 * which must implement IOnMessageOperationListener, when the message is read, when its tasks are
 * complete and when it is deleted. onCreate reads the arguments that newInstance built, and
 * onViewCreated looks up the task views. setMessageDetail then builds the task rows and sends the
 * read and completed-tasks callbacks. Tapping a task row or the reply button starts a scheduling,
 * questionnaire or compose activity with a request code, and onPostLoginActivityResult then
 * reloads the message or turns reply off.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReceivedMessageFragment extends MessageFragment {
    // Result extra telling this fragment that the message can no longer be replied to
    public static final String EXTRA_SHOULD_DISABLE_REPLY = "epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply";

    /**
     * Request codes for the activities started here. They must stay distinct and non-zero, because
     * getRequestCode returns 0 to mean a task has no activity and onPostLoginActivityResult tells
     * results apart by these values.
     */
    private static final int REQUEST_CODE_MESSAGE_TASK_SCHEDULING = 1;
    private static final int REQUEST_CODE_MESSAGE_TASK_QUESTIONNAIRE = 2;
    private static final int REQUEST_CODE_NEW_MESSAGE = 3;

    /**
     * Holds both the single "has task" notice and the task table, so hiding it hides both.
     */
    protected View _linkParent;
    protected TextView _linkText;
    protected LinearLayout _taskContainer;

    /**
     * Set while a server reply check is pending, so extra taps on the reply button are ignored
     * until one of the check callbacks clears it.
     */
    private final AtomicBoolean _checkingReply = new AtomicBoolean();
    private IOnMessageOperationListener _onMessageOperationListener;
    /**
     * Read state captured when the view is created; setMessageDetail reports the read only while
     * this is false, and nothing here updates it afterwards.
     */
    private boolean _previouslyRead;

    // Create a new instance of ReceivedMessageFragment to view the specified Message
    public static ReceivedMessageFragment newInstance(Message message) {
        // The message is passed whole as a parcelable. No id arguments are set, so onCreate sets
        // _messageId to null and the encrypted flag to false.
        ReceivedMessageFragment fragment = new ReceivedMessageFragment();

        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    // Create a new instance of ReceivedMessageFragment to view the message with the specified message id
    public static ReceivedMessageFragment newInstance(String messageId, boolean isMessageIdEncrypted, String orgId) {
        // Builds arguments for loading the message by id. The org id is stored only when it has
        // non-whitespace text; otherwise onCreate leaves _orgId untouched.
        ReceivedMessageFragment fragment = new ReceivedMessageFragment();

        Bundle args = new Bundle();
        args.putString(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        args.putBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", isMessageIdEncrypted);
        if(!StringUtils.isNullOrWhiteSpace(orgId)) {
            args.putString(".messages.MessageService#KEY_ORG_ID_", orgId);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IOnMessageOperationListener) {
            _onMessageOperationListener = (IOnMessageOperationListener) context;
        }
        else {
            throw new IllegalArgumentException(context.toString() +
                    " must implement " + IOnMessageOperationListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; code that can run after this point must not read the field, which is
        // why tryDeleteMessage keeps its own copy.
        _onMessageOperationListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whichever newInstance built it, this fragment treats its message as being in the inbox.
        _folder= MessageService.MessageFolder.INBOX;

        Bundle args = getArguments();
        if (args != null) {
            _messageId = args.getString(".messages.MessageService#KEY_MESSAGE_ID");
            // getBoolean yields false when the key is absent, as it is with the parcelable-based
            // newInstance.
            _isMessageIDEncrypted = args.getBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED");
            if (args.containsKey(".messages.MessageService#KEY_ORG_ID_")) {
                _orgId = args.getString(".messages.MessageService#KEY_ORG_ID_");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _linkParent = _rootView.findViewById(R.id.MessageBody_Links);
        _linkText = (TextView) _rootView.findViewById(R.id.MessageBody_LinkText);
        _taskContainer = (LinearLayout)_rootView.findViewById(R.id.wp_Messagebody_Tasks_Container);

        // When only an id was passed, _message may still be null here. _previouslyRead then stays
        // false, so setMessageDetail reports the message as read.
        if (_message != null) {
            _previouslyRead = _message.getRead();
        }
    }

    @Override
    protected void setMessageDetail() {
        super.setMessageDetail();

        // Starts true, so a message with no tasks counts as having all tasks complete and
        // onCompleteTasks is still called for it.
        boolean completeAllTasks = true;
        // When the mobile-optimized feature is available, each task gets its own row. Otherwise a
        // single fixed notice is shown whenever any task is incomplete.
        if (WebPageService.isMobileOptimizedFeatureAvailable()) {
            if (!_message.getTasks().isEmpty()) {
                showTask(_message);
            }
            else {
                hideTask();
            }
        }
        else {
            if (_message.getHasIncompleteTask()) {
                _linkParent.setVisibility(View.VISIBLE);
                _linkText.setVisibility(View.VISIBLE);
                _linkText.setText(R.string.wp_messagebody_hastask);
            }
            else {
                hideTask();
            }
        }

        // Mark the message as read and invalidate the alerts.
        if (!_previouslyRead) {
            // Alerts are invalidated before the listener hears of the read. This repeats on every
            // call to setMessageDetail while _previouslyRead is false.
            AlertsManager.getInstance().invalidateAlertsForPatient(getContext(), Session.getCurrentPatient());
            _onMessageOperationListener.onReadMessage(_message);
        }

        // Loop through the tasks and check if there are no incomplete tasks
        for (MessageTask messageTask : _message.getTasks()) {
            // One incomplete task is enough to stop the loop; for tasks [done, open, done] it
            // stops at the second task and onCompleteTasks is skipped.
            if (!messageTask.isCompleted()) {
                completeAllTasks = false;
                break;
            }
        }

        // Notify the listener if all the tasks in the message have been completed.
        if (completeAllTasks) {
            _onMessageOperationListener.onCompleteTasks(_message);
        }
    }

    /**
     * Rebuilds the task table on every call. Rows are grouped as actionable scheduling tasks, then
     * actionable questionnaires, then completed tasks, then unavailable ones, and the message's
     * order is kept within each group.
     */
    private void showTask(Message theMessage) {
        // Update visibility for tasks table.
        _linkParent.setVisibility(View.VISIBLE);
        _linkParent.findViewById(R.id.wp_Messagebody_Tasks_Header).setVisibility(View.VISIBLE);
        _taskContainer.setVisibility(View.VISIBLE);

        // Create tasks views.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Old rows are removed first, so calling this again does not add duplicate rows.
        _taskContainer.removeAllViews();

        // Order the task by completed and availability.
        List<MessageTask> orderedTasks = new ArrayList<MessageTask>();
        List<MessageTask> completedTasks = new ArrayList<MessageTask>();
        List<MessageTask> unavailableTasks = new ArrayList<MessageTask>();
        List<MessageTask> schedulingTasks = new ArrayList<MessageTask>();
        List<MessageTask> questionnaireTasks = new ArrayList<MessageTask>();
        for (final MessageTask task : theMessage.getTasks()) {
            if (task.isCompleted()) {
                completedTasks.add(task);
            }
            else {
                boolean hasTaskSecurity = hasSecurityForTask(task);
                int taskType = task.getType();
                // An open task is actionable only if its feature check passes and its type is
                // known; every other open task goes to the unavailable group.
                if (hasTaskSecurity && taskType != MessageTask.Type.UNKNOWN) {
                    if (taskType == MessageTask.Type.SCHEDULING) {
                        schedulingTasks.add(task);
                    }
                    else {
                        questionnaireTasks.add(task);
                    }
                }
                else {
                    unavailableTasks.add(task);
                }
            }
        }

        // Generate the final list.
        orderedTasks.addAll(schedulingTasks);
        orderedTasks.addAll(questionnaireTasks);
        orderedTasks.addAll(completedTasks);
        orderedTasks.addAll(unavailableTasks);

        // Inflate for each view.
        for (final MessageTask task : orderedTasks) {
            // Check if the task is completed or if the current user has privileges to work with it.
            final boolean hasTaskSecurity = hasSecurityForTask(task);
            final boolean isCompleted = task.isCompleted();
            final int taskType = task.getType();

            // Inflate the view to use.
            View taskRowView = inflater.inflate(R.layout.wp_msg_task_row, _taskContainer, false);

            // Load values for the different views.
            TextView txtMessageTaskName = (TextView)taskRowView.findViewById(R.id.wp_MessageTask_Name);

            final String taskName = task.getName();
            // Completed tasks show their own name even without access. Open tasks without access
            // show a generic label in the unavailable color instead, and every type except
            // SCHEDULING, UNKNOWN included, gets the questionnaire wording.
            if (hasTaskSecurity || isCompleted) {
                txtMessageTaskName.setText(taskName);
            }
            else {
                txtMessageTaskName.setText(taskType == MessageTask.Type.SCHEDULING ? R.string.wp_messagebody_tasks_unavailable_scheduling : R.string.wp_messagebody_tasks_unavailable_questionnaire);
                txtMessageTaskName.setTextColor(AndroidApi.getColor(getResources(), R.color.wp_message_task_unavailable));
            }

            // Update the resources to use based on the state of the task.
            int iconResourceId;
            // An infoResourceId of 0 means the row gets no action label; enabled decides how the
            // icon is drawn.
            int infoResourceId;
            boolean enabled;
            if (isCompleted) {
                iconResourceId = R.drawable.wp_messagetask_complete;
                infoResourceId = 0;
                enabled = false;
            }
            else if (hasTaskSecurity && taskType != MessageTask.Type.UNKNOWN) {
                if (taskType == MessageTask.Type.SCHEDULING) {
                    // Scheduling appointment
                    iconResourceId = R.drawable.wp_messagetask_appointment;
                    infoResourceId = R.string.wp_message_tasks_schedule;
                }
                else {
                    iconResourceId = R.drawable.wp_messagetask_questionnaire;
                    infoResourceId = R.string.wp_message_tasks_answer;
                }
                enabled = true;
            }
            else {
                iconResourceId = R.drawable.wp_messagetask_unavailable;
                infoResourceId = 0;
                enabled = false;
            }

            // Check if it's coming from an organization and disable it if they can't take actions on external data.
            if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && theMessage.getOrganization().isExternal() && !Session.canTakeActionsOnExternalData()) {
                enabled = false;
            }

            ImageView imgIcon = (ImageView)taskRowView.findViewById(R.id.wp_message_task_icon);
            if (enabled) {
                // Enabled rows get their icon passed through UiUtil.colorifyDrawable before it is
                // shown; disabled rows use the resource as it is.
                final Drawable taskIcon = getContext().getDrawable(iconResourceId);
                UiUtil.colorifyDrawable(getContext(), taskIcon);
                imgIcon.setImageDrawable(taskIcon);
            } else {
                imgIcon.setImageResource(iconResourceId);
            }

            // Only actionable tasks have a label. For a blocked external message the label still
            // appears, but in the disabled button color instead of the theme tint.
            if (infoResourceId != 0) {
                TextView txtInfo = (TextView)taskRowView.findViewById(R.id.wp_message_task_button_text);
                txtInfo.setText(infoResourceId);

                // Format the info text color based on the enabled state.
                if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && theMessage.getOrganization().isExternal() && !Session.canTakeActionsOnExternalData()) {
                    txtInfo.setTextColor(AndroidApi.getColor(getResources(), R.color.wp_DisabledButtonColor));
                }
                else {
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    // When the current organization has no theme, the label keeps the color from
                    // its layout.
                    if (theme != null) {
                        txtInfo.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                }

                txtInfo.setVisibility(View.VISIBLE);
            }

            // Add to the container.
            _taskContainer.addView(taskRowView);

            // Attach the OnClick listener for the entire task row
            taskRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && theMessage.getOrganization().isExternal() && !Session.canTakeActionsOnExternalData()) {
                        DialogUtil.showOkDialog(getContext(), getString(R.string.wp_messagebody_external_task_body, theMessage.getOrganization().getOrganizationName()));
                    }
                    else if (isCompleted) {
                        Snackbar.make(v, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
                    }
                    else if (hasTaskSecurity && taskType != MessageTask.Type.UNKNOWN) {
                        openTask(task, theMessage.getOrganization());
                    }
                    else {
                        DialogUtil.showOkDialog(getContext(), R.string.wp_messagebody_unavailable_alert_title, R.string.wp_messagebody_tasks_unavailable);
                    }
                }
            });
        }
    }

    private void hideTask() {
        _linkParent.setVisibility(View.GONE);
    }

    /**
     * Maps each task type to session feature flags; scheduling needs MSGAPPT on and MOBSCHED off.
     * UNKNOWN and unlisted types return false, which puts them in the unavailable group.
     */
    private boolean hasSecurityForTask(MessageTask task) {
        int taskType = task.getType();
        boolean hasTaskSecurity = false;

        switch (taskType) {
            case MessageTask.Type.UNKNOWN:
            default:
                // These will be invalid but are still displayed in messages
                break;
            case MessageTask.Type.SCHEDULING:
                hasTaskSecurity = Session.isFeatureEnabled("MSGAPPT") && !Session.isFeatureEnabled("MOBSCHED");
                break;
            case MessageTask.Type.QUESTIONNAIRE:
                hasTaskSecurity = Session.isFeatureEnabled("GENERALQUESTIONNAIRE");
                break;
            case MessageTask.Type.HISTORY_QUESTIONNAIRE:
                hasTaskSecurity = Session.isFeatureEnabled("HISTORYQUESTIONNAIRE");
                break;
        }

        return hasTaskSecurity;
    }

    /**
     * Builds the activity intent for the task. A scheduling task uses the ticket-based intent when
     * it has a ticket id and that feature is available. A null intent or a zero request code shows
     * a generic server error snackbar instead, and the snackbar is skipped if the view is gone.
     */
    private void openTask(MessageTask task, OrganizationInfo orgInfo) {
        Intent intent;
        if (task.getType() == MessageTask.Type.SCHEDULING) {
            // Ticket scheduling supported in 2017
            if(task.getTicketId() != null && Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING)) {
                intent = WebSchedulingActivity.makeTicketSchedulingIntent(getContext(), task.getTicketId(), _message.getId(), task.getId(), orgInfo);
            } else {
                intent = WebSchedulingActivity.makeMessageSchedulingIntent(getContext(), _message.getId(), task.getId(), orgInfo);
            }
        }
        else {
            // getMode gives a value only for the two questionnaire types; any other non-scheduling
            // type gets null here.
            String mode = getMode(task);
            intent = WebMessageTasksActivity.makeMessageTasksIntent(getContext(), mode, _message.getId(), task.getId(),orgInfo);
        }

        int requestCode = getRequestCode(task);

        if (intent == null || requestCode == 0) {
            View rootView = getView();
            if (rootView != null) {
                Snackbar.make(rootView, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
            }
        }
        else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Mode string passed to WebMessageTasksActivity; it is null for every type except the two
     * questionnaires.
     */
    private String getMode(MessageTask task) {
        String mode;

        switch (task.getType()) {
            case MessageTask.Type.QUESTIONNAIRE:
                mode = "Questionnaire";
                break;
            case MessageTask.Type.HISTORY_QUESTIONNAIRE:
                mode = "HistoryQuestionnaire";
                break;
            default:
                mode = null;
                break;
        }

        return mode;
    }

    /**
     * Scheduling gets 1, both questionnaire kinds share 2, and every other type gets 0, which
     * openTask treats as not openable.
     */
    private int getRequestCode(MessageTask task) {
        int requestCode;

        switch (task.getType()) {
            case MessageTask.Type.SCHEDULING:
                requestCode = REQUEST_CODE_MESSAGE_TASK_SCHEDULING;
                break;
            case MessageTask.Type.QUESTIONNAIRE:
            case MessageTask.Type.HISTORY_QUESTIONNAIRE:
                requestCode = REQUEST_CODE_MESSAGE_TASK_QUESTIONNAIRE;
                break;
            default:
                requestCode = 0;
                break;
        }

        return requestCode;
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MESSAGE_TASK_QUESTIONNAIRE || requestCode == REQUEST_CODE_MESSAGE_TASK_SCHEDULING) {
            // The reply button and content are hidden so the old task state is not shown while
            // loadDetails fetches the message again.
            if (resultCode == Activity.RESULT_OK) {
                // Reset the view.
                if (_replyButton != null) {
                    _replyButton.setVisibility(View.INVISIBLE);
                }
                _scrollView.setVisibility(View.INVISIBLE);

                // Load the message to update the content.
                loadDetails();
            }
        }
        else if (requestCode == REQUEST_CODE_NEW_MESSAGE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // data can be null when the compose activity finishes without setting a result
                // intent.
                if (data != null && data.getBooleanExtra(EXTRA_SHOULD_DISABLE_REPLY, false)) {
                    // ComposeActivity recommends disabling reply.
                    _message.setCanBeReplied(false);
                    // disable reply.
                    disableReply(_message);
                }
            }
        }
    }

    /**
     * Shows the reply button and sets its click handler. If the reply-check feature is available,
     * the server is asked right before composing and only one check runs at a time; otherwise
     * compose opens at once.
     */
    private void enableReply(final Message message) {
        if(_replyButton == null) { return; }

        _replyButton.setVisibility(View.VISIBLE);
        _replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the server supports it, check for reply right before replying.
                if (Session.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.CheckMessageReply)) {
                    // getAndSet returns the previous value, so only the tap that changes it from
                    // false to true goes on to check.
                    if (_checkingReply.getAndSet(true)) {
                        // Already checking whether we can reply.
                        return;
                    }

                    // Show the loader while checking.
                    _loader.setVisibility(View.VISIBLE);
                    MessageService.checkMessageReply(message.getId(), message.getOrganization(), new MessageService.IOnCheckMessageReplyListener() {
                        @Override
                        public void onServerError(CallInformation ci) {
                            // Don't show any error. Just hide the loader and let the user try again.
                            _loader.setVisibility(View.GONE);
                            _checkingReply.set(false);
                        }

                        @Override
                        public void onCannotReply(String reason) {
                            // The flag is stored on the Message itself, so later calls to
                            // setupReply also turn reply off.
                            message.setCanBeReplied(false);
                            // Hide the loader and disable reply.
                            _loader.setVisibility(View.GONE);
                            _checkingReply.set(false);
                            disableReply(message);

                            // Show a snackbar explaining why it can't be replied to
                            View rootView = getView();
                            if (rootView != null) {
                                // This snackbar comes after the indefinite one from disableReply
                                // and shows the same reason text.
                                Snackbar.make(rootView, getCannotReplyReasonText(message), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCanReply(String reason) {
                            // Hide the loader and launch the compose dialog.
                            _loader.setVisibility(View.GONE);
                            _checkingReply.set(false);
                            launchCompose(message);
                        }
                    });
                }
                else {
                    // The server doesn't support checking replies. Just launch the compose dialog.
                    launchCompose(message);
                }
            }
        });
    }

    @Override
    protected void setupReply() {
        Message message = _message;
        // Check for external content feature before checking can reply
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && message.getOrganization().isExternal()) {
            if (Session.canTakeActionsOnExternalData() && message.getCanBeReplied()) {
                // Organization reply is enabled and server says can be replied
                enableReply(message);
            }
            else {
                // Server says cannot be replied
                disableReply(message);
            }
        }
        else {
            // Just trust the original message
            if (message.getCanBeReplied()) {
                enableReply(message);
            }
            else {
                disableReply(message);
            }
        }
    }

    @Override
    protected void tryDeleteMessage(Message message) {
        // Kept for the callback, which can arrive after onDetach has cleared the field.
        final IOnMessageOperationListener listener = _onMessageOperationListener;
        MessageService.tryDeleteMessage(getContext(), message, MessageService.MessageFolder.INBOX, new MessageService.IOnMessageDeleteListener() {
            @Override
            public void onMessageDeleted(String messageId) {
                // With nothing on the back stack, this fragment is the activity's only content, so
                // the activity is closed. Otherwise the host is told about the deletion and the
                // fragment is popped, unless the user has already left it.
                if (isAdded() && getFragmentManager().getBackStackEntryCount() == 0) {
                    // If there are no items on the backstack, then close this activity
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                else {
                    // _message is read when the callback runs, not when the delete was requested.
                    listener.onDeleteMessage(_message, MessageService.MessageFolder.INBOX);
                    if (isAdded()) {
                        getFragmentManager().popBackStack();
                    }
                }
            }

            @Override
            public void onMessageNotDeleted(CallInformation callInformation) {
            }
        });
    }

    /**
     * Does nothing when the layout has no reply button. Otherwise the button is removed from the
     * layout and an indefinite snackbar on _scrollView shows the reason until it is dismissed or
     * replaced.
     */
    protected void disableReply(Message message) {
        if (_replyButton == null) {
            return;
        }

        // Disable reply button.
        _replyButton.setVisibility(View.GONE);
        // Show snackbar with the reason replying is unavailable
        Snackbar.make(_scrollView, getCannotReplyReasonText(message), Snackbar.LENGTH_INDEFINITE).show();
    }

    // Text displayed for message which cannot be replied
    private String getCannotReplyReasonText(Message message) {
        // Known note ids map to fixed strings, and a closed encounter and cross-deployment share
        // the generic text. Any other id uses the message's note, or the generic string when the
        // note is null or blank. For example, an unmatched id with the note "Office closed"
        // returns that note, and with the note " " it returns the generic string.
        int resId = 0;
        String reason = null;

        switch (message.getNoteId()) {
            case kNoReplyReasonAutomatedMessage:
                resId = R.string.wp_messagebody_cannotReplyAutomatedMessage;
                break;
            case kNoReplyReasonClosedEncounter:
            case kNoReplyReasonCrossDeployment:
                resId = R.string.wp_messagebody_cannotReplyGenericMessage;
                break;
            case kNoReplyReasonExpired:
                resId = R.string.wp_messagebody_cannotReplyReasonExpired;
                break;
            case kNoReplyReasonMaintenance:
                resId = R.string.wp_messagebody_cannotReplyMaintenance;
                break;
            case kNoReplyReasonMarkedNoReply:
                resId = R.string.wp_messagebody_cannotReplyMarkedNoReply;
                break;
            case kNoReplyReasonWebMessage:
                resId = R.string.wp_messagebody_cannotReplyReasonWebMessage;
                break;
            default:
                // We have a default reason. Use it.
                reason = message.getNote();
                if(StringUtils.isNullOrWhiteSpace(reason)) {
                    resId = R.string.wp_messagebody_cannotReplyGenericMessage;
                }
                break;
        }

        String resultString;
        // A resource id always wins over the note, which is read only in the default branch.
        if (resId != 0) {
            resultString = getString(resId);
        } else {
            resultString = reason;
        }

        return resultString;
    }

    /**
     * Starts ComposeActivity in reply mode, filled in from the original message, with the original
     * sender as the only provider entry. The result is handled under REQUEST_CODE_NEW_MESSAGE in
     * onPostLoginActivityResult.
     */
    private void launchCompose(Message message) {
        final ArrayList provider = new ArrayList<>(1);
        provider.add(message.getFrom());

        ArrayList viewers = new ArrayList<>(message.getViewers());

        Intent intent = new Intent(getContext(), ComposeActivity.class);
        intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeReply.toString());
        intent.putExtra("fromActivity", 1);
        intent.putExtra("extras_body", message.getBody());
        intent.putExtra("extras_providers", provider);
        intent.putExtra("extras_to_name", MessageDisplayManager.getNameForRecipientInMessageHeader(message.getTo()));
        intent.putExtra("extras_subject", message.getSubject());
        // The sent date is turned into text here, so the compose screen gets a display string
        // rather than a date.
        intent.putExtra("extras_datesent", DateUtil.dateToString(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
        intent.putExtra("extras_original", message.getId());
        intent.putExtra("extras_allow_attachments", message.allowReplyAttachments());
        intent.putExtra("extras_viewers", viewers);
        intent.putExtra("extras_msgOrganization", message.getOrganization());
        intent.putExtra("extras_viewers_userwpr", message.getUserWPR());
        intent.putExtra("extras_viewers_patientwpr", message.getPatientWPR());
        
        Message.MessageType replyMsgType = message.getMessageType();
        // The original message type is added only when it is known, so the receiving side must
        // handle its absence.
        if (replyMsgType != null) {
            intent.putExtra("extras_original_message_type", replyMsgType.getValue());
        }

        startActivityForResult(intent, REQUEST_CODE_NEW_MESSAGE);
    }
}
