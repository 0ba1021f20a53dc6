package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A VisitType object represents a single schedulable VisitType that a Provider can have. This contains basic information to display
 * the VisitType in a list.
 */
public class VisitType implements IObject {

    /**
     * String fields default to "" so getters return "" for tags the XML omits. The two dates stay
     * null unless their tags appear.
     */
    private String    id                   = "";
    private String    name                 = "";
    private Date      allowedEndDate;
    private Date      allowedStartDate;
    private boolean   canSchedule;
    private String    externalID           = "";
    private boolean   isAdvanced;
    private String    myChartInstructions  = "";
    private String    preVisitForm         = "";
    private String    preVisitLQF          = "";

    /**
     * The parser is advanced past the opening tag, then reads until checkParseLoop reports the end
     * of tagName. Tags are matched case-sensitively on their local name, and unknown tags are
     * skipped.
     */
    @Override
    public void parse(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {

        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, tagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String xmlTag = XmlUtil.getElementNameWithoutNamespace(parser);
                // nextText consumes the element through its end tag, so the following
                // parser.next() moves on to the next sibling.
                if (xmlTag.equals("ID")) {
                    setId(parser.nextText());
                } else if (xmlTag.equals("Name")) {
                    setName(parser.nextText());
                } else if (xmlTag.equals("AllowedEndDate")) {
                    setAllowedEndDate(parser.nextText());
                } else if (xmlTag.equals("AllowedStartDate")) {
                    setAllowedStartDate(parser.nextText());
                } else if (xmlTag.equals("CanSchedule")) {
                    setCanSchedule(parser.nextText());
                } else if (xmlTag.equals("ExternalID")) {
                    setExternalID(parser.nextText());
                } else if (xmlTag.equals("IsAdvanced")) {
                    setAdvanced(parser.nextText());
                } else if (xmlTag.equals("MyChartInstructions")) {
                    setMyChartInstructions(parser.nextText());
                } else if (xmlTag.equals("PreVisitForm")) {
                    setPreVisitForm(parser.nextText());
                } else if (xmlTag.equals("PreVisitLQF")) {
                    setPreVisitLQF(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Gets the VisitType's ID#
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the VisitType's ID#
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the VisitType's name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the VisitType's name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the VisitType's allowed end date
     *
     * @return allowedEndDate
     */
    public Date getAllowedEndDate() {
        return allowedEndDate;
    }

    /**
     * Sets the VisitType's allowed end date
     */
    public void setAllowedEndDate(String allowedEndDate) {
        // The raw text is parsed with the SERVER_DATE format.
        this.allowedEndDate = DateUtil.stringToDate(allowedEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    /**
     * Gets the VisitType's allowed start date
     *
     * @return allowedStartDate
     */
    public Date getAllowedStartDate() {
        return allowedStartDate;
    }

    /**
     * Sets the VisitType's allowed start date
     */
    public void setAllowedStartDate(String allowedStartDate) {
        this.allowedStartDate = DateUtil.stringToDate(allowedStartDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    /**
     * Returns true if this VisitType can be scheduled with
     *
     * @return canSchedule
     */
    public boolean canSchedule() {
        return canSchedule;
    }

    /**
     * Sets whether this VisitType can be scheduled with
     */
    public void setCanSchedule(String canSchedule) {
        // Boolean.parseBoolean gives true only for "true" in any letter case. Anything else,
        // including null, gives false.
        this.canSchedule = Boolean.parseBoolean(canSchedule);
    }

    /**
     * Gets the organization's external ID for this VisitType
     *
     * @return externalID
     */
    public String getExternalID() {
        return externalID;
    }

    /**
     * Sets the organization's external ID for this VisitType
     */
    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    /**
     * Returns true if this VisitType is advanced
     *
     * @return isAdvanced
     */
    public boolean isAdvanced() {
        return isAdvanced;
    }

    /**
     * Sets whether this VisitType is advanced
     */
    public void setAdvanced(String isAdvanced) {
        // Same rule as setCanSchedule: only "true", in any case, sets this flag.
        this.isAdvanced = Boolean.parseBoolean(isAdvanced);
    }

    /**
     * Gets this VisitType's MyChart instructions
     *
     * @return myChartInstructions
     */
    public String getMyChartInstructions() {
        return myChartInstructions;
    }

    /**
     * Sets this VisitType's MyChart instructions
     */
    public void setMyChartInstructions(String myChartInstructions) {
        this.myChartInstructions = myChartInstructions;
    }

    /**
     * Gets this VisitType's preVisitForm
     *
     * @return preVisitForm
     */
    public String getPreVisitForm() {
        return preVisitForm;
    }

    /**
     * Sets this VisitType's preVisitForm
     */
    public void setPreVisitForm(String preVisitForm) {
        this.preVisitForm = preVisitForm;
    }

    /**
     * Gets this VisitType's preVisitLQF
     *
     * @return preVisitLQF
     */
    public String getPreVisitLQF() {
        return preVisitLQF;
    }

    /**
     * Sets this VisitType's preVisitLQF
     */
    public void setPreVisitLQF(String preVisitLQF) {
        this.preVisitLQF = preVisitLQF;
    }
}
