/*
 * Reads a campaigns reply from an XML pull parser and collects the CampaignCard items found under
 * a Campaigns element into a list that getCampaigns exposes. parse walks events until
 * XmlUtil.checkParseLoop reports that the calling tag has closed, and it hands each Campaigns
 * element to XmlUtil.parseList.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A response object for parsing the wrapping "Campaigns" node in the response
 */
public class GetCampaignsResponse implements IObject {

    /**
     * Starts empty and is never reassigned, so getCampaigns returns an empty list when parse has
     * not run or found no Campaigns element.
     */
    private List<CampaignCard> _campaigns = new ArrayList<>();
    public List<CampaignCard> getCampaigns() { return _campaigns; }

    @Override
    public void parse(XmlPullParser xpp, String callingTag) throws XmlPullParserException, IOException {
        int event = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, event, callingTag)) {
            String name;

            if (event == XmlPullParser.START_TAG) {
                name = XmlUtil.getElementNameWithoutNamespace(xpp);
                // Names are compared without namespace or case, and each Campaigns element clears
                // the list first, so only the last one's cards remain.
                if (name.equalsIgnoreCase("Campaigns")) {
                    _campaigns.clear();
                    ObjectList<CampaignCard> campaigns = XmlUtil.parseList(xpp, "CampaignCard", "Campaigns", CampaignCard.class);
                    _campaigns.addAll(campaigns.getObjectList());
                }
            }

            event = xpp.next();
        }
    }
}
