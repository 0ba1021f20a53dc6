/*
 * Checks patient alerts fetched from the local server. A signed-in patient must get a new-messages
 * alert and a balance-due alert, and an alert must yield an Intent into its feature. A request
 * made while the app is logging out must still call back. Both callbacks set the same done flag,
 * so each wait ends on success or failure, and the assertions then tell the two apart.
 */
package epic.mychart.android.library.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert;
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert;
import epic.mychart.android.library.api.alerts.WPAPIAlerts;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.patient.WPAPIPatientManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import testsupport.AppTestCase;

public class AlertsServiceTest extends AppTestCase {

    @Test
    public void patientsAlertsComeFromTheirRecordsAndOpenTheirFeature() {
        startAppAndLogin();
        IWPPatient patient = WPAPIPatientManager.getCurrentPatient();
        // The callback runs outside this method's flow, so results go into holders the inner class
        // can reach; done is a one-element array because an inner class cannot assign a local
        // variable.
        List<IWPAlert> received = new ArrayList<>();
        List<WPError> failed = new ArrayList<>();
        boolean[] done = new boolean[1];
        WPAPIAlerts.getAlertsForPatient(app(), patient, new WPAPIAlerts.IWPAlertsCallback() {
            @Override
            public void onAlertsReceived(List<IWPAlert> alerts) {
                received.addAll(alerts);
                done[0] = true;
            }

            @Override
            public void onAlertsFailed(IWPPatient p, WPError error) {
                failed.add(error);
                done[0] = true;
            }
        });
        waitFor("the alerts", () -> done[0]);
        // The failures list is the assertion message, so a failed load reports its errors instead
        // of a later null pointer.
        assertTrue(failed.toString(), failed.isEmpty());

        IWPAlert messages = null;
        IWPAlert balance = null;
        // Picks the two alerts by type. If several of one type arrive, the last one wins, and a
        // missing type leaves its variable null so the next asserts fail.
        for (IWPAlert alert : received) {
            if (alert instanceof IWPNewMessagesAlert) {
                messages = alert;
            } else if (alert instanceof IWPBillingBalanceDueAlert) {
                balance = alert;
            }
        }
        assertEquals(1, messages.getCount());
        // The display string doubles as the message so a mismatch shows the full text; the balance
        // must appear in it as 125.50.
        assertTrue(balance.getDisplayString(app()), balance.getDisplayString(app()).contains("125.50"));
        Intent open = WPAPIAlerts.getActivityIntent(app(), messages);
        assertTrue(open.getComponent().getClassName(), open.getComponent().getClassName().contains("messages"));
    }

    @Test
    public void aRequestSkippedDuringLogoutStillEndsTheLoad() {
        startAppAndLogin();
        boolean[] done = new boolean[1];
        // sIsLoggingOut is a static flag, so it is reset in finally; leaving it set would carry
        // into later tests.
        CustomAsyncTask.sIsLoggingOut = true;
        try {
            WPAPIAlerts.getAlertsForPatient(app(), WPAPIPatientManager.getCurrentPatient(), new WPAPIAlerts.IWPAlertsCallback() {
                @Override
                public void onAlertsReceived(List<IWPAlert> alerts) {
                    done[0] = true;
                }

                @Override
                public void onAlertsFailed(IWPPatient p, WPError error) {
                    done[0] = true;
                }
            });
            // Either callback counts here, because the test only proves that the load ends rather
            // than hangs when its request is skipped.
            waitFor("the load to end", () -> done[0]);
        } finally {
            CustomAsyncTask.sIsLoggingOut = false;
        }
    }
}
