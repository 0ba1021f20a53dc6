/*
 * Shows the patient's message folders as one or two lists, with a tab strip above them only when
 * there are two, and keeps one MessagesListFragment per folder as a child fragment, with only the
 * selected one visible. onCreate picks the folders from the session's features and restores the
 * selection. onCreateView builds the tab strip and the list container, and onViewCreated then adds
 * or finds the child lists and reports the selected folder to the host. Tab taps go through
 * selectFolder, which swaps which list is visible and tells the host. The public message methods
 * forward changes to whichever lists are currently attached.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The message lists of {@link MessagesActivity}: an Inbox and a Sent tab when both folders are
 * available, otherwise the one list the patient may see (or only the compose button). Each tab is a
 * {@link MessagesListFragment}; the host is told when the shown folder changes.
 */
public class MessagesTabBarFragment extends MyChartFragment {

    /**
     * Implemented by the host to follow the folder being shown.
     */
    public interface IOnTabBarChangedListener {
        /**
         * Called with the folder now shown: once each time the view is created, and again on each
         * tab tap that changes the folder.
         */
        void onTabBarChanged(MessageService.MessageFolder messageFolder);
    }

    private static final String KEY_HAS_SHOWED_ASK_QUESTION = ".messages.MessagesTabBarFragment#KEY_HAS_SHOWED_ASK_QUESTION";
    private static final String KEY_SELECTED_FOLDER = ".messages.MessagesTabBarFragment#KEY_SELECTED_FOLDER";
    /**
     * A folder's child list is tagged with this prefix plus the folder's enum name, so each folder
     * has its own tag and its list can be found again after recreation.
     */
    private static final String TAG_LIST_PREFIX = ".messages.MessagesTabBarFragment#LIST_";

    /**
     * Folders in tab order, rebuilt by onCreate. Each branch there adds at least one folder, so
     * the list is never empty afterwards and get(0) is safe.
     */
    private final List<MessageService.MessageFolder> _folders = new ArrayList<>();
    /**
     * Once onCreate has run, this is always one of _folders.
     */
    private MessageService.MessageFolder _selectedFolder;
    /**
     * Kept in the saved state, so the compose picker opens once per launch and not again after the
     * fragment is recreated.
     */
    private boolean _hasShowedAskQuestion;
    /**
     * Set only when the attaching context implements the interface, and cleared in onDetach, so no
     * callback reaches a context the fragment has left.
     */
    private IOnTabBarChangedListener _listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IOnTabBarChangedListener) {
            _listener = (IOnTabBarChangedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared first, so the list holds only this call's folders and never duplicates.
        _folders.clear();
        // Tried in order: both folders, else Inbox alone, else Sent alone (it needs both the
        // OUTBOX feature and the SENT_MESSAGES availability), else NO_LIST.
        if (MessageService.areBothInboxAndSentAvailable()) {
            _folders.add(MessageService.MessageFolder.INBOX);
            _folders.add(MessageService.MessageFolder.SENT);
        } else if (Session.isFeatureEnabled("INBOX")) {
            _folders.add(MessageService.MessageFolder.INBOX);
        } else if (Session.isFeatureEnabled("OUTBOX")
                && Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.SENT_MESSAGES)) {
            _folders.add(MessageService.MessageFolder.SENT);
        } else {
            // Neither list may be shown; the list fragment then offers only the compose button.
            _folders.add(MessageService.MessageFolder.NO_LIST);
        }

        // Defaults to the first folder. A saved folder replaces it only if it is still offered; a
        // saved SENT that is no longer among the folders falls back to the first one.
        _selectedFolder = _folders.get(0);
        if (savedInstanceState != null) {
            _hasShowedAskQuestion = savedInstanceState.getBoolean(KEY_HAS_SHOWED_ASK_QUESTION, false);
            MessageService.MessageFolder saved = MessageService.MessageFolder.getEnum(
                    savedInstanceState.getInt(KEY_SELECTED_FOLDER, _selectedFolder.getValue()));
            if (_folders.contains(saved)) {
                _selectedFolder = saved;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // With a single folder no tabs are built and the one list fills the screen.
        if (_folders.size() > 1) {
            TabLayout tabLayout = new TabLayout(context);
            tabLayout.setId(android.R.id.tabs);
            for (MessageService.MessageFolder folder : _folders) {
                TabLayout.Tab tab = tabLayout.newTab()
                        .setText(folder == MessageService.MessageFolder.SENT ? R.string.wp_messages_tabbar_sent : R.string.wp_messages_tabbar_inbox)
                        .setTag(folder);
                // The tab is selected as it is added. Because the listener is attached only
                // afterwards, this initial selection does not call selectFolder.
                tabLayout.addTab(tab, folder == _selectedFolder);
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tag is the folder set when the tab was built.
                    selectFolder((MessageService.MessageFolder) tab.getTag());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // A framework id, so the child lists find their container again after recreation.
        FrameLayout listContainer = new FrameLayout(context);
        listContainer.setId(android.R.id.tabcontent);
        // Height 0 with weight 1 makes the list take all the space left below the tab strip.
        root.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (MessageService.MessageFolder folder : _folders) {
            // After recreation the child fragment manager has already restored the lists, so each
            // is found by its tag; only missing ones are created, which keeps any folder from
            // getting two lists.
            Fragment list = fragmentManager.findFragmentByTag(getListTag(folder));
            if (list == null) {
                list = MessagesListFragment.newInstance(folder);
                transaction.add(android.R.id.tabcontent, list, getListTag(folder));
            }
            // Every list is either shown or hidden, so only the selected folder's list is visible.
            if (folder == _selectedFolder) {
                transaction.show(list);
            } else {
                transaction.hide(list);
            }
        }
        // Run now, so the list is attached before it may be asked to open the compose picker.
        transaction.commitNow();

        // Runs on every view creation, so the host learns the folder again after recreation, even
        // if it did not change.
        if (_listener != null) {
            _listener.onTabBarChanged(_selectedFolder);
        }

        Bundle arguments = getArguments();
        // The picker opens only if the launch asked for it and it has not been shown yet. The flag
        // is set before the list and permission checks, so a launch where asking is not allowed
        // does not try again later.
        if (!_hasShowedAskQuestion && arguments != null
                && arguments.getBoolean(MessagesActivity.LAUNCH_COMPOSE_MESSAGE_TYPE_PICKER, false)) {
            _hasShowedAskQuestion = true;
            MessagesListFragment list = getListFragment(_selectedFolder);
            if (list != null && MessagesListFragment.isAskAQuestionAllowed()) {
                list.onSendAMessageButtonClicked(getContext());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAS_SHOWED_ASK_QUESTION, _hasShowedAskQuestion);
        // The folder is stored as its int value, which onCreate turns back into a folder through
        // getEnum.
        outState.putInt(KEY_SELECTED_FOLDER, _selectedFolder.getValue());
    }

    /**
     * Whether the compose message type picker was already opened for the ask-a-question launch.
     */
    public boolean hasShowedAskQuestion() {
        return _hasShowedAskQuestion;
    }

    /**
     * Goes to every attached list; folders whose list is not found are skipped.
     */
    public void markMessageAsRead(Message message) {
        for (MessagesListFragment list : getListFragments()) {
            list.markMessageAsRead(message);
        }
    }

    /**
     * Only the given folder's list is told. Nothing happens if that list is missing or this
     * fragment is not added.
     */
    public void deletedMessage(Message message, MessageService.MessageFolder messageFolder) {
        MessagesListFragment list = getListFragment(messageFolder);
        if (list != null) {
            list.deletedMessage(message);
        }
    }

    /**
     * Like markMessageAsRead, this reaches every attached list.
     */
    public void tasksCompleted(Message message) {
        for (MessagesListFragment list : getListFragments()) {
            list.tasksCompleted(message);
        }
    }

    public void hideDeleteCell(Message message, MessageService.MessageFolder messageFolder, MessageViewHolder viewHolder) {
        MessagesListFragment list = getListFragment(messageFolder);
        if (list != null) {
            list.hideDeleteCell(message, viewHolder);
        }
    }

    private void selectFolder(MessageService.MessageFolder folder) {
        // Null tags and taps on the current folder are ignored, so the host is not told about a
        // change that did not happen.
        if (folder == null || folder == _selectedFolder) {
            return;
        }
        _selectedFolder = folder;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only lists that exist are shown or hidden.
        for (MessageService.MessageFolder each : _folders) {
            Fragment list = fragmentManager.findFragmentByTag(getListTag(each));
            if (list != null) {
                if (each == folder) {
                    transaction.show(list);
                } else {
                    transaction.hide(list);
                }
            }
        }
        // Uses an asynchronous commit, unlike onViewCreated, because nothing here has to reach the
        // list right away.
        transaction.commit();

        if (_listener != null) {
            _listener.onTabBarChanged(folder);
        }
    }

    private MessagesListFragment getListFragment(MessageService.MessageFolder folder) {
        // Returns null before the fragment is added, so the host may call the forwarding methods
        // at any time without reaching the child fragment manager.
        if (!isAdded() || folder == null) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(getListTag(folder));
        // A fragment of any other type under the tag gives null.
        return fragment instanceof MessagesListFragment ? (MessagesListFragment) fragment : null;
    }

    /**
     * Lists come in _folders order, and folders whose list is not attached are skipped.
     */
    private List<MessagesListFragment> getListFragments() {
        List<MessagesListFragment> lists = new ArrayList<>();
        for (MessageService.MessageFolder folder : _folders) {
            MessagesListFragment list = getListFragment(folder);
            if (list != null) {
                lists.add(list);
            }
        }
        return lists;
    }

    private static String getListTag(MessageService.MessageFolder folder) {
        return TAG_LIST_PREFIX + folder.name();
    }
}
