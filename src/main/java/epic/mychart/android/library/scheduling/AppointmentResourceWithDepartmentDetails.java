/*
 * Holds one appointment resource as a provider paired with its department, both filled from XML.
 * The constructor creates an empty Department and Provider, and parse hands each matching child
 * element to that object's own parse, so the getters never return null and keep returning the same
 * instances after parsing.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An appointment resource made up of a provider and the department details.
 */
public class AppointmentResourceWithDepartmentDetails implements IObject {
    private final Department _department;
    private final Provider _provider;

    public AppointmentResourceWithDepartmentDetails() {
        _department = new Department();
        _provider = new Provider();
    }

    @Override
    public void parse(XmlPullParser xpp, String parent) throws XmlPullParserException, IOException {
        // The first next() steps past the parent's start tag. A Department or Provider start tag
        // at any depth inside the parent is handed on, and a repeated one is parsed again into the
        // same instance.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(xpp);

                if (name.equals("Department")) {
                    _department.parse(xpp, "Department");
                }
                else if (name.equals("Provider")) {
                    _provider.parse(xpp, "Provider");
                }
            }
            eventType = xpp.next();
        }
    }

    public Department getDepartment() { return _department; }

    public Provider getProvider() { return _provider; }

}
