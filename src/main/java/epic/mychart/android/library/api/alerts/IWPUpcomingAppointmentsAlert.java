package epic.mychart.android.library.api.alerts;

/**
 * Public view of UpcomingAppointmentsAlert, the alert that implements it.
 */
public interface IWPUpcomingAppointmentsAlert extends IWPAlert {
    IWPFormattedDate getAppointmentDate();

    String getProviderName();

    String getAppointmentId();

    boolean isUserInitiatedArrivalAllowed();
}
