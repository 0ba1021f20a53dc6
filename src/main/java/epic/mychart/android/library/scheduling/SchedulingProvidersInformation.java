/*
 * Parses the result of a provider search for scheduling: whether scheduling is possible, an error
 * code, and the centers, departments and providers returned. parse fills fields from child
 * elements, then replaces any list the response lacked with an empty one. The setters are private,
 * so outside code can only read these values.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Scheduling providers information parsed from a server response.
 */
public class SchedulingProvidersInformation implements IObject {
	private boolean canSchedule;
	private ObjectList<Category> centers;
	private long error;
	private ObjectList<Department> departments;
	private ObjectList<Provider> providers;

	@Override
    public void parse(XmlPullParser xpp, String parent) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(xpp);

                if (name.equals("CanSchedule")) {
                	setCanSchedule(xpp.nextText());
                } else if (name.equals("Centers")) {
                	centers = XmlUtil.parseList(xpp, "Center", "Centers", Category.class);
                } else if (name.equals("Error")) {
                	setError(xpp.nextText());
                } else if (name.equals("SchedulingDepartments")) {
                	// The list items are named SchedulingDepartment and SchedulingProvider in the
                	// XML but are parsed into the shared Department and Provider model types.
                	departments = XmlUtil.parseList(xpp, "SchedulingDepartment", "SchedulingDepartments", Department.class);
                } else if (name.equals("SchedulingProviders")) {
                	providers = XmlUtil.parseList(xpp, "SchedulingProvider", "SchedulingProviders", Provider.class);
                }
            }
            eventType = xpp.next();
        }
        
        // Each missing list becomes empty, so callers need no null checks after parse. A list
        // element that appears twice keeps only the last one parsed.
        if (centers == null){
        	centers = new ObjectList<>(0);
        }
        
        if (departments == null){
        	departments = new ObjectList<>(0);
        }
        
        if (providers == null){
        	providers = new ObjectList<>(0);
        }
    }	
	
	public boolean canSchedule() {
		return canSchedule;
	}

	private void setCanSchedule(String canSchedule) {
		this.canSchedule = Boolean.parseBoolean(canSchedule);
	}

	public ObjectList<Category> getCenters() {
		return centers;
	}

	public long getError() {
		return error;
	}

	/**
	 * Non-numeric text falls back to 0 through the caught exception. For example, "42" gives 42,
	 * while "abc", an empty string, null or a number beyond the long range all give 0.
	 */
	private void setError(String error) {
		try {
			this.error = Long.parseLong(error);
		} catch (Exception e) {
			this.error = 0;
		}
	}

	public ObjectList<Department> getDepartments() {
		return departments;
	}

	public ObjectList<Provider> getProviders() {
		return providers;
	}

}
