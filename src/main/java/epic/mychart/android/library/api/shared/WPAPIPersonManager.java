package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.personalize.IPersonalizeWebServiceAPI;
import epic.mychart.android.library.personalize.PersonalPreferences;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * APIs for accessing information related to other query owners for a particular login user (including subscribers, proxies and patients).
 */
public class WPAPIPersonManager {

    // Do not allow instantiating this class
    private WPAPIPersonManager() {
    }

    ////////////////////////
    // Access
    ////////////////////////

    /**
     * Get the list of accessible {@link IWPPerson} for the current user if allowed at this time.
     * The list may include {@link IWPPatient} and other persons.
     *
     * @return {@link List<IWPPerson>} for the current user if allowed at this time.
     */
    public static List<IWPPerson> getPersonList(){
        // Denied access gives null, not an empty list. An empty list means access was allowed but
        // the user context has no persons.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED){
            return null;
        }

        // A new list is built on each call, so adding or removing entries does not change the
        // session's list.
        List<IWPPerson> list = new ArrayList<>();
        for (IPEPerson person : Session.getCurrentUserContext().getPersonList()) {
            // Assumes every IPEPerson in the user context is an IWPPerson, otherwise the cast
            // throws ClassCastException.
            list.add((IWPPerson) person);
        }

        return list;
    }

    /**
     * Get the information of current active query owner if allowed at this time.
     *
     * @return The {@link IWPPerson} that represents the information of current active query owner.
     */
    public static IWPPerson getCurrentPerson() {
        // Null here can mean denied access, so it does not by itself mean there is no current
        // person.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return Session.getCurrentPerson();
    }

    /**
     * Set the given {@link IWPPerson} to current active query owner if allowed at this time.
     *
     * @param targetPerson The {@link IWPPerson} to set as current active query owner.
     */
    public static void setCurrentPerson(Context context, IWPPerson targetPerson) {
        // Denied access returns silently, and nothing tells the caller that the person was not
        // changed.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return;
        }

        // A null person, or one who is not an IWPPatient, is passed as index -1 rather than a
        // patient index.
        Session.changeProxyContext(context, targetPerson instanceof IWPPatient ? Session.getPatientIndex((IWPPatient)targetPerson) : -1);
    }

    ////////////////////////
    // Others
    ////////////////////////

    /**
     * Return an array of available colors for each person, where each element is a color int.
     * @param context The context provided for any resources lookup that may be necessary.
     * @return an array of available colors for each person.
     */
    public static int[] getAvailableColors(Context context){
        // No access check is made, so the color list is available even when no one is logged in.
        return MyChartBrandingConfiguration.getColorsForPeople(context);
    }

    /**
     * Returns whether the app is allowed to set colors for each person at this time.
     * @return whether the app is allowed to set colors for each person at this time.
     */
    public static boolean canSetColors() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        // Colors and nicknames share this single PERSONALIZE check.
        return Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess());
    }

    /**
     * Sets the provided {@link IWPPerson} to the provided color. Upon completion, listener onColorSetForPerson will be called.
     * @param context Current application context.
     * @param color  The color to set for the {@link IWPPerson}, provided as an ARGB value.
     * @param listener The {@link IWPAPIPersonManagerListener} that will listen to success/error
     */
    public static void setColor(final Context context, final int color, final IWPPerson person, final IWPAPIPersonManagerListener listener){

        if (!canSetColors()){
            // Invalid access
            notifyListenerAfterSettingColor(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            return;
        }

        // A returned index of 0 is rejected. Pass one of the values from getAvailableColors.
        int targetColorIndex = MyChartBrandingConfiguration.getColorIndexForPersonColor(context, color);
        if (targetColorIndex == 0){
            // Invalid color
            notifyListenerAfterSettingColor(listener, person, new WPError("Invalid color", WPError.WPErrorType.GENERIC_FAILURE));
            return;
        }

        // Changes are made in memory for the target person and are kept only if the server accepts
        // them.
        final PersonalPreferences updatedPersonalPreferences = new PersonalPreferences(context, (IPEPerson) person);
        updatedPersonalPreferences.updateColorIndex(targetColorIndex);

        // Sent as a one-element list. From here on the listener is called only from this handler.
        IPersonalizeWebServiceAPI.PersonalizeWebService.savePersonalPreferences(Collections.singletonList(updatedPersonalPreferences), new IPersonalizeWebServiceAPI.PersonalizeWebServiceHandler() {
            // Local preferences are committed only after the server save succeeds, and then the
            // listener gets a null error.
            @Override
            public void onSuccess() {
                // Update the preferences
                updatedPersonalPreferences.commitUpdates();
                notifyListenerAfterSettingColor(listener, person, null);
            }

            @Override
            public void onFailure() {
                // Nothing is committed, so local preferences keep their earlier values. The error
                // is always GENERIC_FAILURE with this fixed message.
                String errorMessage = "Request server error";
                WPError error = new WPError(errorMessage, WPError.WPErrorType.GENERIC_FAILURE);
                notifyListenerAfterSettingColor(listener, person, error);
            }
        });
    }

    /**
     * Returns whether the app is allowed to set nicknames for each person at this time.
     * @return whether the app is allowed to set nicknames for each person at this time.
     */
    public static boolean canSetNicknames() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        // Same check as canSetColors.
        return Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess());
    }

    /**
     * Sets the provided {@link IWPPerson} to the provided nickname. Upon completion, listener onNicknameSetForPerson will be
     * called.
     * @param nickname The nickname to set for the provided person; at most 20 characters.
     * @param listener The {@link IWPAPIPersonManagerListener} that will listen to success/error
     */
    public static void setNickname(final Context context, final String nickname, final IWPPerson person, final IWPAPIPersonManagerListener listener){

        if (!canSetNicknames()){
            // Invalid access
            notifyListenerAfterSettingNickname(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            return;
        }

        // Null passes and goes on to updateNickname. Exactly 20 characters is accepted and 21 is
        // rejected. length() counts UTF-16 units, so a character outside the BMP counts as two.
        if (nickname != null && nickname.length() > 20) {
            notifyListenerAfterSettingNickname(listener, person, new WPError("Nickname too long", WPError.WPErrorType.GENERIC_FAILURE));
            return;
        }

        final PersonalPreferences updatedPersonalPreferences = new PersonalPreferences(context, (IPEPerson) person);
        updatedPersonalPreferences.updateNickname(nickname);

        IPersonalizeWebServiceAPI.PersonalizeWebService.savePersonalPreferences(Collections.singletonList(updatedPersonalPreferences), new IPersonalizeWebServiceAPI.PersonalizeWebServiceHandler() {
            // Commits only on success, matching setColor.
            @Override
            public void onSuccess() {
                // Update the preferences
                updatedPersonalPreferences.commitUpdates();
                notifyListenerAfterSettingNickname(listener, person, null);
            }

            @Override
            public void onFailure() {
                // On failure the nickname change is discarded locally and the listener gets
                // GENERIC_FAILURE.
                String errorMessage = "Request server error";
                WPError error = new WPError(errorMessage, WPError.WPErrorType.GENERIC_FAILURE);
                notifyListenerAfterSettingNickname(listener, person, error);
            }
        });
    }

    /**
     * Returns whether the app is allowed to set photos for each person at this time.
     * @return whether the app is allowed to set photos for each person at this time.
     */
    public static boolean canSetPhotos() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        final boolean hasPersonalizeEnabled = Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess());
        // Photos need both PERSONALIZE and PHOTOUPLOAD. Either one being off denies access.
        final boolean hasPhotoUploadEnabled = Session.isFeatureEnabled("PHOTOUPLOAD", Session.getUserAccess());
        return hasPersonalizeEnabled && hasPhotoUploadEnabled;
    }

    /**
     * Sets the provided {@link IWPPerson} to the provided photo. Upon completion, listener onPhotoSetForPerson will be
     * called.
     * @param photo The photo to set for the provided person; pass in null to remove his or her photo
     * @param listener The {@link IWPAPIPersonManagerListener} that will listen to success/error
     */
    public static void setPhoto(final Context context, final Bitmap photo, final IWPPerson person, final IWPAPIPersonManagerListener listener){
        if (!canSetPhotos()){
            // Invalid access
            notifyListenerAfterSettingPhoto(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
            return;
        }

        final PersonalPreferences updatedPersonalPreferences = new PersonalPreferences(context, (IPEPerson) person);
        // A null photo is a request to delete the existing photo, not an error.
        if (photo != null) {
            updatedPersonalPreferences.updatePhoto(photo);
        }
        else {
            updatedPersonalPreferences.deletePhoto();
        }

        IPersonalizeWebServiceAPI.PersonalizeWebService.savePersonalPreferences(Collections.singletonList(updatedPersonalPreferences), new IPersonalizeWebServiceAPI.PersonalizeWebServiceHandler() {
            // The photo update or deletion is committed locally only after the server accepts it.
            @Override
            public void onSuccess() {
                // Update the preferences
                updatedPersonalPreferences.commitUpdates();
                notifyListenerAfterSettingPhoto(listener, person, null);
            }

            @Override
            public void onFailure() {
                String errorMessage = "Request server error";
                WPError error = new WPError(errorMessage, WPError.WPErrorType.GENERIC_FAILURE);
                notifyListenerAfterSettingPhoto(listener, person, error);
            }
        });
    }

    /////////////////////////////////
    // Internal methods
    /////////////////////////////////

    /**
     * Helper for notifying the listener after setting color for the provided person.
     * @param listener The listener to notify.
     * @param person The person whose color has been set.
     * @param error The WPError that occurred, or null on success.
     */
    private static void notifyListenerAfterSettingColor(IWPAPIPersonManagerListener listener, IWPPerson person, WPError error){
        // With a null listener the result is dropped, but the save has still been attempted. The
        // same holds for the nickname and photo helpers.
        if (listener != null) {
            listener.onColorSetForPerson(person, error);
        }
    }

    /**
     * Helper for notifying the listener after setting nickname for the provided person.
     * @param listener The listener to notify.
     * @param person The person whose nickname has been set.
     * @param error The WPError that occurred, or null on success.
     */
    private static void notifyListenerAfterSettingNickname(IWPAPIPersonManagerListener listener, IWPPerson person, WPError error){
        if (listener != null) {
            listener.onNicknameSetForPerson(person, error);
        }
    }

    /**
     * Helper for notifying the listener after setting photo for the provided person.
     * @param listener The listener to notify.
     * @param person The person whose photo has been set.
     * @param error The WPError that occurred, or null on success.
     */
    private static void notifyListenerAfterSettingPhoto(IWPAPIPersonManagerListener listener, IWPPerson person, WPError error){
        if (listener != null) {
            listener.onPhotoSetForPerson(person, error);
        }
    }

    //////////////////////////////////
    // Listener
    //////////////////////////////////

    /** The listener interface used to listen to person manager actions */
    public interface IWPAPIPersonManagerListener {

        /**
         * Called when setting color for the provided person succeeded or failed.
         *
         * @param person The person for which the color was set.
         * @param error The WPError that occurred, or null on success.
         */
        void onColorSetForPerson(final IWPPerson person, final WPError error);

        /**
         * Called when setting nickname for the provided person succeeded or failed.
         *
         * @param person The person for which the nickname was set.
         * @param error The WPError that occurred, or null on success.
         */
        void onNicknameSetForPerson(final IWPPerson person, final WPError error);

        /**
         * Called when setting the photo for the provided person succeeded or failed.
         *
         * @param person The person whose photo was set.
         * @param error The WPError that occurred, or null on success.
         */
        void onPhotoSetForPerson(final IWPPerson person, final WPError error);
    }
}
