package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.function.Predicate;

/** LoggerManager's calls from JavaScript end up as posts to the analytics endpoint. */
public class LoggerManagerTest extends AppShellTestCase {

    private JsonObject analytics(Predicate<JsonObject> which) {
        for (JsonElement post : server.store().recorded("analytics")) {
            if (post.isJsonObject() && which.test(post.getAsJsonObject())) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject waitForAnalytics(String what, Predicate<JsonObject> which) {
        waitFor(what, () -> analytics(which) != null);
        return analytics(which);
    }

    @Test
    public void trackedScreensTilesAndInfoLinesArePostedToAnalytics() throws Exception {
        startApp();
        LoggerManager logger = module("LoggerManager");

        logger.trackScreen("Home", "2024-03-01T10:00:00.000Z", "2024-03-01T10:00:02.500Z");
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
}
