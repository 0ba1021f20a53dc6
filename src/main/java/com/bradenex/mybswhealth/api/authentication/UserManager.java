package com.bradenex.mybswhealth.api.authentication;

import com.bradenex.mybswhealth.api.proxyinformation.EpicSubject;

import java.util.List;

/**
 * The signed-in user of this process and the proxy subjects the user may act for. Both are
 * cleared on logout.
 */
public final class UserManager {
    public static volatile IMyBswHealthUser currentUser = new MyBswHealthUser();
    public static volatile List<EpicSubject> epicProxies = null;

    private UserManager() {
    }

    public static IMyBswHealthUser getCurrentUser() {
        return currentUser;
    }

    public static List<EpicSubject> getEpicProxies() {
        return epicProxies;
    }

    public static void setEpicProxies(List<EpicSubject> proxies) {
        epicProxies = proxies;
    }

    public static void logoutCurrentUser() {
        currentUser = new MyBswHealthUser();
        epicProxies = null;
    }
}
