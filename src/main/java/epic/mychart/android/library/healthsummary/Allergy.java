/*
 * Holds one allergy record. It is built either by parse from an XML element or by the Parcel
 * constructor, and writeToParcel writes it back out. The list adapter reads its name, reactions,
 * type and organizations for display. getAllergyInlineEducationSource exposes an education lookup
 * whose eligibility and search term depend on isExternal, the id and the name, and isExternal
 * looks only at the first organization entry.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Patient Allergy
 *
 */
@SuppressWarnings("WeakerAccess")
public class Allergy implements IParcelable {

    private Date _date;
    private String _name;
    private String _id;
    private List<OrganizationInfo> _orgInfo;
    /**
     * Starts as an empty list because the Parcel constructor fills it in place with
     * readStringList, and the adapter's subtitle calls size() on it.
     */
    private List<String> _reactions = new ArrayList<>();
    /**
     * Defaults to UNKNOWN so writeToParcel has a value to call getValue on when no type tag was
     * parsed.
     */
    private AllergyType _type = AllergyType.UNKNOWN;
    private String _updateComments;
    /**
     * Stays zero unless an updateStatus tag with non-blank text is parsed.
     */
    private int _updateStatus;

    public static final Parcelable.Creator<Allergy> CREATOR = new Parcelable.Creator<Allergy>() {
        public Allergy createFromParcel(Parcel in) {
            return new Allergy(in);
        }

        public Allergy[] newArray(int size) {
            return new Allergy[size];
        }
    };

    /**
     * _orgInfo starts empty, so isExternal returns false for a newly built allergy instead of
     * calling size() on null.
     */
    public Allergy() {
        _orgInfo = new ArrayList<>();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: date, name, reactions, id,
     * type, update comments, update status, organizations. Reordering one side without the other
     * shifts every later field.
     */
    public Allergy(Parcel in) {
        // -1 is the value writeToParcel writes for a null date, so in that case _date stays null.
        long date = in.readLong();
        if (date != -1) {
            _date = new Date(date);
        }
        _name = in.readString();
        in.readStringList(_reactions);
        _id = in.readString();
        // getType maps any code not in the enum to UNKNOWN, so an unexpected value never fails
        // here.
        _type = AllergyType.getType(in.readInt());
        _updateComments = in.readString();
        _updateStatus = in.readInt();
        _orgInfo = in.createTypedArrayList(OrganizationInfo.CREATOR);
    }

    public void setDate(Date date) {
        _date = date;
    }

    public Date getDate(){
        return _date;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName(){
        return _name;
    }

    public void setOrgInfo(List<OrganizationInfo> orgInfo) {
        _orgInfo = orgInfo;
    }

    public List<OrganizationInfo> getOrgInfo(){
        return _orgInfo;
    }

    public void setReactions(List<String> reactions) {
        _reactions = reactions;
    }

    public List<String> getReactions(){
        return _reactions;
    }

    public AllergyType getAllergyType() {
        return _type;
    }

    public IInlineEducationSource getAllergyInlineEducationSource() {
      return new IInlineEducationSource()
        {
            // External allergies need a non-blank name, and internal ones need a non-blank id or
            // name. Once that passes, eligibility depends on whether the provider reports the
            // ALLERGIES context as available.
            @Override
            public boolean hasEducationSource() {
                //If the Allergy is external and Name is empty, it will not have content
                if (isExternal()) {
                    if (StringUtils.isNullOrWhiteSpace(getName())) {
                        return false;
                    }
                }
                else {
                    //If the Allergy is internal and Id AND Name is empty, it will not have content
                    if (StringUtils.isNullOrWhiteSpace(_id) && StringUtils.isNullOrWhiteSpace(getName())) {
                        return false;
                    }
                }

                return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }
            @Override
            public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
                return InlineEducationContextProvider.InlineEducationType.ALLERGIES;
            }

            @Override
            public String getInlineEducationContextID() {
                return _id;
            }

            // Returns the name only when it is non-blank and either the allergy is external or the
            // id is blank. For example, an internal allergy with id "A1" and name "Peanut" gives
            // an empty string, while getInlineEducationContextID still returns "A1".
            @Override
            public String getInlineEducationSearchTerm() {
                //If name is null or whitespace, we have no search context
                if (StringUtils.isNullOrWhiteSpace(getName())) {
                    return "";
                }
                else {
                    //HealthSummaries post model change, we have two conditions we need to have a search term for
                    // 1. the allergy is external
                    // 2. Inline Education ID is whitespace, aka not present or empty

                    if (isExternal() || StringUtils.isNullOrWhiteSpace(_id)){
                        return getName();
                    }
                }
                //If not it will be handled by the other options
                return "";
            }
        };
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Moves past the opening tag and loops until XmlUtil.checkParseLoop reaches endTag.
        // Element names are lower-cased and stripped of their namespace, so matching ignores case
        // and prefix, and unlisted tags fall through to the next event.
        int event = parser.next();
        while (XmlUtil.checkParseLoop(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                switch (StringUtils.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser))) {
                    case "date":
                        setDate(DateUtil.stringToDate(parser.nextText()));
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "orginfo":
                        setOrgInfo(XmlUtil.parseList(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getObjectList());
                        break;
                    case "reactions":
                        ArrayList<String> reactions = new ArrayList<>();
                        XmlUtil.parseStringArray(parser, event, reactions, "Reactions");
                        setReactions(reactions);
                        break;
                    case "id":
                        _id = parser.nextText();
                        break;
                    case "type":
                        String type = parser.nextText();
                        // Blank type or status text keeps the default. Non-numeric text makes
                        // Integer.valueOf throw a NumberFormatException out of parse.
                        if (!StringUtils.isNullOrWhiteSpace(type)) {
                            _type = AllergyType.getType(Integer.valueOf(type));
                        }
                        break;
                    case "updatecomments":
                        _updateComments = parser.nextText();
                        break;
                    case "updatestatus":
                        String status = parser.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(status)) {
                            _updateStatus = Integer.valueOf(status);
                        }
                        break;
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // A null date is written as -1, which the Parcel constructor turns back into null.
        long date = (_date == null) ? -1 : _date.getTime();
        out.writeLong(date);
        out.writeString(_name);
        out.writeStringList(_reactions);
        out.writeString(_id);
        // Writes the enum's own numeric value, not its ordinal, and getType maps it back on read.
        out.writeInt(_type.getValue());
        out.writeString(_updateComments);
        out.writeInt(_updateStatus);
        // Written last to match createTypedArrayList at the end of the Parcel constructor.
        out.writeTypedList(_orgInfo);
    }

    /**
     * Returns whether this is a non-community access item
     */
    public boolean isExternal() {
        // Only the first organization decides. For example, [external, internal] counts as
        // external, and an empty list counts as not external.
        if (getOrgInfo().size() > 0)
            return getOrgInfo().get(0).isExternal();
        return false;
    }
}
