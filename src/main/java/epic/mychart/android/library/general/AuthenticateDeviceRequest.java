package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.ThisDevice;

import java.io.IOException;

/**
 * Device-token login. It overrides getXml with its own tag order, a different non-branded AppID,
 * and no UsernameEncrypted tag.
 */
public class AuthenticateDeviceRequest extends AuthenticateRequest {

    public AuthenticateDeviceRequest(String username, String authToken, String websiteName) {
        // The username is always treated as unencrypted here.
        super(username, authToken, websiteName, false);
    }

    /**
     * Builds the XML for the authentication request
     *
     * @param namespace The namespace to write the XML to
     * @return The authentication request XML
     */
    @Override
    public String getXml(CustomAsyncTask.Namespace namespace) throws IOException {
        //Creates a new xml serializer
        CustomXmlSerializer serializer = new CustomXmlSerializer(namespace);

        //Writes the top-level tag of the document
        serializer.startDocument();

        serializer.startTag(getAuthRequestRootTag());

        //Writes the user information to the XML
        serializer.writeTag("Username", _username);
        // DeviceID comes before the token here, while the base class writes the token first.
        serializer.writeTag("DeviceID", ThisDevice.id());
        serializer.writeTag(getAuthTokenTag(), _authToken);
        // The non-branded AppID differs from the one the base class sends.
        serializer.writeTag("AppID", MyChartManager.isBrandedApp() ? MyChartManager.getAppId(): "EpicMyChart-Android");
        // A null, empty or whitespace-only website name leaves the tag out.
        if (!StringUtils.isNullOrWhiteSpace(_websiteName)) {
            serializer.writeTag("WebsiteName", _websiteName);
        }
        serializer.writeTag("ScreenWidth", "" + getScreenWidth());
        serializer.writeTag("ScreenHeight", "" + getScreenHeight());

        serializer.endTag(getAuthRequestRootTag());

        serializer.endDocument();

        return serializer.toString();
    }

    @Override
    String getAuthRequestRootTag() {
        return "AuthenticateDeviceRequest";
    }

    @Override
    String getAuthTokenTag() {
        return "AuthenticationToken";
    }

}
