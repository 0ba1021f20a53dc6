package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.webservice.UserAgentProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.LogoutActivity;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.logout.LogoutRequest;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.TicketTimer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared across the library: login state and the logout sequence, audit, storage
 * keys, formatting, launching other apps, and file and image helpers.
 */
public final class GenericUtil {

    private static final int MAX_PHOTO_SIDE = 1024;
    private static final int THUMBNAIL_SIDE = 256;

    private static boolean sLogoutSequenceStarted = false;
    private static boolean sSamlLogoutComplete = false;

    private GenericUtil() {
    }

    //region Login state and logout

    /**
     * True while a user is in the session.
     */
    public static boolean isLoggedIn() {
        return Session.getUser() != null;
    }

    public static void setLogoutSequenceStarted(boolean started) {
        sLogoutSequenceStarted = started;
    }

    public static boolean isSAMLLogoutComplete() {
        return sSamlLogoutComplete;
    }

    public static void setSAMLLogoutComplete(boolean complete) {
        sSamlLogoutComplete = complete;
    }

    /**
     * Logs the user out: shows the logout screen (unless the host's logout listener brings its
     * own), then lets LogoutManager end the web and SAML sessions, tell the server and clear the
     * session. A second call while a logout runs is ignored.
     *
     * @param useIdleTimeoutActivity   after logout, open the idle timeout activity instead of the
     *                                 app's launch screen
     * @param goToServerSelectionIntent after logout, show the organization list
     */
    public static void doLogoutSequence(Context context, boolean useIdleTimeoutActivity, boolean goToServerSelectionIntent) {
        if (context == null || sLogoutSequenceStarted) {
            return;
        }
        sLogoutSequenceStarted = true;
        sSamlLogoutComplete = false;
        CustomAsyncTask.sIsLoggingOut = true;

        WPAPIAuthentication.IWPOnLogoutListener listener = WPAPIAuthentication.getOnLogoutListener();
        if (listener != null && context instanceof Activity) {
            listener.onLogoutStarted((Activity) context);
        }
        if (listener == null || !listener.shouldUseCustomUI()) {
            Intent intent = LogoutActivity.getInstance(context);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        new LogoutManager().fireLogout(context, useIdleTimeoutActivity, goToServerSelectionIntent, listener);
    }

    /**
     * Tells the server that the user logs out. The request carries the ticket it was sent with, so
     * clearing the session right after does not affect it.
     */
    public static void requestLogout() {
        try {
            String xml = new LogoutRequest(DateUtil.dateToString(null, new Date(), DateUtil.DateFormatType.SERVER)).getXml();
            String url = String.format(Locale.US, "%s%s/%s", MyChartManager.getUrlForWebServices(),
                    CustomAsyncTask.Namespace.MyChart_2018_Service.get(), "Logout");
            HashMap<String, String> headers = new HashMap<>();
            String authHeader = DataConnector.getAuthHeader();
            if (authHeader != null) {
                headers.put("Authorization", "MyChart " + authHeader);
            }
            CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
                @Override
                public void onTaskCompleted(String result) {
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                }
            });
            task.setShowDialog(false);
            task.postUrl(url, xml, headers);
        } catch (IOException e) {
            // Nothing to send; the session is cleared anyway.
        }
    }

    /**
     * Clears everything the logged-in session kept: timers and the session store.
     */
    public static void cleanupSession(Context context) {
        IdleTimer.stopTimer();
        TicketTimer.stopTimer();
        Session.clear();
        sLogoutSequenceStarted = false;
    }

    /**
     * Opens the screen that follows a logout: the idle timeout activity after a timeout (none when
     * the host set it to null), otherwise the app's launch screen.
     */
    public static void launchLogoutIntent(Context context, boolean useIdleTimeoutActivity, boolean goToServerSelectionIntent) {
        sLogoutSequenceStarted = false;
        if (context == null) {
            return;
        }
        if (goToServerSelectionIntent) {
            Storage.setApplicationBoolean(patientClickSwitchOrganizationKey(), true);
        }

        WPAPIAuthentication.IWPOnLogoutListener listener = WPAPIAuthentication.getOnLogoutListener();

        Intent intent = null;
        if (useIdleTimeoutActivity) {
            Class<? extends Activity> timeoutClass = MyChartManager.getIdleTimeoutActivityClassInternal();
            if (timeoutClass != null) {
                intent = new Intent(context, timeoutClass);
            }
        } else if (listener == null || !listener.shouldUseCustomUI()) {
            intent = MyChartManager.getLaunchIntent(context);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

        if (listener != null && context instanceof Activity) {
            listener.onLogoutFinished((Activity) context);
        }
    }

    //endregion

    //region Audit

    public static void audit(AuditLogItem item) {
        AuditLog auditLog = Session.getAuditLog();
        if (auditLog != null && item != null) {
            auditLog.addLog(item);
        }
    }

    public static void submitLogs() {
        AuditLog auditLog = Session.getAuditLog();
        if (auditLog != null) {
            auditLog.submitLogs();
        }
    }

    public static void auditDocumentDownload(String dcsId) {
        audit(new AuditLogItem(AuditLogItem.LogType.ViewDocument, AuditLogItem.CommandActionType.Get, "Downloaded document " + dcsId));
    }

    public static void auditDocumentViewed(String dcsId) {
        audit(new AuditLogItem(AuditLogItem.LogType.ViewDocument, AuditLogItem.CommandActionType.Get, "Viewed document " + dcsId));
    }

    //endregion

    //region Storage keys

    private static String organizationPrefix() {
        return CustomStrings.getOrgId() + Storage.LOW_DELIMITER;
    }

    public static String userColorString(String uid) {
        return organizationPrefix() + uid + Storage.LOW_DELIMITER + "UserColor";
    }

    public static String userIconString(String uid) {
        return organizationPrefix() + uid + Storage.LOW_DELIMITER + "UserIcon";
    }

    public static String patientNicknameKey(String uid) {
        return organizationPrefix() + uid + Storage.LOW_DELIMITER + "PatientNickname";
    }

    public static String patientDownloadWarningShownKey() {
        return "PatientDownloadWarningShown";
    }

    public static String patientClickSwitchOrganizationKey() {
        return "PatientClickSwitchOrganization";
    }

    public static String switchOrganizationsOnboardingShownKey() {
        return "SwitchOrganizationsOnboardingShown";
    }

    public static String patientAppointmentArrivalEnabledKey() {
        return "PatientAppointmentArrivalEnabled";
    }

    public static String patientAppointmentArrivalAndroidQEnabledKey() {
        return "PatientAppointmentArrivalAndroidQEnabled";
    }

    public static String patientAppointmentArrivalOnboardingShownKey() {
        return "PatientAppointmentArrivalOnboardingShown";
    }

    public static String patientAppointmentArrivalAndroidQOnboardingShownKey() {
        return "PatientAppointmentArrivalAndroidQOnboardingShown";
    }

    /**
     * Gives each patient without a stored color the next color of the palette, in list order.
     */
    public static void setupDefaultColors(List<PatientAccess> patients, int colorCount) {
        if (patients == null || colorCount <= 0) {
            return;
        }
        for (int i = 0; i < patients.size(); i++) {
            PatientAccess patient = patients.get(i);
            if (patient == null || StringUtil.isNullOrEmpty(patient.getAccountId())) {
                continue;
            }
            String key = userColorString(patient.getAccountId());
            if (!Storage.containsApplicationSetting(key)) {
                Storage.setApplicationInteger(key, i % colorCount);
            }
        }
    }

    //endregion

    //region Persons

    /**
     * True when the patient is someone other than the logged-in user, so texts name them.
     */
    public static boolean isPatientSubject(PatientAccess patient) {
        if (patient == null) {
            return false;
        }
        int index = Session.getPatientIndex(patient);
        return index >= 0 && Session.inProxyContext(index);
    }

    /**
     * The service areas the user may see for this patient, for display.
     */
    public static String getDisplayableServiceAreaString(Context context, PatientAccess patient) {
        if (patient == null || patient.getAllowedServiceAreas() == null) {
            return "";
        }
        return TextUtils.join(", ", patient.getAllowedServiceAreas());
    }

    /**
     * The patient's picture: the one picked on this device, else the one from the server.
     */
    public static Bitmap loadUserBitmap(Context context, int patientIndex) {
        PatientAccess patient = Session.getPatientAtIndex(patientIndex);
        if (patient == null) {
            return null;
        }
        String stored = Storage.getApplicationString(userIconString(patient.getAccountId()), "");
        if (!StringUtil.isNullOrEmpty(stored)) {
            Bitmap bitmap = getPtBitmapFromUri(context, Uri.parse(stored));
            if (bitmap != null) {
                return bitmap;
            }
        }
        return patient.getPhoto(context, false);
    }

    //endregion

    //region Screens and views

    /**
     * Allows or blocks screenshots (and the recent-apps preview) of the activity.
     */
    public static void setScreenshot(Activity activity, boolean enabled) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A saved state from an earlier instance of this activity that can be unpacked.
     */
    public static boolean isSavedInstance(Bundle savedInstanceState, Activity activity) {
        if (savedInstanceState == null) {
            return false;
        }
        if (activity != null) {
            savedInstanceState.setClassLoader(activity.getClassLoader());
        }
        return true;
    }

    /**
     * Shows the text in the view, or hides the view when there is no text.
     */
    public static void showIfPresent(TextView textView, CharSequence text) {
        showIfPresent(textView, textView, text);
    }

    /**
     * Shows the text in the view when the value it describes is present, else hides the view.
     */
    public static void showIfPresent(TextView textView, String value, CharSequence text) {
        showIfPresent(textView, textView, StringUtil.isNullOrEmpty(value) ? null : text);
    }

    /**
     * Shows the text in the text view and shows the container, or hides the container when there
     * is no text.
     */
    public static void showIfPresent(View container, TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        View target = container != null ? container : textView;
        if (TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0) {
            target.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            target.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Other apps

    public static void makeCall(Activity activity, String phoneNumber) {
        if (activity == null || StringUtil.isNullOrEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber)));
        if (isIntentSafe(activity, intent)) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a maps app with directions to the address and audits it with the given comment.
     */
    public static void getDirectionsToAddress(Activity activity, String address, String auditComment, View view) {
        getDirectionsToAddress(activity, address, auditComment, view, 0, 0);
    }

    /**
     * As above, with the place's coordinates (0, 0 when unknown) centring the map.
     */
    public static void getDirectionsToAddress(Activity activity, String address, String auditComment, View view, double latitude, double longitude) {
        if (activity == null || StringUtil.isNullOrEmpty(address)) {
            return;
        }
        audit(new AuditLogItem(AuditLogItem.LogType.DrivingDirections, AuditLogItem.CommandActionType.Get, "Driving directions " + auditComment));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address)));
        if (isIntentSafe(activity, intent)) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(view != null ? view.getContext() : activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An intent for the class in the package, or the package's launch intent when no class is
     * given. Null only without a package name.
     */
    public static Intent makeIntentFromPackageAndClassName(Context context, String packageName, String className) {
        if (StringUtil.isNullOrEmpty(packageName)) {
            return null;
        }
        if (!StringUtil.isNullOrEmpty(className)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, className));
            return intent;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            return launchIntent;
        }
        // Not installed: an intent that names the package, so the store page can be opened.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        return intent;
    }

    public static void launchIntentOrPlayStore(Activity activity, Intent intent, String title, boolean finishActivity,
                                               int requestCode, CustomFeature.WPFeatureType type) {
        launchIntentOrPlayStore(activity, intent, title, finishActivity, requestCode, type, false);
    }

    public static void launchIntentOrPlayStore(Activity activity, Intent intent, String title, boolean finishActivity,
                                               int requestCode, CustomFeature.WPFeatureType type, boolean confirmed) {
        launchIntentOrPlayStore(activity, intent, title, finishActivity, requestCode, type, confirmed, null);
    }

    /**
     * Starts the intent. A launch into another app (APP or WEB) that the user has not confirmed
     * yet asks first. When no app handles an APP intent, its store page opens instead (the given
     * store URL, else the package's page).
     */
    public static void launchIntentOrPlayStore(final Activity activity, final Intent intent, final String title, final boolean finishActivity,
                                               final int requestCode, final CustomFeature.WPFeatureType type, boolean confirmed,
                                               final String appStoreUrl) {
        if (activity == null || intent == null) {
            return;
        }
        boolean leavesApp = type == CustomFeature.WPFeatureType.APP || type == CustomFeature.WPFeatureType.WEB;
        if (leavesApp && !confirmed) {
            new AlertDialog.Builder(activity)
                    .setTitle(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_title)
                    .setPositiveButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchIntentOrPlayStore(activity, intent, title, finishActivity, requestCode, type, true, appStoreUrl);
                        }
                    })
                    .setNegativeButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_no, null)
                    .show();
            return;
        }

        if (isIntentSafe(activity, intent)) {
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            if (finishActivity) {
                activity.finish();
            }
            return;
        }

        if (type == CustomFeature.WPFeatureType.APP) {
            Intent storeIntent = null;
            if (!StringUtil.isNullOrEmpty(appStoreUrl)) {
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl));
            } else {
                String packageName = intent.getPackage();
                if (packageName == null && intent.getComponent() != null) {
                    packageName = intent.getComponent().getPackageName();
                }
                if (!StringUtil.isNullOrEmpty(packageName)) {
                    storeIntent = getPlayStoreIntent(activity, packageName);
                }
            }
            if (storeIntent != null) {
                try {
                    activity.startActivity(storeIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // falls through to the message
                }
            }
        }
        Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens this app's store page so the user can update it.
     */
    public static void launchPlaystoreToUpdateApp(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(getPlayStoreIntent(activity, activity.getPackageName()));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_SHORT).show();
        }
    }

    private static Intent getPlayStoreIntent(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (isIntentSafe(context, market)) {
            return market;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }

    private static boolean isIntentSafe(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    //endregion

    //region Formatting and parsing

    public static String getUserAgentString() {
        return UserAgentProvider.getInstance().getUserAgentString();
    }

    public static String getFormattedCurrency(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(LocaleUtil.getFormatterLocale());
        return format.format(amount);
    }

    /**
     * The amount formatted as currency, or the text unchanged when it is not a number.
     */
    public static String getFormattedCurrencyFromString(String amount) {
        if (StringUtil.isNullOrEmpty(amount)) {
            return "";
        }
        try {
            return getFormattedCurrency(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * The value with exactly the given number of decimals, in the formatting locale.
     */
    public static String formatDouble(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(LocaleUtil.getFormatterLocale());
        format.setMinimumFractionDigits(Math.max(0, decimals));
        format.setMaximumFractionDigits(Math.max(0, decimals));
        return format.format(value);
    }

    /**
     * The value with at most the given number of decimals and no trailing zeros.
     */
    public static String shortenDouble(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(LocaleUtil.getFormatterLocale());
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Math.max(0, decimals));
        return format.format(value);
    }

    /**
     * The non-empty pieces of the text between the delimiters.
     */
    public static List<String> parseDelimited(String text, char delimiter) {
        List<String> result = new ArrayList<>();
        if (StringUtil.isNullOrEmpty(text)) {
            return result;
        }
        for (String piece : TextUtils.split(text, java.util.regex.Pattern.quote(String.valueOf(delimiter)))) {
            if (!StringUtil.isNullOrEmpty(piece)) {
                result.add(piece);
            }
        }
        return result;
    }

    public static List<String> getNamesFromCategoryList(List<Category> categories) {
        List<String> names = new ArrayList<>();
        if (categories != null) {
            for (Category category : categories) {
                names.add(category.getName());
            }
        }
        return names;
    }

    public static byte[] decodeBase64String(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encodeToString(byte[] data, int length) {
        return encodeToString(data, length, 0);
    }

    public static String encodeToString(byte[] data, int length, int offset) {
        return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
    }

    //endregion

    //region Files and images

    public static void closeCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }

    /**
     * Writes the bytes to a new file in the app's cache and returns its file uri, or null.
     */
    public static Uri byteArrayToTempFile(byte[] data) {
        Context context = MyChartManager.applicationContext;
        if (data == null || context == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("mychart", null, context.getCacheDir());
            file.deleteOnExit();
            out = new FileOutputStream(file);
            out.write(data);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        } finally {
            closeCloseable(out);
        }
    }

    /**
     * Options holding only the size of the image file.
     */
    public static BitmapFactory.Options getBoundsForImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The largest power of two that keeps the decoded image at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes a person's picture from the uri, scaled down to a reasonable size; null when it
     * can't be read.
     */
    public static Bitmap getPtBitmapFromUri(Context context, Uri uri) {
        if (context == null || uri == null || Uri.EMPTY.equals(uri) || StringUtil.isNullOrEmpty(uri.toString())) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeCloseable(in);

            options.inSampleSize = calculateInSampleSize(options, MAX_PHOTO_SIDE, MAX_PHOTO_SIDE);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            closeCloseable(in);
        }
    }

    public static Bitmap getImageThumbnail(Context context, String filePath) {
        if (StringUtil.isNullOrEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = getBoundsForImage(filePath);
        options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIDE, THUMBNAIL_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIDE, THUMBNAIL_SIDE);
    }

    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String filePath) {
        if (StringUtil.isNullOrEmpty(filePath)) {
            return null;
        }
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    //endregion
}
