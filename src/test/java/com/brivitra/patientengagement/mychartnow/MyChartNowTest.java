/*
 * Drives the inpatient stay hub from start to finish against the test server. Each test logs in,
 * either directly or through openHub, then opens the hub or another entry point, taps a shown
 * label and waits for text or a loaded page address on the screen that follows. tapToOpen chains a
 * tap with opening the intent that the tapped screen started, so taps can be nested to walk
 * several screens deep. Some tests edit the server's patient data before login so that the first
 * load already carries it. Others call the component API directly, and the callbacks fill an
 * AtomicReference that waitFor polls.
 */
package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.api.mychartnow.WPAPIMyChartNow;
import epic.mychart.android.library.api.springboard.WPAPISpringboard;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

public class MyChartNowTest extends PETestCase {

    /**
     * Logs in, opens the hub as a component screen, and returns only after the Medications label
     * is drawn, so callers can tap hub entries on a screen that has finished loading.
     */
    private ComponentActivity openHub() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.MYCHART_NOW_HOME.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Medications");
        return activity;
    }

    /** Taps the text on the hub and returns the screen that the tap opens. */
    private Activity tapToOpen(Activity hub, String shown) {
        tapText(hub, shown);
        // Robolectric records started intents instead of launching them, so the intent the tap
        // started is opened here by hand to give the caller the next screen.
        return open(startedFrom(hub));
    }

    @Test
    public void hubShowsTheStayAndItsScheduleWidget() {
        ComponentActivity hub = openHub();
        // Both the stay's schedule event and its treatment team member come from the server's data
        // and must appear on the hub.
        waitForText(hub, "Chest X-ray");
        waitForText(hub, "Alex Morgan, MD");
    }

    @Test
    public void tappingAScheduleEventShowsItsDetails() {
        // tapToOpen opens the schedule event's detail screen, and the wait passes only once that
        // event's preparation instruction is shown.
        waitForText(tapToOpen(openHub(), "Chest X-ray"), "Remove any jewelry before the X-ray.");
    }

    @Test
    public void medicationEventWithOnlyLinkedGroupsShowsEachGroup() {
        // The deep copy keeps the first stored event unchanged; without it, the property edits
        // below would rewrite the original event instead of adding a second one.
        JsonObject meds = patientData("inpatientEvents").get(0).getAsJsonObject().deepCopy();
        // A new EventId keeps the copy from clashing with the event it was copied from, and Type
        // is set to 6 for this test's case.
        meds.addProperty("EventId", "EV2");
        meds.addProperty("Type", 6);
        // no unlinked medications; the first group has no link type, so only the second gets a header
        meds.add("_details", JsonParser.parseString("{\"LinkedMedications\": [{\"Medications\": [{\"Name\": \"heparin\"}]},"
                + " {\"OrderLinkType\": \"2\", \"Medications\": [{\"Name\": \"ondansetron\"}]}]}"));
        // The event is added before openHub logs in, so the hub's first load already includes it.
        patientData("inpatientEvents").add(meds);
        // The medications label belongs to the happeningsoon module's resources, so it is read
        // through that module's R and not this one.
        Activity details = tapToOpen(openHub(), app().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_medications));
        // The second group has an order link type and the test expects it to get a header, so
        // waiting for its medication confirms that the linked groups are drawn before the full
        // screen text is read.
        waitForText(details, "ondansetron");
        String shown = screenText(details);
        // The first group has no link type, yet its medication must still be shown, along with the
        // linked-or string from the same module's resources.
        assertTrue(shown, shown.contains("heparin") && shown.contains(app().getString(
                com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_medications_linked_or)));
    }

    @Test
    public void tappingATreatmentTeamMemberShowsTheirBio() {
        waitForText(tapToOpen(openHub(), "Alex Morgan, MD"), "To help my community.");
    }

    @Test
    public void tappingAStaysMedicationOpensItsEducation() {
        // Two nested taps: the hub's Medications entry opens the stay's medication list, then the
        // medication opens a web page whose address must carry inlineeducation mode and the
        // context id EMED1.
        String url = loadedPage(tapToOpen(tapToOpen(openHub(), "Medications"), "acetaminophen 500 MG tablet"));
        assertTrue(url, url.contains("mode=inlineeducation") && url.contains("contextid=EMED1"));
    }

    @Test
    public void tappingAStaysProblemOpensItsEducation() {
        // The problems entry's label comes from this module's resources, and the problem's
        // education page must carry inlineeducation mode with the context id P1.
        String url = loadedPage(tapToOpen(tapToOpen(openHub(), app().getString(R.string.wp_now_problem_button_label)), "Acute bronchitis"));
        assertTrue(url, url.contains("mode=inlineeducation") && url.contains("contextid=P1"));
    }

    @Test
    public void hubActivitiesAreTheEncountersFeatures() {
        startAppAndLogin();
        // The callback may run after the call returns, so the list is stored in an AtomicReference
        // and polled below instead of being read right away.
        AtomicReference<List<String>> loaded = new AtomicReference<>();
        api(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class).getMyChartNowActivities(patientContext(),
                new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded() {
                    @Override
                    public void myChartNowActivitiesLoaded(List<String> activityDescriptors) {
                        loaded.set(activityDescriptors);
                    }

                    @Override
                    public void myChartNowActivitiesError(int errorMessageResId) {
                        // Throwing from the error callback fails the test at once instead of
                        // leaving waitFor to time out.
                        throw new AssertionError("no error expected");
                    }
                });
        waitFor("the hub's activities", () -> loaded.get() != null);
        // List equality compares element by element, so the hub must report exactly these six
        // descriptors in exactly this order.
        assertEquals(List.of("WB_SCHEDULE", "WB_CARETEAM", "WB_MEDICATIONS", "WB_PROBLEMS", "WB_EDUCATION", "WB_RESULTS"), loaded.get());
    }

    @Test
    public void welcomePopupShowsTheStaysWelcome() {
        startAppAndLogin();
        // The call goes through a cast to the concrete component API class, so the registered API
        // must be that class. Success stores the stay context, and failure throws from the
        // callback.
        AtomicReference<NowInfo> now = new AtomicReference<>();
        ((MyChartNowComponentAPI) api(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class))
                .getMyChartNowContext(patientContext(), now::set, e -> { throw new AssertionError(e); });
        waitFor("the stay's context", () -> now.get() != null);
        // The popup's intent is built from the stay context loaded above, which is why that load
        // is awaited first.
        Activity popup = open(MyChartNowWelcomePopupActivity.makeIntent(app(), patientContext(), now.get()));
        waitForText(popup, "Welcome to your hospital stay.");
    }

    /** The springboard's classic hub tile of that name, or null while it is not shown. */
    private static View classicTile(Activity home, String name) {
        // findViewById returns null until the grid is part of the home screen, and the loop
        // condition handles that case by returning null, so waitFor can keep polling.
        ViewGroup grid = home.findViewById(R.id.wp_mychart_now_activity_grid);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            // Each grid child holds a menu button text view that carries the tile's name.
            TextView text = grid.getChildAt(i).findViewById(R.id.MainMenuButton_Text);
            // contentEquals compares the name with the CharSequence directly, so styled text
            // matches without first being converted to a String.
            if (name.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void springboardHubClearsTheResultsBadgeOnceTheResultIsRead() {
        startAppAndLogin();
        // Opens the springboard home, whose classic hub grid includes a Results tile with an
        // unread badge.
        Activity home = open(WPAPISpringboard.makeSpringboardIntent(app()));
        waitFor("the hub's Results tile", () -> classicTile(home, "Results") != null);
        // The stay starts with one unread result, so the badge must read 1 before anything is
        // opened.
        assertEquals("1", ((TextView) classicTile(home, "Results").findViewById(R.id.MainMenuButton_Badge)).getText().toString());
        // The tile tap starts the results list from home; the list is opened by hand, and tapping
        // a result opens its detail screen.
        tap(classicTile(home, "Results"));
        Activity detail = tapToOpen(open(startedFrom(home)), "Complete Blood Count");
        // Waiting for a component row on the detail screen shows that the result was actually
        // opened and read.
        waitForText(detail, "Hemoglobin");
        // The tile is looked up again on each poll because classicTile returns null while the grid
        // is not shown. The wait passes once home's badge is GONE.
        waitFor("the Results badge to clear", () -> classicTile(home, "Results") != null
                && classicTile(home, "Results").findViewById(R.id.MainMenuButton_Badge).getVisibility() == View.GONE);
    }

    @Test
    public void homePageWidgetShowsTheStaysFeatures() {
        startAppAndLogin();
        // host places the hub's home page fragment in a component screen, and both a hub entry and
        // the schedule event must appear in it.
        ComponentActivity activity = host(WPAPIMyChartNow.getMyChartNowFragment());
        waitForText(activity, "Medications");
        waitForText(activity, "Chest X-ray");
    }

    @Test
    public void telehealthPushOpensTheStaysTelehealthLink() {
        startAppAndLogin();
        // The deep link's orgid must match the logged-in server's org, so it is read from the
        // session and not fixed in the test.
        String org = Session.getServer().getOrgId();
        // The push notification is added while holding the store's lock, so the edit cannot
        // interleave with any other code that locks the same store.
        synchronized (server.store()) {
            patientData("pushNotifications").add(JsonParser.parseString("{\"PushNotificationID\": \"PN9\", \"DeepLinkURL\": "
                    + "\"epicmychart://mychartnowhome?orgid=" + org + "&wprid=ACC100&mode=telehealth&webid=TELEHEALTH\"}"));
        }
        // the tapped notification brings up the app and fetches its link; the next main screen runs it
        Activity tapped = open(IntentUtil.getNotificationIntent(app(), org, "PN9"));
        startedFrom(tapped);
        // The notification screen finishes once it has handled the push, and only then is its link
        // ready for the main screen to run.
        waitFor("the push's link", tapped::isFinishing);
        // Opening the main screen runs the stored link, and the intent it starts is the one
        // checked below.
        Intent link = startedFrom(open(MyChartManager.getMainActivityIntentInternal(app())));
        // The deep link must be handed to FDILauncherActivity.
        assertEquals(FDILauncherActivity.class.getName(), link.getComponent().getClassName());
        // The flag is ORed over every query parameter, so the check passes if any one parameter is
        // webid=TELEHEALTH, whatever its order and whatever other parameters are present.
        boolean webId = false;
        for (Parameter p : link.<Parameter>getParcelableArrayListExtra(DeepLinkManager.QUERY_PARAMETERS)) {
            webId |= "webid".equals(p.getName()) && "TELEHEALTH".equals(p.getValue());
        }
        assertTrue(webId);
    }
}
