/*
 * Models a campaign card holding a title, text, image URL, campaign ID, a list of CampaignButton
 * objects, whether its scheduling action was requested or scheduled, and when its link action was
 * last clicked. A card is filled from XML by parse, which hands the Buttons element to
 * XmlUtil.parseList so that each button parses itself, or it is rebuilt from a Parcel whose layout
 * writeToParcel must mirror. The query methods find the first action or info button and derive
 * from it whether the card's action counts as complete and whether a last-visited date exists. The
 * card also supplies its image URL and a cache key based on its campaign ID for image caching.
 */
package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.images.ICacheableImageSource;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a campaign card.
 */
public class CampaignCard implements IParcelable, ICacheableImageSource {

    private String _title = "";
    private String _text = "";
    private String _imageUrl = "";
    private String _campaignID = "";
    /**
     * Starts empty and is never reassigned, only cleared and refilled. This lets the Parcel
     * constructor read straight into it, and getButtons hands out this same list.
     */
    private List<CampaignButton> _buttons = new ArrayList<>();
    private boolean _wasScheduled;
    private boolean _wasRequested;
    /**
     * Null means no click is known; the parcel encodes null as -1.
     */
    private Date _actionLinkLastClickedDate;

    public CampaignCard() {
        // Nothing
    }

    /**
     * Reads in writeToParcel's order: four strings, the button list, a boolean pair, then the
     * click time in milliseconds. Only a positive time produces a Date. The -1 written for null,
     * or any time at or before the epoch, leaves the date null.
     */
    public CampaignCard(Parcel parcel) {
        _title = parcel.readString();
        _text = parcel.readString();
        _imageUrl = parcel.readString();
        _campaignID = parcel.readString();
        parcel.readList(_buttons, CampaignButton.class.getClassLoader());
        // The array must have length 2, matching what writeToParcel wrote, because
        // readBooleanArray checks the length. Index 0 holds scheduled and index 1 holds requested.
        boolean[] dataField = new boolean[2];
        parcel.readBooleanArray(dataField);
        _wasScheduled = dataField[0];
        _wasRequested = dataField[1];
        long actionLastClickedTime = parcel.readLong();
        if (actionLastClickedTime > 0) {
            _actionLinkLastClickedDate = new Date(actionLastClickedTime);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CampaignCard> CREATOR = new Parcelable.Creator<CampaignCard>() {
        @Override
        public CampaignCard createFromParcel(Parcel parcel) {
            return new CampaignCard(parcel);
        }

        @Override
        public CampaignCard[] newArray(int i) {
            return new CampaignCard[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_title);
        parcel.writeString(_text);
        parcel.writeString(_imageUrl);
        parcel.writeString(_campaignID);
        parcel.writeList(_buttons);
        boolean[] dataField = new boolean[2];
        dataField[0] = _wasScheduled;
        dataField[1] = _wasRequested;
        parcel.writeBooleanArray(dataField);
        // Writes -1 for a missing date so the reader can tell it apart from a real time.
        parcel.writeLong(_actionLinkLastClickedDate == null ? -1 : _actionLinkLastClickedDate.getTime());
    }

    /**
     * Uses the same loop as CampaignButton.parse: lower-cased local names are matched with
     * nextText, and unknown elements are passed over.
     */
    public void parse(XmlPullParser pullParser, String startTag) throws XmlPullParserException, IOException {
        int eventType = pullParser.next();
        while (XmlUtil.checkParseLoop(pullParser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elemName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(pullParser));

                switch (elemName) {
                    case "title":
                        setTitle(pullParser.nextText());
                        break;
                    case "text":
                        setText(pullParser.nextText());
                        break;
                    case "imageurl":
                        setImageUrl(pullParser.nextText());
                        break;
                    case "campaignid":
                        setCampaignID(pullParser.nextText());
                        break;
                    case "buttons":
                        // The list is cleared first, so a repeated Buttons element replaces the
                        // buttons rather than appending to them. A null result from parseList
                        // leaves the card with no buttons.
                        _buttons.clear();
                        ObjectList<CampaignButton> buttonList = XmlUtil.parseList(pullParser, "CampaignButton", "Buttons", CampaignButton.class);
                        if (buttonList != null) {
                            _buttons.addAll(buttonList.getObjectList());
                        }
                        break;
                    case "wasscheduled":
                        // Boolean.parseBoolean gives true only for "true" in any letter case; an
                        // empty or any other value gives false.
                        String scheduledFlag = pullParser.nextText();
                        setWasScheduled(Boolean.parseBoolean(scheduledFlag));
                        break;
                    case "wasrequested":
                        String requestedFlag = pullParser.nextText();
                        setWasRequested(Boolean.parseBoolean(requestedFlag));
                        break;
                    case "actionlinklastclickeddate":
                        String lastClickedDate = pullParser.nextText();
                        // The ISO 8601 text is converted by DateUtil, and whatever that returns is
                        // stored as it is.
                        setActionLinkLastClickedDate(DateUtil.stringToDate(lastClickedDate, DateUtil.DateFormatType.ISO_8601));
                        break;
                }
            }

            eventType = pullParser.next();
        }
    }

    /****************************
     * GETTERS AND SETTERS
     ****************************/

    public String getTitle() {
        return _title;
    }

    private void setTitle(String _title) {
        this._title = _title;
    }

    public String getText() {
        return _text;
    }

    private void setText(String text) {
        this._text = text;
    }

    private void setImageUrl(String imageUrl) {
        this._imageUrl = imageUrl;
    }

    public String getCampaignID() {
        return _campaignID;
    }

    private void setCampaignID(String _campaignID) {
        this._campaignID = _campaignID;
    }

    /**
     * Returns the card's own list, not a copy. Changes made by a caller change the card and what
     * it later writes to a parcel.
     */
    public List<CampaignButton> getButtons() {
        return _buttons;
    }

    public boolean wasScheduled() {
        return _wasScheduled;
    }

    public void setWasScheduled(boolean scheduleFlag) {_wasScheduled = scheduleFlag; }

    public boolean wasRequested() {
        return _wasRequested;
    }

    public void setWasRequested(boolean requestedFlag) {_wasRequested = requestedFlag; }

    public void setActionLinkLastClickedDate(Date lastClickedDate) { _actionLinkLastClickedDate = lastClickedDate; }

    public Date getActionLinkLastClickedDate() { return _actionLinkLastClickedDate; }

    /**
     * Returns the card's associated InfoButton.
     *
     * @return The InfoButton for the card. Null if no InfoButton is found.
     */
    public CampaignButton getInfoButton() {
        // Returns the first button whose info type is not NONE. A null type, from a button never
        // given one or given an unknown code, also passes this test. An empty list gives null.
        for (CampaignButton button: getButtons()) {
            if (button.getInfoButtonType() != CampaignButton.InfoButtonType.NONE) {
                return button;
            }
        }
        return null;
    }

    /**
     * Returns the card's associated actionButton.
     *
     * @return The actionButton for the card. Null if no actionButton is found.
     */
    public CampaignButton getActionButton() {
        // Same search, applied to the action type. If several buttons carry actions, the first in
        // list order wins.
        for (CampaignButton button: getButtons()) {
            if (button.getActionButtonType() != CampaignButton.ActionButtonType.NONE) {
                return button;
            }
        }
        return null;
    }


    /**
     * If the card action is of type Scheduling, then it is considered complete if the
     * patient requested a Scheduling appointment, whether it was successful or not.
     * Any other action type is never considered complete.
     */
    public boolean isActionConsideredComplete() {
        CampaignButton actionButton = getActionButton();
        if (actionButton == null) {
            return false;
        }

        // For example, wasRequested true with wasScheduled false returns true, while a HYPERLINK
        // button returns false whatever the flags hold.
        switch (actionButton.getActionButtonType()) {
            case SCHEDULING:
                return wasRequested() || wasScheduled();
            case HYPERLINK:
            default:
                return false;
        }
    }

    /**
     * Determines whether the campaign card has a last visited date. Only a Hyperlink action
     * that has been clicked has one.
     */
    public boolean hasLastVisitedDate() {
        CampaignButton actionButton = getActionButton();
        if (actionButton == null) {
            return false;
        }
        // A HYPERLINK action also needs a recorded click date. SCHEDULING and every other type
        // return false even when a date was parsed.
        switch (actionButton.getActionButtonType()) {
            case SCHEDULING:
                return false;
            case HYPERLINK:
                return (getActionLinkLastClickedDate() != null);
            default:
                return false;
        }
    }

    @Override
    public String getImageUrl() {
        return _imageUrl;
    }

    @Override
    public String getImageCacheKey() {
        // The key depends only on the campaign ID, so two cards with the same ID share one cache
        // key even if their image URLs differ.
        return ImageCache.getImageCacheKey(getCampaignID());
    }

}
