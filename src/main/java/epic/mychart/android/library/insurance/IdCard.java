/*
 * Holds an insurance ID card as an HTML string taken from the HTMLString element of the ID card
 * reply, which IdCardFragment renders in a WebView.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdCard implements IObject {
    private String htmlContent;

    public String getHtml() {
        return htmlContent;
    }

    public void parse(XmlPullParser xpp, String version) throws XmlPullParserException, IOException {
        int eventType;

        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                String nodeName = XmlUtil.getElementNameWithoutNamespace(xpp);
                // nextText is called on every start tag, so each child's text is consumed and only
                // the HTMLString value is kept. A repeated HTMLString overwrites the earlier one.
                String content = xpp.nextText();
                if (nodeName.equals("HTMLString")) {
                    this.htmlContent = content;
                }
            }
        } while (XmlUtil.checkParseLoop(xpp, eventType, version));
    }
}
