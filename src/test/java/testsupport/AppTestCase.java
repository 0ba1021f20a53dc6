package testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradenex.mybswhealth.MainActivity;
import com.bradenex.mybswhealth.MainApplication;
import com.bradenex.mybswhealth.reactnative.AppManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.api.prelogin.WPAPIServer;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import hotchemi.android.rate.AppRate;
import localserver.LocalServer;

/**
 * Base of the Robolectric tests: the app as its manifest starts it (MainApplication), pointed by its
 * testing setting at a fresh replacement server for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LocalServer server;
    private static LocalServer current;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(0);
        current = server;
        WPAPIServer.setInterconnectTestingUrl(server.webServerUrl());
    }

    @After
    public void stopServerAndEndProcess() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Robolectric makes a new Application for each test in the same class loader; the library
        // allows one initialisation per process, so the next test starts as a new process would.
        Field manager = MyChartManager.class.getDeclaredField("sMyChartManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // The portal session and the library's preference files are static too; a new process
        // starts signed out and opens its own application's preferences.
        Session.clear();
        Field storage = Storage.class.getDeclaredField("isStorageSetup");
        storage.setAccessible(true);
        storage.set(null, false);
        // AppRate keeps the context it was first configured with; a new process configures it
        // with its own application.
        Field rating = AppRate.class.getDeclaredField("singleton");
        rating.setAccessible(true);
        rating.set(null, null);
    }

    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher screen as the app does; the React context and its modules come with it.
     * Its settings (the file the JavaScript side writes, loaded by AppManager.updateConfig) point
     * every base URL at the test's server before the screen resumes.
     */
    protected static MainActivity startApp() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
        JsonObject config = new JsonObject();
        config.addProperty("jsBundleVersion", "1");
        config.addProperty("baseUrl", current.authBaseUrl());
        config.addProperty("advAnalyticsEndpoint", current.analyticsUrl());
        config.addProperty("myBswHealthBffBaseUrl", current.baseUrl() + "/api/");
        config.addProperty("rxBaseUrl", current.baseUrl() + "/rx/");
        config.addProperty("findCareBaseURL", current.baseUrl() + "/findcare/");
        config.addProperty("baseAdminWebUrl", current.baseUrl() + "/admin/");
        config.addProperty("locationBaseURL", current.baseUrl() + "/locations/");
        config.addProperty("googleAnalyticsTrackingId", "local");
        writeConfig(config.toString());
        try {
            ((AppManager) module("AppManager")).updateConfig();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return launcher.start().postCreate(null).resume().visible().get();
    }

    /** Writes the settings file (config_data.json) as the JavaScript side does. */
    protected static void writeConfig(String json) {
        try {
            Files.write(new File(app().getFilesDir(), "config_data.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A native module of the running app by the name JavaScript calls it by. */
    @SuppressWarnings("unchecked")
    protected static <T extends NativeModule> T module(String name) {
        return (T) app().getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule(name);
    }

    /** Signs in to the portal as JavaScript does (SignInManager.loginToMyChart) and waits for its answer. */
    protected static ReadableMap loginToPortal(String user, String password) {
        Promise promise = new Promise();
        com.bradenex.mybswhealth.reactnative.SignInManager signIn = module("SignInManager");
        signIn.loginToMyChart(user, password, promise);
        waitFor("the portal login", promise::isResolved);
        return (ReadableMap) promise.getValue();
    }

    /** Starts the app and signs in as the data file's patient. */
    protected static MainActivity startAppAndLogin() {
        MainActivity activity = startApp();
        ReadableMap answer = loginToPortal("patient", "Passw0rd!");
        assertTrue("login failed: " + answer, answer.getBoolean("succeeded"));
        return activity;
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
