package com.brivitra.patientengagement.core.mychartweb;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of cookies that are kept when a web view's cookies are cleared.
 */
public final class CookieAllowListManager {

    private static final CookieAllowListManager sInstance = new CookieAllowListManager();

    private final Set<String> _cookies = new HashSet<>();

    private CookieAllowListManager() {
    }

    public static CookieAllowListManager getInstance() {
        return sInstance;
    }

    public synchronized void addCookieToAllowList(String cookie) {
        if (cookie != null) {
            _cookies.add(cookie);
        }
    }

    public synchronized void removeCookieFromAllowList(String cookie) {
        _cookies.remove(cookie);
    }

    public synchronized void clearAllCookiesFromAllowList() {
        _cookies.clear();
    }

    /**
     * @return a copy of the allowed cookie names.
     */
    public synchronized Set<String> getCookiesInAllowList() {
        return Collections.unmodifiableSet(new HashSet<>(_cookies));
    }
}
