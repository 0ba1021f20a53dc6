/*
 * Tests the springboard home screen against the fake server in six cases. These cover its text and
 * feature launch, patient pages when two features are cleared from the served masks, and an answer
 * that arrives after the screen was stopped. They also cover a return to the deep link router, an
 * organization tile that opens an in-app web view, and a Parcel round trip of a parsed link
 * response. Two helpers are shared. serveNoClinicalOrCampaignsData edits the server's store before
 * login. patientSectionsShown reports, across all attached patient fragments, whether their
 * section layouts are visible.
 */
package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.springboard.WPAPISpringboard;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.List;
import java.util.stream.Collectors;

public class MainActivityTest extends FeatureTestCase {

    @Test
    public void springboardShowsThePatientsFeaturesGoalsAndCareTeamAndOpensAFeature() {
        startAppAndLogin();
        Activity home = open(WPAPISpringboard.makeSpringboardIntent(app()));
        String title = app().getString(R.string.wp_letters_title);
        waitForText(home, title);
        // The goal line is matched through the formatted string resource, so wording changes in
        // the resource do not break the test.
        waitForText(home, app().getString(R.string.wp_goal_lt, "Blood pressure", "130/80"));
        waitForText(home, "Alex Morgan, MD");
        waitForText(home, "Jamie Rivera");

        tapText(home, title);
        // The test checks only that the tap started an intent with a component, not which screen
        // it is.
        assertNotNull(startedFrom(home).getComponent());
    }

    /** The server serves neither clinical nor campaigns data; the patient has a MyChart Now context. */
    private void serveNoClinicalOrCampaignsData() {
        // Each mask is stored as a decimal string. It is parsed to a long, the feature's bit is
        // cleared with AND NOT, and the result is written back as a string. For example, a mask of
        // 7 with a feature value of 2 becomes 5.
        JsonObject features = server.store().root().getAsJsonObject("features");
        features.addProperty("Available2016Features", String.valueOf(Long.parseLong(features.get("Available2016Features").getAsString())
                & ~AuthenticateResponse.Available2016Features.CLINICAL_INFO.getValue()));
        features.addProperty("Available2017Features", String.valueOf(Long.parseLong(features.get("Available2017Features").getAsString())
                & ~AuthenticateResponse.Available2017Features.CAMPAIGNS.getValue()));
    }

    /** Whether each patient page shows its sections rather than its loading view; null before the pages are made. */
    private static Boolean patientSectionsShown(MainActivity springboard) {
        // Collects the section layout of every attached PatientFragment, found by id in that
        // fragment's view.
        List<View> sections = springboard.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PatientFragment)
                .map(f -> f.getView().<View>findViewById(R.id.wp_fragment_pt_linearlayout)).collect(Collectors.toList());
        // Returns null when there are no patient fragments yet. Otherwise it returns true only if
        // every layout is VISIBLE, so a single page still showing its loading view gives false.
        return sections.isEmpty() ? null : sections.stream().allMatch(v -> v.getVisibility() == View.VISIBLE);
    }

    @Test
    public void springboardShowsThePatientsSectionsWhenNeitherClinicalNorCampaignsDataIsServed() {
        // The store is edited before login, so the features delivered at login already lack both
        // bits.
        serveNoClinicalOrCampaignsData();
        startAppAndLogin();
        MainActivity home = open(WPAPISpringboard.makeSpringboardIntent(app()));
        // Boolean.TRUE.equals treats null, before any pages exist, like false, so the wait goes
        // on.
        waitFor("the patient pages' sections", () -> Boolean.TRUE.equals(patientSectionsShown(home)));
    }

    @Test
    public void myChartNowAnswerArrivingAfterTheSpringboardWasLeftIsTakenWithoutACrash() {
        serveNoClinicalOrCampaignsData();
        startAppAndLogin();
        ActivityController<MainActivity> springboard;
        // the server answers nothing until the screen is up; then its work runs one task at a time
        // until a page waits for its MyChart Now answer
        synchronized (server.store()) {
            springboard = Robolectric.buildActivity(MainActivity.class, WPAPISpringboard.makeSpringboardIntent(app())).setup();
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop stops only on FALSE, meaning pages exist and at least one still waits. Null and
        // TRUE both keep it running, and the assertion ends the test after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; !Boolean.FALSE.equals(patientSectionsShown(springboard.get())); ) {
            assertTrue("a page waiting for MyChart Now", System.currentTimeMillis() < end);
            // A zero time fails the next > 0 check. A task due within 100 ms of now is run alone;
            // otherwise the thread yields so the server side can move forward.
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next > 0 && next < SystemClock.uptimeMillis() + 100) {
                looper.runOneTask();
            } else {
                Thread.yield();
            }
        }
        // the user leaves the springboard before the answer comes
        springboard.pause().stop();
        // After pause and stop, the late answer must still bring every section to visible.
        waitFor("the MyChart Now answer", () -> Boolean.TRUE.equals(patientSectionsShown(springboard.get())));
    }

    @Test
    public void backFromAProxysDeepLinkTheHomePageOpensForThePatientSwitchedBackTo() {
        startAppAndLogin();
        // The link carries the server's org id and the account id of the session's patient at
        // index 1, so the router has a patient other than index 0 to open.
        DeepLinkDataHolder.getInstance().setEpicMyChartUrl("epicmychart://appointments?orgid=" + Session.getServer().getOrgId()
                + "&wprid=" + Session.getPatientAtIndex(1).getAccountId());
        ActivityController<DeepLinkMainActivity> router = Robolectric.buildActivity(DeepLinkMainActivity.class).setup();
        // The first launch, the linked screen, is taken here and not inspected.
        startedFrom(router.get());
        // the user comes back from the visits screen of the proxy's link
        router.pause().stop().restart().start().resume();
        Intent home = startedFrom(router.get());
        // The home intent must preset the person id to whichever patient is current after the
        // return.
        assertEquals(Session.getCurrentPatient().getIdentifier(),
                home.getBundleExtra(ComponentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("HomePageFragment_PRESET_PERSON_ID"));
    }

    @Test
    public void theOrganizationsCustomTileShowsAndOpensItsPage() {
        startAppAndLogin();
        Activity home = open(WPAPISpringboard.makeSpringboardIntent(app()));
        // Tapping the tile shows a dialog. Its positive button must be pressed before the page
        // starts.
        tapText(home, "Patient Portal Help");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The springboard may start its welcome popup too; the tile starts the in-app web view.
        Intent[] page = new Intent[1];
        // Started intents are taken one at a time until one targets TitledWebViewActivity. page[0]
        // carries that intent out of the lambda.
        waitFor("the tile's web view", () -> (page[0] = shadowOf(home).getNextStartedActivity()) != null
                && page[0].getComponent() != null && TitledWebViewActivity.class.getName().equals(page[0].getComponent().getClassName()));
        String url = loadedPage(open(page[0]));
        // The page must come from the fake server's web address, and its fetched markup must
        // contain the help heading.
        assertTrue(url, url.startsWith(server.webServerUrl()));
        String shown = fetch(url);
        assertTrue(shown, shown.contains("<h1>help</h1>"));
    }

    @Test
    public void aLinkResponseWithoutLaunchModeOrHostsCanBeUsedAndKept() {
        // Only a url element is given, so launch mode and allowed hosts are absent from the XML.
        GetExtensibleLinkResponse response = XmlUtil.parseObject("<GetExtensibleLinkResponse><url>https://example.org/page</url></GetExtensibleLinkResponse>",
                "GetExtensibleLinkResponse", GetExtensibleLinkResponse.class);
        // The missing host list is parsed to an empty list, which the Parcel write and read below
        // must also handle.
        assertTrue(response.getAllowedHosts().isEmpty());
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("https://example.org/page", GetExtensibleLinkResponse.CREATOR.createFromParcel(parcel).getUrl());
        parcel.recycle();
    }
}
