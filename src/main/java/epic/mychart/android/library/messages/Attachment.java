package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MediaFile;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object containing an attachment for a message
 */
public class Attachment implements IParcelable {

    /**
     * Entries must stay lower case, because the checks below lower-case and trim the input before
     * comparing it.
     */
    private final static String[] SUPPORTED_IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "bmpf"};

    private final static String[] SUPPORTED_VIDEO_EXTENSIONS = {"mov", "mp4", "3gp", "3gpp"};

    private final static String[] SUPPORTED_PDF_EXTENSIONS = {"pdf"};

    public enum AttachmentType {
        UNKNOWN(-1), IMAGE(0), VIDEO(1), PDF(2);

        private int _value;

        AttachmentType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any value with no match, such as 5, maps to UNKNOWN rather than throwing.
         */
        public static AttachmentType getEnum(int value) {
            for (AttachmentType type : AttachmentType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    // Necessary to be IParcelable
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    // The label of the attachment - the file name
    @SerializedName("Label")
    private String _label;

    /**
     * Set the label for the attachment, which is its display title.
     * Usually this will be the file name, without the extension.
     * @param label
     */
    public void setLabel(String label) {
        _label = label;
    }

    /**
     * Return the label of the attachment, which is its display title.
     * Usually this will be the file name, without the extension.
     * @return
     */
    public String getLabel() {
        return _label;
    }

    // The file path of a locally-selected image
    private String _filePath;

    // True if it's an attachment that corresponds to a local file, false
    // otherwise (i.e. if it's a server attachment)
    private boolean _local = false;

    // Used to cache the actual thumbnail bitmap (this is saved between
    // screen switches or device orientation changes)
    private Bitmap _thumbnail;

    /**
     * Return a bitmap that is a thumbnail of this attachment. Use the context to decode any bitmap
     * from the attachment's file path.
     * @param context
     * @return
     */
    Bitmap getThumbnail(Context context) {
        // If we haven't made a thumbnail already
        if (_thumbnail == null) {
            // Then depending on the type, try to get a thumbnail
            switch (_type) {
                // The result is cached only when it is non-null, so a failed decode is tried again
                // on the next call. PDF and UNKNOWN return null without caching anything.
                case IMAGE:
                    _thumbnail = GenericUtil.getImageThumbnail(context, _filePath);
                    break;
                case VIDEO:
                    _thumbnail = GenericUtil.getVideoThumbnail(_filePath);
                    break;
                default:
                    return null;
            }
        }

        return _thumbnail;
    }

    /**
     * Return the path to the attachment on the phone (or null if it wasn't stored on the phone).
     * @return
     */
    public String getPath() {
        return _filePath;
    }

    /**
     * Return the name of this file, which includes the file extension
     * @return
     */
    public String getFileName() {
        String fileName = "";

        // Get last slash in filePath to determine where filename begins.
        int lastSlash = _filePath.lastIndexOf('/');

        if (lastSlash < 0) {
            fileName = _filePath;
        }
        else {
            fileName = _filePath.substring(lastSlash + 1);
        }

        return fileName;
    }

    /**
     * Set the file path to this attachment
     * @param path
     */
    public void setPath(String path) {
        _filePath = path;
    }

    // The type of the attachment (e.g. IMAGE)
    private AttachmentType _type;

    /**
     * Return the type of this attachment, e.g. IMAGE, VIDEO, or PDF (used for categorizing files).
     * This is not the attachment's file extension; regardless of file extension,
     * this is the general category that this file belongs to.
     * @return
     */
    public AttachmentType getType() {
        return _type;
    }

    // An id that represents this attachment on the server
    @SerializedName("DcsId")
    private String _dcsId;

    /**
     * Return the ID used to identify this attachment on the server
     * @return
     */
    public String getDcsId() {
        return _dcsId;
    }

    /**
     * Set the ID used to identify this attachment on the server
     * @param dcsId
     */
    public void setDcsId(String dcsId) {
        _dcsId = dcsId;
    }

    // The extension of this file
    @SerializedName("FileExtension")
    private String _extension;

    /**
     * Return the file extension of this attachment (e.g. "JPG" or "MP4")
     * @return
     */
    public String getExtension() {
        return _extension;
    }

    /**
     * Set the file extension of this attachment (e.g. "JPG" or "MP4")
     * @param extension
     */
    public void setExtension(String extension) {
        _extension = extension;

        // This is the only place _type is derived from an extension. Checks run image, then video,
        // then PDF; anything else, including an empty extension, becomes UNKNOWN.
        if (isSupportedImage(_extension)) {
            _type = AttachmentType.IMAGE;
        }
        else if (isSupportedVideo(_extension)) {
            _type = AttachmentType.VIDEO;
        }
        else if (isSupportedPdf(_extension)) {
            _type = AttachmentType.PDF;
        }
        else {
            _type = AttachmentType.UNKNOWN;
        }
    }

    /**
     * Return if the input is one of the supported image extensions found in
     * {@link Attachment#SUPPORTED_IMAGE_EXTENSIONS}
     * @param extension
     * @return True if it is supported, false otherwise.
     */
    private boolean isSupportedImage(String extension) {
        // The input is normalized first so that "JPG " matches "jpg".
        extension = StringUtil.usLowerCase(extension).trim();

        for (String supportedExtension : SUPPORTED_IMAGE_EXTENSIONS) {
            if(extension.equals(supportedExtension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return if the input is one of the supported video extensions found in
     * {@link Attachment#SUPPORTED_VIDEO_EXTENSIONS}
     * @param extension
     * @return True if it is supported, false otherwise.
     */
    private boolean isSupportedVideo(String extension) {
        extension = StringUtil.usLowerCase(extension).trim();

        for (String supportedExtension : SUPPORTED_VIDEO_EXTENSIONS) {
            if(extension.equals(supportedExtension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return if the input is one of the supported PDF extensions found in
     * {@link Attachment#SUPPORTED_PDF_EXTENSIONS}
     * @param extension
     * @return True if it is supported, false otherwise.
     */
    private boolean isSupportedPdf(String extension) {
        extension = StringUtil.usLowerCase(extension).trim();

        for (String supportedExtension : SUPPORTED_PDF_EXTENSIONS) {
            if(extension.equals(supportedExtension)) {
                return true;
            }
        }

        return false;
    }

    // The file's Uri on the phone, if the file was chosen from the gallery or taken from the
    // camera; otherwise null
    private Uri _fileUri;

    /**
     * Return the Uri of the file represented by this attachment if it was saved as a Uri on the
     * phone.
     * @return
     */
    public Uri getFileUri() {
        return _fileUri;
    }

    // The content URI for the file on the phone, if the file was chosen from the gallery or taken from the camera
    private Uri _contentUri;

    /**
     * Return the {@link Uri} that represents the file on the phone that this attachment is backed
     * by, or null if there isn't one.
     * @return
     */
    Uri getContentUri() {
        return _contentUri;
    }

    private void setContentUri(Uri uri) {
        _contentUri = uri;
    }

    // The attachment data
    @SerializedName("Data")
    private byte[] _data;

    /**
     * Construct a new blank attachment
     */
    public Attachment() {
        _type = AttachmentType.UNKNOWN;
    }

    /**
     * Construct a new attachment given a MediaFile. In general, MediaFiles are either images or
     * videos on the gallery that were chosen to be attached.
     * @param context A context
     * @param mediaFile
     */
    public Attachment(Context context, MediaFile mediaFile) {
        _local = true;
        // This value is overwritten two lines down, because setExtension recomputes _type from the
        // extension.
        _type = mediaFile.getType();
        _fileUri = mediaFile.getFileUri();
        setContentUri(mediaFile.getContentUri(context));
        setExtension(mediaFile.getExtension());
        _label = mediaFile.getDescription();
        _filePath = mediaFile.getFilePath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly. The _local flag decides which
        // group of fields follows, so both sides must branch the same way.
        dest.writeString(_label);
        dest.writeString(_filePath);
        dest.writeString(_extension);
        dest.writeBooleanArray(new boolean[] { _local });
        if (_local) {
            dest.writeParcelable(_fileUri, flags);
            dest.writeParcelable(_contentUri, flags);
        }
        else {
            // A null _data (base64 text only, or a blank attachment) is written, and read back, as an
            // empty array.
            dest.writeInt(_data == null ? 0 : _data.length);
            dest.writeByteArray(_data == null ? new byte[0] : _data);
            // An absent base64 string is written as "". getData treats an empty string like null,
            // so a round trip keeps the same result.
            dest.writeString(StringUtils.isNullOrWhiteSpace(_base64Data) ? "" : _base64Data);
            dest.writeString(_dcsId);
        }
    }

    /**
     * _type is not parceled. setExtension rebuilds it from the extension. _thumbnail is not
     * parceled either and is regenerated on demand.
     */
    protected Attachment(Parcel in) {
        _label = in.readString();
        _filePath = in.readString();
        setExtension(in.readString());
        boolean[] booleanArray = new boolean[1];
        in.readBooleanArray(booleanArray);
        _local = booleanArray[0];
        if (_local) {
            _fileUri = in.readParcelable(Uri.class.getClassLoader());
            setContentUri(in.readParcelable(Uri.class.getClassLoader()));
        }
        else {
            // The length is read first so the array has exactly the size readByteArray expects.
            int length = in.readInt();
            _data = new byte[length];
            in.readByteArray(_data);
            _base64Data = in.readString();
            _dcsId = in.readString();
        }
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Element names are lower-cased, so tag case does not matter. Unrecognized elements are
        // skipped.
        int eventType = parser.next();
        String name;
        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                switch (name) {
                    case "label":
                        _label = parser.nextText();
                        break;

                    case "data":
                        // "data" is decoded here once. "base64data" is kept as text and decoded on
                        // every getData call.
                        _data = GenericUtil.decodeBase64String(parser.nextText());
                        break;

                    case "base64data":
                        _base64Data = parser.nextText();
                        break;

                    case "fileextension":
                        setExtension(parser.nextText());
                        break;

                    case "dcsid":
                        _dcsId = parser.nextText();
                        break;
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Return the data for the attachment, decoding it if necessary
     * @return
     */
    public byte[] getData() {
        // Base64 text takes precedence over _data whenever it is non-empty. Each call decodes
        // again and returns a new array.
        if( !StringUtil.isNullOrEmpty(_base64Data)) {
            return Base64.decode(_base64Data, Base64.DEFAULT);
        }

        return _data;
    }

    // The string 'Base64' representation of the attachment data
    private String _base64Data;

    /**
     * Store this data in a file on the phone; set the attachment's path to the new file path
     */
    public void storeData(Context context) {
        if (this.getType() == AttachmentType.VIDEO || this.getType() == AttachmentType.IMAGE) {
            // For example, label "scan" with extension "JPG" gives "scan.jpg" in the app's private
            // "imageDir".
            String imageFileName = this.getLabel() + "." + this.getExtension().toLowerCase();

            File imageDirectory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
            File imagePath = new File(imageDirectory, imageFileName);
            // A label that resolves outside imageDir, for example one containing "../", stops
            // here. Nothing is written and the path is left unchanged.
            if (!isInsideDirectory(imageDirectory, imagePath)) {
                return;
            }

            FileOutputStream fos = null;
            // Write errors are ignored, and the steps after the finally block run either way.
            try {
                fos = new FileOutputStream(imagePath);
                fos.write(this.getData());
            }
            catch (Exception e) {
                //nothing to do here
            }
            finally {
                GenericUtil.closeCloseable(fos);
            }

            // This rebuilds the same path as imagePath. The thumbnail is made from the stored file
            // before the bytes are released.
            this.setPath(imageDirectory.getAbsolutePath() + "/" + this.getLabel() + "." + this.getExtension().toLowerCase());
            this.getThumbnail(context);
            // Only _data is cleared. A non-empty _base64Data still answers getData afterwards.
            clearData();
        }
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator keeps a sibling such as ".../imageDir2/x" from passing the
            // prefix test. Canonical paths resolve ".." before comparing.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    /**
     * Clear the attachment data (so that it doesn't hog memory)
     */
    private void clearData() {
        // This uses an empty array rather than null, so writeToParcel can still read _data.length.
        _data = new byte[0];
    }
}
