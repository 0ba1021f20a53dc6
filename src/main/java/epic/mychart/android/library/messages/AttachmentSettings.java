package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Contains settings on the allowed extensions, count and sizes of image and video attachments
 *
 */
public class AttachmentSettings implements IParcelable {

    /**
     * These lists are filled in place by parse and are matched by MIME type, not by text.
     */
    private final List<String> allowedImageExtensions;
    private final List<String> allowedVideoExtensions;
    /**
     * Values default to 0. A value that fails to parse is also stored as 0.
     */
    private int maxAllowed;
    private long maxImageSize;
    private long maxVideoSize;

    public static final Parcelable.Creator<AttachmentSettings> CREATOR = new Parcelable.Creator<AttachmentSettings>() {
        public AttachmentSettings createFromParcel(Parcel in) {
            return new AttachmentSettings(in);
        }

        public AttachmentSettings[] newArray(int size) {
            return new AttachmentSettings[size];
        }
    };

    public AttachmentSettings() {
        allowedImageExtensions = new ArrayList<>();
        allowedVideoExtensions = new ArrayList<>();
    }

    /**
     * The read order must mirror writeToParcel: the two lists, then the int, then the two longs.
     */
    protected AttachmentSettings(Parcel in) {
        allowedImageExtensions = in.createStringArrayList();
        allowedVideoExtensions = in.createStringArrayList();
        maxAllowed = in.readInt();
        maxImageSize = in.readLong();
        maxVideoSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(allowedImageExtensions);
        dest.writeStringList(allowedVideoExtensions);
        dest.writeInt(maxAllowed);
        dest.writeLong(maxImageSize);
        dest.writeLong(maxVideoSize);
    }

    /**
     * The maximum number of attachments allowed.
     * @return
     */
    public int getMaxAllowed() {
        return maxAllowed;
    }

    public void setMaxAllowed(int max) {
        maxAllowed = max;
    }

    /**
     * The maximum image size allowed.
     * @return
     */
    public long getMaxImageSize() {
        return maxImageSize;
    }

    public void setMaxImageSize(long size) {
        maxImageSize = size;
    }

    /**
     * The maximum video size allowed.
     * @return
     */
    public long getMaxVideoSize() {
        return maxVideoSize;
    }

    public void setMaxVideoSize(long size) {
        maxVideoSize = size;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int checkEvent = parser.next();
        String name;

        while (XmlUtil.checkParseLoop(parser, checkEvent, endTag)) {
            if (checkEvent == XmlPullParser.START_TAG) {
                name = XmlUtil.getElementNameWithoutNamespace(parser);
                if (name.equalsIgnoreCase("MaximumAllowed")) {
                    try {
                        // A non-numeric value such as "ten" sets the limit to 0 instead of failing
                        // the whole parse.
                        setMaxAllowed(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException ex) {
                        setMaxAllowed(0);
                    }
                }
                else if (name.equalsIgnoreCase("MaximumImageSize")) {
                    try {
                        setMaxImageSize((Long.parseLong(parser.nextText())));
                    }
                    catch (NumberFormatException ex) {
                        setMaxImageSize(0);
                    }
                }
                else if (name.equalsIgnoreCase("MaximumVideoSize")) {
                    try {
                        setMaxVideoSize(Long.parseLong(parser.nextText()));
                    }
                    catch (NumberFormatException ex) {
                        setMaxVideoSize(0);
                    }
                }
                else if (name.equalsIgnoreCase("AllowedImageExtensions")) {
                    // The current tag's event and name are passed so the helper reads until the
                    // matching closing element.
                    XmlUtil.parseStringArray(parser, checkEvent, allowedImageExtensions, "AllowedImageExtensions");
                }
                else if (name.equalsIgnoreCase("AllowedVideoExtensions")) {
                    XmlUtil.parseStringArray(parser, checkEvent, allowedVideoExtensions, "AllowedVideoExtensions");
                    //If .3gp is in the list, add .3gpp to the list.
                    if (allowedVideoExtensions.lastIndexOf("3GP") > -1) {
                        allowedVideoExtensions.add("3GPP");
                    }
                }

            }
            checkEvent = parser.next();
        }

    }

    /**
     * Determine whether or not images are allowed according to the
     * provided settings.
     * @return True if at least one image extension is allowed, false otherwise.
     */
    public boolean areImagesAllowed() {
        // An empty list, including when the element is absent, means images are not allowed.
        return allowedImageExtensions.size() > 0;

    }

    /**
     * Determine whether or not videos are allowed according to the
     * provided settings.
     * @return True if at least one video extension is allowed, false otherwise.
     */
    public boolean areVideosAllowed() {

        return allowedVideoExtensions.size() > 0;
    }

    /**
     * Return whether or not {@code fileExtension} is an image extension that
     * is allowed to be attached. Do not prepend the extension with a "."
     * @param fileExtension
     * @return
     */
    public boolean isImageExtensionAllowed(String fileExtension) {
        return isExtensionInList(fileExtension, allowedImageExtensions);
    }

    /**
     * Return whether or not {@code fileExtension} is a video extension that
     * is allowed to be attached. Do not prepend the extension with a "."
     * @param fileExtension
     * @return
     */
    public boolean isVideoExtensionAllowed(String fileExtension) {
        return isExtensionInList(fileExtension, allowedVideoExtensions);
    }

    /**
     * Return the list of allowed image extensions.
     * @return
     */
    public List<String> getAllowedImageExtensions() {
        // This returns the live list, so changes by the caller alter these settings.
        return allowedImageExtensions;
    }

    /**
     * Return the list of allowed video extensions.
     * @return
     */
    public List<String> getAllowedVideoExtensions() {
        return allowedVideoExtensions;
    }

    /**
     * Comparing MIME types lets different spellings match. For example, "jpeg" matches an allowed
     * "JPG" when both map to the same type. An extension with no known MIME type is never allowed.
     */
    private boolean isExtensionInList(String fileExtension, List<String> listOfExtensions) {
        //Compare the extensions by their MIME types
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mediaMimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.US));

        if (mediaMimeType == null) {
            return false;
        }

        boolean isMatch = false;
        for(String extension : listOfExtensions) {
            String imageMimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            if (TextUtils.equals(imageMimeType, mediaMimeType)) {
                isMatch = true;
                break;
            }
        }

        return isMatch;
    }

}
