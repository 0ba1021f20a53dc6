/*
 * Follows a refill from the medications list through the refill list and the request screen,
 * pressing request once Springfield Pharmacy is shown. It then checks the request the server
 * stored for patient Z100: exactly one request, for pharmacy PH1, covering one order.
 */
package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.medications.WPAPIMedications;

public class MedRefillActivityTest extends FeatureTestCase {

    @Test
    public void refillRequestIsRecordedOnTheServer() {
        startAppAndLogin();
        Activity medications = open(WPAPIMedications.makeMedicationsIntent(app()));
        waitForText(medications, "lisinopril 10 MG tablet");
        find(medications.findViewById(R.id.Medications_Refill), Button.class).performClick();
        Activity list = open(startedFrom(medications));
        list.findViewById(R.id.medicationrefilllist_nextButton).performClick();
        Activity refill = open(startedFrom(list));
        waitForText(refill, "Springfield Pharmacy");
        refill.findViewById(R.id.medicationrefill_requestButton).performClick();
        // The request reaches the store after the click, so the test polls for it; exactly one
        // stored request is expected.
        waitFor("the refill request on the server", () -> requests().size() == 1);
        JsonObject request = requests().get(0).getAsJsonObject();
        assertEquals("PH1", request.get("PharmacyID").getAsString());
        assertEquals(1, request.getAsJsonArray("OrderIDs").size());
    }

    /**
     * Returns the server's stored refill requests, or a new empty array before the first one
     * exists, so the poll above never meets a missing key.
     */
    private JsonArray requests() {
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        return patient.has("_refillRequests") ? patient.getAsJsonArray("_refillRequests") : new JsonArray();
    }
}
