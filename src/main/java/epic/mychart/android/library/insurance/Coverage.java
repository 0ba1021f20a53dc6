/*
 * Holds one insurance coverage's ID, display name and member ID, filled in by parse from a pull
 * parser positioned inside a coverage element. CoveragesResponse passes Coverage.class to
 * XmlUtil.parseList to build its list, and InsuranceActivity reads the getters.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Coverage implements IObject {
    private String coverageID;
    private String displayName;
    private String memberID;

    public String getCoverageID() { return coverageID; }

    public String getDisplayName() { return displayName; }

    public String getMemberID() { return memberID; }

    /**
     * Reads events until XmlUtil.checkParseLoop ends the loop. At each start tag, nextText
     * consumes the element's text, so child elements must hold text only. Tags other than the
     * three known names are read and dropped. A repeated tag overwrites the earlier value, and a
     * tag that never appears leaves its field null.
     */
    public void parse(XmlPullParser xpp, String version) throws XmlPullParserException, IOException {
        int eventType;

        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                String nodeName = XmlUtil.getElementNameWithoutNamespace(xpp);
                String content = xpp.nextText();
                if (nodeName.equals("CoverageID")) {
                    this.coverageID = content;
                } else if (nodeName.equals("DisplayName")) {
                    this.displayName = content;
                } else if (nodeName.equals("MemberID")) {
                    this.memberID = content;
                }
            }
        } while (XmlUtil.checkParseLoop(xpp, eventType, version));
    }
}
