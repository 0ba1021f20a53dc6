package com.brivitra.patientengagement;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
