/*
 * Holds one history questionnaire entry from an attachment, read from XML by parse and passed
 * between Android components as a Parcel. The Parcel constructor and writeToParcel must use the
 * same field order: context, ctxId and qId strings, then a two-element boolean array, then the
 * name string. Any change to one side has to be mirrored on the other, or every later value is
 * read from the wrong slot.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object modeling a history questionnaire report in an attachment.
 */
public class HistoryQuestionnaire implements IParcelable {
    private String context;
    private String ctxId;
    private String qId;
    private boolean filled;
    private boolean canBeReviewed;
    private String name;

    //region Constructor(s)
    public HistoryQuestionnaire(){
    }

    public HistoryQuestionnaire(Parcel in){
        context = in.readString();
        ctxId = in.readString();
        qId = in.readString();
        boolean[] bools = new boolean[2]; // Boolean values are parcelled together as one array.
        // The array length must match the two values writeToParcel writes; Android's
        // readBooleanArray fails on a length mismatch.
        in.readBooleanArray(bools);
        filled = bools[0];
        canBeReviewed = bools[1];
        // Name is read last because writeToParcel writes it after the boolean array.
        name = in.readString();
    }
    //endregion

    //region Parcelable Methods
    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>() {
        public HistoryQuestionnaire createFromParcel(Parcel in) {
            return new HistoryQuestionnaire(in);
        }

        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        //Write string data to parcel.
        parcel.writeString(context);
        parcel.writeString(ctxId);
        parcel.writeString(qId);

        //Write boolean data to parcel.
        boolean[] bools = new boolean[]{
            filled,
            canBeReviewed
        };
        // Element order here, filled then canBeReviewed, is what the constructor reads back as
        // bools[0] and bools[1].
        parcel.writeBooleanArray(bools);

        parcel.writeString(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

    //region Setters
    public void setContext(String context) {
        this.context = context;
    }

    public void setCtxId(String ctxId) {
        this.ctxId = ctxId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setFilled(Boolean filled) {
        this.filled = filled;
    }
    //endregion

    //region Getters
    public String getContext() {
        return context;
    }

    public String getCtxId() {
        return ctxId;
    }

    public String getqId() {
        return qId;
    }

    public boolean isFilled() {
        return filled;
    }
    //endregion

    //region IObject Methods
    /**
     * Parse data held by HistoryQuestionnaire.
     *
     * @throws XmlPullParserException A parsing error occurred during parsing
     * @throws IOException            An IO error occurred during parsing
     */
    @Override
    public void parse(XmlPullParser xpp, String callingTag) throws XmlPullParserException, IOException {
        // The first next() steps past the calling tag's own start event, so only its children are
        // examined.
        int eventType = xpp.next();

        while (XmlUtil.checkParseLoop(xpp, eventType, callingTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = XmlUtil.getElementNameWithoutNamespace(xpp);

                // Names are compared with equals, so matching is case-sensitive: an element named
                // "id" or "name" is ignored, as is any unknown element.
                if (elementName.equals("ID")){
                    qId = xpp.nextText();
                }
                else if (elementName.equals("Name")){
                    name = xpp.nextText();
                }
                else if (elementName.equals("BeenFilled")){
                    // Boolean.valueOf gives true only for "true" in any letter case; empty or
                    // other text yields false.
                    filled = Boolean.valueOf(xpp.nextText());
                }
                else if (elementName.equals("CanBeReviewed")){
                    canBeReviewed = Boolean.valueOf(xpp.nextText());
                }
                else if (elementName.equals("Context")){
                    context = xpp.nextText();
                }
                else if (elementName.equals("ContextID")){
                    ctxId = xpp.nextText();
                }
            }

            eventType = xpp.next();
        }
    }
    //endregion
}
