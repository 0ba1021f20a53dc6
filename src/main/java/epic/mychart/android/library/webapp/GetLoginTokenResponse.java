package epic.mychart.android.library.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that contains the response to a GetLoginTokenRequest, a request for a web session or a token for accessing a web application.
 */
public class GetLoginTokenResponse implements IParcelable, WebPageService.IMyChartUrlResponse {
    /**
     * getAllowedHosts returns this list itself, not a copy.
     */
    private final List<String> _allowedHosts = new ArrayList<>();
    private String _redirectURL = "";
    private boolean _isSSOPost;
    private final List<Parameter> _ssoParams = new ArrayList<>();
    private OrganizationInfo _organizationInfo;

    public GetLoginTokenResponse() { }

    /**
     * Creates a GetLoginTokenResponse object from a Parcel
     * @param in The parcel storing the data
     */
    public GetLoginTokenResponse(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: hosts, the SSO flag,
        // the redirect URL, then the SSO parameters.
        in.readStringList(_allowedHosts);
        boolean[] b = new boolean[1];
        // The array length must match the one-element array written by writeToParcel.
        in.readBooleanArray(b);
        _isSSOPost = b[0];
        _redirectURL = in.readString();
        in.readList(_ssoParams, Parameter.class.getClassLoader());
    }

    /**
     * Parse the XML into a GetLoginTokenResponse object
     * @param xpp The XmlPullParser that is parsing the response
     * @param rootName The name of the root of the XML data
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser xpp, String rootName) throws XmlPullParserException, IOException{
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, rootName)) {
            // Check for start tag.
            if (eventType == XmlPullParser.START_TAG) {
                // Element names are compared in lower case with Locale.US, so tag case does not
                // matter and matching does not depend on the device locale. Unknown elements are
                // skipped, and a repeated element overwrites the earlier value.
                switch (XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US)) {
                    case "ssoparams":
                        // Parse the list of SSO parameters.
                        setSsoParams(XmlUtil.parseList(xpp, "Parameter", "SSOParams", Parameter.class).getObjectList());
                        break;

                    case "redirecturl":
                        // A missing or empty value is stored as an empty string, never null.
                        String redirectUrl = xpp.nextText();
                        if (StringUtil.isNullOrEmpty(redirectUrl)) {
                            redirectUrl = "";
                        }
                        setRedirectURL(redirectUrl);
                        break;

                    case "allowedhosts":
                        // Parse the list of allowed hosts.
                        _allowedHosts.clear();
                        // The list is cleared above, so a later AllowedHosts element replaces the
                        // hosts rather than adding to them.
                        XmlUtil.parseStringArray(xpp, eventType, _allowedHosts, "AllowedHosts");
                        break;

                    case "organizationinfo":
                        OrganizationInfo info = new OrganizationInfo();
                        info.parse(xpp, "OrganizationInfo");
                        _organizationInfo = info;
                        break;

                    case "isssopost":
                        String isSSOPost = xpp.nextText();
                        // Boolean.valueOf is true only for "true" in any letter case. Any other
                        // text, including an empty value, gives false.
                        setSSOPost(StringUtil.isNullOrEmpty(isSSOPost) ? false : Boolean.valueOf(isSSOPost));
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Write the GetLoginTokenResponse to a Parcel
     *
     * @param parcel Parcel to write the GetLoginTokenResponse to.
     * @param i      Additional flags.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor.
        parcel.writeStringList(_allowedHosts);
        parcel.writeBooleanArray(new boolean[]{_isSSOPost});
        parcel.writeString(_redirectURL);
        parcel.writeList(_ssoParams);
    }

    /**
     * List of hosts to which the client app can navigate to using the web session or token.
     * @return List of allowed hosts
     */
    @Override
    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * Whether an SSO post is necessary.
     * @return Whether an SSO post is necessary.
     */
    @Override
    public boolean isSsoPost() {
        return _isSSOPost;
    }

    /**
     * Gets a URI-encoded string version of the SSO POST data, if present.
     * @return A URI-encoded string version of the SSO POST data, or an empty string if the SSO POST data isn't present.
     */
    @Override
    public String getUriEncodedSsoPostData(){
        // Returns an empty string when there are no SSO parameters.
        return Parameter.getUriEncodedSsoPostData(getSsoParams());
    }

    /**
     * Set whether an SSO post is necessary.
     * @param value Whether an SSO post is necessary.
     */
    private void setSSOPost(boolean value) {
        _isSSOPost = value;
    }

    /**
     * Gets the URL to which the user should be redirected.
     * @return redirectUrl The URL that a client app would want to redirect the user to.
     */
    public String getRedirectURL() {
        return _redirectURL;
    }

    /**
     * Set the URL to which the user should be redirected.
     * @param redirectURL URL to which the user should be redirected.
     */
    private void setRedirectURL(String redirectURL) {
        _redirectURL = redirectURL;
    }

    /**
     * If IsSSOPost is true, this will contain the base value pairs for your server proxy to build the request.
     * @return List of SSOParameters
     */
    public List<Parameter> getSsoParams() {
        return _ssoParams;
    }

    /**
     * Set the list of SSO parameters.
     * @param ssoParams If IsSSOPost is true, this will contain the base value pairs for your server proxy to build the request.
     */
    private void setSsoParams(List<Parameter> ssoParams) {
        // Copies into the final list instead of replacing it, so a list already returned by
        // getSsoParams sees the new contents.
        _ssoParams.clear();
        _ssoParams.addAll(ssoParams);
    }

    @Override
    public String getMyChartUrl() {
        // Returns the same value as getRedirectURL.
        return _redirectURL;
    }

    public OrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    public static final Parcelable.Creator<GetLoginTokenResponse> CREATOR = new Parcelable.Creator<GetLoginTokenResponse>() {
        @Override
        public GetLoginTokenResponse createFromParcel(Parcel in) {
            return new GetLoginTokenResponse(in);
        }

        @Override
        public GetLoginTokenResponse[] newArray(int size) {
            return new GetLoginTokenResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
