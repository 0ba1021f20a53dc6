package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.custominterfaces.IServiceStreamWriter;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.CustomSslSocketFactory;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuthenticateDeviceRequest;
import epic.mychart.android.library.general.AuthenticatePasswordRequest;
import epic.mychart.android.library.general.AuthenticateRequest;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.AuthenticateTokenRequest;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.personalize.LegacyPersonalizeService;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.PatientDataSourceService;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.TicketTimer;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/** A class that can be used to send/receive data over HTTP using URLConnections. */
public final class DataConnector
{
    private static final int POST_BACKGROUND_TIMEOUT = 300000; //5 minute timeout
    private static final int CONNECTION_TIMEOUT = 30000; // 30 seconds to connect

    private static final String REPORT_ADDRESS = "ReportAddress";
    private static final String CONNECTION_TEST_TIMEOUT = "ConnectionTestTimeout";

    private static final String USER_AGENT_HEADER_KEY = "User-Agent";

    private static final String CONTENT_TYPE_PROPERTY_KEY = "Content-Type";

    private static final String DEVICE_ID = "X-Epic-DeviceID";
    private static final String WEBSITE_NAME = "X-Epic-WebsiteName";
    /**
     * Every call on this instance writes to this one CallInformation. A call's results must be
     * read before the next call on the same instance replaces or clears them.
     */
    private final CallInformation _info = new CallInformation();

    public static final String PHONEBOOK = "https://directory-primary.example/mychart/orginfo.xml"; //The primary phonebook url, absolutely necessary
    private static final String PHONEBOOK_BACKUP = "https://directory-backup.example/mychart/orginfo.xml"; //The backup phonebook, a second attempt in case the primary one is unreachable

    public DataConnector(final String method)
    {
        _info.setMethod(method);
    }

    /**
     * Attempts to retrieve an object from a MyChart service.
     *
     * @param serviceName The name of the service to get information from.
     * @param patientIndex The index of the patient requesting the information.
     * @param params The parameters to be sent to the server, or null if no parameters need to be sent.
     */
    final void getFromService(final String serviceName, final int patientIndex, final String[] params, final CustomAsyncTask.Namespace namespace)
    {
        final URL url = getURL(serviceName, patientIndex, params, namespace);
        getFromURL(url, true);
    }

    /**
     * Attempts to retrieve an object from a MyChart service.
     *
     * @param serviceName The name of the service to get information from.
     * @param params The parameters to be sent to the server, or null if no parameters need to be sent.
     */
    private void getFromService(final String serviceName, final String[] params, final CustomAsyncTask.Namespace namespace)
    {
        getFromService(serviceName, Session.getPatientIndex(), params, namespace);
    }

    /**
     * Attempts to retrieve an object from a MyChart service.
     *
     * @param serviceName The name of the service to get information from.
     * @param patientIndex The index of the patient requesting the information.
     */
    private void getFromService(final String serviceName, final int patientIndex, final CustomAsyncTask.Namespace namespace)
    {
        getFromService(serviceName, patientIndex, null, namespace);
    }

    private void getFromURL(final URL url, final boolean sendAuthHeader, int connectionTimeoutMillis)
    {
        // A null URL makes no request and records nothing. Any URL error was already recorded when
        // the URL was built.
        if (url == null)
        {
            return;
        }
        // Any negative value selects the 30-second default. Zero passes through, which
        // HttpURLConnection treats as no timeout at all.
        connectionTimeoutMillis = connectionTimeoutMillis >= 0 ? connectionTimeoutMillis : CONNECTION_TIMEOUT;
        final HttpURLConnection connection = setUpConnection(url, sendAuthHeader, connectionTimeoutMillis);
        if (connection != null)
        {
            try
            {
                connection.setDoInput(true);
                connection.setDoOutput(false);
                handleResponse(connection);
            }
            catch (final Throwable ex)
            {
                _info.setException(ex);
            }
            finally
            {
                connection.disconnect();
            }
        }
    }

    private void getFromURL(final URL url, final boolean sendAuthHeader)
    {
        getFromURL(url, sendAuthHeader, CONNECTION_TIMEOUT);
    }

    /**
     * Attempts to retrieve information from the given URL.
     *
     * @param address The address of the object to get.
     */
    void getFromURL(final String address, final int connectionTimeoutMillis)
    {
        try
        {
            final URL url = new URL(address);
            getFromURL(url, false, connectionTimeoutMillis);
        }
        catch (final MalformedURLException ex)
        {
            _info.setException(ex);
        }
    }

    /**
     * Attempts to retrieve information from the given URL.
     *
     * @param address The address of the object to get.
     */
    private void getFromURL(final String address)
    {
        getFromURL(address, -1);
    }

    /**
     * Attempts to send an object to a MyChart service.
     *
     * @param serviceName The name of the service to send information to.
     * @param body The body of the post message to send the service.
     * @param patientIndex The index of the patient requesting the information.
     */
    final void postToService(final String serviceName, final String body, final int patientIndex, final CustomAsyncTask.Namespace namespace)
    {
        postToService(serviceName, body, null, patientIndex, namespace);
    }

    /**
     * Attempts to send an object to a MyChart service.
     *
     * @param serviceName The name of the service to send information to.
     * @param body The body of the post message to send the service.
     * @param patientIndex The index of the patient requesting the information.
     */
    final void postToService(final String serviceName, final String body, final String urlToPostTo, final int patientIndex, final CustomAsyncTask.Namespace namespace)
    {
        final URL url = getUrl(urlToPostTo, serviceName, patientIndex, null, namespace);
        postStringToURL(url, body, true, null);
    }

    /**
     * Attempts to send an object to a MyChart service.
     *
     * @param serviceName The name of the service to send information to.
     * @param body The body of the post message to send the service.
     */
    public final void postToService(final String serviceName, final String body, final CustomAsyncTask.Namespace namespace)
    {
        // Patient index -1 leaves the patient segment out of the address and uses the default web
        // services URL.
        postToService(serviceName, body, CustomAsyncTask.NO_PATIENT_INDEX, namespace);
    }

    /**
     * Posts data to MyChart web services with an extended network timeout meant for operations occurring in the background.
     * @param urlToPostTo The url to post the object to. If not provided, the Web Services URL will be used.
     * @param deviceId The ID of this device
     * @param serviceName The name of the service to send information to.
     * @param body The body of the post message to send the service.
     */
    public final void postBackground(final String urlToPostTo, final String deviceId, final String serviceName, final String body, final CustomAsyncTask.Namespace namespace)
    {
        final URL url = getUrl(urlToPostTo, serviceName, CustomAsyncTask.NO_PATIENT_INDEX, null, namespace);
        final Map<String, String> properties = new HashMap<>();
        properties.put(DEVICE_ID, deviceId);
        // 300000 ms is 5 minutes. Only the device ID header is added, and no Authorization header
        // is sent.
        postStringToURL(url, body, false, properties, POST_BACKGROUND_TIMEOUT);
    }

    /**
     * Sends the parameter string to the server defined by the parameter url.
     */
    private void postStringToURL(final URL url, final String postString, final boolean sendAuthHeader, final Map<String, String> customHeaders)
    {
        postStringToURL(url, postString, sendAuthHeader, customHeaders, CONNECTION_TIMEOUT);
    }

    /**
     * Sends the parameter string to the server defined by the parameter url.
     */
    private void postStringToURL(final URL url, final String postString, final boolean sendAuthHeader,
                                 final Map<String, String> customHeaders, final int connectionTimeout)
    {
        final HttpURLConnection connection = setUpConnection(url, sendAuthHeader, connectionTimeout);
        if (connection != null)
        {
            DataOutputStream wr = null;
            try
            {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Streams the body in chunks instead of buffering it to learn its length. This and
                // every request property must be set before getOutputStream, which opens the
                // connection; after that, HttpURLConnection rejects header changes.
                connection.setChunkedStreamingMode(0); //A chunk length of 0 means the default chunk length is used

                connection.setRequestProperty(CONTENT_TYPE_PROPERTY_KEY, "text/xml");
                //Set custom headers
                if (customHeaders != null)
                {
                    for (Map.Entry<String, String> headerEntry : customHeaders.entrySet())
                    {
                        // Custom headers are applied after Content-Type, so a custom Content-Type
                        // entry replaces "text/xml".
                        connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                    }
                }
                connection.setRequestMethod("POST");

                wr = new DataOutputStream(connection.getOutputStream());
                wr.write(StringUtil.getBytes(postString));
                handleResponse(connection);
            }
            catch (final Throwable ex)
            {
                _info.setException(ex);
            }
            finally
            {
                GenericUtil.closeCloseable(wr);
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the parameter string to the server defined by the parameter url, without the authorization header.
     */
    final void postStringToURL(final String url, final String postString, final HashMap<String, String> customHeaders)
    {
        try
        {
            final URL urlConnection = new URL(url);
            postStringToURL(urlConnection, postString, false, customHeaders);
        }
        catch (final MalformedURLException ex)
        {
            _info.setException(ex);
        }
    }

    /**
     * A method for posting a stream to the MyChart servers. Must be used with a custom writer object
     * that implements IServiceStreamWriter, which handles the actual writing to the connection input stream.
     */
    void postStreamToService(final String serviceName, final IServiceStreamWriter writer, final int patientIndex, final CustomAsyncTask.Namespace namespace)
    {
        HttpURLConnection connection;
        try
        {
            final URL url = getURL(serviceName, patientIndex, null, namespace);
            connection = setUpConnection(url, true);
        }
        catch (final Exception e)
        {
            _info.setException(e);
            return;
        }

        if (connection != null)
        {
            try
            {
                //Set up the connection for use
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setChunkedStreamingMode(0); //A chunk length of 0 means the default chunk length is used
                connection.setRequestMethod("POST");
                connection.setRequestProperty(CONTENT_TYPE_PROPERTY_KEY, "text/xml");

                //Let the writer write the body to the outputstream
                DataOutputStream dos = null;
                // A writer failure is recorded but does not stop the call. The stream is still
                // closed and the server response still read, and handleResponse may then update
                // _info with what the server returned.
                try
                {
                    dos = new DataOutputStream(connection.getOutputStream());
                    writer.writeToOuputStream(dos);
                }
                catch (final Throwable ex)
                {
                    _info.setException(ex);
                }
                finally
                {
                    // Closing the stream ends the chunked body before the response is read.
                    GenericUtil.closeCloseable(dos);
                }

                //Handles the response from the server
                handleResponse(connection);
            }
            catch (final Throwable ex)
            {
                _info.setException(ex);
            }
            finally
            {
                connection.disconnect();
            }
        }
    }

    /**
     * A method for posting a stream to the MyChart servers. Must be used with a custom writer object
     * that implements IServiceStreamWriter, which handles the actual writing to the connection input stream.
     */
    public void postStreamToService(String serviceName, IServiceStreamWriter writer, CustomAsyncTask.Namespace namespace)
    {
        postStreamToService(serviceName, writer, CustomAsyncTask.NO_PATIENT_INDEX, namespace);
    }

    /**
     * Attempts to get information from given urls.
     *
     * @param urls The different urls to try and get information from.
     */
    private void getFromURLs(final String[] urls)
    {
        if (urls == null)
        {
            return;
        }
        // Starts at -1 so the do/while body can increment before use. The first address is always
        // tried, so callers must pass at least one. Each attempt clears _info, so only the last
        // attempt's response or exception remains. The loop stops at the first OK response.
        int i = -1;
        do
        {
            _info.clear();
            i++;
            getFromURL(urls[i]);
        } while (!_info.isResponseOk() && i + 1 < urls.length);
    }

    /**
     * Attempts to get an image from the given url.
     */
    final void getImageFromUrl(final String url, final int width, final int height)
    {
        getImageFromUrl(url, width, height, null);
    }

    private void getImageFromUrl(final String url,
            final int width,
            final int height,
            final CustomBitmapFactory.DecodedBitmap previouslyCreatedBitmap)
    {
        getImageFromUrl(url, width, height, previouslyCreatedBitmap, false);
    }

    private void getImageFromUrl(final String url,
            final int width,
            final int height,
            final CustomBitmapFactory.DecodedBitmap previouslyCreatedBitmap,
            final boolean retryCreateBitmap)
    {
        _info.setUrl(url);
        //Set up the connection
        URL imageUrl;
        try
        {
            imageUrl = new URL(url);
        }
        catch (final MalformedURLException ex)
        {
            _info.setException(ex);
            return;
        }

        //Try to get the data and process it into an image
        HttpURLConnection connection = null;
        BufferedInputStream iStream = null;
        // Starts as the previous result so the retry check below still sees it if the request
        // throws before decoding.
        CustomBitmapFactory.DecodedBitmap bitmap = previouslyCreatedBitmap;
        try
        {
            // Images do not go through setUpConnection. They get no read timeout and no
            // Authorization header, only the user-agent headers and the custom SSL factory.
            connection = (HttpURLConnection) imageUrl.openConnection();
            setSSLFactory(connection);
            connection.setDoInput(true);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            addUserAgentStringHeader(connection);
            connection.connect();
            // The stream is read through a 16 KB buffer (16 * 1024 bytes).
            iStream = new BufferedInputStream(connection.getInputStream(), 16 * 1024);
            bitmap = CustomBitmapFactory.decodeBitmapStream(iStream, width, height, previouslyCreatedBitmap);

            // A null decode is turned into an exception so it is recorded like a network failure.
            if (bitmap == null)
            {
                throw new Exception("Image could not be decoded");
            }

            if(bitmap.hasBitmap())
            {
                _info.setResult(bitmap.getBitmap());
                _info.setAllFromResult("goodResult", true);
            }
        }
        catch (final Exception ex)
        {
            _info.setException(ex);
        }
        finally
        {
            GenericUtil.closeCloseable(iStream);
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        //The bitmap was only sampled, so try once more with the sample size, then give up
        if (bitmap != null && bitmap.hasSampleSize() && !bitmap.hasBitmap())
        {
            if (retryCreateBitmap)
            {
                _info.setException(new Exception("Image could not be decoded"));
            }
            else
            {
                getImageFromUrl(url, width, height, bitmap, true);
            }
        }
    }

    /** Tries to retrieve the phonebook from the MyChart servers. */
    final void getPhonebook()
    {
        //See if we have a phonebook that is still within date
        boolean storePhonebook = false;
        long time = 0;
        String url;
        if (WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)
        {
            url = Storage.getUserSettingString(MyChartManager.sPrefKeyCustomServer);
        }
        else
        {
            url = Storage.getUserSettingString(MyChartManager.sPrefKeyPhoneBook);
        }

        // The cached phonebook is used only when no custom or configured phonebook URL is set and
        // the cache has not expired.
        if (StringUtils.isNullOrWhiteSpace(url) && !phonebookIsExpired())
        {
            final String backupPhoneBook = Storage.getApplicationString("Preference_Phonebook_XML", "");
            _info.setAllFromResult(backupPhoneBook, true);
            _info.setUrl("epicmychart://utilies/DataConnector/getPhonebook");
        }

        //If we couldn't get the backup phonebook (didn't try, failed, whatever...), get the actual phonebook
        if (StringUtils.isNullOrWhiteSpace(_info.getResponseString()))
        {
            getPhoneBookFromURL(url);
            final String phonebook = _info.getResponseString();

            //If we weren't successful, fail
            if (!_info.isResponseOk() || _info.isException() || StringUtil.isNullOrEmpty(phonebook))
            {
                // On failure _info is left as getFromURLs set it, so the caller sees the status or
                // exception of the last attempt.
                return;
            }

            //Otherwise, remember to store the phonebook data
            storePhonebook = true;
            // This is the fetch time. The cache expiry stored below is this value plus one hour.
            time = new Date().getTime();
        }

        //If that didn't get us anything, fail
        if (StringUtils.isNullOrWhiteSpace(_info.getResponseString()))
        {
            return;
        }

        //Otherwise, parse/store the phonebook result from the CallInformation
        try
        {
            // The parse result must be placed in _info before
            // storeReportAddressAndConnectionTimeout, which reads it back as an ObjectList of
            // WebServer.
            _info.setResult(XmlUtil.parseList(XmlUtil.getParser(_info.getResponseString()), "WebServer", "ArrayOfWebServer", WebServer.class));
        }
        catch (final XmlPullParserException e)
        {
            _info.setException(e);
            return;
        }

        //Store phonebook data.
        storeReportAddressAndConnectionTimeout();
        // Only phonebooks fetched from the default directory addresses are cached. Results from a
        // configured URL are not. The entry expires one hour later.
        if (storePhonebook && StringUtils.isNullOrWhiteSpace(url))
        {
            Storage.setApplicationString("Preference_Phonebook_XML", _info.getResponseString());
            Storage.setApplicationLong("Preference_Phonebook_Inst", time + Constants.PHONEBOOK_OFFSET_IN_MILLI);
        }
    }

    public final void login(final String username,
                            final String password,
                            final String websiteName,
                            final boolean isProxyLogin,
                            final String orgId,
                            final boolean hasRedirected)
    {
        login(username, password, websiteName, isProxyLogin, orgId, hasRedirected, false, false);
    }

    public final void login(final String username, final String password, final String websiteName, final boolean isProxyLogin, final String orgId, final boolean hasRedirected, final boolean isUsernamePassword, final boolean usernameEncrypted)
    {
        URL loginUrl;
        String loginXml;

        try
        {
            String methodName;
            AuthenticateRequest loginRequest;
            CustomAsyncTask.Namespace namespace;

            // Proxy logins post a password request to the 2010 service, username/password logins
            // post a device request to the 2015 service, and all other logins post a token request
            // to the 2016 service. Only the last case is marked as a SAML login below.
            if (isProxyLogin)
            {
                methodName = "authenticate";
                loginRequest = new AuthenticatePasswordRequest(username, password, websiteName);
                namespace = CustomAsyncTask.Namespace.MyChart_2010_Service;
            }
            else if (isUsernamePassword)
            {
                methodName = "auth/device/authenticate";
                loginRequest = new AuthenticateDeviceRequest(username, password, websiteName);
                namespace = CustomAsyncTask.Namespace.MyChart_2015_Service;
            }
            else
            {
                methodName = "token/authenticate";
                loginRequest = new AuthenticateTokenRequest(username, password, websiteName, usernameEncrypted);
                namespace = CustomAsyncTask.Namespace.MyChart_2016_Service;
            }

            loginXml = loginRequest.getXml(namespace);
            loginUrl = getURL(methodName, CustomAsyncTask.NO_PATIENT_INDEX, null, namespace);
        }
        catch (final Exception ex)
        {
            // Any failure while building the request or URL ends the login as a server error
            // before anything is sent.
            _info.setResult(AuthenticationService.LoginResult.LoginServerError);
            _info.setException(ex);
            return;
        }

        //Keep the website name in session while authenticating
        Session.add("keep_websitename", websiteName);

        //Make the call to the service
        postStringToURL(loginUrl, loginXml, false, null);

        //Handle the response
        if (!_info.isResponseOk())
        {
            _info.setResult(handleLoginError());
            return;
        }

        //Make sure we have a good response
        final String response = _info.getResponseString();
        if (StringUtils.isNullOrWhiteSpace(response))
        {
            _info.setResult(AuthenticationService.LoginResult.LoginServerError);
            return;
        }

        //The response was good, parse it into an AuthenticateResponse
        final AuthenticateResponse authResponse = XmlUtil.parseObject(response, "AuthenticateResponse", AuthenticateResponse.class);

        //The AuthenticateResponse is null, something is wrong
        if (authResponse == null)
        {
            _info.setResult(AuthenticationService.LoginResult.LoginServerError);
            return;
        }

        //The AuthenticateResponse wants us to log in to the Home Url
        if (authResponse.getStatus() == AuthenticationService.LoginResult.RedirectToHome && !hasRedirected)
        {
            //Set the redirect home URL
            MyChartManager.setRedirectToHomeUrl(authResponse.getHomeUrl());
            login(username, password, websiteName, isProxyLogin, orgId, true, isUsernamePassword, usernameEncrypted);

            return;
        }

        //The AuthenticateResponse actually was a valid login, store the data
        if (authResponse.getStatus() == AuthenticationService.LoginResult.Success || authResponse.getStatus() == AuthenticationService.LoginResult.PasswordExpired)
        {
            // If we have PasswordExpired, we need to ensure that we have the correct feature set to redirect to a password reset, otherwise treat it like an expired password
            if (authResponse.getStatus() == AuthenticationService.LoginResult.PasswordExpired && (authResponse.getAvailable2017Features() & AuthenticateResponse.Available2017Features.PASSWORD_SERVICES.getValue()) != AuthenticateResponse.Available2017Features.PASSWORD_SERVICES.getValue())
            {
                _info.setResult(authResponse.getStatus());
                return;
            }

            // Checked before Session.clear, so a read-only server leaves any existing session in
            // place.
            if (authResponse.isReadOnly())
            {
                //Don't allow user to logon if this is a read only server.
                _info.setResult(AuthenticationService.LoginResult.ReadOnlyServer);
                return;
            }

            // On the redirected pass the home URL was already set before the repeat call.
            if (!hasRedirected)
            {
                //Set the redirect home URL
                MyChartManager.setRedirectToHomeUrl(authResponse.getHomeUrl());
            }

            //Encrypt the Ticket into sTicket
            authResponse.encryptTicket();

            //Clear off any leftover userData, as we are now in a new session
            Session.clear();
            CustomAsyncTask.sIsLoggingOut = false;

            //Set the user in session
            Session.add("keep_user", authResponse);

            //We clear the session, but add this anyway to get around NPE
            Session.add("keep_auditLog", new AuditLog());

            //This is used for logging in with username + password and token
            if (usernameEncrypted && !StringUtils.isNullOrWhiteSpace(authResponse.getAuthUsername()))
            {
                Session.add("keep_sPatientUsername", authResponse.getAuthUsername());
            }
            else
            {
                Session.add("keep_sPatientUsername", username);
            }

            //Let the UI know that this was a SAML login
            Session.add("keep_userloggedinwithsaml", !isProxyLogin && !isUsernamePassword);

            // If user logged in via SAML, store the IdP Type
            if (Session.isSamlLogin())
            {
                WebServer.setAuthenticatedWithSaml(orgId);
            }

            Session.add("keep_communityconsentstatus",authResponse.getCommunityConsentStatus());

            // Store the website name again, as the session was cleared
            Session.add("keep_websitename", websiteName);

            //Handles additional response information
            handleAuthResponse(authResponse, orgId);
        }
        else if (authResponse.getStatus() == AuthenticationService.LoginResult.Failed)
        {
            // Reached only for a Failed status. Whether a reset can be offered depends on the
            // organization having a non-blank password recovery URL.
            WebServer server = MyChartManager.getOrganization();
            if (authResponse.canRedirectToPasswordReset())
            {
                if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryURL()))
                {
                    _info.setResult(AuthenticationService.LoginResult.MaxAttemptsExceededCanResetPassword);
                }
                else
                {
                    _info.setResult(AuthenticationService.LoginResult.MaxAttemptsExceededCannotResetPassword);
                }
            }
            else
            {
                if (authResponse.maxPasswordResetTriesReached())
                {
                    _info.setResult(AuthenticationService.LoginResult.IncorrectPasswordCannotResetPassword);
                }
                else
                {
                    _info.setResult(authResponse.getStatus());
                }
            }
        }
        else
        {
            //Any other login result, just let the LoginResult handle it
            _info.setResult(authResponse.getStatus());
        }
    }

    /** Retrieves an instance of T. */
    public final <T extends IObject> void getObject(final String serviceName, final String[] params, final Class<T> cls, final String rootTitle, final CustomAsyncTask.Namespace namespace)
    {
        getFromService(serviceName, params, namespace);
        handleObject(cls, rootTitle);
    }

    /** Retrieves an instance of T. */
    public final <T extends IObject> void getObject(final String serviceName, final String[] params, final Class<T> cls, final String rootTitle, final int patientIndex, final CustomAsyncTask.Namespace namespace)
    {
        getFromService(serviceName, patientIndex, params, namespace);
        handleObject(cls, rootTitle);
    }

    private <T extends IObject> void handleObject(final Class<T> cls, final String rootTitle)
    {
        //Makes sure we have a reasonable response, if not do nothing and let the caller of this method deal with the issue
        final String reply = _info.getResponseString();
        if (!_info.isResponseOk() || StringUtils.isNullOrWhiteSpace(reply))
        {
            return;
        }

        //Otherwise, get the information we want from the response
        final T object = XmlUtil.parseObject(reply, rootTitle, cls);
        _info.setResult(object);
    }

    /** Retrieves an ObjectList of T. */
    public final <T extends IObject> void getList(final String serviceName, final String[] params, final Class<T> cls, final String rootTitle, final CustomAsyncTask.Namespace namespace, final int patientIndex)
    {
        //Get the reply
        getFromService(serviceName, patientIndex, params, namespace);
        final String reply = _info.getResponseString();
        //Makes sure we have a reasonable response
        if (!StringUtils.isNullOrWhiteSpace(reply) && _info.isResponseOk())
        {
            //Get the information we want from the response
            final ObjectList<T> object = XmlUtil.parseList(reply, rootTitle, cls);
            _info.setResult(object);
        }
    }

    /**
     * Retrieves the organization-specific strings.
     * The resulting xml looks like ... [ <dict> <key>ConnectButtonText</key> <string>Show Results</string> ... </dict> ] and
     * gets put into a HashMap where the key key is the Map key and the value part is the Map value.
     */
    void getCustomStrings(final String serviceName, String customKey, final CustomAsyncTask.Namespace namespace, String[] params)
    {
        getFromService(serviceName, CustomAsyncTask.NO_PATIENT_INDEX, params, namespace);
        final String reply = _info.getResponseString();
        //Make sure we have a good response
        if (_info.isResponseOk() && !StringUtils.isNullOrWhiteSpace(reply))
        {
            //Get the map kept in custom strings, so the parsed values are stored in it
            Map<String, String> currentStrings = CustomStrings.getStrings(customKey);

            //Parse the xml. All string values are stored in the correct map
            XmlUtil.parseMap("dict", "key", "string", reply, currentStrings);
        }
    }

    /**
     * Retrieves the organization-specific branding configuration and sets it in MyChartBrandingConfiguration.
     * This is the primary method for retrieving branding
     */
    void loadBrandingConfiguration(final String brandingUrl)
    {
        //Use the server path lookup if it is available
        if (Session.isFeatureAvailable2020(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP))
        {
            //Fetch branding paths from the server
            final String currentLanguageString = LocaleUtil.getLanguageString();
            final String pathLookupUrl = MyChartBrandingConfiguration.BrandingPaths.getLookupRequestUrl(brandingUrl,currentLanguageString);

            postStringToURL(pathLookupUrl, "", null);
            String brandingPathResponse = _info.getResponseString();

            MyChartBrandingConfiguration.BrandingPaths paths;
            if (_info.isResponseOk() && !StringUtils.isNullOrWhiteSpace(brandingPathResponse))
            {
                final Gson gson = GsonUtil.getGson();
                try
                {
                    paths = gson.fromJson(brandingPathResponse, MyChartBrandingConfiguration.BrandingPaths.class);
                    String branding_css_string = loadBrandingCSS(brandingUrl, paths.getBrandingCSSRelativePath());
                    MyChartBrandingConfiguration.initialize(brandingUrl, currentLanguageString, paths, branding_css_string);
                    Session.add("keep_acordexlicense", paths.hasAcordexLicense());
                }
                catch (JsonSyntaxException | JsonIOException e)
                {
                    MyChartBrandingConfiguration.initialize(brandingUrl, currentLanguageString, null, null);
                }
            }
            else
            {
                MyChartBrandingConfiguration.initialize(brandingUrl, currentLanguageString, null, null);
            }

        }
        else
        {
            //Get MyChart Standard paths
            String currentLanguageString = LocaleUtil.getLanguageString();
            MyChartBrandingConfiguration.BrandingPaths paths = new MyChartBrandingConfiguration.BrandingPaths(currentLanguageString);
            String branding_css_string = loadBrandingCSS(brandingUrl, paths.getBrandingCSSRelativePath());
            // At most one fallback is tried. If the en-US CSS is also missing, initialization goes
            // ahead with null CSS.
            if (StringUtils.isNullOrWhiteSpace(branding_css_string) && !StringUtils.isEqual("en-US", currentLanguageString))
            {
                //If branding file is not found in language fallback to "en-US"
                currentLanguageString = "en-US";
                paths = new MyChartBrandingConfiguration.BrandingPaths(currentLanguageString);
                branding_css_string = loadBrandingCSS(brandingUrl, paths.getBrandingCSSRelativePath());
            }
            MyChartBrandingConfiguration.initialize(brandingUrl, currentLanguageString, paths, branding_css_string);
        }
    }

    /**
     * Helper method for loading the CSS text content for the associated branding
     * */
    private String loadBrandingCSS(String brandingUrl, String relativeCSSPath)
    {
        // Cleared first so an earlier response in _info, such as the path lookup reply, cannot be
        // returned as CSS. A malformed address leaves _info empty, so null is returned.
        _info.clear();
        URL brandingCSSUrl = null;
        try
        {
            brandingCSSUrl = new URL(brandingUrl + relativeCSSPath);
        }
        catch (MalformedURLException e)
        {
            // Not anything we can meaningfully recover from here if an error happens
            e.printStackTrace();
        }
        if(brandingCSSUrl != null)
        {
            getFromURL(brandingCSSUrl, true);
        }
        String css_response = _info.getResponseString();
        if (_info.isResponseOk() && !StringUtils.isNullOrWhiteSpace(css_response))
        {
            return css_response;
        }
        return null;
    }


    /**
     * Handles the rest of a successful authenticate response.
     *
     * @param authResponse The AuthenticateResponse
     * @param orgId The ID of the organization logged in to.
     */
    private void handleAuthResponse(final AuthenticateResponse authResponse, final String orgId)
    {
        //Get the LoginAccess from the authResponse, and add that to session
        Session.add("login_status", authResponse.getStatus());

        //Users can not be fully authenticated here...
        Session.getUser().setIsFullyAuthenticated(false);

        //Copy the ticket into session
        Session.add("keep_sTicket", authResponse.getTicket());

        //Set up the TermsConditionsEnum value, to determine the number of times a user is shown the organizations terms and conditions
        Session.add("keep_login_termsconditions", TermsConditionsEnum.valueOf(authResponse.getShowTermsConditions().toUpperCase(Locale.US)));

        //Retrieve RxRefill Value
        Session.add("Keep_allowRxRefill", authResponse.isAllowRxRefill());

        //Get the available features from the service response, and add those to the session
        Session.add("keep_features2011", authResponse.getAvailable2011Features());
        Session.add("keep_features2012", authResponse.getAvailable2012Features());
        Session.add("keep_features2013", authResponse.getAvailable2013Features());
        Session.add("keep_features2014", authResponse.getAvailable2014Features());
        Session.add("keep_features2015", authResponse.getAvailable2015Features());
        Session.add("keep_features2016", authResponse.getAvailable2016Features());
        Session.add("keep_features2017", authResponse.getAvailable2017Features());
        Session.add("keep_features2018", authResponse.getAvailable2018Features());
        Session.add("keep_features2019", authResponse.getAvailable2019Features());
        Session.add("keep_features2020", authResponse.getAvailable2020Features());
        Session.add("keep_features2021", authResponse.getAvailable2021Features());

        Session.add("keep_showNonProductionWarning", authResponse.shouldShowNonProductionWarning());
        Session.add("keep_finlandEnv", authResponse.isFinlandEnv());

        Session.add("keep_isUsingBluetoothBeacons", authResponse.isUsingBluetoothBeacons());

        // Retrieve 2FA status
        if (authResponse.TwoFactorStatus() != null)
        {
            Session.add("keep_status", authResponse.TwoFactorStatus());
            Session.add("keep_allowed", authResponse.getTwoFactorAllowedDestinations());
            Session.add("keep_trusted", authResponse.allowTrustedDevices());
        }

        // Determine encryption method used for ticket sent via authenticate services
        if(authResponse.getSelectedEncryptionMethod() != null) {
            int method = authResponse.getSelectedEncryptionMethod().getValue();
            Session.add("keep_selectedMethod", String.valueOf(method));
        }
        else
        {
            int method = TicketEncryption.TicketEncryptionMethod.NoEncryption.getValue();
            Session.add("keep_selectedMethod", String.valueOf(method));
        }

        //Set the timeouts
        IdleTimer.setTimeoutDuration(authResponse.getDeviceTimeout());
        TicketTimer.setTimeoutDuration(authResponse.getTicketTimeout());

        PatientDataSourceService.reset();
        //Reset the AlertsServiceManager
        AlertsManager.getInstance().resetAlertsServiceManager();

        //Default to the 2010 service, use the 2011 service with the language when multiple locales are allowed
        CustomAsyncTask.Namespace customStringsNamespace = CustomAsyncTask.Namespace.MyChart_2010_Service;
        String[] customStringsParams = null;
        // With multiple locales allowed, custom strings come from the 2011 service with the
        // current language as the only path parameter.
        if (LocaleUtil.getMultipleLocalesAllowed())
        {
            customStringsNamespace = CustomAsyncTask.Namespace.MyChart_2011_Service;
            customStringsParams = new String[]{LocaleUtil.getLanguageString()};
        }

        //Branding CSS (if detected)
        if (!StringUtils.isNullOrWhiteSpace(authResponse.getMychartBrandingConfigurationUrl()))
        {
            _info.clear();
            loadBrandingConfiguration(authResponse.getMychartBrandingConfigurationUrl());
        }

        //Get the customstrings
        _info.clear();
        getCustomStrings("customStrings", orgId, customStringsNamespace, customStringsParams);

        //Report that the login was successful
        _info.setResult(AuthenticationService.LoginResult.Success);
    }

    /** Attempts to gets the data needed to create the Patient Access objects. */
    public final void getPatientAccesses()
    {
        final List<PatientAccess> patientAccessList = new ArrayList<>();

        AuthenticateResponse loginResponse = Session.getUser();

        // Prevents NPE if there is no user in session
        if (loginResponse == null)
        {
            // The result string is set to a marker and the response marked OK, so the caller sees
            // a handled result and not a network failure.
            _info.setAllFromResult("NULLACCESS", true);
            _info.setResult(AuthenticationService.LoginResult.LoginServerError);
            return;
        }

        // When an authenticateresponse is returned with a patient, add the login user to the list.
        if (loginResponse.isPatient())
        {
            patientAccessList.add(new PatientAccess(loginResponse));
        }

        // If the user is a proxy, get the list of proxied patients in addition to the patient access
        if (loginResponse.getEnabled().contains("PROXYACCESS"))
        {
            //Get the list of patient accesses
            _info.clear();
            getFromService("patientAccesses", CustomAsyncTask.NO_PATIENT_INDEX, CustomAsyncTask.Namespace.MyChart_2010_Service);

            //Handles the errors that occurred during the call
            if (!_info.isResponseOk())
            {
                _info.setResult(handleLoginError());
                return;
            }

            //Make sure we have a good response
            final String patientAccess = _info.getResponseString();
            if (StringUtils.isNullOrWhiteSpace(patientAccess))
            {
                _info.setResult(AuthenticationService.LoginResult.LoginServerError);
                return;
            }

            //Add the list of patient accesses to the list of patient access, so it can be accessed via patient index
            final ObjectList<PatientAccess> patientList = XmlUtil.parseList(patientAccess, "PatientAccess", PatientAccess.class);
            patientAccessList.addAll(patientList.getObjectList());
        }

        //If there are no Patient Accesses, don't bother continuing
        if (patientAccessList.size() == 0)
        {
            // An empty list is reported as NoPatientAccess, and the marker result is still flagged
            // OK.
            _info.setAllFromResult("NOACCESS", true);
            _info.setResult(AuthenticationService.LoginResult.NoPatientAccess);
            return;
        }

        //Create an array of the Home Urls
        final List<String> homeUrls = new ArrayList<>();
        //Get the patient info for each of the accesses
        for (int index = 0; index < patientAccessList.size(); index++)
        {
            String accountID;
            //Get the patient info
            final PatientAccess patientAccess = patientAccessList.get(index);
            if (patientAccess.getAccountId().length() == 0)
            {
                Session.add("iLocalUserIndex", index); //Set the proper index so that the services go to the correct facility
                _info.clear();
                getFromService("patientInformation", index, CustomAsyncTask.Namespace.MyChart_2010_Service);
                final String patientInformation = _info.getResponseString();

                //AccountID
                if (_info.isResponseOk() && !StringUtils.isNullOrWhiteSpace(patientInformation))
                {
                    accountID = XmlUtil.getFirstInstanceOfTag(patientInformation, "AccountID");
                }
                else
                {
                    //If the response isn't valid (or we don't have an AccountID) that's still fine, we just aren't going to make any calls with permissions.
                    //Set calls with permissions to be fail-able.
                    accountID = "tempWPR" + index;
                    _info.setAllFromResult(accountID, true);
                }

                patientAccess.setAccountId(accountID);
            }

            homeUrls.add(patientAccess.getHomeUrl());
            // A patient's index is always its position in this list. homeUrls is built in the same
            // order.
            patientAccess.setPatientIndex(index);

            //If you do not have pref edit enabled we get the nicknames from the device
            //If you do have pref-edit enabled the nickname has been set from the server
            if (!LegacyPersonalizeService.isPreferencesEditEnabled())
            {
                final String nickname = UiUtil.getPatientNickname(patientAccess.getAccountId());
                patientAccess.setNickname(nickname);
            }
        }

        //Add the home urls array to the session
        MyChartManager.setHomeUrls(homeUrls);

        //Set the local user index to be the first patient, or none for NPP.
        Session.add("iLocalUserIndex", !Session.isNPP() ? 0 : -1);

        //Add the patient access list as the sPatientAccess
        Session.add("keep_sPatientAccess", patientAccessList);

        // Report Organization to Patient Engagement Core Library
        ContextProvider.get().updateOrganization(Session.getServer());

        // Report currently selected IPEUser to Patient Engagement Core Library, if one exists
        List<IPEUser> currentUser = new ArrayList<>();
        currentUser.add(Session.getUser());
        ContextProvider.get().updateUser(Session.getServer(), currentUser);

        // Report Patient Accesses to Patient Engagement Core Library
        List patients = new ArrayList<>();
        patients.addAll(patientAccessList);
        ContextProvider.get().updatePatients(Session.getServer(), Session.getUser(), patients);

        // Update Endpoint URL with Interconnect endpoint
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, MyChartManager.getUrlForWebServices());

        //Return success
        _info.setAllFromResult("SUCCESS", true);
        _info.setResult(AuthenticationService.LoginResult.Success);
    }

    /**
     * Determines if the phonebook in storage is past its expiration date.
     *
     * @return true if the phonebook in storage is past its expiration date or if there is no established expiration date.
     */
    private boolean phonebookIsExpired()
    {
        // Every expiry check also deletes the stored Preference_Phonebook_URL setting.
        Storage.removeApplicationSetting("Preference_Phonebook_URL");
        // A missing expiry defaults to 0, the epoch, so a phonebook that was never stored always
        // counts as expired.
        final long expiration = Storage.getApplicationLong("Preference_Phonebook_Inst", 0);
        final Date today = new Date();
        final Date expire = new Date(expiration);
        return today.after(expire);
    }

    private void getPhoneBookFromURL(final String orgCustomUrl)
    {
        //Try each of the URLs, take the first one we can
        final String[] urls;
        final boolean isCustomUrl = !StringUtils.isNullOrWhiteSpace(orgCustomUrl);
        if (isCustomUrl)
        {
            urls = new String[]{orgCustomUrl};
        }
        else
        {
            urls = new String[]{PHONEBOOK, PHONEBOOK_BACKUP};
        }
        getFromURLs(urls);
    }

    private HttpURLConnection setUpConnection(final URL url, final boolean sendAuthHeader)
    {
        return setUpConnection(url, sendAuthHeader, CONNECTION_TIMEOUT);
    }

    private HttpURLConnection setUpConnection(final URL url, final boolean sendAuthHeader, final int connectionTimeout)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            setSSLFactory(connection);
            connection.setConnectTimeout(connectionTimeout);
            // The same value is used for both connect and read, so a background post waits up to 5
            // minutes for each.
            connection.setReadTimeout(connectionTimeout); //Otherwise connection will wait forever to read data, i.e. for an InputStream
            if (sendAuthHeader)
            {
                addAuthAndUASHeaders(connection);
            }
            else
            {
                addUserAgentStringHeader(connection);
            }
        }
        catch (final Throwable ex)
        {
            // A setup failure is recorded, and the connection, if one was opened, is still
            // returned, so callers may go on with it.
            _info.setException(ex);
        }
        return connection;
    }

    private AuthenticationService.LoginResult handleLoginError()
    {
        // A security exception takes precedence over the status code.
        if (_info.isSecurityException())
        {
            return AuthenticationService.LoginResult.SecurityException;
        }
        // 429 is HTTP Too Many Requests.
        if (_info.getStatusCode() == 429)
        {
            return AuthenticationService.LoginResult.ServerOverload;
        }
        return AuthenticationService.LoginResult.LoginServerError;
    }

    private URL getURL(final String serviceName, final int patientIndex, final String[] params, final CustomAsyncTask.Namespace namespace)
    {
        return getUrl(null, serviceName, patientIndex, params, namespace);
    }

    private URL getUrl(String urlToSendTo, final String serviceName, final int patientIndex, final String[] params, final CustomAsyncTask.Namespace namespace)
    {
        //If there's no url specified, then just get the relevant Web Services URL stored in the MyChartManager
        if (StringUtil.isNullOrEmpty(urlToSendTo))
        {
            // Any index of 0 or more selects that patient's web services URL. -1 selects the
            // default one.
            urlToSendTo = patientIndex > -1 ? MyChartManager.getUrlForWebServices(patientIndex) : MyChartManager.getUrlForWebServices();
        }

        URL url = null;
        final String serviceAddress = getServiceAddress(urlToSendTo, serviceName, patientIndex, namespace);
        // Only the address without the parameter segments is recorded in _info.
        _info.setUrl(serviceAddress);
        final String args = constructServiceArgs(params);

        try
        {
            url = new URL(serviceAddress + args);
        }
        catch (final MalformedURLException ex)
        {
            // On failure, null is returned. getFromURL then returns without a request, and the
            // post methods record the failure when opening the null URL.
            _info.setException(ex);
        }

        return url;
    }

    private String getServiceAddress(final String homeUrl, final String serviceName, final int patientIndex, final CustomAsyncTask.Namespace namespace)
    {
        // No separator is added between the home URL and the namespace value, so any slash needed
        // there must already be in one of them. With home URL H, namespace value N, patient index
        // 2 and service "patientInformation", the address is H + N + "/2/patientInformation"; with
        // index -1 the "/2" segment is left out.
        return patientIndex > -1 ? String.format(Locale.US, "%s%s/%d/%s", homeUrl, namespace.get(), patientIndex, serviceName) :
                String.format(Locale.US, "%s%s/%s", homeUrl, namespace.get(), serviceName);
    }

    private void handleResponse(final HttpURLConnection response)
    {
        //Data either goes into the result, or into the exception, or both!
        _info.setAllFromResponse(response, true);
    }

    /**
     * Turns each non-empty parameter into a "/"-prefixed path segment and skips empty ones. For
     * example, {"en-US", "", "5"} gives "/en-US/5", and a null array gives "". Parameters are
     * appended as given, with no URL encoding.
     */
    private String constructServiceArgs(final String[] params)
    {
        if (params != null)
        {
            final StringBuilder result = new StringBuilder();
            for (final String param : params)
            {
                if (param.length() > 0)
                {
                    result.append("/");
                    result.append(param);
                }
            }
            return result.toString();
        }
        return "";
    }

    private void addAuthAndUASHeaders(HttpURLConnection connection)
    {
        addAuthHeader(connection);
        addUserAgentStringHeader(connection);
    }

    private void addUserAgentStringHeader(HttpURLConnection connection)
    {
        final String uaStr = GenericUtil.getUserAgentString();
        connection.setRequestProperty(USER_AGENT_HEADER_KEY, uaStr);
        connection.setRequestProperty("X-Epic-Copyright", "The contents of this message are copyrighted and confidential. Any use or reproduction of this message other than with Acme Health's MyChart is strictly prohibited.");
        connection.setRequestProperty("X-Epic-Locale", LocaleUtil.getLanguageString());
        connection.setRequestProperty(WEBSITE_NAME, Session.getWebsiteName());
    }

    private void addAuthHeader(HttpURLConnection connection)
    {
        if (Session.getAuthTicket() != null)
        {
            // The value is the scheme word followed by getAuthHeader's key. Nothing is added when
            // there is no ticket.
            connection.setRequestProperty("Authorization", "MyChart " + getAuthHeader());
        }
    }

    /** Retrieves the authentication header of the given type in the form of a String. */
    public static String getAuthHeader()
    {
        //Get the device Ticket
        final String decryptedTicket = Session.getAuthTicket();
        final String encryptionMethod = Session.getEncryptionMethod();
        String key = null;

        if (decryptedTicket != null)
        {
            //create the authentication key
            final String user = Session.getUsername();
            // The format is user, ticket and method joined by colons. For example, user "u",
            // ticket "t" and method "1" give "u:t:1". Null is returned when no ticket is in
            // session.
            key = String.format("%s:%s:%s", user, decryptedTicket, encryptionMethod);
        }

        return key;
    }

    private void storeReportAddressAndConnectionTimeout()
    {
        //Get the report address from the phone book result, which may or may not be given in the phone book result
        final HashMap<String, String> map = ((ObjectList<WebServer>) _info.getResult()).getExtraElements();
        // Runs only after getPhonebook has stored the parsed list in _info. Any other result type
        // fails the cast.
        String reportAddress = "";
        if (map.containsKey(REPORT_ADDRESS))
        {
            reportAddress = map.get(REPORT_ADDRESS);
        }
        //If our reportAddress is blank, then we will just store the default report address
        reportAddress = StringUtils.isNullOrWhiteSpace(reportAddress) ? "https://directory-primary.example/mychart/web/Report" : reportAddress; //Report address
        Storage.setApplicationString("Preference_Report_Address", reportAddress);

        //Get the timeout value
        int timeout = -1;
        //Get the connection test timeout from the phone book result, which may or may not be given in the phone book result
        if (map.containsKey(CONNECTION_TEST_TIMEOUT))
        {
            //Default value
            timeout = Constants.CONNECTION_TEST_TIMEOUT;
            try
            {
                timeout = Integer.parseInt(map.get(CONNECTION_TEST_TIMEOUT));
            }
            catch (final Exception ignored)
            {

            }
        }
        //If our timeout is blank, then we will just store a default
        timeout = timeout == -1 ? Constants.CONNECTION_TEST_TIMEOUT : timeout;
        Storage.setApplicationInteger("ConnectionTestTimeout", timeout);
    }

    private void setSSLFactory(HttpURLConnection connection)
    {
        // Only HTTPS connections get the custom factory. When the singleton is null, the platform
        // default stays in use.
        if (connection instanceof HttpsURLConnection)
        {
            CustomSslSocketFactory factory = CustomSslSocketFactory.getSingleton();
            if (factory != null)
            {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        }
    }

    /**
     * This returns the live object, not a copy. Later calls on this instance change what the
     * caller sees.
     */
    public CallInformation getCallInformation()
    {
        return _info;
    }

    public void setSuppressWarning(final boolean shouldSuppress)
    {
        _info.setSupressWarning(shouldSuppress);
    }
}
