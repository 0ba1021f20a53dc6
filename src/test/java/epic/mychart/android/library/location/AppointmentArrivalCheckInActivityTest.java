/*
 * Exercises appointment self check-in, started from its public intent. A confirmed check-in is
 * stored on the server and the next-step screen is shown. A check-in for visit A9 reports ERROR to
 * the registered listener. A check-in answered only after the screen is recreated still broadcasts
 * that the visits changed. Each test waits for the positive button's label, presses it, then waits
 * on server, listener or broadcast state.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.fragments.AppointmentArrivalResultFragment;
import epic.mychart.android.library.utilities.Session;

public class AppointmentArrivalCheckInActivityTest extends FeatureTestCase {

    @Test
    public void selfCheckInIsRecordedOnTheServerAndTheNextStepShown() {
        startAppAndLogin();
        Intent intent = WPAPIAppointments.getCheckInIntentForCSN(app(), "A1", new Date(), Session.getCurrentPatient(),
                WPAppointmentSelfArrivalMechanism.USER_INITIATED);
        // The test fails here, before opening anything, if no check-in intent is built for A1.
        assertNotNull(intent);
        Activity activity = open(intent);
        String yes = app().getString(R.string.wp_appointment_arrival_alert_yes);
        waitForText(activity, yes);
        find(activity.findViewById(R.id.wp_positive_button), Button.class).performClick();
        waitForText(activity, app().getString(R.string.wp_appointment_arrival_next_step_extra_steps_title));
        // A1 is the first appointment of patient Z100 in the server store; the check-in should set
        // its ArrivalStatus to 1 and record the mechanism code the app sent.
        JsonObject a1 = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments").get(0).getAsJsonObject();
        assertEquals(1, a1.get("ArrivalStatus").getAsInt());
        assertEquals("3", a1.get("_arrivalMechanism").getAsString());
    }

    @Test
    public void checkInForAnUnknownVisitEndsWithAnError() {
        startAppAndLogin();
        // A one-element array lets the anonymous listener write its result into an effectively
        // final local that the poll below reads.
        IWPAppointment.WPAppointmentArrivalStatus[] status = new IWPAppointment.WPAppointmentArrivalStatus[1];
        WPAPIAppointmentLocationManager.setAppointmentArrivalCheckInListener(new WPAPIAppointmentLocationManager.IWPAppointmentArrivalCheckInListener() {
            @Override
            public void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus arrivalStatus) {
                status[0] = arrivalStatus;
            }

            @Override
            public void didCancelCheckInWorkflow() {
            }
        });
        // A9 is used as a visit the server's store does not hold, so the check-in request ends in
        // an error.
        Activity activity = open(WPAPIAppointments.getCheckInIntentForCSN(app(), "A9", new Date(), Session.getCurrentPatient(),
                WPAppointmentSelfArrivalMechanism.USER_INITIATED));
        waitForText(activity, app().getString(R.string.wp_appointment_arrival_alert_yes));
        find(activity.findViewById(R.id.wp_positive_button), Button.class).performClick();
        waitFor("the check-in to fail", () -> status[0] != null);
        assertEquals(IWPAppointment.WPAppointmentArrivalStatus.ERROR, status[0]);
        // The listener was registered through a static call, so it is removed so that it does not
        // reach later tests.
        WPAPIAppointmentLocationManager.removeAppointmentArrivalCheckInListener();
    }

    @Test
    public void checkInErrorAnsweredAfterRotationStillRefreshesTheVisits() {
        startAppAndLogin();
        // Gives A1 a _nextStep of -1 in the store, which steers the server's check-in answer to
        // the error case.
        server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments").get(0).getAsJsonObject().addProperty("_nextStep", "-1");
        // Set from the receiver callback; a one-element array lets the anonymous class write it.
        boolean[] refreshed = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        };
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(AppointmentArrivalResultFragment.APPOINTMENT_ARRIVAL_STATUS_CHANGED));
        ActivityController<AppointmentArrivalCheckInActivity> screen = Robolectric.buildActivity(AppointmentArrivalCheckInActivity.class,
                WPAPIAppointments.getCheckInIntentForCSN(app(), "A1", new Date(), Session.getCurrentPatient(), WPAppointmentSelfArrivalMechanism.USER_INITIATED)).setup();
        waitForText(screen.get(), app().getString(R.string.wp_appointment_arrival_alert_yes));
        // While the store is held the server answers no request, so the check-in sent by the click
        // is still pending when recreate() replaces the activity. The answer then arrives at the
        // rebuilt screen.
        synchronized (server.store()) {
            find(screen.get().findViewById(R.id.wp_positive_button), Button.class).performClick();
            screen.recreate();
        }
        // The status-changed broadcast must still be sent even though the screen that sent the
        // request was destroyed.
        waitFor("the visits to be told to refresh", () -> refreshed[0]);
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
    }
}
