/*
 * Holds an order's name, id, code type, procedure code and type as plain strings, filled from XML
 * by parse or rebuilt from a Parcel. Each field has a getter and setter with no checks, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Order implements IParcelable {

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    private String _name;
    private String _id;
    private String _codeType;
    private String _procedureCode;
    private String _type;

    public Order() {}

    /**
     * Reads the five strings in the order writeToParcel writes them; reordering either side shifts
     * every field into the wrong member.
     */
    public Order(Parcel p) {
        _name = p.readString();
        _id = p.readString();
        _codeType = p.readString();
        _procedureCode = p.readString();
        _type = p.readString();
    }

    public void setName(String value) {
        _name = value;
    }

    public String getName() {
        return this._name;
    }

    public void setId(String value) {
        _id = value;
    }

    public String getId() {
        return this._id;
    }

    public void setCodeType(String value) {
        _codeType = value;
    }

    public String getCodeType() {
        return this._codeType;
    }

    public void setProcedureCode(String value) {
        _procedureCode = value;
    }

    public String getProcedureCode() {
        return this._procedureCode;
    }

    public void setType(String value) {
        _type = value;
    }

    public String getType() {
        return this._type;
    }

    @Override
    public void parse(XmlPullParser xpp, String str) throws XmlPullParserException, IOException {
        // Walks events until checkParseLoop reports the end of the element named by str; tag names
        // are matched without namespace and ignoring case, and unknown tags are ignored.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, str)) {
            if (eventType == XmlPullParser.START_TAG) {
                String xmlTagName = XmlUtil.getElementNameWithoutNamespace(xpp);
                if (xmlTagName.equalsIgnoreCase("Name")) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the following next call moves past it.
                    this.setName(xpp.nextText());
                }
                // ObjectID (ID)
                else if (xmlTagName.equalsIgnoreCase("ObjectID")) {
                    this.setId(xpp.nextText());
                }
                // CodeType
                else if (xmlTagName.equalsIgnoreCase("CodeType")) {
                    this.setCodeType(xpp.nextText());
                }
                // ProcedureCode
                else if (xmlTagName.equalsIgnoreCase("ProcedureCode")) {
                    this.setProcedureCode(xpp.nextText());
                }
                // Type
                else if (xmlTagName.equalsIgnoreCase("Type")) {
                    this.setType(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_id);
        dest.writeString(_codeType);
        dest.writeString(_procedureCode);
        dest.writeString(_type);
    }
}
