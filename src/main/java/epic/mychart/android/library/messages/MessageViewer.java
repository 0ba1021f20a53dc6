/*
 * Holds one message viewer: a name, an identifier and an optional read date. parse fills it from
 * XML child elements, and it moves between components as a Parcel. A missing read date is written
 * as -1 and restored as null. Equality compares identifiers only, which the viewer popup relies on
 * when it matches selected viewers against displayable ones.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Stores values for a single viewer listed in a GetMessageViewers response. */
public class MessageViewer implements IParcelable
{
    private String name;
    private String id;
    private Date readDate;

    public MessageViewer() { }

    public MessageViewer(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    /**
     * Reads in the same order writeToParcel writes. A stored -1 means no date: a null readDate is
     * written as -1 and read back as null.
     */
    public MessageViewer(Parcel in)
    {
        name = in.readString();
        id = in.readString();
        long dateMillis = in.readLong();
        if (dateMillis != -1) { readDate = new Date(dateMillis); }
    }

    public static final Parcelable.Creator<MessageViewer> CREATOR = new Parcelable.Creator<MessageViewer>()
    {
        public MessageViewer createFromParcel(Parcel in) { return new MessageViewer(in); }
        public MessageViewer[] newArray(int size) { return new MessageViewer[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setId(String id) { this.id = id; }
    public String getId() { return id; }

    public void setReadDate(Date readDate) { this.readDate = readDate; }

    @Override
    public void parse(XmlPullParser parser, String endingTag)  throws XmlPullParserException, IOException
    {
        int eventType = parser.next();

        while(XmlUtil.checkParseLoop(parser, eventType, endingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);

                if (tagName.equalsIgnoreCase("Name")) { setName(parser.nextText()); }
                else if (tagName.equalsIgnoreCase("ObjectID")) { setId(parser.nextText()); }
                else if (tagName.equalsIgnoreCase("ReadDate"))
                {
                    // The element text goes through DateUtil.stringToDate, and its result is
                    // stored as-is.
                    setReadDate(DateUtil.stringToDate(parser.nextText()));
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(id);

        // Handle the null check ourselves
        dest.writeLong(readDate == null ? -1 : readDate.getTime());
    }

    /**
     * ArrayList.contains in the popup fragment calls this, so viewers restored from separate
     * Parcel lists still match by id even though they are different instances; name and read date
     * are ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Our only baseline for equality is matching IDs
        if (!(obj instanceof MessageViewer)) { return false; }

        MessageViewer viewer = (MessageViewer) obj;

        // IDs must in the end match
        return this.id.equals(viewer.getId());
    }
}
