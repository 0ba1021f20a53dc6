/*
 * Reads the reply settings for medical advice messages from XML: attachment settings, recipient
 * pools, providers and subject categories. Element names are lowercased with Locale.US before
 * matching, so tags match whatever their case. Each list is cleared before it is filled, so a
 * repeated element replaces earlier entries instead of adding to them. The getters hand back the
 * live final objects, so a caller's changes to them show up in this instance.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom settings for replies on medical advice (i.e. non-sensitive) topics.
 */

public class MedicalAdviceSettings implements IObject {
    private final AttachmentSettings attachmentSettings = new AttachmentSettings();
    private final ArrayList<MessageRecipient> poolList = new ArrayList<>();
    private final ArrayList<MessageRecipient> providerList = new ArrayList<>();
    private final ArrayList<Category> subjectList = new ArrayList<>();

    @Override
    public void parse(XmlPullParser xpp, String callingTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while(XmlUtil.checkParseLoop(xpp, eventType, callingTag)){
            if(eventType == XmlPullParser.START_TAG){
                // A fixed Locale.US keeps lowercasing independent of the device locale, where
                // rules such as the Turkish dotted and dotless i would break matching.
                String tagLowercase = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (tagLowercase.equals("attachmentsettings")){
                    // The attachment settings are parsed into the existing final object rather
                    // than a new one.
                    attachmentSettings.parse(xpp, "attachmentsettings");
                }
                else if (tagLowercase.equals("poollist")){
                    poolList.clear();
                    poolList.addAll((XmlUtil.parseList(xpp, "wpmessagerecipient", "poollist", MessageRecipient.class)).getObjectList());
                }
                else if (tagLowercase.equals("providerlist")){
                    providerList.clear();
                    providerList.addAll((XmlUtil.parseList(xpp, "wpmessagerecipient", "providerlist", MessageRecipient.class)).getObjectList());
                }
                else if (tagLowercase.equals("subjectlist")){
                    subjectList.clear();
                    // Subject entries arrive as wpobject elements and are parsed into Category
                    // objects.
                    subjectList.addAll((XmlUtil.parseList(xpp, "wpobject", "subjectlist", Category.class)).getObjectList());
                }
            }

            eventType = xpp.next();
        }
    }

    public AttachmentSettings getAttachmentSettings() {
        return this.attachmentSettings;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<MessageRecipient> getPoolList() {
        return this.poolList;
    }

    public ArrayList<MessageRecipient> getProviderList() {
        return this.providerList;
    }

    public ArrayList<Category> getSubjectList() {
        return this.subjectList;
    }
}
