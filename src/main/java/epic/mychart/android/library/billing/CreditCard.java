package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.sharedmodel.Address;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for representing a credit card on MyChart.
 */
public class CreditCard implements IParcelable
{
    /**
     * Stays -1 until an id is parsed or set. parse skips a paymentcardid that is not an integer,
     * so the previous value is kept.
     */
    private int evpID = -1;
    private String cardnumber;
    private String lastFourDigits;
    private String cardHolderName;
    private String expirationMonth;
    private String expirationYear;
    private Address address;
    private Category brand;
    private String cvv;
    private boolean saveCard = false;

    /**
     * Parse the Xml within a credit card object. The credit card object is assumed to be the current tag.
     * All sub-tags for the current tag within the parser will be processed, and anything else ignored.
     *
     * @param parser The parser, positioned within the credit card object
     */
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        String name;
        int event = parser.next();

        // Loop through the parser and check for the following nodes
        while (XmlUtil.checkParseLoop(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                // Get the name of the node, discounting namespaces if they exist
                name = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                // Names are lowercased with Locale.US above, so matching ignores case and does not
                // shift under locales with special casing rules.
                if (name.equals("paymentcardid"))
                {
                    try
                    {
                        setEvpID(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException e){}
                }
                else if (name.equals("lastfourdigits"))
                {
                    setLastFourDigits(parser.nextText());
                }
                else if (name.equals("brand"))
                {
                    Category cat = new Category();
                    // Category parses the brand's children up to the "Brand" end tag.
                    cat.parse(parser, "Brand");
                    setBrand(cat);
                }
                else if (name.equals("expirationyear"))
                {
                    setExpirationYear(parser.nextText());
                }
                else if (name.equals("expirationmonth"))
                {
                    try
                    {
                        // Pads to two digits, so "3" becomes "03" and "11" stays "11". A month
                        // that is not an integer is skipped and the previous value kept.
                        setExpirationMonth(String.format("%02d", Integer.parseInt(parser.nextText())));
                    }
                    catch (NumberFormatException e){}
                }
                else if (name.equals("cardholdername"))
                {
                    setCardHolderName(parser.nextText());
                }
            }
            event = parser.next();
        }
    }

    /**
     * Get this object's Xml representation
     */
    public String getXML()
    {
        // Requires a non-null brand, because getBrand().getID() is dereferenced. The holder name
        // is wrapped in a CDATA section here but not in writeXML.
        String xml = XmlUtil.writeParent("CardDetails");

        xml += XmlUtil.writeTag("Number", getCardnumber());
        xml += XmlUtil.writeTag("Brand", getBrand().getID());
        xml += XmlUtil.writeTag("ExpirationMonth", getExpirationMonth());
        xml += XmlUtil.writeTag("ExpirationYear", getExpirationYear());
        // Split any CDATA terminator in the name so it cannot close the section early
        String safeCardHolderName = String.valueOf(getCardHolderName()).replace("]]>", "]]]]><![CDATA[>");
        // For example "A]]>B" is written as <![CDATA[A]]]]><![CDATA[>B]]>, which reads back as
        // "A]]>B". A null name becomes the text "null" through String.valueOf.
        xml += XmlUtil.writeTag("CardHolderName", "<![CDATA[" + safeCardHolderName + "]]>");

        xml += XmlUtil.closeParent("CardDetails");

        return xml;
    }

    /**
     * Write this instance's Xml attributes to a {@link CustomXmlSerializer}
     *
     * @param serializer The serializer to output the contents
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public void writeXML(CustomXmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
    {
        serializer.startTag("CardDetails");

        serializer.writeTag("Number", getCardnumber());
        serializer.writeTag("Brand", getBrand().getID());
        serializer.writeTag("ExpirationMonth", getExpirationMonth());
        serializer.writeTag("ExpirationYear", getExpirationYear());
        serializer.writeTag("CardHolderName", getCardHolderName());

        serializer.endTag("CardDetails");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here must match the Parcel constructor exactly, since Parcel values are read
        // back by position, not by name.
        dest.writeInt(evpID);
        dest.writeString(cardnumber);
        dest.writeString(cardHolderName);
        dest.writeString(lastFourDigits);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeParcelable(brand, flags);
        // saveCard goes through a one-element array, and the constructor reads it into an array of
        // the same length.
        dest.writeBooleanArray(new boolean[]{saveCard});
        dest.writeString(cvv);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR
            = new Parcelable.Creator<CreditCard>() {
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };


    /**
     * No-arg constructor for initializing new credit cards for the purpose of parsing them from xml.
     */
    public CreditCard()
    {

    }

    /**
     * Basic constructor to construct a credit card object from a parcel
     *
     * @param in The Parcel to construct into a CreditCard
     */
    public CreditCard(Parcel in)
    {
        boolean[] temp = new boolean[1]; //holds our parcelable boolean value (Note* "temp" always be length 1)
        evpID = in.readInt();
        cardnumber = in.readString();
        cardHolderName = in.readString();
        lastFourDigits = in.readString();
        expirationMonth = in.readString();
        expirationYear = in.readString();
        brand = in.readParcelable(Category.class.getClassLoader());
        // readBooleanArray throws unless the array length matches the written length of 1.
        in.readBooleanArray(temp);
        saveCard = temp[0];
        cvv = in.readString();
    }

    public int getEvpID()
    {
        return evpID;
    }

    public void setEvpID(int evpID)
    {
        this.evpID = evpID;
    }

    public String getCardnumber()
    {
        return cardnumber;
    }

    public void setCardnumber(String cardnumber)
    {
        this.cardnumber = cardnumber;
        // Re-derives the cached digits whenever the number changes, so they never describe an
        // older number. A null number clears them.
        setLastFourDigits();
    }


    public String getCardHolderName()
    {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName)
    {
        this.cardHolderName = cardHolderName;
    }

    public Category getBrand()
    {
        return brand;
    }

    public void setBrand(Category brand)
    {
        this.brand = brand;
    }

    /**
     * Falls back to the tail of the full number when no digits were parsed or set, so "12345678"
     * gives "5678". A number of four characters or fewer leaves the result null.
     */
    public String getLastFourDigits()
    {
        if (lastFourDigits == null)
        {
            if (cardnumber != null && cardnumber.length() > 4)
                lastFourDigits = cardnumber.substring(cardnumber.length() - 4);
        }
        return lastFourDigits;
    }

    private void setLastFourDigits(String lastFourDigits)
    {
        this.lastFourDigits = lastFourDigits;
    }

    private void setLastFourDigits()
    {
        if (cardnumber != null)
            this.lastFourDigits = cardnumber.substring(cardnumber.length() - 4);
        else
            this.lastFourDigits = null;
    }

    public String getExpirationMonth()
    {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth)
    {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear()
    {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear)
    {
        this.expirationYear = expirationYear;
    }

    public Address getAddress()
    {
        return address;
    }

    public void setAddress(Address address)
    {
        this.address = address;
    }

    public String getCvv()
    {
        return cvv;
    }

    public void setCvv(String cvv)
    {
        this.cvv = cvv;
    }

    public boolean isSaveCard()
    {
        return saveCard;
    }

    public void setSaveCard(boolean saveCard)
    {
        this.saveCard = saveCard;
    }
}
