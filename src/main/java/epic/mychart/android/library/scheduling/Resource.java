/*
 * Groups the provider, department and center Categories that identify one scheduling resource, and
 * moves them between XML and a Parcel. The default constructor makes three empty Categories that
 * parse fills from Provider, Department and Center child elements. toXML writes them back under a
 * Resource element, and the Parcel constructor and writeToParcel rebuild and flatten the same
 * three fields.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A representation of a Resource for scheduling, made up of a provider, a department and a center.
 */
public class Resource implements IParcelable {

    private final Category provider;
    private final Category department;
    private final Category center;

    public Resource() {
        provider = new Category();
        department = new Category();
        center = new Category();
    }

    /**
     * Reads the three Categories in the same order writeToParcel writes them: provider,
     * department, center. Changing either order would swap fields. Category's class loader is
     * passed so the Parcelable objects can be recreated.
     */
    public Resource(Parcel in) {
        ClassLoader loader = Category.class.getClassLoader();
        provider = in.readParcelable(loader);
        department = in.readParcelable(loader);
        center = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(center, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(XmlPullParser xpp, String parent) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(xpp);

                // Elements other than these three are ignored, though the loop still walks through
                // their children.
                if (name.equals("Provider")) {
                    provider.parse(xpp, "Provider");
                } else if (name.equals("Department")) {
                    department.parse(xpp, "Department");
                } else if (name.equals("Center")) {
                    center.parse(xpp, "Center");
                }
            }
            eventType = xpp.next();
        }
    }

    public Category getProvider() {
        return provider;
    }

    public Category getDepartment() {
        return department;
    }

    public Category getCenter() {
        return center;
    }

    /**
     * Appends an opening Resource element, then each Category written under its own element name
     * with ID as the key element, then the closing tag. The element order matches the Parcel
     * order, but parse matches by name and does not rely on it.
     */
    public void toXML(StringBuilder builder) {
        // Build the resource element
        builder.append(XmlUtil.writeParent("Resource"));
        provider.toXML("Provider", "ID", builder, false);
        department.toXML("Department", "ID", builder, false);
        center.toXML("Center", "ID", builder, false);
        builder.append(XmlUtil.closeParent("Resource"));
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

}
