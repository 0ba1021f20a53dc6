/*
 * Models one button on a campaign card, filled either from the server's XML through parse or
 * rebuilt from a Parcel, and afterwards read only through getters. The button can carry an action
 * type and an info type at the same time, and each is an enum whose integer codes appear both in
 * the XML and in the parcel. Scheduling data arrives as an integer reason, a string reason and a
 * workflow name, and getCampaignSchedulingReasonForVisit merges the two reasons into one string.
 * writeToParcel and the Parcel constructor must stay in step, field for field.
 */
package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a button that appears within a campaign card.
 * @see CampaignCard
 */
public class CampaignButton implements IParcelable {
    private String _label = "";
    private String _toolTip = "";
    private String _destinationUrl = "";
    /**
     * Sentinel for an unset integer reason; getCampaignSchedulingReasonForVisit treats this value
     * as absent.
     */
    public static final int NO_SCHEDULING_REASON_FOR_VISIT = -1;
    /**
     * Null until parse or the Parcel constructor sets it. It is also null when the received code
     * matches no constant.
     */
    private ActionButtonType _actionButtonType;
    private int _schedulingReasonForVisit = NO_SCHEDULING_REASON_FOR_VISIT;
    private String _schedulingWorkflow = "";
    private InfoButtonType _infoButtonType;
    private String _campaignSchedulingReasonForVisit = "";

    public CampaignButton() {
        // Nothing
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: three strings, the action
     * code, the info code, the integer reason, then two strings. Reordering either side shifts
     * every later field. A button whose type was null is written as 0, so it comes back as NONE
     * rather than null.
     */
    public CampaignButton(Parcel parcel) {
        _label = parcel.readString();
        _toolTip = parcel.readString();
        _destinationUrl = parcel.readString();
        _actionButtonType = ActionButtonType.toActionButtonType(parcel.readInt());
        _infoButtonType = InfoButtonType.toInfoButtonType(parcel.readInt());
        _schedulingReasonForVisit = parcel.readInt();
        _schedulingWorkflow = parcel.readString();
        _campaignSchedulingReasonForVisit = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_label);
        parcel.writeString(_toolTip);
        parcel.writeString(_destinationUrl);
        // Parcel has no null int, so null is written as code 0, the same code as NONE.
        parcel.writeInt(_actionButtonType == null ? 0 : _actionButtonType.getValue());
        parcel.writeInt(_infoButtonType == null ? 0 : _infoButtonType.getValue());
        parcel.writeInt(_schedulingReasonForVisit);
        parcel.writeString(_schedulingWorkflow);
        parcel.writeString(_campaignSchedulingReasonForVisit);
    }

    /**
     * These codes are read from the XML infotype element and stored in the parcel; 0 also stands
     * in the parcel for a null type.
     */
    public enum InfoButtonType {
        NONE(0),
        HYPERLINK(1),
        POPUP(2);

        private int _value;
        InfoButtonType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Scans the constants in turn. A code that matches none, such as 7, yields null rather
         * than NONE, so callers must handle null.
         */
        public static InfoButtonType toInfoButtonType(int value) {
            for (InfoButtonType infoButtonType: InfoButtonType.values()) {
                if (infoButtonType.getValue() == value) {
                    return infoButtonType;
                }
            }
            return null;
        }
    }

    public enum ActionButtonType {
        NONE(0),
        HYPERLINK(1),
        SCHEDULING(2);

        private int _value;
        ActionButtonType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static ActionButtonType toActionButtonType(int value) {
            for (ActionButtonType actionButtonType: ActionButtonType.values()) {
                if (actionButtonType.getValue() == value) {
                    return actionButtonType;
                }
            }
            return null;
        }
    }


    /**
     * Android calls this creator to rebuild buttons from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CampaignButton> CREATOR = new Parcelable.Creator<CampaignButton>() {
        @Override
        public CampaignButton createFromParcel(Parcel parcel) {
            return new CampaignButton(parcel);
        }

        @Override
        public CampaignButton[] newArray(int i) {
            return new CampaignButton[i];
        }
    };

    /**
     * Walks the child elements while XmlUtil.checkParseLoop returns true for the current event and
     * startTag. Element names are stripped of their namespace and lower-cased, so matching ignores
     * case, and unmatched elements are passed over. Each recognised value is read with nextText,
     * which leaves the parser on that element's end tag before the next call to next.
     */
    public void parse(XmlPullParser pullParser, String startTag) throws XmlPullParserException, IOException {
        int eventType = pullParser.next();
        while (XmlUtil.checkParseLoop(pullParser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elemName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(pullParser));

                switch(elemName) {
                    case "label":
                        setLabel(pullParser.nextText());
                        break;
                    case "tooltip":
                        setToolTip(pullParser.nextText());
                        break;
                    case "destinationurl":
                        setDestinationURL(pullParser.nextText());
                        break;
                    case "actiontype":
                        // A non-numeric or empty code falls back to NONE. A numeric code with no
                        // matching type, such as "9", stores null instead.
                        try {
                            int actionButtonTypeValue = Integer.valueOf(pullParser.nextText());
                            setActionButtonType(ActionButtonType.toActionButtonType(actionButtonTypeValue));
                        } catch (NumberFormatException e) {
                            setActionButtonType(ActionButtonType.NONE);
                        }
                        break;
                    case "infotype":
                        try {
                            int infoButtonTypeValue = Integer.valueOf(pullParser.nextText());
                            setInfoButtonType(InfoButtonType.toInfoButtonType(infoButtonTypeValue));
                        } catch (NumberFormatException e) {
                            setInfoButtonType(InfoButtonType.NONE);
                        }
                        break;

                    case "schedulingreasonforvisit":
                        String reasonForVisitString = pullParser.nextText();
                        // An empty value keeps the -1 sentinel. A non-numeric value throws
                        // NumberFormatException, which is not caught here and ends the whole
                        // parse.
                        if (!StringUtil.isNullOrEmpty(reasonForVisitString)) {
                            setSchedulingReasonForVisit(Integer.parseInt(reasonForVisitString));
                        }
                        break;

                    case "schedulingworkflow":
                        setSchedulingWorkflow(pullParser.nextText());
                        break;
                    case "campaignschedulingreasonforvisit":
                        setCampaignSchedulingReasonForVisit(pullParser.nextText());
                        break;
                }
            }

            eventType = pullParser.next();
        }
    }

    public String getLabel() {
        return _label;
    }

    /**
     * The setters are private, so outside this class the fields change only through parse and the
     * Parcel constructor.
     */
    private void setLabel(String label) { this._label = label; }

    private void setToolTip(String toolTip) { this._toolTip = toolTip; }

    public String getDestinationURL() {
        return _destinationUrl;
    }

    private void setDestinationURL(String destinationUrl) { this._destinationUrl = destinationUrl; }

    public ActionButtonType getActionButtonType() {
        return _actionButtonType;
    }

    private void setActionButtonType(ActionButtonType actionButtonType) { _actionButtonType = actionButtonType; }

    public InfoButtonType getInfoButtonType() {
        return _infoButtonType;
    }

    private void setInfoButtonType(InfoButtonType infoButtonType) { _infoButtonType = infoButtonType; }

    /**
     * Prefers the string reason. If that is null or empty, the integer reason is used unless it
     * still holds the sentinel. For example, an empty string with integer 42 gives "42", and an
     * empty string with -1 gives "".
     */
    public String getCampaignSchedulingReasonForVisit() {
        if (!StringUtil.isNullOrEmpty(_campaignSchedulingReasonForVisit)) {
            return _campaignSchedulingReasonForVisit;
        } else if (_schedulingReasonForVisit != NO_SCHEDULING_REASON_FOR_VISIT) {
            return String.valueOf(_schedulingReasonForVisit);
        } else {
            return "";
        }
    }

    private void setSchedulingReasonForVisit(int schedulingReasonForVisit) { _schedulingReasonForVisit = schedulingReasonForVisit; }

    public String getSchedulingWorkflow() {
        return _schedulingWorkflow;
    }

    private void setSchedulingWorkflow(String schedulingWorkflow) { _schedulingWorkflow = schedulingWorkflow; }

    private void setCampaignSchedulingReasonForVisit(String schedulingReasonForVisit) { _campaignSchedulingReasonForVisit = schedulingReasonForVisit; }
}
