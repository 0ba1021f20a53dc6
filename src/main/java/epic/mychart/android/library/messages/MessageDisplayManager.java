package epic.mychart.android.library.messages;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the display strings of message participants.
 */
public final class MessageDisplayManager {

    /**
     * Holds only static helpers and is not meant to be created.
     */
    private MessageDisplayManager() {
    }

    /**
     * @param messageRecipient The recipient to get the name from.
     * @return The legal name of the recipient, or its name if no legal name is set.
     */
    public static String getNameForRecipientInMessageHeader(MessageRecipient messageRecipient) {
        String name;
        // A null, empty or whitespace-only legal name falls back to getName, which may itself be
        // null.
        if (!StringUtils.isNullOrWhiteSpace(messageRecipient.getLegalName())) {
            name = messageRecipient.getLegalName();
        } else {
            name = messageRecipient.getName();
        }

        return name;
    }

    /**
     * Builds a string containing a list of names.
     *
     * @param context the context from which to build the string
     * @param senders the senders to get the names from
     * @return a string containing the names
     */
    public static String getSelectedViewersNamesString(Context context, ArrayList<MessageViewer> senders) {
        String listSeparatorStr = CustomStrings.get(context,
                CustomStrings.StringType.ListSeparatorPrimary);

        // An empty sender list, or one with only blank names, gives "".
        StringBuilder senderNamesString = new StringBuilder("");
        boolean isFirst = true;

        for (MessageViewer sender : senders) {
            // Blank names are skipped, and a separator goes only between names that are kept. For
            // ["A", " ", "B"] the result is "A", separator, "B".
            if (!StringUtils.isNullOrWhiteSpace(sender.getName())) {
                if (!isFirst) {
                    senderNamesString.append(listSeparatorStr);
                }
                senderNamesString.append(sender.getName());
                isFirst = false;
            }
        }
        return senderNamesString.toString();

    }


    /**
     * Returns an array of strings containing the values to be displayed for THE given list of senders
     *
     * @param senders The senders to get the strings for.
     * @return The array of string values.
     */
    public static CharSequence[] getDisplayStringsForViewers(List<MessageViewer> senders) {
        // Unlike getSelectedViewersNamesString, no name is skipped. Index i always matches
        // senders.get(i), even when that name is null or blank.
        int numSenders = senders.size();
        CharSequence[] senderNames = new CharSequence[numSenders];
        for (int i = 0; i < senders.size(); i++) {
            senderNames[i] = senders.get(i).getName();
        }
        return senderNames;
    }

}
