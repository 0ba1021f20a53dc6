/*
 * Gives host apps an access gate and a fragment factory for the Care Team feature.
 * accessResultForCareTeam derives its result from login state and two ClinicalService flags.
 * makeCareTeamFragment switches on that result: only ACCESS_ALLOWED starts a provider fetch, and
 * every other result is reported straight away through the listener's onFailed with a matching
 * WPError type.
 */
package epic.mychart.android.library.api.springboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.clinical.ClinicalService;
import epic.mychart.android.library.components.ComponentFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.PatientCareTeamFragment;
import epic.mychart.android.library.utilities.GenericUtil;

import java.util.List;

public class WPAPICareTeam {

    public static final String CARE_TEAM_WIDGET_NEED_RELOADED =
            "epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED";

    private WPAPICareTeam() {
    }

    /**
     * @return The name of the feature to reference in MyChartNow.
     */
    @NonNull
    public static String getMyChartNowFeatureName() {
        return BaseFeatureType.CARE_TEAM.getActivityDescriptor();
    }

    /**
     * @return the access result object for the Care Team feature.
     */
    public static WPAccessResult accessResultForCareTeam() {
        // The order sets priority: a logged-out user gets NOT_AUTHENTICATED even if the server
        // also lacks the feature, and the Care Team flag is consulted only after server
        // availability passes.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!ClinicalService.isClinicalServerAvailable()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!ClinicalService.isCareTeamFeatureEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Callback contract for makeCareTeamFragment; onCreated may receive null, which
     * implementations must treat as the no-care-team case rather than as an error.
     */
    public interface IWPOnCreateCareTeamFragmentListener {
        void onCreated(Fragment fragment);

        void onFailed(@NonNull WPError error);
    }

    /**
     * @param listener invoked on success and failure
     *                 - onCreated fragment if patient has care team
     *                 - onCreated null if patient does not have care team
     *                 - onFailed if server error occurs or Care Team feature is unavailable.
     */
    public static void makeCareTeamFragment(@NonNull final IWPOnCreateCareTeamFragmentListener
                                                    listener) {
        switch (accessResultForCareTeam()) {
            case ACCESS_ALLOWED:
                // The listener is notified only from inside this callback, so when it fires
                // depends on when ClinicalService delivers the providers or reports failure.
                ClinicalService.getProviders(new ClinicalService.IOnGetProviders() {
                    @Override
                    public void onGetCareTeam(List<Provider> providers, List<OrganizationInfo>
                            organizations) {
                        // An empty provider list counts as success: onCreated(null) is reported,
                        // no fragment is built and the organizations list is not used.
                        if (providers.isEmpty()) {
                            listener.onCreated(null);
                        } else {
                            PatientCareTeamFragment patientCareTeamFragment = PatientCareTeamFragment
                                    .newInstance(providers, organizations);
                            // ComponentFragment wraps PatientCareTeamFragment
                            listener.onCreated(ComponentFragment.newInstance(
                                    patientCareTeamFragment));
                        }
                    }

                    @Override
                    public void onNotGetCareTeam() {
                        // A failed fetch is reported as GENERIC_FAILURE, distinct from the
                        // access-related types below, so callers can tell a server error from an
                        // unavailable feature.
                        listener.onFailed(new WPError("Server error occurs while getting " +
                                "providers", WPError.WPErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case MISSING_SERVER_UPDATE:
                listener.onFailed(new WPError("Server not updated to use Care Team feature",
                        WPError.WPErrorType.MISSING_SERVER_UPDATE));
                break;
            case NOT_AUTHENTICATED:
                listener.onFailed(new WPError("User not logged in", WPError.WPErrorType
                        .NOT_AUTHENTICATED));
                break;
            // accessResultForCareTeam returns only four values, so in practice only
            // MISSING_SECURITY reaches this branch; any other result would also be reported here
            // as a security failure.
            default: // MISSING_SECURITY
                listener.onFailed(new WPError("Care Team security point is missing", WPError
                        .WPErrorType.MISSING_SECURITY));
                break;
        }
    }
}
