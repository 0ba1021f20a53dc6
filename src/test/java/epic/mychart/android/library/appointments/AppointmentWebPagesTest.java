/*
 * Exercises the appointment screens that show server web pages in a web view: web scheduling,
 * eCheck-In, the steps after check-in, visit questionnaires and the visit summary. Each test signs
 * in, opens the screen and reads the URL the web view loaded, checking the mode and visit csn it
 * carries. Where a page has a link, followLink has the server do the link's work and passes the
 * redirect target to the app's web view client. This lets assertions look at the server's changed
 * JSON or at the activity the app then started.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeature;
import epic.mychart.android.library.springboard.BaseFeatureType;

@Config(qualifiers = "h2400dp")
public class AppointmentWebPagesTest extends AppointmentTestCase {

    @Test
    public void webSchedulingBooksAnOpenTimeAndOpensTheNewVisit() {
        startAppAndLogin();
        // Web scheduling is opened through the springboard feature's default intent.
        Activity activity = open(BaseFeature.getDefaultIntent(app(), BaseFeatureType.WEB_SCHEDULE_APPOINTMENT));
        String page = loadedPage(activity);
        assertTrue(page, page.contains("mode=Scheduling"));
        // Following Book makes the server add a visit; the next line expects four appointments
        // afterwards, and the redirect makes the app start a component screen for the new visit.
        followLink(activity, page, "Book");
        JsonArray appointments = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments");
        assertEquals(4, appointments.size());
        Intent details = startedFrom(activity);
        assertEquals(ComponentActivity.class.getName(), details.getComponent().getClassName());
        // The new visit's details are recognised by its provider's name once loaded.
        waitForText(open(details), "Alex Morgan, MD");
    }

    @Test
    public void webSchedulingOpensADeepLinkWrittenInCapitals() {
        startAppAndLogin();
        Activity activity = open(BaseFeature.getDefaultIntent(app(), BaseFeatureType.WEB_SCHEDULE_APPOINTMENT));
        loadedPage(activity);
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // The web view client must claim a deep link written with an upper-case scheme by
        // returning true, and start a component screen instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "EPICHTTP://appointments"));
        assertEquals(ComponentActivity.class.getName(), startedFrom(activity).getComponent().getClassName());
    }

    @Test
    public void eCheckInFromTheDetailsIsRecordedOnTheServer() {
        startAppAndLogin();
        Activity details = open(WPAPIAppointments.makeFutureAppointmentDetailIntent(app(), "A1"));
        // The location text marks the details as loaded, so the eCheck-In button exists before the
        // tap.
        waitForText(details, "Springfield");
        tap(details, app().getString(R.string.wp_future_appointment_start_echeckin_button_title));
        Activity activity = open(startedFrom(details));
        String page = loadedPage(activity);
        // The eCheck-In page is addressed by its mode and the visit's csn.
        assertTrue(page, page.contains("mode=Echeckin") && page.contains("csn=A1"));
        followLink(activity, page, "eCheck-In");
        // After the link runs, the server stores check-in status 5 on A1.
        assertEquals(5, serverAppointment("A1").get("ECheckInStatus").getAsInt());
    }

    @Test
    public void stepsAfterCheckInShowTheVisitPage() {
        startAppAndLogin();
        // The post-check-in screen is built straight from its factory and must load the
        // appointment details page for A1.
        Activity activity = open(WebPostCheckInOnlineActivity.makePostCheckInOnlineIntent(app(), "A1", null));
        String page = loadedPage(activity);
        assertTrue(page, page.contains("mode=ApptDetails") && page.contains("csn=A1"));
        // fetch loads the page outside the web view to check that the server rendered it for the
        // signed-in patient.
        assertTrue(fetch(page).contains("Patient: Jamie Rivera"));
    }

    @Test
    public void visitQuestionnairePageOpensForTheVisit() {
        startAppAndLogin();
        Activity activity = open(WebAppointmentQuestionnairesActivity.makeAppointmentQuestionnairesIntent(app(), "A1", null));
        String page = loadedPage(activity);
        assertTrue(page, page.contains("csn=A1"));
        // The questionnaire page is recognised by its answer text area.
        assertTrue(fetch(page).contains("<textarea name=\"answer\">"));
    }

    @Test
    public void pastVisitSummaryPageShowsTheVisitNotes() {
        startAppAndLogin();
        // The summary screen must load A3's page, whose content holds the visit notes.
        Activity activity = open(AppointmentAvsWebViewActivity.makeAvsWebViewIntent(app(), "A3", new OrganizationInfo(), false, true, null));
        String page = loadedPage(activity);
        assertTrue(page, page.contains("csn=A3"));
        assertTrue(fetch(page).contains("Drink plenty of fluids and rest."));
    }
}
