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
 * Class storing information of a payment plan.
 *
 */
public class PaymentPlan implements IParcelable {

    private boolean isOverdue;
    private BigDecimal amountDue;
    private BigDecimal totalDue;
    private BigDecimal overdueAmount;
    private int duration;
    private Date nextPaymentDueDate;

    // Serializes date parsing, which is not thread safe.
    private static Semaphore semaphore = new Semaphore(1);

    public static final Parcelable.Creator<PaymentPlan> CREATOR = new Parcelable.Creator<PaymentPlan>(){
        @Override
        public PaymentPlan createFromParcel(Parcel paymentplan) {
            return new PaymentPlan(paymentplan);
        }

        @Override
        public PaymentPlan[] newArray(int size) {
            return new PaymentPlan[size];
        }
    };
    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paymentplan, int flags) {
        // Index 0 holds the overdue value. Indexes 1 to 4 mark null for the due date, amountDue,
        // totalDue and overdueAmount. The writes below must stay in this order, because the Parcel
        // constructor reads them back in the same sequence.
        boolean[] flagsarray = {isOverdue(), getNextPaymentDueDate() == null, amountDue == null, totalDue == null, overdueAmount == null};
        paymentplan.writeBooleanArray(flagsarray);
        if(!flagsarray[1]) {
            paymentplan.writeLong(getNextPaymentDueDate().getTime());
        }
        if(!flagsarray[2]) {
            // Amounts are written as strings so the exact value and scale survive, e.g. "10.50"
            // comes back with scale 2.
            paymentplan.writeString(amountDue.toString());
        }
        if(!flagsarray[3]) {
            paymentplan.writeString(totalDue.toString());
        }
        if(!flagsarray[4]) {
            paymentplan.writeString(overdueAmount.toString());
        }
        paymentplan.writeInt(duration);
    }
    /**
     * Constructor
     */
    public PaymentPlan() {

    }

    /**
     * Constructor
     */
    public PaymentPlan(Parcel paymentplan){
        // The length must equal the five flags the writer stores, or readBooleanArray throws.
        boolean[] flags = new boolean[5];
        paymentplan.readBooleanArray(flags);
        setOverdue(flags[0]);
        // A null marker means no value was written for that field, so its read is skipped to keep
        // later reads aligned.
        if(flags[1]) {
            nextPaymentDueDate = null;
        } else {
            nextPaymentDueDate = new Date(paymentplan.readLong());
        }
        if(flags[2]){
            setAmountDue(null);
        } else {
            setAmountDue(new BigDecimal(paymentplan.readString()));
        }
        if(flags[3]){
            setTotalDue(null);
        } else {
            setTotalDue(new BigDecimal(paymentplan.readString()));
        }
        if(flags[4]) {
            setOverdueAmount(null);
        } else {
            setOverdueAmount(new BigDecimal(paymentplan.readString()));
        }

        setDuration(paymentplan.readInt());
    }

    /**
     * Parses the payment plan.  Stops at the end tag.
     *
     * @param parser An XmlPullParser to use in parsing the payment plan.
     * @param endTag The end tag that signifies the end of the payment plan node.
     */
    @Override
    public void parse (XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Reading begins at the event after the plan's start tag and stops when checkParseLoop
        // reaches endTag.
        int event = parser.next();
        while (XmlUtil.checkParseLoop(parser, event,endTag))  {
            if (event == XmlPullParser.START_TAG) {
                // Names are stripped of namespace and lower-cased with Locale.US, so "AmountDue"
                // and "amountdue" match the same branch.
                String tag_name = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                if (tag_name.equals("amountdue")) {
                    try {
                        setAmountDue(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException ignored) {}
                }
                else if (tag_name.equals("totaldue")) {
                    try {
                        setTotalDue(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException ignored) {}
                }
                else if (tag_name.equals("overdueamount")) {
                    try {
                        setOverdueAmount(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException ignored) {}
                }
                else if (tag_name.equals("nextpaymentduedate")) {
                    semaphore.acquireUninterruptibly();
                    try {
                        setNextPaymentDueDate(DateUtil.stringToDate(parser.nextText()));
                    } finally {
                        semaphore.release();
                    }
                }
                else if (tag_name.equals("duration")) {
                    try {
                        setDuration(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException ignored) {}
                }
                else if (tag_name.equals("isoverdue")) {
                    // Boolean.valueOf yields true only for "true" in any case. Any other text,
                    // including an empty element, yields false.
                    setOverdue(Boolean.valueOf(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    /*
    Getters and Setters.
     */

    public boolean isOverdue() {
        return isOverdue;
    }

    public void setOverdue(boolean overdue) {
        isOverdue = overdue;
    }

    /**
     * Returns the amount this payment is due.
     *
     * @return The amount this payment is due.
     */
    public BigDecimal getAmountDue() {
        return amountDue;
    }

    /**
     * Returns if the payment plan has a positive amount due.
     *
     * @return if the payment plan has a positive amount due.
     */
    public boolean hasPositiveAmountDue() {
        // Null, zero and negative amounts all count as not positive.
        BigDecimal currentAmount = getAmountDue();

        if (currentAmount == null) {
            return false;
        }

        // compareTo ignores scale, so "0.00" counts as zero and is not positive.
        return getAmountDue().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Sets the amount this payment is due.
     *
     * @param amountDue The amount this payment is due.
     */
    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    /**
     * Returns the total amount this payment is due.
     *
     * @return The total amount this payment is due.
     */
    public BigDecimal getTotalDue() {
        return totalDue;
    }

    /**
     * Sets the total amount this payment is due.
     *
     * @param totalDue The total amount this payment is due.
     */
    public void setTotalDue(BigDecimal totalDue) {
        this.totalDue = totalDue;
    }

    /**
     * Returns the duration of this payment plan.
     *
     * @return The duration of this payment plan.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Sets the duration of this payment plan.
     *
     * @param duration The duration of this payment plan.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Gets the date of the next payment.
     *
     * @return The date.
     */
    public Date getNextPaymentDueDate() {
        return nextPaymentDueDate;
    }

    /**
     * Sets the date of the next payment.
     *
     * @param nextPaymentDueDate The date.
     */
    public void setNextPaymentDueDate(Date nextPaymentDueDate) {
        this.nextPaymentDueDate = nextPaymentDueDate;
    }

    /**
     * Returns the overdue amount of this payment plan.
     *
     * @return The overdue amount of this payment plan.
     */
    public BigDecimal getOverdueAmount() {
        return overdueAmount;
    }

    /**
     * Sets the overdue amount of this payment plan.
     *
     * @param overdueAmount The overdue amount of this payment plan.
     */
    public void setOverdueAmount(BigDecimal overdueAmount) {
        this.overdueAmount = overdueAmount;
    }
}
