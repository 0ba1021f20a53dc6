package epic.mychart.android.library.googlefit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.PortalFeatures;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.trackmyhealth.WPAPITrackMyHealth;
import epic.mychart.android.library.general.AuthenticateResponse;

/** The fitness connections screen, opened from the flowsheet: the patient's other linked devices. */
public class GoogleFitLinksActivityTest extends FeatureTestCase {

    @Test
    public void connectionsListTheOtherDevicesAndUnlinkOneOnTheServer() {
        PortalFeatures.switchOn(server, "Available2017Features", AuthenticateResponse.Available2017Features.GOOGLE_FIT.getValue());
        startAppAndLogin();
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        waitForText(flowsheet, "131");
        find(flowsheet.findViewById(R.id.wp_manage_connections), Button.class).performClick();
        Activity links = open(startedFrom(flowsheet));
        waitForText(links, "Jamie's tablet");
        links.findViewById(R.id.wp_google_fit_unlink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the device unlinked on the server", () -> devices().size() == 0);
        assertTrue(links.findViewById(R.id.wp_google_fit_unlink) == null || !links.findViewById(R.id.wp_google_fit_unlink).isShown());
    }

    @Test
    public void noConnectionsButtonWhenLinkingIsNotAllowed() {
        PortalFeatures.switchOn(server, "Available2017Features", AuthenticateResponse.Available2017Features.GOOGLE_FIT.getValue());
        fitness().addProperty("AllowExternalAccountLinking", false);
        startAppAndLogin();
        Activity flowsheet = open(WPAPITrackMyHealth.makeTrackMyHealthIntent(app()));
        waitForText(flowsheet, "131");
        assertFalse(flowsheet.findViewById(R.id.wp_manage_connections).isShown());
    }

    private JsonObject fitness() {
        return server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonObject("fitness");
    }

    private JsonArray devices() {
        return fitness().getAsJsonArray("_devices");
    }
}
