package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Date;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.utilities.Session;

public class AppointmentArrivalCheckInActivityTest extends FeatureTestCase {

    @Test
    public void selfCheckInIsRecordedOnTheServerAndTheNextStepShown() {
        startAppAndLogin();
        Intent intent = WPAPIAppointments.getCheckInIntentForCSN(app(), "A1", new Date(), Session.getCurrentPatient(),
                WPAppointmentSelfArrivalMechanism.USER_INITIATED);
        assertNotNull(intent);
        Activity activity = open(intent);
        String yes = app().getString(R.string.wp_appointment_arrival_alert_yes);
        waitForText(activity, yes);
        find(activity.findViewById(R.id.wp_positive_button), Button.class).performClick();
        waitForText(activity, app().getString(R.string.wp_appointment_arrival_next_step_extra_steps_title));
        JsonObject a1 = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments").get(0).getAsJsonObject();
        assertEquals(1, a1.get("ArrivalStatus").getAsInt());
        assertEquals("3", a1.get("_arrivalMechanism").getAsString());
    }

    @Test
    public void checkInForAnUnknownVisitEndsWithAnError() {
        startAppAndLogin();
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
        Activity activity = open(WPAPIAppointments.getCheckInIntentForCSN(app(), "A9", new Date(), Session.getCurrentPatient(),
                WPAppointmentSelfArrivalMechanism.USER_INITIATED));
        waitForText(activity, app().getString(R.string.wp_appointment_arrival_alert_yes));
        find(activity.findViewById(R.id.wp_positive_button), Button.class).performClick();
        waitFor("the check-in to fail", () -> status[0] != null);
        assertEquals(IWPAppointment.WPAppointmentArrivalStatus.ERROR, status[0]);
        WPAPIAppointmentLocationManager.removeAppointmentArrivalCheckInListener();
    }
}
