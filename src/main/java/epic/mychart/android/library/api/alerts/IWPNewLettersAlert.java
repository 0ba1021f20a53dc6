package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewLettersAlert, the alert that implements it.
 */
public interface IWPNewLettersAlert extends IWPAlert {
}
