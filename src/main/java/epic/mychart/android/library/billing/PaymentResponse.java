/*
 * Holds the result of a payment call and fills it either from a server XML response through parse
 * or from an Android Parcel. parse walks the children of the given parent tag and matches names
 * without namespace and without case. It maps each known name to a slot number, then hands that
 * slot's text to a setter. The nested StoreCardResponse element is passed to
 * parseStoreCardResponse, which reads only its ResultCode. ResultStatus turns the server's integer
 * codes into enum constants and falls back to Undefined. writeToParcel and the Parcel constructor
 * must stay in the same order: four strings, then two ints.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentResponse implements IParcelable
{
    private String paymentAmount;
    private String authorizationCode;
    private String transactionId;
    private String resultMessage;
    private ResultStatus resultCode;
    /**
     * Stays 0 when the response has no StoreCardResponse element or its ResultCode is not numeric.
     */
    private int storeCardResponseCode;

    /**
     * Each constant carries the numeric code used on the wire and in Parcels. The codes 101 and
     * 102 report a payment that succeeded while a follow-up step did not.
     */
    public enum ResultStatus {
        Undefined(0),
        Success(1),
        Declined(2),
        SuccessButFailedToPostToCache(101),
        SuccessButFailedToSaveCreditCard(102);
        private int value;

        ResultStatus(int value) {
            this.value = value;
        }

        /**
         * Text that is not an integer yields Undefined; Integer.valueOf throws
         * NumberFormatException for null as well. For example "2" gives Declined, while "abc" or
         * null gives Undefined.
         */
        public static ResultStatus getEnum(String value) {
            try {
                int valInt = Integer.valueOf(value);
                return getEnum(valInt);
            } catch (NumberFormatException ex) {
                return Undefined;
            }
        }

        /**
         * Linear search over all constants comparing codes, so an unlisted code such as 5 gives
         * Undefined rather than an exception.
         */
        public static ResultStatus getEnum(int value) {
            for (ResultStatus v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return Undefined;
        }
        public int getValue() {
            return value;
        }
    }

    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>(){
        @Override
        public PaymentResponse createFromParcel(Parcel parcel) {
            return new PaymentResponse(parcel);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };

    public PaymentResponse(){

    }

    public PaymentResponse(Parcel parcel){

        setPaymentAmount(parcel.readString());
        setAuthorizationCode(parcel.readString());
        setTransactionId(parcel.readString());
        setResultMessage(parcel.readString());
        // The int is converted back to a constant, so a null result code that was written as 0
        // comes back as Undefined rather than null.
        setResultCode(ResultStatus.getEnum(parcel.readInt()));
        setStoreCardResponse(parcel.readInt());

    }


    @Override
    public void writeToParcel(Parcel dest, int arg1){
        dest.writeString(getPaymentAmount());
        dest.writeString(getAuthorizationCode());
        dest.writeString(getTransactionId());
        dest.writeString(getResultMessage());
        // A null result code is written as Undefined's code 0 so the reader always finds an int
        // here.
        dest.writeInt(getResultCode() == null ? ResultStatus.Undefined.getValue() : getResultCode().getValue());
        dest.writeInt(getStoreCardResponse());
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void parse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while(XmlUtil.checkParseLoop(xpp, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                int elementNum;
                // Namespace prefix removed and name lowercased with Locale.US, so matching does
                // not depend on the device's locale rules for case.
                switch (XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US)) {
                    case "amount":
                        elementNum = 0;
                        break;
                    case "authorizationcode":
                        elementNum = 1;
                        break;
                    case "resultcode":
                        elementNum = 2;
                        break;
                    case "resultmessage":
                        elementNum = 3;
                        break;
                    case "transactionid":
                        elementNum = 4;
                        break;
                    case "storecardresponse":
                        elementNum = 5;
                        break;
                    default:
                        elementNum = -1;
                        break;
                }
                // Unknown element names map to -1 and are ignored. Their child events are then
                // stepped over one by one by the outer loop.
                switch (elementNum) {
                    case 0:
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // and the next call at the bottom of the loop moves past it.
                        setPaymentAmount(xpp.nextText());
                        break;
                    case 1:
                        setAuthorizationCode(xpp.nextText());
                        break;
                    case 2:
                        setResultCode(ResultStatus.getEnum(xpp.nextText()));
                        break;
                    case 3:
                        setResultMessage(xpp.nextText());
                        break;
                    case 4:
                        setTransactionId(xpp.nextText());
                        break;
                    case 5:
                        // Runs its own loop over the nested element's children, bounded by the
                        // StoreCardResponse tag name, before the outer loop resumes.
                        parseStoreCardResponse(xpp, "StoreCardResponse");
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Only a ResultCode child is used. For example "1" stores 1, while "x" stores 0 through the
     * NumberFormatException branch.
     */
    private void parseStoreCardResponse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US).equals("resultcode")) {
                try {
                    setStoreCardResponse(Integer.parseInt(xpp.nextText()));
                } catch (NumberFormatException exc) {
                    setStoreCardResponse(0);
                }

            }
            eventType = xpp.next();
        }
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentResult) {
        this.paymentAmount = paymentResult;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public ResultStatus getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultStatus resultCode) {
        this.resultCode = resultCode;
    }

    public int getStoreCardResponse() {
        return storeCardResponseCode;
    }

    public void setStoreCardResponse(int storeCardResponse) {
        this.storeCardResponseCode = storeCardResponse;
    }



}
