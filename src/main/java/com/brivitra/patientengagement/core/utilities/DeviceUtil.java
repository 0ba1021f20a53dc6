/*
 * Gives the device ID the server holds for a user, and a display name built from the build's
 * manufacturer and model. It also copies a PDF into the shared Downloads folder, through
 * MediaStore on Android 10 and later or as a plain file before that, then shows a toast with the
 * outcome.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPEUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Facts about this device and file saving.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * @return the ID the server knows this device by for the user.
     */
    public static String getID(IPEUser user) {
        // A null user gives null, not an empty string.
        return user == null ? null : user.getDeviceID();
    }

    /**
     * @return a readable device name, such as "Google Pixel 7".
     */
    public static String getName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = getModel();
        // An empty manufacturer matches every model, so only the model is used; "Google" with
        // "Pixel 7" gives "Google Pixel 7", while model "Google Pixel" stays "Google Pixel".
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        // Trim drops the trailing space when the model is empty.
        return (capitalize(manufacturer) + " " + model).trim();
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * Copies the PDF into the public Downloads folder and tells the user how it went.
     *
     * @return true if the copy was written.
     */
    public static boolean savePdfToDownloads(Context context, File pdfFile) {
        // These early returns show no toast.
        if (context == null || pdfFile == null || !pdfFile.exists()) {
            return false;
        }
        boolean saved;
        try (InputStream in = new FileInputStream(pdfFile)) {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, pdfFile.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // A failed insert leaves out null, which is reported as not saved.
                out = uri == null ? null : resolver.openOutputStream(uri);
            } else {
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The folder is created if needed; an existing file of the same name is
                // overwritten.
                out = directory.isDirectory() || directory.mkdirs()
                        ? new FileOutputStream(new File(directory, pdfFile.getName())) : null;
            }
            if (out == null) {
                saved = false;
            } else {
                // The inner try closes the output stream once copying ends; the outer one closes
                // the input.
                try (OutputStream target = out) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        target.write(buffer, 0, read);
                    }
                }
                saved = true;
            }
        } catch (IOException | SecurityException e) {
            // Any I/O or permission failure, while opening or copying, counts as not saved.
            saved = false;
        }
        // Every path past the first check ends here with a success or an error toast.
        Toast.makeText(context, saved ? R.string.wp_file_download_success_message : R.string.wp_file_download_error,
                Toast.LENGTH_SHORT).show();
        return saved;
    }

    /**
     * Upper-cases only the first character; blank input gives an empty string.
     */
    private static String capitalize(String value) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return "";
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
