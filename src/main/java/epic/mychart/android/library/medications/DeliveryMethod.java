/*
 * Describes one way a medication refill can be delivered: a delivery type plus the payment methods
 * offered for it. Values come either from parse, which reads a numeric type code and a list of
 * payment-method categories from XML, or from the Parcel constructor, which reads back what
 * writeToParcel wrote. Over a Parcel the type travels as its enum constant name rather than its
 * numeric id, while XML uses the id as text.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A medication refill delivery method.
 */
public class DeliveryMethod implements IParcelable
{
    private DeliveryMethodType type;
    private ArrayList<Category> paymentMethods;

    //region Initializers
    public DeliveryMethod() {}

    public DeliveryMethod(DeliveryMethodType type)
    {
        super();
        this.type = type;
    }
    //endregion

    //region Parsing/Creation
    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();

        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US keeps the match the same on every device locale, for
                // example where "I" would otherwise not lower to "i".
                String tag = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (tag.equals("type"))
                {
                    // Any code other than "1", "2" or "3" leaves the type null, because getEnum
                    // returns null for it.
                    setType(DeliveryMethodType.getEnum(xpp.nextText()));
                }
                else if (tag.equals("paymentmethods"))
                {
                    // Payment methods are read as "WPObject" elements inside the "PaymentMethods"
                    // element and replace any earlier list.
                    setPaymentMethods(XmlUtil.<Category>parseParcelableList(xpp, "WPObject", "PaymentMethods", Category.class).getObjectList());
                }
            }

            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null type is written as an empty string; on reading, valueOf("") throws
        // IllegalArgumentException and the constructor restores null.
        dest.writeString(type == null ? "" : type.name());
        dest.writeList(paymentMethods);
    }

    public DeliveryMethod(Parcel in)
    {
        try
        {
            type = DeliveryMethodType.valueOf(in.readString());
        }
        catch (IllegalArgumentException e)
        {
            type = null;
        }

        // A fresh list is made here, so an object read from a Parcel always has a non-null payment
        // list, empty if none was written.
        paymentMethods = new ArrayList<>();
        in.readList(paymentMethods, Category.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeliveryMethod> CREATOR = new Parcelable.Creator<DeliveryMethod>()
    {
        @Override
        public DeliveryMethod createFromParcel(Parcel source)
        {
            return new DeliveryMethod(source);
        }

        @Override
        public DeliveryMethod[] newArray(int size)
        {
            return new DeliveryMethod[size];
        }
    };
    //endregion

    //region Getters/Setters
    public DeliveryMethodType getType()
    {
        return type;
    }

    public void setType(DeliveryMethodType type)
    {
        this.type = type;
    }

    public ArrayList<Category> getPaymentMethods()
    {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<Category> paymentMethods)
    {
        this.paymentMethods = paymentMethods;
    }
    //endregion

    /**
     * An enumeration of the possible refill delivery method types.
     */
    public enum DeliveryMethodType
    {
        /**
         * These ids are the codes getEnum accepts, though getEnum compares the text directly
         * instead of using the id field.
         */
        Pickup(1),
        Mail(2),
        Courier(3);

        private int id;

        DeliveryMethodType(int id)
        {
            this.id = id;
        }

        public static DeliveryMethodType getEnum(String value)
        {
            // Exact string match only: "2" gives Mail, while "02" or " 2" gives null; a null value
            // throws NullPointerException.
            if (value.equals("1"))
            {
                return Pickup;
            }
            else if (value.equals("2"))
            {
                return Mail;
            }
            else if (value.equals("3"))
            {
                return Courier;
            }
            return null;
        }

        public int getID()
        {
            return id;
        }
    }
}
