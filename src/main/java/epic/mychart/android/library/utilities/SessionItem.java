package epic.mychart.android.library.utilities;

/**
 * Mutable holder for one object of any type. The item may be null and can be replaced at any time.
 */
public class SessionItem
{
    private Object _item;

    /**
     * Class to store item in memory
     *
     * @param item Object to be temporarily retained in memory
     */
    public SessionItem(Object item)
    {
        setItem(item);
    }

    /**
     * Sets the object to be retained in memory.
     *
     * @param item Item to be retained in memory.
     */
    public void setItem(Object item)
    {
        _item = item;
    }

    /**
     * @return Object being retained in memory.
     */
    public Object getItem()
    {
        return _item;
    }
}
