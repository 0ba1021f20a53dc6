/*
 * Holds a refill payment summary: a list of per-order MedRefillOrder entries, a total estimated
 * price, a total pre-authorization amount and whether a payment gateway is configured. parse walks
 * the XML the way MedRefillOrder does and hands the list element to XmlUtil.parseParcelableList,
 * which yields MedRefillOrder objects. The object is Parcelable. writeToParcel and the Parcel
 * constructor share a fixed order: a flag array, the two optional totals as strings, then the
 * order list.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillPaymentInfoResponse implements IParcelable {

    /**
     * Null on a new object until parse or the setter supplies a list. After a parcel round trip it
     * is never null: a null written list comes back empty, because the constructor creates the
     * list before readList.
     */
    private ArrayList<MedRefillOrder> medRefillOrderList;
    private BigDecimal totalEstimatedPrice;
    private BigDecimal totalPreAuthorizationAmount;
    private boolean gatewayConfigured;

    public ArrayList<MedRefillOrder> getMedRefillOrderList() {
        return medRefillOrderList;
    }

    public void setMedRefillOrderList(ArrayList<MedRefillOrder> medRefillOrderList) {
        this.medRefillOrderList = medRefillOrderList;
    }

    public BigDecimal getTotalEstimatedPrice() {
        return totalEstimatedPrice;
    }

    public void setTotalEstimatedPrice(BigDecimal totalEstimatedPrice) {
        this.totalEstimatedPrice = totalEstimatedPrice;
    }

    public BigDecimal getTotalPreAuthorizationAmount() {
        return totalPreAuthorizationAmount;
    }

    public void setTotalPreAuthorizationAmount(BigDecimal totalPreAuthorizationAmount) {
        this.totalPreAuthorizationAmount = totalPreAuthorizationAmount;
    }

    public boolean isGatewayConfigured() {
        return gatewayConfigured;
    }

    public void setGatewayConfigured(boolean gatewayConfigured) {
        this.gatewayConfigured = gatewayConfigured;
    }

    @Override
    public void parse(XmlPullParser xml, String graphName) throws XmlPullParserException, IOException {

        int event = xml.next();
        while (XmlUtil.checkParseLoop(xml, event, graphName)) {
            if (event == XmlPullParser.START_TAG) {
                String elementName = XmlUtil.getElementNameWithoutNamespace(xml).toLowerCase(Locale.US);

                if (elementName.equals("medicationsrefillpaymentinformation")) {
                    // The lowercase match finds the list element. The helper is given the item and
                    // list element names in their original case and builds one MedRefillOrder per
                    // item.
                    setMedRefillOrderList(XmlUtil.parseParcelableList(xml, "MedicationRefillPaymentInformation", "MedicationsRefillPaymentInformation", MedRefillOrder.class).getObjectList());
                }
                else if (elementName.equals("gatewayconfigured")) {
                    // True only for the text "true" in any case; anything else, including an empty
                    // value, gives false.
                    setGatewayConfigured(Boolean.valueOf(xml.nextText()));
                }
                else if (elementName.equals("totalestimatedprice")) {
                    // A non-numeric total leaves the field unchanged (null on a new object), and
                    // parsing continues.
                    try {
                        setTotalEstimatedPrice(new BigDecimal(xml.nextText()));
                    }
                    catch (NumberFormatException e) {
                    }
                }
                else if (elementName.equals("totalpreauthorizationamount")) {
                    // Same handling for the pre-authorization total.
                    try {
                        setTotalPreAuthorizationAmount(new BigDecimal(xml.nextText()));
                    }
                    catch (NumberFormatException e) {
                    }
                }
            }
            event = xml.next();
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag order is gatewayConfigured, then whether each total is null. The constructor reads
        // them by index in this order.
        dest.writeBooleanArray(new boolean[]{gatewayConfigured, totalEstimatedPrice == null, totalPreAuthorizationAmount == null});

        // The totals are written as strings, and only when non-null, so their scale is preserved.
        if (totalEstimatedPrice != null) {
            dest.writeString(totalEstimatedPrice.toString());
        }
        if (totalPreAuthorizationAmount != null) {
            dest.writeString(totalPreAuthorizationAmount.toString());
        }

        // Written last, so it must be read after both optional totals.
        dest.writeList(medRefillOrderList);
    }

    public MedRefillPaymentInfoResponse() {}

    public MedRefillPaymentInfoResponse(Parcel in) {
        boolean[] nulls = new boolean[3];
        // Three flags, matching the written array's length.
        in.readBooleanArray(nulls);

        setGatewayConfigured(nulls[0]);

        if (nulls[1]) {
            setTotalEstimatedPrice(null);
        }
        else {
            setTotalEstimatedPrice(new BigDecimal(in.readString()));
        }

        if (nulls[2]) {
            setTotalPreAuthorizationAmount(null);
        }
        else {
            setTotalPreAuthorizationAmount(new BigDecimal(in.readString()));
        }

        medRefillOrderList = new ArrayList<MedRefillOrder>();
        // MedRefillOrder's class loader lets each parcelled order be recreated through its
        // CREATOR.
        in.readList(medRefillOrderList, MedRefillOrder.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MedRefillPaymentInfoResponse> CREATOR = new Parcelable.Creator<MedRefillPaymentInfoResponse>() {
        @Override
        public MedRefillPaymentInfoResponse createFromParcel(Parcel source) {
            return new MedRefillPaymentInfoResponse(source);
        }

        @Override
        public MedRefillPaymentInfoResponse[] newArray(int size) {
            return new MedRefillPaymentInfoResponse[size];
        }
    };
}
