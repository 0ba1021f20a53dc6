/*
 * Holds the detail text from a GetCampaignDetail reply. XmlUtil.parseObject builds it through
 * parse, and CampaignsService then reads the text.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetCampaignDetailResponse implements IObject {
    private String _campaignDetail = "";

    public void parse(XmlPullParser pullParser, String startTag) throws XmlPullParserException, IOException {
        int eventType = pullParser.next();
        while (XmlUtil.checkParseLoop(pullParser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elemName = XmlUtil.getElementNameWithoutNamespace(pullParser);

                // The name is matched ignoring case. If the element is missing, the detail stays
                // empty; if it is repeated, the last one wins.
                if (elemName.equalsIgnoreCase("campaigndetail")) {
                    _campaignDetail = pullParser.nextText();
                }
            }

            eventType = pullParser.next();
        }
    }

    /****************************
     * GETTERS
     ****************************/

    public String getCampaignDetail() {
        return _campaignDetail;
    }
}
