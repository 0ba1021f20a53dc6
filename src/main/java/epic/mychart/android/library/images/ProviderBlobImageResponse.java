package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Represents a response from the WP API to get the blob image binary data of a specified provider. */
public class ProviderBlobImageResponse implements IParcelable {

    /**
     * The photo can arrive as raw decoded bytes or as a base64 string. When building the drawable,
     * a non-empty base64 string wins.
     */
    private byte[] _providerPhoto;
    private String _providerPhotoBase64;

    public ProviderBlobImageResponse() {

    }

    /**
     * Reads must mirror writeToParcel: length, then bytes, then string. readByteArray needs an
     * array of exactly the written length.
     */
    public ProviderBlobImageResponse(Parcel parcel) {
        _providerPhoto = new byte[parcel.readInt()];
        parcel.readByteArray(_providerPhoto);
        _providerPhotoBase64 = parcel.readString();
    }

    public static final Parcelable.Creator<ProviderBlobImageResponse> CREATOR = new Parcelable.Creator<ProviderBlobImageResponse>() {
        @Override
        public ProviderBlobImageResponse createFromParcel(Parcel in) {
            return new ProviderBlobImageResponse(in);
        }

        @Override
        public ProviderBlobImageResponse[] newArray(int size) {
            return new ProviderBlobImageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Initializes this class with data from the given parser, reading until the given end tag.
     *
     * @param parser The parser to get all the data from.
     * @param endTag The tag at which parsing stops.
     * @throws XmlPullParserException if there was an error parsing the xml.
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType;
        // Parsing first advances past the current event, so the parser must sit at or before the
        // response's start tag.
        eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType,endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = XmlUtil.getElementNameWithoutNamespace(parser);
                // Unknown elements are skipped, and a repeated element overwrites the earlier
                // value.
                switch (elementName) {
                    case "ProviderPhoto":
                        String base64Photo = parser.nextText();
                        _providerPhoto = GenericUtil.decodeBase64String(base64Photo);
                        break;
                    case "ProviderPhotoBase64":
                        _providerPhotoBase64 = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing ProviderPhoto element is written as an empty array.
        byte[] photo = _providerPhoto != null ? _providerPhoto : new byte[0];
        dest.writeInt(photo.length);
        dest.writeByteArray(photo);
        dest.writeString(_providerPhotoBase64);
    }

    /**
     * Converts the bytes of the provider image to a bitmap and wraps the bitmap in a BitmapDrawable object.
     *
     * @param context Context used to get resources.
     * @return Returns a BitmapDrawable containing the bitmap generated from the encoded image bytes.
     */
    public BitmapDrawable getProviderImageBitmapDrawable(Context context) {
        byte[] imageBytes;
        if (!StringUtil.isNullOrEmpty(_providerPhotoBase64)) {
            imageBytes = Base64.decode(_providerPhotoBase64, Base64.DEFAULT);
        } else {
            imageBytes = _providerPhoto;
        }
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and the drawable
        // then wraps that null bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

}
