/*
 * Opens the appointment list and taps a past office visit, then checks the after-visit summary
 * screen that starts. The screen must show a PdfFragment in its content area. A cancel request
 * already marked as sent on the server must be read back as sent. The h2400dp qualifier gives
 * every test in the class a screen 2400dp tall.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;

@Config(qualifiers = "h2400dp")
public class AppointmentAfterVisitSummaryActivityTest extends AppointmentTestCase {

    @Test
    public void tappingAPastVisitShowsItsSummaryPdf() {
        startAppAndLogin();
        FragmentActivity list = open(WPAPIAppointments.makeAppointmentsListIntent(app()));
        waitForText(list, "Priya Shah, MD");
        tap(list, "Office Visit");
        FragmentActivity summary = open(startedFrom(list));
        assertEquals(AppointmentAfterVisitSummaryActivity.class, summary.getClass());
        // The test waits until some fragment sits in avs_pdf_content, then requires that fragment
        // to be a PdfFragment.
        waitFor("the visit's summary", () -> summary.getSupportFragmentManager().findFragmentById(R.id.avs_pdf_content) != null);
        assertTrue(summary.getSupportFragmentManager().findFragmentById(R.id.avs_pdf_content) instanceof PdfFragment);
    }

    @Test
    public void aPastVisitsSentCancelRequestIsReadAsSent() {
        // The flag is set on the server's record of appointment A3 before the app starts, so the
        // data the screen later loads already carries it.
        serverAppointment("A3").addProperty("CancelRequestSent", true);
        startAppAndLogin();
        FragmentActivity list = open(WPAPIAppointments.makeAppointmentsListIntent(app()));
        waitForText(list, "Priya Shah, MD");
        tap(list, "Office Visit");
        AppointmentAfterVisitSummaryActivity summary = open(startedFrom(list));
        // _appointment is filled once the details load; a sent cancel request must also make a
        // direct cancel not allowed.
        waitFor("the visit's details", () -> summary._appointment != null);
        assertTrue(summary._appointment.isCancelRequestSent());
        assertFalse(summary._appointment.isCancelDirectAllowed());
    }
}
