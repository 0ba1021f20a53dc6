/*
 * Fills the shared change-action row for one message-sent action. If the action has
 * single-recipient info, the title names the provider's type string, or a default wording when
 * that string is blank, and the details line names the provider. Otherwise a generic title is
 * shown and no details are returned, so the base class's bindView hides the details line.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MessageSentChangeAction;

public class ToDoChangeActionItemMessageSentViewHolder
        extends ToDoChangeActionItemViewHolder<MessageSentChangeAction>{

    public ToDoChangeActionItemMessageSentViewHolder(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getTitleText(Context context, MessageSentChangeAction messageSentChangeAction){
        if(messageSentChangeAction.isSingleRecipientInfoAvailable()) {

            // The type string is turned into a String here so the blank check below can test it.
            String singleProviderRecipientMessageTitle = messageSentChangeAction.getProvider().getTypeString(context).toString();

            // A null, empty or whitespace-only type string falls back to the default recipient
            // title, so the formatted title never has an empty slot.
            if(StringUtils.isNullOrWhiteSpace(singleProviderRecipientMessageTitle)){
                singleProviderRecipientMessageTitle = context.getResources().getString(R.string.wp_todo_change_message_sent_recipient_default_title);
            }

            return context.getResources().getString(R.string.wp_todo_change_message_sent_recipient_title, singleProviderRecipientMessageTitle);
        }
        else{
            return context.getResources().getString(R.string.wp_todo_change_message_sent_title);
        }
    }

    @Override
    public String getDetailsText(Context context, MessageSentChangeAction messageSentChangeAction){
        if(messageSentChangeAction.isSingleRecipientInfoAvailable()) {
            return context.getResources().getString(R.string.wp_todo_change_message_sent_detail, messageSentChangeAction.getProvider().getName());
        }
        else{
            // Returning null makes the base bindView set the details view to GONE.
            return null;
        }
    }

    @Override
    public Drawable getIcon(Context context, MessageSentChangeAction messageSentChangeAction) {
        return context.getDrawable(R.drawable.wp_icon_message_sent);
    }
}
