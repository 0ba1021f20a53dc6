package epic.mychart.android.library;

import com.google.gson.JsonObject;

import localserver.LocalServer;

/** Switches a feature bit on or off in the server's data before login, as an organization would. */
public final class PortalFeatures {

    private PortalFeatures() {
    }

    public static void switchOn(LocalServer server, String featureSet, long bit) {
        JsonObject features = server.store().root().getAsJsonObject("features");
        features.addProperty(featureSet, String.valueOf(Long.parseLong(features.get(featureSet).getAsString()) | bit));
    }

    public static void switchOff(LocalServer server, String featureSet, long bit) {
        JsonObject features = server.store().root().getAsJsonObject("features");
        features.addProperty(featureSet, String.valueOf(Long.parseLong(features.get(featureSet).getAsString()) & ~bit));
    }
}
