/*
 * Holds a customer service topic's name and ID, filled from XML through parse, from a Parcel, or
 * by the two-argument constructor. The Parcel constructor reads name and then ID, the same order
 * writeToParcel writes them, so the two must change together. Equality depends on the ID alone
 * while toString returns the name, so a list of topics displays names but matches them by ID.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import lombok.Getter;
import lombok.Setter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds on to data about a Customer Service topic.
 */
public class CustomerServiceTopic implements Parcelable, IObject {
    // ---------------------------- PARCELABLE IMPLEMENTATION ----------------------------
    public static final Parcelable.Creator<CustomerServiceTopic> CREATOR = new Parcelable.Creator<CustomerServiceTopic>() {
        public CustomerServiceTopic createFromParcel(Parcel in) {
            return new CustomerServiceTopic(in);
        }

        public CustomerServiceTopic[] newArray(int size) {
            return new CustomerServiceTopic[size];
        }
    };

    // ---------------------------- MEMBER VARIABLES ----------------------------
    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private String ID;

    public CustomerServiceTopic()
    {

    }

    public CustomerServiceTopic(Parcel in) {
        name = in.readString();
        ID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomerServiceTopic)) {
            return false;
        }

        CustomerServiceTopic otherTopic = (CustomerServiceTopic) o;
        // Two topics with the same ID count as equal even when their names differ, and two topics
        // whose IDs are both null are also equal.
        return ID == null ? otherTopic.getID() == null : ID.equals(otherTopic.getID());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        String name;
        int checkEvent = parser.next();

        while (XmlUtil.checkParseLoop(parser, checkEvent, endTag))
        {
            if (checkEvent == XmlPullParser.START_TAG) {
                // This local name holds the element name and shadows the field, which is why the
                // title is stored through setName rather than by assignment.
                name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                switch(name)
                {
                    case "topicid":
                        setID(parser.nextText());
                        break;
                    case "title":
                        setName(parser.nextText());
                }
            }
            checkEvent = parser.next();
        }
    }

    @Override
    public String toString()
    {
        // Returns null when the topic was built without a title, for example by the no-argument
        // constructor before any title element is parsed.
        return getName();
    }

    public CustomerServiceTopic(String name, String ID)
    {
       this.name = name;
        this.ID = ID;
    }
}
