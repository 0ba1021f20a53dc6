/*
 * Holds four strings named pattern, item, target1 and target2. parse reads them from an XML
 * element, and the object is moved between components through a Parcel. parse copies the text of
 * each recognized child into its field and ignores other children, so any unmatched field stays
 * null. writeToParcel and the Parcel constructor use the same order (pattern, item, target1,
 * target2), and a null field is still null after the round trip.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to represent the TitleInfo object.
 */
public class TitleInfo implements IParcelable {
    private String _pattern;
    private String _item;
    private String _target1;
    private String _target2;

    public TitleInfo(){};
    public TitleInfo(Parcel in){
        _pattern = in.readString();
        _item = in.readString();
        _target1 = in.readString();
        _target2 = in.readString();
    }

    public static final Parcelable.Creator<TitleInfo> CREATOR = new Parcelable.Creator<TitleInfo>() {
        @Override
        public TitleInfo createFromParcel(Parcel in) {
            return new TitleInfo(in);
        }

        @Override
        public TitleInfo[] newArray(int size) {
            return new TitleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_pattern);
        parcel.writeString(_item);
        parcel.writeString(_target1);
        parcel.writeString(_target2);
    }

    @Override
    public void parse(XmlPullParser parser, String parentName) throws XmlPullParserException, IOException
    {
        String firstElement;
        // Starts one event past the parent's start tag. The loop runs while XmlUtil.checkParseLoop
        // returns true for the current event and parentName.
        int eventType = parser.next();

        while(XmlUtil.checkParseLoop(parser, eventType, parentName))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                firstElement = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                // Matching uses the lowercased name, so "Target1" and "TARGET1" both set _target1.
                // A repeated child overwrites the earlier value.
                switch (firstElement) {
                    // nextText leaves the parser on the child's end tag, and parser.next() below
                    // then moves past it.
                    case "pattern": _pattern = parser.nextText(); break;
                    case "item": _item = parser.nextText(); break;
                    case "target1": _target1 = parser.nextText(); break;
                    case "target2": _target2 = parser.nextText(); break;
                    default: break;
                }
            }
            eventType = parser.next();
        }
    }

    public String getPattern() {
        return _pattern;
    }

    public String getItem() {
        return _item;
    }

    public String getTarget1() {
        return _target1;
    }

    public String getTarget2() {
        return _target2;
    }
}
