package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response from the GetMessageViewers WebService call.
 */
public class GetMessageViewersResponse implements IParcelable {
    /**
     * A higher score sorts earlier: primary user 2, secondary patient 1, anyone else 0.
     */
    private static final int VIEWER_SCORE_SECONDARY_PATIENT = 1;
    private static final int VIEWER_SCORE_PRIMARY_USER = 2;

    private ArrayList<MessageViewer> _viewers = new ArrayList<>(0);
    /**
     * Both settings stay null until parse sees their tags. writeToParcel writes a null setting as
     * UNSPECIFIED.
     */
    private MessageViewerSetting _setting;
    private ConfidentialitySetting _confidentiality;

    /**
     * These initializers read Session on every construction, including the Parcel constructor. The
     * values are then overwritten by the parcel, or by parse when the tags are present.
     */
    private String _userWPR = Session.getUserWprId();
    private String _patientWPR = Session.getCurrentPatient() == null ? null : Session.getCurrentPatient().getAccountId();

    //region Nested Enums
    public enum MessageViewerSetting {
        UNSPECIFIED(-1),
        NO_VIEWERS(0),
        ALL_VIEWERS(1);

        private final int _type;

        MessageViewerSetting(int type){ _type = type; }

        public int getType(){ return _type; }

        public static MessageViewerSetting toMessageViewerSetting(int messageViewerType) {
            for (MessageViewerSetting type : MessageViewerSetting.values()) {
                if (type.getType() == messageViewerType) {
                    return type;
                }
            }

            // Default to NO_VIEWERS if we find nothing.
            return NO_VIEWERS;
        }
    }

    public enum MessageViewerDisplayMode {
        HIDE,
        SPECIFIC_NAMES,
        GENERIC
    }

    public enum ConfidentialitySetting {
        UNSPECIFIED(-1),
        NO(0),
        YES(1);

        private final int _type;

        ConfidentialitySetting(int type){ _type = type; }

        public int getType(){ return _type; }

        public static ConfidentialitySetting toConfidentialitySetting(int confidentialSetting) {
            for (ConfidentialitySetting type : ConfidentialitySetting.values()) {
                if (type.getType() == confidentialSetting) {
                    return type;
                }
            }
            // Default to NO if we find nothing.
            return NO;
        }
    }
    //endregion

    //region Constructor(s)
    public GetMessageViewersResponse(){
    }

    public GetMessageViewersResponse(Parcel in){
        // The read order must match writeToParcel exactly: viewers, setting, confidentiality, user
        // WPR, patient WPR.
        in.readTypedList(_viewers, MessageViewer.CREATOR);
        _setting = MessageViewerSetting.toMessageViewerSetting(in.readInt());
        _confidentiality = ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        _userWPR = in.readString();
        _patientWPR = in.readString();
    }
    //endregion

    //region Parcelable Methods
    public static final Parcelable.Creator<GetMessageViewersResponse> CREATOR = new Parcelable.Creator<GetMessageViewersResponse>() {
        public GetMessageViewersResponse createFromParcel(Parcel in) {
            return new GetMessageViewersResponse(in);
        }

        public GetMessageViewersResponse[] newArray(int size) {
            return new GetMessageViewersResponse[size];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order in step with the Parcel constructor.
        parcel.writeTypedList(_viewers);
        parcel.writeInt(_setting == null ? MessageViewerSetting.UNSPECIFIED.getType() : _setting.getType());
        parcel.writeInt(_confidentiality == null ? ConfidentialitySetting.UNSPECIFIED.getType() : _confidentiality.getType());
        parcel.writeString(_userWPR);
        parcel.writeString(_patientWPR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

    //region Comparison Methods
    private static int getSortScore(MessageViewer value, String userWprID, String patWprID)
    {
        // The user is checked first, so an ID equal to both WPRs scores 2. The comparison ignores
        // case.
        if (StringUtil.equalIgnoreCase(value.getId(), userWprID)) {
            return VIEWER_SCORE_PRIMARY_USER;
        } else if (StringUtil.equalIgnoreCase(value.getId(), patWprID)) {
            return VIEWER_SCORE_SECONDARY_PATIENT;
        } else {
            return 0;
        }
    }

    /**
     * Returns a sorted version of the array of message viewers
     * @param viewerArray The array to sort
     * @return A sorted version of the array of Message Viewers where order should be current user,
     *         followed by the patient, followed by the rest in their original order.
     */
    public static ArrayList<MessageViewer> sortedViewersArray(ArrayList<MessageViewer> viewerArray, final String userWprID, final String patWprID)
    {
        // This copy is sorted, so the caller's list is left in its original order.
        ArrayList<MessageViewer> viewersArray = new ArrayList<>(viewerArray);

        Comparator<MessageViewer> cmp = new Comparator<MessageViewer>() {
            @Override
            public int compare(MessageViewer messageViewerA, MessageViewer messageViewerB) {
                // B minus A sorts by descending score. The scores are only 0 to 2, so the
                // subtraction cannot overflow. Collections.sort is stable, so equal scores keep
                // their input order. For example, [other, patient, user] becomes [user, patient,
                // other].
                return getSortScore(messageViewerB, userWprID, patWprID) - getSortScore(messageViewerA, userWprID, patWprID);
            }
        };
        Collections.sort(viewersArray, cmp);
        return viewersArray;
    }
    //endregion

    //region Getters
    /**
     * Returns a collection of MessageViewers.
     * @return A collection of MessageViewers.
     */
    public ArrayList<MessageViewer> getViewers(){
        // A fresh sorted copy is built on each call, so changes to the returned list never reach
        // _viewers.
        return sortedViewersArray(_viewers, _userWPR, _patientWPR);
    }

    /**
     * Determines if the user has a the option to view additional info (in the form of either generic or specific caregiver names)
     * @return A MessageViewerSetting indicating whether all viewers, or no viewers have subscribed (can be UNSPECIFIED).
     */
    public MessageViewerSetting getSetting(){
        return _setting;
    }

    /**
     * Returns whether the message is marked confidential (can be UNSPECIFIED)
     * @return A ConfidentialitySetting.
     */
    public ConfidentialitySetting getConfidentiality(){
        return _confidentiality;
    }

    /**
     * Model's the user's WPR to whom this message is directed to view
     * @return The intended viewer for this message.
     */
    public String getUserWPR(){
        return _userWPR;
    }

    public String getPatientWPR(){
        return _patientWPR;
    }
    //endregion

    //region IObject Methods
    /**
     * Parse data held by GetMessageViewersResponse
     *
     * @throws XmlPullParserException A parsing error occurred during parsing
     * @throws IOException            An IO error occurred during parsing
     */
    @Override
    public void parse(XmlPullParser xpp, String callingTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();

        while(XmlUtil.checkParseLoop(xpp, eventType, callingTag)){
            if(eventType == XmlPullParser.START_TAG){
                String elementName = XmlUtil.getElementNameWithoutNamespace(xpp);

                // Element names are matched ignoring case here.
                if(elementName.equalsIgnoreCase("Viewers")){
                    _viewers.clear();
                    _viewers.addAll(XmlUtil.parseList(xpp, "MessageViewer","Viewers", MessageViewer.class).getObjectList());
                }
                else if(elementName.equalsIgnoreCase("ViewerSetting")){
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text,
                    // and that exception leaves parse.
                    _setting = MessageViewerSetting.toMessageViewerSetting(Integer.valueOf(xpp.nextText()));
                }
                else if(elementName.equalsIgnoreCase("ConfidentialitySetting")){
                    _confidentiality = ConfidentialitySetting.toConfidentialitySetting(Integer.valueOf(xpp.nextText()));
                }
                else if(elementName.equalsIgnoreCase("UserWPR")){
                    _userWPR = xpp.nextText();
                }
                else if(elementName.equalsIgnoreCase("PatientWPR")){
                    _patientWPR = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
    }
    //endregion
}
