package epic.mychart.android.library.api.alerts;

/**
 * Public view of NoEmailOnFileAlert, the alert that implements it.
 */
public interface IWPNoEmailOnFileAlert extends IWPAlert {
}
