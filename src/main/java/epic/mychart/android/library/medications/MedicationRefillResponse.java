/*
 * Holds the result of a medication refill request, filled either by parse from XML or rebuilt from
 * a Parcel so it can pass between Android components. The parse method walks the child elements of
 * the response, matching names case-insensitively, and fills a status string, a shadow flag, two
 * medication lists and an optional payment response. After parse both lists are non-null, even
 * when their elements are absent. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, because a Parcel is read back in exactly the order it was written.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object model for info returned when a user requests a medication refill.
 */
public class MedicationRefillResponse implements IParcelable
{
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        // The boolean is written as a one-element array, so the constructor must read it back into
        // an array of length 1.
        dest.writeBooleanArray(new boolean[] { onShadow });
        dest.writeParcelable(getPaymentResponse(), flags);
        dest.writeList(RARMedications);
        dest.writeList(refilledMedications);
    }

    public static final Parcelable.Creator<MedicationRefillResponse> CREATOR
            = new Parcelable.Creator<MedicationRefillResponse>() {
        public MedicationRefillResponse createFromParcel(Parcel in) {
            return new MedicationRefillResponse(in);
        }

        public MedicationRefillResponse[] newArray(int size) {
            return new MedicationRefillResponse[size];
        }
    };

    public MedicationRefillResponse()
    {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: status, flag, payment, RAR list,
     * then refilled list. Reordering either method corrupts every field after the change.
     */
    public MedicationRefillResponse(Parcel in) {
        status = in.readString();
        boolean[] onShadowArray = new boolean[1];
        in.readBooleanArray(onShadowArray);
        setOnShadow(onShadowArray[0]);
        paymentResponse = in.readParcelable(PaymentResponse.class.getClassLoader());
        // Each list is created before readList, since readList fills a list the caller provides.
        RARMedications = new ArrayList<>();
        in.readList(RARMedications, Medication.class.getClassLoader());
        refilledMedications = new ArrayList<>();
        in.readList(refilledMedications, Medication.class.getClassLoader());
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOnShadow() {
        return onShadow;
    }

    public void setOnShadow(boolean onShadow) {
        this.onShadow = onShadow;
    }


    public ArrayList<Medication> getRefilledMedications()
    {
        return refilledMedications;
    }

    public void setRefilledMedications(ArrayList<Medication> refilledMedications)
    {
        this.refilledMedications = refilledMedications;
    }

    public ArrayList<Medication> getRARMedications()
    {
        return RARMedications;
    }

    public void setRARMedications(ArrayList<Medication> RARMedications)
    {
        this.RARMedications = RARMedications;
    }

    private String status;
    private boolean onShadow;
    private ArrayList<Medication> refilledMedications;
    private ArrayList<Medication> RARMedications;
    /**
     * Stays null unless a paymentresponse element was parsed or a setter supplied one.
     */
    private PaymentResponse paymentResponse;

    @Override
    public void parse(XmlPullParser xpp, String tagName) throws XmlPullParserException, IOException {
        String elementName;
        // Moves past the opening tag first, then loops until XmlUtil.checkParseLoop, given
        // tagName, reports the end of this element.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, tagName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Names are lowercased with Locale.US so that "OnShadow" and "onshadow" both
                // match, regardless of the device locale's case rules.
                elementName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if (elementName.equals("status")) {
                    setStatus(xpp.nextText());
                } else if (elementName.equals("onshadow")) {
                    // Boolean.parseBoolean gives true only for "true" in any case. "1", "yes" or
                    // empty text all give false.
                    setOnShadow(Boolean.parseBoolean(xpp.nextText()));
                } else if (elementName.equals("refilledmedications")) {
                    // Both lists use "RefillMedication" as the item element. Only the closing
                    // element name passed in differs between the two calls.
                    refilledMedications = XmlUtil.parseList(xpp,
                                                        "RefillMedication",
                                                        "RefilledMedications",
                                                        Medication.class).getObjectList();
                } else if (elementName.equals("rarmedications")) {
                    RARMedications = XmlUtil.parseList(xpp,
                                                   "RefillMedication",
                                                   "RARMedications",
                                                   Medication.class).getObjectList();
                } else if (elementName.equals("paymentresponse")) {
                    PaymentResponse payment = new PaymentResponse();
                    payment.parse(xpp, "PaymentResponse");
                    // A payment response with no result code gets Undefined, so code reading it
                    // later finds a non-null result code.
                    if (payment.getResultCode() == null) {
                        payment.setResultCode(PaymentResponse.ResultStatus.Undefined);
                    }

                    setPaymentResponse(payment);
                }
            }
            eventType = xpp.next();
        }

        // Absent list elements leave the lists null during the loop. Here they become empty lists,
        // while status and paymentResponse may still be null.
        if (refilledMedications == null) {
            refilledMedications = new ArrayList<>();
        }
        if (RARMedications == null) {
            RARMedications = new ArrayList<>();
        }
    }

    public PaymentResponse getPaymentResponse()
    {
        return paymentResponse;
    }

    public void setPaymentResponse(PaymentResponse paymentResponse)
    {
        this.paymentResponse = paymentResponse;
    }
}
