/*
 * Parses the current health issues response by scanning events until endTag. At a
 * currenthealthissues element, in any case, it fills its list with HealthIssue objects read from
 * CurrentHealthIssue entries. Other tags are passed over, and the list stays empty if the element
 * is absent.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for parsing the GetCurrentHealthIssues web service response.
 *
 */
public class GetCurrentHealthIssuesResponse implements IObject {
    private ArrayList<HealthIssue> healthIssues;

    public GetCurrentHealthIssuesResponse(){
        healthIssues = new ArrayList<>();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // The first next() moves past the response's own start tag before the loop checks for
        // endTag.
        int event = parser.next();

        while (XmlUtil.checkParseLoop(parser, event, endTag)) {
            //Only deal with start tags
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);

                // Clearing and then calling addAll keeps the same list instance, so a list
                // obtained earlier from getHealthIssues sees the new contents.
                if (tagName.equalsIgnoreCase("currenthealthissues")) {
                    healthIssues.clear();
                    healthIssues.addAll(XmlUtil.parseList(parser, "CurrentHealthIssue", "CurrentHealthIssues", HealthIssue.class).getObjectList());
                }
            }

            event = parser.next();
        }

    }

    public ArrayList<HealthIssue> getHealthIssues() {
        return healthIssues;
    }
}
