/*
 * Binds one Message to a RecyclerView list cell and forwards taps and long presses to a listener.
 * The owner calls setupInbox or setupSent. Each sets the name line, photo, unread marker and task
 * icon in its own way, then calls the shared setup. setup fills subject, body preview, date,
 * attachment and external-organization icons, stores the message for the click handlers and resets
 * the swipe state. While the cell is dragged, onSwiped swaps which delete label behind the cell is
 * visible. bringMessageCellToFront returns the cell to x = 0.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.images.ImageService;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;

/** A view holder that holds the view for a single message cell. */
public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    private Context _context;
    private MessageService.IOnMessageSelectListener _callback;

    /**
     * Null until setup runs; both click handlers do nothing while it is null.
     */
    private Message _message;
    private View _root;
    private View _patientUnreadView;
    private ProviderImageView _providerImageView;
    private ImageView _taskIcon;
    private ImageView _attachmentIcon;
    private TextView _fromView;
    private TextView _subjectView;
    private TextView _bodyView;
    private TextView _dateView;
    private ImageView _externalDataIcon;
    private View _providerUnreadView;
    private ImageView _providerUnreadImageView;
    /**
     * Labels lying behind the cell on either side; one is visible at a time, chosen by swipe
     * direction.
     */
    private TextView _deleteCellLeft;
    private TextView _deleteCellRight;
    /**
     * True while the right-hand label is the visible one; lets onSwiped skip visibility changes
     * when the direction is unchanged.
     */
    private boolean _swipingFromRightToLeft;

    MessageViewHolder(Context context, View view, MessageService.IOnMessageSelectListener callback,
                      MessageService.MessageFolder folder) {
        super(view);

        _context = context;
        _callback = callback;

        _root = view.findViewById(R.id.wp_message_cell_root);
        _patientUnreadView = view.findViewById(R.id.wp_unread_view);
        _providerImageView = view.findViewById(R.id.wp_provider_image);
        _taskIcon = view.findViewById(R.id.wp_task_icon_view);
        _attachmentIcon = view.findViewById(R.id.wp_attachment_icon_view);
        _fromView = view.findViewById(R.id.wp_from_view);
        _subjectView = view.findViewById(R.id.wp_subject_view);
        _bodyView = view.findViewById(R.id.wp_body_view);
        _dateView = view.findViewById(R.id.wp_date_view);
        _externalDataIcon = view.findViewById(R.id.wp_external_data_icon);
        _providerUnreadView = view.findViewById(R.id.wp_provider_unread_view);
        _providerUnreadImageView = view.findViewById(R.id.wp_provider_unread_imageview);
        _deleteCellLeft = view.findViewById(R.id.wp_message_delete_cell_left);
        _deleteCellRight = view.findViewById(R.id.wp_message_delete_cell_right);

        // The whole item view takes taps and long presses, and this holder handles both.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // Tints the unread dot with the organization's branded color when a theme exists;
        // otherwise the layout's own color stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _patientUnreadView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(),
                    IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }
    }

    public View getRoot() {
        return _root;
    }

    // Moves the cell back to its resting horizontal position and redraws it.
    public void bringMessageCellToFront() {
        // Clears any horizontal translation left by a swipe.
        _root.setX(0f);
        _root.invalidate();
    }

    /**
     * A right-to-left swipe shows the right label and hides the left one; the opposite direction
     * does the reverse. For example, with the flag true, a call with true returns at once, while a
     * call with false flips both labels and clears the flag.
     */
    public void onSwiped(boolean swipingRightToLeft) {
        if (swipingRightToLeft) {
            if (_swipingFromRightToLeft) {
                // Don't waste energy swapping layouts if nothing changed.
                return;
            }

            _swipingFromRightToLeft = true;
            _deleteCellLeft.setVisibility(View.INVISIBLE);
            _deleteCellRight.setVisibility(View.VISIBLE);
        } else {
            if (!_swipingFromRightToLeft) {
                // Don't waste energy swapping layouts if nothing changed.
                return;
            }

            _swipingFromRightToLeft = false;
            _deleteCellLeft.setVisibility(View.VISIBLE);
            _deleteCellRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inbox cells show the sender and hide the provider unread marker. The unread dot color is
     * refreshed from the current organization context every time a cell is bound.
     */
    void setupInbox(Message message) {
        _providerUnreadView.setVisibility(View.GONE);
        _fromView.setText(message.getFrom().getFormattedName(_context));

        OrganizationContext orgContext = ContextProvider.get().getContext();
        if(orgContext != null && orgContext.getOrganization() != null) {
            IPETheme theme = orgContext.getOrganization().getTheme();
            _patientUnreadView.setBackgroundColor(theme.getBrandedColor(_context,
                    IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }

        if (ImageService.isProviderPhotosEnabled()) {
            _providerImageView.setProviderImage(message, message.getFrom().getFormattedName(_context));
            _providerImageView.setVisibility(View.VISIBLE);
        } else {
            _providerImageView.setVisibility(View.GONE);
        }

        // Unread messages get the headline style and a visible dot. Read ones get body style, and
        // the dot is INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (!message.getRead())
        {
            AndroidApi.setTextAppearance(_context, _fromView, R.style.WP_Text_Headline);
            _patientUnreadView.setVisibility(View.VISIBLE);
        }
        else
        {
            AndroidApi.setTextAppearance(_context, _fromView, R.style.WP_Text_Body);
            _patientUnreadView.setVisibility(View.INVISIBLE);
        }

        // The icon appears only while the message has an incomplete task, and it is tinted through
        // UiUtil.colorifyDrawable.
        if (message.getHasIncompleteTask()) {
            _taskIcon.setImageResource(R.drawable.wp_task_icon);
            UiUtil.colorifyDrawable(itemView.getContext(), _taskIcon.getDrawable());
            _taskIcon.setVisibility(View.VISIBLE);
        } else {
            _taskIcon.setVisibility(View.GONE);
        }

        // The fields common to both folders are filled last, after the folder-specific ones.
        setup(message);
    }

    /**
     * Sent cells show the recipient, and the photo lookup uses the recipient's plain name rather
     * than the formatted one. The patient unread dot is always GONE here; an unread message
     * instead shows the provider unread marker, tinted white.
     */
    void setupSent(Message message) {
        _patientUnreadView.setVisibility(View.GONE);
        _fromView.setText(message.getTo().getFormattedName(_context));

        if (ImageService.isProviderPhotosEnabled()) {
            _providerImageView.setProviderImage(message, message.getTo().getName());
            _providerImageView.setVisibility(View.VISIBLE);
        } else {
            _providerImageView.setVisibility(View.GONE);
        }

        if (!message.getRead()) {
            AndroidApi.setTextAppearance(_context, _fromView, R.style.WP_Text_Headline);
            _providerUnreadView.setVisibility(View.VISIBLE);
            _providerUnreadImageView.setColorFilter(ContextCompat.getColor(_context, R.color.wp_White));
        } else {
            AndroidApi.setTextAppearance(_context, _fromView, R.style.WP_Text_Body);
            _providerUnreadView.setVisibility(View.GONE);
        }

        // Sent cells never show the task icon.
        _taskIcon.setVisibility(View.GONE);

        setup(message);
    }

    private void setup(Message message) {
        // Stored for onClick and onLongClick.
        _message = message;

        String subject = message.getSubject();
        // Get body text.
        String body = MessageService.processMessage(_context, message.getBody(), null).toString();
        String date = dateInString(message.getDate());

        // A null or empty subject shows the no-subject placeholder string instead.
        if (!StringUtil.isNullOrEmpty(subject)) {
            _subjectView.setText(subject);
        } else {
            _subjectView.setText(R.string.wp_messages_no_subject);
        }

        // A null, empty or whitespace-only body is cleared. The view is hidden only when the 2016
        // PROVIDER_PHOTOS feature is unavailable; otherwise it stays in place as an empty line.
        if (!StringUtils.isNullOrWhiteSpace(body)) {
            _bodyView.setText(body);
            _bodyView.setVisibility(View.VISIBLE);
        } else {
            _bodyView.setText("");
            if (!Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS)) {
                _bodyView.setVisibility(View.GONE);
            }
        }

        // The external-data icon needs both the 2017 H2G_ENABLED feature and an external
        // organization on the message. Its content description names that organization for
        // accessibility.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) &&
                message.getOrganization().isExternal()) {
            _externalDataIcon.setVisibility(View.VISIBLE);
            _externalDataIcon.setContentDescription(_context.getString(R.string.wp_h2g_received_from,
                    message.getOrganization().getOrganizationName()));
        } else {
             _externalDataIcon.setVisibility(View.GONE);
        }

        if (message.getHasAttachments()) {
            _attachmentIcon.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.colorifyDrawable(itemView.getContext(), _attachmentIcon.getDrawable());
            _attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            _attachmentIcon.setVisibility(View.GONE);
        }

        _dateView.setText(date);

        // The message id is used as the cell's transition name.
        _root.setTransitionName(message.getId());

        // Setup the behind-the-message-cell views.
        _deleteCellLeft.setVisibility(View.INVISIBLE);
        _deleteCellRight.setVisibility(View.VISIBLE);
        _swipingFromRightToLeft = true;
        bringMessageCellToFront();

    }

    // Returns a string representing the date of this message
    private String dateInString(Date date) {
        return StringUtil.trimAndCapitalize(DateUtil.dateToString(_context, date, DateUtil.DateFormatType.RELATIVE));
    }

    @Override
    public void onClick(View view) {
        if (_message != null && _callback != null) {
            _callback.onMessageSelect(_message, _root);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true only when the press was handed to the listener; false leaves the long press
        // unconsumed.
        if (_message != null && _callback != null) {
            _callback.onMessageLongClicked(_message, this);
            return true;
        }

        return false;
    }
}
