/*
 * Parses the allergies response by scanning events until endTag. When it finds an allergies
 * element, matched case-insensitively, it replaces its list with the Allergy objects that
 * XmlUtil.parseList builds. getAllergies returns that same list, which is empty if no such element
 * appears.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for parsing the GetAllergies web service response.
 *
 */
public class GetAllergiesResponse implements IObject {
    private ArrayList<Allergy> allergies;

    public GetAllergiesResponse(){
        allergies = new ArrayList<>();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int event = parser.next();

        while (XmlUtil.checkParseLoop(parser, event, endTag)) {
            //Only deal with start tags
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);

                // Clearing first means that if allergies elements repeat, only the last one's
                // items remain.
                if (tagName.equalsIgnoreCase("allergies")) {
                    allergies.clear();
                    allergies.addAll(XmlUtil.parseList(parser, "Allergy", "Allergies", Allergy.class).getObjectList());
                }
            }

            event = parser.next();
        }

    }

    public ArrayList<Allergy> getAllergies() {
        return allergies;
    }
}
