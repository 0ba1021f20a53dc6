/*
 * Drives the appointments list screen against the test server's data for one patient. Most tests
 * sign in, open the list through the public appointments intent and wait for a provider name that
 * marks the list as loaded. They then read the screen's text, tap views, or look at the server's
 * appointment JSON, which the app's requests change in place. The last test runs without signing
 * in and checks that each appointment entry point refuses. Every test runs on a screen 2400dp
 * high.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.onmyway.WPAPIOnMyWay;

@Config(qualifiers = "h2400dp")
public class AppointmentListFragmentTest extends AppointmentTestCase {

    /**
     * Shared setup: a null intent here would mean the list was refused, so it is asserted before
     * opening, and the provider name must show before any test reads the screen.
     */
    private Activity openList() {
        startAppAndLogin();
        Intent intent = WPAPIAppointments.makeAppointmentsListIntent(app());
        assertNotNull(intent);
        Activity activity = open(intent);
        waitForText(activity, "Priya Shah, MD");
        return activity;
    }

    @Test
    public void listShowsUpcomingFutureAndPastVisitsAndTheOffer() {
        String screen = screenText(openList());
        // The positions of the two section titles in the screen text drive the order checks: the
        // upcoming title must exist and come before the past one.
        int upcoming = screen.indexOf(app().getString(R.string.wp_appointments_list_upcoming_section_title));
        int past = screen.indexOf(app().getString(R.string.wp_appointments_list_past_section_title));
        assertTrue(screen, upcoming >= 0 && past > upcoming);
        // The video visit must sit before the past title, and the office visit after it.
        assertTrue(screen, screen.indexOf("Video Visit", upcoming) < past);
        assertTrue(screen, screen.substring(past).contains("Office Visit"));
        // The offer's Accept control is shown above the upcoming section title.
        assertTrue(screen, screen.substring(0, upcoming).contains("Accept"));
    }

    @Test
    public void acceptingTheOfferMovesTheVisitOnTheServer() {
        Activity activity = openList();
        // A2 carries the offer; its offered date is read before accepting, because accepting
        // rewrites this record.
        JsonObject a2 = serverAppointment("A2");
        String offeredDate = a2.getAsJsonArray("_offers").get(0).getAsJsonObject().getAsJsonObject("OfferedAppointment").get("Date").getAsString();
        // The accept button is found by id on the decor view, and the confirmation dialog's
        // positive button commits the choice.
        activity.getWindow().getDecorView().findViewById(R.id.wp_accept_offer_text_view_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server applies the acceptance asynchronously, so the test polls the shared JSON
        // until A2 leaves the wait list, then expects no offers left and the visit moved to the
        // offered date.
        waitFor("the offer to be accepted", () -> !a2.get("IsOnWaitList").getAsBoolean());
        assertEquals(0, a2.getAsJsonArray("_offers").size());
        assertEquals(offeredDate, a2.get("Date").getAsString());
    }

    @Test
    public void visitGuideRowOpensTheGuidePdf() {
        Activity activity = openList();
        // Tapping the visit guide label starts a component screen whose fragment class extra is
        // the PDF fragment.
        tap(activity, app().getString(R.string.wp_appointments_list_view_visit_guide_label));
        Intent guide = startedFrom(activity);
        assertEquals(PdfFragment.class, guide.getSerializableExtra("fragmentClassName"));
    }

    @Test
    public void appointmentEntryPointsRefuseBeforeSignIn() {
        // The app is started without signing in, so the access result must be not authenticated
        // and each intent factory must return null.
        startApp();
        assertEquals(WPAccessResult.NOT_AUTHENTICATED, WPAPIAppointments.accessResultForAppointmentsList());
        assertNull(WPAPIAppointments.makeAppointmentsListIntent(app()));
        assertNull(WPAPIAppointments.makeSchedulingIntent(app()));
        assertNull(WPAPIOnMyWay.makeOnMyWayIntent(app()));
    }
}
