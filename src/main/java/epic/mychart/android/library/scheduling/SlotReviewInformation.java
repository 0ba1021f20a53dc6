/*
 * Holds the details of one appointment slot under review, filled from a server XML response. parse
 * walks the element's child events once, matching child tag names and sending each text value
 * through a private setter that converts it (booleans, dates, times, length), or handing nested
 * elements to list and Category parsers. Public getters then expose the results. Before parse
 * runs, departmentInstructions and resources are null, while warnings and both Category fields
 * already exist. Getters return the stored objects themselves, not copies, so a caller's changes
 * show in this object.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Info about information needed to schedule an appointment.
 */
public class SlotReviewInformation implements IObject {

	////////////////////////////////////////
	// PRIVATE PROPERTIES
	////////////////////////////////////////

	private boolean commentsRequired;
	private String copayAmount;
	private Date date;
	private ArrayList<DepartmentInstruction> departmentInstructions;
	private String errorCode;
	private boolean isRemote;
	private int length;
	/**
	 * Created with the object and filled in place by parse, so getReasonForVisit never returns
	 * null, even when the response has no ReasonForVisit element.
	 */
	private final Category reasonForVisit = new Category();
	private ArrayList<AppointmentResourceWithDepartmentDetails> resources;
	private String schedulingInstructions;
	private Date time;
	private final Category visitType = new Category();
	/**
	 * Final and created up front; parse hands this list to XmlUtil.parseStringArray rather than
	 * replacing it.
	 */
	private final ArrayList<String> warnings = new ArrayList<>();


	////////////////////////////////////////
	// PARSING METHODS
	////////////////////////////////////////

	@Override
	public void parse(final XmlPullParser parser, final String parent) throws XmlPullParserException, IOException {
		// Moves past the current event first, so the loop starts on the event after the one the
		// parser was on when parse was called.
		int event = parser.next();

		// The loop keeps going while XmlUtil.checkParseLoop, given the parent tag name, allows it.
		// Any event that is not a start tag, and any start tag whose name is not listed below, is
		// skipped by the parser.next() at the bottom.
		while (XmlUtil.checkParseLoop(parser, event, parent)) {
			if (event == XmlPullParser.START_TAG) {
				final String elementName = XmlUtil.getElementNameWithoutNamespace(parser);

				if (elementName.equals("CommentsRequired")) {
					setCommentsRequired(parser.nextText());
				}
				else if (elementName.equals("CopayAmount")) {
					setCopayAmount(parser.nextText());
				}
				else if (elementName.equals("Date")) {
					setDate(parser.nextText());
				}
				else if (elementName.equals("DepartmentInstructions")) {
					// Replaces any earlier list. XmlUtil.parseList is given the item tag name and
					// the container tag name.
					departmentInstructions = XmlUtil.parseList(parser, "DepartmentInstruction", "DepartmentInstructions", DepartmentInstruction.class).getObjectList();
				}
				else if (elementName.equals("ErrorCode")) {
					setErrorCode(parser.nextText());
				}
				else if (elementName.equals("IsRemote")) {
					setRemote(parser.nextText());
				}
				else if (elementName.equals("Length")) {
					setLength(parser.nextText());
				}
				else if (elementName.equals("ReasonForVisit")) {
					reasonForVisit.parse(parser, "ReasonForVisit");
				}
				else if (elementName.equals("Resources")) {
					resources = XmlUtil.parseList(parser, "AppointmentResourceWithDepartmentDetails", "Resources", AppointmentResourceWithDepartmentDetails.class).getObjectList();
				}
				else if (elementName.equals("SchedulingInstructions")) {
					setSchedulingInstructions(parser.nextText());
				}
				else if (elementName.equals("Time")) {
					setTime(parser.nextText());
				}
				else if (elementName.equals("VisitType")) {
					visitType.parse(parser, "VisitType");
				}
				else if (elementName.equals("Warnings")) {
					XmlUtil.parseStringArray(parser, event, warnings, "Warnings");
				}
			}

			event = parser.next();
		}

		// Make sure there's an array object wherever necessary.
		if (departmentInstructions == null) {
			departmentInstructions = new ArrayList<>();
		}
		if (resources == null) {
			resources = new ArrayList<>();
		}
	}


	////////////////////////////////////////
	// PUBLIC GETTERS
	////////////////////////////////////////


	/**
	 * Whether appointment comments are required.
	 */
	public boolean isCommentsRequired() {
		return commentsRequired;
	}
	private void setCommentsRequired(final String value) {
		// Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes" and null
		// all give false, and a missing element leaves the default false.
		commentsRequired = Boolean.parseBoolean(value);
	}


	/**
	 * The visit copay amount.
	 */
	public String getCopayAmount() {
		return copayAmount;
	}

	private void setCopayAmount(final String copayAmount) {
		this.copayAmount = copayAmount;
	}


	/**
	 * Date for the slot.
	 */
	public Date getDate() {
		return date;
	}

	private void setDate(final String value) {
		// Parsed with the SERVER_DATE format. The time of day is kept separately in time using
		// SERVER_TIME, so combining the two is up to the caller.
		date = DateUtil.stringToDate(value, DateUtil.DateFormatType.SERVER_DATE);
	}


	/**
	 * Department instructions for the slot.
	 */
	public ArrayList<DepartmentInstruction> getDepartmentInstructions() {
		return departmentInstructions;
	}


	/**
	 * Error code that came from the slot.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	private void setErrorCode(final String errorCode) {
		this.errorCode = errorCode;
	}


	/**
	 * Whether a slot is remote.
	 */
	public boolean isRemote() {
		return isRemote;
	}

	private void setRemote(final String value) {
		isRemote = Boolean.parseBoolean(value);
	}


	/**
	 * Length of the slot.
	 */
	public int getLength() {
		return length;
	}

	private void setLength(final String value) {
		// Integer.parseInt throws on null or non-numeric text, so "30" gives 30 while "30 min"
		// falls back to 0.
		try {
			length = Integer.parseInt(value);
		}
		catch (Exception e) {
			length = 0;
		}
	}

	
	/**
	 * Reason for visit.
	 */
	public Category getReasonForVisit() {
		return reasonForVisit;
	}


	/**
	 * Resources associated with the slot.
	 */
	public ArrayList<AppointmentResourceWithDepartmentDetails> getResources() {
		// Returns the stored list, not a copy. It is null only if read before parse has run.
		return resources;
	}


	/**
	 * Directions for scheduling the appointment through the slot.
	 */
	public String getSchedulingInstructions() {
		return schedulingInstructions;
	}

	private void setSchedulingInstructions(final String schedulingInstructions) {
		this.schedulingInstructions = schedulingInstructions;
	}


	/**
	 * The time for the slot.
	 */
	public Date getTime() {
		return time;
	}

	private void setTime(final String value) {
		time = DateUtil.stringToDate(value, DateUtil.DateFormatType.SERVER_TIME);
	}


	/**
	 * The type of visit.
	 */
	public Category getVisitType() {
		return visitType;
	}


	/**
	 * Warnings from slot review.
	 */
	public ArrayList<String> getWarnings() {
		return warnings;
	}
}
