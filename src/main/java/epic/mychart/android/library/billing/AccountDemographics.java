/*
 * Parses and parcels a demographics block that carries no data. parse reads past every XML event
 * until XmlUtil.checkParseLoop stops it at the caller's end tag, and keeps nothing. The parcel
 * constructor reads nothing and writeToParcel writes nothing, so a round trip always gives back
 * another empty object.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The demographics block of a billing account's details. Nothing on the device shows its fields,
 * so parsing only reads past the block.
 */
public class AccountDemographics implements IParcelable {

    public AccountDemographics() {
    }

    /**
     * Reads nothing, to match writeToParcel, which writes nothing; a new field must be read here
     * in the same order it is written there.
     */
    public AccountDemographics(Parcel in) {
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // The first next() moves off the current event; after that, checkParseLoop alone decides
        // when to stop.
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<AccountDemographics> CREATOR = new Parcelable.Creator<AccountDemographics>() {
        public AccountDemographics createFromParcel(Parcel in) {
            return new AccountDemographics(in);
        }

        public AccountDemographics[] newArray(int size) {
            return new AccountDemographics[size];
        }
    };
}
