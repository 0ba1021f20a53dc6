/*
 * Tests the terms step of a login started from the SignInManager module. The first user is marked
 * on the server as needing new terms. The login then opens TermsConditionsActivity and waits until
 * its WebView has been given the terms. Accepting resolves the promise as succeeded and sets the
 * user's showTerms back to "None". Declining finishes the screen, and once its result is handed
 * back, the promise resolves with a TERMS_CONDITIONS_DECLINED error and the server records an
 * audit entry. The main activity and the terms intent are kept in fields so the decline test can
 * return the result to the activity that asked for it.
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bradenex.mybswhealth.reactnative.SignInManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;

public class TermsConditionsActivityTest extends FeatureTestCase {

    /**
     * The activity that started the terms screen. It receives the terms result when the user
     * declines.
     */
    private Activity main;
    private Intent termsIntent;

    /** Signs in from JavaScript as a user the server asks to accept new terms; returns the terms screen. */
    private Activity loginToTermsScreen(Promise promise) {
        JsonObject user = server.store().root().getAsJsonArray("users").get(0).getAsJsonObject();
        // Marks the first user as needing new terms, which makes the login stop at the terms
        // screen.
        user.addProperty("showTerms", "NewTerms");
        main = startApp();
        ((SignInManager) module("SignInManager")).loginToMyChart("patient", "Passw0rd!", promise);
        Intent[] next = new Intent[1];
        waitFor("the terms screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(TermsConditionsActivity.class.getName(), next[0].getComponent().getClassName());
        termsIntent = next[0];
        Activity terms = open(termsIntent);
        // The terms text arrives as data loaded into the WebView, so the test waits until some
        // data has been loaded.
        waitFor("the terms text", () -> shadowOf((WebView) terms.findViewById(R.id.TermsConditions_Text)).getLastLoadDataWithBaseURL() != null);
        return terms;
    }

    @Test
    public void acceptingTheTermsCompletesTheLogin() {
        Promise promise = new Promise();
        Activity terms = loginToTermsScreen(promise);
        String shown = shadowOf((WebView) terms.findViewById(R.id.TermsConditions_Text)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("terms of use of Local Health"));

        // Accepting finishes the login by itself, so no result has to be handed back.
        terms.findViewById(R.id.TermsConditions_Accept).performClick();
        waitFor("the login answer", promise::isResolved);
        assertTrue(((ReadableMap) promise.getValue()).getBoolean("succeeded"));
        JsonObject user = server.store().root().getAsJsonArray("users").get(0).getAsJsonObject();
        // Accepting is sent to the server, which clears the user's pending terms.
        assertEquals("None", user.get("showTerms").getAsString());
    }

    @Test
    public void decliningTheTermsFailsTheLoginAndIsAudited() {
        Promise promise = new Promise();
        Activity terms = loginToTermsScreen(promise);
        terms.findViewById(R.id.TermsConditions_Decline).performClick();
        // Declining finishes the screen at once.
        assertTrue(terms.isFinishing());
        // Robolectric does not return results by itself, so the terms screen's code and data are
        // given to the main activity to finish the login.
        shadowOf(main).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        waitFor("the login answer", promise::isResolved);
        ReadableMap answer = (ReadableMap) promise.getValue();
        assertTrue(!answer.getBoolean("succeeded"));
        assertEquals("TERMS_CONDITIONS_DECLINED", answer.getMap("error").getString("domain"));
        // The audit is written to the server asynchronously, so the test polls the recorded audit
        // requests for the entry's type tag.
        waitFor("the audit of the refusal", () -> server.store().recorded("audit").toString().contains("<Type>246</Type>"));
    }
}
