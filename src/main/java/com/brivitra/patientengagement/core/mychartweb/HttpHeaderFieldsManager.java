package com.brivitra.patientengagement.core.mychartweb;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extra HTTP header fields that the app's web views send with each page they load. Fields that
 * the web view or the web session manage themselves cannot be set.
 */
public final class HttpHeaderFieldsManager {

    private static final Set<String> DISALLOWED_FIELDS = new HashSet<>(Arrays.asList(
            "accept", "accept-charset", "accept-encoding", "authorization", "connection", "content-length",
            "content-type", "cookie", "host", "origin", "referer", "transfer-encoding", "user-agent"));

    private static final HttpHeaderFieldsManager sInstance = new HttpHeaderFieldsManager();

    private final Map<String, String> _fields = new LinkedHashMap<>();

    private HttpHeaderFieldsManager() {
    }

    public static HttpHeaderFieldsManager getInstance() {
        return sInstance;
    }

    /**
     * @return false if the field may not be set; it is then left out.
     */
    public synchronized boolean setHttpHeaderField(String fieldName, String value) {
        if (!isHttpHeaderFieldAllowed(fieldName)) {
            return false;
        }
        _fields.put(fieldName, value);
        return true;
    }

    public synchronized void removeHttpHeaderField(String fieldName) {
        _fields.remove(fieldName);
    }

    public synchronized void removeAllHttpHeaderFields() {
        _fields.clear();
    }

    public synchronized Map<String, String> getAllHttpHeaderFields() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(_fields));
    }

    /**
     * @return true for a non-blank field name that neither the web view nor the session sets.
     */
    public boolean isHttpHeaderFieldAllowed(String fieldName) {
        return fieldName != null && !fieldName.trim().isEmpty()
                && !DISALLOWED_FIELDS.contains(fieldName.trim().toLowerCase(Locale.US));
    }
}
