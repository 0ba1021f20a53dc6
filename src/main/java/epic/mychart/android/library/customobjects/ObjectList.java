package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.custominterfaces.IObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A wrapper ArrayList for elements
 */
public class ObjectList<T extends IObject> {

    // An ArrayList to contain the elements
    private ArrayList<T> objectList;

    // A map of extra element IDs to element values
    private HashMap<String, String> extraElements = new HashMap<>();

    /**
     * Constructor
     */
    public ObjectList(int initialCapacity) {
        super();
        objectList = new ArrayList<>(initialCapacity);
    }

    /**
     * Constructor
     */
    public ObjectList() {
        super();
        objectList = new ArrayList<>();
    }

    /**
     * Get the extra elements
     */
    public HashMap<String, String> getExtraElements() {
        return extraElements;
    }

    /**
     * Get the list objects
     */
    public ArrayList<T> getObjectList() {
        // Returns the live list, not a copy. Changes made through it change this object.
        return objectList;
    }

    /**
     * Set the extra elements
     */
    public void setExtraElements(HashMap<String, String> map) {
        // A null map is ignored, so extraElements never becomes null through this setter.
        if (map != null) {
            this.extraElements = map;
        }
    }

    /**
     * Set the object list
     */
    public void setObjectList(ArrayList<T> objects) {
        // A null list is ignored, so the existing list is kept.
        if (objects != null) {
            this.objectList = objects;
        }
    }

    /**
     * Check if any extra elements exist
     */
    public boolean containsExtraElements() {
        return (extraElements != null && extraElements.size() > 0);
    }

    /**
     * check if any list objects exist
     */
    public boolean containsListObjects() {
        return (objectList != null && objectList.size() > 0);
    }

}
