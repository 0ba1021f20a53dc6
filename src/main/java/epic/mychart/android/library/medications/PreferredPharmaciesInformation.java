/*
 * Reads a block of pharmacy preference settings from XML: a few yes/no flags, a list of preferred
 * pharmacies, a mailing address and whether to show a pickup date and time. `parse` walks the
 * child elements until `XmlUtil.checkParseLoop` reports the end of the parent tag, and stores each
 * recognised value as it is found. After parsing, the pharmacy list is set to an empty list if it
 * was still null. The getters mostly return the parsed values as they are, but
 * `shouldIncludeOwningPharmacy` also depends on the session's pharmacy filtering feature.
 */
package epic.mychart.android.library.medications;

import android.text.TextUtils;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferredPharmaciesInformation implements IObject
{
    /**
     * Starts as true, and so do the owning-pharmacy and pickup-date flags; each keeps that default
     * when its element is absent from the XML.
     */
    private boolean _allowFreeTextPharmacy = true;

    private boolean _includeOwningPharmacy = true;

    private boolean _integratedOnly;

    private ArrayList<Pharmacy> _preferredPharmacies;

    private String _mailingAddress;

    private boolean _showPickupDateTime = true;

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while(XmlUtil.checkParseLoop(parser, eventType, parentTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // The element name is lowercased with `Locale.US` so that matching ignores case;
                // for example, "IntegratedOnly" matches the "integratedonly" case below.
                String name = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch(name)
                {
                    case "allowfreetextpharmacy":
                        // `Boolean.parseBoolean` returns true only for "true" in any case, so an
                        // empty or unexpected value sets the flag to false rather than keeping the
                        // default.
                        _allowFreeTextPharmacy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "includeowningpharmacy":
                        _includeOwningPharmacy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "integratedonly":
                        _integratedOnly = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "preferredpharmacies":
                        // Each "Pharmacy" child of "PreferredPharmacies" is parsed by
                        // `Pharmacy.parse` into the list.
                        _preferredPharmacies = XmlUtil.parseList(parser, "Pharmacy", "PreferredPharmacies", Pharmacy.class).getObjectList();
                        break;
                    case "mailingaddress":
                        ArrayList<String> addressLines = new ArrayList<>();
                        XmlUtil.parseStringArray(parser, eventType, addressLines, "MailingAddress");
                        // The address lines are joined with newlines; for example, ["1 Main St",
                        // "Town"] becomes "1 Main St\nTown".
                        _mailingAddress = TextUtils.join("\n", addressLines);
                        break;
                    case "showpickupdatetime":
                        _showPickupDateTime = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }

            eventType = parser.next();
        }

        // When the XML has no "PreferredPharmacies" element, this ensures callers get an empty
        // list instead of null.
        if(_preferredPharmacies == null)
        {
            _preferredPharmacies = new ArrayList<>(0);
        }
    }

    public boolean shouldAllowFreeTextPharmacy()
    {
        return _allowFreeTextPharmacy;
    }

    public boolean shouldIncludeOwningPharmacy()
    {
        boolean isPharmacyFilteringAvailable = Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.PHARMACY_FILTERING);
        // This returns true only when the server flag is true and pharmacy filtering is not
        // available. For example, with the flag set to true and filtering available, the result is
        // false.
        return _includeOwningPharmacy && !isPharmacyFilteringAvailable;
    }

    public boolean isIntegratedOnly() { return _integratedOnly; }

    public ArrayList<Pharmacy> getPreferredPharmacies()
    {
        return _preferredPharmacies;
    }

    public String getMailingAddress()
    {
        return _mailingAddress;
    }

    public boolean getShowPickupDateTime()
    {
        return _showPickupDateTime;
    }

}
