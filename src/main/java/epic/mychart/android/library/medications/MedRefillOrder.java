/*
 * Holds one medication order's payment data: order ID, estimated price, pre-authorization amount
 * and whether it can be ordered. parse fills it from XML, and it is carried between Android
 * components as a Parcelable. parse reads child elements, matching names case-insensitively, while
 * XmlUtil.checkParseLoop allows it for graphName. writeToParcel and the Parcel constructor must
 * stay in step: a three-flag boolean array, then the ID, then each amount as a string only when it
 * is non-null.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillOrder implements IParcelable {

    private String orderID;
    private BigDecimal estimatedPrice;
    private BigDecimal preAuthorizationAmount;
    private boolean canOrder;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public BigDecimal getEstimatedPrice() {
        return estimatedPrice;
    }

    public void setEstimatedPrice(BigDecimal estimatedPrice) {
        this.estimatedPrice = estimatedPrice;
    }

    public BigDecimal getPreAuthorizationAmount() {
        return preAuthorizationAmount;
    }

    public void setPreAuthorizationAmount(BigDecimal preAuthorizationAmount) {
        this.preAuthorizationAmount = preAuthorizationAmount;
    }

    public boolean isCanOrder() {
        return canOrder;
    }

    public void setCanOrder(boolean canOrder) {
        this.canOrder = canOrder;
    }

    @Override
    public void parse(XmlPullParser xml, String graphName) throws XmlPullParserException, IOException {

        // The first event is read before the loop test, and each pass reads the next one at its
        // end.
        int event = xml.next();
        while (XmlUtil.checkParseLoop(xml, event, graphName)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps the matching independent of the device locale.
                String elementName = XmlUtil.getElementNameWithoutNamespace(xml).toLowerCase(Locale.US);

                if (elementName.equals("orderid")) {
                    setOrderID(xml.nextText());
                }
                else if (elementName.equals("estimatedprice")) {
                    // Text such as "12.50" becomes the BigDecimal 12.50. Non-numeric text throws
                    // NumberFormatException, which is caught, so the price keeps its earlier value
                    // (null on a new object) and parsing continues.
                    try {
                        setEstimatedPrice(new BigDecimal(xml.nextText()));
                    }
                    catch (NumberFormatException e) {
                    }
                }
                else if (elementName.equals("preauthorizationamount")) {
                    try {
                        setPreAuthorizationAmount(new BigDecimal(xml.nextText()));
                    }
                    catch (NumberFormatException e) {
                    }
                }
                else if (elementName.equals("canorder")) {
                    // Boolean.valueOf gives true only for "true" in any case; any other text, "1"
                    // included, gives false.
                    setCanOrder(Boolean.valueOf(xml.nextText()));
                }
            }

            event = xml.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag order is canOrder, then whether estimatedPrice is null, then whether
        // preAuthorizationAmount is null. canOrder travels inside this array instead of as a
        // separate write.
        dest.writeBooleanArray(new boolean[] {canOrder, estimatedPrice == null, preAuthorizationAmount == null});

        dest.writeString(orderID);
        if (estimatedPrice != null) {
            // BigDecimal.toString keeps the scale, so "12.50" comes back as 12.50 after reading.
            dest.writeString(estimatedPrice.toString());
        }
        if (preAuthorizationAmount != null) {
            dest.writeString(preAuthorizationAmount.toString());
        }
    }

    public MedRefillOrder() {
    }

    public MedRefillOrder(Parcel in) {
        // The array length must equal the written array's length of three.
        boolean[] nulls = new boolean[3];
        in.readBooleanArray(nulls);

        setCanOrder(nulls[0]);
        setOrderID(in.readString());
        // A string is read only when its flag says the value was written, in the same order as
        // writeToParcel.
        if (nulls[1]) {
            setEstimatedPrice(null);
        }
        else {
            setEstimatedPrice(new BigDecimal(in.readString()));
        }
        if (nulls[2]) {
            setPreAuthorizationAmount(null);
        }
        else {
            setPreAuthorizationAmount(new BigDecimal(in.readString()));
        }
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MedRefillOrder> CREATOR = new Parcelable.Creator<MedRefillOrder>() {
        @Override
        public MedRefillOrder createFromParcel(Parcel source) {
            return new MedRefillOrder(source);
        }

        @Override
        public MedRefillOrder[] newArray(int size) {
            return new MedRefillOrder[size];
        }
    };
}
