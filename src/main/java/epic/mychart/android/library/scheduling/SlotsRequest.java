/*
 * Fetches the open appointment slots for one date. The constructor fixes the visit reason index,
 * the team flag and a map from provider ID to department IDs. sendRequest writes these, with the
 * current slot date, into an XML body and posts it asynchronously without a progress dialog. On
 * reply it parses a Slot list into that SlotDate and then passes the SlotDate to the caller's
 * callback. cancelRequest stops the latest task and, if that succeeds, marks the date's status
 * Unknown.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.ITaskReturnedCall;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains all the providers/departments for a single date.
 */
public class SlotsRequest {

	////////////////////////////////////////
	// PRIVATE FIELDS
	////////////////////////////////////////

	private CustomAsyncTask<String> _task;

	private final long _reasonIndex;
	private final boolean _useTeams;
	/**
	 * Keys are provider IDs and values are their department IDs. Each entry becomes one
	 * SlotRequestProvider element, written in the map's own key order.
	 */
	private final HashMap<String, ArrayList<String>> _providers;

	/**
	 * Not final: setSlotDate may swap it, and the callbacks read it only when the reply arrives. A
	 * swap made before then decides which date receives the slots or the Unknown status.
	 */
	private SlotDate _slotDate;


	////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////

	public SlotsRequest(final long reasonIndex, final SlotDate slotDate, final boolean useTeams, final HashMap<String, ArrayList<String>> providers) {
		_reasonIndex = reasonIndex;
		_useTeams = useTeams;
		_providers = providers;
		_slotDate = slotDate;
	}


	////////////////////////////////////////
	// PUBLIC METHODS
	////////////////////////////////////////

	public void setSlotDate(final SlotDate slotDate) {
		_slotDate = slotDate;
	}

	public SlotDate getSlotDate() {
		return _slotDate;
	}

	/**
	 * Each call replaces _task, so cancelRequest reaches only the most recent request.
	 */
	public void sendRequest(final MyChartActivity activity, final ITaskReturnedCall call) {
		_task = new CustomAsyncTask<>(new IAsyncListener<String>() {
			@Override
			public void onTaskCompleted(final String obj) throws XmlPullParserException {
				final XmlPullParser parser = XmlUtil.getParser(obj);
				final ObjectList list = XmlUtil.parseList(parser, "Slot", "Slots", Slot.class);
				// resetSlots is given the whole parsed list, and the same SlotDate is then handed
				// to call.onReturn.
				_slotDate.resetSlots(list.getObjectList());

				call.onReturn(_slotDate);
			}

			@Override
			public void onTaskFailed(final CallInformation callInfo) {
				// On failure the caller's callback is never invoked. The date is marked Unknown
				// and the activity handles the error instead.
				_slotDate.setStatus(SlotDate.SlotStatus.Unknown);
				activity.handleFailedTask(callInfo, false);
			}
		});

		_task.setShowDialog(false);
		_task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);

		// Session.getPatientIndex() is read at send time, not at construction.
		_task.post("scheduling/slots", generateXML(), Session.getPatientIndex());
	}

	private String generateXML() {
		final StringBuilder xml = new StringBuilder();
		xml.append(XmlUtil.writeRoot("SlotsRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
		xml.append(XmlUtil.writeTag("ReasonForVisitIndex", Long.toString(_reasonIndex)));

		// StartDate and EndDate share this one string, so the request covers a single day: both
		// tags carry the SERVER_DATE form of the slot's date.
		final String dateString = DateUtil.dateToString(null, _slotDate.getDate(), DateUtil.DateFormatType.SERVER_DATE);
		xml.append(XmlUtil.writeTag("StartDate", dateString));
		xml.append(XmlUtil.writeTag("EndDate", dateString));

		xml.append(XmlUtil.writeTag("UseTeams", (_useTeams) ? "true" : "false"));

		xml.append(XmlUtil.writeParent("ProviderDepartments"));

		// An empty map still writes an empty ProviderDepartments element.
		for (String ID: _providers.keySet()) {
			xml.append(XmlUtil.writeParent("SlotRequestProvider"));
			xml.append(XmlUtil.writeTag("ProviderID", ID));
			xml.append(XmlUtil.writeParent("Departments"));

			for (String departmentID: _providers.get(ID)) {
				xml.append(XmlUtil.writeParent("SlotDepartment"));

				xml.append(XmlUtil.writeTag("ID", departmentID));
				// Name is always written empty; only the department ID is filled in.
				xml.append(XmlUtil.writeTag("Name", ""));

				xml.append(XmlUtil.closeParent("SlotDepartment"));
			}

			xml.append(XmlUtil.closeParent("Departments"));
			xml.append(XmlUtil.closeParent("SlotRequestProvider"));
		}

		xml.append(XmlUtil.closeParent("ProviderDepartments"));
		xml.append(XmlUtil.closeParent("SlotsRequest"));
		return xml.toString();
	}

	public void cancelRequest() {
		// cancel(false) does not interrupt a running task. The status changes only when cancel
		// reports success, and nothing happens if sendRequest was never called.
		if ((_task != null) && _task.cancel(false)) {
			if (_slotDate != null) {
				_slotDate.setStatus(SlotDate.SlotStatus.Unknown);
			}
		}
	}
}
