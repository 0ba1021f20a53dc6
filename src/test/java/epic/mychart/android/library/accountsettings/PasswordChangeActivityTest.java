package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bradenex.mybswhealth.reactnative.SignInManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;

public class PasswordChangeActivityTest extends FeatureTestCase {

    private JsonObject user(int index) {
        return server.store().root().getAsJsonArray("users").get(index).getAsJsonObject();
    }

    private static void submit(Activity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.wp_old_password_edittext)).setText(old);
        ((EditText) screen.findViewById(R.id.wp_new_password_edittext)).setText(fresh);
        ((EditText) screen.findViewById(R.id.wp_confirm_password_edittext)).setText(confirm);
        screen.findViewById(R.id.wp_password_change_submit_button).performClick();
    }

    @Test
    public void passwordChangeStoresTheNewPasswordAndRefusesAWrongCurrentOne() {
        startAppAndLogin();
        Activity screen = open(PasswordChangeActivity.makePasswordChangeIntent(app(), PasswordChangeActivity.PasswordChangeType.PasswordReset));
        submit(screen, "not-my-password", "N3wPassw0rd!", "N3wPassw0rd!");
        waitFor("the refusal", () -> !screen.isFinishing() && screen.findViewById(R.id.password_loading).getVisibility() != android.view.View.VISIBLE);
        assertEquals("Passw0rd!", user(0).get("password").getAsString());

        submit(screen, "Passw0rd!", "N3wPassw0rd!", "N3wPassw0rd!");
        waitFor("the new password on the server", () -> "N3wPassw0rd!".equals(user(0).get("password").getAsString()));
        waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    public void expiredPasswordIsReplacedDuringLogin() {
        Activity main = startApp();
        Promise promise = new Promise();
        ((SignInManager) module("SignInManager")).loginToMyChart("expired", "OldPass1!", promise);
        Intent next = startedFrom(main);
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = open(next);
        submit(screen, "", "Fr3shPass!", "Fr3shPass!");
        waitFor("the login answer", promise::isResolved);
        assertTrue(((ReadableMap) promise.getValue()).getBoolean("succeeded"));
        assertEquals("Fr3shPass!", user(2).get("password").getAsString());
    }
}
