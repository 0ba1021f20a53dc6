package epic.mychart.android.library.api.prelogin;

import android.content.Context;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The WPAPIServer class allows an app to set the MyChart server that will be used prior to logging in.
 */
public class WPAPIServer {

    /**
     * Sets the URL that will be used for all requests to our server when launched in the context of
     * interconnect testing.
     * @param url The URL of the server to interconnect
     */
    public static void setInterconnectTestingUrl(String url) {
        // Takes no context, unlike the getter, which reads through preferences. The url is
        // forwarded as given.
        WebServer.setInterconnectTestingUrl(url);
    }

    /**
     * @param context The context used to access preferences.
     * @return The url of the server to interconnect testing with
     */
    public static String getInterconnectTestingUrl(Context context) {
        // Pass a context that can reach the app's preferences.
        return WebServer.getInterconnectTestingUrl(context);
    }
}
