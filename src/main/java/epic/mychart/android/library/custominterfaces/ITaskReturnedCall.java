package epic.mychart.android.library.custominterfaces;

/**
 * An interface setting up one callback for returning the result of a task.
 */
public interface ITaskReturnedCall
{
	/**
	 * Called with the value returned by the task.
	 */
	public void onReturn(Object returnValue);
}
