/*
 * Picks the service name, namespace and request body for fetching preferred pharmacies, based on
 * whether the session has the pharmacy filtering feature. With the feature, the call goes to the
 * 2018 service and sends the medication order IDs as XML. Without it, the call goes to the 2012
 * service with no body.
 */
package epic.mychart.android.library.medications;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask.Namespace;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.Session;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Contains logic for getting the service and namespace specific to the pharmacy request.
 */
public class PreferredPharmaciesRequest
{
    private ArrayList<String> _medicationOrderIds;

    public PreferredPharmaciesRequest(ArrayList<String> medicationOrderIds)
    {
        _medicationOrderIds = medicationOrderIds;
    }

    public Namespace getNamespace()
    {
        if(Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.PHARMACY_FILTERING))
        {
            return Namespace.MyChart_2018_Service;
        }
        else
        {
            return Namespace.MyChart_2012_Service;
        }
    }

    public String getService()
    {
        if(Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.PHARMACY_FILTERING))
        {
            return "Medications/GetPreferredPharmacies";
        }
        else
        {
            return "preferredPharmacies";
        }
    }

    public String getXml()
    {
        // Only the 2018 namespace takes a body; for the older service, null means nothing is sent.
        if(!getNamespace().equals(Namespace.MyChart_2018_Service))
        {
            return null;
        }

        try
        {
            CustomXmlSerializer serializer = new CustomXmlSerializer(Namespace.MyChart_2018_Service);
            serializer.startDocument();

            serializer.startTag("PreferredPharmaciesRequest");
            serializer.startTag("MedicationOrders");

            // An empty ID list still produces an empty MedicationOrders element.
            for (String medicationId : _medicationOrderIds)
            {
                // Each order ID is wrapped in a MedicationForRefill element in the 2011 namespace,
                // nested inside the 2018 outer elements.
                serializer.startTag("MedicationForRefill", Namespace.MyChart_2011_Service);
                serializer.writeTag("OrderID", medicationId, Namespace.MyChart_2011_Service);
                serializer.endTag("MedicationForRefill", Namespace.MyChart_2011_Service);
            }

            serializer.endTag("MedicationOrders");
            serializer.endTag("PreferredPharmaciesRequest");
            serializer.endDocument();

            return serializer.toString();
        }
        catch(IOException ioex)
        {
            // A write failure also returns null, the same result as when no body is needed.
            return null;
        }
    }
}
