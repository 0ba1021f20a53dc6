/*
 * Exercises the NavigationManager React Native module. Each test starts the app, usually signs in,
 * calls pushMyChart, pushNative or launchMyChartForMode, and checks the Intent that the home
 * activity then started. Some tests also open that intent and wait for text served by the local
 * test server, or read the page the screen loaded, to confirm that the right data reached the
 * screen. Calls made without portal access, or with an unknown screen name, are checked through
 * the dialog they show.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.bradenex.mybswhealth.MainActivity;
import com.bradenex.mybswhealth.R;
import com.bradenex.mybswhealth.activities.CommonWebActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartBillingActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartComposeActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartCustomWebModeJumpActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartEvisitActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartGenericActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartHealthSummaryActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartLettersActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartMedicationsActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartMessagesActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartQuestionnairesActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartTestResultsActivity;
import com.bradenex.mybswhealth.activities.mychart.BswMyChartTrackMyHealthActivity;
import com.bradenex.mybswhealth.activities.proxy.EpicProxySelectorActivity;
import com.bradenex.mybswhealth.api.authentication.UserManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.api.shared.WPAPIPersonManager;

/** NavigationManager's calls from JavaScript open the portal's screens under the app's own action bar. */
public class NavigationManagerTest extends AppShellTestCase {

    /**
     * The activity the app started with; every test sets it first, and pushMyChart reads the
     * launched intent from it through startedFrom.
     */
    private MainActivity home;

    /**
     * Turns alternating key and value arguments into a string map, so props("a", "1") gives {a:
     * "1"} and no arguments give an empty map; an odd count makes the last key read past the end
     * of the array and throw.
     */
    private static WritableMap props(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Sends the component name and id that a React Native screen passes, then returns the intent
     * started from home as a result; home must already be set.
     */
    private Intent pushMyChart(String viewName) throws Throwable {
        NavigationManager navigation = module("NavigationManager");
        navigation.pushMyChart(viewName, props("rnnComponentName", "Home", "rnnComponentId", "C1"));
        return startedFrom(home);
    }

    /**
     * Compares class names because the intent only names its target component.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Fails unless the latest dialog is showing, then joins every text in its window's views with
     * line breaks so callers can search the result with contains.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void messagesOpensTheInboxAndNewMessageTheComposeScreen() throws Throwable {
        home = startAppAndSignIn();
        Activity inbox = open(pushMyChart("Messages"));
        assertTrue(inbox instanceof BswMyChartMessagesActivity);
        waitForText(inbox, "Your lab results are ready");

        // The compose screen is checked only by the intent's target and is never opened.
        assertOpens(BswMyChartComposeActivity.class, pushMyChart("NewMessage"));
    }

    @Test
    public void messagesFromAPortalPushOpenThatMessage() throws Throwable {
        home = startAppAndSignIn();
        NavigationManager navigation = module("NavigationManager");
        // The notification id PN2 is expected to resolve to message M1, which the opened screen
        // then loads.
        navigation.pushMyChart("Messages", props("notificationId", "PN2"));
        Intent intent = startedFrom(home);
        assertOpens(BswMyChartMessagesActivity.class, intent);
        assertEquals("M1", intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID"));
        waitForText(open(intent), "your recent blood work looks normal");
    }

    @Test
    public void testResultsOpensTheResultList() throws Throwable {
        home = startAppAndSignIn();
        Intent intent = pushMyChart("TestResults");
        assertOpens(BswMyChartTestResultsActivity.class, intent);
        waitForText(open(intent), "Complete Blood Count");
    }

    @Test
    public void appointmentsOpensTheAppointmentList() throws Throwable {
        home = startAppAndSignIn();
        Intent intent = pushMyChart("Appointments");
        assertOpens(BswMyChartGenericActivity.class, intent);
        waitForText(open(intent), "Priya Shah, MD");
    }

    @Test
    public void eCheckInOpensTheCheckInOfTheAppointmentOrElseTheList() throws Throwable {
        home = startAppAndSignIn();
        // With no appointment in the props, e-check-in falls back to the generic list screen.
        Intent list = pushMyChart("ECheckIn");
        assertOpens(BswMyChartGenericActivity.class, list);

        // Sets the signed-in user and the proxy list so that the patientExternalId X100 below
        // matches the EXTERNAL id in the access list, next to the internal id ACC100.
        SignInManager signIn = module("SignInManager");
        signIn.loggedInUser("patient", "Jamie", "Rivera", "jamie@example.org", "Patient", "MyChart", "", "E100");
        EpicManager epicManager = module("EpicManager");
        epicManager.updateProxies("{\"AccessList\": [{\"PatientName\": \"Jamie Rivera\", \"PatientIds\": ["
                + "{\"IdType\": \"WPRINTERNAL\", \"Id\": \"ACC100\"}, {\"IdType\": \"EXTERNAL\", \"Id\": \"X100\"}]}]}",
                new Promise());
        NavigationManager navigation = module("NavigationManager");
        navigation.pushMyChart("ECheckIn", props("csnIdOfAppointment", "A1", "patientExternalId", "X100"));
        Intent checkIn = startedFrom(home);
        // Compared with the library's own e-check-in intent for appointment A1, since the
        // component alone shows which screen opens.
        assertEquals(WPAPIAppointments.makeECheckInIntent(app(), "A1", false).getComponent(), checkIn.getComponent());
        // Opening e-check-in also stores the chosen appointment on the current user.
        assertEquals("A1", UserManager.getCurrentUser().getCsnIdOfSelectedAppointment());
    }

    @Test
    public void billingOpensTheAccountUnderTheAppsTitle() throws Throwable {
        home = startAppAndSignIn();
        Activity billing = open(pushMyChart("Billing"));
        assertTrue(billing instanceof BswMyChartBillingActivity);
        waitForText(billing, billing.getString(R.string.mybsw_mychart_billing_toolbar_title));
        assertTrue(loadedPage(billing).contains("mode=accounts"));
    }

    @Test
    public void recordSectionsOpenTheirScreens() throws Throwable {
        home = startAppAndSignIn();
        // Most record sections are checked only by their target screen; medications is also opened
        // to see its list arrive.
        assertOpens(BswMyChartHealthSummaryActivity.class, pushMyChart("HealthSummary"));
        assertOpens(BswMyChartLettersActivity.class, pushMyChart("Letters"));
        assertOpens(BswMyChartTrackMyHealthActivity.class, pushMyChart("TrackMyHealth"));
        assertOpens(BswMyChartQuestionnairesActivity.class, pushMyChart("Questionnaires"));
        Intent medications = pushMyChart("Medications");
        assertOpens(BswMyChartMedicationsActivity.class, medications);
        waitForText(open(medications), "lisinopril 10 MG tablet");
    }

    @Test
    public void insuranceOpensThePageOfTheHomePageMenusInsuranceItem() throws Throwable {
        home = startAppAndSignIn();
        String url = loadedPage(open(pushMyChart("Insurance")));
        assertTrue(url, url.contains("mode=handleepichttp") && url.contains("epichttp%3A%2F%2FInsurance"));
        assertTrue(fetch(url).contains("Local Health Plan PPO: member ID LHP123456789"));
    }

    @Test
    public void eVisitOpensThePortalsEVisitPage() throws Throwable {
        home = startAppAndSignIn();
        Intent intent = pushMyChart("EpicEvisit");
        assertOpens(BswMyChartEvisitActivity.class, intent);
        assertTrue(loadedPage(open(intent)).contains("mode=evisit"));
    }

    @Test
    public void eVisitProxyOpensTheEVisitForThePersonPicked() throws Throwable {
        home = startAppAndSignIn();
        // An e-visit on someone's behalf opens a person selector first; picking a person makes
        // that person current and starts the e-visit screen from the selector.
        Activity selector = open(pushMyChart("EpicEvisitProxy"));
        waitForText(selector, "Sam Rivera");

        tapText(selector, "Sam Rivera");
        assertEquals("Sam Rivera", WPAPIPersonManager.getCurrentPerson().getName());
        assertOpens(BswMyChartEvisitActivity.class, startedFrom(selector));
    }

    @Test
    public void launchMyChartForModeShowsThatModesPage() throws Throwable {
        home = startAppAndSignIn();
        NavigationManager navigation = module("NavigationManager");
        navigation.launchMyChartForMode("billing", "Billing", null);
        Intent intent = startedFrom(home);
        assertOpens(BswMyChartCustomWebModeJumpActivity.class, intent);
        String url = loadedPage(open(intent));
        assertTrue(url, url.contains("mode=billing"));
        // Fetching the loaded URL confirms that the mode reaches the server's billing content.
        assertTrue(fetch(url).contains("Account BA100: $125.50 due"));
    }

    @Test
    public void proxyButtonPicksAnotherPersonAndReopensTheScreenForThem() throws Throwable {
        home = startAppAndSignIn();
        Activity appointments = open(pushMyChart("Appointments"));
        // The proxy button lives in the app's custom action bar, so clicking it checks that this
        // bar is present on the portal screen.
        appointments.findViewById(R.id.mychart_custom_action_bar_proxy_select_button).performClick();
        Intent intent = startedFrom(appointments);
        assertOpens(EpicProxySelectorActivity.class, intent);
        Activity selector = open(intent);
        waitForText(selector, "Jamie Rivera");

        tapText(selector, "Sam Rivera");
        assertEquals("Sam Rivera", WPAPIPersonManager.getCurrentPerson().getName());
        // Opening what the selector started shows the appointment list for the newly picked
        // person.
        waitForText(open(startedFrom(selector)), "Well Child Visit");
    }

    @Test
    public void pushNativeOpensTheWebScreenWithItsPropsOrShowsAnError() throws Throwable {
        // No sign-in is done here, because pushNative opens the app's own web screen.
        home = startApp();
        NavigationManager navigation = module("NavigationManager");
        String page = server.baseUrl() + "/findcare/";
        // The props carry the URL to load and the title the screen must show.
        navigation.pushNative("CommonWebActivity", props("urlToNavigate", page, "screenTitle", "Find care"));
        Intent intent = startedFrom(home);
        assertOpens(CommonWebActivity.class, intent);
        Activity web = open(intent);
        waitForText(web, "Find care");
        assertEquals(page, loadedPage(web));

        // An unknown activity name produces an error dialog that names it.
        navigation.pushNative("NoSuchActivity", props());
        assertTrue(dialogText().contains("Error displaying screen NoSuchActivity."));
    }

    @Test
    public void screensWithoutPortalAccessShowTheirDeniedMessage() throws Throwable {
        // Without signing in there is no portal access, so the billing screen is refused with its
        // denied title shown in a dialog.
        home = startApp();
        NavigationManager navigation = module("NavigationManager");
        navigation.pushMyChart("Billing", props());
        assertTrue(dialogText().contains(home.getString(R.string.mybsw_mychart_billing_access_denied_title)));
    }
}
