/*
 * Holds one organization's medication list, two flags (whether the list may be filtered and
 * whether the patient is admitted for med refill) and that organization's info. It is filled
 * either by parse, which walks XML events up to endTag and hands each known child element to a
 * setter, or by the Parcel constructor, which reads fields in the exact order writeToParcel writes
 * them. The medication list is one final instance that constructors and setMedications clear and
 * refill, so getMedications always returns that same list.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommunityMedication implements IParcelable
{
    /**
     * Created empty and never replaced, so getMedications never returns null; setMedications
     * copies elements into it instead of swapping the list.
     */
    private final List<Medication> _medications = new ArrayList<>();
    private boolean _possiblyFiltered;
    private OrganizationInfo _orgInfo;
    private boolean _admittedForMedRefill;

    public static final Parcelable.Creator<CommunityMedication> CREATOR = new Parcelable.Creator<CommunityMedication>()
    {
        @Override
        public CommunityMedication createFromParcel(Parcel in) { return new CommunityMedication(in); }

        @Override
        public CommunityMedication[] newArray(int size) { return new CommunityMedication[size]; }
    };

    public CommunityMedication()
    {
    }

    public CommunityMedication(Parcel in)
    {
        // Both flags travel as one two-element array, with index 0 for possiblyFiltered and index
        // 1 for admittedForMedRefill, as writeToParcel writes them; the read order of flags, then
        // medications, then org info must stay identical to the write order.
        boolean[] array = new boolean[2];
        in.readBooleanArray(array);
        _possiblyFiltered = array[0];
        _admittedForMedRefill = array[1];
        in.readTypedList(_medications, Medication.CREATOR);
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * Leaves admittedForMedRefill false; meds must not be null, since addAll on null throws, and
     * its elements are copied so later changes to the caller's list do not show here.
     */
    public CommunityMedication(List<Medication> meds, boolean possiblyFiltered, OrganizationInfo orgInfo)
    {
        _medications.clear();
        _medications.addAll(meds);
        _possiblyFiltered = possiblyFiltered;
        _orgInfo = orgInfo;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Moves past the current event before the loop, then reads one event per pass until
        // checkParseLoop ends it for endTag.
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Names are matched without namespace and lowercased, so "PossiblyFiltered" and
                // "possiblyfiltered" both match; elements not listed fall through with no action.
                switch (StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser)))
                {
                    case "possiblyfiltered":
                        // parseBoolean gives true only for the text "true" in any case; any other
                        // text, including empty, gives false.
                        setIsFiltered(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "medications":
                        setMedications(XmlUtil.parseList(parser, "Medication", "Medications", Medication.class).getObjectList());
                        break;
                    case "orginfo":
                        OrganizationInfo orgInfo = new OrganizationInfo();
                        orgInfo.parse(parser, "orgInfo");
                        setOrgInfo(orgInfo);
                        break;
                    case "isadmittedformedrefill":
                        setAdmittedForMedRefill(Boolean.parseBoolean(parser.nextText()));
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Flags, medications, then org info; the Parcel constructor relies on this order.
        boolean[] array = new boolean[2];
        array[0] = _possiblyFiltered;
        array[1] = _admittedForMedRefill;
        dest.writeBooleanArray(array);
        dest.writeTypedList(_medications);
        dest.writeParcelable(_orgInfo, flags);
    }

    public List<Medication> getMedications()
    {
        return _medications;
    }

    public boolean IsFiltered()
    {
        return _possiblyFiltered;
    }

    public void setIsFiltered(boolean possiblyFiltered)
    {
        _possiblyFiltered = possiblyFiltered;
    }

    public void setMedications(List<Medication> medications)
    {
        _medications.clear();
        _medications.addAll(medications);
    }

    public void setOrgInfo(OrganizationInfo orgInfo)
    {
        _orgInfo = orgInfo;
    }

    public OrganizationInfo getOrgInfo()
    {
        return _orgInfo;
    }

    public void setAdmittedForMedRefill(boolean admittedForMedRefill)
    {
        _admittedForMedRefill = admittedForMedRefill;
    }

    public boolean isAdmittedForMedRefill()
    {
        return _admittedForMedRefill;
    }
}
