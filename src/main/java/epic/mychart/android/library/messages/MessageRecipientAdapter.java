/*
 * Binds MessageRecipient items to the single-choice provider row layout for a recipient picker.
 * The base ListItemAdapter gets a row's view holder from getHolder and then passes it to
 * setViewFromHolder, which writes the recipient's display name and, when provider photos are
 * enabled, its image.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ImageService;

import java.util.List;

/**
 * Basic ListItemAdapter to populate a list of MessageRecipients in a dropdown.
 */
public class MessageRecipientAdapter extends ListItemAdapter<MessageRecipient> {

    public MessageRecipientAdapter(Context context, List<MessageRecipient> messageRecipients) {
        super(context, R.layout.wp_single_choice_list_provider_item, messageRecipients);
    }

    @Override
    protected Object getHolder(View row) {
        // Reuses a holder kept in the row's tag when present; otherwise looks up both child views
        // by id.
        MessageRecipientViewHolder holder = (MessageRecipientViewHolder) row.getTag();
        if (holder == null) {
            holder = new MessageRecipientViewHolder();
            holder._providerImageView = (ProviderImageView) row.findViewById(R.id.wp_provider_image);
            holder._checkedTextView = (CheckedTextView) row.findViewById(R.id.wp_checked_textview);
        }

        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, MessageRecipient value, Object holder, Context context) {
        MessageRecipientViewHolder holderObj = (MessageRecipientViewHolder) holder;
        holderObj._checkedTextView.setText(value.getDisplayName());

        // Hides the image view when provider photos are off so the row shows text only.
        if (ImageService.isProviderPhotosEnabled()) {
            holderObj._providerImageView.setVisibility(View.VISIBLE);
            holderObj._providerImageView.setProviderImage(value, value.getDisplayName());
        } else {
            holderObj._providerImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the two child views so a row's views are looked up only when no holder exists yet.
     */
    private class MessageRecipientViewHolder {
        public ProviderImageView _providerImageView;
        public CheckedTextView _checkedTextView;
    }

}
