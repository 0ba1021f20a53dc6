package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the base URL of each kind of web service endpoint. The host library sets them after login.
 */
public class UrlProvider {

    private static final UrlProvider sInstance = new UrlProvider();

    private final Map<UrlType, String> _urls = new EnumMap<>(UrlType.class);

    private UrlProvider() {
    }

    public static UrlProvider getInstance() {
        return sInstance;
    }

    public synchronized void setUrl(UrlType urlType, String url) {
        _urls.put(urlType, url);
    }

    /**
     * @return the base URL set for this type, or null when none was set.
     */
    public synchronized String getUrlString(UrlType urlType) {
        return _urls.get(urlType);
    }
}
