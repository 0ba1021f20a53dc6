/*
 * Collects display metadata for an ExternalFile: its path, its size in whole kilobytes, an
 * upper-case extension and a description. The constructor asks DeviceUtil for a media cursor on
 * the file's file-scheme Uri and reads MediaStore columns from it; with no cursor it falls back to
 * the File on disk. The metadata setters are private, so those values are fixed at construction,
 * while the attachment type is set later through setType and Uri requests go to the wrapped
 * ExternalFile.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.File;
import java.util.Locale;

public class MediaFile {
    private ExternalFile _externalFile;
    private String _filePath = "";
    private long _kilobytes = -1L;
    private String _extension = "";
    private String _description = "";
    private Attachment.AttachmentType _type;

    /**
     * Constructs a MediaFile object, which will retrieve metadata for the file specified
     */
    public MediaFile(Context context, ExternalFile externalFile) {
        setExternalFile(externalFile);
        Cursor cur = DeviceUtil.getMediaCursor(externalFile.fileUri(), context);
        if (null != cur) {
            //set file path, (example: "/storage/emulated/0/DCIM/Camera/20151226_142559.jpg")
            setFilePath(cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA)));

            //get size
            setKilobytes(cur.getLong(cur.getColumnIndex(MediaStore.MediaColumns.SIZE)) / 1024L);

            //get extension
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            // Extension and description are filled only when the MIME type maps to a known
            // extension; otherwise both keep their empty defaults.
            if (!StringUtil.isNullOrEmpty(extension)) {
                setExtension(extension.toUpperCase(Locale.US));

                //get description
                setDescription(cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
                // TITLE is the fallback when DISPLAY_NAME is null or empty.
                if (StringUtil.isNullOrEmpty(getDescription())) {
                    setDescription(cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.TITLE)));
                }
            }

            cur.close();
        } else {
            // In this branch the description is the whole file name, extension included.
            File file = externalFile.getFile();
            setFilePath(file.getPath());

            String fileName = file.getName();
            int lastDotIndex = fileName.lastIndexOf(".");
            setDescription(fileName);

            // A name such as 123.jpg gives JPG, a trailing dot gives an empty extension, and a
            // name with no dot keeps the empty default.
            if (lastDotIndex > -1 && lastDotIndex < fileName.length()) {
                setExtension(fileName.substring(lastDotIndex+1).toUpperCase(Locale.US));
            }

            // Integer division truncates, so 1536 bytes reports 1 and anything under 1024 bytes
            // reports 0.
            setKilobytes(file.length()/1024);
        }
    }

    private void setExternalFile(ExternalFile externalFile){
        _externalFile = externalFile;
    }

    /**
     * Retrieve the file path
     */
    public String getFilePath() {
        return _filePath;
    }

    private void setFilePath(String filePath) {
        _filePath = filePath;
    }

    /**
     * Retrieve the file's size
     */
    public long getKilobytes() {
        return _kilobytes;
    }

    private void setKilobytes(long kilobytes) {
        _kilobytes = kilobytes;
    }

    /**
     * Retrieve the file's extension
     */
    public String getExtension() {
        return _extension;
    }

    private void setExtension(String extension) {
        _extension = extension;
    }

    /**
     * Retrieve the file's description
     */
    public String getDescription() {
        return _description;
    }

    private void setDescription(String description) {
        _description = description;
    }

    /**
     * Sets the file's type
     */
    public void setType(Attachment.AttachmentType fileType){
        _type = fileType;
    }

    /**
     * Returns the file's type
     */
    public Attachment.AttachmentType getType(){
        return _type;
    }

    public Uri getFileUri() {
        return _externalFile.fileUri();
    }

    /**
     * On API 24 and later this is a FileProvider content Uri; older versions get the file-scheme
     * Uri.
     */
    public Uri getContentUri(Context context) {
        return _externalFile.contentUri(context);
    }
}
