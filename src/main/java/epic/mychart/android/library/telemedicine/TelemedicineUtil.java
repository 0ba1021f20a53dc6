package epic.mychart.android.library.telemedicine;

import android.app.Activity;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for telemedicine.
 */
public final class TelemedicineUtil {
	/**
	 * Holds only static helpers, so it cannot be instantiated.
	 */
	private TelemedicineUtil() {}

	/**
	 * Initializes a video visit call.
	 *
	 * @param appointment {@link Appointment} object.
	 * @param listener Listener for this request.
	 */
	public static CustomAsyncTask<String> initializeVideoVisit(Appointment appointment, final IInitializeVideoListener listener) {
		OrganizationInfo organizationInfo = appointment.getOrganizationInfo();
		// With no organization info, orgId is null and the external tags are left out below.
		final String orgId = organizationInfo == null ? null : organizationInfo.getOrganizationID();
		final boolean isExternal = appointment.isExternal();

		CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
			@Override
			public void onTaskCompleted(String xml) {
				// An unparseable or null body is reported as a failure with a null
				// CallInformation, so listeners must accept null.
				InitVideoResponse response = XmlUtil.parseObject(xml, "InitializeResponse", InitVideoResponse.class);
				if (response == null) {
					listener.onFailedVideoInitialization(null);
				} else {
					listener.onSuccessVideoInitialized(response);
				}
			}

			@Override
			public void onTaskFailed(CallInformation callInformation) {
				listener.onFailedVideoInitialization(callInformation);
			}
		});
		// Runs with no progress dialog, so the waiting room stays interactive.
		task.setShowDialog(false);
		task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);

		try {
			CustomXmlSerializer s = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2013_Service);
			s.startDocument();
			s.startTag("TelemedicineInitialize");
			s.writeTag("Dat", appointment.getDat());

			// The external tags are written only when the appointment is external and has an org
			// ID. Otherwise the request is sent as an internal one.
			if (isExternal && orgId != null) {
				s.writeTag("IsExternal", Boolean.toString(true));
				s.writeTag("OrgID", orgId);
			}

			s.endTag("TelemedicineInitialize");
			s.endDocument();
			task.post("Telemedicine/Initialize", s.toString(), Session.getPatientIndex());

			// Returns null only after the listener has already been told of the failure. Callers
			// must null-check before calling cancel.
			return task;
		} catch (Exception e) {
			listener.onFailedVideoInitialization(new CallInformation(e));
			return null;
		}
	}

	/**
	 * Loads and launches the FDI for the video visit.
	 *
	 * @param appointment {@link Appointment} object.
	 * @param activity {@link Activity} object.
	 */
	@SuppressWarnings("SameParameterValue")
	public static void executeFdi(Appointment appointment, Activity activity) {
		// Uses the same CSN/DAT context as the wait room link.
		List<FdiContextItem> contextItems = getContextItemsForFdi(appointment);
        CustomFeature feature = new CustomFeature();
		feature.setFdiId(appointment.getFdiID(), false);
		feature.setType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
		feature.generateAndLaunchFDIIntent(activity, contextItems, appointment.getOrganizationInfo());
	}

	/**
	 * Creates a list of {@link FdiContextItem} for the given appointment's FDI.
	 *
	 * @param appointment {@link Appointment} object.
	 *
	 * @return List of {@link FdiContextItem}s for the FDI.
	 */
	public static List<FdiContextItem> getContextItemsForFdi(Appointment appointment) {
		// Exactly two items, CSN then DAT, both in group "1".
		List<FdiContextItem> contextItems = new ArrayList<>(2);
		final String groupName = "1";
		FdiContextItem contextCsn = new FdiContextItem(groupName, "CSN", appointment.getCsn());
		FdiContextItem contextDat = new FdiContextItem(groupName, "DAT", appointment.getDat());
		contextItems.add(contextCsn);
		contextItems.add(contextDat);

		return contextItems;
	}

	/**
	 * Sends a HangUp request for a telemedicine video visit.
	 *
	 * @param appointment {@link Appointment} object.
	 * @param videoVisitKey Value identifying video visit.
	 * @param listener {@link IHangUpListener} object.
	 */
	public static void sendHangupRequest(Appointment appointment, String videoVisitKey, final IHangUpListener listener) {
		// The listener may be null; results are then dropped.
		sendSetConnectionStatus(appointment, videoVisitKey, ConnectionStatus.Hangup, new ISetConnectionStatusListener() {
			@Override
			public void onSuccessSettingConnectionStatus(String videoVisitKey) {
				if (listener != null) {
					listener.onSuccessHangingUp(videoVisitKey);
				}
			}

			@Override
			public void onFailedSettingConnectionStatus(CallInformation callInformation) {
				if (listener != null) {
					listener.onFailedHangingUp(callInformation);
				}
			}
		});
	}

	/**
	 * Sends a Joined request for a telemedicine video visit.
	 *
	 * @param appointment {@link Appointment} object.
	 * @param videoVisitKey Value identifying video visit.
	 * @param listener {@link IJoinListener} object.
	 */
	public static void sendJoinedRequest(Appointment appointment, String videoVisitKey, final IJoinListener listener) {
		sendSetConnectionStatus(appointment, videoVisitKey, ConnectionStatus.Joined, new ISetConnectionStatusListener() {
			@Override
			public void onSuccessSettingConnectionStatus(String videoVisitKey) {
				if (listener != null) {
					listener.onSuccessJoining(videoVisitKey);
				}
			}

			@Override
			public void onFailedSettingConnectionStatus(CallInformation callInformation) {
				if (listener != null) {
					listener.onFailedJoining(callInformation);
				}
			}
		});
	}

	/**
	 * Sends a WaitRoom request for a telemedicine video visit.
	 *
	 * @param appointment {@link Appointment} object.
	 * @param videoVisitKey Value identifying video visit.
	 * @param listener {@link IJoinWaitingRoomListener} object.
	 */
	public static void sendWaitRoomJoinRequest(Appointment appointment, String videoVisitKey, final IJoinWaitingRoomListener listener) {
		sendSetConnectionStatus(appointment, videoVisitKey, ConnectionStatus.WaitRoom, new ISetConnectionStatusListener() {
			@Override
			public void onSuccessSettingConnectionStatus(String videoVisitKey) {
				if (listener != null) {
					listener.onSuccessJoining(videoVisitKey);
				}
			}

			@Override
			public void onFailedSettingConnectionStatus(CallInformation callInformation) {
				if (listener != null) {
					listener.onFailedJoining(callInformation);
				}
			}
		});
	}

	/**
	 * Sends a request setting the connection status for a telemedicine video visit.
	 *
	 * @param appointment {@link Appointment} object.
	 * @param videoVisitKey Value identifying video visit.
	 * @param connectionStatus {@link ConnectionStatus} to send.
	 * @param listener {@link ISetConnectionStatusListener} object.
	 */
	private static void sendSetConnectionStatus(Appointment appointment, String videoVisitKey, ConnectionStatus connectionStatus, final ISetConnectionStatusListener listener) {
		CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
			@Override
			public void onTaskCompleted(String responseBody) {
				// Only a null body counts as failure. Any other body, even an empty one, is passed
				// on as the videoVisitKey argument.
				if (responseBody == null) {
					listener.onFailedSettingConnectionStatus(null);
				} else {
					listener.onSuccessSettingConnectionStatus(responseBody);
				}
			}

			@Override
			public void onTaskFailed(CallInformation callInformation) {
				listener.onFailedSettingConnectionStatus(callInformation);
			}
		});
		task.setShowDialog(false);
		task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);

		try {
			CustomXmlSerializer s = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2013_Service);
			s.startDocument();
			s.startTag("TelemedicineSetConnectionStatus");
			s.writeTag("Dat", appointment.getDat());
			s.writeTag("VideoVisitKey", videoVisitKey);
			// Sends the enum's number, for example WaitRoom gives "3" and Hangup gives "2".
			s.writeTag("ConnectionStatus", "" + connectionStatus.getValue());
			s.writeTag("OperatingSystem", "" + 4); // Android OS type

			OrganizationInfo organizationInfo = appointment.getOrganizationInfo();
			String orgId = organizationInfo == null ? null : organizationInfo.getOrganizationID();
			boolean isExternal = appointment.isExternal();

			if (isExternal && orgId != null) {
				s.writeTag("IsExternal", Boolean.toString(true));
				s.writeTag("OrgID", orgId);
			}

			s.endTag("TelemedicineSetConnectionStatus");
			s.endDocument();
			task.post("Telemedicine/SetConnectionStatus", s.toString(), Session.getPatientIndex());

		} catch (Exception e) {
			listener.onFailedSettingConnectionStatus(new CallInformation(e));
		}
	}

	/**
	 * Creates the XML for setting the streaming status with the given parameters.
	 *
	 * @param DAT Value used to identify the telemedicine appointment.
	 * @param videoVisitKey Value identifying video visit.
	 * @param isExternal Flag indicating whether the appointment is external.
	 * @param orgId Organization id for external appointments.
	 */
	public static String streamingStatusXML(String DAT, String videoVisitKey,
											String streamingStatus, boolean isExternal,
											String orgId) {
		// Passes a null activity, so a serialization error is not reported and yields "".
		return streamingStatusXML(DAT, videoVisitKey, streamingStatus, null, isExternal, orgId);
	}

	/**
	 * Creates the XML for setting the streaming status with the given parameters.
	 *
	 * @param DAT Value used to identify the telemedicine appointment.
	 * @param videoVisitKey Value identifying video visit.
	 * @param activity Activity for which the XML is generated.
	 * @param isExternal Flag indicating whether the appointment is external.
	 * @param orgId Organization id for external appointments.
	 */
	public static String streamingStatusXML(String DAT, String videoVisitKey,
											String streamingStatus, MyChartActivity activity,
											boolean isExternal, String orgId) {
		try {
			CustomXmlSerializer s = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2013_Service);
			s.startDocument();
			s.startTag("SetStreamingStatus");
			s.writeTag("Dat", DAT);
			s.writeTag("VideoVisitKey", videoVisitKey);
			s.writeTag("StreamingStatus", streamingStatus);

			if (isExternal && orgId != null) {
				s.writeTag("IsExternal", Boolean.toString(true));
				s.writeTag("OrgID", orgId);
			}

			s.endTag("SetStreamingStatus");
			s.endDocument();

			return s.toString();

		} catch (Exception e) {
			// The error is reported only when an activity is given. Either way, "" is returned.
			if (activity != null) {
				CallInformation callInformation = new CallInformation();
				callInformation.setException(e);
				activity.handleFailedTask(callInformation, false);
			}
		}

		// An empty string means the XML could not be built.
		return "";
	}

	/**
	 * Sends a request used to determine whether the provider associated with the given
	 * {@link Appointment} has connected to the video visit.
	 *
	 * @param appointment Appointment for which the provider's status is checked.
	 * @param listener Listener for the request.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public static CustomAsyncTask<String> getProviderStatus(Appointment appointment, final IGetProviderStatusListener listener) {
		CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
			@Override
			public void onTaskCompleted(String xml) {
				// Ensures that the response can be parsed.
				GetProviderStatusResponse response = XmlUtil.parseObject(xml, "GetProviderStatusResponse", GetProviderStatusResponse.class);
				if (response == null) {
					listener.onFailedGettingProviderStatus(null);
				} else {
					listener.onSuccessGettingProviderStatus(response);
				}
			}

			@Override
			public void onTaskFailed(CallInformation callInformation) {
				listener.onFailedGettingProviderStatus(callInformation);
			}
		});
		task.setShowDialog(false);
		// Uses the 2019 namespace, unlike the other requests here. The serializer below must use
		// the same namespace.
		task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);

		try {
			CustomXmlSerializer s = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2019_Service);
			OrganizationInfo info = appointment.getOrganizationInfo();
			s.startDocument();
			s.startTag("GetProviderStatus");
			s.writeTag("CSN", appointment.getCsn());
			// Unlike the other requests, organization info is required. A null info or a null
			// isExternal() throws here, and the failure goes to the listener. IsExternal and OrgID
			// are always written.
			s.writeTag("IsExternal", info.isExternal().toString());
			s.writeTag("OrgID", info.getOrganizationID());
			s.endTag("GetProviderStatus");
			s.endDocument();
			task.post("Telemedicine/GetProviderStatus", s.toString(), Session.getPatientIndex());

			return task;
		} catch (Exception e) {
			listener.onFailedGettingProviderStatus(new CallInformation(e));
			return null;
		}
	}

	/**
	 * Interface used for initializing video visit listeners.
	 */
	public interface IInitializeVideoListener {
		void onSuccessVideoInitialized(InitVideoResponse videoInitResponse);

		void onFailedVideoInitialization(CallInformation callInformation);
	}

	/**
	 * Interface used for HangUp listeners.
	 */
	public interface IHangUpListener {
		void onSuccessHangingUp(String response);

		void onFailedHangingUp(CallInformation callInformation);
	}

	/**
	 * Interface used for Join listeners.
	 */
	public interface IJoinListener {
		void onSuccessJoining(String response);

		void onFailedJoining(CallInformation callInformation);
	}

	/**
	 * Interface used for Join listeners.
	 */
	public interface IJoinWaitingRoomListener {
		void onSuccessJoining(String response);

		void onFailedJoining(CallInformation callInformation);
	}

	/**
	 * Interface used for listeners for setting the connection status via a service.
	 */
	private interface ISetConnectionStatusListener {
		void onSuccessSettingConnectionStatus(String response);

		void onFailedSettingConnectionStatus(CallInformation callInformation);
	}

	/**
	 * The different connection statuses required for an ODS request.
	 */
	public enum ConnectionStatus {
		/**
		 * Returned for any value that matches no other constant.
		 */
		Unknown(-1),
		Joined(1),
		Hangup(2),
		WaitRoom(3);

		private final int value;

		ConnectionStatus(int value) {
			this.value = value;
		}

		/**
		 * Returns the {@link ConnectionStatus} corresponding to the given {@code int} value.
		 *
		 * @param value Value used to return a corresponding {@link ConnectionStatus}.
		 *
		 * @return The {@link ConnectionStatus} corresponding to the given {@code value}.
		 */
		public static ConnectionStatus getEnum(int value) {
			// Only 1, 2 and 3 map to constants. For example getEnum(7) or getEnum(-1) gives
			// Unknown.
			switch(value) {
				case 1:
					return Joined;
				case 2:
					return Hangup;
				case 3:
					return WaitRoom;
			}

			return Unknown;
		}

		/**
		 * Overload of {@link #getEnum(int)} that takes in a String value instead.
		 *
		 * @param value Value used to return a corresponding {@link ConnectionStatus}.
		 *
		 * @return The {@link ConnectionStatus} corresponding to the given {@code value}.
		 */
		public static ConnectionStatus getEnum(String value) {
			try {
				// Null, " 2" or "abc" throw NumberFormatException and give Unknown. "2" gives
				// Hangup.
				return getEnum(Integer.valueOf(value));
			} catch (NumberFormatException e) {
				return Unknown;
			}
		}

		/**
		 * Returns the {@code int} value of this enum object.
		 *
		 * @return The {@code int} value of this enum object.
		 */
		public int getValue() {
			return value;
		}
	}

	/**
	 * Interface used for provider status listeners.
	 */
	public interface IGetProviderStatusListener {
		void onSuccessGettingProviderStatus(GetProviderStatusResponse response);

		void onFailedGettingProviderStatus(CallInformation callInformation);
	}

	/**
	 * Returns whether the Xorg telehealth feature is available for this org.
	 *
	 * @return {@code True} if this org has the feature available.
	 */
	public static boolean isXorgFeatureAvailable() {
		return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.XORG_TELEHEALTH);
	}
}
