package epic.mychart.android.library.api.alerts;

/**
 * Public view of ToDoChangeTaskAlert, the alert that implements it.
 */
public interface IWPToDoChangeTaskAlert extends IWPAlert {
    int getTaskChangeCount();
}
