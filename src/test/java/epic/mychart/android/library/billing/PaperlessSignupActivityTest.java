/*
 * Opens the paperless-billing sign-up screen through an epichttp deep link and ticks both
 * checkboxes. It then submits and polls the fake server's stored billing record until
 * PaperlessStatus is no longer "0". Finally it waits for the screen to finish.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkManager;

public class PaperlessSignupActivityTest extends FeatureTestCase {

    @Test
    public void signingUpChangesThePaperlessStatusOnTheServer() {
        startAppAndLogin();
        Activity signup = open(DeepLinkManager.makeIntentForEpicHttpDeepLink(app(),
                DeepLinkManager.constructEpicHttpDeepLinkUrl("paperless", null)));
        // The checkboxes are set only after the sign-up button is shown, so they are changed on a
        // screen that has finished loading.
        waitFor("the sign-up settings", () -> signup.findViewById(R.id.PaperlessSignup_SignupButton).isShown());
        ((CheckBox) signup.findViewById(R.id.PaperlessSignup_EmailNotify)).setChecked(true);
        ((CheckBox) signup.findViewById(R.id.PaperlessBilling_TermsAndConditions)).setChecked(true);
        signup.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        // Any PaperlessStatus other than "0" passes, so the test does not pin the new value.
        waitFor("the new status on the server", () -> !"0".equals(billing().get("PaperlessStatus").getAsString()));
        waitFor("the screen to close", signup::isFinishing);
    }

    private JsonObject billing() {
        // Walks the store from patients to Z100 to billing on every call, so each poll sees what
        // the server has written since.
        return server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonObject("billing");
    }
}
