/*
 * Models one past payment with a date, amount, source, description and reference, built from XML
 * by parse or from a Parcel. The Parcel layout is three strings, then a two-element boolean array
 * that flags a null date and a null amount. After that come the date as epoch milliseconds and the
 * amount as a string, each only when it is non-null. The Parcel constructor reads back in exactly
 * that order. parse converts date text under a semaphore shared by every instance, so only one
 * thread at a time runs that conversion.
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

public class RecentPayment implements IParcelable
{

    private Date paymentDate;
    private BigDecimal paymentAmount;
    private String paymentSource;
    private String paymentDescription;
    private String paymentReference;
    /**
     * Static and holding a single permit, so date parsing is serialized across all RecentPayment
     * instances and threads.
     */
    private static Semaphore semaphore = new Semaphore(1);


    public static final Parcelable.Creator<RecentPayment> CREATOR = new Parcelable.Creator<RecentPayment>() {

        @Override
        public RecentPayment createFromParcel(Parcel parcel) {
            return new RecentPayment(parcel);
        }

        @Override
        public RecentPayment[] newArray(int size) {
            return new RecentPayment[size];
        }
    };

    public RecentPayment(){

    }

    public RecentPayment(Parcel parcel){
        setPaymentSource(parcel.readString());
        setPaymentDescription(parcel.readString());
        setPaymentReference(parcel.readString());
        // The flags are read before the optional values because they decide whether a long and a
        // string follow. The array length must match the 2 that was written.
        boolean [] null_map = new boolean[2];
        parcel.readBooleanArray(null_map);
        if (null_map[0]) {
            setPaymentDate(null);
        } else {
            setPaymentDate(new Date(parcel.readLong()));
        }

        if (null_map[1]) {
            setPaymentAmount(null);
        } else {
            // Rebuilt from the toString form written below, so a value such as 12.50 keeps its
            // scale of 2.
            setPaymentAmount(new BigDecimal(parcel.readString()));
        }


    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPaymentSource());
        dest.writeString(getPaymentDescription());
        dest.writeString(getPaymentReference());
        boolean [] null_map = new boolean[2];
        // Index 0 flags a null date and index 1 a null amount; the constructor reads them in the
        // same positions.
        null_map[0] = getPaymentDate() == null ;
        null_map[1] = getPaymentAmount() == null;
        dest.writeBooleanArray(null_map);
        if (getPaymentDate() != null) {
            // Stored as milliseconds since the epoch, the same resolution Date holds, so the round
            // trip is exact.
            dest.writeLong(getPaymentDate().getTime());
        }
        if (getPaymentAmount() != null) {
            dest.writeString(getPaymentAmount().toString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void parse(XmlPullParser xmlPullParser, String s) throws XmlPullParserException, IOException {
        int eventType = xmlPullParser.next();
        while (XmlUtil.checkParseLoop(xmlPullParser, eventType, s))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tags are matched on the lowercased local name, so Amount, amount and a
                // namespaced amount are treated alike.
                String tag = XmlUtil.getElementNameWithoutNamespace(xmlPullParser).toLowerCase(Locale.US);

                if (tag.equals("amount"))
                {
                    try
                    {
                        setPaymentAmount(new BigDecimal(xmlPullParser.nextText()));
                    }
                    catch(NumberFormatException ex)
                    {
                        //The payment amount wasn't numeric; leave it unchanged
                    }
                }
                else if (tag.equals("date"))
                {
                    // acquireUninterruptibly waits even if the thread is interrupted. The finally
                    // block gives the permit back if nextText or stringToDate throws, so later
                    // parses do not block forever.
                    semaphore.acquireUninterruptibly();
                    try
                    {
                        setPaymentDate(DateUtil.stringToDate(xmlPullParser.nextText()));
                    }
                    finally
                    {
                        semaphore.release();
                    }
                }
                else if (tag.equals("source"))
                {
                    setPaymentSource(xmlPullParser.nextText());
                }
                else if (tag.equals("description"))
                {
                    setPaymentDescription(xmlPullParser.nextText());
                }
                else if (tag.equals("reference"))
                {
                    setPaymentReference(xmlPullParser.nextText());
                }
            }
            // Advances past the current event, including the end tag that nextText leaves the
            // parser on.
            eventType = xmlPullParser.next();
        }
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentSource() {
        return paymentSource;
    }

    public void setPaymentSource(String paymentSource) {
        this.paymentSource = paymentSource;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }






}
