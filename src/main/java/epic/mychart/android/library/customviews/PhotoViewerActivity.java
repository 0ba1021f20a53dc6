package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivitra.patientengagement.core.ui.ZoomableImageView;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Implements an activity for viewing photos.
 *
 */
public class PhotoViewerActivity extends MediaDownloadActivity
{
    private static final String KEY_PHOTO_PATH = "keyphotopath";
    private static final String KEY_PHOTO_FILE_NAME = "keyphotofilename";
    private static final String KEY_PHOTO_TITLE = "keyphototitle";
    private static final String KEY_ALLOW_DOWNLOAD = "keyallowdownload";
    private static final String KEY_IS_PATIENT_DOCUMENT = "keyispatientdocument";
    private static final String KEY_DCS_ID = "keydcsid";
    /**
     * Upper bounds handed to calculateInSampleSize to pick the decode sample size. The full-size
     * bytes in data are not affected.
     */
    private static final int MAX_HEIGHT = 2000;
    private static final int MAX_WIDTH = 2000;

    private String _path;
    private String _fileName;
    private String _title;
    private boolean _allowDownload;
    private boolean _isPatientDocument;
    private String _dcsId;

    /**
     * Gets an intent for {@link PhotoViewerActivity}.
     * @param context Context used to get the intent.
     * @param path Path to the photo file.
     * @return An intent for {@link PhotoViewerActivity}.
     */
    public static Intent makePhotoViewerIntent(Context context, String path) {
        // Download stays off for this intent because onCreate defaults the missing extra to false.
        // The title falls back to the file name.
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra(KEY_PHOTO_PATH, path);
        return intent;
    }

    /**
     * Gets an intent for {@link PhotoViewerActivity}.
     * @param context Context used to get the intent.
     * @param path Path to the photo file.
     * @param allowDownload boolean that indicates whether or not to allow the user to download this resource
     * @param isPatientDocument boolean that indicates whether or not we're looking at a patient document (Whether or not to audit events on this file)
     * @param dcsId the dcsid of the file we're viewing (only gets used for auditing)
     * @param fileName The name which should be used for the file.
     * @return An intent for {@link PhotoViewerActivity}.
     */
    public static Intent makePhotoViewerIntent(Context context, String path, boolean allowDownload, boolean isPatientDocument, String dcsId, String fileName) {
        // Uses the file name as the title.
        return makePhotoViewerIntent(context, path, allowDownload, isPatientDocument, dcsId, fileName, fileName);
    }

    /**
     * Gets an intent for {@link PhotoViewerActivity}.
     * @param context Context used to get the intent.
     * @param path Path to the photo file.
     * @param allowDownload boolean that indicates whether or not to allow the user to download this resource
     * @param isPatientDocument boolean that indicates whether or not we're looking at a patient document (Whether or not to audit events on this file)
     * @param dcsId the dcsid of the file we're viewing (only gets used for auditing)
     * @param fileName The name which should be used for the file.
     * @param title The title to use for the Photo Viewer.
     * @return An intent for {@link PhotoViewerActivity}.
     */
    public static Intent makePhotoViewerIntent(Context context, String path, boolean allowDownload, boolean isPatientDocument, String dcsId, String fileName, String title) {
        Intent intent = makePhotoViewerIntent(context, path);
        intent.putExtra(KEY_ALLOW_DOWNLOAD, allowDownload);
        intent.putExtra(KEY_IS_PATIENT_DOCUMENT, isPatientDocument);
        intent.putExtra(KEY_DCS_ID, dcsId);
        intent.putExtra(KEY_PHOTO_FILE_NAME, fileName);
        intent.putExtra(KEY_PHOTO_TITLE, title);
        return intent;
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize the ZoomableImageView.
        ZoomableImageView imageView = (ZoomableImageView) findViewById(R.id.wp_photo_viewer_imageview);
        _path = getIntent().getStringExtra(KEY_PHOTO_PATH);

        _fileName = getIntent().getStringExtra(KEY_PHOTO_FILE_NAME);
        _title = getIntent().getStringExtra(KEY_PHOTO_TITLE);

        // If there is no file name, use the last segment of the path as a backup.
        if (StringUtil.isNullOrEmpty(_fileName)) {
            // Get the file name.
            int lastSlashI = _path.lastIndexOf("/");
            // No slash means the path is already a bare name. Example: "/a/b/scan.jpg" becomes
            // "scan.jpg", and "scan.jpg" stays as it is.
            if (lastSlashI < 0) {
                _fileName = _path;
            } else {
                _fileName = _path.substring(lastSlashI + 1);
            }
        }

        // If there is no title then set it to be the file name.
        if (StringUtil.isNullOrEmpty(_title)) {
            _title = _fileName;
        }

        _allowDownload = getIntent().getBooleanExtra(KEY_ALLOW_DOWNLOAD, false);
        _isPatientDocument = getIntent().getBooleanExtra(KEY_IS_PATIENT_DOCUMENT, false);
        _dcsId = getIntent().getStringExtra(KEY_DCS_ID);

        // Any failure while reading or decoding closes the activity.
        try {
            // Fill the data field.
            File f = new File(_path);
            try {
                // A read failure leaves data null but still lets the image be decoded from the
                // path.
                data = DeviceUtil.fileToByteArray(f);

            } catch (IOException e) {
            }

            // Get the bounds of the bitmap.
            BitmapFactory.Options options = GenericUtil.getBoundsForImage(_path);
            // Set the sample size.
            options.inSampleSize = GenericUtil.calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
            // Now actually decode the image bitmap.
            options.inJustDecodeBounds = false;
            // Second pass: inJustDecodeBounds was cleared just above, so this decode returns
            // pixels rather than only the sizes that getBoundsForImage filled in.
            FileInputStream inputStream = new FileInputStream(f);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }

            // Set the bitmap.
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Nothing we can do. Just exit activity
            finish();
        }

        this.setTitle(_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!_allowDownload || menu.findItem(R.id.wp_menu_save) != null) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wp_save_option, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_save) {
            downloadFile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override 
    protected int layoutID() 
    {
        return R.layout.wp_photo_viewer;
    }

    @Override
    protected void downloadFile() {
        // Saves from the file at _path, not from data, so it does not depend on the earlier byte
        // read.
        DeviceUtil.tryDownloadFileWithPermissionCheck(this, getFileName(), getExtension(), new File(_path),
                new DeviceUtil.IOnDownloadFileListener() {
                    @Override
                    public void onSuccess() {
                        onDownloaded();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.makeErrorText(PhotoViewerActivity.this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoClicked() {
                        // Don't do anything.
                    }
                });
    }
    /**
     * Only patient documents are audited, and only after a successful save.
     */
    protected void onDownloaded() {
        if (_isPatientDocument)
            GenericUtil.auditDocumentDownload(_dcsId);
    }

    /**
     * Strips the last extension only. Example: "scan.final.jpg" becomes "scan.final".
     */
    private String getFileName() {
        int lastDotI = _fileName.lastIndexOf('.');
        if (lastDotI < 0) {
            // Doesn't have an extension. Return the whole thing.
            return _fileName;
        }

        return _fileName.substring(0, lastDotI);
    }

    /**
     * Example: "scan.final.jpg" gives "jpg". A name with no dot gives "PNG".
     */
    private String getExtension() {
        // Get the extension.
        int lastDotI = _fileName.lastIndexOf('.');
        String extension;
        if (lastDotI < 0) {
            extension = "PNG";
        } else {
            extension = _fileName.substring(lastDotI + 1);
        }
        return extension;
    }

}
