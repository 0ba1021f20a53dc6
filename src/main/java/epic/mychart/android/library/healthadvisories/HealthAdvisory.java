/*
 * Models one health advisory that is read from XML, written to and rebuilt from a Parcel, and
 * ordered by priority key. parse fills the fields from child elements until it reaches the given
 * end tag. It then maps a priority key of 0 to NO_PRIORITY so that such advisories sort last.
 * getStatus turns the server status code into a Status on first use and caches it, but it reports
 * Pending while the update info says an update is pending. The cached Status is not parcelled, so
 * a rebuilt instance computes it again from the status code.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class containing information about a single health advisory
 */
public class HealthAdvisory implements IParcelable, Comparable<HealthAdvisory> {
    public enum Status {
        Unknown,
        Overdue,
        Due,
        DueSoon,
        Postponed,
        NotDue,
        Addressed,
        Completed,
        AgedOut,
        Excluded,
        Pending
    }
    // Priority used when no priority key was given for this advisory (a parsed key of 0).
    private final static int NO_PRIORITY = Integer.MAX_VALUE;

    /**
     * getStatus matches these server status codes exactly. No code maps to Pending, which comes
     * only from the update info.
     */
    private static final String STATUS_OVERDUE      = "100_OVERDUE",
                                STATUS_DUE          = "200_DUE",
                                STATUS_DUESOON      = "300_DUESOON",
                                STATUS_POSTPONED    = "400_POSTPONED",
                                STATUS_NOTDUE       = "500_NOTDUE",
                                STATUS_ADDRESSED    = "600_ADDRESSED",
                                STATUS_SATISFIED    = "700_SATISFIED",
                                STATUS_AGED_OUT     = "800_AGED_OUT",
                                STATUS_EXCLUDED     = "900_EXCLUDED",
                                STATUS_UNKNOWN      = "99999_UNKNOWN";

    private String _topicId,
                    _name;
    private Date _lastDoneDate,
                 _postponedDate,
                 _dueDate;
    private String _statusCode;
    private String _statusText;
    private String _dueDateOverride;
    private int _priorityKey;
    /**
     * Cache for getStatus, set on the first call and left out of the Parcel.
     */
    private Status _status;
    private HealthAdvisoryUpdateInfo _updateInfo;

    public HealthAdvisory() {}

    /**
     * Fields are read in the same order writeToParcel writes them. Changing one side without the
     * other shifts every later value.
     */
    public HealthAdvisory(Parcel in) {
        _topicId = in.readString();
        _name = in.readString();
        _lastDoneDate = dateFromParcel(in);
        _postponedDate = dateFromParcel(in);
        _dueDate = dateFromParcel(in);
        _statusCode = in.readString();
        _statusText= in.readString();
        _dueDateOverride = in.readString();
        _priorityKey = in.readInt();
        _updateInfo = in.readParcelable(HealthAdvisoryUpdateInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<HealthAdvisory> CREATOR = new Parcelable.Creator<HealthAdvisory>() {
        @Override
        public HealthAdvisory createFromParcel(Parcel in) {
            return new HealthAdvisory(in);
        }

        @Override
        public HealthAdvisory[] newArray(int size) {
            return new HealthAdvisory[size];
        }
    };

    public String getTopicId() { return _topicId; }
    public String getName() { return _name; }
    public Date getLastDoneDate() { return _lastDoneDate; }
    public Date getPostponedDate() { return _postponedDate; }
    public Date getDueDate() { return _dueDate; }
    public String getStatusCode() { return _statusCode; }
    public Status getStatus() {
        // Checked before the cache, so an update marked pending after an earlier call still turns
        // the status into Pending. Once set, Pending stays cached.
        if (_updateInfo != null && _updateInfo.isUpdatePending()) {
            _status = Status.Pending;
        }

        if (_status != null) {
            return _status;
        }

        switch (_statusCode) {
            case STATUS_OVERDUE:
                _status = Status.Overdue;
                break;
            case STATUS_DUE:
                _status = Status.Due;
                break;
            case STATUS_DUESOON:
                _status = Status.DueSoon;
                break;
            case STATUS_POSTPONED:
                _status = Status.Postponed;
                break;
            case STATUS_NOTDUE:
                _status = Status.NotDue;
                break;
            case STATUS_ADDRESSED:
                _status = Status.Addressed;
                break;
            case STATUS_SATISFIED:
                _status = Status.Completed;
                break;
            case STATUS_AGED_OUT:
                _status = Status.AgedOut;
                break;
            case STATUS_EXCLUDED:
                _status = Status.Excluded;
                break;
            // Any code not listed gives Unknown, including the value of STATUS_UNKNOWN.
            default:
                _status = Status.Unknown;
                break;
        }

        return _status;
    }
    public String getStatusText() { return _statusText; }
    public String getDueDateOverride() { return _dueDateOverride; }
    public int getPriorityKey() { return _priorityKey; }
    public HealthAdvisoryUpdateInfo getUpdateInfo() { return _updateInfo; }
    /**
     * Setting info with a pending update makes the next getStatus call report Pending, replacing
     * any cached status.
     */
    public void setUpdateInfo(HealthAdvisoryUpdateInfo info) {
        _updateInfo = info;
    }

    /**
     * @return True if the status of this advisory is one where the user may take action on it (Overdue, Due, Due Soon, or
     * Postponed), otherwise false.
     */
    public boolean isActionable() {
        // Goes through getStatus, so an advisory with a pending update is never actionable.
        switch (getStatus()) {
            case Overdue:
            case Due:
            case DueSoon:
            case Postponed:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType;
        eventType = parser.next();
        String tagName = XmlUtil.getElementNameWithoutNamespace(parser);
        // The loop ends only at an END_TAG whose name equals endTag, ignoring case, so inner end
        // tags such as TopicId's are passed over. tagName is read again after each next call to
        // stay in step with the parser.
        while (eventType != XmlPullParser.END_TAG || !tagName.equalsIgnoreCase(endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (tagName) {
                    case "TopicId":
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag, which the loop then skips.
                        _topicId = parser.nextText();
                        break;
                    case "Name":
                        _name = parser.nextText();
                        break;
                    case "LastDoneDate":
                        _lastDoneDate = DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "PostponedDate":
                        _postponedDate = DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "DueDate":
                        _dueDate = DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "Status":
                        _statusCode = parser.nextText();
                        break;
                    case "StatusText":
                        _statusText = parser.nextText();
                        break;
                    case "DueDateOverride":
                        _dueDateOverride = parser.nextText();
                        break;
                    // A missing or malformed key leaves the field at 0 here, and the check after
                    // the loop turns that into NO_PRIORITY.
                    case "PriorityKey":
                        try {
                            _priorityKey = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            // A malformed key leaves _priorityKey unchanged.
                        }
                        break;
                    case "UpdateInformation":
                        HealthAdvisoryUpdateInfo updateInfo = new HealthAdvisoryUpdateInfo();
                        // The update info parses its own element, given UpdateInformation as its
                        // end tag. getStatus later reads it to decide on Pending.
                        updateInfo.parse(parser, "UpdateInformation");
                        setUpdateInfo(updateInfo);
                        break;
                }
            }

            eventType = parser.next();
            tagName = XmlUtil.getElementNameWithoutNamespace(parser);
        }

        // An explicit key of 0 is treated the same as no key, since both leave the field at 0.
        if (_priorityKey == 0) {
            _priorityKey = NO_PRIORITY;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_topicId);
        dest.writeString(_name);
        // A null date is written as the marker -1, which dateFromParcel turns back into null.
        dest.writeLong(_lastDoneDate == null ? -1 : _lastDoneDate.getTime());
        dest.writeLong(_postponedDate == null ? -1 : _postponedDate.getTime());
        dest.writeLong(_dueDate == null ? -1 : _dueDate.getTime());
        dest.writeString(_statusCode);
        dest.writeString(_statusText);
        dest.writeString(_dueDateOverride);
        dest.writeInt(_priorityKey);
        dest.writeParcelable(_updateInfo, flags);
    }

    @Override
    public int compareTo(@NonNull HealthAdvisory another) {
        // Lower keys sort first. Example: keys 3 and 7 give 3 - 7 = -4, so key 3 comes first. An
        // advisory with NO_PRIORITY gives a large positive result against 3 and sorts last.
        return _priorityKey - another._priorityKey;
    }

    private Date dateFromParcel(Parcel in) {
        long date = in.readLong();
        if (date != -1) {
            return new Date(date);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
