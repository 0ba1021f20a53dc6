package epic.mychart.android.library.api.alerts;

/**
 * Public view of QuestionnaireRemindersAlert, the alert that implements it.
 */
public interface IWPQuestionnaireRemindersAlert extends IWPAlert {
}
