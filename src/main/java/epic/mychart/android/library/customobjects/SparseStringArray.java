/*
 * Makes a string-valued SparseArray Parcelable. writeToParcel writes the entry count, followed by
 * each key and value in index order. The Parcel constructor reads the count back as the initial
 * capacity, then appends that many pairs.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A SparseArray implementation that uses Strings as its values and implements Parcelable.
 */
public class SparseStringArray extends SparseArray<String> implements Parcelable {
    public static final Creator<SparseStringArray> CREATOR = new Creator<SparseStringArray>() {
        @Override
        public SparseStringArray createFromParcel(Parcel in) {
            return new SparseStringArray(in);
        }

        @Override
        public SparseStringArray[] newArray(int size) {
            return new SparseStringArray[size];
        }
    };

    private final int _initialCapacity;

    public SparseStringArray() {
        this(10);
    }

    public SparseStringArray(int initialCapacity) {
        super(initialCapacity);
        _initialCapacity = initialCapacity;
    }

    public SparseStringArray(Parcel in) {
        this(in.readInt());
        // The count read first doubles as the number of pairs to read. Keys arrive in the
        // ascending order that keyAt gives, which suits append.
        for (int x = 0; x < _initialCapacity; x++) {
            append(in.readInt(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int x = 0; x < size(); x++) {
            dest.writeInt(keyAt(x));
            dest.writeString(valueAt(x));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
