/*
 * Holds the data for one appointment check-in: the appointment CSN, its display time, the patient,
 * flags for beacon and user initiation and for snooze, and an optional appointment to snooze. It
 * can be passed between components as a Parcelable. writeToParcel and the private Parcel
 * constructor must read and write fields in the same order. The snooze appointment travels as its
 * encrypted info string, with an empty string standing for none.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;

public class CheckInData implements Parcelable {
    private String _csn;
    private Date _displayTime;
    private PatientAccess _patient;
    private boolean _initiatedWithBeacons;
    private boolean _userInitiated;
    private boolean _enableSnooze;
    private MonitoredForArrivalAppointment _apptToSnooze;

    /**
     * Leaves all references null and all flags false.
     */
    public CheckInData() {
        // Leave these all to default values.
    }

    public CheckInData(String csn, Date displayTime, PatientAccess patient, boolean initiatedWithBeacons,
                       boolean userInitiated, boolean enableSnooze, MonitoredForArrivalAppointment apptToSnooze) {
        _csn = csn;
        _displayTime = displayTime;
        _patient = patient;
        _initiatedWithBeacons = initiatedWithBeacons;
        _userInitiated = userInitiated;
        _enableSnooze = enableSnooze;
        _apptToSnooze = apptToSnooze;
    }

    /**
     * For a manual check-in from an appointment: user-initiated, not beacon-initiated, snooze off
     * and no snooze appointment, with the display time derived by MonitoredForArrivalAppointment.
     */
    public CheckInData(PatientAccess patient, Appointment appointment) {
        _csn = appointment.getCsn();
        _displayTime = MonitoredForArrivalAppointment.getDisplayTime(appointment);
        _patient = patient;
        _initiatedWithBeacons = false;
        _userInitiated = true;
        _enableSnooze = false;
        _apptToSnooze = null;
    }

    private CheckInData(Parcel in) {
        _csn = in.readString();
        _displayTime = (Date) in.readSerializable();
        _patient = in.readParcelable(PatientAccess.class.getClassLoader());

        // The boolean array order is beacons, snooze, user-initiated, which differs from the full
        // constructor's parameter order; it must match writeToParcel exactly.
        boolean[] bools = new boolean[3];
        in.readBooleanArray(bools);
        _initiatedWithBeacons = bools[0];
        _enableSnooze = bools[1];
        _userInitiated = bools[2];

        // The empty string that writeToParcel writes for a missing snooze appointment restores
        // null; any other value rebuilds the appointment from its encrypted info string.
        String apptString = in.readString();
        if (StringUtils.isNullOrWhiteSpace(apptString)) {
            _apptToSnooze = null;
        } else {
            _apptToSnooze = new MonitoredForArrivalAppointment(apptString);
        }
    }

    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel in) {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };

    public String getCsn() {
        return _csn;
    }

    public Date getDisplayTime() {
        return _displayTime;
    }

    public PatientAccess getPatient() {
        return _patient;
    }

    public boolean isInitiatedWithBeacons() { return _initiatedWithBeacons; }

    public boolean isUserInitiated() { return _userInitiated; }

    /**
     * Returns true only when snooze is enabled and the snooze appointment exists with a non-empty
     * org ID and first user ID; for example, snooze enabled with a null appointment gives false.
     */
    public boolean shouldEnableSnooze() {
        if (_enableSnooze) {
            if (getApptToSnooze() == null || StringUtil.isNullOrEmpty(getApptToSnooze().getOrgID()) || StringUtil.isNullOrEmpty(getApptToSnooze().getFirstUserID())) {
                return false;
            }
        }
        return _enableSnooze;
    }

    public MonitoredForArrivalAppointment getApptToSnooze() {
        return _apptToSnooze;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_csn);
        dest.writeSerializable(_displayTime);
        dest.writeParcelable(_patient, flags);

        boolean[] bools = new boolean[] { _initiatedWithBeacons, _enableSnooze, _userInitiated };
        dest.writeBooleanArray(bools);

        // A null appointment is written as an empty string, so the reader always finds a string in
        // this position.
        if (_apptToSnooze != null) {
            dest.writeString(_apptToSnooze.getEncryptedInfoString());
        } else {
            dest.writeString("");
        }
    }
}
