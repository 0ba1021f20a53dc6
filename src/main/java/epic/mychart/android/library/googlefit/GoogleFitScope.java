package epic.mychart.android.library.googlefit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fitness OAuth scopes the app asks for at sign-in, one per kind of data it reads: body
 * measurements (height, weight, heart rate), blood pressure, blood glucose, activity (steps) and
 * location (distance).
 */
public enum GoogleFitScope {
    BODY_READ("https://www.googleapis.com/auth/fitness.body.read"),
    BLOOD_PRESSURE_READ("https://www.googleapis.com/auth/fitness.blood_pressure.read"),
    BLOOD_GLUCOSE_READ("https://www.googleapis.com/auth/fitness.blood_glucose.read"),
    ACTIVITY_READ("https://www.googleapis.com/auth/fitness.activity.read"),
    LOCATION_READ("https://www.googleapis.com/auth/fitness.location.read");

    private final String _scope;

    GoogleFitScope(String scope) {
        _scope = scope;
    }

    public String getScope() {
        return _scope;
    }

    /**
     * The scopes to request, never empty.
     */
    public static List<GoogleFitScope> getEnabledScopes() {
        return new ArrayList<>(Arrays.asList(values()));
    }
}
