/*
 * Groups a relationship, a PCP type and a specialty for one role. It can be read from XML by
 * parse, mapped from JSON through Gson's SerializedName keys, or restored from a Parcel. parse
 * gives each matching child element to a new Category or PcpType, whose own parse loop consumes
 * that child's contents before this loop resumes. A field stays null if its element is absent, and
 * the two-argument constructor leaves mPcpType null.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoleInfo implements IParcelable {
    /**
     * Gson maps the JSON key "Relationship" to this field. The other two fields use "PCPType" and
     * "Specialty".
     */
    @SerializedName("Relationship")
    private Category mRelationship;

    @SerializedName("PCPType")
    private PcpType mPcpType;

    @SerializedName("Specialty")
    private Category mSpecialty;

    public RoleInfo() {}
    public RoleInfo(Category relationship, Category specialty) {
        mRelationship = relationship;
        mSpecialty = specialty;
    }

    /**
     * The order (relationship, PCP type, specialty) must mirror writeToParcel. A nested object
     * written as null comes back as null.
     */
    public RoleInfo(Parcel in){
        mRelationship = in.readParcelable(Category.class.getClassLoader());
        mPcpType = in.readParcelable(Category.class.getClassLoader());
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoleInfo> CREATOR = new Parcelable.Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(Parcel parcel) {
            return new RoleInfo(parcel);
        }

        @Override
        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed unchanged to each nested object's writeToParcel. A null field is
        // written as a null marker.
        dest.writeParcelable(mRelationship, flags);
        dest.writeParcelable(mPcpType, flags);
        dest.writeParcelable(mSpecialty, flags);
    }

    @Override
    public void parse(XmlPullParser parser, String parentName) throws XmlPullParserException, IOException
    {
        String firstElement;
        // Moves one event past the parent's start tag. The loop continues while
        // XmlUtil.checkParseLoop returns true for the current event and parentName.
        int eventType = parser.next();

        while(XmlUtil.checkParseLoop(parser, eventType, parentName))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Lowercased names are compared with lowercase literals, so "PCPType" and
                // "pcptype" both match. Other children are skipped.
                firstElement = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                if(firstElement.equals("relationship"))
                {
                    // The nested parser receives the element's name as its parentName, which its
                    // loop passes to XmlUtil.checkParseLoop. A repeated relationship element
                    // replaces the earlier object.
                    Category obj = new Category();
                    obj.parse(parser, "Relationship");
                    setRelationship(obj);
                }
                else if(firstElement.equals("pcptype"))
                {
                    PcpType obj = new PcpType();
                    obj.parse(parser, "PCPType");
                    setPcpType(obj);
                }
                else if(firstElement.equals("specialty"))
                {
                    Category obj = new Category();
                    obj.parse(parser, "Specialty");
                    setSpecialty(obj);
                }
            }
            eventType = parser.next();
        }
    }

    public Category getRelationship() {
        return mRelationship;
    }

    private void setRelationship(Category relationship) {
        mRelationship = relationship;
    }

    public PcpType getPcpType() {
        return mPcpType;
    }

    private void setPcpType(PcpType pcpType) {
        mPcpType = pcpType;
    }

    public Category getSpecialty() {
        return mSpecialty;
    }

    private void setSpecialty(Category specialty) {
        mSpecialty = specialty;
    }
}
