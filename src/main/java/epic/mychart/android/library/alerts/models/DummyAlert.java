/*
 * Mutable holder for one alert's raw values: key, type, patient index, count, persistence flag,
 * priority and an AlertInfo of option strings. The values arrive either from XML through parse,
 * which reads child elements until the closing element named by the caller, or from a Parcel;
 * Alert subclasses then read them through the getters in their constructors.
 */
package epic.mychart.android.library.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DummyAlert implements IParcelable {
    /**
     * Final, so it is set once per constructor: created empty by the no-argument constructor and
     * read from the Parcel by the other, while parse fills it in place.
     */
    private final AlertInfo _alertInfo;
    private int _count;
    private String _key;
    /**
     * Starts as NONE so an alert whose XML carries no type element still has a type for
     * writeToParcel to write.
     */
    private AlertType _alertType = AlertType.NONE;
    private int _patientIndex;
    private boolean _isPersistant = false;
    private int _priority = 0;

    public DummyAlert() {
        _alertInfo = new AlertInfo();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other would misread every later field.
     */
    public DummyAlert(Parcel in) {
        _count = in.readInt();
        _key = in.readString();
        _alertType = AlertType.fromInt(in.readInt());
        _patientIndex = in.readInt();
        _alertInfo = in.readParcelable(AlertInfo.class.getClassLoader());
        _isPersistant = in.readByte() != 0;
        _priority = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_count);
        dest.writeString(_key);
        dest.writeInt(_alertType.getTypeInt());
        dest.writeInt(_patientIndex);
        dest.writeParcelable(_alertInfo, flags);
        // The boolean is written as a byte, 1 for true and 0 for false, and read back as true for
        // any non-zero byte.
        dest.writeByte(_isPersistant ? (byte) 1 : 0);
        dest.writeInt(_priority);
    }

    public static final Parcelable.Creator<DummyAlert> CREATOR = new Parcelable.Creator<DummyAlert>() {
        @Override
        public DummyAlert createFromParcel(Parcel in) {
            return new DummyAlert(in);
        }

        @Override
        public DummyAlert[] newArray(int size) {
            return new DummyAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0; //Nothing special to note here
    }

    /**
     * Parses an {@link DummyAlert}.
     */
    public void parse(XmlPullParser xpp, String elementName) throws XmlPullParserException, IOException {
        // Moves past the current start tag first, then loops until XmlUtil.checkParseLoop stops at
        // the end of elementName; only start tags are examined, and other events, including
        // unrecognised tags, are simply stepped over.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are compared after XmlUtil removes the namespace and the name is
                // lowercased with a US locale, so "PatientIndex" and "patientindex" both match.
                String tagName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));
                switch (tagName) {
                    case "key":
                        _key = xpp.nextText();
                        break;
                    case "type":
                        String ns = xpp.getNamespace();
                        String alertType = xpp.nextText();

                        // The 2010 service namespace carries the alert type's name;
                        // other namespaces carry its numerical value.
                        if (!ns.equals(XmlUtil.getEpicNamespace(CustomAsyncTask.Namespace.MyChart_2010_Service))) {
                            _alertType = AlertType.fromInt(Integer.valueOf(alertType));
                        } else {
                            _alertType = AlertType.fromString(alertType);
                        }
                        break;
                    case "patientindex":
                        // The session's current patient index is passed to StringUtil.stringToInt
                        // as the default value.
                        _patientIndex = StringUtil.stringToInt(xpp.nextText(), Session.getPatientIndex());
                        break;
                    case "options":
                        // Hands the parser to AlertInfo, with "Options" as the element at which
                        // that parse should stop before this loop resumes.
                        _alertInfo.parse(xpp, "Options");
                        break;
                    case "count":
                        String countStr = xpp.nextText();
                        // A null or empty count element yields 0 rather than a parse error; "5"
                        // yields 5.
                        _count = (countStr == null || countStr.isEmpty()) ? 0 : Integer.parseInt(countStr);
                        break;
                    case "ispersistent":
                        // Boolean.valueOf treats only "true", in any letter case, as true; any
                        // other text, including "1", gives false.
                        _isPersistant = Boolean.valueOf(xpp.nextText());
                        break;
                    case "priority":
                        _priority = Integer.valueOf(xpp.nextText());
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Gets the number of "Things" that are associated with this {@link DummyAlert}.
     *
     * @return The count associated with this {@link DummyAlert}.
     */
    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        _count = count;
    }

    /**
     * Gets the Key associated with this {@link DummyAlert}.
     *
     * @return The key.
     */
    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    /**
     * Gets the {@link AlertType} associated with this {@link DummyAlert}.
     *
     * @return The {@link AlertType} for this {@link DummyAlert}.
     */
    public AlertType getAlertType() {
        return _alertType;
    }

    public void setAlertType(AlertType alertType) {
        _alertType = alertType;
    }

    public int getPatientIndex() {
        return _patientIndex;
    }

    public void setPatientIndex(int patientIndex) {
        _patientIndex = patientIndex;
    }

    /**
     * Gets the set of strings associated with this {@link DummyAlert}.
     *
     * @return A collection of all the strings in this {@link DummyAlert}.
     */
    public AlertInfo getAlertInfo() {
        return _alertInfo;
    }

    public boolean isPersistant() {
        return _isPersistant;
    }

    public void setPersistant(boolean persistant) {
        _isPersistant = persistant;
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(int priority) {
        _priority = priority;
    }
}
