package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A response to a GetMessageReplySettings web service call.
 */

public class GetMessageReplySettingsResponse implements IObject {
    /**
     * Created up front so the getter never returns null; parse fills this same instance in place.
     */
    private AttachmentSettings _attachmentSettings = new AttachmentSettings();
    /**
     * Stays empty rather than null when no MedicalAdviceHeader element is present.
     */
    private String _medicalAdviceHeader = "";

    //region IObject Methods
    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(XmlPullParser xpp, String callingTag) throws XmlPullParserException, IOException{
        int eventType = xpp.next();
        while(XmlUtil.checkParseLoop(xpp, eventType, callingTag)){
            if(eventType == XmlPullParser.START_TAG){
                String tagName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));

                // There is no default branch, so unrecognised tags are skipped and the loop moves
                // on.
                switch(tagName){
                    case "attachmentsettings":
                        // The calling tag handed down is "Settings", not the element name matched
                        // above. Changing it changes where the nested read stops.
                        _attachmentSettings.parse(xpp, "Settings");
                        break;

                    case "medicaladviceheader":
                        _medicalAdviceHeader = xpp.nextText();
                        break;
                }
            }
            eventType = xpp.next();
        }
    }
    //endregion

    //region Getters
    /**
     * Returns the custom attachment settings for replies.
     * @return The custom attachment settings for replies.
     */
    public AttachmentSettings getAttachmentSettings(){
        return _attachmentSettings;
    }

    /**
     * Returns disclaimer text that should be displayed with medical advice (non-sensitive) message.
     * @return The disclaimer text that should be displayed with medical advice (non-sensitive) messages.
     */
    public String getMedicalAdviceHeader() {
        return _medicalAdviceHeader;
    }
    //endregion
}
