/*
 * Tests the future visit details screen and the video visit flow it starts, against the server's
 * appointment JSON. Detail tests open the screen through the public detail intent for A1 or A2,
 * wait for a known text, tap a labelled control, and check either the intent it started or the
 * server record. The video tests share startVideoVisitFromTheList, which fakes a front camera, a
 * microphone and granted permissions before tapping start. They then drive the visit screen with
 * an activity controller. Server values are read while holding the store's lock through onServer
 * and polled with waitFor until the app's asynchronous updates land.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.telemedicine.StreamingStatusService;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;

@Config(qualifiers = "h2400dp")
public class FutureAppointmentFragmentTest extends AppointmentTestCase {

    /**
     * A null intent here would mean the detail screen was refused.
     */
    private Activity openDetails(String csn) {
        startAppAndLogin();
        Intent intent = WPAPIAppointments.makeFutureAppointmentDetailIntent(app(), csn);
        assertNotNull(intent);
        return open(intent);
    }

    @Test
    public void detailsShowTheVisitFromTheServer() throws ParseException {
        // The visit asks to arrive at 9:15, a quarter of an hour before its 9:30 start.
        JsonObject visit = serverAppointment("A1");
        // Date has no zone and is parsed in the default zone. ArrivalDateTime is written with a
        // zone offset, so the app reads back the same instant; 15 * 60 * 1000 is fifteen minutes
        // in milliseconds.
        Date start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(visit.get("Date").getAsString());
        visit.addProperty("ArrivalDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .format(new Date(start.getTime() - 15 * 60 * 1000)));
        Activity activity = openDetails("A1");
        // The instructions text marks the details as loaded before the other texts are checked.
        waitForText(activity, "Please bring your insurance card.");
        String screen = screenText(activity);
        assertTrue(screen, screen.contains("Office Visit"));
        assertTrue(screen, screen.contains("Alex Morgan, MD"));
        assertTrue(screen, screen.contains("555-0100"));
        assertTrue(screen, screen.contains("9:15 AM"));
    }

    @Test
    public void confirmingTheVisitIsRecordedAndShown() {
        Activity activity = openDetails("A1");
        waitForText(activity, "Please bring your insurance card.");
        // Confirming is asynchronous. Once the confirmed title appears, the reply has arrived, and
        // the server's confirm status must be 1.
        tap(activity, app().getString(R.string.wp_future_appointment_confirm_button_title));
        waitForText(activity, app().getString(R.string.wp_appointment_confirmation_item_confirmed_title));
        assertEquals(1, serverAppointment("A1").get("ConfirmStatus").getAsInt());
    }

    @Test
    public void addToCalendarHandsTheVisitToTheCalendar() {
        Activity activity = openDetails("A1");
        waitForText(activity, "Please bring your insurance card.");
        // Registers a handler for the event edit intent before the tap, so the package manager can
        // resolve the calendar intent.
        installAppFor(new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"));
        tap(activity, app().getString(R.string.wp_appointments_add_to_calendar_alert_action_title));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the choice dialog's list. The intent it starts must carry a
        // title built from the visit type and provider, and a begin time later than now.
        choice.getListView().performItemClick(null, 0, 0);
        Intent calendar = startedFrom(activity);
        assertEquals(app().getString(R.string.wp_futureappointment_event_title, "Office Visit", "Alex Morgan, MD"),
                calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > System.currentTimeMillis());
    }

    @Test
    public void leavingTheWaitListIsConfirmedAndRecorded() {
        Activity activity = openDetails("A2");
        String remove = app().getString(R.string.wp_future_appointment_remove_from_wait_list_button_title);
        waitForText(activity, remove);
        tap(activity, remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the wait list update", () -> !serverAppointment("A2").get("IsOnWaitList").getAsBoolean());
    }

    @Test
    public void payingTheCopayOpensPaymentForTheVisit() {
        Activity activity = openDetails("A2");
        String pay = app().getString(R.string.wp_future_appointment_pay_copay_button_title);
        waitForText(activity, pay);
        tap(activity, pay);
        Intent payment = startedFrom(activity);
        assertEquals(BillPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The payment screen receives the whole appointment as a parcelable, and its csn must be
        // A2.
        assertEquals("A2", ((Appointment) payment.getParcelableExtra("SelectedAppt")).getCsn());
    }

    @Test
    public void theVisitsCustomLinkShowsAndOpens() {
        Activity activity = openDetails("A1");
        // Find a Location shows that the visit's link section has loaded. Tapping Map opens a
        // titled web view whose url extra ends with the Extensibility link for the FDI-LOC id.
        waitForText(activity, "Find a Location");
        tap(activity, "Map");
        Intent link = startedFrom(activity);
        assertEquals(TitledWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra(TitledWebViewActivity.class.getName() + "#url").endsWith("/Extensibility/Link?fdi=FDI-LOC"));
    }

    /** From the list, a video visit's details start the visit on a device with a front camera and a microphone. */
    private Intent startVideoVisitFromTheList() {
        // Features and permissions are set before any screen opens.
        startAppAndLogin();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = open(WPAPIAppointments.makeAppointmentsListIntent(app()));
        waitForText(list, "Priya Shah, MD");
        // The 2:00 PM row is the one whose details the video tests check against A2.
        tapText(list, "2:00 PM");
        Activity details = open(startedFrom(list));
        String start = app().getString(R.string.wp_future_appointment_start_video_button_title);
        tapText(details, start);
        // Returns the intent the start button launched without opening it, so each test chooses
        // how to drive that screen.
        return startedFrom(details);
    }

    /** A value of the server's record of the appointment ("" when it has none). */
    private String onServer(JsonObject appointment, String key) {
        // Holding the store's lock keeps this read from interleaving with code that locks the
        // store while writing, as the waiting-room test does. A missing key gives an empty string,
        // so comparisons with a status such as "1" are simply false.
        synchronized (server.store()) {
            return appointment.has(key) ? appointment.get(key).getAsString() : "";
        }
    }

    @Test
    public void videoVisitJoinsTheConferenceMutesAndHangsUp() {
        Intent visit = startVideoVisitFromTheList();
        assertEquals(VidyoVisitActivity.class.getName(), visit.getComponent().getClassName());
        JsonObject a2 = serverAppointment("A2");
        // Starting the visit leaves a video visit key on A2's server record.
        assertTrue(a2.has("_videoVisitKey"));
        // setup brings the visit screen to resumed; at the end it is taken through pause, stop and
        // destroy.
        ActivityController<VidyoVisitActivity> screen = Robolectric.buildActivity(VidyoVisitActivity.class, visit).setup();
        VidyoVisitActivity activity = screen.get();
        waitForText(activity, app().getString(R.string.wp_videovisit_waitingfor, "Priya Shah, MD"));
        // Joining is asynchronous. The server must show the conference joined, with connection and
        // streaming statuses of 1.
        waitFor("the joined visit on the server", () -> "true".equals(onServer(a2, "_conferenceJoined")) && "1".equals(onServer(a2, "_connectionStatus")) && "1".equals(onServer(a2, "_streamingStatus")));

        // Turning the camera off must reach the server as streaming status 2.
        activity.findViewById(R.id.WP_Video_CameraButton).performClick();
        waitFor("the paused video on the server", () -> "2".equals(onServer(a2, "_streamingStatus")));
        View microphone = activity.findViewById(R.id.WP_Video_MicrophoneButton);
        microphone.performClick();
        // The microphone button's content description switches to its off text, and the no-audio
        // notice appears.
        assertEquals(app().getString(R.string.wp_vidyovisit_microphonebuttonoffdescription), microphone.getContentDescription());
        waitForText(activity, app().getString(R.string.wp_videovisit_noaudio));

        // Hanging up asks for confirmation. After it, the screen finishes and the server records
        // connection status 2 with the join flag no longer true.
        activity.findViewById(R.id.WP_Video_HangupButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the visit screen to close", activity::isFinishing);
        waitFor("the hang-up on the server", () -> "2".equals(onServer(a2, "_connectionStatus")) && !"true".equals(onServer(a2, "_conferenceJoined")));
        screen.pause().stop().destroy();
    }

    @Test
    public void waitingRoomMovesOnToTheVisitWhenTheProviderConnects() {
        JsonObject a2 = serverAppointment("A2");
        // Giving A2 a waiting-room link id makes the start button launch the waiting room instead
        // of the visit screen.
        a2.addProperty("WaitingRoomFdiID", "FDI-WAIT");
        Intent waitRoom = startVideoVisitFromTheList();
        assertEquals(TelehealthWaitingRoomActivity.class.getName(), waitRoom.getComponent().getClassName());
        Activity room = open(waitRoom);
        // While the patient is in the waiting room, the server holds connection status 3.
        waitFor("the waiting room on the server", () -> "3".equals(onServer(a2, "_connectionStatus")));
        synchronized (server.store()) {
            // The provider joining is simulated by writing the flag under the store's lock; the
            // room must then show the connecting text, start the visit screen and finish.
            a2.addProperty("_providerConnected", true);
        }
        waitForText(room, app().getString(R.string.wp_appointment_wait_room_provider_connecting, "Priya Shah, MD"));
        Intent visit = startedFrom(room);
        assertEquals(VidyoVisitActivity.class.getName(), visit.getComponent().getClassName());
        assertTrue(room.isFinishing());

        ActivityController<VidyoVisitActivity> screen = Robolectric.buildActivity(VidyoVisitActivity.class, visit).setup();
        // The top view is hidden once the visit screen shows the provider's video.
        waitFor("the provider's video", () -> screen.get().findViewById(R.id.WP_Video_Top).getVisibility() == View.GONE);
        assertEquals("true", onServer(a2, "_conferenceJoined"));
        screen.pause().stop().destroy();
    }

    @Test
    public void pausedVideoIsSentByAServiceThatThenStops() {
        Intent visit = startVideoVisitFromTheList();
        JsonObject a2 = serverAppointment("A2");
        ActivityController<VidyoVisitActivity> screen = Robolectric.buildActivity(VidyoVisitActivity.class, visit).setup();
        waitFor("the joined visit on the server", () -> "1".equals(onServer(a2, "_streamingStatus")));
        // Pausing the visit screen starts the streaming status service. Robolectric does not run
        // started services by itself, so the test builds one from the captured intent and delivers
        // start id 1.
        screen.pause();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(StreamingStatusService.class.getName(), update.getComponent().getClassName());
        StreamingStatusService service = Robolectric.buildService(StreamingStatusService.class, update).create().startCommand(0, 1).get();
        waitFor("the paused video on the server", () -> "2".equals(onServer(a2, "_streamingStatus")));
        // The service must stop itself with that same start id 1 once the update has reached the
        // server.
        waitFor("the service to stop itself", () -> shadowOf(service).getStopSelfId() == 1);
        screen.stop().destroy();
    }

    @Test
    public void waitingRoomLoadsTheServersLinkAsGiven() {
        // With a waiting room set, the loaded page must be the server's Extensibility link for
        // that id, path and query as given.
        serverAppointment("A2").addProperty("WaitingRoomFdiID", "FDI-WAIT");
        Activity room = open(startVideoVisitFromTheList());
        String page = loadedPage(room);
        assertTrue(page, page.endsWith("/MyChart/Extensibility/Link?fdi=FDI-WAIT"));
    }
}
