/*
 * Reads a department's ID and scheduling instructions text from XML into two strings exposed
 * through getters; the setters are private, so parse is the only way the values change.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The scheduling instructions of a department.
 */
public class DepartmentInstruction implements IObject {
	private String ID;
	private String schedulingInstructions;

	public DepartmentInstruction() {}

	@Override
    public void parse(XmlPullParser xpp, String parent) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(xpp);

                // nextText reads the element's text content. A field whose element is missing
                // stays null, and a repeated element overwrites the earlier value.
                if (name.equals("ID")) {
                	setID(xpp.nextText());
                } else if (name.equals("SchedulingInstructions")) {
                	setSchedulingInstructions(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    public String getID() {
		return ID;
	}

	private void setID(String ID) {
		this.ID = ID;
	}

	public String getSchedulingInstructions() {
		return schedulingInstructions;
	}

	private void setSchedulingInstructions(String schedulingInstructions) {
		this.schedulingInstructions = schedulingInstructions;
	}

}
