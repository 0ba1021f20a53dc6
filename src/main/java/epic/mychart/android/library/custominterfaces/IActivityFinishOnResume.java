package epic.mychart.android.library.custominterfaces;

/**
 * Interface for objects that need to signal their host activity to finish on resume.
 */
public interface IActivityFinishOnResume
{
    /** Called when the activity needs to finish during resume. */
    public void finishOnResume();
}
