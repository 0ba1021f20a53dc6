package epic.mychart.android.library.googlefit;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Class to handle fetching data from Google Fit.
 *
 */
final class GoogleFitDataFetcher {

    /**
     * Private constructor. This is a static class; it should not be instantiated.
     */
    private GoogleFitDataFetcher() { }

    /**
     * Fetches data from Google Fit to send to the MyChart server.
     *
     * @param accessToken The Google Fit access token used to fetch data.
     * @param minTime The lower bound on the timestamp of the latest valid data point.
     * @param maxTime The upper bound on the timestamp of the latest valid data point.
     * @param dataTypeId The ID of the type of data to fetch.
     * @param extraInfo Extra data about this data type, such as the decimal point position and unit of measurement.
     * @return A string representing a JSON object contained Google Fit information.
     * @throws IOException Internet-related error in getting access token.
     * @throws GoogleAuthException Authorization error.
     */
    static String fetchGoogleFitData(String accessToken, Date minTime, Date maxTime, int dataTypeId, String extraInfo) throws IOException, GoogleAuthException {
        // Every case with nothing to fetch returns an empty string, not null or an exception: a
        // blank token, an unknown data type, or no request URL.
        if (StringUtils.isNullOrWhiteSpace(accessToken))
        {
            return "";
        }

        // IDs that map to no data type come back as UNKNOWN and yield an empty result.
        FlowsheetDataType dataType = FlowsheetDataType.toDataType(dataTypeId);
        if (dataType == FlowsheetDataType.UNKNOWN)
        {
            return "";
        }

        // The data type builds its own REST URL from the time window and extraInfo. A blank URL
        // means this type has no Google Fit request, so no network call is made.
        String urlString = dataType.getGoogleFitRestRequestUrl(minTime, maxTime, extraInfo);
        if (StringUtils.isNullOrWhiteSpace(urlString))
        {
            return "";
        }
        else
        {
            return getUrlString(accessToken, urlString);
        }
    }

    /**
     * Fetches information from a specific URL using the passed access token.
     *
     * @param accessToken The access token used to determine which data is returned from Google Fit.
     * @param urlString The URL to query, as a string.
     * @return Information from the URL, as a string.
     * @throws IOException Thrown if there is an internet-related error.
     * @throws GoogleAuthException Authorization error
     */
    private static String getUrlString(String accessToken, String urlString) throws IOException, GoogleAuthException{
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        return new String(getUrlBytes(accessToken, urlString));
    }

    /**
     * Fetches information from a specific URL using the passed access token, returning the result as a byte array.
     *
     * @param accessToken The access token used to determine which data is returned from Google Fit.
     * @param urlString The URL to query, as a string.
     * @return A byte array of information from the URL.
     * @throws IOException Thrown if there is an internet-related error.
     * @throws GoogleAuthException Authorization error
     */
    private static byte[] getUrlBytes(String accessToken, String urlString) throws IOException, GoogleAuthException{
        // The connection is cast to HttpsURLConnection, so urlString must be an https URL. Any
        // other scheme fails with ClassCastException.
        URL url = new URL(urlString);
        HttpsURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            // The token is sent as an OAuth bearer token. It is not checked or refreshed here.
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            connection.setRequestProperty("Content-length", "0");
            connection.setRequestMethod("GET");

            // Any status other than 200, including other 2xx codes, is raised as
            // GoogleAuthException rather than IOException. The exception carries the message, URL
            // and code so callers can treat it as an authorization failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new GoogleAuthException(connection.getResponseMessage() + ": with "
                        + urlString + " and Response code " + connection.getResponseCode());
            }

            in = connection.getInputStream();
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;

            // read returns -1 at end of stream. With a 1024-byte buffer a blocking read never
            // returns 0, so the loop runs until end of stream.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            // The whole response body is held in memory.
            return out.toByteArray();
        } finally {
            // Each resource is null-checked because an exception can leave the later ones
            // unassigned.
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Fetches a Google Fit access token using data from the refresh token
     *
     * @param clientId The client ID used for the request.
     * @param clientSecret The client secret used for the request.
     * @param refreshToken the refresh token used to retrieve the access token
     * @return The access token object from Google Fit.
     */
    static GoogleFitTokens fetchAccessToken(String clientId, String clientSecret, String refreshToken){
        // Every failure is swallowed, including network errors, a non-JSON reply or a missing
        // access_token. The result then has an empty access token and expiration 0, so callers
        // must check for an empty token.
        String accessToken = "";
        // This is a form-encoded body for the refresh_token grant. Values are inserted as given,
        // so each must already be form-safe.
        String postData = "client_id=" + clientId + "&client_secret=" + clientSecret +
                "&refresh_token=" + refreshToken + "&grant_type=refresh_token";
        long expirationTime = 0L;
        try {
            String returnedInfo = getPostResponse(postData);
            JSONObject infoObject = new JSONObject(returnedInfo);
            if (infoObject.has("access_token")) {
                accessToken = infoObject.getString("access_token");

                if (infoObject.has("expires_in")) {
                    // expires_in is read as a string and parsed as an int, so "3600" gives 3600.
                    // If parsing throws, the access token already read is kept and expirationTime
                    // stays 0.
                    expirationTime = Integer.parseInt(infoObject.getString("expires_in"));
                }
            }
        } catch (Exception e) {
        }

        // This constructor takes no refresh token, since the refresh grant does not return a new
        // one here.
        return new GoogleFitTokens(accessToken, expirationTime);
    }

    /**
     * Fetches a Google Fit access token using the authorization code approved by the user.
     *
     * @param clientId The client ID used for the request.
     * @param clientSecret The client secret used for the request.
     * @param authorizationCode The authorization code granted by the user.
     * @return The access token object from Google Fit.
     */
    static GoogleFitTokens fetchGoogleFitTokens(String clientId, String clientSecret, String authorizationCode) {
        // Failures are handled as in fetchAccessToken: any error yields empty strings and
        // expiration 0.
        String refreshToken = "";
        String accessToken = "";
        // This is the authorization_code exchange. redirect_uri is sent as a present but empty
        // field.
        String postData = "code=" + authorizationCode +
                "&client_id=" + clientId +
                "&client_secret=" + clientSecret +
                "&grant_type=authorization_code" +
                "&redirect_uri=";
        long expirationTime = 0L;
        try {
            String returnedInfo = getPostResponse(postData);
            JSONObject infoObject = new JSONObject(returnedInfo);
            // refresh_token and access_token are read independently, so a reply containing only
            // one still returns it.
            if (infoObject.has("refresh_token")) {
                refreshToken = infoObject.getString("refresh_token");
            }
            if (infoObject.has("access_token")) {
                accessToken = infoObject.getString("access_token");
                if (infoObject.has("expires_in")) {
                    // A non-integer expires_in throws after both tokens are set, leaving
                    // expirationTime at 0.
                    expirationTime = Integer.parseInt(infoObject.getString("expires_in"));
                }
            }
        } catch (Exception e) {
        }

        return new GoogleFitTokens(refreshToken, accessToken, expirationTime);
    }

    /**
     * Sends a POST request to retrieve the access token and handles the response.
     *
     * @param postData The string that should be sent with the POST request.
     * @return A string representing a JSON object with the access token.
     * @throws IOException Thrown if there is an internet-related error.
     * @throws GoogleAuthException Authorization error so tokens are not valid
     */
    private static String getPostResponse(String postData) throws IOException, GoogleAuthException{
        // Both token methods post to this fixed OAuth 2 token endpoint.
        URL url = new URL("https://www.googleapis.com/oauth2/v4/token");
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        InputStreamReader in = null;
        BufferedOutputStream out = null;

        try {
            // A plain HttpURLConnection is used here, unlike getUrlBytes.
            urlConnection =  (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Chunk length 0 selects the default chunk size. The body is streamed, so no
            // Content-Length is needed.
            urlConnection.setChunkedStreamingMode(0);
            // The headers, method and streaming mode must be set before connect, or they throw
            // IllegalStateException.
            urlConnection.connect();

            out = new BufferedOutputStream(urlConnection.getOutputStream());
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

            // Flushing pushes the buffered UTF-8 body to the connection before the response is
            // read.
            writer.write(postData);
            // Execute HTTP Post Request
            writer.flush();

            in = new InputStreamReader(urlConnection.getInputStream());
            reader = new BufferedReader(in);
            String line;
            // readLine drops line breaks, so a multi-line JSON reply is joined without them. JSON
            // parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            // Every failure, I/O included, is rethrown as GoogleAuthException carrying the status
            // message and code when a connection exists.
            throw new GoogleAuthException("Refresh Token " +
                    (urlConnection == null ? "Null connection" : urlConnection.getResponseMessage()) + ": with "
                    + "https://www.googleapis.com/oauth2/v4/token" + " and Response code "
                    + (urlConnection != null ? urlConnection.getResponseCode() : "Null connection"));
        }
        finally {
            if(in != null) {
                in.close();
            }
            if(reader != null) {
                reader.close();
            }
            if (out != null){
                out.close();
            }
            if (writer != null){
                writer.close();
            }
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
