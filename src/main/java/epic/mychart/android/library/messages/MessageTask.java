/*
 * Holds one task attached to a message: a name, an identifier, an integer type code, a completion
 * flag and one more string identifier. Values arrive through parse, which reads the child elements
 * of one XML element until its ending tag. The object can also move between Android components as
 * a Parcel. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents tasks within a message.
 */

public class MessageTask implements Parcelable, IObject
{
    private String _name;
    private String _id;
    private int _type;
    private boolean _completed;
    private String _ticketId;

    public MessageTask() { }

    /**
     * Reads back in the order writeToParcel writes: name, id, type, a one-element boolean array
     * for the completion flag, then _ticketId. Changing the order on one side but not the other
     * shifts every later field.
     */
    public MessageTask(Parcel in)
    {
        boolean[] boolArr = new boolean[1];

        _name = in.readString();
        _id = in.readString();
        _type = in.readInt();
        // The flag travels as a one-element array, so this array must also have length 1 to match
        // what writeToParcel wrote.
        in.readBooleanArray(boolArr);
        _completed = boolArr[0];
        _ticketId = in.readString();
    }

    public static final Parcelable.Creator<MessageTask> CREATOR = new Parcelable.Creator<MessageTask>()
    {
        public MessageTask createFromParcel(Parcel in) { return new MessageTask(in); }
        public MessageTask[] newArray(int size) { return new MessageTask[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        boolean[] boolArr = new boolean[1];

        dest.writeString(_name);
        dest.writeString(_id);
        dest.writeInt(_type);
        boolArr[0] = _completed;
        dest.writeBooleanArray(boolArr);
        dest.writeString(_ticketId);
    }

    public void setName(String name) { _name = name; }
    public String getName() { return _name; }

    public void setId(String id) { _id = id; }
    public String getId() { return _id; }

    public void setType(int type) { _type = type; }
    public int getType() { return _type; }

    public void setIsCompleted(boolean completed) { _completed = completed; }
    public boolean isCompleted() { return _completed; }

    public String getTicketId() { return _ticketId; }
    /**
     * Private, so parse and the Parcel constructor are the only ways this field gets a value.
     */
    private void setTicketId(String ticketId) { _ticketId = ticketId; }

    @Override
    public void parse(XmlPullParser parser, String endingTag) throws XmlPullParserException, IOException {
        // Moves past the current element so the loop sees its children; XmlUtil.checkParseLoop
        // decides when the ending tag stops the loop.
        int eventType = parser.next();

        while (XmlUtil.checkParseLoop(parser, eventType, endingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);

                // Tag names match case-insensitively, and any tag not listed here is skipped.
                if (tagName.equalsIgnoreCase("Name")) { setName(parser.nextText()); }
                else if (tagName.equalsIgnoreCase("ObjectID")) { setId(parser.nextText()); }
                else if (tagName.equalsIgnoreCase("IsCompleted")) { setIsCompleted(Boolean.valueOf(parser.nextText())); }
                else if (tagName.equalsIgnoreCase("Type"))
                {
                    try
                    {
                        setType(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException ex) { /* Keep the previous type. */ }
                }
                else if (tagName.equalsIgnoreCase("TicketId")) { setTicketId(parser.nextText()); }
            }

            eventType = parser.next();
        }
    }

    /**
     * Named values for the integer type code; the private constructor stops instances being made.
     * A freshly constructed MessageTask has _type 0, which matches none of these.
     */
    public static final class Type
    {
        public static final int UNKNOWN = -1;

        public static final int SCHEDULING    = 1;
        public static final int QUESTIONNAIRE = 2;
        public static final int HISTORY_QUESTIONNAIRE = 3;

        private Type() { }
    }
}
