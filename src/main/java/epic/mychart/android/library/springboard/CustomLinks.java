/*
 * Holds one process-wide instance whose upcoming-appointment link list is returned by reference,
 * so all callers read and modify the same mutable list.
 */
package epic.mychart.android.library.springboard;

import java.util.ArrayList;

/**
 * Static class to hold custom links
 */
public class CustomLinks {

    // Static class instance
    private static final CustomLinks customLinks = new CustomLinks();
    public static CustomLinks getInstance() {
        return customLinks;
    }

    private ArrayList<CustomFeature> _upcomingApptLinks = new ArrayList<>();

    public ArrayList<CustomFeature> getUpcomingApptLinks() {return _upcomingApptLinks; }

}
