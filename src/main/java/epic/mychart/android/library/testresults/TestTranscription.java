/*
 * Holds a test transcription's document ID and its text. The values are filled from XML by parse,
 * or set through the setters, and they travel between components as a Parcel. The Parcel
 * constructor reads the document ID and then the text, mirroring the order used by writeToParcel.
 * Both fields start as null until they are parsed, set or read.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class representing a Test Transcription
 */
public class TestTranscription implements IParcelable {
    private String _documentID;
    private String _text;

    //region Constructors
    public TestTranscription() {}

    /**
     * The read order must match writeToParcel exactly, or the ID and text would swap.
     */
    public TestTranscription(Parcel in) {
        _documentID = in.readString();
        _text = in.readString();
    }
    //endregion

    //region Getters / Setters
    public String getDocumentID() {
        return _documentID;
    }

    public void setDocumentID(String documentID) {
        _documentID = documentID;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }
    //endregion

    //region Parsing
    //region IParcelable interfaces
    @Override
    public void parse(XmlPullParser parser, String xmlTag) throws XmlPullParserException, IOException {
        // Only DocumentID and Text children are recognised, matched case-insensitively without
        // their namespace. Every other event is skipped until XmlUtil.checkParseLoop ends the
        // loop.
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, xmlTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);
                if (tagName.equalsIgnoreCase("DocumentID")) {
                    setDocumentID(parser.nextText());
                } else if (tagName.equalsIgnoreCase("Text")) {
                    // Only the text goes through StringUtil.fixNewLines before it is stored; the
                    // document ID is kept exactly as parsed.
                    setText(StringUtil.fixNewLines(parser.nextText()));
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_documentID);
        dest.writeString(_text);
    }
    //endregion
    //endregion

    public static final Parcelable.Creator<TestTranscription> CREATOR = new Parcelable.Creator<TestTranscription>() {
        // Android's Parcelable mechanism uses this creator to rebuild instances through the Parcel
        // constructor.
        @Override
        public TestTranscription createFromParcel(Parcel source) {
            return new TestTranscription(source);
        }

        @Override
        public TestTranscription[] newArray(int size) {
            return new TestTranscription[size];
        }
    };
}
