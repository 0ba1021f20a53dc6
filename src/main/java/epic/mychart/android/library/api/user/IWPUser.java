package epic.mychart.android.library.api.user;

import epic.mychart.android.library.api.shared.IWPPerson;

/**
 * The logged-in user.
 */
public interface IWPUser extends IWPPerson {

    /**
     * True once the user's session has timed out for inactivity.
     */
    boolean isTimeout();
}
