/*
 * Base for the login requests. It holds the username, the secret, an optional website name and an
 * encrypted-username flag. getXml writes them into one XML document, together with the device ID,
 * app ID and screen size. Each subclass supplies only the root element name and the name of the
 * secret's element through the two abstract hooks.
 */
package epic.mychart.android.library.general;

import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.ThisDevice;

import java.io.IOException;

/**
 * Class for making authentication requests.
 */
public abstract class AuthenticateRequest {

    final String _username;
    final String _authToken;
    final String _websiteName;
    /**
     * Written as the UsernameEncrypted tag in the form "true" or "false".
     */
    final boolean _usernameEncrypted;

    AuthenticateRequest(String username, String authToken, String websiteName, boolean usernameEncrypted) {
        _username = username;
        _authToken = authToken;
        _websiteName = websiteName;
        _usernameEncrypted = usernameEncrypted;
    }

    /**
     * Used for both the opening and the closing tag, so it must return the same name each time.
     */
    abstract String getAuthRequestRootTag();

    /**
     * Names the element that carries _authToken.
     */
    abstract String getAuthTokenTag();

    /**
     * Builds the XML for the authentication request
     *
     * @param namespace The namespace to write the XML to
     * @return The authentication request XML
     */
    public String getXml(CustomAsyncTask.Namespace namespace) throws IOException {
        //Creates a new xml serializer
        CustomXmlSerializer serializer = new CustomXmlSerializer(namespace);

        //Writes the top-level tag of the document
        serializer.startDocument();

        serializer.startTag(getAuthRequestRootTag());

        //Writes the user information to the XML
        serializer.writeTag("Username", _username);
        serializer.writeTag(getAuthTokenTag(), _authToken);
        serializer.writeTag("DeviceID", ThisDevice.id());
        // Non-branded builds send the fixed app ID "2".
        serializer.writeTag("AppID",  MyChartManager.isBrandedApp() ? MyChartManager.getAppId(): "2");
        // The website element is left out entirely when the name is null or only whitespace.
        if (!StringUtils.isNullOrWhiteSpace(_websiteName)) {
            serializer.writeTag("WebsiteName", _websiteName);
        }
        serializer.writeTag("ScreenWidth", "" + getScreenWidth());
        serializer.writeTag("ScreenHeight", "" + getScreenHeight());
        serializer.writeTag("UsernameEncrypted", Boolean.toString(_usernameEncrypted));

        serializer.endTag(getAuthRequestRootTag());

        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Reads the system display metrics, so the size reported is the whole display in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
