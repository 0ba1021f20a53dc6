package epic.mychart.android.library.api.patient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.personalize.LegacyPersonalizeService;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that manages all applicable API access for full read only access to the current patient.
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public final class WPAPIPatientManager {
    
    private WPAPIPatientManager() {
        // Do nothing, only provide access to static methods
    }

    /**
     * Gets copies of the patients associated to the current user context.  Changing the returned list does not affect the current user context.
     *
     * @return List of patients.
     */
    @SuppressWarnings("unused")
    public static List<IWPPatient> getPatients() {
        // The session list's element type is a wildcard, so it cannot be returned as
        // List<IWPPatient> directly.
        List<? extends IWPPatient> patientList = Session.getPatientList();
        if (patientList != null && !patientList.isEmpty()) {
            // Session.getPatientList() is not typed as List<IWPPatient>, so we have to make a copy
            return new ArrayList<>(patientList);
        }

        // This shared empty list is immutable, so callers that modify the result throw
        // UnsupportedOperationException when there are no patients.
        return Collections.emptyList();
    }

    /**
     * Gets the current patient in the current user context
     *
     * @return Currently selected patient.
     */
    public static IWPPatient getCurrentPatient() {
        return Session.getCurrentPatient();
    }

    /**
     * Allows a user to change the current patient. The IWPPatient being passed in must be a part of the user's current account.
     *
     * @param context The context needed to change the patient
     * @param patient The IWPPatient being switched to
     */
    @SuppressWarnings("unused")
    public static void setCurrentPatient(Context context, IWPPatient patient) {
        // indexOf relies on the patient's equals, and the copy keeps the session's order, so the
        // index matches the session's patient list. A patient not in the list gives -1 and the
        // call does nothing, with no error.
        int index = getPatients().indexOf(patient);
        if (index >= 0) {
            Session.changeProxyContext(context, index);
        }
    }

    /**
     * Determines whether WPAPIPatientManager#setColor method should be invoked.
     *
     * @return True if the color for patient's card can be changed.
     */
    @SuppressWarnings("unused")
    public static boolean canSetColor() {
        return LegacyPersonalizeService.canSetPatientColor();
    }

    /**
     * Determines whether a user can set the nickname for a patient's card.
     *
     * @return whether the user can set the nickname for a patient's card
     */
    @SuppressWarnings("unused")
    public static boolean canSetNickname() {
        return LegacyPersonalizeService.canSetPatientNickname();
    }

    /**
     * Determines whether a user can set the photo for a patient.
     *
     * @return whether the user can set a patient's photo
     */
    @SuppressWarnings("unused")
    public static boolean canSetPhoto() {
        return LegacyPersonalizeService.canSetPatientPhoto();
    }

    /**
     * Changes the color of the patient card.
     *
     * @param patient The patient whose color will be changed.
     * @param color The color represented as an integer value.
     * @param listener An IWPOnChangeColorListener to be triggered when the method finishes.
     */
    @SuppressWarnings("unused")
    public static void setColor(@NonNull IWPPatient patient, int color, final IWPOnChangeColorListener listener) {
        // The permission is checked before the service is called; the listener is optional on
        // every path.
        if (!canSetColor()) {
            if (listener != null) {
                listener.onFailed(new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            }
            return;
        }
        LegacyPersonalizeService.setPatientColor(patient, color, new LegacyPersonalizeService.IOnChangeColorListener() {

            @Override
            public void onSucceeded() {
                if (listener != null) {
                    listener.onSucceeded();
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed(new WPError("Fail to set color", WPError.WPErrorType.GENERIC_FAILURE));
                }
            }
        });
    }

    /**
     * Changes a nickname to a new string, or to the patient's name if the nickname is empty.
     * Fails if the nickname is longer than 20 characters.
     *
     * @param patient The patient whose nickname will be reset.
     * @param nickname The new name for the patient's card.
     * @param listener An IWPOnChangeNicknameListener to be triggered when the method finishes.
     * @return An asynchronous task that performs the setPatientNickname operation
     */
    @SuppressWarnings("unused")
    public static AsyncTask setNickname(@NonNull IWPPatient patient, @NonNull String nickname, final IWPOnChangeNicknameListener listener) {
        // Rejected requests return null instead of a task, so callers must handle a null
        // AsyncTask.
        if (!canSetNickname()) {
            if (listener != null) {
                listener.onFailed(new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            }
            return null;
        }
        // The length is checked before trimming, so surrounding spaces count; 19 letters plus two
        // trailing spaces is 21 and is rejected.
        if (nickname.length() > 20) {
            if (listener != null) {
                listener.onFailed(new WPError("Nickname more than 20 characters",
                                              WPError.WPErrorType.GENERIC_FAILURE));
            }
            return null;
        }

        // An empty or whitespace-only nickname falls back to the patient's name.
        String newNickname = nickname.trim();
        if (StringUtil.isNullOrEmpty(newNickname)) {
            newNickname = patient.getName().trim();
            if (newNickname.length() > 20) {
                // The name is cut to the 20-character limit and trimmed again, so a cut that ends
                // on a space gives at most 19 characters, never a trailing space.
                newNickname = newNickname.substring(0, 20).trim();
            }
        }
        return LegacyPersonalizeService.setPatientNickname(patient, newNickname, new LegacyPersonalizeService.IOnChangeNicknameListener() {

            @Override
            public void onSucceeded() {
                if (listener != null) {
                    listener.onSucceeded();
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed(new WPError("Fail to set nickname", WPError.WPErrorType.GENERIC_FAILURE));
                }
            }
        });
    }

    /**
     * Changes a patient's photo on their card, to the photo in the file path specified.
     * The file path should come from a camera or photo gallery using Android Intents.
     *
     * @param context The context used to load the photo.
     * @param patient The patient whose photo will be reset.
     * @param photoUri The file path for the new picture.
     * @param listener An IWPOnChangePhotoListener to be triggered when the method finishes.
     * @return An asynchronous task that performs the setPatientPhoto operation
     */
    @SuppressWarnings("unused")
    public static AsyncTask setPhoto(Context context, @NonNull IWPPatient patient, @NonNull Uri photoUri,
                                     final IWPOnChangePhotoListener listener) {
        // Only the permission is checked here; the Uri is handed to the service unchanged.
        if (!canSetPhoto()) {
            if (listener != null) {
                listener.onFailed(new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            }
            return null;
        }

        return LegacyPersonalizeService.setPatientPhoto(context, patient, photoUri, new LegacyPersonalizeService.IOnChangePhotoListener() {

            @Override
            public void onSucceeded() {
                if (listener != null) {
                    listener.onSucceeded();
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    // Any failure detail from the service is replaced by a generic failure.
                    listener.onFailed(new WPError("Fail to set photo", WPError.WPErrorType.GENERIC_FAILURE));
                }
            }
        });
    }

    /**
     * Listener interface for the result of changing a patient's color.
     */
    public interface IWPOnChangeColorListener {
        void onSucceeded();
        void onFailed(WPError error);
    }

    /**
     * Listener interface for the result of changing a patient's nickname.
     */
    public interface IWPOnChangeNicknameListener {
        void onSucceeded();
        void onFailed(WPError error);
    }

    /**
     * Listener interface for the result of changing a patient's photo.
     */
    public interface IWPOnChangePhotoListener {
        void onSucceeded();
        void onFailed(WPError error);
    }
}
