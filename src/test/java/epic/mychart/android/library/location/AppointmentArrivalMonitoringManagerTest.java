/*
 * Sets up arrival monitoring the way a patient would and checks the alarm it schedules. The helper
 * adds a visit for tomorrow to the server store, signs in and grants location permissions. It then
 * follows the appointments list to the arrival setup screen, accepts it and waits until a
 * monitored appointment is stored. One test checks the stored visit and the alarm time; the other
 * cancels the alarm and sends a boot-completed broadcast to see it set again.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

public class AppointmentArrivalMonitoringManagerTest extends FeatureTestCase {

    /** Gives the patient a visit tomorrow at a mapped department, then takes the arrival setup the app offers on sign-in. */
    private AlarmManager setUpArrivalForTomorrowsVisit() {
        // A new process starts with the arrival update flags clear; earlier tests in this JVM may have set them.
        AppointmentLocationManager.cleanupOnLogout(app());
        // Adds 86,400,000 ms, one day, to now and keeps only the date, with the time fixed at
        // 10:00, so the visit always falls on the next calendar day.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd'T'10:00:00", Locale.US).format(new Date(System.currentTimeMillis() + 86_400_000L));
        // The visit is appended before sign-in, with a department that carries coordinates, so the
        // appointments the app loads include a visit it can monitor.
        server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments").add(JsonParser.parseString(
                "{\"Csn\": \"1004\", \"Dat\": \"64104\", \"Date\": \"" + tomorrow + "\", \"DurationMinutes\": \"15\","
                        + " \"VisitType\": {\"ID\": \"VT5\", \"Name\": \"Lab Visit\"}, \"PrimaryProvider\": {\"ObjectID\": \"PRV1\", \"Name\": \"Alex Morgan, MD\"},"
                        + " \"PrimaryDepartment\": {\"ID\": \"D1\", \"Name\": \"Springfield Family Medicine\", \"Latitude\": \"39.78\", \"Longitude\": \"-89.65\"}}"));
        startAppAndLogin();
        // Fine and background location are granted before setup so that the enable step can go
        // ahead.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Opening the appointments list starts the arrival setup screen by intent, and that screen
        // is then opened from the intent.
        Activity setup = open(startedFrom(open(WPAPIAppointments.makeAppointmentsListIntent(app()))));
        waitForText(setup, app().getString(R.string.wp_appointment_arrival_begin_button));
        find(setup.findViewById(R.id.wp_positive_button), Button.class).performClick();
        waitForText(setup, app().getString(R.string.wp_appointment_arrival_permissions_activity_instructions));
        find(setup.findViewById(R.id.wp_enable_button), Button.class).performClick();
        waitFor("the visit to be monitored", () -> !AppointmentArrivalMonitoringManager.getAllMonitoredAppointments(app()).isEmpty());
        return app().getSystemService(AlarmManager.class);
    }

    @Test
    public void arrivalSetupSchedulesMonitoringOfTheNextVisit() {
        AlarmManager alarms = setUpArrivalForTomorrowsVisit();
        MonitoredForArrivalAppointment monitored = AppointmentArrivalMonitoringManager.getAllMonitoredAppointments(app()).get(0);
        assertEquals("1004", monitored.getCsn());
        // The next scheduled alarm must fire exactly when the visit's arrival window begins.
        assertEquals(monitored.getArrivalWindowBeginMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void afterARebootTheMonitoringAlarmIsSetAgain() {
        AlarmManager alarms = setUpArrivalForTomorrowsVisit();
        // Cancelling the alarm clears it as a reboot would, so only the boot handling can set it
        // again.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("the alarm to be set again", () -> shadowOf(alarms).getNextScheduledAlarm() != null);
        // The monitored visit itself is still stored after the boot broadcast.
        assertEquals("1004", AppointmentArrivalMonitoringManager.getAllMonitoredAppointments(app()).get(0).getCsn());
    }
}
