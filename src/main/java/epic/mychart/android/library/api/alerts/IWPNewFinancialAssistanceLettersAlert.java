package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewFinancialAssistanceLettersAlert, the alert that implements it.
 */
public interface IWPNewFinancialAssistanceLettersAlert extends IWPAlert {
    int getLettersCount();
}
