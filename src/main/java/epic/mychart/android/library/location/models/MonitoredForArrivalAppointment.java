package epic.mychart.android.library.location.models;

import android.location.Location;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.google.android.gms.location.Geofence;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.geofence.MyChartGeofence;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.pushnotifications.PushNotificationService;
import epic.mychart.android.library.utilities.Crypto;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Secrets;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 This is a data class that contains the data model for an appointment that we are monitoring for use with AppointmentArrivalMonitoringManager
 */
public class MonitoredForArrivalAppointment implements IWPAppointment {

    public static final String LOCAL_ARRIVAL_INTENT = "epic.mychart.android.library.location.ARRIVED";

    private static final String KEY_PREFIX = "epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.";
    private static final String ORG_ID_KEY = KEY_PREFIX + "orgID";
    private static final String CSN_KEY = KEY_PREFIX + "csn";
    private static final String FIRST_USER_ID_KEY = KEY_PREFIX + "firstUserID";
    private static final String PATIENT_INDEX_KEY = KEY_PREFIX + "patientIndex";
    private static final String ARRIVAL_WINDOW_BEGIN_MILLIS_KEY = KEY_PREFIX + "arrivalWindowBeginMillis";
    private static final String APPOINTMENT_START_DATE_MILLIS_KEY = KEY_PREFIX + "appointmentStartDateMillis";
    private static final String APPOINTMENT_DISPLAY_DATE_MILLIS_KEY = KEY_PREFIX + "appointmentDisplayDateMillis";
    private static final String GEOFENCE_KEY = KEY_PREFIX + "geofence";
    private static final String IBEACON_UUID_KEY = KEY_PREFIX + "iBeaconUUID";
    private static final String IBEACON_MAJOR_VALUE_KEY = KEY_PREFIX + "iBeaconMajorValue";
    private static final String IBEACON_MINOR_VALUE_KEY = KEY_PREFIX + "iBeaconMinorValue";
    private static final String IS_SNOOZE_APPT_KEY = KEY_PREFIX + "isSnoozedAppt";

    /**
     * Minutes added to the anchor time to get the arrival window start. It is negative, so the
     * window opens 30 minutes before the anchor.
     */
    private static final int START_TIME_WINDOW_IN_MIN_DEFAULT = -30;

    private String _orgID;
    private String _firstUserID;
    private int _patientIndex;
    private long _arrivalWindowBeginMillis;
    private long _appointmentStartDateMillis;
    private long _appointmentDisplayDateMillis;
    private String _csn;
    private MyChartGeofence _geofence;
    private String _iBeaconUUID;
    private String _iBeaconMajorValue;
    private String _iBeaconMinorValue;
    private boolean _isSnoozedAppt = false;

    public enum MonitoringPhase{
        NOT_ELIGIBLE_FOR_MONITORING,        //No arrival window or start time, or the appointment has already started
        ALARM_MANAGER,                      //Before the arrival window
        ARRIVAL_WINDOW                      //In the arrival window
    }

    /**
     *
     * @return  The monitoring phase status that dictates what action the arrival monitoring manager should take.
     */
    public MonitoringPhase getMonitoringPhase() {

        // If we have no arrival window assigned to this appointment or no start date/time, we are not eligible for monitoring
        if(this.getArrivalWindowBeginMillis() == 0 || this.getAppointmentStartDateMillis() == 0) {
            return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
        }
        // Figure out the status based on the time
        long curTimeMillis = System.currentTimeMillis();
        // Phases by current time: before the window begin is ALARM_MANAGER, from the begin up to
        // but not including the start is ARRIVAL_WINDOW, and from the start onward is not
        // eligible. The exact begin millisecond counts as inside the window here.
        if(curTimeMillis < getArrivalWindowBeginMillis()) {
            return MonitoringPhase.ALARM_MANAGER;
        }
        else if(curTimeMillis < getAppointmentStartDateMillis()) {
            return MonitoringPhase.ARRIVAL_WINDOW;
        }

        // The appointment start time is in the past, so we are not eligible for monitoring
        return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
    }

    /**
     * If the model is null or the appointment qualifies for neither beacon nor geolocation
     * arrival, this returns early. All fields then keep their defaults: null strings, zero millis
     * and index 0. getMonitoringPhase reports such an object as not eligible. Beacon is checked
     * first, so it wins when both qualify.
     */
    public MonitoredForArrivalAppointment(Appointment dataModel, int patientIndex) {
        if(dataModel == null) {
            return;
        }

        boolean eligibleForArrival;

        if (LocationUtil.willUseBluetoothBeaconAppointmentArrival(dataModel)) {
            eligibleForArrival = true;
            setIBeaconUUID(dataModel.getPrimaryDepartment().getIBeaconUUID());
            setIBeaconMajorValue(dataModel.getPrimaryDepartment().getIBeaconMajorValue());
            setIBeaconMinorValue(dataModel.getPrimaryDepartment().getIBeaconMinorValue());
            // The beacon path clears the geofence and the geolocation path blanks the beacon
            // values, so only one arrival mechanism's data is ever stored.
            setMyChartGeofence(null);
        } else if (LocationUtil.willUseGeolocationAppointmentArrival(dataModel)) {
            eligibleForArrival = true;
            setIBeaconUUID("");
            setIBeaconMajorValue("");
            setIBeaconMinorValue("");
            setMyChartGeofence(new MyChartGeofence(dataModel.getArrivalCoordinates(), dataModel.getRadius()));
        } else {
            eligibleForArrival = false;
        }

        if (!eligibleForArrival) {
            return;
        }

        // Now we can generate the appointment data model
        String orgId = AppointmentArrivalMonitoringManager.getCurrentBaseOrgID();
        // The first user's identifier is recorded now so getPatient can later require the same
        // user before resolving the stored patient index. It is null when there is no context or
        // user list.
        String firstUserId = (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null) ? ContextProvider.get().getContext().getUsers().get(0).getIdentifier() : null;
        setOrgID(orgId);
        setFirstUserID(firstUserId);
        setPatientIndex(patientIndex);
        // A null CSN is stored as an empty string so the serialized model always holds a string
        // for it.
        setCsn((dataModel.getCsn() != null) ? dataModel.getCsn() : "");
        setArrivalWindowBeginMillis(determineArrivalWindowBeginMillis(dataModel));
        setAppointmentStartDateMillis(determineAppointmentStartDateMillis(dataModel));
        setAppointmentDisplayDateMillis(determineAppointmentDisplayDateMillis(dataModel));
    }

    /**
     * Rebuilds an object from a string made by getEncryptedInfoString. Any decryption or parse
     * failure is swallowed and leaves the default fields, which makes the appointment not eligible
     * for monitoring.
     */
    public MonitoredForArrivalAppointment(String encryptedDataModel) {
        try {
            String decryptedDataModelJSON = Crypto.decrypt(encryptedDataModel);
            jsonToDataModel(new JSONObject(decryptedDataModelJSON));
        } catch(Exception e) {
            return;
        }
    }

    /******** DATA MODELS **********/
    private void jsonToDataModel(JSONObject json) {
        // Missing or JSON-null keys get defaults: empty strings, patient index -1, zero millis, no
        // geofence and not snoozed. A value of the wrong type throws and stops reading. Fields
        // already read keep their values and the rest keep their constructor defaults.
        try {
            if (json.isNull(ORG_ID_KEY)) {
                setOrgID("");
            } else {
                setOrgID(json.getString(ORG_ID_KEY));
            }
            if (json.isNull(CSN_KEY)) {
                setCsn("");
            } else {
                setCsn(json.getString(CSN_KEY));
            }
            if (json.isNull(FIRST_USER_ID_KEY)) {
                setFirstUserID("");
            } else {
                setFirstUserID(json.getString(FIRST_USER_ID_KEY));
            }
            if (json.isNull(PATIENT_INDEX_KEY)) {
                // -1 marks a stored model with no patient index.
                setPatientIndex(-1);
            } else {
                setPatientIndex(json.getInt(PATIENT_INDEX_KEY));
            }
            if (json.isNull(ARRIVAL_WINDOW_BEGIN_MILLIS_KEY)) {
                setArrivalWindowBeginMillis(0l);
            } else {
                setArrivalWindowBeginMillis(json.getLong(ARRIVAL_WINDOW_BEGIN_MILLIS_KEY));
            }
            if (json.isNull(APPOINTMENT_START_DATE_MILLIS_KEY)) {
                setAppointmentStartDateMillis(0l);
            } else {
                setAppointmentStartDateMillis(json.getLong(APPOINTMENT_START_DATE_MILLIS_KEY));
            }
            if (json.isNull(APPOINTMENT_DISPLAY_DATE_MILLIS_KEY)) {
                setAppointmentDisplayDateMillis(0l);
            } else {
                setAppointmentDisplayDateMillis(json.getLong(APPOINTMENT_DISPLAY_DATE_MILLIS_KEY));
            }
            if (json.isNull(GEOFENCE_KEY)) {
                setMyChartGeofence(null);
            } else {
                setMyChartGeofence(new MyChartGeofence(json.getJSONObject(GEOFENCE_KEY)));
            }
            if (json.isNull(IBEACON_UUID_KEY)) {
                setIBeaconUUID("");
            } else {
                setIBeaconUUID(json.getString(IBEACON_UUID_KEY));
            }
            if (json.isNull(IBEACON_MAJOR_VALUE_KEY)) {
                setIBeaconMajorValue("");
            } else {
                setIBeaconMajorValue(json.getString(IBEACON_MAJOR_VALUE_KEY));
            }
            if (json.isNull(IBEACON_MINOR_VALUE_KEY)) {
                setIBeaconMinorValue("");
            } else {
                setIBeaconMinorValue(json.getString(IBEACON_MINOR_VALUE_KEY));
            }
            if(json.isNull(IS_SNOOZE_APPT_KEY)){
                setIsSnoozedAppt(false);
            }else{
                setIsSnoozedAppt(json.getBoolean(IS_SNOOZE_APPT_KEY));
            }
        } catch(Exception e) {
            return;
        }
    }

    /**
     * The keys written here must stay in step with those read in jsonToDataModel. Any failed put
     * makes this return null, and getEncryptedInfoString then returns an empty string.
     */
    private JSONObject dataModelToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(CSN_KEY, getCsn());
            json.put(ORG_ID_KEY, getOrgID());
            json.put(FIRST_USER_ID_KEY, getFirstUserID());
            json.put(PATIENT_INDEX_KEY, getPatientIndex());
            json.put(ARRIVAL_WINDOW_BEGIN_MILLIS_KEY, getArrivalWindowBeginMillis());
            json.put(APPOINTMENT_START_DATE_MILLIS_KEY, getAppointmentStartDateMillis());
            json.put(APPOINTMENT_DISPLAY_DATE_MILLIS_KEY, getAppointmentDisplayDateMillis());
            if (getMyChartGeofence() == null) {
                // With org.json, putting null removes the key, so on reload isNull is true and the
                // geofence comes back as null.
                json.put(GEOFENCE_KEY, null);
            } else {
                // A geofence that fails to serialize is stored as absent, so the appointment still
                // persists but reloads with no geofence.
                try {
                    json.put(GEOFENCE_KEY, getMyChartGeofence().dataModelToJSON());
                } catch(JSONException e) {
                    json.put(GEOFENCE_KEY, null);
                }
            }
            json.put(IBEACON_UUID_KEY, getIBeaconUUID());
            json.put(IBEACON_MAJOR_VALUE_KEY, getIBeaconMajorValue());
            json.put(IBEACON_MINOR_VALUE_KEY, getIBeaconMinorValue());
            json.put(IS_SNOOZE_APPT_KEY, isSnoozedAppt());
        } catch(JSONException e) {
            return null;
        }
        return json;
    }

    /**
     *
     * @return The encrypted string version of this data model.
     */
    public String getEncryptedInfoString() {
        JSONObject json = dataModelToJSON();
        if (json != null) {
            return Crypto.encrypt(json.toString(), Secrets.SCRAMBLE_KEY);
        } else {
            return "";
        }
    }

    /********** UTILITY FUNCTIONS ************/

    /**
     *
     * @param appointment - The appointment to use to determine the arrival window begin millis.
     * @return The millis since epoch that represents the begin time of the arrival window.
     */
    private long determineArrivalWindowBeginMillis(Appointment appointment) {
        Calendar cal = Calendar.getInstance();
        // The arrival time is the anchor only when it is set and earlier than the appointment
        // date; otherwise the appointment date is used. For an appointment at 10:00 with arrival
        // at 9:45, the window begins at 9:15. With no arrival time, or an arrival at 10:05, it
        // begins at 9:30.
        if (appointment.getArrivalDateTime() != null && appointment.getArrivalDateTime().before(appointment.getDate())) {
            cal.setTime(appointment.getArrivalDateTime());
        }else{
            cal.setTime(appointment.getDate());
        }

        cal.add(Calendar.MINUTE, START_TIME_WINDOW_IN_MIN_DEFAULT);
        return cal.getTime().getTime();
    }

    /**
     *
     * @param appointment - The appointment to use to determine the appointment start date millis.
     * @return  The millis since epoch that represents the time of the appointment.
     */
    private static long determineAppointmentStartDateMillis(Appointment appointment) {
        return appointment.getDate().getTime();
    }

    /**
     *
     * @param appointment - The appointment to use to determine the appointment's display date millis.
     * @return The millis since epoch to use as the appointment's display time.
     */
    private static long determineAppointmentDisplayDateMillis(Appointment appointment) {
        // When only the arrival time is shown, users see the arrival time instead of the start
        // time.
        if(appointment.isShowOnlyArrivalTime()){
            return appointment.getArrivalDateTime().getTime();
        }else {
            return determineAppointmentStartDateMillis(appointment);
        }
    }

    /**
     *
     * @return  The org ID of this appointment's org.
     */
    public String getOrgID() { return _orgID; }

    /**
     * @param orgID The org ID that's tied to this appointment.
     */
    public void setOrgID(String orgID) { _orgID = orgID; }

    /**
     *
     * @return  The first user ID of the associated org.
     */
    public String getFirstUserID() { return _firstUserID; }

    /**
     *
     * @param userID    The first user ID of the associated org.
     */
    public void setFirstUserID(String userID) { _firstUserID = userID; }

    /**
     *
     * @return  The index of the patient for this appointment.
     */
    public int getPatientIndex() { return _patientIndex; }

    /**
     *
     * @param patientIndex  The index of the patient for this appointment.
     */
    public void setPatientIndex(int patientIndex) { _patientIndex = patientIndex; }

    /**
     *
     * @return If the user ID and org ID match and the patient exists in the session, that matching patient access object is returned.
     */
    @Override
    public PatientAccess getPatient() {

        OrganizationContext context = ContextProvider.get().getContext();
        String firstUserId = (context != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null) ? ContextProvider.get().getContext().getUsers().get(0).getIdentifier() : null;
        // The patient is returned only when the stored org ID matches the current server and the
        // stored first user ID equals the current first user's ID, ignoring case. An empty or null
        // ID on either side never matches, so the stored index is not resolved against a different
        // account.
        boolean orgIdMatched = !StringUtil.isNullOrEmpty(getOrgID()) && PushNotificationService.pushNotificationOrgIdMatchCurrentServer(getOrgID());
        boolean userIdMatched = !StringUtil.isNullOrEmpty(firstUserId) && !StringUtil.isNullOrEmpty(getFirstUserID()) && firstUserId.equalsIgnoreCase(getFirstUserID());
        if(orgIdMatched && userIdMatched) {
            return Session.getPatientAtIndex(getPatientIndex());
        }
        return null;
    }


    /**
     *
     * @return The millis that represents the beginning of this appointment's arrival window.
     */
    public long getArrivalWindowBeginMillis() { return _arrivalWindowBeginMillis; }

    /**
     *
     * @param arrivalWindowBeginMillis The millis that represents when this appointment's arrival window begins.
     */
    public void setArrivalWindowBeginMillis(long arrivalWindowBeginMillis) { _arrivalWindowBeginMillis = arrivalWindowBeginMillis; }

    /**
     *
     * @return The millis that represents the start date of this appointment.
     */
    public long getAppointmentStartDateMillis() { return _appointmentStartDateMillis; }

    /**
     *
     * @param appointmentDateMillis The millis used to represent the start date of this appointment.
     */
    public void setAppointmentStartDateMillis(long appointmentDateMillis) { _appointmentStartDateMillis = appointmentDateMillis; }

    /**
     *
     * @return  The millis that represents the time that users should see for this appointment.
     */
    public long getAppointmentDisplayDateMillis() {
        return _appointmentDisplayDateMillis;
    }

    /**
     *
     * @param appointmentDisplayDateMillis  The display time that users should see for this appointment.
     */
    public void setAppointmentDisplayDateMillis(long appointmentDisplayDateMillis) {
        _appointmentDisplayDateMillis = appointmentDisplayDateMillis;
    }

    /**
     *
     * @return The contact serial number for this appointment, which is a unique ID for each appointment.
     */
    @Override
    public String getCsn() {
        return _csn;
    }

    /**
     *
     * @param csn   The contact serial number for this appointment, which is a unique ID for each appointment.
     */
    public void setCsn(String csn) {
        this._csn = csn;
    }

    /**
     *
     * @return  The geofence object to monitor for the arrival if GPS is supported.
     */
    public MyChartGeofence getMyChartGeofence() {
        return _geofence;
    }

    /**
     *
     * @param geofence  The geofence object to use to monitor for the arrival.
     */
    public void setMyChartGeofence(MyChartGeofence geofence) {
        this._geofence = geofence;
    }

    /**
     *
     * @return  The bluetooth UUID associated with this appointment.
     */
    public String getIBeaconUUID() {
        return _iBeaconUUID;
    }

    /**
     *
     * @param iBeaconUUID   The bluetooth UUID to associate with this appointment.
     */
    public void setIBeaconUUID(String iBeaconUUID) {
        this._iBeaconUUID = iBeaconUUID;
    }

    /**
     *
     * @return  The major value below the UUID of the iBeacon device.
     */
    public String getIBeaconMajorValue() {
        return _iBeaconMajorValue;
    }

    /**
     *
     * @param iBeaconMajorValue The major value below the UUID of the iBeacon device.
     */
    public void setIBeaconMajorValue(String iBeaconMajorValue) {
        this._iBeaconMajorValue = iBeaconMajorValue;
    }

    /**
     *
     * @return  The minor value below the major value of the iBeacon device.
     */
    public String getIBeaconMinorValue() {
        return _iBeaconMinorValue;
    }

    /**
     *
     * @param iBeaconMinorValue The minor value below the major value of the iBeacon device.
     */
    public void setIBeaconMinorValue(String iBeaconMinorValue) {
        this._iBeaconMinorValue = iBeaconMinorValue;
    }

    /**
     *
     * @return  The geofence built for this appointment, keyed by the encrypted org ID.
     */
    public Geofence getGeofence() {
        // The request ID is the encrypted org ID, not the CSN, so every appointment for the same
        // org gets the same request ID.
        return getMyChartGeofence().getFenceBuilder().setRequestId(getEncryptedOrgId()).build();
    }

    /**
     *
     * @return  True if this appointment was snoozed.
     */
    public boolean isSnoozedAppt() {
        return _isSnoozedAppt;
    }

    /**
     *
     * @param isSnoozedAppt True if this appointment was snoozed.
     */
    public void setIsSnoozedAppt(boolean isSnoozedAppt) {
        this._isSnoozedAppt = isSnoozedAppt;
    }

    /**
     *
     * @return  The org ID of the user and appointment in a secured state.
     */
    public String getEncryptedOrgId(){
        return Crypto.encrypt(getOrgID(), Secrets.SCRAMBLE_KEY);
    }

    /**
     * A zero value marks an unset time and is reported as null rather than the epoch.
     */
    @Override
    public Date getArrivalWindowStartTime(){
        return (getArrivalWindowBeginMillis() == 0) ? null : new Date(getArrivalWindowBeginMillis());
    }

    @Override
    public Date getAppointmentStartTime(){
        return (getAppointmentStartDateMillis() == 0) ? null : new Date(getAppointmentStartDateMillis());
    }

    @Override
    public Date getDisplayTime(){
        return (getAppointmentDisplayDateMillis() == 0) ? null : new Date(getAppointmentDisplayDateMillis());
    }

    /**
     *
     * @return  The display date determined from the given appointment, or null if it is zero.
     */
    public static Date getDisplayTime(Appointment appointment){
        return (determineAppointmentDisplayDateMillis(appointment) == 0) ? null : new Date(determineAppointmentDisplayDateMillis(appointment));
    }

    @Override
    public WPAppointmentSelfArrivalMechanism getSelfArrivalMechanism(){
        return (LocationUtil.willUseBluetoothBeaconAppointmentArrival(this)) ? WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS : WPAppointmentSelfArrivalMechanism.GEOLOCATION;
    }

    /**
     *
     * @param location  The location to look in the geo fence.
     * @return  True if this appointment's geofence includes the passed in location.
     */
    public boolean doesGeofenceContainLocation(Location location){
        if(location == null){
            return false;
        }
        // Only geolocation appointments are checked; beacon appointments always return false. The
        // comparison is strict, so a point exactly at the radius distance counts as outside.
        if(LocationUtil.willUseGeolocationAppointmentArrival(this)){
            float[] results = new float[1];
            Location.distanceBetween(getMyChartGeofence().getLat(), getMyChartGeofence().getLong(), location.getLatitude(), location.getLongitude(), results);
            if(results[0] < getMyChartGeofence().getRadius()){
                return true;
            }
        }

        return false;
    }

    /**
     * Both bounds are exclusive, so the exact begin millisecond is outside. getMonitoringPhase
     * counts that millisecond as inside. A zero begin or start always gives false.
     */
    public boolean isCurrentTimeDuringArrivalWindow(){

        Date currentTime = Calendar.getInstance().getTime();

        if(getArrivalWindowBeginMillis() != 0 && getAppointmentStartDateMillis() != 0) {
            return currentTime.after(new Date(getArrivalWindowBeginMillis())) && currentTime.before(new Date((getAppointmentStartDateMillis())));
        }

        return false;
    }
}
