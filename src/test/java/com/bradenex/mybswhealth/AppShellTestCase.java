package com.bradenex.mybswhealth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.general.AuthenticateResponse;

/**
 * Tests of the app shell: the app started with its settings (the remote configuration file the
 * JavaScript side writes, then AppManager.updateConfig) pointing its base URLs at the local server.
 */
public abstract class AppShellTestCase extends FeatureTestCase {

    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    /**
     * Crashlytics hands an uncaught background exception to the default handler, or ends the
     * process when there is none; this one keeps it so that the test fails instead.
     */
    @Before
    public void keepUncaughtExceptions() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    @After
    public void failOnUncaughtExceptions() {
        if (!uncaught.isEmpty()) {
            throw new AssertionError("uncaught on a background thread", uncaught.get(0));
        }
    }

    /**
     * The organization offers the portal's home page (2019 features HomePage and UseHomePage), as
     * the app's organization does: the library lists the signed-in user's people only then.
     */
    protected void organizationUsesTheHomePage() {
        JsonObject features = server.store().root().getAsJsonObject("features");
        long available = Long.parseLong(features.get("Available2019Features").getAsString());
        features.addProperty("Available2019Features", String.valueOf(available | AuthenticateResponse.Available2019Features.HomePage.getValue()
                | AuthenticateResponse.Available2019Features.UseHomePage.getValue()));
    }

    /** Starts the app with its settings and signs in to the portal as the data file's patient. */
    protected MainActivity startAppAndSignIn() throws IOException {
        organizationUsesTheHomePage();
        MainActivity activity = startApp();
        ReadableMap answer = loginToPortal("patient", "Passw0rd!");
        if (!answer.getBoolean("succeeded")) {
            throw new AssertionError("login failed: " + answer.toHashMap());
        }
        return activity;
    }

    /** The texts that the visible views under root show, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    protected static ReactContext reactContext() {
        return app().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }
}
