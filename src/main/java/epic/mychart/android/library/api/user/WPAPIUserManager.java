package epic.mychart.android.library.api.user;

import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Class for interacting with users.
 */
@SuppressWarnings("unused")
public final class WPAPIUserManager {
    /**
     * Only static members; construction is blocked.
     */
    private WPAPIUserManager() {
    }

    //--------------------------------
    // Public methods
    //--------------------------------

    /**
     * See if a user is currently logged in or not.
     *
     * @return Whether or not a user is logged in.
     */
    public static boolean isLoggedIn() {
        return GenericUtil.isLoggedIn();
    }

    /**
     * Gets the current user, if there is one.
     *
     * @return The current user, or null if there is no user.
     */
    public static IWPUser getUser() {
        return Session.getUser();
    }

    /**
     * Gets the authentication status of the current user.
     *
     * @return The {@link AuthenticationStatus} of the current user.
     */
    public static AuthenticationStatus getAuthenticationStatus() {
        // An idle timeout counts as not authenticated even while a user object is still present.
        if (getUser() == null || IdleTimer.isTimeout()) {
            return AuthenticationStatus.NOT_AUTHENTICATED;
        } else if (Session.getUser().isFullyAuthenticated()) {
            return AuthenticationStatus.FULLY_AUTHENTICATED;
        } else {
            return AuthenticationStatus.LIMITED_AUTHENTICATION;
        }
    }

    /**
     * Only FULLY_AUTHENTICATED passes the test result checks; the other feature checks in this
     * package use the logged-in flag instead.
     */
    public enum AuthenticationStatus {
        NOT_AUTHENTICATED,
        LIMITED_AUTHENTICATION,
        FULLY_AUTHENTICATED
    }
}
