package epic.mychart.android.library.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.IOnMediaConvertedToFileListener;
import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.MediaFile;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DeviceUtil {

    public enum VideoMissingHardware {
        ALL_HARDWARE_PRESENT,
        NO_CAMERA_OR_MICROPHONE,
        NO_CAMERA,
        NO_MICROPHONE
    }

    /**
     * Request code for the ACTION_CREATE_DOCUMENT picker started by downloadFile. The activity's
     * result handling must match this value.
     */
    public static final int DOWNLOAD_FILE_REQUEST_CODE = 733;

    //Compression quality level (On a scale of 0 to 100)
    public static final int JPEG_COMPRESSION_QUALITY = 50;
    private static final String IMAGE_FILE_NAME_FORMAT = "IMG_%s.jpg";

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------

    /**
     * This class is non-instantiable.
     */
    private DeviceUtil(){}


    //-----------------------------------------------------------
    // File Management
    //-----------------------------------------------------------

    /**
     * Returns a unique, temporary File that can be written to in the temporary storage directory accessible by the
     * app.
     * @param context The context through which to get the directory path.
     * @param extension The extension of the file.
     * @return A File instance that can be written to.
     */
    public static File getPublicExternalTempFile(Context context, String extension){

        File tempDir = getPublicExternalTempDirectory(context);
        if (tempDir != null) {
            String fileName;

            //Get a hexadecimal filename based on the current time in milliseconds
            fileName = Long.toHexString(System.currentTimeMillis()) + "." + extension;
            // The name is the current time in hex plus the extension. For example, 1000 ms with
            // "pdf" gives "3e8.pdf". The extension should be passed without a leading dot, or the
            // name ends up with two dots.
            return(new File(tempDir, fileName));
        }

        return(null);
    }

    public static File getPublicExternalMediaFile(Context context){
        File mediaDir = getPublicExternalMediaDirectory(context);
        if (mediaDir != null) {
            // Unlike the temp file, the time here is decimal, so 1000 ms gives "IMG_1000.jpg".
            String filename = String.format(IMAGE_FILE_NAME_FORMAT, System.currentTimeMillis());
            return (new File(mediaDir, filename));
        }
        return null;
    }

    /**
     * Returns a File object representation of the temporary storage directory accessible by the app.
     * @param context The context through which the directory path will be gathered.
     * @return A File object representation of the temporary storage directory accessible by the app.
     */
    private static File getPublicExternalTempDirectory(Context context){
        String tempStorageDirectoryPath = getTempPublicExternalDirectoryPath(context);

        if(tempStorageDirectoryPath != null){
            return(dirFromPath(tempStorageDirectoryPath));
        }else{
            return(null);
        }
    }

    private static File getPublicExternalMediaDirectory(Context context) {
        String path = getPublicExternalMediaDirectoryPath(context);
        if (path != null) {
            return (dirFromPath(path));
        }
        return null;
    }

    /**
     * Returns the path of the directory external to the app where public files can be stored.
     * @param context The context through which the path will be gathered.
     * @return The path of the directory external to the app where public files can be stored.
     */
    private static String getPublicExternalDirectoryPath(Context context){
        // Get the app's external files directory
        File testFile = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. That null is passed
        // up through every directory and file helper in this class.
        if (testFile != null) {
            //Get the directory represented by this file object
            return testFile.getPath();
        }
        return null;
    }

    /**
     * Returns the path of the directory external to the app where public temporary files can be stored.
     * @param context The context through which the path will be gathered.
     * @return The path of the directory external to the app where public temporary files can be stored.
     */
    private static String getTempPublicExternalDirectoryPath(Context context){
        String publicExternalDirectoryPath = getPublicExternalDirectoryPath(context);
        if (publicExternalDirectoryPath != null) {
            // The temp and media folders are subfolders of the app-specific external files
            // directory.
            return(String.format("%s/temp", publicExternalDirectoryPath));
        }
        return null;
    }

    /**
     * Returns the path of the directory external to the app where public media files can be stored.
     * @param context The context through which the path will be gathered.
     * @return The path of the directory external to the app where public media files can be stored.
     */
    private static String getPublicExternalMediaDirectoryPath(Context context){
        String publicExternalDirectoryPath = getPublicExternalDirectoryPath(context);
        if(publicExternalDirectoryPath != null) {
            return (String.format("%s/media", publicExternalDirectoryPath));
        }
        return null;
    }

    /**
     * Returns a File object representation of the directory at path. If the particular directory doesn't
     * exist, it will be recursively created.
     * @param path The path of the directory for which a File representation is desired.
     * @return The File object representation of the directory at path.
     */
    private static File dirFromPath(String path) {
        File dir = new File(path);

        if(!dir.exists()){
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }

        return(dir);
    }

    /**
     * Deletes files that are temporarily in external storage for viewing.
     */
    public static void deleteExternalFiles(Context context){
        File dir;

        dir = getPublicExternalTempDirectory(context);
        if(dir != null){
            // Only the direct children are deleted. A non-empty subdirectory stays, because
            // File.delete does not remove directories that still have contents.
            File[] files = dir.listFiles();
            if(files != null){
                for(File file : files){
                    file.delete();
                }
            }
        }

        dir = ExternalFile.getDirectory(context, ExternalFile.FileType.TEMPORARY);
        if(dir != null){
            File[] files = dir.listFiles();
            if(files != null){
                for(File file : files){
                    file.delete();
                }
            }
        }
    }

    //-----------------------------------------------------------
    // Device Information
    //-----------------------------------------------------------

    /**
     * Gets whether or not the device has a camera.
     * @param context The context through which device properties will be accessed.
     * @return Whether or not the device has a camera.
     */
    public static boolean hasCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Gets whether or not the device has a front facing camera.
     * @param context The context through which device properties will be accessed.
     * @return Whether or not the device has a front facing camera.
     */
    public static boolean hasFrontFacingCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Checks to see if this device has necessary hardware requirements for a video call.
     * @param context The context through which device properties will be accessed.
     * @return a result enum that tells what hardware if any is missing
     */
    public static VideoMissingHardware checkVideoHardwareRequirements(Context context){

        // Only a front-facing camera counts. A device with just a rear camera reports NO_CAMERA or
        // NO_CAMERA_OR_MICROPHONE.
        boolean hasFrontCam = hasFrontFacingCamera(context);
        boolean hasMic = hasMicrophone(context);

        if (hasFrontCam && hasMic){
            return VideoMissingHardware.ALL_HARDWARE_PRESENT;
        }

        if (hasFrontCam){
            return VideoMissingHardware.NO_MICROPHONE;
        }

        if (hasMic){
            return VideoMissingHardware.NO_CAMERA;
        }

        return VideoMissingHardware.NO_CAMERA_OR_MICROPHONE;
    }

    /**
     * @param context The context through which device properties will be accessed.
     * @return Whether or not the device has a microphone.
     */
    public static boolean hasMicrophone(Context context) {
        PackageManager pckManager = context.getPackageManager();
        return pckManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static boolean hasSDCard(){
        // A read-only mount counts as false here, the same as isExternalStorageWriteable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The projection asks for MediaStore file columns. A provider that rejects the query with
     * IllegalArgumentException yields null. A returned cursor is already moved to its first row
     * even when it holds no rows, and the caller owns it and must close it.
     */
    public static Cursor getMediaCursor(Uri fileUri, Context context){
        Cursor returnCursor;

        String[] projection = {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.TITLE};

        returnCursor = null;
        try{
            returnCursor = context.getContentResolver().query(fileUri, projection, null, null, null);
        }
        catch(IllegalArgumentException e){
            returnCursor = null;
        }

        if(returnCursor != null) {
            returnCursor.moveToFirst();
        }

        return(returnCursor);
    }

    /**
     * Checks if external storage is available to at least read
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns whether the device orientation is locked (auto-rotation turned off)
     * @return True if auto-rotation is off (locked) and false if auto-rotation is on (unlocked)
     */
    public static boolean isDeviceOrientationLocked(Context context) {
        //If 0, auto-rotate is off, and the device orientation is locked;
        //If 1, auto-rotate is on, and the device orientation is not locked
        return (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0);
    }

    /**
     * Writes the input stream to the file named filename inside the directory associated
     * with context. If a file already exists and overwrite is false, the method will return
     * the filepath of the existing file. If overwrite is true or if the file does not exist
     * the file will be created and filename's path is returned. Null is returned if an
     * error occurs when writing to the file.
     *
     * @param inputStream  Stream to copy
     * @param filename     Name of the file
     * @param overwrite If a file exists at filename, whether the old file should be overwritten.
     * @param context The context used to open the app private file and write to it
     * @return Path to the output file specified by filename.
     */
    public static String writeToFile(InputStream inputStream, String filename, boolean overwrite, Context context) {
        File outputFile = context.getFileStreamPath(filename);
        // When an existing file is kept, the stream is not read at all. This method never closes
        // the input stream, so the caller always owns it.
        if (overwrite || !outputFile.exists()) {
            return (writeToFile(inputStream, outputFile));
        }
        else { // !overwrite && outputFile.exists()
            return (outputFile.getPath());
        }
    }

    public static String writeToFile(InputStream inputStream, File outputFile) {
        FileOutputStream fos = null;

        // Only the output stream is closed here. On an IOException the path is not returned, and
        // the caller gets null.
        try{
            //Open, and overwrite the output file with the contents of the input stream.
            fos = new FileOutputStream(outputFile);

            byte buf[] = new byte[1024];
            int len;
            while((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            return(outputFile.getPath());
        }
        catch(IOException e){
            return(null);
        }
        finally{
            GenericUtil.closeCloseable(fos);
        }
    }

    /**
     * Copies the media file into a temporary or permanent external file in the background and notifies the
     * listener with the converted file on success, or with null on failure
     *
     * @param mediaFile The file to convert
     * @param toTemp Whether the copy should be a temporary file
     * @param listener The listener to call when the file is converted
     */
    public static void convertMediaToFile(final Activity activity,
                                          final MediaFile mediaFile,
                                          final boolean toTemp,
                                          final IOnMediaConvertedToFileListener listener) {
        new AsyncTask<MediaFile, Integer, MediaFile>() {

            // Runs off the UI thread, so each listener call is posted with runOnUiThread. On
            // success onConverted is queued before the task's own result, so it reaches the
            // listener ahead of onConvertedOnUi. On failure only onFailConverted(null) is sent,
            // and onPostExecute does nothing.
            @Override
            protected MediaFile doInBackground(MediaFile... files) {
                Uri uri = files[0].getFileUri();
                // TEMPORARY copies go to the directory that deleteExternalFiles clears. PERMANENT
                // copies are never touched by that cleanup.
                ExternalFile.FileType type = toTemp ? ExternalFile.FileType.TEMPORARY : ExternalFile.FileType.PERMANENT;
                ExternalFile externalFile = ExternalFile.copyFromUri(activity, type, uri);

                if (externalFile != null && externalFile.isCreated()) {
                    MediaFile convertedMedia = new MediaFile(activity, externalFile);
                    if(listener != null) {
                        activity.runOnUiThread(() -> {
                            listener.onConverted(convertedMedia);
                        });
                    }
                    return convertedMedia;
                }
                else {
                    if(listener != null) {
                        activity.runOnUiThread(() -> {
                            listener.onFailConverted(null);
                        });
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(MediaFile convertedMedia) {
                // Only successful conversions reach this point with a non-null value, so
                // onConvertedOnUi is never called for a failed copy.
                if (convertedMedia != null && listener != null) {
                    listener.onConvertedOnUi(convertedMedia);
                }
            }
        }.execute(mediaFile);
    }

    /**
     * Checks to see if fingerprint authorization is available for the user
     * @return true if fingerprint is available for the user
     */
    public static boolean isFingerprintAvailable(Context context) {
        // Must come first: FingerprintManager and getSystemService(Class) exist only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Fingerprint auth only available in API level 23+
            return false;
        }

        FingerprintManager fingerManager = context.getSystemService(FingerprintManager.class);
        // Without the USE_FINGERPRINT permission, the hardware is never queried and the result is
        // false.
        if (!PermissionUtil.checkPermission(context, Manifest.permission.USE_FINGERPRINT)) {
            return false;
        } else {
            return (fingerManager != null &&
                    fingerManager.isHardwareDetected() &&
                    fingerManager.hasEnrolledFingerprints());
        }
    }

    /**
     * Returns if the device is a phone.
     */
    public static boolean isPhone(Context context) {
        // Every device that is not flagged as a tablet by the wp_is_tablet resource counts as a
        // phone.
        return !isTablet(context);
    }

    /**
     * Returns if the device is a tablet.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.wp_is_tablet);
    }

    public static void tryDownloadFileWithPermissionCheck(final MyChartActivity activity, final String fileName, final String fileExt, final File file, final IOnDownloadFileListener callback) {
        byte[] data = null;
        // If reading fails, onFailure is called and data stays null, so the download is not
        // attempted. The callback must be non-null.
        try {
            data = fileToByteArray(file);
        } catch (IOException e) {
            callback.onFailure();
        }

        if (data != null) {
            tryDownloadFileWithPermissionCheck(activity, fileName, fileExt, data, callback);
        }
    }

    public static byte[] fileToByteArray(File file) throws IOException {
        // The array is sized from the file length, so an empty file yields a zero-length array.
        // That array still passes downloadFile's null check.
        byte[] data = new byte[(int)file.length()];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            fis.read(data);
        } catch (IOException e) {
            throw e;
        } finally {
            GenericUtil.closeCloseable(fis);
        }

        return data;
    }

    public static void tryDownloadFileWithPermissionCheck(final MyChartActivity activity, final String fileName, final String fileExt, final byte[] data, final IOnDownloadFileListener callback) {
        String[] writePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only the granted path continues to the download. In the denied, retry and dismissed
        // cases the download callback receives no call at all.
        PermissionUtil.checkAndRequestForPermissions(activity,
                writePermission,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_storage_permission_error_title,
                R.string.wp_storage_permission_error_message,
                new PermissionUtil.IRequestPermissionListener() {
                    @Override
                    public void onAllPermissionsGranted() {
                        DeviceUtil.tryDownloadFile(activity, fileName, fileExt, data, callback);
                    }

                    @Override
                    public void onAllPermissionsNotGranted() {}

                    @Override
                    public void onAllPermissionsNotGrantedRetry() {}

                    @Override
                    public void onPermissionsDismissed() {}
                });
    }

    private static void tryDownloadFile(final Activity activity, final String fileName, final String fileExt, final byte[] data, final IOnDownloadFileListener callback) {
        // The warning is shown on every download until the user picks the neutral "don't warn
        // again" button, which sets the flag before downloading. Dismissing the dialog without a
        // button calls none of the callback methods.
        if (!ThisDevice.getDownloadWarningShown()) {
            // Display warning dialog to user
            DialogUtil.showThreeButtonDialog(activity,
                    "",
                    activity.getString(R.string.wp_file_download_warning_message, MyChartManager.getApplicationName(activity)),
                    activity.getString(R.string.wp_generic_yes),
                    activity.getString(R.string.wp_generic_no),
                    activity.getString(R.string.wp_file_download_warning_dont_warn_again),
                    false,
                    new DialogUtil.IOnThreeButtonClickListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }

                        @Override
                        public void onYesClick(DialogInterface dialogInterface, int i) {
                            DeviceUtil.downloadFile(activity, fileName, fileExt, data, callback);
                        }

                        @Override
                        public void onNoClick(DialogInterface dialogInterface, int i) {
                            callback.onNoClicked();
                        }

                        @Override
                        public void onNeutralClick(DialogInterface dialogInterface, int i) {
                            ThisDevice.setDownloadWarningShown(true);
                            DeviceUtil.downloadFile(activity, fileName, fileExt, data, callback);
                        }
                    });
        }
        else {
            DeviceUtil.downloadFile(activity, fileName, fileExt, data, callback);
        }
    }

    /**
     * Starts a request for the user to choose where to save the file on the device
     * @param activity Activity requesting file to be downloaded
     * @param fileName File name
     * @param fileExt File extension
     * @param data Byte array containing data
     * @param callback Callback made once the request has been started, or on failure
     */
    public static void downloadFile(final Activity activity, final String fileName, final String fileExt, final byte[] data, final IOnDownloadFileListener callback) {
        // An empty or whitespace extension fails here before the picker opens. An empty byte array
        // still passes.
        if (data == null || StringUtils.isNullOrWhiteSpace(fileExt)) {
            callback.onFailure();
            return;
        }

        String fullFileName = getFileNameWithExtension(fileName, fileExt);
        String mimeType = getMimeTypeFromFileExtension(fileExt);

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fullFileName);

        activity.startActivityForResult(intent, DOWNLOAD_FILE_REQUEST_CODE);
        // onSuccess means the save-location picker was started, not that any bytes were written.
        // The result comes back to the activity under DOWNLOAD_FILE_REQUEST_CODE.
        callback.onSuccess();
    }

    /**
     * Returns full file name including file name and extension
     * Ex: file name - "file", extension - "jpg" returns "file.jpg"
     * @param fileName File name
     * @param fileExt File extension
     * @return Full file name
     */
    private static String getFileNameWithExtension(String fileName, String fileExt) {
        // A blank name gives an empty title even when an extension is supplied.
        if (StringUtils.isNullOrWhiteSpace(fileName)) {
            return "";
        } else if (StringUtils.isNullOrWhiteSpace(fileExt)) {
            return fileName;
        }

        // Only one leading dot is stripped. The comparison below ignores case, so ("report.PDF",
        // ".pdf") returns "report.PDF" unchanged, while ("file", ".jpg") returns "file.jpg".
        if (fileExt.charAt(0) == '.') {
            fileExt = fileExt.substring(1);
        }

        if (fileName.toLowerCase().endsWith("." + fileExt.toLowerCase())) {
            return fileName;
        }

        return fileName + "." + fileExt;
    }

    private static String getMimeTypeFromFileExtension(String fileExt) {
        if (StringUtils.isNullOrWhiteSpace(fileExt)) {
            return "*/*";
        }

        if (fileExt.charAt(0) == '.') {
            fileExt = fileExt.substring(1);
        }

        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mimeType = map.getMimeTypeFromExtension(fileExt.toLowerCase());

        if (mimeType == null) {
            return "*/*";
        }

        return mimeType;
    }

    /**
     * Writes data to the file behind a file descriptor
     * @param destinationFileDescriptor Destination file descriptor
     * @param data Data to write to file
     */
    public static void writeDataToFile(ParcelFileDescriptor destinationFileDescriptor, byte[] data) {
        // Null targets and empty data return without writing anything. Write errors below are
        // swallowed as well, so the caller cannot tell whether the file was filled.
        if (destinationFileDescriptor == null || data == null || data.length <= 0) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destinationFileDescriptor.getFileDescriptor());
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException ex) {
            // Write failures are ignored
        } finally {
            GenericUtil.closeCloseable(outputStream);
        }
    }

    public static interface IOnDownloadFileListener {
        public void onNoClicked();
        public void onSuccess();
        public void onFailure();
    }
}
