/*
 * Gives host apps an access gate and a fragment factory for the Goals feature.
 * accessResultForGoals checks login, clinical server availability and the Goals flag, in that
 * order. makeGoalsFragment then either fetches goals through ClinicalService and reports a
 * fragment or null, or reports the access failure through onFailed.
 */
package epic.mychart.android.library.api.springboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.clinical.ClinicalService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.springboard.PatientGoalsFragment;
import epic.mychart.android.library.utilities.GenericUtil;

import java.util.List;

public class WPAPIGoals {

    private WPAPIGoals() {
    }

    /**
     * @return the access result object for the Goals feature.
     */
    public static WPAccessResult accessResultForGoals() {
        // The first failing check decides the result, so NOT_AUTHENTICATED takes priority over
        // MISSING_SERVER_UPDATE, which in turn takes priority over MISSING_SECURITY.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!ClinicalService.isClinicalServerAvailable()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!ClinicalService.isGoalsFeatureEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Callback contract for makeGoalsFragment; onCreated may receive null, meaning the patient has
     * no goals.
     */
    public interface IWPOnCreateGoalsFragmentListener {
        void onCreated(Fragment fragment);

        void onFailed(@NonNull WPError error);
    }

    /**
     * @param listener invoked on success and failure
     *                 - onCreated fragment if patient has goals
     *                 - onCreated null if patient does not have any goals
     *                 - onFailed if server error occurs or Goals feature is unavailable.
     */
    public static void makeGoalsFragment(@NonNull final IWPOnCreateGoalsFragmentListener listener) {
        switch (accessResultForGoals()) {
            case ACCESS_ALLOWED:
                // The listener is notified only from inside this callback, once ClinicalService
                // reports goals or a failure.
                ClinicalService.getGoals("", new ClinicalService.IOnGetGoals() {
                    @Override
                    public void onGetGoals(List<Goal> goals, boolean isSharingNotesEnabled) {
                        // No goals counts as success with a null fragment rather than as an error.
                        if (goals.isEmpty()) {
                            listener.onCreated(null);
                        } else {
                            PatientGoalsFragment patientGoalsFragment =
                                    PatientGoalsFragment.newInstance(goals);
                            // Unlike the Care Team factory, the goals fragment is handed to the
                            // listener directly, with no ComponentFragment wrapper.
                            listener.onCreated(patientGoalsFragment);
                        }
                    }

                    @Override
                    public void onNotGetGoals() {
                        // A fetch failure maps to GENERIC_FAILURE, keeping it apart from the
                        // access-related error types.
                        listener.onFailed(new WPError("Server error occurs while getting goals",
                                WPError.WPErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case MISSING_SERVER_UPDATE:
                listener.onFailed(new WPError("Server not updated to use Goals feature",
                        WPError.WPErrorType.MISSING_SERVER_UPDATE));
                break;
            case NOT_AUTHENTICATED:
                listener.onFailed(new WPError("User not logged in", WPError.WPErrorType
                        .NOT_AUTHENTICATED));
                break;
            // Given the four results accessResultForGoals can return, only MISSING_SECURITY
            // reaches this branch.
            default: // MISSING_SECURITY
                listener.onFailed(new WPError("Goals security point is missing",
                        WPError.WPErrorType.MISSING_SECURITY));
                break;
        }
    }
}
