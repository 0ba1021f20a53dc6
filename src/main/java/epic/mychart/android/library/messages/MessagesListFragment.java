/*
 * Shows one folder of messages as a paged list with pull-to-refresh, swipe-to-delete and a button
 * to start a new message. After the view exists, onViewCreated builds the adapter over the shared
 * _messages list and _container, then calls loadMessagesFromScratch. Every successful page passes
 * through postLoadProcess, which appends messages, stores the next-page cursor and load-more flag,
 * may add a trailing null placeholder row, and calls displayData. Later pages come from loadMore,
 * which runs when the list reaches its bottom or while fewer than NUM_MESSAGES_TO_LOAD rows are
 * held. _loadInProgress and _loadGeneration keep overlapping requests and stale replies from
 * corrupting the list.
 */
package epic.mychart.android.library.messages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityLinksFragment;
import epic.mychart.android.library.community.CommunityService;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class MessagesListFragment extends MyChartFragment {
    /**
     * Read from the arguments in onCreate. It decides whether the sent-message receiver is
     * registered and whether the list is loaded at all.
     */
    private MessageService.MessageFolder _messageFolder;
    /**
     * Copied from the last page's extras in postLoadProcess. A missing extra makes Boolean.valueOf
     * return false, which stops paging.
     */
    private boolean _loadMore;
    /**
     * Paging cursor taken from the "PositionInfo" extra. It is used only when the H2G_ENABLED 2017
     * feature is off.
     */
    private String _nextMessage;
    /**
     * Per-organization paging trackers from the last page, used instead of _nextMessage when
     * H2G_ENABLED is on. The list is cleared and refilled in place, so _container keeps the same
     * object.
     */
    private final List<IncrementalLoadingTracker> _nextMessagesFromCommunity = new ArrayList<>();
    /**
     * Threshold for automatic chaining. While load-more is true and the list holds fewer rows than
     * this, each page triggers the next request.
     */
    private static final int NUM_MESSAGES_TO_LOAD = 25;
    private GrowableRecyclerView _messagesView;
    /**
     * Progress indicator shown while the organization list for a new medical-advice message is
     * being fetched.
     */
    private View _communityListLoading;

    // boolean which tracks if there is already an active process fetching more data.
    private boolean _loadInProgress;
    // Incremented on every load from scratch so that page responses from an earlier list are dropped.
    private int _loadGeneration;
    /**
     * Kept in a field so the dialog's own Cancel button can reach the dialog it belongs to.
     */
    private AlertDialog _ad;
    /**
     * Backing list for the adapter. A null entry at the end stands for a placeholder row and is
     * not a message.
     */
    private final List<Message> _messages = new ArrayList<>();
    private MessageListAdapter _adapter;
    private TextView _emptyView;
    private LinearLayout _h2gErrorContainer;
    private TextView _h2gErrorBanner;
    private BottomButton _bottomButton;
    private View _loader;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private static final String FEATURE_COMPOSE_MESSAGE = "51";
    /**
     * The String and boolean are passed by value while still null and false, so later changes
     * reach the container only through the setters in postLoadProcess.
     */
    private final MessageContainer _container = new MessageContainer(_messages, _nextMessage, _loadMore, _nextMessagesFromCommunity);

    /**
     * Organizations that failed in the latest response. Each response replaces the list, and
     * refreshH2GBanner reads it.
     */
    private final List<OrganizationInfo> _failedOrgsForMessages = new ArrayList<>();

    /**
     * Registered only for the SENT folder, so that folder reloads after a compose screen
     * broadcasts that a message was sent.
     */
    private BroadcastReceiver _sentMessagebroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessagesFromScratch();
        }
    };

    /**
     * Creates an instance of MessagesListFragment.  The argument is utilized to specify which type of list to display.
     * @param folder The message list type.
     * @return A MessagesListFragment instance.
     */
    public static MessagesListFragment newInstance(MessageService.MessageFolder folder) {
        MessagesListFragment fragment = new MessagesListFragment();
        Bundle args = new Bundle();
        // onCreate reads this same key, so the two strings must stay identical.
        args.putInt(".messages.MessageService#KEY_MESSAGE_FOLDER", folder.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without the key, the INBOX value is used.
            _messageFolder = MessageService.MessageFolder.getEnum(arguments.getInt(
                    ".messages.MessageService#KEY_MESSAGE_FOLDER", MessageService.MessageFolder.INBOX.getValue()));
            if(_messageFolder == MessageService.MessageFolder.SENT) {
                // Paired with the unregister call in onDestroy, which checks the same folder
                // condition.
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(_sentMessagebroadcastReceiver,
                        new IntentFilter("epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_msg_list_fragment, container, false);

        _loader = root.findViewById(R.id.wp_messages_Loading);
        _swipeRefreshLayout = root.findViewById(R.id.wp_messages_root);
        _messagesView = root.findViewById(R.id.wp_Messages);
        _emptyView = root.findViewById(epic.mychart.android.library.R.id.wp_Messages_Empty);
        _h2gErrorContainer = root.findViewById(R.id.wp_msg_h2g_error_banner_container);
        _h2gErrorBanner = root.findViewById(R.id.wp_msg_h2g_error_banner);
        _bottomButton = root.findViewById(R.id.wp_message_new);
        _communityListLoading = root.findViewById(R.id.wp_community_list_loading);

        // A pull-to-refresh runs the same full reload used at startup.
        _swipeRefreshLayout.setOnRefreshListener(this::loadMessagesFromScratch);

        // The button stays hidden unless medical advice or customer service is enabled. This
        // matches the cases onSendAMessageButtonClicked handles.
        if(isAskAQuestionAllowed()) {
            _bottomButton.setVisibility(View.VISIBLE);
            // Links the button to the list; what the button does with it is up to BottomButton.
            _bottomButton.setRecyclerView(_messagesView);
            _bottomButton.setOnClickListener(view -> onSendAMessageButtonClicked(getContext()));
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            _swipeRefreshLayout.setColorSchemeColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return root;
    }

    /**
     * True when either message type can be sent. Static, so other screens can ask the same
     * question.
     */
    public static boolean isAskAQuestionAllowed(){
        boolean isCustomerServiceEnabled = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        return Session.isFeatureEnabled("MEDICALADVICE") ||
                isCustomerServiceEnabled;
    }

    /**
     * Chooses the compose path. If both types are enabled, a type picker is shown. If only one is
     * enabled, compose opens directly. Medical advice first asks for an organization when Session
     * allows actions on external data. If neither is enabled, nothing happens.
     */
    public void onSendAMessageButtonClicked(Context context) {
        boolean isCustomerServiceEnabled = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean isMedicalAdviceEnabled = Session.isFeatureEnabled("MEDICALADVICE");

        if(isMedicalAdviceEnabled && isCustomerServiceEnabled) {
            showAskQuestionPopUp(context);
        } else if (isCustomerServiceEnabled) {
            startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeCustomerService));
        } else if (isMedicalAdviceEnabled) {
            if (Session.canTakeActionsOnExternalData()) {
                displayDialogForOrganizationSelection();
            } else {
                startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMessagesView();
        loadMessagesFromScratch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as the registration in onCreate, so the receiver is unregistered only
        // when it was registered.
        if(_messageFolder == MessageService.MessageFolder.SENT) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_sentMessagebroadcastReceiver);
        }
    }

    /**
     * Loads messages from the beginning, replacing the current message list once loaded.
     */
    public void loadMessagesFromScratch() {
        // NO_LIST folders never request data. displayData then hides both the list and the empty
        // text.
        if(_messageFolder == MessageService.MessageFolder.NO_LIST) {
            displayData();
            return;
        }
        // Clears the recycler's own status before reloading.
        _messagesView.resetStatus();
        // Any loadMore still in flight captured the old generation, so its reply is ignored when
        // it arrives.
        _loadGeneration++;
        // Blocks loadMore until postLoadProcess or the failure handler clears the flag.
        _loadInProgress = true;
        // Passing null for both cursors asks for the first page.
        MessageService.loadMessages(null, null, _messageFolder, new MessageService.IOnMessagesLoadListener() {
            @Override
            public void onMessagesLoaded(ObjectList<Message> messages,
                                         List<IncrementalLoadingTracker> incrementalLoadingTrackers,
                                         List<OrganizationInfo> failedOrgs) {
                // Cleared only when the reply arrives, so the old list stays visible during the
                // request.
                _messages.clear();
                _failedOrgsForMessages.clear();
                if (failedOrgs != null && !failedOrgs.isEmpty()) {
                    _failedOrgsForMessages.addAll(failedOrgs);
                }
                postLoadProcess(messages, incrementalLoadingTrackers);
                // Starts the chain that fills the screen. With 10 messages and LoadMore true, the
                // list holds 10 plus a placeholder, which is 11 rows. Since 11 is less than 25,
                // loadMore runs at once.
                if(needLoadMore()) {
                    loadMore();
                }
            }

            @Override
            public void onMessagesNotLoaded(CallInformation callInformation) {
                // Cleared so a later reload or loadMore is not blocked forever.
                _loadInProgress = false;
                DialogUtil.showOkDialog(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogUtil.IOnOneButtonClickListener(){

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing the error dialog closes the host activity, because a list
                        // that failed its first load has nothing to show.
                        getActivity().finish();
                    }

                    @Override
                    public void onOkClick(DialogInterface dialogInterface, int which) { }
                });
                return;
            }
        });
    }

    public void showAskQuestionPopUp(final Context context){
        // The array order sets the item indexes used in the click handler below: 0 is medical
        // advice and 1 is customer service.
        final CharSequence[] CustMsgOptions = {
                CustomStrings.get(context, CustomStrings.StringType.MedAdviceType),
                CustomStrings.get(context, CustomStrings.StringType.CustSvcType)
        };
        _ad = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.wp_message_type_title);
        builder.setItems(CustMsgOptions, (dialog, item) -> {
            switch (item) {
                case 0:
                    // Medical advice
                    if (Session.canTakeActionsOnExternalData()) {
                        displayDialogForOrganizationSelection();
                    } else {
                        startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
                    }
                    break;
                case 1:
                    // Customer service
                    startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeCustomerService));
                    break;
            }
        });

        // _ad is assigned before show(), so it is set by the time this button can be pressed.
        builder.setNegativeButton(R.string.wp_generic_cancel, (dialog, id) -> _ad.cancel());

        _ad = builder.create();
        _ad.show();
    }

    private boolean needLoadMore() {
        // The count includes the trailing null placeholder when one is present.
        return _loadMore && _messages.size() < NUM_MESSAGES_TO_LOAD;
    }

    private void refreshH2GBanner() {
        if (_failedOrgsForMessages.isEmpty()) {
            _h2gErrorContainer.setVisibility(View.GONE);
            return;
        }

        _h2gErrorContainer.setVisibility(View.VISIBLE);
        _h2gErrorBanner.setText(getString(R.string.wp_community_msg_error));
        // The listener reads _failedOrgsForMessages when tapped, so it shows the latest failures,
        // not those present when the banner was set up.
        _h2gErrorContainer.setOnClickListener(v -> {
            String popupTitle = getString(R.string.wp_community_msg_popup_title);
            CommunityDataSourceFragment dataSourceFragment = CommunityDataSourceFragment.newInstance(_failedOrgsForMessages, popupTitle);
            dataSourceFragment.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
        });

        // In right-to-left layouts, the text is aligned to the end using gravity.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            _h2gErrorBanner.setGravity(Gravity.END);
            _h2gErrorBanner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    private void loadMore() {
        // prevent multiple requests from being sent out.
        if(_loadInProgress || !_loadMore) {
            return;
        }

        _loadInProgress = true;
        // Captures the generation so a reply is dropped if loadMessagesFromScratch starts over
        // before it arrives.
        final int generation = _loadGeneration;
        // Continues from the cursor or per-organization trackers saved by the previous page.
        MessageService.loadMessages(_nextMessage, _nextMessagesFromCommunity, _messageFolder, new MessageService.IOnMessagesLoadListener() {
            @Override
            public void onMessagesNotLoaded(CallInformation errorMessage) {
                if (generation != _loadGeneration) {
                    return;
                }
                // Unlike the first load, a failed extra page only shows an error on the list and
                // keeps the screen.
                UiUtil.showServerError(_messagesView);
                _loadInProgress = false;
            }

            @Override
            public void onMessagesLoaded(ObjectList<Message> messages, List<IncrementalLoadingTracker> incrementalLoadingTrackers,
                                         List<OrganizationInfo> failedOrgs) {
                if (generation != _loadGeneration) {
                    return;
                }
                // Removes the trailing placeholder before new messages are appended.
                // postLoadProcess adds it again if still needed, so at most one placeholder
                // exists.
                if (_messages.get(_messages.size() - 1) == null) {
                    _messages.remove(_messages.size() - 1);
                }
                // Replaced, not merged: only the latest page's failures are kept.
                _failedOrgsForMessages.clear();
                if (failedOrgs != null && !failedOrgs.isEmpty()) {
                    _failedOrgsForMessages.addAll(failedOrgs);
                }
                postLoadProcess(messages, incrementalLoadingTrackers);
                // Keeps chaining until the list reaches NUM_MESSAGES_TO_LOAD rows or the server
                // says there are no more.
                if(needLoadMore()) {
                    loadMore();
                }
            }
        });
    }

    // fill the rest of the data into messages list after loading completed.
    private void postLoadProcess(ObjectList<Message> messages, List<IncrementalLoadingTracker> incrementalLoadingTrackers) {
        // Tags each message with this fragment's folder before it enters the shared list.
        for(Message message : messages.getObjectList()) {
            message.setFolder(_messageFolder);
        }

        _messages.addAll(messages.getObjectList());

        // Two paging schemes exist. With H2G_ENABLED, per-organization trackers and an
        // all-organizations load-more extra are used. Otherwise, a single "PositionInfo" cursor
        // and a "LoadMore" extra are used.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            _nextMessagesFromCommunity.clear();
            _nextMessagesFromCommunity.addAll(incrementalLoadingTrackers);
            _container.setNextMessagesFromCommunity(_nextMessagesFromCommunity);
            _loadMore = Boolean.valueOf(messages.getExtraElements().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
        } else {
            _nextMessage = messages.getExtraElements().get("PositionInfo");
            _container.setNextMessage(_nextMessage);
            //determine whether we should try to load more messages or not.
            _loadMore = Boolean.valueOf(messages.getExtraElements().get("LoadMore"));
        }

        // The container receives the flag as a copied boolean, so it must be updated after each
        // page.
        _container.setLoadMore(_loadMore);
        // add a null placeholder item at the end of the list
        if(_loadMore || Session.isFeatureEnabled("MEDICALADVICE")) {
            // The placeholder is added when more pages exist or medical advice is enabled, even on
            // the last page in that case.
            _messages.add(null);
        }

        //notify the adapter so the views show updated.
        _adapter.notifyDataSetChanged();
        // Cleared after the list and adapter are updated, so a loadMore called next sees the
        // current cursor and flag.
        _loadInProgress = false;
        displayData();
    }

    protected void displayData() {
        // Show the ListView if there are data.
        // Show the error message if the ListView is empty.
        _loader.setVisibility(View.GONE);
        _swipeRefreshLayout.setRefreshing(false);
        // A list holding only the placeholder counts as empty, so the empty text is shown, not a
        // lone placeholder row.
        if (isDataEmpty()) {
            _swipeRefreshLayout.setVisibility(View.GONE);
            if(_messageFolder == MessageService.MessageFolder.NO_LIST) {
                _emptyView.setVisibility(View.GONE);
            } else {
                _emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            _emptyView.setVisibility(View.GONE);
            _swipeRefreshLayout.setVisibility(View.VISIBLE);
        }

        // Runs on every display, so the banner tracks the failures from the latest response.
        refreshH2GBanner();
    }

    private boolean isDataEmpty() {
        // Empty means no rows, or exactly one row that is the null placeholder.
        return _messages.isEmpty() || (_messages.size() == 1 && _messages.get(0) ==  null);
    }

    private void setupMessagesView(){
        _adapter = new MessageListAdapter(getContext(), _container, _messageFolder, new MessageService.IOnMessageSelectListener() {
            @Override
            public void onMessageSelect(Message m, View view) {
                FragmentActivity a = getActivity();
                if (a instanceof MessagesActivity) {
                    // Ignores selections for messages no longer in the list, for example after a
                    // reload replaced it.
                    if (_messages.indexOf(m) >= 0) {
                        ((MessagesActivity) a).showMessageDetails(_messageFolder, m, view);
                    }
                }
            }

            @Override
            public void onMessageLongClicked(Message m, MessageViewHolder viewHolder) {
                FragmentActivity a = getActivity();
                // Long-press and swipe both hand deletion to the host activity, but only if it
                // implements this listener.
                if (a instanceof MessageService.IOnDeleteCellVisibleListener) {
                    if (_messages.indexOf(m) >= 0) {
                        ((MessageService.IOnDeleteCellVisibleListener)a).onDeleteCellVisible(m, _messageFolder, viewHolder);
                    }
                }
            }
        });
        _messagesView.setAdapter(_adapter);
        _messagesView.addOnScrollToTopBottomListener(new GrowableRecyclerView.IOnScrollToTopBottomListener() {
            @Override
            public void onScrollToBottom() {
                // Reaching the bottom asks for the next page. loadMore's own guard drops the call
                // while a load runs or when no pages remain.
                loadMore();
            }

            @Override
            public void onTop() {
                // Pull-to-refresh is enabled only while the list is at its top, so pulling down
                // mid-list scrolls instead of refreshing.
                _swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void notOnTop() {
                _swipeRefreshLayout.setEnabled(false);
            }
        });

        // No drag directions, and swiping allowed both ways. onMove returns false, so rows can
        // only be swiped, never reordered.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                FragmentActivity a = getActivity();
                if (a instanceof MessageService.IOnDeleteCellVisibleListener) {
                    if (viewHolder instanceof MessageViewHolder) {
                        // The adapter position is used directly as an index into _messages, which
                        // holds the adapter's rows.
                        int pos = viewHolder.getAdapterPosition();
                        ((MessageService.IOnDeleteCellVisibleListener) a).onDeleteCellVisible(_messages.get(pos), _messageFolder, (MessageViewHolder) viewHolder);
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder instanceof MessageViewHolder) {
                    if (dX != 0) {
                        ((MessageViewHolder) viewHolder).onSwiped((dX < 0));
                    }
                    // Draws the swipe on the holder's root view instead of the whole item view.
                    getDefaultUIUtil().onDraw(c, recyclerView, ((MessageViewHolder) viewHolder).getRoot(), dX, dY, actionState, isCurrentlyActive);
                }
            }
        };

        new ItemTouchHelper(callback).attachToRecyclerView(_messagesView);
    }

    public void tasksCompleted(Message message) {
        // The lookup uses Message.equals, and nothing happens if the message is no longer listed.
        int position = _messages.indexOf(message);
        if (position >= 0) {
            _messages.get(position).setHasIncompleteTask(false);
            _adapter.notifyItemChanged(position);
        }
    }

    public void markMessageAsRead(Message m) {
        int index = _messages.indexOf(m);
        if (index >= 0) {
            _messages.get(index).setRead(true);
            _adapter.notifyItemChanged(index);
        }
    }

    public void deletedMessage(Message m) {
        int pos = _messages.indexOf(m);
        if (pos >= 0) {
            // Removes the row from the list first, then reports the same position so the adapter's
            // count stays in step.
            _messages.remove(pos);
            _adapter.notifyItemRemoved(pos);
        }
    }

    public void hideDeleteCell(Message m, MessageViewHolder vh) {
        // Resets the swiped cell. The message stays in _messages; the adapter is only told to
        // redraw.
        vh.bringMessageCellToFront();
        int pos = _messages.indexOf(m);
        if (pos >= 0) {
            _adapter.notifyItemRemoved(pos);
            _adapter.notifyDataSetChanged();
        }
    }

    public void displayDialogForOrganizationSelection() {
        // Shown while the organization list is fetched and hidden again once it succeeds.
        _communityListLoading.setVisibility(View.VISIBLE);
        CommunityService.GetOrganizationsWithAccessToFeature(new CommunityService.IOnGetOrganizationsWithAccessToFeature() {
            @Override
            public void onGetOrganizationsWithAccessToFeature(List<OrganizationInfo> orgWithAccessToTest) {
                // With zero or one organization there is nothing to choose, so compose opens
                // without a chosen organization.
                if(orgWithAccessToTest.size() <= 1){
                    startActivity(ComposeActivity.makeIntent(getContext(), Message.MessageType.kMessageTypeMedicalAdvice));
                } else {
                    final CommunityLinksFragment communityLinksFragment = CommunityLinksFragment.newInstance(orgWithAccessToTest, getString(R.string.wp_msg_organization_select));
                    communityLinksFragment.setCommunityLinkTappedListener(orgInfo -> {
                        // Compose opens for the tapped organization, and the picker closes.
                        startActivity(ComposeActivity.makeIntent(getContext(), Message.MessageType.kMessageTypeMedicalAdvice, orgInfo));
                        communityLinksFragment.dismiss();
                    });
                    communityLinksFragment.show(getActivity().getSupportFragmentManager(), "OrganizationInfoFragment");
                }
                _communityListLoading.setVisibility(View.GONE);
            }

            @Override
            public void onNotGetOrganizationsWithAccessToFeature() {
                DialogUtil.showOkDialog(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogUtil.IOnOneButtonClickListener(){

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // As with a failed first load, dismissing this error closes the host
                        // activity.
                        getActivity().finish();
                    }

                    @Override
                    public void onOkClick(DialogInterface dialogInterface, int which) { }
                });
            }
        }, FEATURE_COMPOSE_MESSAGE);
    }
}
