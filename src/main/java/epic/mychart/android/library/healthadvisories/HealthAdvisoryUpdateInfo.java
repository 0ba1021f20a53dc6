/*
 * Holds an advisory's mark-complete state: whether it may be marked complete, whether an update is
 * pending, and two dates. It is filled either by parse, which reads child elements up to the given
 * end tag, or by the Parcel constructor, which must read fields in the same order that
 * writeToParcel writes them.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HealthAdvisoryUpdateInfo implements IParcelable
{
    private boolean _canMarkAsComplete;
    private Date _earliestCompletionDateISO;
    private Date _enteredDateISO;
    private boolean _isUpdatePending;

    public boolean canMarkAsComplete() { return _canMarkAsComplete; }

    public void setMarkAsComplete(boolean canMarkAsComplete) {
        this._canMarkAsComplete = canMarkAsComplete;
    }

    public Date getEarliestCompletionDateISO() { return _earliestCompletionDateISO; }

    public void setEarliestCompletionDateISO(Date earliestCompletionDateISO) {
        this._earliestCompletionDateISO = earliestCompletionDateISO;
    }

    public Date getEnteredDateISO() { return _enteredDateISO; }

    public void setEnteredDateISO(Date enteredDateISO) {
        this._enteredDateISO = enteredDateISO;
    }

    public boolean isUpdatePending() { return _isUpdatePending; }

    public void setUpdatePending(boolean isUpdatePending) {
        this._isUpdatePending = isUpdatePending;
    }

    /**
     * Parcelable factory; it rebuilds instances through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<HealthAdvisoryUpdateInfo> CREATOR = new Parcelable.Creator<HealthAdvisoryUpdateInfo>() {
        @Override
        public HealthAdvisoryUpdateInfo createFromParcel(Parcel parcel) {
            return new HealthAdvisoryUpdateInfo(parcel);
        }

        @Override
        public HealthAdvisoryUpdateInfo[] newArray(int size) {
            return new HealthAdvisoryUpdateInfo[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Both flags go into one boolean array first, and the constructor reads this array before
        // the two dates, so the write order must match.
        parcel.writeBooleanArray(new boolean[]{_canMarkAsComplete, _isUpdatePending});
        // -1 marks a missing date; dateFromParcel maps it back to null.
        parcel.writeLong(_earliestCompletionDateISO == null ? -1 : _earliestCompletionDateISO.getTime());
        parcel.writeLong(_enteredDateISO != null ? _enteredDateISO.getTime() : -1);
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        // Starts at the event after the caller's current element. Unknown elements are skipped,
        // and fields with no matching element keep their earlier values.
        int eventType = xpp.next();
        String elementName;
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {
        if (eventType == XmlPullParser.START_TAG) {
            elementName = XmlUtil.getElementNameWithoutNamespace(xpp);
            switch (elementName) {
                case "CanMarkAsComplete":
                    // Boolean.valueOf returns true only for "true" in any letter case, so empty or
                    // other text gives false.
                    _canMarkAsComplete = Boolean.valueOf(xpp.nextText());
                    break;
                case "EarliestCompletionDateISO":
                    // Both dates are read with the SERVER_DATE format.
                    _earliestCompletionDateISO = DateUtil.stringToDate(xpp.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                    break;
                case "EnteredDateISO":
                    _enteredDateISO = DateUtil.stringToDate(xpp.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                    break;
                case "IsUpdatePending":
                    _isUpdatePending = Boolean.valueOf(xpp.nextText());
                    break;
            }
        }
            eventType = xpp.next();
        }

    }

    HealthAdvisoryUpdateInfo() {}
    HealthAdvisoryUpdateInfo(Parcel in) {
        // The array length of 2 matches the two flags that were written; Parcel.readBooleanArray
        // throws if the stored length differs.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        _canMarkAsComplete = bools[0];
        // Dates are read earliest-completion first, then entered, matching the write order.
        _earliestCompletionDateISO = dateFromParcel(in);
        _enteredDateISO = dateFromParcel(in);
        _isUpdatePending = bools[1];
    }

    /**
     * Reads one long: -1 gives null, and any other value is taken as milliseconds since the epoch.
     */
    private Date dateFromParcel(Parcel parcel) {
        long timeSinceEpoch = parcel.readLong();
        if (timeSinceEpoch != -1) {
            return new Date(timeSinceEpoch);
        }
        return null;
    }
}
