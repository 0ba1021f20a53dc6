package epic.mychart.android.library.api.alerts;

/**
 * Public view of TelemedicineAlert, the alert that implements it.
 */
public interface IWPTelemedicineAlert extends IWPAlert {
    IWPFormattedDate getAppointmentDate();

    String getProviderName();

    String getAppointmentId();
}
