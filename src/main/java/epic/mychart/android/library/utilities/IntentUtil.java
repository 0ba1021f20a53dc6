package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.MediaFile;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;

import java.util.Map;

/**
 * Builds the library's own intents: notification taps, viewers and the image cropper.
 */
public final class IntentUtil {

    private static final String CROP_ACTION = "com.android.camera.action.CROP";

    private IntentUtil() {
    }

    /**
     * The intent a tapped notification opens: NotificationActivity with the organization and the
     * server's notification id, read back there.
     */
    public static Intent getNotificationIntent(Context context, String orgId, String pnIdServer) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(NotificationActivity.FROM, NotificationUtil.PUSH_NOTIFICATIONS_SOURCE);
        intent.putExtra(NotificationUtil.PUSH_NOTIFICATIONS_ORG_ID, orgId);
        intent.putExtra(NotificationUtil.PUSH_NOTIFICATIONS_ID_SERVER, pnIdServer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Brings the running video visit back to the front.
     */
    public static Intent getVidyoNotificationIntent(Context context) {
        Intent intent = new Intent(context, VidyoVisitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * An ACTION_VIEW intent for the uri, with the MIME type when one is given.
     */
    public static Intent getViewIntent(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (StringUtil.isNullOrEmpty(type)) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, type);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * An intent for the system image cropper, or null when no app can crop. The cropped image is
     * written to a new file given as EXTRA_OUTPUT; when a map is given, that file is kept in it
     * under its content uri.
     */
    public static Intent getCropIntent(Context context, MediaFile mediaFile, int width, int height,
                                       Map<String, ExternalFile> uriExternalFileMap, boolean returnData) {
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(mediaFile.getContentUri(context), "image/*");
        if (!isIntentSafe(context, intent)) {
            return null;
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        ExternalFile output = new ExternalFile(context, ExternalFile.FileType.PERMANENT, "jpg");
        if (output.isCreated()) {
            Uri outputUri = output.contentUri(context);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            if (uriExternalFileMap != null) {
                uriExternalFileMap.put(outputUri.toString(), output);
            }
        }
        return intent;
    }

    static boolean isIntentSafe(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
