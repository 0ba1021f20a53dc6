package epic.mychart.android.library.utilities;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import epic.mychart.android.library.R;

/**
 * Finds the Firebase app that push registration uses.
 */
public final class FirebaseUtil {

    private FirebaseUtil() {
    }

    /**
     * True when the host brands its own FCM project (Branding_FCM_Project_ID) and a Firebase app
     * is configured for it.
     */
    public static boolean hasValidCustomFcmConfig(Context context) {
        String projectId = context.getString(R.string.Branding_FCM_Project_ID);
        return !StringUtil.isNullOrEmpty(projectId) && getFcmApp(context) != null;
    }

    /**
     * The app's Firebase app, initialized from its resources when needed; null when the app has
     * no Firebase configuration.
     */
    public static FirebaseApp getFcmApp(Context context) {
        try {
            return FirebaseApp.getInstance();
        } catch (IllegalStateException notInitialized) {
            try {
                return FirebaseApp.initializeApp(context.getApplicationContext());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
