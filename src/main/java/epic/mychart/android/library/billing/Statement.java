/*
 * Holds one billing statement's balance, date, viewed flag, bill number, image path, service area,
 * account type and account id, filled either by parse from XML or by the Parcel constructor.
 * writeToParcel and the Parcel constructor must stay in step: three booleans (viewed, date is
 * null, balance is null), then the date as epoch millis and the balance as a string only when
 * present, then three strings, the account type as an int, and the account id. The recent
 * statements screen reads the first statement's account id and type, and marks a statement viewed
 * after the PDF screen reports success.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A representation of a single statement.
 */
public class Statement implements IParcelable
{    
    private BigDecimal balance; 
    private Date date; 
    private boolean isViewed;
    private String billNumber;
    private String imagePath;
    private String serviceAreaName;
    private BillSummary.BillingAccountType accountType;
    private String accountId;
    /**
     * Shared by every Statement instance, so at most one thread at a time runs the date conversion
     * in parse, whichever statement it is filling.
     */
    private static Semaphore semaphore = new Semaphore(1);

    /**
     * Creates a new statement with default values.
     */
    public Statement() {}
    
    /**
     * Rebuilds a statement in the exact read order used by writeToParcel; reading out of order
     * would shift every later value. Example: flags {false, true, false} mean not viewed, no date
     * and a balance present, so no long is read and the next string becomes the balance.
     */
    public Statement(Parcel in)
    {
        // read the viewed flag and which values are null
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);
        
        setViewed(booleans[0]);
        
        if (booleans[1]) {
            setDate(null);
        } else {
            setDate(new Date(in.readLong()));
        }

        if (booleans[2]) {
            setBalance(null);
        } else {
            setBalance(new BigDecimal(in.readString()));
        }

        setBillNumber(in.readString());
        setImagePath(in.readString());
        setServiceAreaName(in.readString());

        // The type travels as its int value and is turned back into an enum through its string
        // form; a statement written with no type carries -1 here.
        setAccountType(BillSummary.BillingAccountType.getEnum(String.valueOf(in.readInt())));
        setAccountId(in.readString());


    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // varying multiple boolean to write to parcel
        dest.writeBooleanArray( new boolean[] {isViewed, date == null, balance == null} );
        
        // The date and balance are written only when present; the null flags written just before
        // tell the reader whether to expect them.
        if (date != null) dest.writeLong(date.getTime());
        if (balance != null) dest.writeString(balance.toString());
        dest.writeString(billNumber);
        dest.writeString(imagePath);
        dest.writeString(serviceAreaName);
        if(accountType != null)
            dest.writeInt(accountType.getValue());
        else //Handle if for some reason the requested type was not found
            dest.writeInt(-1);
        dest.writeString(accountId);
    }

    public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator<Statement>()
    {
        @Override
        public Statement createFromParcel(Parcel in)
        {
            return new Statement(in);
        }

        @Override
        public Statement[] newArray(int size)
        {
            return new Statement[size];
        }
    };
    
    /**
     * Reads child elements until checkParseLoop ends the loop, matching tag names in any letter
     * case after the namespace prefix is removed; tags not listed are skipped and leave fields
     * unchanged.
     */
    @Override
    public void parse(XmlPullParser xpp, String namespace)
            throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                switch (tagName)
                {
                    case "balance":
                    {
                        try
                        {
                            // A balance that is not a valid decimal, such as blank text, throws
                            // NumberFormatException and leaves the previous balance in place,
                            // which is null on a new statement.
                            setBalance(new BigDecimal(xpp.nextText()));
                        }
                        catch (NumberFormatException nfe)
                        {
                            // an invalid or blank balance is ignored
                        }
                        break;
                    }
                    case "date":
                    {
                        // acquireUninterruptibly keeps waiting even if the thread is interrupted,
                        // and the finally block releases the permit even when nextText or the
                        // conversion throws.
                        semaphore.acquireUninterruptibly();
                        try
                        {
                            setDate(DateUtil.stringToDate(xpp.nextText()));
                        }
                        finally
                        {
                            semaphore.release();
                        }
                        break;
                    }
                    case "isviewed":
                        // Boolean.valueOf yields true only for the text true in any letter case;
                        // any other text, including empty, gives false.
                        setViewed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "billnumber":
                        setBillNumber(xpp.nextText());
                        break;
                    case "imagepath":
                        setImagePath(xpp.nextText());
                        break;
                    case "serviceareaname":
                        setServiceAreaName(xpp.nextText());
                        break;
                    case "accounttype":
                        setAccountType(BillSummary.BillingAccountType.getEnum(xpp.nextText()));
                        break;
                    case "accountid":
                        setAccountId(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
    }
    
    public BigDecimal getBalance() {
        return balance;
    }
    
    /**
     * A null balance counts as not positive; compareTo ignores scale, so 0.00 gives false and
     * 12.50 gives true.
     */
    public boolean hasPositiveBalance() {
        if(getBalance() == null){
            return false;
        }
        return getBalance().compareTo(BigDecimal.ZERO) > 0;
    }

    private void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Date getDate() {
        return date;
    }

    private void setDate(Date date) {
        this.date = date;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean isViewed) {
        this.isViewed = isViewed;
    }
    
    public String getBillNumber() {
        return billNumber;
    }

    private void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getServiceAreaName() {
        return serviceAreaName;
    }

    private void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }

    public BillSummary.BillingAccountType getAccountType() {
        return accountType;
    }

    private void setAccountType(BillSummary.BillingAccountType accountType)
    {
        this.accountType = accountType;
    }

    private void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getAccountId()
    {
        return accountId;
    }
}
