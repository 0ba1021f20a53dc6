package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* The response from the GetMessageList WebService call.
*/

public class GetMessageListResponse implements IObject {
    private List<Message> messages = new ArrayList<>();
    private List<IncrementalLoadingTracker> nextMessagesFromCommunity = new ArrayList<>();
    /**
     * Stays null when the response has no LoadMore element, so callers can tell "not sent" apart
     * from false.
     */
    private Boolean loadMoreForAllOrgs = null;

    //region IObject Methods
    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(XmlPullParser xpp, String callingTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();

        while(XmlUtil.checkParseLoop(xpp, eventType, callingTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                // Tag names are lower-cased before the switch, so the server's casing of element
                // names does not matter.
                String tagName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));

                switch(tagName) {
                    case "messagelist":
                        // Clearing first means a repeated MessageList element replaces the earlier
                        // list instead of appending to it.
                        messages.clear();
                        messages.addAll((XmlUtil.parseList(xpp, "Message", "MessageList", Message.class)).getObjectList());
                        break;

                    case "nextmessagesmap":
                        nextMessagesFromCommunity.clear();
                        nextMessagesFromCommunity.addAll(XmlUtil.parseList(xpp, "IncrementalLoadingTracker", "nextMessagesMap", IncrementalLoadingTracker.class).getObjectList());
                        break;

                    case "loadmore":
                        // Boolean.valueOf yields true only for "true" in any case; empty or other
                        // text gives false.
                        loadMoreForAllOrgs = Boolean.valueOf(xpp.nextText());
                        break;

                    // Ignore unsupported tags.
                    default:
                        break;
                }
            }

            eventType = xpp.next();
        }
    }
    //endregion

    //region Getters
    public List<Message> getMessages() {
        return messages;
    }

    public List<IncrementalLoadingTracker> getNextMessagesFromCommunity() {
        return nextMessagesFromCommunity;
    }

    /**
     * Optional and only applicable to Community Connect (CC).  Contains an indicator specifying if
     * additional messages can be fetched for all CC orgs.
     * @return A Boolean indicating if more Community Connect messages can be loaded.
     */
    public Boolean getLoadMoreForAllOrgs() {
        return loadMoreForAllOrgs;
    }
    //endregion
}
