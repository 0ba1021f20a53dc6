package epic.mychart.android.library.healthadvisories;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

public class HealthAdvisoryUtils
{
    enum HealthAdvisoryActions {
        MARK_COMPLETE_AVAILABLE,
        NO_ACTION_AVAILABLE
    }

    /**
     * Get the valid actions for this Advisory topic given the state of the Advisory as well as the
     * allowed features
     * @param advisory The HealthAdvisory from which to determine the current actions available
     * @return The current permitted actions to take on the advisory.
     */
    static HealthAdvisoryActions getCurrentTopicActions(HealthAdvisory advisory) {
        // Every condition must hold. A pending update hides the action even when the advisory can
        // be marked complete and the feature is on.
        if (isMarkAsCompletedAllowed()
                && isMarkAsCompleteEnabled()
                && advisory.getUpdateInfo().canMarkAsComplete()
                && !advisory.getUpdateInfo().isUpdatePending()
                && advisory.isActionable()) {
            return HealthAdvisoryActions.MARK_COMPLETE_AVAILABLE;
        }

        return HealthAdvisoryActions.NO_ACTION_AVAILABLE;
    }

    /**
     * Checks whether the availableFeature for mark as complete topics is enabled.
     * @return true - it is; false - it is not
     */
    static boolean isMarkAsCompleteEnabled() {
        // This is a server-side 2017 feature check. It also selects the 2017 service for loading
        // advisories.
        return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE);
    }

    /**
     * This is a separate feature-enabled check. The action needs both this check and the 2017
     * feature.
     */
    static boolean isMarkAsCompletedAllowed() {
        return Session.isFeatureEnabled("HMMARKASCOMPLETE");
    }
}
