/*
 * Parses an XML block of customer service settings, keeping only the topic list and skipping any
 * other elements until the end tag passed to parse. The list is final and owned here, and
 * getTopicList hands out that same list, so changes a caller makes to it show up in this object.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Customer service settings, holding the list of available topics
 */
public class CustomerServiceSettings implements IObject {

    private final ArrayList<CustomerServiceTopic> topicList = new ArrayList<>();

    public CustomerServiceSettings() {

    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        String name;
        int checkEvent = parser.next();

        while (XmlUtil.checkParseLoop(parser, checkEvent, endTag))
        {
            if (checkEvent == XmlPullParser.START_TAG) {
                // Element names are lowercased with the US locale, so the case label must stay
                // lowercase and a TopicList tag in any case matches it.
                name = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch(name)
                {
                    case "topiclist":
                        // Clearing first means a repeated topiclist element, or a second call to
                        // parse, replaces the topics instead of appending duplicates.
                        topicList.clear();
                        topicList.addAll(XmlUtil.parseList(parser, "TopicOption", "topiclist", CustomerServiceTopic.class).getObjectList());
                        break;
                }
            }
            checkEvent = parser.next();
        }
    }

    public ArrayList<CustomerServiceTopic> getTopicList()
    {
        return topicList;
    }
}
