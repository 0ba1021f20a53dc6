/*
 * Adds Bundle round-tripping to ObjectList. toBundle stores the list as a parcelable ArrayList and
 * the extra-element map as a Serializable, and the Bundle constructor reads both back under the
 * same two keys.
 */
package epic.mychart.android.library.customobjects;

import android.os.Bundle;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.util.ArrayList;
import java.util.HashMap;

// An ArrayList wrapper for parcelable elements
public class ParcelableList<T extends IParcelable> extends ObjectList<T> {

    private static final String PARCEL_OBJECTLIST = "Parcel objectList";
    private static final String PARCEL_EXTRAELEMENTS = "Parcel extraElements";

    public ParcelableList(int initialCapacity) {
        super(0);
    }

    public ParcelableList() {
    }

    public ParcelableList(Bundle bundle) {
        // A missing key yields null, which the setters ignore, so ObjectList's empty defaults stay
        // in place.
        this.setObjectList((ArrayList<T>) (ArrayList<?>) bundle.getParcelableArrayList(PARCEL_OBJECTLIST));
        this.setExtraElements((HashMap<String, String>) bundle.getSerializable(PARCEL_EXTRAELEMENTS));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARCEL_EXTRAELEMENTS, this.getExtraElements());
        bundle.putParcelableArrayList(PARCEL_OBJECTLIST, this.getObjectList());

        return bundle;
    }

}
