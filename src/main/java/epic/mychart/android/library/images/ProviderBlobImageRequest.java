/*
 * Holds a provider ID and an optional organization and serializes them into the XML body that
 * ImageLoader posts to Shared/GetProviderBlobPhoto in the 2016 service namespace. A null
 * organization yields a request carrying only SerID.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;

import java.io.IOException;

/** Represents a request to the WP API for the blob image binary data of a specified provider. */
public class ProviderBlobImageRequest {
    private String _providerId;
    private OrganizationInfo _organization;

    /** Constructor */
    public ProviderBlobImageRequest(String providerId, OrganizationInfo organization) {
        super();
        _providerId = providerId;
        _organization = organization;
    }

    /**
     * Builds a GetProviderPhotoBlobRequest element with SerID first, then OrganizationID and
     * IsExternal when an organization is set.
     */
    public String getXml() throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("GetProviderPhotoBlobRequest");
        serializer.writeTag("SerID", _providerId);
        if(_organization != null) {
            serializer.writeTag("OrganizationID", _organization.getOrganizationID());
            // IsExternal is written as the text "true" or "false".
            serializer.writeTag("IsExternal", String.valueOf(_organization.isExternal()));
        }
        serializer.endTag("GetProviderPhotoBlobRequest");
        serializer.endDocument();
        return serializer.toString();
    }
}
