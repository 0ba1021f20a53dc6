/*
 * Opens the test results list as a component screen and checks three behaviours: with a page size
 * of one, each result appears only once after the list has paged to its end; tapping a result
 * opens its detail; and an unread result's preview text appears when only the preview body and
 * name are added to it.
 */
package com.brivitra.patientengagement.testresults;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.PETestCase;
import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class TestResultsTest extends PETestCase {

    @Test
    public void theListShowsEachResultOnceAfterItsEnd() {
        // A page a result: the list's end asks for the second page, and the answer to it says all are sent.
        server.store().root().getAsJsonObject("server").addProperty("resultsPageSize", 1);
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.TEST_RESULTS_LIST.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Lipid Panel");
        // Waits a fixed second of wall time after the last result appears, so that any further
        // page request has had time to finish before the text is read.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the list to settle", () -> System.currentTimeMillis() > settled);
        String shown = screenText(activity);
        // The first and last index of a name are equal only when the name occurs once, so a page
        // loaded twice fails here, with the screen text as the message.
        assertEquals(shown, shown.indexOf("Complete Blood Count"), shown.lastIndexOf("Complete Blood Count"));
        assertEquals(shown, shown.indexOf("Lipid Panel"), shown.lastIndexOf("Lipid Panel"));
    }

    @Test
    public void tappingAResultShowsItsDetail() {
        startAppAndLogin();
        ComponentActivity list = open(BaseFeatureType.TEST_RESULTS_LIST.getComponentIntent(app(), patientContext()));
        tapText(list, "Complete Blood Count");
        // The tap starts the detail screen, which is opened by hand and must show a component row.
        waitForText(open(startedFrom(list)), "Hemoglobin");
    }

    @Test
    public void anUnreadResultsPreviewShowsWithoutAPhotoFlag() {
        // The list answer sends no HasPreviewProviderPhotoOnBlob and no photo address.
        JsonObject result = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100")
                .getAsJsonArray("testResults").get(0).getAsJsonObject();
        // The preview fields are added to the first stored result before login, so the first list
        // load sends them.
        result.addProperty("PreviewBody", "Your blood count is normal.");
        result.addProperty("PreviewName", "Alex Morgan, MD");
        startAppAndLogin();
        // The preview body must be shown even though the answer carries no photo flag.
        waitForText(open(BaseFeatureType.TEST_RESULTS_LIST.getComponentIntent(app(), patientContext())), "Your blood count is normal.");
    }
}
