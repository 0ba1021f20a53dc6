package epic.mychart.android.library.api.alerts;

/**
 * Public view of InpatientLabsAlert, the alert that implements it.
 */
public interface IWPInpatientLabsAlert extends IWPAlert {
    String getLabName();

    IWPFormattedDate getLabDate();

    String getLabId();

    int getEncounterAlertCount();

    String getEncounterCSN();
}
