package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.CallInformation;

/**
 * Receives the outcome of a CustomAsyncTask. An exception thrown from onTaskCompleted is reported
 * to onTaskFailed by the task.
 */
public interface IAsyncListener<T> {

    void onTaskCompleted(T result) throws Throwable;

    void onTaskFailed(CallInformation info) throws Throwable;
}
