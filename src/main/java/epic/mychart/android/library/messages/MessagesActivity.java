/*
 * Hosts the messaging screens in one fragment container, showing either a single message's details
 * or the tabbed message list. Static helpers build or fill an Intent with extras, and
 * setupBasicLayout reads those extras, or deep-link query parameters, to choose which fragment to
 * add. Tapping a message in the list adds a detail fragment on top of the hidden list, on the back
 * stack. Read, delete and task callbacks from the fragments and from MessageService are forwarded
 * to the list fragment. The title follows the current folder only when both the inbox and sent
 * folders are available.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * A TitledMyChartActivity that encompasses either {@link MessageFragment} or {@link MessagesTabBarFragment}
 */
public class MessagesActivity extends TitledMyChartActivity implements MessageFragment.IOnMessageOperationListener, MessageService.IOnDeleteCellVisibleListener, MessagesTabBarFragment.IOnTabBarChangedListener
{
    /**
     * Serves both as an Intent extra key and as the list fragment's argument key, so one name
     * links the two.
     */
    public static String LAUNCH_COMPOSE_MESSAGE_TYPE_PICKER = "ASK_QUESTION";

    /**
     * Matched case-insensitively against deep-link query parameter names in setupBasicLayout; emid
     * marks the id as encrypted.
     */
    public static String MESSAGE_ID_QUERY_PARAMETER_KEY = "mid";
    public static String ENCRYPTED_MESSAGE_ID_QUERY_PARAMETER_KEY = "emid";

    /**
     * Assigned only when a message is opened from the list; a deep-linked detail leaves it null,
     * so onPostLoginActivityResult falls back to the container lookup.
     */
    private MessageFragment _fragment;
    /**
     * Created only on the list path of setupBasicLayout; it stays null when the activity opens
     * straight to a deep-linked message, which is why the callbacks check it first.
     */
    private MessagesTabBarFragment _tabBarFragment;

    /**
     * Returns null when neither folder is enabled for the alert's patient, so callers must handle
     * null; with no message id extra, the activity opens the list.
     */
    public static Intent makeIntent(Context context, Alert alert) {
        if(!Session.isFeatureEnabled("INBOX", alert.getPatientIndex()) && !Session.isFeatureEnabled("OUTBOX", alert.getPatientIndex())) {
            return null;
        }

        return new Intent(context, MessagesActivity.class);
    }

    public static Intent makeIntent(Context context, String messageID, Alert alert) {
        // Only the inbox is checked for the alert's patient; the delegate then checks the inbox
        // again without a patient index.
        if(!Session.isFeatureEnabled("INBOX", alert.getPatientIndex())) {
            return null;
        }

        return makeIntent(context, messageID);
    }

    /**
     * Creates a non-encrypted intent to view message details
     */
    public static Intent makeIntent(Context context, String messageID) {
        return makeIntent(context, messageID, false);
    }

    /**
     * Creates an intent to view message details
     */
    public static Intent makeIntent(Context context, String messageID, boolean encrypted) {

        // Returns null when the inbox feature is off, so no detail Intent is built.
        if(!Session.isFeatureEnabled("INBOX")) {
            return null;
        }

        Intent intent = new Intent(context, MessagesActivity.class);
        intent = updateIntentForMessageDetail(intent, messageID, encrypted);
        return intent;
    }

    /**
     * Update the intent with the values to display message details
     */
    public static Intent updateIntentForMessageDetail(Intent intent, String messageID, boolean encrypted) {
        // These literal keys must match the ones read at the fallback in setupBasicLayout, or the
        // id is silently ignored.
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID", messageID);
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", encrypted);

        return intent;
    }

    /**
     * Update the intent with the values to display the message type picker to ask a question
     */
    public static Intent updateIntentForAskQuestion(Intent intent) {
        // Honoured only when no message id is resolved, since the detail path never reads this
        // extra.
        intent.putExtra(LAUNCH_COMPOSE_MESSAGE_TYPE_PICKER, true);
        return intent;
    }

    @Override
    protected void setupBasicLayout()
    {
        // With both folders available the list opens on the inbox tab, so the title starts as
        // Inbox; otherwise it names the single messages feature.
        if (MessageService.areBothInboxAndSentAvailable()) {
            setTitle(R.string.wp_messages_tabbar_inbox);
        }
        else {
            setTitle(BaseFeatureType.MESSAGES_LIST.getName(this));
        }

        Intent intent = getIntent();
        String messageID = null;
        boolean isEncrypted = false;
        String orgID = null;
        // Deep-link parameters are checked before the extras; for example, a list holding mid=123
        // yields message 123, not encrypted, and one holding emid marks it encrypted.
        if(intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");

            for(Parameter parameter : parameters) {
                if(parameter.getName().equalsIgnoreCase(MESSAGE_ID_QUERY_PARAMETER_KEY)) {
                    messageID = parameter.getValue();
                }

                if(parameter.getName().equalsIgnoreCase(ENCRYPTED_MESSAGE_ID_QUERY_PARAMETER_KEY)) {
                    isEncrypted = true;
                    messageID = parameter.getValue();
                }

                if(parameter.getName().equalsIgnoreCase("h2g_org_id")) {
                    orgID = parameter.getValue();
                }
            }
        }

        // The extras are read only when no query parameter supplied an id, and orgID then stays
        // null.
        if(messageID == null) {
            messageID = intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID");
            isEncrypted = intent.getBooleanExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", false);
        }

        // A resolved id skips the list entirely and shows the detail fragment alone.
        if(messageID != null) {
            showMessageDetails(messageID, isEncrypted, orgID);
        } else {

            // Any fragment already in the container, such as one restored by the fragment manager,
            // is removed so the container holds just one fresh list fragment.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);

            // Copied from the old list fragment so the ask-question picker is not opened a second
            // time when the activity is rebuilt.
            boolean hasShowedAskQuestion = false;
            if(fragment != null) {
                transaction.remove(fragment);
                if(fragment instanceof MessagesTabBarFragment) {
                    hasShowedAskQuestion = ((MessagesTabBarFragment) fragment).hasShowedAskQuestion();
                }
            }

            _tabBarFragment = new MessagesTabBarFragment();

            // The picker flag reaches the new fragment only as an argument, and only when the
            // extra is true and it has not already been shown.
            if(intent.hasExtra(LAUNCH_COMPOSE_MESSAGE_TYPE_PICKER) &&
                    intent.getBooleanExtra(LAUNCH_COMPOSE_MESSAGE_TYPE_PICKER, false) &&
                    !hasShowedAskQuestion) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(LAUNCH_COMPOSE_MESSAGE_TYPE_PICKER, true);
                _tabBarFragment.setArguments( bundle );
            }
            // A newly constructed fragment is never added yet, so this add runs every time.
            if (!_tabBarFragment.isAdded()) {
                transaction.add(R.id.wp_message_fragment_container, _tabBarFragment);
            }
            transaction.show(_tabBarFragment);
            transaction.commit();
        }
    }

    public void showMessageDetails(MessageService.MessageFolder folder, Message message, View view)
    {
        // The folder decides both the detail fragment class and the title; the title changes only
        // when both folders exist.
        if(folder == MessageService.MessageFolder.SENT){
            // Set title
            if (MessageService.areBothInboxAndSentAvailable()) {
                setTitle(R.string.wp_messages_tabbar_sent);
            }
            _fragment = SentMessageFragment.newInstance(message);
        } else {
            // Set title
            if (MessageService.areBothInboxAndSentAvailable()) {
                setTitle(R.string.wp_messages_tabbar_inbox);
            }
            _fragment = ReceivedMessageFragment.newInstance(message);
        }

        // The detail slides in, the shared view animates back when it closes, and the list fades
        // in over 250 ms on return.
        _fragment.setEnterTransition(new Slide());
        _fragment.setSharedElementReturnTransition(new MessageDetailsTransition());
        _tabBarFragment.setReenterTransition(new Fade().setDuration(250));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The list is hidden rather than removed, and the back stack entry lets Back pop this
        // transaction, removing the detail and showing the list again.
        transaction.add(R.id.wp_message_fragment_container, _fragment)
                .addSharedElement(view, "messageanimation")
                .hide(_tabBarFragment)
                .show(_fragment)
                .addToBackStack("");
        transaction.commit();
    }

    /**
     * Add the {@link ReceivedMessageFragment} for deeplink to view the details of this message
     */
    public void showMessageDetails(String messageID, boolean isEncrypted, String orgID) {
        // This deep-link detail is added without a back stack entry and without a list fragment
        // beneath it, and _fragment is not set.
        ReceivedMessageFragment messageFragment = ReceivedMessageFragment.newInstance(messageID, isEncrypted, orgID);
        getSupportFragmentManager().beginTransaction().add(R.id.wp_message_fragment_container, messageFragment).show(messageFragment).commit();
    }

    /**
     * The activity holds no data of its own: these hooks report ready and displayed, and the load
     * and pack hooks do nothing, because fragment state survives through the fragment manager.
     */
    @Override
    protected boolean isDataReady()
    {
        return true;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return true;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_msg_main_activity;
    }

    @Override
    protected void doLoad()
    {
        // Do nothing
    }

    @Override
    protected void displayData()
    {
        // Do nothing
    }

    @Override
    protected void unpackInstanceState(Bundle inState)
    {
        // Do nothing
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object state)
    {
        // Do nothing
        return false;
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
        // Do nothing
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    public void onReadMessage(Message message) {
        // Forward to the tab bar fragment if it exists
        if (_tabBarFragment != null) {
            _tabBarFragment.markMessageAsRead(message);
        }
    }

    @Override
    public void onDeleteMessage(Message message, MessageService.MessageFolder messageFolder) {
        // Forward to the tab bar fragment if it exists
        if (_tabBarFragment != null) {
            _tabBarFragment.deletedMessage(message, messageFolder);
        }
    }

    @Override
    public void onCompleteTasks(Message message) {
        // Forward to the tab bar fragment if it exists
        if (_tabBarFragment != null) {
            _tabBarFragment.tasksCompleted(message);
        }
    }

    //MessagesTabBarFragment Listeners
    @Override
    public void onTabBarChanged(MessageService.MessageFolder messageFolder) {
        // Set title
        if (!MessageService.areBothInboxAndSentAvailable()) {
            // With a single folder, the title set in setupBasicLayout is kept whichever tab is
            // reported.
            return;
        }
        if(messageFolder == MessageService.MessageFolder.SENT){
            setTitle(R.string.wp_messages_tabbar_sent);
        } else {
            setTitle(R.string.wp_messages_tabbar_inbox);
        }
    }

    /**
     * Attempts to delete the given message; if it is not deleted, the delete cell is hidden again.
     */
    @Override
    public void onDeleteCellVisible(final Message message, final MessageService.MessageFolder messageFolder, final MessageViewHolder viewHolder){
        // A successful delete goes through onDeleteMessage, so the list is updated the same way as
        // for a delete from the detail screen; a failed one only hides the cell again.
        MessageService.tryDeleteMessage(this, message, messageFolder, new MessageService.IOnMessageDeleteListener() {
            @Override
            public void onMessageDeleted(String messageId) {
                MessagesActivity.this.onDeleteMessage(message, messageFolder);
            }
            @Override
            public void onMessageNotDeleted(CallInformation errorInfo) {
                if(_tabBarFragment != null) {
                    _tabBarFragment.hideDeleteCell(message, messageFolder, viewHolder);
                }
            }
        });
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onPostLoginActivityResult(requestCode, resultCode, intent);

        // Request code 733 is handled only when it succeeds and returns a data URI. The download
        // goes to _fragment, or to the message fragment in the container when _fragment is not set.
        if(requestCode == DeviceUtil.DOWNLOAD_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if(intent != null) {
                uri = intent.getData();
            }
            if(uri != null) {
                // The field is preferred, and the fragment in the container is used only if it is
                // a MessageFragment; otherwise the result is dropped.
                MessageFragment target = _fragment;
                if(target == null) {
                    Fragment current = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);
                    if(current instanceof MessageFragment) {
                        target = (MessageFragment) current;
                    }
                }
                if(target != null) {
                    target.downloadAttachment(uri);
                }
            }
        }
    }
}
