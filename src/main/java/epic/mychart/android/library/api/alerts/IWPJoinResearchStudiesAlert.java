package epic.mychart.android.library.api.alerts;

/**
 * Public view of JoinResearchStudiesAlert, the alert that implements it.
 */
public interface IWPJoinResearchStudiesAlert extends IWPAlert {
}
