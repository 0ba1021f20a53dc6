/*
 * Tests the passcode flow from start to end against the test server. Each test logs in, turns
 * passcode login on through the account settings screens, logs out, and then signs in with the
 * passcode through WPAPIAuthentication.loginWithPasscode. Before each test an in-memory key store
 * provider is registered to hold the device keys. Teardown removes that provider and clears the
 * key store and generators that KeyStoreUtil caches, so the next test starts with no keys.
 * turnOnPasscode returns the server's JSON record of the registered device, and the tests check
 * that record for LastLoginInstantUTC to see whether the device token reached the server.
 */
package epic.mychart.android.library.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradenex.mybswhealth.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication.WPLoginResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.KeyStoreUtil;

public class PasscodeLoginTest extends FeatureTestCase {

    @Before
    public void installDeviceKeyStore() {
        // If a provider with the same name is already installed, addProvider adds nothing.
        // Removing the provider after each test keeps every test on a fresh instance with an
        // emptied store.
        Security.addProvider(new TestKeyStoreProvider());
        // The organization asks for the password before a device is added (no 2018 feature
        // ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD), so the settings screen confirms it first.
        JsonObject features = server.store().root().getAsJsonObject("features");
        // The feature mask is stored as a decimal string, so it is parsed, has one flag cleared
        // with & ~flag, and is written back as a string. All other bits stay as they were. For
        // example, a mask of 13 with a flag worth 4 becomes 9.
        long available = Long.parseLong(features.get("Available2018Features").getAsString());
        features.addProperty("Available2018Features", String.valueOf(available & ~AuthenticateResponse.Available2018Features.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD.getValue()));
    }

    @After
    public void removeDeviceKeyStore() throws ReflectiveOperationException {
        // The static key map outlives the provider, so it is emptied separately.
        Security.removeProvider(TestKeyStoreProvider.NAME);
        TestKeyStoreProvider.empty();
        // KeyStoreUtil keeps the store and generators it got; a new process gets them again.
        for (String name : new String[] {"_keyStore", "_keyGenerator", "_keyPairGenerator"}) {
            // getDeclaredField throws NoSuchFieldException if KeyStoreUtil renames one of these
            // fields, which fails teardown rather than silently leaving a stale store. set(null,
            // null) works here because the fields are static.
            Field field = KeyStoreUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void passcodeTurnedOnInSettingsSignsInAfterLogout() {
        MainActivity host = startAppAndLogin();
        JsonObject device = turnOnPasscode("1234");
        WPAPIAuthentication.logout(host);
        // The passcode login must start from a signed-out state, so it waits until the logout has
        // taken effect.
        waitFor("the logout", () -> !GenericUtil.isLoggedIn());

        assertEquals(WPLoginResult.SUCCESS, loginWithPasscode("1234"));
        assertTrue(GenericUtil.isLoggedIn());
        // The device record is a live object from the server's store, so a successful passcode
        // login must leave its timestamp there.
        assertTrue("the server saw the device token", device.has("LastLoginInstantUTC"));
    }

    @Test
    public void fiveWrongPasscodesTurnPasscodeLoginOff() {
        MainActivity host = startAppAndLogin();
        JsonObject device = turnOnPasscode("1234");
        WPAPIAuthentication.logout(host);
        waitFor("the logout", () -> !GenericUtil.isLoggedIn());

        assertEquals(WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE, loginWithPasscode("4321"));
        // After one wrong attempt, the error message is formatted with four attempts remaining.
        assertEquals(app().getString(R.string.wp_login_wrongpasscode_attempts_remaining, "4"),
                WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE.getErrorMessage(app()));
        // Attempts two to four still report a wrong passcode.
        for (int i = 0; i < 3; i++) {
            assertEquals(WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE, loginWithPasscode("4321"));
        }
        // The fifth wrong attempt turns the passcode off instead of reporting another wrong entry.
        assertEquals(WPLoginResult.SECONDARY_LOGIN_PASSCODE_NOT_SET, loginWithPasscode("4321"));
        assertFalse(WPAPIAuthentication.isPasscodeEnabled(app()));
        // Once passcode login is off, the correct passcode yields an invalid-token result. The
        // device record never gets a login timestamp.
        assertEquals(WPLoginResult.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, loginWithPasscode("1234"));
        assertFalse(GenericUtil.isLoggedIn());
        assertFalse(device.has("LastLoginInstantUTC"));
    }

    /**
     * The user turns passcode login on in account settings: confirms the password, types the
     * passcode twice, and the device is registered. Returns the server's record of the device.
     */
    private JsonObject turnOnPasscode(String passcode) {
        Activity settings = open(WPAPIAccountSettings.makeAccountSettingsIntent(app()));
        // The toggle may appear only after the screen has loaded its settings, so the test waits
        // for it before clicking.
        waitFor("the passcode switch", () -> settings.findViewById(R.id.wp_passcode_toggle) != null);
        settings.findViewById(R.id.wp_passcode_toggle).performClick();

        // The toggle starts a password check for a result. Robolectric does not return results by
        // itself, so the verify screen's result code and data are handed back to settings by hand
        // below.
        Intent verifyIntent = startedFrom(settings);
        Activity verify = open(verifyIntent);
        EditText password = verify.findViewById(R.id.verify_password);
        password.setText("Passw0rd!");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The verify screen finishes itself once the server has accepted the password.
        waitFor("the password check", verify::isFinishing);
        shadowOf(settings).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        // After receiving the password result, settings starts the passcode entry screen.
        Activity setting = open(startedFrom(settings));
        type(setting, passcode);
        // Moves the main looper clock forward 400 ms, so work the screen delayed after the first
        // entry runs before the confirming entry is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        type(setting, passcode);
        waitFor("the device registration", setting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(WPAPIAuthentication.isPasscodeEnabled(app()));

        // Exactly one device must be registered for the first user, and that record is returned
        // for later checks.
        JsonElement devices = server.store().root().getAsJsonArray("users").get(0).getAsJsonObject().get("devices");
        assertEquals(1, devices.getAsJsonArray().size());
        return devices.getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * Maps each character to its on-screen key by subtracting '0'. For example, '3' - '0' = 3
     * selects Passcode_Button3. A character that is not a digit indexes outside the array and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static void type(Activity setting, String digits) {
        int[] keys = {R.id.Passcode_Button0, R.id.Passcode_Button1, R.id.Passcode_Button2, R.id.Passcode_Button3, R.id.Passcode_Button4,
                R.id.Passcode_Button5, R.id.Passcode_Button6, R.id.Passcode_Button7, R.id.Passcode_Button8, R.id.Passcode_Button9};
        for (char digit : digits.toCharArray()) {
            setting.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Signs in with the passcode as the host app does (WPAPIAuthentication.loginWithPasscode). */
    private static WPLoginResult loginWithPasscode(String passcode) {
        // A bare, fully set-up FragmentActivity acts as the host. It supplies the fragment manager
        // and context, and it starts the activities the login asks for.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The listener fills a one-element array because a lambda can only read effectively final
        // locals. A null entry means no answer has come back yet.
        WPLoginResult[] result = new WPLoginResult[1];
        WPAPIAuthentication.loginWithPasscode(new WPAPIAuthentication.IWPOnLoginListener() {
            @Override
            public FragmentManager getSupportFragmentManager() {
                return screen.getSupportFragmentManager();
            }

            @Override
            public Context getContext() {
                return screen;
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                screen.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Success comes as RESULT_OK with no data.
                result[0] = resultCode == Activity.RESULT_OK ? WPLoginResult.SUCCESS : WPAPIAuthentication.getLoginResult(data);
            }
        }, passcode, 7);
        // Blocks until onActivityResult has stored an answer, so the caller always receives a
        // non-null result.
        waitFor("the passcode login", () -> result[0] != null);
        return result[0];
    }
}
