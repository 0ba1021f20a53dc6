package epic.mychart.android.library.customobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parcelable wrapper around a file created under the app's external files directory. The file is
 * named by the creation time in milliseconds and sorted into a FileType subdirectory.
 */
public class ExternalFile implements Parcelable {
    public static final Creator<ExternalFile> CREATOR = new Creator<ExternalFile>() {
        @Override
        public ExternalFile createFromParcel(Parcel in) {
            return new ExternalFile(in);
        }

        @Override
        public ExternalFile[] newArray(int size) {
            return new ExternalFile[size];
        }
    };

    //region Copy Media
    /**
     * @param appContext Application context.
     * @param uri        Content type Uri.
     * @return file with name of current system time in milliseconds, null if cannot copy media.
     */
    public static ExternalFile copyFromUri(Context appContext, FileType fileType, Uri uri) {
        String extension = UriUtil.getFileExtension(appContext, uri);
        ExternalFile copiedFile = new ExternalFile(appContext, fileType, extension);
        if (!copiedFile.isCreated()) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();

        AssetFileDescriptor workingFile = null;
        InputStream workingStream = null;
        OutputStream outputStream = null;
        boolean successfullyCopied = false;
        try {
            workingFile = resolver.openAssetFileDescriptor(uri, "r");
            if (null == workingFile) {
                return null;
            }

            workingStream = workingFile.createInputStream();

            outputStream = new FileOutputStream(copiedFile.getFile());

            byte[] buffer = new byte[8192];
            // Extension matching ignores case, so "JPG" and "Png" also take the compression path.
            boolean tryJpeg = extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg");
            boolean tryPng = extension.equalsIgnoreCase("png");

            /* Try to compress the image before copying. */
            if (tryJpeg || tryPng) {
                Bitmap img = BitmapFactory.decodeStream(workingStream);
                if (null != img) {
                    // PNG is lossless, so the quality value 50 only affects JPEG output.
                    successfullyCopied = img.compress(
                            tryJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                            50,
                            outputStream);
                }
            }

            /* If the image could not be compressed, copy the image without altering it. */
            if (!successfullyCopied) {
                if (tryJpeg || tryPng) {
                    // The decode attempt consumed the source, so read it again from the start.
                    GenericUtil.closeCloseable(workingStream);
                    GenericUtil.closeCloseable(outputStream);
                    workingStream = resolver.openInputStream(uri);
                    if (null == workingStream) {
                        return null;
                    }
                    outputStream = new FileOutputStream(copiedFile.getFile());
                }
                int data;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((data = workingStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, data);
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Streams are closed in reverse order of opening, and the descriptor is closed last.
            GenericUtil.closeCloseable(outputStream);
            GenericUtil.closeCloseable(workingStream);
            GenericUtil.closeCloseable(workingFile);
        }

        return copiedFile;
    }

    /**
     * @param appContext Application context.
     * @return Original Media Storage Directory.
     */
    public static File getDirectory(Context appContext, FileType fileType) {
        File mediaStorageDir = new File(appContext.getExternalFilesDir(null), fileType.getChildPath());
        mediaStorageDir.mkdir();

        return mediaStorageDir;
    }

    //endregion Copy Media

    /**
     * The "File" to use when loading an external file.  If no file was created, this will be null.
     */
    @Nullable
    private File _file;

    /**
     * Cache for fileUri() usage.
     */
    private Uri _fileUri;

    /**
     * Cache for contentUri() usage.
     */
    private Uri _contentUri;

    /**
     * Fields must be read in the same order writeToParcel writes them: file, file Uri, then
     * content Uri.
     */
    protected ExternalFile(Parcel in) {
        _file = (File) in.readSerializable();
        _fileUri = in.readParcelable(Uri.class.getClassLoader());
        _contentUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(_file);
        dest.writeParcelable(_fileUri, flags);
        dest.writeParcelable(_contentUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates a new external file that we can write and read to.<br/>
     * You must call {#link isCreated} before using the file.
     *
     * @param appContext Application context.
     */
    public ExternalFile(Context appContext, FileType fileType, String optionalExtension) {
        String extension = "";
        if (!StringUtil.isNullOrEmpty(optionalExtension)) {
            extension = "." + StringUtil.usLowerCase(optionalExtension.trim());
        }

        File newFile = new File(getDirectory(appContext, fileType), System.currentTimeMillis() + extension);
        try {
            newFile.createNewFile();
            _file = newFile;
        } catch (IOException e) {
            _file = null;
        }
    }

    /**
     * Whether the external file exists and is availble for use.
     */
    public boolean isCreated() {
        return (null != _file);
    }

    public File getFile() {
        return _file;
    }

    /**
     * @return File as the URI.
     */
    /* package-private */
    Uri fileUri() {
        if (null == _file) {
            return null;
        }
        if (null == _fileUri) {
            _fileUri = Uri.fromFile(_file);
        }
        return _fileUri;
    }

    /**
     * @return Content URI of the external file
     * @note : If android version is less  `24` returns orignal file uri
     */
    public Uri contentUri(Context applicationContext) {
        if (null == _file) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return fileUri();
        }
        if (null == _contentUri) {
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            _contentUri = FileProvider.getUriForFile(applicationContext,
                    applicationContext.getPackageName() + ".epic.mychart.android.library.fileprovider",
                    _file);
        }

        return _contentUri;
    }

    /**
     * Classifies the type of file being handled.
     */
    public enum FileType {
        /**
         * For files that should persist after the user has sent them.
         */
        PERMANENT {
            @Override
            String getChildPath() {
                // Renaming a child path leaves files already stored under the old name unreachable
                // through getDirectory.
                return "mychartperm";
            }
        },

        /**
         * For files that do not need to persist after the user has sent them.
         */
        TEMPORARY {
            @Override
            String getChildPath() {
                return "mycharttemp";
            }
        };

        /**
         * @return the relatively-dedicated directory for the file type.  This is used for file retrieval and storage.
         */
        abstract String getChildPath();
    }
}
