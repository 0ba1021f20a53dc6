package epic.mychart.android.library.api.alerts;

/**
 * Public view of TodoTasksAlert, the alert that implements it.
 */
public interface IWPTodoTasksAlert extends IWPAlert {
}
