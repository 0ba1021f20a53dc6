package com.brivitra.patientengagement;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.Session;

/** Helpers of the engagement modules' tests: the signed-in patient's context, screens and server data. */
public abstract class PETestCase extends FeatureTestCase {

    protected static PatientContext patientContext() {
        return Session.getCurrentPatientContext();
    }

    /** A component registered at start, by its key, as the library's callers ask for it. */
    protected static <T> T api(ComponentAPIKey key, Class<T> type) {
        return ComponentAPIProvider.getComponentAPIProvider().get(key, type);
    }

    /** Hosts a component fragment the way the library does (ComponentActivity.makeIntent). */
    protected static ComponentActivity host(Fragment fragment) {
        return open(ComponentActivity.makeIntent(app(), fragment));
    }

    /** Taps the view: the view itself, or the first control inside it that has a click listener. */
    protected static void tap(View view) {
        View target = clickable(view);
        if (target == null) {
            throw new AssertionError("nothing to tap in " + view);
        }
        target.performClick();
    }

    /** Taps the text once shown: the nearest view at or above it that reacts to a tap. */
    protected static void tapText(Activity activity, String shown) {
        waitForText(activity, shown);
        TextView label = findText(activity.getWindow().getDecorView(), shown);
        if (label == null) {
            throw new AssertionError("\"" + shown + "\" is not shown; the screen shows:\n" + screenText(activity));
        }
        View target = label;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    protected static TextView findText(View view, String shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows the text. */
    protected static void waitForText(Activity activity, String expected) {
        try {
            waitFor("\"" + expected + "\" on screen", () -> {
                // lets delayed work (layout passes, animations) run as time passes on a device
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return screenText(activity).contains(expected);
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows:\n" + screenText(activity), e);
        }
    }

    /** The signed-in patient's JSON records on the server (data file: patients.Z100.json). */
    protected JsonObject patientJson() {
        return server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonObject("json");
    }

    protected JsonArray patientData(String key) {
        synchronized (server.store()) {
            return patientJson().getAsJsonArray(key);
        }
    }
}
