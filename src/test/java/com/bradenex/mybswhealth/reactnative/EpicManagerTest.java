/*
 * Drives EpicManager's bridge methods after a portal sign-in. Alerts come back as
 * "alertListResponse" events on the React context rather than through a promise: an unknown
 * patient name gets an error message, and an empty name gets the signed-in patient's alerts.
 * Proxies given as AccessList JSON feed getEpicProxies, getEpicUser and checkAccess, and text that
 * is not JSON is rejected.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** EpicManager's calls from JavaScript: the portal's alerts, user, proxies and access checks. */
public class EpicManagerTest extends AppShellTestCase {

    /**
     * Events are kept in the order they were emitted, so index 0 answers the first request and
     * index 1 the second.
     */
    private static List<ReadableMap> alertEvents() {
        return reactContext().getEmittedEvents().stream().filter(e -> e.name.equals("alertListResponse"))
                .map(e -> (ReadableMap) e.data).collect(Collectors.toList());
    }

    @Test
    public void requestAlertsSendsTheSignedInPatientsAlertsToJavaScript() throws Exception {
        startAppAndSignIn();
        EpicManager epicManager = module("EpicManager");

        epicManager.requestAlerts("Nobody Known");
        // The error event is read with no wait, so it must be emitted before requestAlerts
        // returns.
        assertEquals("Could not retrieve requested patient.", alertEvents().get(0).getString("message"));

        epicManager.requestAlerts("");
        // The patient's alerts come from a portal request, so the test waits for a second event.
        waitFor("the alerts", () -> alertEvents().size() == 2);
        ReadableArray alerts = alertEvents().get(1).getArray("alerts");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) {
            types.add(alerts.getMap(i).getString("messageType"));
        }
        // contains is used because the alerts' order isn't fixed.
        assertTrue(types.toString(), types.contains("newMessages"));
        assertTrue(types.toString(), types.contains("balanceDue"));
    }

    @Test
    public void updateProxiesRejectsTextThatIsNotJson() throws Exception {
        startApp();
        Promise updated = new Promise();
        ((EpicManager) module("EpicManager")).updateProxies("{ not json", updated);
        assertTrue(updated.isRejected());
    }

    @Test
    public void proxiesFromJavaScriptJoinThePortalsPeopleForUserProxiesAndAccess() throws Exception {
        startAppAndSignIn();
        EpicManager epicManager = module("EpicManager");
        SignInManager signIn = module("SignInManager");
        signIn.loggedInUser("patient", "Jamie", "Rivera", "jamie@example.org", "Patient", "MyChart", "", "E100");

        Promise updated = new Promise();
        // The first entry is the signed-in patient, with ids ACC100 and X100; the second is Sam
        // Rivera, who has a relationship id and is eligible for same-day video.
        epicManager.updateProxies("{\"AccessList\": ["
                + "{\"PatientName\": \"Jamie Rivera\", \"PatientIds\": [{\"IdType\": \"WPRINTERNAL\", \"Id\": \"ACC100\"},"
                + " {\"IdType\": \"EXTERNAL\", \"Id\": \"X100\"}]},"
                + "{\"PatientName\": \"Sam Rivera\", \"RelationshipID\": \"R1\", \"SameDayVideoInfo\": {\"IsSameDayVideoEligible\": true},"
                + " \"PatientIds\": [{\"IdType\": \"WPRINTERNAL\", \"Id\": \"ACC200\"}, {\"IdType\": \"EXTERNAL\", \"Id\": \"X200\"}]}]}",
                updated);
        // A successful update resolves with an empty string.
        assertEquals("", updated.getValue());

        Promise proxies = new Promise();
        epicManager.getEpicProxies(proxies);
        ReadableArray people = (ReadableArray) proxies.getValue();
        assertEquals(2, people.size());
        // The externalID comes from the EXTERNAL id in the JSON, X100, not the WPRINTERNAL one.
        assertEquals("X100", people.getMap(0).getString("externalID"));
        assertTrue(people.getMap(0).getBoolean("isMainUser"));
        assertEquals("Sam Rivera", people.getMap(1).getString("patientName"));
        assertFalse(people.getMap(1).getBoolean("isMainUser"));
        assertTrue(people.getMap(1).getBoolean("isSDCVideoVisitEligible"));

        Promise user = new Promise();
        // The name is given in upper case, so the lookup must match the signed-in "patient"
        // whatever the case; any other name rejects with code "100".
        epicManager.getEpicUser("PATIENT", user);
        assertEquals("X100", ((ReadableMap) user.getValue()).getString("externalPatientId"));
        Promise otherUser = new Promise();
        epicManager.getEpicUser("someone", otherUser);
        assertEquals("100", otherUser.getRejectCode());

        Promise messages = new Promise();
        epicManager.checkAccess("Messages", messages);
        // A feature the portal grants resolves true; an unknown name rejects instead of resolving
        // false.
        assertEquals(true, messages.getValue());
        Promise unknown = new Promise();
        epicManager.checkAccess("Bogus", unknown);
        assertTrue(unknown.isRejected());
    }
}
