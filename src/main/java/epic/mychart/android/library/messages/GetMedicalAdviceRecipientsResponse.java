/*
 * Parses a medical advice recipients response from XML into two parts: a settings object and a
 * header string. The settings element is handed to MedicalAdviceSettings.parse with "Settings" as
 * its end tag, while the header is read as the element's text. The constructor fills both with
 * defaults, so the getters return a non-null settings object and an empty header when the response
 * lacks those elements.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object containing the medical advice settings and the medical advice header
 */
public class GetMedicalAdviceRecipientsResponse implements IObject {
    private MedicalAdviceSettings _settings;
    private String _medicalAdviceHeader;

    public GetMedicalAdviceRecipientsResponse() {  
        _settings = new MedicalAdviceSettings();
        _medicalAdviceHeader = "";
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String name;
        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Names are lowercased with the US locale, so the case labels must stay lowercase;
                // Settings or MedicalAdviceHeader tags in any case match them.
                name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                switch(name)
                {
                    case "settings":
                        // The instance built in the constructor is reused, so a second settings
                        // element is parsed into that same object rather than into a new one.
                        _settings.parse(parser, "Settings");
                        break;

                    case "medicaladviceheader":
                        _medicalAdviceHeader = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /** Get the medical advice settings
     *
     * @return The medical advice settings
     */
    public MedicalAdviceSettings getSettings() { return _settings; }

    /** Get the medical advice header
     *
     * @return The medical advice header text
     */
    public String getMedicalAdviceHeader() { return _medicalAdviceHeader; }
}
