/*
 * Holds one bill from the billing accounts list: account, recent payment, payment plan, recent
 * statement, balance, amount due, account type and two flags. It is built from XML by parse, or
 * restored from a Parcel by the public constructor through CREATOR. writeToParcel and that
 * constructor must keep the same field order. The balance, amount due and plan go into BillBase
 * fields, so they drive BillBase.getAmountToPay. Whether payment is offered depends on both the
 * parsed flag and BillingUtils.shouldDisablePayment.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a summary of a Bill. Contains an account and the most recent statement.
 */

public class BillSummary extends BillBase implements IParcelable
{
    private Account _account;
    private RecentPayment _recentPayment;
    private boolean _hasNewInfo;
    private boolean _acceptPayment;
    private BillingAccountType _billingAccountType;
    private Statement _recentStatement;


    /**
     * A global disable from BillingUtils.shouldDisablePayment overrides the per-bill flag. Only
     * the raw flag is parcelled, so the check is applied again after the object is restored.
     */
    public boolean canAcceptPayment()
    {
        if (BillingUtils.shouldDisablePayment())
        {
            return false;
        }
        return _acceptPayment;
    }

    public void setAcceptPayment(boolean acceptPayment)
    {
        _acceptPayment = acceptPayment;
    }

    /**
     * Constructor.
     */
    public BillSummary()
    {

    }

    /**
     * Two encodings are in use: XML carries the numeric text that getEnum handles, while the
     * parcel carries name() and reads it back with valueOf.
     */
    public enum BillingAccountType
    {
        PB(0),
        HB(1),
        SBO(2);

        int value;

        BillingAccountType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Maps "0", "1" and "2" to PB, HB and SBO; any other text, such as "3" or "PB", returns
         * null and leaves the account type unset.
         */
        public static BillingAccountType getEnum(String string)
        {
            switch (string) {
                case "0":
                    return BillingAccountType.PB;
                case "1":
                    return BillingAccountType.HB;
                case "2":
                    return BillingAccountType.SBO;
            }

            return null;
        }
    }

    public BillingAccountType getBillingAccountType()
    {
        return _billingAccountType;
    }

    public void setBillingAccountType(BillingAccountType billingAccountType)
    {
        _billingAccountType = billingAccountType;
    }

    public Account getAccount()
    {
        return _account;
    }

    public void setAccount(Account account)
    {
        _account = account;
    }

    public RecentPayment getRecentPayment()
    {
        return _recentPayment;
    }

    public void setRecentPayment(RecentPayment recentPayment)
    {
        _recentPayment = recentPayment;
    }

    public boolean hasNewInfo()
    {
        return _hasNewInfo;
    }

    public void setHasNewInfo(boolean _hasNewInfo)
    {
        this._hasNewInfo = _hasNewInfo;
    }

    public Statement getRecentStatement() { return _recentStatement; }

    public void setRecentStatement(Statement recentStatement) { _recentStatement = recentStatement; }

    //********************************************************
    // Methods - IParcelable Overrides
    //********************************************************

    @Override
    public int describeContents()
    {
        return 0;
    }

    public BillSummary(Parcel source)
    {
        // Three flags in write order: balance is null, accept payment, has new info. The array
        // length must equal the three that were written.
        boolean[] booleanArray = new boolean[3];
        source.readBooleanArray(booleanArray);

        if (booleanArray[0])
        {
            setOutstandingBalance(null);
        }
        else
        {
            // Read only when the null flag is false, because writeToParcel skips the string for a
            // null balance.
            setOutstandingBalance(new BigDecimal(source.readString()));
        }
        setAcceptPayment(booleanArray[1]);
        setHasNewInfo(booleanArray[2]);

        try {
            // An empty string, written for a null type, makes valueOf throw
            // IllegalArgumentException, and the catch maps that back to null.
            _billingAccountType = BillingAccountType.valueOf(source.readString());
        }
        catch (IllegalArgumentException e)
        {
            _billingAccountType = null;
        }

        // These assign the fields directly rather than through setters, in the same order
        // writeToParcel wrote them: account, recent payment, plan, statement.
        _account = source.readParcelable(Account.class.getClassLoader());
        _recentPayment = source.readParcelable(RecentPayment.class.getClassLoader());
        _paymentPlan = source.readParcelable(PaymentPlan.class.getClassLoader());
        _recentStatement = source.readParcelable(Statement.class.getClassLoader());

        try
        {
            // An empty string, written for a null amount due, fails to parse, so _amountDue stays
            // null and getAmountToPay falls back to the plan or the balance.
            _amountDue = new BigDecimal(source.readString());
        }
        catch (NumberFormatException e)
        {

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the read order in the Parcel constructor; _acceptPayment is written
        // as stored, not as canAcceptPayment reports it.
        dest.writeBooleanArray(new boolean[]{_outstandingBalance == null, _acceptPayment, _hasNewInfo});
        if (_outstandingBalance != null) {
            dest.writeString(_outstandingBalance.toString());
        }
        dest.writeString(_billingAccountType == null ? "" : _billingAccountType.name());
        dest.writeParcelable(_account, flags);
        dest.writeParcelable(_recentPayment, flags);
        dest.writeParcelable(_paymentPlan, flags);
        dest.writeParcelable(_recentStatement, flags);
        dest.writeString(_amountDue != null ? _amountDue.toString() : "");
    }

	/**
	 * Entry point for the Parcelable framework; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<BillSummary> CREATOR = new Parcelable.Creator<BillSummary>()
    {

        @Override
        public BillSummary createFromParcel(Parcel source)
        {
            return new BillSummary(source);
        }

        @Override
        public BillSummary[] newArray(int size)
        {
            return new BillSummary[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();

        while (XmlUtil.checkParseLoop(parser, event, endTag))
        {
            String deeperTag;

            if (event == XmlPullParser.START_TAG)
            {
                // Lowercased with Locale.US so tag matching ignores case and device locale;
                // unknown tags are skipped.
                deeperTag = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch(deeperTag)
                {
                    case "outstandingbalance":
                        try
                        {
                            setOutstandingBalance(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException e)
                        {

                        }
                        break;
                    case "hasnewinfo":
                        setHasNewInfo(Boolean.valueOf(parser.nextText()));
                        break;
                    case "acceptpayment":
                        setAcceptPayment(Boolean.valueOf(parser.nextText()));
                        break;
                    case "billingaccounttype":
                        // Text goes through getEnum, so "1" gives HB, and unexpected text sets the
                        // type to null, replacing any earlier value.
                        setBillingAccountType(BillingAccountType.getEnum(parser.nextText()));
                        break;
                    case "recentpayment":
                        RecentPayment recentPayment = new RecentPayment();
                        recentPayment.parse(parser, "RecentPayment");
                        setRecentPayment(recentPayment);
                        break;
                    case "account":
                        Account account = new Account();
                        account.parse(parser, "Account");
                        setAccount(account);
                        break;

                    case "paymentplan":
                        PaymentPlan paymentPlan = new PaymentPlan();
                        paymentPlan.parse(parser, "PaymentPlan");
                        // A plan without a next payment due date is parsed but dropped, so any
                        // earlier plan stays and getAmountToPay cannot pick that plan's amount.
                        if (paymentPlan.getNextPaymentDueDate() != null) {
                            setPaymentPlan(paymentPlan);
                        }
                        break;

                    case "recentstatement":
                        Statement statement = new Statement();
                        // Parsed with the RecentStatement end tag and kept only when it has a
                        // date; an undated statement leaves the previous one in place.
                        statement.parse(parser, "RecentStatement");
                        if (statement.getDate() != null) {
                            setRecentStatement(statement);
                        }
                        break;

                    case "amountdue":
                        try
                        {
                            // Non-numeric text is ignored, leaving the previous amount due in
                            // place.
                            setAmountDue(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException e)
                        {

                        }
                        break;
                }
            }

            event = parser.next();
        }
    }
}
