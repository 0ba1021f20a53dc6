package epic.mychart.android.library.custominterfaces;

/**
 * Defines objects containing a name.
 */
public interface INamedItem
{
    /**
     * Returns the name of the object.
     */
    public String getName();
}
