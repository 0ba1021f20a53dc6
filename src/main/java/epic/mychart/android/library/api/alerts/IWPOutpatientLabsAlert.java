package epic.mychart.android.library.api.alerts;

/**
 * Public view of OutpatientLabsAlert, the alert that implements it.
 */
public interface IWPOutpatientLabsAlert extends IWPAlert {
    String getLabName();

    IWPFormattedDate getLabDate();

    String getLabId();
}
