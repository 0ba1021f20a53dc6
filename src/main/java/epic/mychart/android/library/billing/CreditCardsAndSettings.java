/*
 * Holds an account's saved cards, the card brands it accepts and two flags: whether a security
 * code is required and whether cards may be saved. The object is filled either from XML by parse
 * or from a Parcel by the Parcel constructor, and writeToParcel writes it back out. parse walks
 * the child elements until XmlUtil.checkParseLoop stops at endTag, and it replaces a whole list
 * whenever that list's element appears. The getters return the same list objects that are
 * parcelled, so a caller's changes to them are kept.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/// <summary>
/// Class representing an account's available credit cards and the digital settings required for a successful digital payment connection.
/// </summary>
public class CreditCardsAndSettings implements IParcelable
{
    /**
     * The lists are final and created here, so the Parcel constructor and parse fill them in place
     * instead of swapping them out. The numbers are only starting capacities, not limits.
     */
    private final ArrayList<CreditCard> cards = new ArrayList<>(10);
    private final ArrayList<Category> allowedCardBrands = new ArrayList<>(5);
    private boolean drawSecurityCode;
    private boolean allowSavingCards;

    /// <summary> No-arg constructor for initializing new objects for the purpose of parsing them from xml. </summary>
    public CreditCardsAndSettings() {}

    /// <summary> Basic constructor to construct an object from a parcel. </summary>
    /// <param name="in"> The parcel to construct from. </param>
    public CreditCardsAndSettings(Parcel in)
    {
        // The reads must follow the exact order of writeToParcel: one two-element boolean array,
        // then the cards, then the brands. Changing one side without the other misreads every
        // later value.
        boolean[] temp = new boolean[2];
        in.readBooleanArray(temp);
        setDrawSecurityCode(temp[0]);
        setAllowSavingCards(temp[1]);
        // readList appends to the list, which is still empty in a newly built object.
        in.readList(cards, CreditCard.class.getClassLoader());
        in.readList(allowedCardBrands, Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Index 0 holds the security-code flag and index 1 the saving flag, matching temp in the
        // Parcel constructor.
        dest.writeBooleanArray(new boolean[]{isDrawSecurityCode(), isAllowSavingCards()});
        dest.writeList(this.cards);
        dest.writeList(this.allowedCardBrands);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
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

                // Boolean.valueOf gives true only for "true" in any letter case. Any other text,
                // including an empty element, sets the flag to false.
                if (name.equals("requiresecuritycode"))
                    setDrawSecurityCode(Boolean.valueOf(parser.nextText()));
                else if (name.equals("allowsavingcards"))
                    setAllowSavingCards(Boolean.valueOf(parser.nextText()));
                else if (name.equals("brands"))
                {
                    //noinspection unchecked
                    ParcelableList<Category> brands = XmlUtil.parseParcelableList(parser, "Brand", "Brands", Category.class);
                    // Clearing first makes a repeated Brands element replace the earlier result
                    // rather than add to it. An empty Brands element leaves the list empty.
                    allowedCardBrands.clear();
                    allowedCardBrands.addAll(brands.getObjectList());
                }
                else if (name.equals("cards"))
                {
                    //noinspection unchecked
                    ParcelableList<CreditCard> creditCards = XmlUtil.parseParcelableList(parser, "Card", "Cards", CreditCard.class);
                    cards.clear();
                    cards.addAll(creditCards.getObjectList());
                }
            }
            // After nextText the parser sits on that element's end tag, so this call steps past it
            // before the loop checks again.
            event = parser.next();
        }
    }

    public static final Parcelable.Creator<CreditCardsAndSettings> CREATOR
            = new Parcelable.Creator<CreditCardsAndSettings>() {
        public CreditCardsAndSettings createFromParcel(Parcel in) {
            return new CreditCardsAndSettings(in);
        }

        public CreditCardsAndSettings[] newArray(int size) {
            return new CreditCardsAndSettings[size];
        }
    };

    /**
     * Returns the live list, so adding to it changes what this object parcels.
     */
    public ArrayList<CreditCard> getCards()
    {
        return cards;
    }

    public ArrayList<Category> getAllowedCardBrands()
    {
        return allowedCardBrands;
    }

    public boolean isDrawSecurityCode()
    {
        return drawSecurityCode;
    }

    public void setDrawSecurityCode(boolean drawSecurityCode)
    {
        this.drawSecurityCode = drawSecurityCode;
    }

    public boolean isAllowSavingCards()
    {
        return allowSavingCards;
    }

    public void setAllowSavingCards(boolean allowSavingCards)
    {
        this.allowSavingCards = allowSavingCards;
    }
}
