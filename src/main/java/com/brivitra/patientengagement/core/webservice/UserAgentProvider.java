package com.brivitra.patientengagement.core.webservice;

/**
 * Builds the User-Agent sent with every web service call: the host application's prefix followed by
 * the platform's HTTP agent.
 */
public class UserAgentProvider {

    private static final UserAgentProvider sInstance = new UserAgentProvider();

    private String _userAgentPrefix;

    private UserAgentProvider() {
    }

    public static UserAgentProvider getInstance() {
        return sInstance;
    }

    public synchronized void setUserAgentPrefix(String userAgentPrefix) {
        _userAgentPrefix = userAgentPrefix;
    }

    public synchronized String getUserAgentString() {
        String platformAgent = System.getProperty("http.agent");
        if (platformAgent == null) {
            platformAgent = "Android";
        }
        if (_userAgentPrefix == null || _userAgentPrefix.trim().isEmpty()) {
            return platformAgent;
        }
        return _userAgentPrefix + " " + platformAgent;
    }
}
