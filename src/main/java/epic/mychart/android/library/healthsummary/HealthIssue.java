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
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Community Connect Health Issue
 *
 */
@SuppressWarnings("WeakerAccess")
public class HealthIssue implements IParcelable {

    private String _id;
    private Date _date;
    private String _name;
    private List<OrganizationInfo> _orgInfo;
    private List<HealthIssueCode> _codeList;
    private HealthIssueCode _primaryLinkingCode; // Contains the HealthIssueCode object that will be used to initialize the IE Education Context

    public HealthIssue(){
        // The date starts at epoch 0 rather than null, so an issue parsed without a date element
        // still has a non-null date.
        _date = new Date(0);
        _orgInfo = new ArrayList<>();
    }

    /**
     * Reads name, date, id, org info, code list and primary code flag, matching the order in
     * writeToParcel. Any change to one method must
     * be mirrored in the other.
     */
    public HealthIssue(Parcel in) {
        _name = in.readString();
        long date = in.readLong();
        if (date != -1) {
            _date = new Date(date);
        }
        _id = in.readString();
        _orgInfo = new ArrayList<>();
        in.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        _codeList = new ArrayList<>();
        in.readList(_codeList, HealthIssueCode.class.getClassLoader());
        if (in.readInt() == 1) {
            generatePrimaryCode();
        }
    }

    public void setId(String id) {
        _id = id;
    }

    public String getId(){
        return _id;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName(){
        return _name;
    }

    public void setDate(Date date) {
        _date = date;
    }

    public Date getDate(){
        return _date;
    }

    // region Inline Education

    public IInlineEducationSource getHealthIssueInlineEducationSource() {
        return new IInlineEducationSource()
        {
            // External issues qualify with a primary linking code or a name. Internal ones qualify
            // with an id or a name. The provider must also report the context available.
            // _primaryLinkingCode is set only by generatePrimaryCode, so until that runs an
            // external issue depends on its name.
            @Override
            public boolean hasEducationSource() {
                //External Health Issues should be considered inline-education eligible if they resolved into a primary code OR
                //    if the Health Issue had a valid, non-null/whitespace name
                if (isExternal()) {
                    if (_primaryLinkingCode == null && StringUtils.isNullOrWhiteSpace(getName())) {
                        return false;
                    }
                }

                else {
                    //Internal Health Issues need an ID or a name to perform the lookup
                    if (StringUtils.isNullOrWhiteSpace(getId()) && StringUtils.isNullOrWhiteSpace(getName())) {
                        return false;
                    }
                }

                return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }
            @Override
            public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
                //Two cases
                if ((!isExternal() && !StringUtils.isNullOrWhiteSpace(getId())) || (isExternal() && _primaryLinkingCode != null)) {
                    // 1. It is internal and has an IE ID OR
                    // 2. It is external and it resolved a Primary Linking Code
                    return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
                }

                //If neither of those cases are true, return keyword search as default
                return InlineEducationContextProvider.InlineEducationType.KEYWORD_DIAGNOSES;
            }

            @Override
            public String getInlineEducationContextID() {
                //Can be null or whitespace, up to caller to deal with this
                return getId();
            }

            @Override
            public String getInlineEducationSearchTerm() {
                //If name is null or whitespace, we have no search context
                if (StringUtils.isNullOrWhiteSpace(getName())) {
                    return "";
                }

                // For example, name "Asthma", code id "123" and system "SYS" give
                // "Asthma^123^SYS". Here the code is appended even for internal issues that have
                // an id.
                if (_primaryLinkingCode != null) {
                    // If we had a primary linking code, append it to the name with the two ^s for search term
                    return getName() + "^" + _primaryLinkingCode.getCodeId() + "^" + _primaryLinkingCode.getCodeSystem();
                }

                else {
                    //HealthSummaries post model change, we have two conditions we need to have a search term for
                    // 1. the health issue is external
                    // 2. Inline Education ID is whitespace, aka not present or empty

                    if (isExternal() || StringUtils.isNullOrWhiteSpace(getId())){
                       return getName();
                    }
                }

                //If not, it will be handled by the other options
                return "";
            }
        };
    }

    // endregion Inline Education

    public void setCodeList(List<HealthIssueCode> codeList){_codeList = codeList;}

    public void setOrgInfo(List<OrganizationInfo> orgInfo) { _orgInfo = orgInfo;}

    public List<OrganizationInfo> getOrgInfo(){return _orgInfo;}

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(_name);
        long date = (_date == null) ? -1 : _date.getTime();
        // -1 stands for a null date, and the Parcel constructor checks for it. The default
        // constructor's epoch date is written as 0.
        out.writeLong(date);
        out.writeString(_id);
        out.writeList(_orgInfo);
        out.writeList(_codeList);
        out.writeInt(_primaryLinkingCode != null ? 1 : 0);
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (XmlUtil.checkParseLoop(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);
                // Names are matched case-insensitively with US rules. "datenoted" and "date" both
                // set the date, so whichever comes later in the document wins.
                switch (tagName.toLowerCase(Locale.US)) {
                    case "orginfo":
                        setOrgInfo(XmlUtil.parseList(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getObjectList());
                        break;
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "datenoted":
                    case "date":
                        setDate(DateUtil.stringToDate(parser.nextText()));
                        break;
                    case "codelist":
                        setCodeList(XmlUtil.parseList(parser, "Code", "CodeList", HealthIssueCode.class).getObjectList());
                        break;
                }
            }

           event = parser.next();
        }
    }

    /**
     * Only the first organization decides. An empty list means internal.
     */
    public boolean isExternal() {
        if (getOrgInfo().size() > 0)
            return getOrgInfo().get(0).isExternal();
        return false;
    }

    /**
     * Iterates through the codeList until we find the first one that is valid for inline educcation
     */
    public void generatePrimaryCode() {
        // With no codes, or for an internal issue, the method returns early and any earlier
        // _primaryLinkingCode is left unchanged.
        if (_codeList == null || _codeList.size() == 0) {
            return;
        }
        if (!isExternal()) {
            return;
        }

        // The first code valid for content linking, in list order, is chosen. If none qualify,
        // _primaryLinkingCode keeps its previous value.
        for (HealthIssueCode code : _codeList) {
            if (code.isValidForContentLinking()) {
                _primaryLinkingCode = code;
                return;
            }
        }
    }

    public static final Parcelable.Creator<HealthIssue> CREATOR = new Parcelable.Creator<HealthIssue>() {
        public HealthIssue createFromParcel(Parcel in) {
            return new HealthIssue(in);
        }

        public HealthIssue[] newArray(int size) {
            return new HealthIssue[size];
        }
    };
}
