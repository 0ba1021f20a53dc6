/*
 * Parses the XML response that lists the organizations with access to a feature, collecting
 * OrganizationInfo entries found under the organizations element into a list that getOrganizations
 * returns.
 */
package epic.mychart.android.library.community;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object used for parsing the response for GetOrganizationsWithAccessToFeature web service call
 */
public class GetOrganizationsWithAccessToFeatureResponse implements IObject {

    /**
     * Starts empty and is never reassigned, so getOrganizations returns an empty list rather than
     * null when no organizations element appears.
     */
    private List<OrganizationInfo> _organizations = new ArrayList<>();

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {

        // Events are read until checkParseLoop signals the end tag; only start tags are examined,
        // and every other event is skipped.
        int event = parser.next();
        while (XmlUtil.checkParseLoop(parser, event, endTag)){

            String tagName = null;
            if(event == XmlPullParser.START_TAG){
                tagName = XmlUtil.getElementNameWithoutNamespace(parser);
            }

            if(tagName == null){
                event = parser.next();
                continue;
            }

            // The match ignores case, and a repeated organizations element replaces the earlier
            // list instead of appending to it.
            if(StringUtil.usLowerCase(tagName).equalsIgnoreCase("organizations")){

                _organizations.clear();
                _organizations.addAll(XmlUtil.<OrganizationInfo>parseList(parser, "OrganizationInfo",
                        "CommunityLinks", OrganizationInfo.class).getObjectList());
            }
            event = parser.next();
        }
    }

    public List<OrganizationInfo> getOrganizations() {
        return _organizations;
    }
}
