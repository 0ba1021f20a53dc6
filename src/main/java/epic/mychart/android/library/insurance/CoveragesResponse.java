/*
 * Parses the insurance coverages reply. When the Coverages element is reached, XmlUtil.parseList
 * reads its Coverage children into an ObjectList, and getCoverages exposes that list as an
 * ArrayList for InsuranceActivity.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CoveragesResponse implements IObject {
    private static final String ROOT_NODE = "Coverages";
    private static final String COVERAGE_NODE = "Coverage";

    private ObjectList<Coverage> coverages;

    public ArrayList<Coverage> getCoverages() {
        return this.coverages.getObjectList();
    }

    /**
     * Scans until XmlUtil.checkParseLoop ends the loop. Only a Coverages start tag triggers list
     * parsing, and other tags are stepped over without reading their text. If no Coverages element
     * appears, the field stays null.
     */
    public void parse(XmlPullParser xpp, String version) throws XmlPullParserException, IOException {
        int eventType;

        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG){
                String nodeName = XmlUtil.getElementNameWithoutNamespace(xpp);
                if (nodeName.equals(ROOT_NODE)){
                    coverages = XmlUtil.parseList(xpp, COVERAGE_NODE, ROOT_NODE, Coverage.class);
                }
            }
        } while (XmlUtil.checkParseLoop(xpp, eventType, version ));
    }
}
