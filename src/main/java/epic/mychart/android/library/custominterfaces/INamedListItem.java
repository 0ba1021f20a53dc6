package epic.mychart.android.library.custominterfaces;

/**
 * Defines objects that have a name that can be displayed in a list.
 */
public interface INamedListItem
{
    /**
     * Returns the name of an item to be displayed within a list container
     */
    public String getListDisplayName();
}
