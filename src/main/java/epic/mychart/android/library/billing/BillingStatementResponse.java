/*
 * Holds a billing statement's PDF bytes, filled by parsing a server XML response or by reading a
 * Parcel. parse walks events until XmlUtil.checkParseLoop stops it and base64-decodes the text of
 * each StatementBlob element. writeToParcel and the Parcel constructor move the bytes as one byte
 * array.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BillingStatementResponse implements IParcelable {

    public static final Parcelable.Creator<BillingStatementResponse> CREATOR = new Parcelable.Creator<BillingStatementResponse>() {
        @Override
        public BillingStatementResponse createFromParcel(Parcel source) {
            return new BillingStatementResponse(source);
        }

        @Override
        public BillingStatementResponse[] newArray(int size) {
            return new BillingStatementResponse[size];
        }
    };

    /**
     * Stays null until parse finds a StatementBlob element; if several appear, the last one wins.
     */
    private byte[] blob;

    public BillingStatementResponse() {

    }

    public BillingStatementResponse(Parcel source) {
        // createByteArray reads back what writeByteArray wrote, and a null array comes back as
        // null.
        blob = source.createByteArray();
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    @Override
    public void parse(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        int parserEvent = parser.next();
        while (XmlUtil.checkParseLoop(parser, parserEvent, namespace)) {
            if (parserEvent == XmlPullParser.START_TAG) {
                String loopElement = XmlUtil.getElementNameWithoutNamespace(parser);
                // The match ignores case and any namespace prefix; nextText reads the element's
                // text and moves to its end tag before decoding.
                if (loopElement.equalsIgnoreCase("StatementBlob")) {
                    setBlob(GenericUtil.decodeBase64String(parser.nextText()));
                }
            }
            parserEvent = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(blob);
    }

}
