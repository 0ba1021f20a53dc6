package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewReleasedDocumentAlert, the alert that implements it.
 */
public interface IWPNewReleasedDocumentAlert extends IWPAlert {
}
