/*
 * Shows a sent message with reply hidden and deletes it from the sent folder. The host activity
 * must implement IOnMessageOperationListener, which is told when a delete succeeds.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import epic.mychart.android.library.customobjects.CallInformation;

public class SentMessageFragment extends MessageFragment {
    /**
     * Set in onAttach and cleared in onDetach; tryDeleteMessage copies it before starting the
     * request.
     */
    private IOnMessageOperationListener _onMessageOperationListener;

    /**
     * Only a parcelable-based factory exists, so this fragment is never built from a message id.
     */
    public static SentMessageFragment newInstance(Message message) {
        SentMessageFragment fragment = new SentMessageFragment();

        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host context that does not implement the listener fails at once with
        // IllegalArgumentException.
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
        _onMessageOperationListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks this screen as showing the sent folder.
        _folder = MessageService.MessageFolder.SENT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setMessageDetail() {
        super.setMessageDetail();
        // Runs after the base class fills in the details, so the reply button stays hidden
        // whatever the base class did with it.
        _replyButton.setVisibility(View.GONE);
    }

    @Override
    protected void tryDeleteMessage(Message message) {
        // Kept for the callback, which can arrive after onDetach has cleared the field.
        final IOnMessageOperationListener listener = _onMessageOperationListener;
        // The failure callback is empty, so a failed delete leaves the screen unchanged.
        MessageService.tryDeleteMessage(getContext(), message, MessageService.MessageFolder.SENT, new MessageService.IOnMessageDeleteListener() {
            @Override
            public void onMessageDeleted(String messageId) {
                // On success, the host is always notified. The fragment is popped, without
                // checking the back stack depth, unless the user has already left it.
                listener.onDeleteMessage(_message, MessageService.MessageFolder.SENT);
                if (isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onMessageNotDeleted(CallInformation callInformation) {
            }
        });
    }
}
