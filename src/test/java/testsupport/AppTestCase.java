package testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradenex.mybswhealth.MainActivity;
import com.bradenex.mybswhealth.MainApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.api.prelogin.WPAPIServer;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import localserver.LocalServer;

/**
 * Base of the Robolectric tests: the app as its manifest starts it (MainApplication), pointed by its
 * testing setting at a fresh replacement server for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(0);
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
    }

    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher screen as the app does; the React context and its modules come with it. */
    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
