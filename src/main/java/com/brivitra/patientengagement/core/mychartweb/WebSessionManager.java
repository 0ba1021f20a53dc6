package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the web session that the app's web views share: which user and patient it is set up for,
 * how long it stays alive unused, and the jump token launch lock that web view launches hold while
 * they get their page address. All calls are made on the main thread; listeners are called there.
 */
public final class WebSessionManager {

    /**
     * Told when the session is ready to be used.
     */
    public interface IWebSessionEventListener {
        void onComplete(boolean success);
    }

    private static final long DEFAULT_KEEP_ALIVE_SECONDS = TimeUnit.MINUTES.toSeconds(20);

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static UserContext sUserContext;
    private static PatientContext sPatientContext;
    private static long sLastUsedMillis;
    private static long sKeepAliveSeconds = DEFAULT_KEEP_ALIVE_SECONDS;
    private static boolean sNoCache;
    private static int sJumpTokenLaunchLocks;
    private static final List<IWebSessionEventListener> sWaitingListeners = new ArrayList<>();
    private static boolean sCompletionPosted;

    private WebSessionManager() {
    }

    // region Session set-up

    /**
     * Sets the session up for the user who just logged in.
     */
    public static void onUserLogInSetUpSession(Context context, UserContext userContext, PatientContext patientContext) {
        setSession(userContext, patientContext);
    }

    public static void onPatientContextChanged(Context context, UserContext userContext, PatientContext patientContext) {
        if (sUserContext != null) {
            setSession(userContext, patientContext);
        }
    }

    /**
     * Keeps the session set up for the user and patient, and marks it used now.
     */
    public static void maintainCurrentSessionSetup(Context context, UserContext userContext, PatientContext patientContext) {
        setSession(userContext, patientContext);
    }

    /**
     * Called before a web view uses the session: sets it up for the user and patient if it is not.
     */
    public static void onPrepareForWebSessionUse(Context context, UserContext userContext, PatientContext patientContext) {
        if (!hasSessionSetUp() || !isSameUser(userContext) || !isSamePatient(patientContext)) {
            setSession(userContext, patientContext);
        } else {
            sLastUsedMillis = SystemClock.elapsedRealtime();
        }
    }

    public static void onUserLogoutCleanUpSession(Context context) {
        clearSession();
    }

    public static void onClientLogoutStarted() {
        clearSession();
    }

    /**
     * @return true while a session is set up and has been used within its keep-alive time.
     */
    public static boolean hasSessionSetUp() {
        if (sUserContext == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - sLastUsedMillis > TimeUnit.SECONDS.toMillis(sKeepAliveSeconds)) {
            clearSession();
            return false;
        }
        return true;
    }

    public static UserContext getSessionUserContext() {
        return hasSessionSetUp() ? sUserContext : null;
    }

    public static PatientContext getSessionPatientContext() {
        return hasSessionSetUp() ? sPatientContext : null;
    }

    /**
     * @return true if the user's organization serves page addresses within the web session, so no
     * jump token is needed.
     */
    public static boolean isDirectUrlSupported(UserContext userContext) {
        return userContext != null && userContext.getOrganization() != null
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_DIRECT_URL);
    }

    static boolean isNoCache() {
        return sNoCache;
    }

    private static void setSession(UserContext userContext, PatientContext patientContext) {
        sUserContext = userContext;
        sPatientContext = patientContext;
        sLastUsedMillis = SystemClock.elapsedRealtime();
    }

    private static void clearSession() {
        sUserContext = null;
        sPatientContext = null;
    }

    private static boolean isSameUser(UserContext userContext) {
        return sUserContext != null && sUserContext.equals(userContext);
    }

    private static boolean isSamePatient(PatientContext patientContext) {
        return sPatientContext == null ? patientContext == null : sPatientContext.equals(patientContext);
    }

    // endregion

    // region Launches

    public static void startJumpTokenLaunchLock() {
        sJumpTokenLaunchLocks++;
    }

    public static void endJumpTokenLaunchLock() {
        if (sJumpTokenLaunchLocks > 0) {
            sJumpTokenLaunchLocks--;
        }
    }

    /**
     * @return true while some launch holds the jump token launch lock.
     */
    public static boolean hasJumpTokenLock() {
        return sJumpTokenLaunchLocks > 0;
    }

    /**
     * Calls the listener once the session's pending work is done, after the current main thread
     * work.
     */
    public static void prepareForWebViewLaunch(IWebSessionEventListener listener) {
        waitForQueueCompletion(listener);
    }

    public static void waitForQueueCompletion(IWebSessionEventListener listener) {
        if (listener == null) {
            return;
        }
        sWaitingListeners.add(listener);
        if (!sCompletionPosted) {
            sCompletionPosted = true;
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    sCompletionPosted = false;
                    List<IWebSessionEventListener> listeners = new ArrayList<>(sWaitingListeners);
                    sWaitingListeners.clear();
                    for (IWebSessionEventListener waiting : listeners) {
                        waiting.onComplete(true);
                    }
                }
            });
        }
    }

    // endregion

    // region Debug tool tip

    public static void debugToolTipClearSession() {
        clearSession();
    }

    /**
     * Sets how long an unused session stays alive.
     */
    public static void DONOTUSEdebugSetKeepAlive(long seconds) {
        sKeepAliveSeconds = seconds;
    }

    /**
     * Makes page address requests ask the server not to serve cached answers.
     */
    public static void DONOTUSEdebugSetNoCache() {
        sNoCache = true;
    }

    public static String getDebugStatusForManager() {
        boolean setUp = hasSessionSetUp();
        long idleSeconds = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - sLastUsedMillis);
        return "Session set up: " + setUp
                + "\nPatient: " + (setUp && sPatientContext != null && sPatientContext.getPatient() != null
                ? sPatientContext.getPatient().getNickname() : "none")
                + "\nIdle: " + (setUp ? idleSeconds + " s" : "-") + " of " + sKeepAliveSeconds + " s"
                + "\nLaunch locks: " + sJumpTokenLaunchLocks
                + "\nCaching direct URLs: " + !sNoCache;
    }

    // endregion
}
