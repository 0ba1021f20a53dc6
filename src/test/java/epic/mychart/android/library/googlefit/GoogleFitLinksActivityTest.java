/*
 * Covers fitness linking from the flowsheet with the GOOGLE_FIT bit switched on. The connections
 * screen lists another linked device, and unlinking it empties patient Z100's fitness _devices
 * array on the server. With AllowExternalAccountLinking set to false, the connections button is
 * hidden. Readings uploaded through GoogleFitService after linking appear as flowsheet values.
 * fitness() and devices() re-read the server's JSON store on every call, so polls see changes;
 * fitness() is also used to edit the store before login.
 */
package epic.mychart.android.library.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.PortalFeatures;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.trackmyhealth.WPAPITrackMyHealth;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.ThisDevice;

/** The fitness connections screen, opened from the flowsheet: the patient's other linked devices. */
public class GoogleFitLinksActivityTest extends FeatureTestCase {

    @Test
    public void connectionsListTheOtherDevicesAndUnlinkOneOnTheServer() {
        // Switched on before login, as in each test here, so the session starts with the feature
        // available.
        PortalFeatures.switchOn(server, "Available2017Features", AuthenticateResponse.Available2017Features.GOOGLE_FIT.getValue());
        startAppAndLogin();
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        // Waiting for a value from the server's flowsheet data makes sure the screen has loaded
        // before its buttons are used.
        waitForText(flowsheet, "131");
        // find searches inside the view with this id for its Button and clicks that.
        find(flowsheet.findViewById(R.id.wp_manage_connections), Button.class).performClick();
        Activity links = open(startedFrom(flowsheet));
        waitForText(links, "Jamie's tablet");
        links.findViewById(R.id.wp_google_fit_unlink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the device unlinked on the server", () -> devices().size() == 0);
        // Either outcome passes: the unlink button's view removed from the screen, or merely no
        // longer shown.
        waitFor("the device gone from the list",
                () -> links.findViewById(R.id.wp_google_fit_unlink) == null || !links.findViewById(R.id.wp_google_fit_unlink).isShown());
    }

    @Test
    public void noConnectionsButtonWhenLinkingIsNotAllowed() {
        PortalFeatures.switchOn(server, "Available2017Features", AuthenticateResponse.Available2017Features.GOOGLE_FIT.getValue());
        // The flag is changed in the store before login so it is already part of the data the app
        // loads.
        fitness().addProperty("AllowExternalAccountLinking", false);
        startAppAndLogin();
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        waitForText(flowsheet, "131");
        // isShown is false if the view or any of its ancestors is not visible.
        assertFalse(flowsheet.findViewById(R.id.wp_manage_connections).isShown());
    }

    @Test
    public void uploadedReadingsBecomeRowsThatTheFlowsheetShows() {
        PortalFeatures.switchOn(server, "Available2017Features", AuthenticateResponse.Available2017Features.GOOGLE_FIT.getValue());
        startAppAndLogin();
        // link[0] stays null until a callback runs. A failure writes "" so the wait still ends,
        // and the upload then goes out with an empty link id.
        String[] link = new String[1];
        GoogleFitService.linkGoogleFit(new GoogleFitService.IOnLinkGoogleFitListener() {
            @Override
            public void onSucceeded(String linkId) {
                link[0] = linkId;
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                link[0] = "";
            }
        });
        // The link is awaited first because the upload below needs its id.
        waitFor("the link", () -> link[0] != null);
        // readings as the fitness cloud gives them (the sync's fetch), uploaded by the sync's own call
        GoogleFitSyncResult[] result = new GoogleFitSyncResult[1];
        // The web-services URL, device id, link id and multi-row support come from the app. The
        // empty map, the booleans and the "32007,32008" string are passed as they stand. The
        // callback stores the sync result for the poll below.
        GoogleFitService.addGoogleFitReadings(MyChartManager.getUrlForWebServices(), ThisDevice.id(), link[0], GoogleFitService.isMultiRowSupported(),
                new HashMap<>(), List.of(reading(FlowsheetDataType.SYSTOLIC, 142), reading(FlowsheetDataType.DIASTOLIC, 93)), true, "32007,32008", true,
                syncResult -> result[0] = syncResult);
        waitFor("the upload", () -> result[0] != null);
        // Only SUCCESS is accepted; any other sync result fails the test.
        assertEquals(GoogleFitSyncResult.SUCCESS, result[0]);
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        // Seeing both values in a freshly opened flowsheet shows the upload created rows that the
        // next load returns.
        waitForText(flowsheet, "142");
        waitForText(flowsheet, "93");
    }

    private static FlowsheetReading reading(FlowsheetDataType type, double value) {
        // Builds a numeric reading of the given data type, stamped with the current time.
        FlowsheetReading reading = new FlowsheetReading();
        reading.setDataType(type.getValue());
        reading.setRowValueType(FlowsheetRowValueType.NUMERIC);
        reading.setNumericValue(value);
        reading.setInstantTaken(new Date());
        return reading;
    }

    private JsonObject fitness() {
        // Walks from patients to Z100 to fitness on every call, so reads see the current state and
        // edits land in the live store.
        return server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonObject("fitness");
    }

    private JsonArray devices() {
        // The unlink test waits for this array to become empty.
        return fitness().getAsJsonArray("_devices");
    }
}
