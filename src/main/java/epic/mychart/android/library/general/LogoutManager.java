/*
 * Runs one user logout as a chain of asynchronous steps. It queues web-session cleanup, then
 * optionally sends a server logout request, then either opens an external identity-provider URL,
 * ends a SAML session, or finishes directly. Every path ends in onFinishLogout, which resets the
 * locale, dismisses the logout UI and usually launches the logout intent. A Handler posts a
 * 10-second timeout that forces cleanup and finish if the chain stalls, and _timedout then stops
 * late callbacks from finishing a second time. fireLogout stores fields that all later steps read,
 * so one instance serves one logout at a time.
 */
package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Manager class that handles logging out a user from MyChart
 */
public class LogoutManager {

    /**
     * Set in fireLogout. It is used for locale resets and broadcasts, and it is cast to Activity
     * when an external logout URL is opened.
     */
    private Context _context;
    /**
     * Passed unchanged to launchLogoutIntent when the logout finishes.
     */
    private boolean _useIdleTimeoutActivity = false;
    private boolean _goToServerSelectionIntent = false;
    private WPAPIAuthentication.IWPOnLogoutListener _onLogoutListener;

    private WebSessionManager.IWebSessionEventListener _webSessionEventListener;
    private SamlSessionManager.ISamlLogoutListener _samlLogoutListener;

    private Handler _handler;
    /**
     * Delay in milliseconds, so the timeout fires 10 seconds after fireLogout.
     */
    private long TIMEOUT_DELAY = 10000L;
    private Runnable _timeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };
    /**
     * Set by onTimeout. Once it is true, performLogoutsAfterWebSession and the SAML listener
     * return early, so a late callback cannot run the finish step again.
     */
    private boolean _timedout = false;

    /**
     * Stores the arguments before any branch because onFinishLogout reads them, even on the early
     * return below.
     */
    public void fireLogout(final Context context, boolean useIdleTimeoutActivity, boolean goToServerSelectionIntent, WPAPIAuthentication.IWPOnLogoutListener logoutListener) {
        _context = context;
        _useIdleTimeoutActivity = useIdleTimeoutActivity;
        _goToServerSelectionIntent = goToServerSelectionIntent;
        _onLogoutListener = logoutListener;

        // With no user there is nothing to log out, so it finishes at once and no timeout is ever
        // started.
        if (Session.getUser() == null) {
            // if user isn't logged in, we should just call onFinishLogout because it will clean up
            // any existing app state (like UI) and redirect the user back to the login screen if
            // it has to.
            onFinishLogout();
            return;
        }

        // The no-argument Handler binds to the calling thread's Looper, so fireLogout must run on
        // a Looper thread, and the timeout runs there.
        _handler = new Handler();
        _handler.postDelayed(_timeout, TIMEOUT_DELAY);

        // When a web session exists, its cleanup is queued and the chain resumes from the listener
        // once the queue drains; otherwise it continues right away.
        if (WebSessionManager.hasSessionSetUp()) {
            WebSessionManager.onUserLogoutCleanUpSession(context);
            WebSessionManager.waitForQueueCompletion(getWebSessionListener());
        } else {
            performLogoutsAfterWebSession();
        }
    }

    /**
     * Does nothing when no timer was started, as on the no-user path.
     */
    private void cleanupTimeout() {
        if ((_handler != null) && (_timeout != null)) {
            _handler.removeCallbacks(_timeout);
        }
    }

    private void performLogoutsAfterWebSession() {
        // Skips the whole step after a timeout, or once the user has already been cleared.
        if (!_timedout && Session.getUser() != null) {
            boolean isAndroidSamlLogin = Session.isSamlLogin();
            // The URL is read and then cleared before branching, so it is used for at most one
            // logout.
            String externalLogoutUrl = SamlSessionManager.getExternalLogoutUrl();
            boolean hasExternalUrl = !StringUtils.isNullOrWhiteSpace(externalLogoutUrl);

            // Clear the saved URL
            SamlSessionManager.clearExternalLogoutUrl();

            // The server logout is requested only when the feature is available and the user is
            // fully authenticated.
            if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.LOGOUT)) {
                // Only log out if the user is fully authenticated.
                if (Session.getUser().isFullyAuthenticated()) {
                    GenericUtil.requestLogout();
                }
            }

            // The external URL takes priority: a SAML user with a saved external URL gets the
            // browser launch, not logoutOfSamlSession.
            if (hasExternalUrl) {
                GenericUtil.setSAMLLogoutComplete(true);
                // This path requires _context to be an Activity.
                WebUtil.launchBrowser((Activity) _context, externalLogoutUrl);
                // If we have an external log out URL specified, then we launch out to the IDP
                // and finish without launching the logout intent.
                onFinishLogout(false);
            } else if (isAndroidSamlLogin && SamlSessionManager.hasSessionToClear()) {
                // If the user is using SAML, then we need to end their SAML session
                SamlSessionManager.logoutOfSamlSession(_context, getSamlLogoutListener(), true);
            } else {
                onFinishLogout();
            }

            // Runs after whichever branch was taken, so on the SAML path it runs right after SAML
            // logout starts, before that listener fires.
            GenericUtil.cleanupSession(_context);
        }
    }

    private void onFinishLogout() {
        onFinishLogout(true);
    }

    /**
     * Passing false skips the logout intent, as when the browser has already been opened for the
     * identity provider.
     */
    private void onFinishLogout(boolean launchLogoutIntent) {
        LocaleUtil.reset(_context.getResources());
        LocaleUtil.setAll(_context.getResources());

        // A listener with custom UI takes the place of the broadcast, so LogoutActivity is not
        // told to finish here.
        if (_onLogoutListener != null && _onLogoutListener.shouldUseCustomUI()) {
            _onLogoutListener.canDismissUI();
        } else if (_context != null) {
            // Broadcasts the action that LogoutActivity's receiver listens for, which closes that
            // screen.
            LocalBroadcastManager.getInstance(_context).sendBroadcast(new Intent(LogoutActivity.LOGOUT_FINISH_ACTIVITY));
        }

        // Finally go back to the Login screen.
        if (launchLogoutIntent) {
            GenericUtil.launchLogoutIntent(_context, _useIdleTimeoutActivity, _goToServerSelectionIntent);
        }

        // Cancels the pending timeout so it cannot repeat the finish step.
        cleanupTimeout();
    }

    /**
     * Created lazily and reused, so each call returns the same listener instance.
     */
    private WebSessionManager.IWebSessionEventListener getWebSessionListener() {
        if (_webSessionEventListener == null) {
            _webSessionEventListener = new WebSessionManager.IWebSessionEventListener() {
                @Override
                public void onComplete(boolean success) {
                    // Continues the chain whatever the success flag reports.
                    performLogoutsAfterWebSession();
                }
            };
        }
        return _webSessionEventListener;
    }

    private SamlSessionManager.ISamlLogoutListener getSamlLogoutListener() {
        if (_samlLogoutListener == null) {
            _samlLogoutListener = new SamlSessionManager.ISamlLogoutListener() {
                @Override
                public void onComplete() {
                    // After a timeout, onTimeout has already finished the logout.
                    if (_timedout) {
                        return ;
                    }

                    onFinishLogout();
                }
            };
        }
        return _samlLogoutListener;
    }

    /**
     * Sets the flag first so that any later callback returns early, then cleans up the session and
     * finishes with the logout intent.
     */
    private void onTimeout() {
        _timedout = true;
        GenericUtil.cleanupSession(_context);
        onFinishLogout();
    }

}
