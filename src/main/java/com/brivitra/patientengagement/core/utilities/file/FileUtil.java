/*
 * Lets an activity or fragment that is its own FileChooserTypeSelectionListener offer ways to
 * attach a file, then builds the camera or picker intents. showChoices lists the offered types in
 * enum order, choosing directly when only one is offered and otherwise through a dialog. choose
 * calls the listener at once unless a taker type lacks the camera permission; then it requests the
 * permission with the type's value as request code. The caller must forward its permission results
 * to the matching onRequestPermissionsResultFor method, which maps the code back to the type and
 * either calls the listener or shows a denial alert.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lets the user pick how to attach a file (take or choose a photo or video), asks for the camera
 * permission when the choice needs it, and builds the intents that get the file.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Told which way the user chose, once any permission it needs is granted.
     */
    public interface FileChooserTypeSelectionListener {
        /**
         * Called from the dialog, for a lone offered type, or after the camera permission is
         * granted.
         */
        void onUserChoseType(FileChooserType type);

        /**
         * Called only when the dialog is canceled, not when the dialog is skipped or the
         * permission is denied.
         */
        default void onUserCanceledTypeSelection() {
        }
    }

    /**
     * Hides whether an activity or fragment asks for the permission, so the result comes back to
     * the one that asked.
     */
    private interface PermissionRequester {
        Context getContext();

        void requestPermissions(String[] permissions, int requestCode);
    }

    public static <T extends Activity & FileChooserTypeSelectionListener> void getFileChooserTypeSelectionForActivity(
            final T activity, Set<FileChooserType> types) {
        // The activity is the dialog context, the listener and the requester; its permission
        // results must be forwarded to onRequestPermissionsResultForActivity.
        showChoices(activity, types, activity, new PermissionRequester() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                activity.requestPermissions(permissions, requestCode);
            }
        });
    }

    public static <T extends Fragment & FileChooserTypeSelectionListener> void getFileChooserTypeSelectionForFragment(
            final T fragment, Set<FileChooserType> types) {
        // A detached fragment has no context: nothing is shown and the listener is not called.
        if (fragment.getContext() == null) {
            return;
        }
        showChoices(fragment.getContext(), types, fragment, new PermissionRequester() {
            @Override
            public Context getContext() {
                // Read again when the permission is checked rather than captured when the dialog
                // is shown.
                return fragment.getContext();
            }

            @Override
            @SuppressWarnings("deprecation")
            public void requestPermissions(String[] permissions, int requestCode) {
                // The result arrives in the fragment's onRequestPermissionsResult, which must
                // forward it to onRequestPermissionsResultForFragment.
                fragment.requestPermissions(permissions, requestCode);
            }
        });
    }

    public static <T extends Activity & FileChooserTypeSelectionListener> void onRequestPermissionsResultForActivity(
            int requestCode, String[] permissions, int[] grantResults, T activity, UserContext userContext) {
        // Only a FragmentActivity has a fragment manager; for other activities a denial shows no
        // alert.
        FragmentManager fragmentManager = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
        onPermissionsResult(requestCode, grantResults, activity, activity, fragmentManager, userContext);
    }

    public static <T extends Fragment & FileChooserTypeSelectionListener> void onRequestPermissionsResultForFragment(
            int requestCode, String[] permissions, int[] grantResults, T fragment, UserContext userContext) {
        // getParentFragmentManager throws for a fragment not attached to a manager, so detached or
        // unadded fragments are skipped.
        if (fragment.getContext() != null && fragment.isAdded()) {
            onPermissionsResult(requestCode, grantResults, fragment.getContext(), fragment, fragment.getParentFragmentManager(), userContext);
        }
    }

    /**
     * @return a camera intent that writes the photo to the given content Uri.
     */
    public static Intent getImageTakerIntent(Context context, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        if (outputUri != null) {
            // The Uri is also put in the clip data so the grant flags below apply to it; with a
            // null Uri no clip data is set.
            intent.setClipData(ClipData.newRawUri("", outputUri));
        }
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent getVideoTakerIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * @param allowedTypes file extensions ("jpg") or MIME types ("image/png"); none allows every image
     */
    public static Intent getImageChooserIntent(String[] allowedTypes) {
        return getContentIntent("image/*", allowedTypes);
    }

    public static Intent getVideoChooserIntent(String[] allowedTypes) {
        return getContentIntent("video/*", allowedTypes);
    }

    private static Intent getContentIntent(String type, String[] allowedTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The broad family; EXTRA_MIME_TYPES below narrows it when any allowed type maps to a MIME
        // type.
        intent.setType(type);
        List<String> mimeTypes = new ArrayList<>();
        if (allowedTypes != null) {
            for (String allowed : allowedTypes) {
                if (allowed == null) {
                    continue;
                }
                // Entries with a slash are kept as MIME types; others are extensions, so ".PNG"
                // becomes "png" and maps to "image/png".
                String mimeType = allowed.contains("/") ? allowed
                        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(allowed.replace(".", "").toLowerCase(Locale.US));
                // Unknown extensions map to null and are dropped, and duplicates appear once:
                // "jpg" and "jpeg" both give "image/jpeg".
                if (mimeType != null && !mimeTypes.contains(mimeType)) {
                    mimeTypes.add(mimeType);
                }
            }
        }
        // With a null array or nothing mapped, no extra is added and any type in the family is
        // accepted.
        if (!mimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        return intent;
    }

    private static void showChoices(Context context, Set<FileChooserType> types, final FileChooserTypeSelectionListener listener,
                                    final PermissionRequester requester) {
        // A null or empty set shows nothing and calls neither listener method.
        if (types == null || types.isEmpty()) {
            return;
        }
        final List<FileChooserType> ordered = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        // Walking the enum fixes the menu order to declaration order whatever the set's order;
        // ordered and labels stay parallel, so a dialog index picks the matching type.
        for (FileChooserType type : FileChooserType.values()) {
            if (types.contains(type)) {
                ordered.add(type);
                labels.add(context.getString(getLabel(type)));
            }
        }
        // With one type offered no dialog is shown.
        if (ordered.size() == 1) {
            choose(ordered.get(0), listener, requester);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.wp_attach_addmenutitle)
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(ordered.get(which), listener, requester);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onUserCanceledTypeSelection();
                    }
                })
                .show();
    }

    private static void choose(FileChooserType type, FileChooserTypeSelectionListener listener, PermissionRequester requester) {
        // Only taker types need the camera; chooser types go straight to the listener.
        if (!type.needsCamera() || ContextCompat.checkSelfPermission(requester.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            listener.onUserChoseType(type);
        } else {
            // The request code is the type's value, for example 2003 for VideoTaker, which
            // onPermissionsResult maps back with fromValue.
            requester.requestPermissions(new String[]{Manifest.permission.CAMERA}, type.getValue());
        }
    }

    private static void onPermissionsResult(int requestCode, int[] grantResults, Context context, FileChooserTypeSelectionListener listener,
                                            FragmentManager fragmentManager, UserContext userContext) {
        // Request codes that are not a type's value are ignored, so callers can forward every
        // permission result.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a denial, and every
        // result must be granted: [GRANTED] passes, [] does not.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            listener.onUserChoseType(type);
        } else if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            // Only taker types request the permission, so a non-video type here is ImageTaker and
            // gets the photo texts.
            boolean video = type == FileChooserType.VideoTaker;
            AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(context, userContext,
                    context.getString(video ? R.string.wp_permissions_video_error_title : R.string.wp_permissions_photo_error_title),
                    context.getString(video ? R.string.wp_permissions_video_error_message : R.string.wp_permissions_photo_take_error_message),
                    true);
            alert.addOKButton(context, null);
            alert.show(fragmentManager, null);
        }
    }

    /**
     * Menu label of each type; ImageChooser shares the default branch.
     */
    private static int getLabel(FileChooserType type) {
        switch (type) {
            case ImageTaker:
                return R.string.wp_attach_addmenuphoto;
            case VideoTaker:
                return R.string.wp_attach_addmenuvideo;
            case VideoChooser:
                return R.string.wp_attach_addmenuchoosevideo;
            case ImageChooser:
            default:
                return R.string.wp_attach_addmenuchoosephoto;
        }
    }
}
