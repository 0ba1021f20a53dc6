package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * The adapter for the list of messages, including the loading and empty items.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type for normal items.
     */
    private static final int VIEW_TYPE_ITEM = 0;

    /**
     * View type for the loading item.
     */
    private static final int VIEW_TYPE_LOADING = 1;

    /**
     * View type for the empty item.
     */
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * The container that has all the list data.
     */
    private final MessageContainer _container;

    /**
     * The context used for inflating the views.
     */
    private Context _context;

    /**
     * The callback used to tell the parent fragment that a list item was selected.
     */
    private MessageService.IOnMessageSelectListener _messageSelectCallback;

    /**
     * The current selected folder.
     */
    private MessageService.MessageFolder _messageFolder;

    /**
     * Creates the adapter.
     * @param context The context used for inflating the views.
     * @param container The container that has all the list data.
     * @param folder The current selected folder.
     * @param messageSelectCallback The callback used to tell the parent fragment that a list item was selected.
     */
    MessageListAdapter(Context context, MessageContainer container, MessageService.MessageFolder folder,
                       MessageService.IOnMessageSelectListener messageSelectCallback) {
        // The folder is fixed for the adapter's lifetime. It decides how each message row is
        // bound.
        _context = context;
        _container = container;
        _messageSelectCallback = messageSelectCallback;
        _messageFolder = folder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(_context);

        View view;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.wp_msg_cell, parent, false);
                //The holder binds the message data.
                return new MessageViewHolder(_context, view, _messageSelectCallback, _messageFolder);

            case VIEW_TYPE_LOADING:
                view = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                // The loading and empty rows share one layout. Only the loading row shows its
                // progress bar.
                view.findViewById(R.id.wp_ProgressBar).setVisibility(View.VISIBLE);
                return new GrowableRecyclerView.LoadingViewHolder(view);

            case VIEW_TYPE_EMPTY:
            default:
                view = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                //Define the new minimum height for the dummy message so there is space under the floating compose button.
                view.setMinimumHeight(UiUtil.getHeightForBottomButton(_context));
                IPETheme iPeTheme = ContextProvider.getThemeForCurrentOrganization();
                // The branded background is applied only when a theme is available. Otherwise the
                // layout's own background stays.
                if (iPeTheme != null)
                    view.setBackgroundColor(iPeTheme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                view.findViewById(R.id.wp_ProgressBar).setVisibility(View.GONE);
                return new GrowableRecyclerView.EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        //Populate the list item with the message data for the current folder.
        if (holder instanceof MessageViewHolder){
            // Rows in folders other than INBOX and SENT are left unbound.
            if (_messageFolder == MessageService.MessageFolder.INBOX) {
                ((MessageViewHolder) holder).setupInbox(_container.getMessages().get(i));
            } else if (_messageFolder == MessageService.MessageFolder.SENT) {
                ((MessageViewHolder) holder).setupSent(_container.getMessages().get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the null placeholder entries, so the loading or empty row takes one
        // position.
        return _container.getMessages().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the message list marks a placeholder row. It is the loading row while
        // the container is loading more, and the empty row otherwise.
        Message message = _container.getMessages().get(position);
        if (message != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return _container.isLoadMore() ? VIEW_TYPE_LOADING : VIEW_TYPE_EMPTY;
        }
    }
}
