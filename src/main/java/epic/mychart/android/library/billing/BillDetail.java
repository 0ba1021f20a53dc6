/*
 * Holds the detail view of a bill: demographics, payment plan, statements, recent payments,
 * balance, amount due and two statement flags. It is filled either from an XML response by parse
 * or from a Parcel by the private constructor through CREATOR. writeToParcel and that constructor
 * work as a pair: they must move the same fields in the same order. Nullable balances are flagged
 * or written as empty strings so they come back as null. The balance, amount due and payment plan
 * are stored in BillBase fields, where getAmountToPay chooses among them, so what this class
 * stores there decides the amount offered for payment.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a detailed bill.
 */

public class BillDetail extends BillBase implements IParcelable
{
    //********************************************************
    // Member Variables
    //********************************************************

    private AccountDemographics _demographics;
    /**
     * Both lists are turned into bundles in writeToParcel without a null check, so they must be
     * non-null whenever the object is parcelled.
     */
    private ParcelableList<RecentPayment> _recentPayments;
    private ParcelableList<Statement> _statements;
    /**
     * Set only from the XML tags or the parcel, so each stays false when its tag never appears.
     */
    private boolean _areRecentStatementsEnabled;
    private boolean _areUnviewableStatementsAvailable;


    //********************************************************
    // Accessors
    //********************************************************

    /**
     * Getter for bill detail's statements.
     */
    public ParcelableList<Statement> getStatements()
    {
        return _statements;
    }

    /**
     * Setter for bill detail's statements.
     *
     * @param statements The statements to set.
     */
    public void setStatements(ParcelableList<Statement> statements)
    {
        _statements = statements;
    }

    /**
     * Getter for bill detail's demographics.
     */
    public AccountDemographics getDemographics()
    {
        return _demographics;
    }

    /**
     * Setter for bill detail's demographics.
     *
     * @param demographics The demographics to set.
     */
    private void setDemographics(AccountDemographics demographics)
    {
        _demographics = demographics;
    }

    /**
     * Getter for bill detail's recent payments.
     */
    public ParcelableList<RecentPayment> getRecentPayments()
    {
        return _recentPayments;
    }

    /**
     * Setter for bill detail's recent payments.
     *
     * @param recentPayments The recent payments to set.
     */
    private void setRecentPayments(ParcelableList<RecentPayment> recentPayments)
    {
        _recentPayments = recentPayments;
    }

    /**
     * Determines whether to allow pulling the most current statements
     * @return true if we allow pulling the most current statements
     */
    public boolean areRecentStatementsEnabled()
    {
        return _areRecentStatementsEnabled;
    }

    /**
     * Setter for areRecentStatementsEnabled
     *
     * @param areRecentStatementsEnabled The boolean to set.
     */
    private void setRecentStatementsEnabled(boolean areRecentStatementsEnabled) { _areRecentStatementsEnabled = areRecentStatementsEnabled; }

    /**
     * Determines if there are statements available that aren't viewable
     * @return true if there are unviewable statements available
     */
    public boolean areUnviewableStatementsAvailable()
    {
        return _areUnviewableStatementsAvailable;
    }

    /**
     * Setter for areUnviewableStatementsAvailable
     *
     * @param areUnviewableStatementsAvailable The boolean to set.
     */
    private void setUnviewableStatementsAvailable(boolean areUnviewableStatementsAvailable) { _areUnviewableStatementsAvailable = areUnviewableStatementsAvailable; }


    //********************************************************
    // Constructors
    //********************************************************

    /**
     * Constructor.
     */
    public BillDetail()
    {

    }

    /**
     * Constructor used for creating a new object from a Parcel.
     *
     * @param source
     */
    private BillDetail(Parcel source)
    {
        // Reads must follow writeToParcel's order exactly: demographics, plan, statements, recent
        // payments, null flag, balance, amount due, statement flags.
        setDemographics(source.readParcelable(AccountDemographics.class.getClassLoader()));
        setPaymentPlan(source.readParcelable(PaymentPlan.class.getClassLoader()));
        // Each list is rebuilt from the bundle that writeToParcel produced with toBundle.
        setStatements(new ParcelableList<>(source.readBundle()));
        setRecentPayments(new ParcelableList<>(source.readBundle()));

        // Sized to one because writeToParcel wrote a one-element array, and
        // Parcel.readBooleanArray needs the lengths to agree; a true flag means no balance string
        // follows.
        boolean[] booleanArray = new boolean[1];
        source.readBooleanArray(booleanArray);
        if (booleanArray[0])
        {
            setOutstandingBalance(null);
        }
        else
        {
            // The string round-trips through BigDecimal.toString and the string constructor, so a
            // balance written as "120.50" comes back as 120.50 with the same scale.
            setOutstandingBalance(new BigDecimal(source.readString()));
        }

        //Set the amount due if it is not null
        try
        {
            // A null amount due was written as an empty string, and new BigDecimal("") throws
            // NumberFormatException; the catch keeps _amountDue null, so getAmountToPay falls back
            // to the plan amount or the balance.
            _amountDue = new BigDecimal(source.readString());
        }
        catch (NumberFormatException e)
        {

        }

        // Two flags in write order: recent statements enabled first, unviewable statements
        // available second.
        boolean[] statementFlags = new boolean[2];
        source.readBooleanArray(statementFlags);
        setRecentStatementsEnabled(statementFlags[0]);
        setUnviewableStatementsAvailable(statementFlags[1]);
    }


    //********************************************************
    // Methods - IParcelable Overrides
    //********************************************************

    @Override
    public int describeContents()
    {
        // No special objects such as file descriptors are flagged in this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order fixes the read order in the Parcel constructor; a new field has to be added
        // at the same position in both.
        dest.writeParcelable(_demographics, flags);
        dest.writeParcelable(_paymentPlan, flags);
        dest.writeBundle(_statements.toBundle());
        dest.writeBundle(_recentPayments.toBundle());
        // The null flag goes first so the reader knows whether a balance string follows; a null
        // balance writes no string at all.
        dest.writeBooleanArray(new boolean[]{_outstandingBalance == null});
        if (_outstandingBalance != null)
        {
            dest.writeString(_outstandingBalance.toString());
        }
        dest.writeString(_amountDue == null ? "" : _amountDue.toString());
        dest.writeBooleanArray(new boolean[]{_areRecentStatementsEnabled, _areUnviewableStatementsAvailable});
    }

    /**
     * Entry point for the Parcelable framework; createFromParcel hands the Parcel to the private
     * constructor, which reads fields back in write order.
     */
    public static final Parcelable.Creator<BillDetail> CREATOR = new Parcelable.Creator<BillDetail>()
    {

        @Override
        public BillDetail createFromParcel(Parcel source)
        {
            return new BillDetail(source);
        }

        @Override
        public BillDetail[] newArray(int size)
        {
            return new BillDetail[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Each pass handles one event and then advances, and the loop continues while
        // XmlUtil.checkParseLoop accepts the current event against endTag.
        int event = parser.next();

        while (XmlUtil.checkParseLoop(parser, event, endTag))
        {
            String deeperTag;

            if (event == XmlPullParser.START_TAG)
            {
                // The namespace is stripped and the name is lowercased with Locale.US, so matching
                // ignores case and does not depend on the device locale; "OutstandingBalance"
                // matches "outstandingbalance", and unrecognised tags fall through the switch.
                deeperTag = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch (deeperTag)
                {
                    case "accountdemographics":
                        // Nested objects are handed the same parser along with their own closing
                        // tag name, so they read their child elements themselves.
                        AccountDemographics demographics = new AccountDemographics();
                        demographics.parse(parser, "AccountDemographics");
                        setDemographics(demographics);
                        break;
                    case "paymentplan":
                        PaymentPlan paymentPlan = new PaymentPlan();
                        paymentPlan.parse(parser, "PaymentPlan");
                        setPaymentPlan(paymentPlan);
                        break;
                    case "statements":
                        // XmlUtil.parseParcelableList builds the list from the "Statement" items
                        // inside "Statements"; if the element is absent, the field keeps its
                        // previous value.
                        setStatements(XmlUtil.parseParcelableList(parser, "Statement", "Statements", Statement.class));
                        break;
                    case "recentpayments":
                        setRecentPayments(XmlUtil.parseParcelableList(parser, "RecentPayment", "RecentPayments", RecentPayment.class));
                        break;
                    case "outstandingbalance":
                        try
                        {
                            // Text that is not a number, empty text included, throws
                            // NumberFormatException and is ignored, leaving the previous balance,
                            // which is null on a new object.
                            setOutstandingBalance(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException e)
                        {

                        }
                        break;
                    case "amountdue":
                        try
                        {
                            setAmountDue(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException e)
                        {

                        }
                        break;
                    case "recentstatementsenabled":
                        // Boolean.valueOf gives true only for "true" in any letter case, so "yes",
                        // "1" or empty text all give false.
                        setRecentStatementsEnabled(Boolean.valueOf(parser.nextText()));
                        break;
                    case "unviewablestatementsavailable":
                        setUnviewableStatementsAvailable(Boolean.valueOf(parser.nextText()));
                        break;
                }
            }

            event = parser.next();
        }
    }
}
