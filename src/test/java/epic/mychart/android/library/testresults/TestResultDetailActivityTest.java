/*
 * Opens a test result's detail screen and checks two behaviours. One presses the action button and
 * follows the compose screen it starts. That screen's subject must name the result, and it must
 * show its recipients button. The other sets a value and a reference range on the first component
 * in the server's store before opening. It then captures every string the component view draws and
 * looks for the value among them.
 */
package epic.mychart.android.library.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.testresults.WPAPITestResults;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.testresults.views.TestResultComponentView;

public class TestResultDetailActivityTest extends FeatureTestCase {

    @Test
    public void askingAboutAResultComposesAMessageAboutIt() {
        Activity result = openResult();
        waitFor("the ask button", () -> result.findViewById(R.id.wp_testdetail_action_button) != null);
        result.findViewById(R.id.wp_testdetail_action_button).performClick();
        Intent compose = startedFrom(result);
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        // The subject extra must mention the result's name, so the message is tied to this result.
        assertTrue(compose.getStringExtra("extras_subject").contains("Complete Blood Count"));
        Activity message = open(compose);
        waitFor("the recipients", () -> message.findViewById(R.id.Compose_ToButton).isShown());
    }

    @Test
    public void theGraphEndsOnTheResultsValue() {
        // Points at the first component of the first test result of patient Z100.
        // Components|Component is the key the store uses for that list.
        JsonObject hemoglobin = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100")
                .getAsJsonArray("testResults").get(0).getAsJsonObject().getAsJsonArray("Components|Component").get(0).getAsJsonObject();
        // The store holds these numbers as strings. 14.1 lies inside the 13.5 to 17.5 range.
        hemoglobin.addProperty("NumericValue", "14.1");
        hemoglobin.addProperty("NumericLow", "13.5");
        hemoglobin.addProperty("NumericHigh", "17.5");
        Activity result = openResult();
        TestResultComponentView graph = find(result.getWindow().getDecorView(), TestResultComponentView.class);
        // Advancing the main looper by one second lets posted work on the view run before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> drawn = new ArrayList<>();
        // This Canvas subclass records each drawText string instead of drawing it; other drawing
        // goes to the 100 by 100 bitmap. The value must be among the recorded labels.
        graph.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("14.1"));
    }

    /**
     * Shared by both tests: it logs in, opens result TR1 and waits for Hemoglobin to appear, so
     * any store edits must come before the call.
     */
    private static Activity openResult() {
        startAppAndLogin();
        Intent intent = WPAPITestResults.makeTestResultDetailsIntent(app(), "TR1");
        assertNotNull(intent);
        Activity activity = open(intent);
        waitForText(activity, "Hemoglobin");
        return activity;
    }
}
