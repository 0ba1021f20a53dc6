/*
 * Drives the LoggerManager module directly and checks what the local test server recorded under
 * analytics. Each call is followed by waitForAnalytics, which polls the recorded posts until one
 * matches a predicate, because the post may not be recorded yet when the call returns. The second
 * test pauses and resumes a MainActivity so that the screen's time range includes a stretch spent
 * in the background.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.bradenex.mybswhealth.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

/** LoggerManager's calls from JavaScript end up as posts to the analytics endpoint. */
public class LoggerManagerTest extends AppShellTestCase {

    /**
     * Returns the first recorded post that is a JSON object and passes the predicate, or null when
     * none does; entries that are not objects are skipped.
     */
    private JsonObject analytics(Predicate<JsonObject> which) {
        for (JsonElement post : server.store().recorded("analytics")) {
            if (post.isJsonObject() && which.test(post.getAsJsonObject())) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Polls until a match exists, then runs the search again to return that match.
     */
    private JsonObject waitForAnalytics(String what, Predicate<JsonObject> which) {
        waitFor(what, () -> analytics(which) != null);
        return analytics(which);
    }

    @Test
    public void trackedScreensTilesAndInfoLinesArePostedToAnalytics() throws Exception {
        startApp();
        LoggerManager logger = module("LoggerManager");

        logger.trackScreen("Home", "2024-03-01T10:00:00.000Z", "2024-03-01T10:00:02.500Z");
        // Matching on the start time passed above picks out this screen trace among the other
        // analytics posts.
        JsonObject screen = waitForAnalytics("the screen trace",
                post -> "2024-03-01T10:00:00.000Z".equals(post.get("ActivityStart").getAsString()));
        assertEquals("Mobile_UI", screen.get("ActivityType").getAsString());
        assertEquals("MBHApp.Home", screen.get("ActivityCode").getAsString());
        assertEquals("MyBSWHealth.Mobile", screen.get("ClientId").getAsString());

        logger.trackTappedTile("2024-03-01T10:01:00.000Z", "2024-03-01T10:01:00.100Z", "Messages", "Home");
        JsonObject tile = waitForAnalytics("the tile trace", post -> "MBHApp.Tapped".equals(post.get("ActivityCode").getAsString()));
        assertEquals("Messages", tile.get("ActivityParam1").getAsString());

        logger.info("opened the inbox", "{\"count\":2}");
        waitForAnalytics("the info line", post -> post.has("ActivityParam2")
                && post.get("ActivityParam2").getAsString().equals("message: opened the inbox JsonDetails: {\"count\":2}"));
    }

    @Test
    public void aScreenTrackedAcrossATimeInTheBackgroundPostsItsTimeInFront() throws Exception {
        startApp();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Start is set one second back so the range holds time in front before the pause; with the
        // 1.5 s sleep, end minus start comes to about 2.5 s.
        long start = System.currentTimeMillis() - 1000;
        home.pause().stop();
        Thread.sleep(1500);
        home.restart().resume();
        long end = System.currentTimeMillis();

        LoggerManager logger = module("LoggerManager");
        logger.trackScreen("Home", format.format(new Date(start)), format.format(new Date(end)));
        JsonObject screen = waitForAnalytics("the screen trace",
                post -> format.format(new Date(start)).equals(post.get("ActivityStart").getAsString()));
        assertTrue(screen.toString(), screen.has("EffectiveDuration"));
        // Worked example: about 2500 ms between start and end gives a bound of 2.5 - 1.0 = 1.5 s,
        // so the effective duration must leave out more than one second of the time the activity
        // spent stopped.
        assertTrue(screen.toString(), screen.get("EffectiveDuration").getAsDouble() < (end - start) / 1000.0 - 1.0);
    }
}
