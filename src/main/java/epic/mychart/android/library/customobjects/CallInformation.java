package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Build;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.Secrets;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.TicketEncryption;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.net.ssl.SSLException;

/**
 * Holds information about a web service call and its response,
 * along with the connection information used for error reports.
 */
public class CallInformation
{
    /**
     * Most strings start as "" so getters return no null before a response; _connectivity and
     * _dataType start null, which sendReport writes as "NULL".
     */
    private String _url = "",
            _method = "",
            _responseString = "",
            _statusString = "",
            _connectivity,
            _dataType,
            _communityLinkStatusString = "";

    private boolean _isResponseSet = false,
            _supressWarning = false,
            _hasRefreshableOrganizationLink = false;

    /**
     * -1 means no status code has been read or set.
     */
    private int _statusCode = -1;
    private Throwable _exception = null;
    private Object _result;
    private static final String COMMUNITY_LINK_STATUS = "COMMUNITY_LINK_STATUS",
                                COMMUNITY_DXR_STATUS = "COMMUNITY_HAS_DXR_LINK";

    /**
     * Empty CallInformation Constructor
     */
    public CallInformation()
    {

    }

    /**
     * Constructor with Exception
     * @param e The exception that occurred
     */
    public CallInformation(Exception e) {
        // Only the exception is stored; no response is marked set, so isResponseOk stays false.
        this.setException(e);
    }

    /**
     * Sets all the values of a CallInformation from a HttpURLConnection
     * @param urlC The connection to read from
     * @param shouldUpdateTicket Whether to update the session ticket from the response headers
     */
    public void setAllFromResponse(HttpURLConnection urlC, boolean shouldUpdateTicket) {
        // The status is read first so isResponseOk can check it. The response is marked set even
        // if reading the status threw, but the stored exception still makes it not OK.
        this.setStatusFromResponse(urlC);
        _isResponseSet = true;
        if(this.isResponseOk()) {
            // The ticket and community headers are read only for OK responses, and only when the
            // caller asks.
            if(shouldUpdateTicket) {
                updateTicket(urlC);
                if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
                    _communityLinkStatusString = urlC.getHeaderField(COMMUNITY_LINK_STATUS);
                    // A missing header, or any value other than "true" (any case), gives false.
                    _hasRefreshableOrganizationLink = !StringUtil.isNullOrEmpty(urlC.getHeaderField(COMMUNITY_DXR_STATUS)) && urlC.getHeaderField(COMMUNITY_DXR_STATUS).equalsIgnoreCase("true");
                }
            }
            // The body is read only for OK responses; a failed call keeps the previous response
            // string.
            collectResponse(urlC);
        }
    }

    /**
     * Used to set all of the values of a CallInformation from a ClientStream
     * @param result - Result data
     * @param isSuccess isSuccess set by the task
     */
    public void setAllFromResult(String result, boolean isSuccess) {
        // The text is kept even on failure. Only a success with non-blank text marks the response
        // set and records status 200.
        _responseString = result;
        if(isSuccess && !StringUtils.isNullOrWhiteSpace(result)) {
            _isResponseSet = true;
            _statusCode =  HttpURLConnection.HTTP_OK;
        }
    }

    /**
     * Resets the call and response fields. Method, warning suppression and community link fields
     * keep their values.
     */
    public void clear() {
        _url = "";
        _responseString = "";
        _statusCode = -1;
        _statusString = "";
        _exception = null;
        _isResponseSet = false;
        _result = null;
        _connectivity = "";
        _dataType = "";
    }

    private void updateTicket(HttpURLConnection urlC) {
        //try to grab the ticket and pass it back
        String tempTicket = urlC.getHeaderField("X-Epic-Authenticator");
        //if the ticket comes back as null then the current ticket is still valid
        if(StringUtils.isNullOrWhiteSpace(tempTicket)) { return; }

        // When an encryption method is set, it is parsed as an integer and the ticket is encrypted
        // before it is stored. A non-numeric method throws NumberFormatException.
        tempTicket = StringUtil.isNullOrEmpty(Session.getEncryptionMethod()) ? tempTicket : TicketEncryption.Encrypt(tempTicket, TicketEncryption.TicketEncryptionMethod.parse(Integer.valueOf(Session.getEncryptionMethod())));
        Session.add("keep_sTicket", tempTicket);
    }
    private void collectResponse(HttpURLConnection urlC) {
        if(urlC == null) {return; }
        InputStream errorStream = null;
        BufferedInputStream bIS = null;
        InputStreamReader iSR = null;
        try
        {
            errorStream = urlC.getInputStream();
            StringBuilder total = new StringBuilder();
            bIS = new BufferedInputStream(errorStream);
            char[] buffer = new char[8192];
            int len;
            // Peek at the first two bytes to detect a UTF-16 byte order mark
            bIS.mark(2);
            int ch = bIS.read();
            int ph;
            // An empty body gives -1 here, so no reader is created and the response becomes "".
            if (ch >= 0)
            {
                ph = bIS.read();
                // Rewinds to the first byte so the reader still sees the byte order mark.
                bIS.reset();
                // FE FF or FF FE at the start means UTF-16; any other start is read as UTF-8.
                if ((ch == 0xfe && ph == 0xff) || (ch == 0xff && ph == 0xfe))
                {
                    iSR = new InputStreamReader(bIS, AndroidApi.UTF_16);
                }
                else
                {
                    //If you don't specify a charset it uses the default of the runtime for android that's UTF-8, it's also specified in the
                    //documentation that the default may change without notice so we're covering our bases.
                    iSR = new InputStreamReader(bIS, AndroidApi.UTF_8);
                }
            }
            if(iSR != null) {
                while ((len = iSR.read(buffer)) > -1) {
                    total.append(buffer, 0, len);
                }
            }

            _responseString = total.toString();
            // The raw body is also the default result until a caller replaces it.
            _result = _responseString;
        }
        catch(IOException e)
        {
            // A read failure is recorded, which makes isResponseOk false. The response string
            // keeps its previous value.
            this.setException(e);
        }
        finally
        {
            // Closed in the opposite order to opening: reader, then buffer, then the connection
            // stream.
            GenericUtil.closeCloseable(iSR);
            GenericUtil.closeCloseable(bIS);
            GenericUtil.closeCloseable(errorStream);
        }

    }

    private void setStatusFromResponse(HttpURLConnection urlC)
    {
        if(urlC != null)
        {
            try
            {
                // getResponseCode can throw when the connection fails. The exception is stored so
                // isResponseOk reports false.
                _statusCode = urlC.getResponseCode();
                _statusString = urlC.getResponseMessage();
            }
            catch(Exception e)
            {
                this.setException(e);
            }
        }
    }

    /**
     * Returns whether or not the reponse is okay.
     *
     * @return True if status code is between 200 and 300
     */
    public boolean isResponseOk()
    {
        if(!_isResponseSet)
        {
            return false;
        }

        // Codes from 200 up to but not including 300 count as OK. Any stored exception overrides the
        // status code.
        if(_exception == null && _statusCode >= 200 && _statusCode < 300)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns whether or not an exception was thrown.
     *
     * @return true if an exception was thrown.
     */
    public boolean isException()
    {
        return _exception != null;
    }

    /**
     * Returns whether or not an exception was related to the security of the connection.
     *
     * @return true if an exception being held is related to the security of the connection.
     */
    public boolean isSecurityException()
    {
        return isSecurityException(_exception);
    }

    /**
     * Walks the cause chain; an IOException wrapping an SSLException returns true. The walk ends
     * when a cause is null.
     */
    private boolean isSecurityException(Throwable e)
    {
        if (e == null)
        {
            return false;
        }

        if(e instanceof GeneralSecurityException || e instanceof SSLException)
        {
            return true;
        }

        return isSecurityException(e.getCause());
    }

    /**
     * Returns any exception that might have been thrown.
     *
     * @return The exception that was thrown.  Returns null if isException() is false.
     */
    public Throwable getException()
    {
        return _exception;
    }

    /**
     * Sets the exception that was thrown.
     *
     * @param e The exception to set.
     */
    public void setException(Throwable e)
    {
        this._exception = e;
    }

    /**
     * Returns the method configuration that was used to make the call.
     *
     * @return The method used in the call.
     */
    public String getMethod() {
        return _method;
    }

    /**
     * Sets the method configuration used in the call.
     *
     * @param method The method to set.
     */
    public void setMethod(String method) {
        this._method = method;
    }

    /**
     * Returns the string representing the response of the call.
     *
     * @return The string response of the call.
     */
    public String getResponseString()
    {
        return _responseString;
    }

    /**
     * Returns the string representing the status of the call.
     *
     * @return The string status of the call.
     */
    public String getStatusString()
    {
        return _statusString;
    }

    /**
     * Returns the status code of the call. -1 means the code was never set.
     *
     * @return The status code of the call.
     */
    public int getStatusCode()
    {
        return _statusCode;
    }

    /**
     * Sets the status code of the call.
     *
     * @param code The status code to set
     */
    public void setStatusCode(int code)
    {
        this._statusCode = code;
    }

    /**
     * Returns the URL used to make the call.
     *
     * @return The URL used in the call.
     */
    public String getUrl()
    {
        return _url;
    }
    /**
     * sets the URL used in the call.
     *
     * @param url The URL used in the call
     */
    public void setUrl(String url)
    {
        this._url = url;
    }


    /**
     * Sets the result of the call.
     *
     * @param result The result of the call.
     */
    public void setResult(Object result){this._result = result;}
    /**
     * Returns the result of the call.
     *
     * @return The result of the call.
     */
    public Object getResult(){return _result;}

    /**
     * Sets the bool of whether or not to suppress the warning that what the user was next trying to do failed
     * @param val - bool for supressing warning
     */
    public void setSupressWarning(boolean val)
    {
        _supressWarning = val;
    }

    /**
     * Returns whether the failure warning should be suppressed.
     *
     * @return True if the warning should be suppressed.
     */
    public boolean getSupressWarning(){return _supressWarning;}

    /**
     * Sets the connection information to be used in the error report
     * @param context - the current activity
     */
    public void prepareReport(Activity context)
    {
        NetworkInfo nI = NetworkUtil.getNetworkInfo(context);
        // With no network info, the connectivity fields keep their previous values.
        if(nI != null)
        {
            DetailedState state = nI.getDetailedState();
            String data = nI.getTypeName();
            _connectivity = state.name();
            _dataType = data;
        }
    }

    /**
     * Returns the current link status with the community
     */
    public String getCommunityLinkStatusString()
    {
        return _communityLinkStatusString;
    }

    /**
     * Returns whether or not they have an organization link they can refresh
     */
    public boolean hasRefreshableOrganizationLink()
    {
        return _hasRefreshableOrganizationLink;
    }



    /**
     * Builds an error report as XML and stores it as the response string
     *
     * @return The report XML, or the previous response string if building it failed
     */
    public String sendReport() {
        final String orgID = CustomStrings.getOrgId();
        String retResponse = null;
        final String statusC = Integer.toString(this.getStatusCode());
        StackTraceElement[] stackTrace = null;
        String eString = "", eMessage = "";
        if(this.isException())
        {
            Throwable e = this.getException();
            stackTrace = e.getStackTrace();
            eString = e.toString();
            // A blank message is written as null rather than whitespace.
            eMessage = (StringUtils.isNullOrWhiteSpace(e.getMessage())) ? null : e.getMessage();
        }

        try {


            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2010_Service);
            serializer.startDocument();
            serializer.startTag("Report");
                // A null org ID is reported as "***PRELOGIN***".
                serializer.writeTag("OrgID", orgID == null ? "***PRELOGIN***" : orgID);
                serializer.writeTag("Method", this.getMethod());
                serializer.writeTag("URL", this.getUrl());
                serializer.startTag("ExceptionInfo");
                    serializer.writeTag("ToString", eString);
                    serializer.writeTag("Message", eMessage);
                    serializer.startTag("StackTrace");
                        // Without an exception, StackTrace is written as an empty element.
                        if(stackTrace != null) {
                            for (StackTraceElement element : stackTrace) {
                                serializer.writeTag("StackTraceElement", element.toString());
                            }
                        }
                    serializer.endTag("StackTrace");
                serializer.endTag("ExceptionInfo");
                serializer.writeTag("HttpStatusCode", statusC);
                serializer.writeTag("HttpStatus", this.getStatusString());
                serializer.writeTag("ConnectionStatus", this._connectivity == null ? "NULL" : this._connectivity);
                serializer.writeTag("ConnectionType", this._dataType == null ? "NULL" : this._dataType);
                serializer.writeTag("TimeStamp", DateUtil.dateToString(null, new Date(), DateUtil.DateFormatType.SERVER));
                serializer.writeTag("OSVersion", Build.VERSION.RELEASE);
                serializer.writeTag("DeviceModel", Build.MODEL);
                serializer.writeTag("AppVersion", Secrets.getVersion());
            serializer.endTag("Report");
            serializer.endDocument();

            retResponse = serializer.toString();
        }
        catch(IOException e)
        {
            // If serialization fails, the previous response string is returned unchanged.
            retResponse = this._responseString;
        }

        // The report replaces the response string, so getResponseString returns the report XML
        // afterwards.
        this._responseString = retResponse;
        return retResponse;
    }
}
