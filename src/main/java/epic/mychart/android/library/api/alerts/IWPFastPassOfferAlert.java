package epic.mychart.android.library.api.alerts;

/**
 * Public view of FastPassOfferAlert, the alert that implements it.
 */
public interface IWPFastPassOfferAlert extends IWPAlert {
    String getAppointmentType();
}
