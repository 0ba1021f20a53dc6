package epic.mychart.android.library.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.SparseStringArray;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps a map from an int key to a string, with keys taken from AlertInfoKey values. It is filled
 * by parse or setValue and carried across a Parcel.
 */
public class AlertInfo implements IParcelable {

    /**
     * The Enum used to parse and read AlertInfo.
     */
    public enum AlertInfoKey {
        //The default(non specific) enum constant.
        UNKNOWN (0),
        /**
         * Each value is the integer Key sent in the XML and also the storage slot, so every value
         * must stay distinct and unchanged. parse drops negative keys, so the negative APP_ keys
         * can only be filled through setValue.
         */
        KEY(1), 
        NAME(2), 
        DATETIME_ISO(3), 
        PROVIDER_NAME(4), 
        DESCRIPTION(5), 
        VISIT_TYPE(6),
        SUBJECT(7), 
        DEPARTMENT(8), 
        DUE_DATETIME_ISO(9), 
        OVERRIDE(10), 
        QNR_AVAILABLE_DATE_ISO(11),
        IS_DOT_NET(12),     
                
        TELEMEDICINE_CAN_BEGIN(13),  
        
        SMS_ACTIVE(14),

        ALL_EMAIL_ENABLED(15),

        ALL_TEXT_ENABLED(16),

        EMAIL(17),

        PHONE(18),

        NotificationPreferencesCauses(19),

        NUMBER_OF_DAY (100),

        ACCOUNT (101),

        ACCOUNT_NAME (102),

        GUARANTOR_COUNT (103),

        AMOUNT_DUE (104),

        CREDIT_CARD_LAST_FOUR (105),

        CREDIT_CARD_BRAND (106),

        NUMBER_OF_QNR_DUE_SOON (107),

        IS_OVERDUE (200),

        VIDEO_VISIT_REMOTE_ORGANIZATION_NAME (300),

        VIDEO_VISIT_REMOTE_ORGANIZATION_ID (301),

        //The entire formatted date. If this key exists on the alert info, the alert's datetime_iso should not be used, this should be used instead.
        APP_FORMATTED_DATE (-10),

        APP_WEBONLY_PATIENT_COUNT(-20),

        APP_WEBONLY_PATIENT_NAMES(-21),
        
        NOW_ENCOUNTER_CSN(400),

        NUMBER_OF_ENCOUNTER_ALERTS(401),
        
        IS_USER_INITIATED_ARRIVAL_ALLOWED(500);

        private int _value;
        AlertInfoKey(int val) { _value = val; }
        int getIntValue() { return _value; }
    }

    /**
     * A sparse array used to hold the values of alert info.
     */
    private final SparseStringArray _alertInfo;


    public AlertInfo() {
        _alertInfo = new SparseStringArray();
    }


    /**
     * @return The provider name for this alert. Returns null if it does not exist.
     */
    public String getProviderName() {
        return getValue(AlertInfoKey.PROVIDER_NAME);
    }

    /**
     * @return The subject for this alert. Returns null if it does not exist.
     */
    public String getSubject() {
        return getValue(AlertInfoKey.SUBJECT);
    }

    /**
     * @param key The AlertInfoKey to return the value for.
     * @return The value for the given key.
     */
    public String getValue(AlertInfoKey key) {
        // Returns null when the key has no entry or there is no map.
        return _alertInfo != null ? _alertInfo.get(key.getIntValue()) : null;
    }

    /**
     * Sets the value for the given AlertInfoKey.
     * @param key   The key to add a value for.
     * @param value The value to set it too.
     */
    public void setValue(AlertInfoKey key, String value) {
        _alertInfo.put(key.getIntValue(), value);
    }

    /**
     * @return True if AlertInfo is empty, false otherwise.
     */
    public boolean isEmpty() {
        return _alertInfo.size() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The map is the only state written. The Parcel constructor reads it back the same way.
        dest.writeParcelable(_alertInfo, flags);
    }

    /**
     * A protected constructor used for reconstructing the Parcelable.
     * @param in A Parcel containing the data of AlertInfo.
     */
    protected AlertInfo(Parcel in) {
        _alertInfo = in.readParcelable(SparseStringArray.class.getClassLoader());
    }

    /**
     * This static field is used to reconstruct the parcelable.
     */
    public static final Parcelable.Creator<AlertInfo> CREATOR = new Parcelable.Creator<AlertInfo>() {
        @Override
        public AlertInfo createFromParcel(Parcel in) {
            return new AlertInfo(in);
        }

        @Override
        public AlertInfo[] newArray(int size) {
            return new AlertInfo[size];
        }
    };

    /**
     * Parses the xml.
     *
     * @param xpp    The xml pull parser.
     * @param endTag A tag that signifies the end of the parse. When this tag is found, the parsing loop will stop and the method will return.
     * @throws XmlPullParserException If there is an error parsing the xml.
     */
    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException 
    {
        // Expects a series of KeyValueOfintstring elements, each holding Key and then Value. Other
        // elements are ignored.
        int eventType = xpp.next();
        //while not at the end of the alert info or there is still data to parse
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {
            switch (eventType) {
                //START OF AN ELEMENT
                case XmlPullParser.START_TAG: {
                    switch (StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp))) {
                        case "keyvalueofintstring": {
                            // -1 marks a missing key, so a pair without a Key element is not
                            // stored.
                            int intKey = -1;
                            String value = "";
                            
                            // Key must be the very next event after the pair's start tag. If text
                            // comes between them, the pair is not stored.
                            eventType = xpp.next();

                            //The key/value pair is expected to start directly with the key element.
                            if (eventType == XmlPullParser.START_TAG) {
                                //Key just has a value as the int
                                if (StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp)).equals("key")) {
                                    // A Key that is not numeric throws NumberFormatException out
                                    // of parse.
                                    intKey = Integer.valueOf(xpp.nextText());
                                }

                                //Skip ahead to the next element, which should be the value.
                                eventType = xpp.next();
                                // Skips text and end tags up to the next element. It stops at the
                                // end of the document.
                                while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                // If the next element is not Value, the value stays empty and the
                                // pair is dropped.
                                if (eventType == XmlPullParser.START_TAG
                                        && StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp)).equals("value")) {
                                    // HTML is stripped before storing. A value left empty after
                                    // stripping is dropped below.
                                    value = StringUtil.removeHtml(xpp.nextText());
                                }
                            }

                            //Make sure the key and value had any data.
                            if (intKey > -1 && !StringUtil.isNullOrEmpty(value)) {
                                // Only keys of 0 or more with a non-empty value are stored. For
                                // example, key 7 with value "Hi" is stored; key 7 with "" is not.
                                _alertInfo.put(intKey, value);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            
            eventType = xpp.next();
        }
    }
}
