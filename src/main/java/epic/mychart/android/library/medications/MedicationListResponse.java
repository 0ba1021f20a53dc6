/*
 * Reads the XML response to a medication list request into either a single flat list or
 * per-organization groups. parse walks start tags until XmlUtil.checkParseLoop stops it, and a
 * session feature flag decides how each tag is handled. With the flag off, the tags
 * "possiblyfiltered" and "medications" fill the filter flag and a flat medication list. With it
 * on, only "communitymedications" is read, and every medication in each group is tagged with its
 * group's organization.
 */
package epic.mychart.android.library.medications;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class defining what the XML response from a request for medications looks like
 */

public class MedicationListResponse implements IObject
{
    // Will show or note that results have been filtered.
    private boolean _possiblyFiltered;
    /**
     * Stays null unless a "medications" tag is parsed, so in community mode the medications are
     * reachable only through the community groups.
     */
    private ObjectList<Medication> _medications;
    private final List<CommunityMedication> _communityMedications = new ArrayList<>();

    @Override
    public void parse(XmlPullParser xpp, String version) throws XmlPullParserException, IOException
    {
        // Moves past the event the parser is on when parse is called, before tags are examined.
        int eventType = xpp.next();
        // The flag is read once per parse, so every tag in one response goes through the same
        // branch.
        boolean communityServer = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
        while (XmlUtil.checkParseLoop(xpp, eventType, version))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Names have their namespace prefix removed and are lowercased, so the case labels
                // match tags such as "Medications" whatever their case.
                String name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));
                if (communityServer)
                {
                    parseCommunityResponse(xpp, name);
                }
                else
                {
                    parseSingleOrgResponse(xpp, name);
                }
            }
            eventType = xpp.next();
        }
    }

    private void parseSingleOrgResponse(XmlPullParser xpp, String name) throws XmlPullParserException, IOException
    {
        switch(name)
        {
            case "possiblyfiltered":
                // Boolean.parseBoolean returns true only for "true" in any letter case; empty or
                // other text gives false.
                setIsFiltered(Boolean.parseBoolean(xpp.nextText()));
                break;
            case "medications":
                setMedications(XmlUtil.<Medication>parseList(xpp, "Medication", "Medications", Medication.class));
                break;
            default:
                break;
        }
    }

    private void parseCommunityResponse(XmlPullParser xpp, String name)
    {
        switch(name)
        {
            case "communitymedications":
                setCommunityMedications(XmlUtil.parseList(xpp, "CommunityMedication", "CommunityMedications", CommunityMedication.class).getObjectList());
                break;
            default:
                break;
        }
        // This runs after every start tag in community mode, not only after the community tag, and
        // reassigns the same organizations each time. That gives every medication the organization
        // whose isExternal result the refill status code checks.
        if (getCommunityMedications() != null)
        {
            for (CommunityMedication medsForOrg : getCommunityMedications())
            {
                OrganizationInfo orgInfo = medsForOrg.getOrgInfo();
                if (medsForOrg.getMedications() != null)
                {
                    for (Medication med : medsForOrg.getMedications())
                    {
                        med.setOrganization(orgInfo);
                    }
                }
            }
        }
    }

    public ObjectList<Medication> getMedications()
    {
        return _medications;
    }

    public boolean isFiltered()
    {
        return _possiblyFiltered;
    }

    public void setIsFiltered(boolean result)
    {
        _possiblyFiltered = result;
    }

    public void setMedications(ObjectList<Medication> values)
    {
        _medications = values;
    }

    public void setCommunityMedications(List<CommunityMedication> medications)
    {
        // The final list is cleared and refilled in place, so a list obtained earlier from the
        // getter sees the new contents, and a null argument throws from addAll.
        _communityMedications.clear();
        _communityMedications.addAll(medications);
    }

    public List<CommunityMedication> getCommunityMedications()
    {
        return _communityMedications;
    }
}
