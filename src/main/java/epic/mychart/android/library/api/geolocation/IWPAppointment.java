package epic.mychart.android.library.api.geolocation;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.patient.IWPPatient;

import java.util.Date;

/**
 * An appointment monitored for arrival.
 */
public interface IWPAppointment {

    IWPPatient getPatient();

    String getCsn();

    Date getArrivalWindowStartTime();

    Date getAppointmentStartTime();

    Date getDisplayTime();

    WPAppointmentSelfArrivalMechanism getSelfArrivalMechanism();

    /**
     * How the check-in workflow for an arrived appointment ended.
     */
    enum WPAppointmentArrivalStatus {
        SIGNED_IN,
        CHECKED_IN,
        ERROR
    }
}
