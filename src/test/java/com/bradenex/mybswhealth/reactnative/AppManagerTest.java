/*
 * Calls AppManager's bridge methods directly, as JavaScript would, and checks their effects
 * through broadcasts, shared preferences, started activities and the remote settings. updateConfig
 * must keep the current settings when the file has an older jsBundleVersion, is not JSON (then a
 * failure is broadcast) or is empty. The device helpers report biometrics, open location settings
 * and set two flags. Logout and thirty idle minutes must both clear the app user; logout also ends
 * the portal session and restarts MainActivity as a new task.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.bradenex.mybswhealth.MainActivity;
import com.bradenex.mybswhealth.api.authentication.UserManager;
import com.bradenex.mybswhealth.configuration.RemoteConfigManager;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import epic.mychart.android.library.api.user.WPAPIUserManager;

/** AppManager's calls from JavaScript: settings refresh, device helpers, logout; and the idle logout. */
public class AppManagerTest extends AppShellTestCase {

    /**
     * The list holds the action of every broadcast the application has sent in this test, in
     * order; callers use contains, so earlier broadcasts count too.
     */
    private static List<String> broadcasts() {
        return shadowOf(app()).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void updateConfigLoadsTheSettingsFileUnlessItIsOlderOrBroken() throws Exception {
        startApp();
        // The startup already loaded settings that point at the local auth server; the later
        // checks expect that value to stay.
        assertEquals(server.authBaseUrl(), RemoteConfigManager.INSTANCE.getConfigurationData().getBaseUrl());
        assertTrue(broadcasts().contains("com.bradenex.mybswhealth.update_remote_config_done"));
        AppManager appManager = module("AppManager");

        // A file of an older bundle version is not taken.
        writeConfig("{\"jsBundleVersion\": \"0\", \"baseUrl\": \"http://127.0.0.1:9/\", \"findCareBaseURL\": \"x\","
                + " \"baseAdminWebUrl\": \"x\", \"locationBaseURL\": \"x\", \"googleAnalyticsTrackingId\": \"x\"}");
        appManager.updateConfig();
        assertEquals(server.authBaseUrl(), RemoteConfigManager.INSTANCE.getConfigurationData().getBaseUrl());

        // A file that isn't JSON is reported as failed.
        writeConfig("{ not json");
        appManager.updateConfig();
        // A broken file is reported by broadcast and leaves the earlier settings in place.
        assertTrue(broadcasts().contains("com.bradenex.mybswhealth.remote_config_failed"));
        assertEquals(server.authBaseUrl(), RemoteConfigManager.INSTANCE.getConfigurationData().getBaseUrl());
    }

    @Test
    public void updateConfigLeavesTheSettingsWhenTheFileIsEmpty() throws Exception {
        startApp();
        // An empty file must be a no-op rather than a failure that changes the settings.
        writeConfig("");
        ((AppManager) module("AppManager")).updateConfig();
        assertEquals(server.authBaseUrl(), RemoteConfigManager.INSTANCE.getConfigurationData().getBaseUrl());
    }

    @Test
    public void deviceHelpersAnswerBiometricsOpenLocationSettingsAndHideTheArrivalScreen() throws Exception {
        MainActivity activity = startApp();
        AppManager appManager = module("AppManager");

        // The shadow controls what the system BiometricManager reports to AppManager.
        ShadowBiometricManager biometrics = Shadow.extract(app().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        Promise none = new Promise();
        appManager.touchIdOrFaceId(none);
        // With no usable biometrics the answer is "touchIdNotAvailable"; after enabling them it
        // becomes "touchId".
        assertEquals("touchIdNotAvailable", none.getValue());
        biometrics.setCanAuthenticate(true);
        Promise enrolled = new Promise();
        appManager.touchIdOrFaceId(enrolled);
        assertEquals("touchId", enrolled.getValue());

        appManager.openLocationSettings();
        // The settings screen is started from the current activity, so it is read from that
        // activity's shadow.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        appManager.hideMyChartHelloPatientScreen();
        // The defaults are the opposite of the expected values (false for shown, true for
        // enabled), so each assertion passes only if AppManager wrote the flag.
        SharedPreferences sys = app().getSharedPreferences("_sys", Context.MODE_PRIVATE);
        assertTrue(sys.getBoolean("appointment_arrival_android_Q_onboarding_shown", false));
        assertFalse(sys.getBoolean("appointment_arrival_android_Q_enabled", true));
    }

    @Test
    public void logoutEndsThePortalSessionAndRestartsTheLauncher() throws Exception {
        startApp();
        // Logout must end a real portal session, so the test signs in to the portal first.
        assertTrue(loginToPortal("patient", "Passw0rd!").getBoolean("succeeded"));
        SignInManager signIn = module("SignInManager");
        signIn.loggedInUser("patient", "Jamie", "Rivera", "jamie@example.org", "Patient", "MyChart", "", "E100");

        AppManager appManager = module("AppManager");
        appManager.logout();
        // Logout finishes in the background, so the test waits for the library's status to become
        // NOT_AUTHENTICATED.
        waitFor("the portal logout",
                () -> WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED);

        assertEquals("", UserManager.getCurrentUser().getMyBswHealthUserName());
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, so the launcher starts over with the
        // old task cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void thirtyIdleMinutesLogTheAppUserOut() throws Exception {
        startApp();
        SignInManager signIn = module("SignInManager");
        signIn.loggedInUser("patient", "Jamie", "Rivera", "jamie@example.org", "Patient", "", "", "E100");
        // The app user is set and marked signed in before the main looper's clock is advanced.
        signIn.isLoggedIn(true);

        // 29 minutes is under the limit, so the user is kept; 2 more make 31, past 30, and the
        // logout broadcast is sent and the user name cleared.
        ShadowLooper.idleMainLooper(Duration.ofMinutes(29).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("patient", UserManager.getCurrentUser().getMyBswHealthUserName());
        ShadowLooper.idleMainLooper(Duration.ofMinutes(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);

        assertTrue(broadcasts().contains("com.bradenex.mybswhealth.logout"));
        assertEquals("", UserManager.getCurrentUser().getMyBswHealthUserName());
    }
}
