/*
 * Parses a server XML element that says whether the account may schedule, the reason if it may
 * not, the reasons for visit it may choose from, and a team-option display flag. parse sets fields
 * as it meets child elements and then guarantees a non-null reasons list. The public setters let
 * callers change values afterwards.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Scheduling information parsed from a server response.
 */
public class SchedulingInformation implements IObject {
	private boolean allowed;
	private boolean commentsRequired;
	private String reason;
	private ObjectList<Category> reasonsForVisit;
	private boolean showTeamOptionBeforeSearch;

	/**
	 * reason starts as an empty string, so getReason is non-null even when the response has no
	 * Reason element.
	 */
	public SchedulingInformation() {
        reason= "";
    }

	@Override
    public void parse(XmlPullParser xpp, String parent) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getElementNameWithoutNamespace(xpp);
                
                if (name.equals("Allowed")) {
                	setAllowed(xpp.nextText());
                } else if (name.equals("Reason")) {
        			setReason(xpp.nextText());
        		} else if (name.equals("ReasonsForVisit")) {
        			// parseList collects the ReasonForVisit children of ReasonsForVisit as
        			// Category objects. A second ReasonsForVisit element replaces the first list.
        			reasonsForVisit = XmlUtil.parseList(xpp, "ReasonForVisit", "ReasonsForVisit", Category.class);
				} else if (name.equals("ShowTeamOptionBeforeSearch")) {
                    setShowTeamOptionBeforeSearch(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
        // After parsing, a missing ReasonsForVisit element becomes an empty list, so callers can
        // iterate without a null check. Before parse is called, the getter still returns null.
        if (reasonsForVisit == null){
        	reasonsForVisit = new ObjectList<>(0);
        }
    }

    public boolean isAllowed(){
        return allowed;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case. "1", "yes", an empty
     * string or null all give false.
     */
    public void setAllowed(String allowed){
        this.allowed = Boolean.parseBoolean(allowed);
    }

	/** Whether or not the selected reason for visit requires additional comments. */
	public boolean isCommentsRequired() {
		return commentsRequired;
	}

	/**
	 * parse never reads a comments flag, so this value stays false unless it is set here.
	 */
	public void setCommentsRequired(boolean commentsRequired) {
		this.commentsRequired = commentsRequired;
	}

	/** If allowed is false, this holds the reason for why scheduling is not permitted. */
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/** A list of reasons for visits that the account is allowed to schedule, if allowed is true. */
	public ObjectList<Category> getReasonsForVisit() {
		return reasonsForVisit;
	}

	public boolean isShowTeamOptionBeforeSearch() {
        return showTeamOptionBeforeSearch;
    }

    public void setShowTeamOptionBeforeSearch(final String showTeamOptionBeforeSearch) {
        this.showTeamOptionBeforeSearch = Boolean.parseBoolean(showTeamOptionBeforeSearch);
    }

}
