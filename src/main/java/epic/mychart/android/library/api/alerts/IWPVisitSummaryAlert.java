package epic.mychart.android.library.api.alerts;

/**
 * Public view of VisitSummaryAlert, the alert that implements it.
 */
public interface IWPVisitSummaryAlert extends IWPAlert {
    String getVisitDAT();

    IWPFormattedDate getVisitDate();

    String getProviderName();

    String getVisitType();
}
