/*
 * Holds copay details for an appointment read from XML: amounts as BigDecimal and several yes/no
 * flags. parse matches lowercased element names, reading flags with Boolean.valueOf and amounts
 * with the BigDecimal constructor, and leaves an amount null when its text does not parse.
 * Parceling covers only the ask-patient, enable-payment and authorized flags and the amount. The
 * paid flag and the other three amounts therefore come back at their defaults when an instance is
 * rebuilt through CREATOR.
 */
package epic.mychart.android.library.appointments.Models;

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
 * Model class for Copay data in xml
 */
public class Copay implements IParcelable {

    /**
     * Null means no parseable amount was supplied; the parcel code encodes this case with its own
     * flag.
     */
    private BigDecimal amount;
    private boolean askPatient;
    private boolean enablePayment;
    private boolean authorized;
    private BigDecimal amountPaid;
    private boolean isPaid;
    private BigDecimal prepayAmount;
    private BigDecimal amountDiscountedRaw;

    @Override
    public void parse(XmlPullParser xpp, String destinationXmlTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while(XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag)){
            if(eventType == XmlPullParser.START_TAG){
                // Lowercased with Locale.US so element names match the lowercase literals below
                // regardless of case.
                String name = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if(name.equals("amount")){
                    try {
                        // BigDecimal keeps the exact decimal text, so 25.00 stays 25.00 with scale
                        // 2; empty or non-numeric text throws NumberFormatException, caught here,
                        // leaving the field as it was.
                        setAmount(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // if there is no amount, we don't care. This is a warning
                    }
                } else if(name.equals("askpatient")){
                    // Boolean.valueOf gives true only for the text true in any letter case; any
                    // other text, including empty, gives false.
                    setAskPatient(Boolean.valueOf(xpp.nextText()));
                } else if(name.equals("enablepayment")){
                    setEnablePayment(Boolean.valueOf(xpp.nextText()));
                } else if(name.equals("authorized")){
                    setAuthorized(Boolean.valueOf(xpp.nextText()));
                } else if(name.equals("ispaid")){
                    setPaid(Boolean.valueOf(xpp.nextText()));
                } else if (name.equals("amountpaid")){
                    try{
                        setAmountPaid(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e){
                        // if there is no amount, we don't care. This is a warning
                    }
                } else if (name.equals("prepayamount")){
                    try{
                        setPrepayAmount(new BigDecimal(xpp.nextText()));
                    } catch(NumberFormatException e){
                        // if there is no amount, we don't care, this is a warning
                    }
                } else if(name.equals("amountdiscountedraw")){
                    try{
                        setAmountDiscountedRaw(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e){
                        // if there is no amount, we don't care, this is a warning
                    }
                }
            }
            eventType = xpp.next();
        }
    }

    public Copay(){

    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isAskPatient() {
        return askPatient;
    }

    public void setAskPatient(boolean askPatient) {
        this.askPatient = askPatient;
    }

    public boolean isEnablePayment() {
        return enablePayment;
    }

    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(BigDecimal amountPaid) {
        this.amountPaid = amountPaid;
    }

    public boolean getIsPaid() {
        return isPaid;
    }

    /**
     * Takes a Boolean and unboxes it; Boolean.valueOf never yields null, so the value parse passes
     * always unboxes.
     */
    public void setPaid(Boolean paid) {
        isPaid = paid;
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(BigDecimal prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public BigDecimal getAmountDiscountedRaw() {
        return amountDiscountedRaw;
    }

    public void setAmountDiscountedRaw(BigDecimal amountDiscountedRaw) {
        this.amountDiscountedRaw = amountDiscountedRaw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fourth entry records whether amount is null, telling the reader whether a string
        // follows. Example: an amount of 12.50 writes false there and then the string 12.50.
        dest.writeBooleanArray(new boolean[] { this.askPatient, this.enablePayment, this.authorized, this.amount == null });

        if(this.amount != null){
            dest.writeString(this.amount.toString());
        }
    }

    public Copay(Parcel in) {
        // Length must be 4 to match the array the writer sends, since readBooleanArray requires
        // equal lengths.
        boolean[] booleans = new boolean[4];
        in.readBooleanArray(booleans);
        setAskPatient(booleans[0]);
        setEnablePayment(booleans[1]);
        setAuthorized(booleans[2]);
        boolean amtNull = booleans[3];
        if(amtNull){
            setAmount(null);
        }
        else{
            // Reached only when the writer marked amount non-null, so the next value in the parcel
            // is its string form.
            setAmount(new BigDecimal(in.readString()));
        }
    }

    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay(in);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };
}
