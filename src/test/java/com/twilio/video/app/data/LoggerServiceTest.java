/*
 * Checks the analytics records the room screen posts to the local server's videoAnalytics store,
 * with logging on and off. Each test joins through joinRoom and polls the store, because records
 * arrive after the screen's own work.
 */
package com.twilio.video.app.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twilio.video.app.R;
import com.twilio.video.app.VideoTestCase;
import com.twilio.video.app.ui.room.RoomActivity;

import org.junit.Test;

import java.util.List;
import java.util.Optional;

public class LoggerServiceTest extends VideoTestCase {

    @Test
    public void roomEventsArePostedToTheAnalyticsServer() {
        joinRoom(analytics(true));
        // The wait must come first: get() below throws if no connect record has arrived yet.
        waitFor("the connect record", () -> record("Video.RoomConnected").isPresent());
        JsonObject connected = record("Video.RoomConnected").get();
        assertEquals(ROOM, connected.get("activityParam1").getAsString());
        assertEquals(PATIENT, connected.get("userName").getAsString());
        // The analytics map's correlationId key comes back spelled correlationID in the record.
        assertEquals("corr-1", connected.get("correlationID").getAsString());
        assertEquals(LoggerService.BSW_ACTIVITY_TYPE_TRACE, connected.get("activityType").getAsString());
    }

    @Test
    public void withLoggingOffOnlyTheVisitStatsArePosted() {
        RoomActivity room = joinRoom(analytics(false));
        click(room.findViewById(R.id.disconnect));
        waitFor("the visit stats", () -> record("Video.VisitStats").isPresent());
        // With loggingEnabled "false", exactly one record is expected: the visit stats sent on
        // leaving. The whole list goes into the failure message.
        List<JsonElement> all = server.store().recorded("videoAnalytics");
        assertEquals(all.toString(), 1, all.size());
    }

    /**
     * Returns the first record, in stored order, whose activityCode matches. Each stored element
     * is cast to JsonObject.
     */
    private Optional<JsonObject> record(String activityCode) {
        return server.store().recorded("videoAnalytics").stream().map(e -> (JsonObject) e)
                .filter(e -> activityCode.equals(e.get("activityCode").getAsString())).findFirst();
    }
}
