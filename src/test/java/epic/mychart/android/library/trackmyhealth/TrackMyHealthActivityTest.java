/*
 * Opens the health tracking screen and checks its latest blood pressure values and a row's detail
 * list. It also checks that a reading pair saved from the add screen reaches the server's store.
 * The readings and reading helpers read the first flowsheet's _readings array for patient Z100, so
 * each check sees the store's current contents.
 */
package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.trackmyhealth.WPAPITrackMyHealth;

public class TrackMyHealthActivityTest extends FeatureTestCase {

    @Test
    public void singleFlowsheetOpensWithItsLatestBloodPressure() {
        startAppAndLogin();
        Activity activity = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        waitForText(activity, "131");
        waitForText(activity, "85");
    }

    /**
     * The h800dp qualifier sets the screen height for the test below only.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void rowDetailListsTheRowsReadings() {
        startAppAndLogin();
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        waitForText(flowsheet, "131");
        ((View) flowsheet.findViewById(R.id.wp_flowsheet_detail_name).getParent()).performClick();
        // The row was opened by clicking the parent of the detail name view, the container that
        // takes the tap.
        Activity row = open(startedFrom(flowsheet));
        waitForText(row, "128");
    }

    @Test
    public void addedBloodPressureReadingIsSavedOnTheServer() {
        startAppAndLogin();
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        waitForText(flowsheet, "131");
        find(flowsheet.findViewById(R.id.wp_add_readings), Button.class).performClick();
        Activity add = open(startedFrom(flowsheet));
        type(add.findViewById(R.id.wp_flowsheet_row_reading), "118");
        type(add.findViewById(R.id.wp_flowsheet_row_reading2), "76");
        // Saving goes through the options menu item, as a user's tap would.
        shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings);
        // The two new values are expected to take the array from four entries to six.
        waitFor("the new readings on the server", () -> readings().size() == 6);
        assertEquals("118", reading("R-SYS", 5));
        assertEquals("76", reading("R-DIA", 5));
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /**
     * The two new readings may be stored in either order. If the entry at index is not the wanted
     * row, the one before it is used; with index 5, that is index 4.
     */
    private String reading(String row, int index) {
        JsonObject reading = readings().get(index).getAsJsonObject();
        if (!reading.get("RowID").getAsString().equals(row)) {
            reading = readings().get(index - 1).getAsJsonObject();
        }
        return reading.get("NumericValue").getAsString();
    }

    private JsonArray readings() {
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        return patient.getAsJsonArray("flowsheets").get(0).getAsJsonObject().getAsJsonArray("_readings");
    }
}
