package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.general.CustomStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Interfaces for accessing system settings or temporary storage.
 */
public final class Storage {

    /**
     * This stays false until initStorage has assigned both preference fields, and every accessor
     * below depends on them.
     */
    private static boolean isStorageSetup = false;

    private static SharedPreferences systemStorage;

    // Default shared preferences, which hold the user exposed settings such as report address.
    private static SharedPreferences defaultPrefs;

    /**
     * These key strings are what is stored on disk. Changing a value makes data saved under the
     * old key unreachable.
     */
    public static final String PREF_EULA_ACCEPTED = "Preference_EULAAccepted_01";

    public static final String PREF_REPORT_ADDRESS = "Preference_Report_Address";

    public static final String PREF_SCHED_PROVIDER = "Preference_Scheduling_Provider";
    public static final String PREF_SCHED_REASON = "Preference_Scheduling_Reason";

    static final String PREF_LOCALESET = "Preference_Locale_Set";
    static final String PREF_DEFAULT_LANGUAGE = "Preference_Default_Lang";
    static final String PREF_ALLOWED_LANGUAGES = "Preference_Allowed_Langs";
    static final String PREF_FORMATTER_LOCALE = "Preference_Format_Locale";

    static final String PREF_PHONEBOOK_URL = "Preference_Phonebook_URL";
    static final String PREF_PHONEBOOK_INST = "Preference_Phonebook_Inst";
    static final String PREF_PHONEBOOK_XML = "Preference_Phonebook_XML";
    public static final String PREF_WEBSERVERS = "Preference_Webservers";
    private static final String WP_TEMP = "/WPTemp/";

    public static final String LAST_MYCHART_VERSION_VIDYO_CA = "LastMyChartVersionVidyoCa";
    public static final String KEY_LOGIN_ORG_IDS = "KeyLoginOrganizationIdList";

    public static final String PREF_SERVER_ORG_ID = "PrefOrgId";

    // KEYS FOR TEMPORARY STORAGE
    public static final String TEMP_SECONDARY_LOGIN_METHOD = "secondaryLoginMethod";
    public static final String TEMP_MEDIA_URI = "imageUri";
    public static final String TEMP_USER_ICON_LOCATION = "usericonlocation";
    public static final String TEMP_CROPPED_USER_ICON_LOCATION = "croppedusericonlocation";
    public static final String CONNECTION_TEST_TIMEOUT = "ConnectionTestTimeout";
    public static final String ARRIVAL_BLOCKLIST = "wp_arrival_blacklist";
    public static final String AVS_ALERT_VIEWED = "AVS_Alert_Viewed";

    /**
     * Lowest priority delimiter
     */
    public static final String MINOR_DELIMITER = "|";

    /**
     * Middle priority delimiter
     */
    public static final String MAJOR_DELIMITER = "^";

    /**
     * Delimiter that takes priority over all other delimiters
     */
    public static final String LOW_DELIMITER = MAJOR_DELIMITER;

    /**
     * Constructs a new instance of {@link Storage}.
     */
    private Storage() {
    }


    /**
     * Initializes this {@link Storage} class. This method must be called before any of the getting/setting
     * methods are used, or they will have a NullPointerException.
     *
     * @param context the context that will be used for the stored preferences.
     */
    public static void initStorage(Context context) {
        // Only the first call takes effect. Later calls keep the preferences opened with the first
        // context, even if they pass a different one.
        if (!isStorageSetup) {

            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            // "_sys" is a separate private file for app-level values. It is kept apart from the
            // user-facing settings in defaultPrefs.
            systemStorage = context.getSharedPreferences("_sys",
                    Context.MODE_PRIVATE);

            // The flag is set last, so it is true only after both preference objects are assigned.
            isStorageSetup = true;
        }
    }

    /**
     * @return True if storage has been initialized.
     */
    public static boolean isStorageInitialized() {
        return isStorageSetup;
    }

    /**
     * Gets this application's hash set.
     *
     * @param key The key for getting the hash set.
     */
    public static Set<String> getApplicationHashSet(String key){
        Set<String> stringSet = systemStorage.getStringSet(key, new HashSet<String>());
        // SharedPreferences must not have the set it returns modified, so callers get a fresh
        // HashSet copy they can change. If the stored set is any other Set type, an empty set is
        // returned instead of its contents.
        if(stringSet instanceof HashSet){
            return new HashSet<>(stringSet);
        }

        return new HashSet<>();
    }

    /**
     * Attempts to write string collection the system storage ( for non user configured options )
     *
     * @param key   The key for the preference.
     * @param value A collection containing the strings to store.
     */
    public static void setApplicationStringSet(String key, Set<String> value){
        systemStorage.edit().putStringSet(key, value).commit();
    }


    /**
     * Attempts to read a boolean from the system storage, with a default value of false.
     *
     * @param key The key for the preference.
     */
    public static boolean getApplicationBoolean(final String key) {
        return getApplicationBoolean(key, false);
    }

    /**
     * Attempts to read a boolean from the system storage, with a given default value.
     *
     * @param key          The key for the preference.
     * @param defaultValue The default value if the key can't be found.
     */
    public static boolean getApplicationBoolean(final String key,
                                                final boolean defaultValue) {
        return systemStorage.getBoolean(key, defaultValue);
    }

    /**
     * Attempts to read a String from the defaultPrefs, with a defaultPrefs value of "".
     * <p/>
     * Useful for getting settings values instead of hardcoding keys.
     *
     * @param key The key for the preference.
     */
    public static String getUserSettingString(final String key) {
        // This reads the default preferences, not systemStorage, and a missing key yields "".
        return defaultPrefs.getString(key, "");
    }

    /**
     * Attempts to read a boolean from the defaultPrefs, with a defaultPrefs value of false.
     * <p/>
     * Useful for getting settings values instead of hardcoding keys.
     *
     * @param key The key for the preference.
     */
    public static boolean getUserSettingBoolean(final String key) {
        return defaultPrefs.getBoolean(key, false);
    }

    /**
     * Attempts to write a boolean into the system storage.
     *
     * @param key   The key for the preference.
     * @param value The value of the preference.
     */
    public static void setApplicationBoolean(final String key,
                                             final boolean value) {
        SharedPreferences.Editor edit = systemStorage.edit();
        edit.putBoolean(key, value);
        // commit() writes to disk synchronously on the calling thread, and its success result is
        // discarded. The other setters here work the same way.
        edit.commit();
    }

    /**
     * Attempts to write a String into the system storage.
     *
     * @param key   The key for the preference.
     * @param value The value of the preference.
     */
    public static void setApplicationString(final String key,
                                            final String value) {
        SharedPreferences.Editor edit = systemStorage.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Attempts to remove a String from the system storage.
     *
     * @param key The key for the preference.
     */
    public static void removeApplicationString(final String key) {
        SharedPreferences.Editor edit = systemStorage.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Attempts to read a String from the system storage.
     *
     * @param key          The key for the preference.
     * @param defaultValue The default value if the key can't be found.
     */
    public static String getApplicationString(final String key,
                                              final String defaultValue) {
        return systemStorage.getString(key, defaultValue);
    }

    /**
     * Attempts to write a Long into the system storage.
     *
     * @param key   The key for the preference.
     * @param value The value of the preference.
     */
    public static void setApplicationLong(final String key,
                                          final long value) {
        SharedPreferences.Editor edit = systemStorage.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Attempts to read a Long from the system storage.
     *
     * @param key          The key for the preference.
     * @param defaultValue The default value if the key can't be found.
     */
    public static long getApplicationLong(final String key,
                                          final long defaultValue) {
        return systemStorage.getLong(key, defaultValue);
    }

    public static String getStoragePrefix(){
        StringBuilder prefixBuilder = new StringBuilder();
        // Builds "<getOrgId()>^<getUserWprId()>^<getWprId()>^" using LOW_DELIMITER, which holds
        // the same "^" as MAJOR_DELIMITER. For example, values "12", "34" and "56" give
        // "12^34^56^". The trailing delimiter lets a key be appended directly, and a null value is
        // appended as the text "null".
        return prefixBuilder.append(CustomStrings.getOrgId()).append(Storage.LOW_DELIMITER)
                .append(Session.getUserWprId())
                .append(Storage.LOW_DELIMITER)
                .append(Session.getWprId())
                .append(Storage.LOW_DELIMITER).toString();
    }

    /**
     * Attempts to write an Integer into the system storage.
     *
     * @param key   The key for the preference.
     * @param value The value of the preference.
     */
    public static void setApplicationInteger(final String key,
                                             final int value) {
        SharedPreferences.Editor edit = systemStorage.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Attempts to read a Integer from the system storage.
     *
     * @param key          The key for the preference.
     * @param defaultValue The default value if the key can't be found.
     */
    public static int getApplicationInteger(final String key,
                                            final int defaultValue) {
        return systemStorage.getInt(key, defaultValue);
    }


    /**
     * Remove a preference.
     *
     * @param key The key for the preference.
     */
    public static void removeApplicationSetting(final String key) {
        SharedPreferences.Editor edit = systemStorage.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Check if storage contains given key
     *
     * @param key The key for the preference to check
     * @return True if found in the storage
     */
    public static boolean containsApplicationSetting(final String key) {

        return systemStorage.contains(key);

    }

    /**
     * Remove saved phonebook
     */
    public static void nixPhonebook() {

        // Each removal commits on its own, so the three keys are written to disk one at a time.
        Storage.removeApplicationSetting(PREF_PHONEBOOK_INST);
        Storage.removeApplicationSetting(PREF_PHONEBOOK_URL);
        Storage.removeApplicationSetting(PREF_PHONEBOOK_XML);

    }

    /**
     * Gets the temporary storage directory, creating it if it doesn't exist yet.
     *
     * @param context The context.
     * @return The directory, or null if it could not be found or created.
     */
    private static File getTemporaryStorageDirectory(final Context context) {
        File internalStorage = context.getFilesDir();
        if (internalStorage == null) {
            return null;
        }

        String directoryName = internalStorage.getAbsolutePath();
        // WP_TEMP has a slash on both sides, so the path becomes "<files dir>/WPTemp/".
        directoryName = directoryName.concat(WP_TEMP);

        File temporaryStorage = new File(directoryName);
        // exists() is checked first because mkdir() returns false for a directory that is already
        // there. mkdir() creates only the last level, which is enough because the parent is the
        // app files directory.
        if (!temporaryStorage.exists() && !temporaryStorage.mkdir()) {
            return null;
        }

        return temporaryStorage;
    }

    /**
     * Stores a {@link Bitmap} into temporary storage. The listener is only called if the Bitmap was stored.
     *
     * @param context   The {@link Context} for accessing internal storage.
     * @param image     The {@link Bitmap} to be stored.
     * @param prefix    The name of the image.
     * @param extension The file extension for the image.
     * @param listener  Called with the name of the stored image.
     */
    public static void putBitmapIntoTemporaryStorage(final Context context,
                                                     final Bitmap image,
                                                     final String prefix,
                                                     final String extension,
                                                     final IOnImageStoredListener listener) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(final Object... params) {
                // The arguments arrive through execute() in a fixed order, so these casts must
                // stay in step with the execute() call below.
                Context reqCtx = (Context) params[0];
                Bitmap reqImage = (Bitmap) params[1];
                String reqPrefix = (String) params[2];
                String reqExtension = (String) params[3];
                IOnImageStoredListener reqListener = (IOnImageStoredListener) params[4];

                File imageDirectory = getTemporaryStorageDirectory(reqCtx);

                FileOutputStream out = null;
                if (imageDirectory != null) {
                    try {
                        // createTempFile adds a unique part between prefix and extension, so
                        // repeated calls create separate files. It throws when the prefix is
                        // shorter than three characters, and a null extension becomes ".tmp". Any
                        // exception is swallowed below and the listener is then not called.
                        File newImage = File.createTempFile(reqPrefix, reqExtension, imageDirectory);
                        out = new FileOutputStream(newImage);

                        // PNG is lossless, so the quality argument of 100 has no effect.
                        reqImage.compress(Bitmap.CompressFormat.PNG, 100, out);

                        // The listener runs on the background thread, not the UI thread, and
                        // before the stream is closed in finally. An exception thrown by the
                        // listener is swallowed as well.
                        reqListener.onImageStored(newImage.getName());
                    } catch (Exception ex) {
                    } finally {
                        GenericUtil.closeCloseable(out);
                    }
                }
                return null;
            }
        }.execute(context, image, prefix, extension, listener);
    }

    /**
     * Retrieves a {@link Bitmap} from temporary storage. The listener is only called if the
     * {@link Bitmap} could be read.
     *
     * @param context   The {@link Context} for accessing internal storage.
     * @param imageName The name of the image (including the file extension).
     * @param listener  Called with the retrieved {@link Bitmap}.
     */
    public static void getBitmapFromTemporaryStorage(final Context context,
                                                     final String imageName,
                                                     final IOnImageRetrievedListener listener) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(final Object... params) {
                Context reqCtx = (Context) params[0];
                String reqImageName = (String) params[1];
                IOnImageRetrievedListener reqListener = (IOnImageRetrievedListener) params[2];

                File imageDirectory = getTemporaryStorageDirectory(reqCtx);

                Bitmap image = null;
                FileInputStream in = null;
                if (imageDirectory != null) {
                    try {
                        File existingImage = new File(imageDirectory, reqImageName);
                        in = new FileInputStream(existingImage);

                        // decodeStream returns null for data it cannot decode, and the listener is
                        // still called with that null. A missing file throws before this point, so
                        // the listener is skipped. The listener runs on the background thread.
                        image = BitmapFactory.decodeStream(in);
                        reqListener.onImageRetrieved(image);
                    } catch (Exception ex) {
                    } finally {
                        GenericUtil.closeCloseable(in);
                    }
                }
                return null;
            }
        }.execute(context, imageName, listener);
    }

    /**
     * Wipes all data from the temporary storage directory.
     *
     * @param context The context.
     */
    public static void wipeTemporaryStorage(final Context context) {
        File imageDirectory = getTemporaryStorageDirectory(context);
        if (imageDirectory == null) {
            return;
        }

        // Only entries directly inside the directory are deleted, because delete() fails on a
        // non-empty subdirectory and its result is ignored. Unlike the bitmap methods, this runs
        // on the calling thread.
        for (File f : imageDirectory.listFiles()) {
            f.delete();
        }
    }

    /**
     * A listener interface for when an image stored by a
     * {@link Storage#putBitmapIntoTemporaryStorage(Context, Bitmap, String, String, IOnImageStoredListener)} has finished.
     *
     */
    public interface IOnImageStoredListener {
        /**
         * Called when the image has been successfully stored.
         *
         * @param imageName the name (including file extension) of the stored image.
         */
        void onImageStored(String imageName);
    }

    /**
     * A listener interface for when an image retrieval by
     * {@link Storage#getBitmapFromTemporaryStorage(Context, String, IOnImageRetrievedListener)} has finished.
     *
     */
    public interface IOnImageRetrievedListener {
        /**
         * Called when the image has been read from storage.
         *
         * @param image the retrieved image.
         */
        void onImageRetrieved(Bitmap image);
    }
}
