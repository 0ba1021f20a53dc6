/*
 * Clears cached patient data when one of three broadcast actions arrives: the campaigns refresh
 * clears one patient's campaigns, and either care team action clears the care team cache for every
 * patient.
 */
package epic.mychart.android.library.springboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SpringboardBroadcastReceiver extends BroadcastReceiver {
    // extra holding the index of the patient whose campaigns cache is cleared on PATIENT_CAMPAIGNS_REFRESH
    public static final String PATIENT_INDEX_KEY = "patient_intent_index_key";

    public static final String PATIENT_CAMPAIGNS_REFRESH = "WPCampaigns.PatientCampaignsRefresh";

    public static final String CARE_TEAM_WIDGET_NEED_RELOADED = "epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null action becomes an empty string, because a switch on a null String throws
        // NullPointerException; the empty string matches no case.
        String action = intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case PATIENT_CAMPAIGNS_REFRESH:
                // Nothing is cleared unless the intent carries the patient index extra.
                if (intent.hasExtra(PATIENT_INDEX_KEY)) {
                    int patientIndex = intent.getIntExtra(PATIENT_INDEX_KEY, 0);
                    PatientDataSourceService.clearCampaignsCache(patientIndex);
                }
                break;
            case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
            case CARE_TEAM_WIDGET_NEED_RELOADED:
                PatientDataSourceService.clearCareTeamCacheForAllPatients();
                break;
        }
    }
}
