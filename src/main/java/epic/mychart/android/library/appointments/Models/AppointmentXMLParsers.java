package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsing methods for the appointments object
 */

public class AppointmentXMLParsers
{
    /**
     * Parses the given xml feed to create and return an EVisit object.
     * @param xpp              The XmlPullParser that contains the appointment's XML
     * @param destinationXmlTag The tag string that is associated with this object.
     * @throws XmlPullParserException if something goes wrong while parsing the xml
     * @throws IOException if something goes wrong while parsing the xml
     * @return returns the EVisit object created
     */
    public static EVisit parseEVisit(XmlPullParser xpp, String destinationXmlTag)
            throws XmlPullParserException, IOException{
        // Unknown child elements are skipped; flags whose elements are absent keep whatever EVisit
        // starts with.
        EVisit eVisit = new EVisit();
        int eventType = xpp.next();
        while(XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag)){
            if(eventType == XmlPullParser.START_TAG){
                // Lowercased with Locale.US so tag matching ignores case regardless of device
                // locale.
                String name = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if(name.equals("reasonforvisit")){
                    eVisit.setReasonForVisit(xpp.nextText());
                }
                else if(name.equals("reasonforvisitid")){
                    eVisit.setReasonForVisitId(xpp.nextText());
                }
                else if(name.equals("hasresponsibleprovider")){
                    // Boolean.valueOf yields true only for "true" in any case; empty or other text
                    // gives false.
                    eVisit.setHasResponsibleProvider(Boolean.valueOf(xpp.nextText()));
                }
                else if(name.equals("hasunreadresponse")){
                    eVisit.setHasUnreadResponse(Boolean.valueOf(xpp.nextText()));
                }
                else if(name.equals("hasanyresponse")){
                    eVisit.setHasAnyResponse(Boolean.valueOf(xpp.nextText()));
                }
                else if(name.equals("hasdeletedresponse")){
                    eVisit.setHasDeletedResponse(Boolean.valueOf(xpp.nextText()));
                }
                else if(name.equals("isproviderinitiated")){
                    eVisit.setIsProviderInitiated(Boolean.valueOf(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
        return eVisit;
    }
}
