/*
 * Tests the cancel-appointment screen reached from a future visit's details for two visits: A1,
 * which is cancelled directly, and A2, for which only a cancellation request is sent. Each test
 * taps the details screen's cancel button, opens the activity that tap started, presses the
 * screen's cancel button and waits for it to finish. It then checks the server's JSON and the
 * toast that was shown. The rotated variants rebuild the screen from the same intent and recreate
 * it, to check that submitting still works after a configuration change.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;

@Config(qualifiers = "h2400dp")
public class CancelAppointmentActivityTest extends AppointmentTestCase {

    /**
     * The button label comes from a plural resource with quantity 1. It is waited for because it
     * appears only once the details load, and the started intent is checked to target the cancel
     * screen before it is opened.
     */
    private Activity openCancelFromDetails(String csn) {
        startAppAndLogin();
        Activity details = open(WPAPIAppointments.makeFutureAppointmentDetailIntent(app(), csn));
        String button = app().getResources().getQuantityString(R.plurals.wp_future_appointment_change_appointment_button_title_cancel, 1);
        waitForText(details, button);
        tap(details, button);
        Intent cancel = shadowOf(details).getNextStartedActivity();
        assertEquals(CancelAppointmentActivity.class.getName(), cancel.getComponent().getClassName());
        return open(cancel);
    }

    @Test
    public void directCancelRemovesTheVisitOnTheServer() {
        Activity activity = openCancelFromDetails("A1");
        waitForText(activity, "Office Visit");
        ((EditText) activity.findViewById(R.id.CancelAppt_MessageBody)).setText("Travelling");
        activity.findViewById(R.id.CancelAppt_CancelButton).performClick();
        // Submission is asynchronous; the screen finishing marks that it is done.
        waitFor("the cancellation", activity::isFinishing);
        // Direct cancellation finishes the screen with result code 101.
        assertEquals(101, shadowOf(activity).getResultCode());
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        // The server moves a cancelled visit into a separate list of cancelled appointments; its
        // first entry must be A1 carrying the comment.
        JsonObject canceled = patient.getAsJsonArray("_canceledAppointments").get(0).getAsJsonObject();
        assertEquals("A1", canceled.get("Csn").getAsString());
        assertEquals("Travelling", canceled.get("_cancelComment").getAsString());
        assertTrue(ShadowToast.showedToast(app().getResources().getQuantityString(R.plurals.wp_appointment_direct_cancellation_succeeded_alert_message, 1)));
    }

    @Test
    public void cancellationRequestKeepsTheVisitAndNotifiesTheOffice() {
        Activity activity = openCancelFromDetails("A2");
        waitForText(activity, "Video Visit");
        activity.findViewById(R.id.CancelAppt_CancelButton).performClick();
        waitFor("the request", activity::isFinishing);
        // A request leaves A2 in the patient's appointments and only flags that a cancel request
        // was sent.
        assertTrue(serverAppointment("A2").get("CancelRequestSent").getAsBoolean());
        assertTrue(ShadowToast.showedToast(app().getString(R.string.wp_cancelappt_requestcancelconfirm)));
    }

    /** Opens the cancel screen again from the same intent, waits for its form, then rotates it. */
    private Activity rotated(Activity first, String visit) {
        // A second cancel screen is built from the first screen's intent, and setup takes it
        // through create, start and resume.
        ActivityController<CancelAppointmentActivity> controller =
                Robolectric.buildActivity(CancelAppointmentActivity.class, first.getIntent()).setup();
        // Waits until the loading indicator is gone, so the form is loaded when the screen is
        // recreated.
        waitFor("the form", () -> controller.get().findViewById(R.id.wp_cancelAppt_loadingDialog).getVisibility() == View.GONE);
        // recreate destroys the activity and builds a new instance, and the visit name must appear
        // again in that new instance.
        controller.recreate();
        waitForText(controller.get(), visit);
        // The new instance is returned, not the one built before recreate.
        return controller.get();
    }

    @Test
    public void rotatedDirectCancelStillCancels() {
        Activity activity = rotated(openCancelFromDetails("A1"), "Office Visit");
        activity.findViewById(R.id.CancelAppt_CancelButton).performClick();
        waitFor("the cancellation", activity::isFinishing);
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        assertEquals("A1", patient.getAsJsonArray("_canceledAppointments").get(0).getAsJsonObject().get("Csn").getAsString());
    }

    @Test
    public void rotatedCancellationRequestStillNamesTheVisit() {
        Activity activity = rotated(openCancelFromDetails("A2"), "Video Visit");
        activity.findViewById(R.id.CancelAppt_CancelButton).performClick();
        waitFor("the request", activity::isFinishing);
        // The rebuilt screen must still send its request for A2.
        assertTrue(serverAppointment("A2").get("CancelRequestSent").getAsBoolean());
    }
}
