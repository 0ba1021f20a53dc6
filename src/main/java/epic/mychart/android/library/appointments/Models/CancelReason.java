package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.customobjects.Category;

/**
 * A reason the patient may give for cancelling an appointment. The server sends each one as a
 * "WPObject" with an ID and a Name, the same shape as a {@link Category}.
 */
public class CancelReason extends Category {

    public CancelReason() {
        super();
    }

    public CancelReason(Parcel in) {
        super(in);
    }

    /** The reason's ID, sent back to the server when cancelling. */
    public String getId() {
        return getID();
    }

    public static final Parcelable.Creator<CancelReason> CREATOR = new Parcelable.Creator<CancelReason>() {
        public CancelReason createFromParcel(Parcel in) {
            return new CancelReason(in);
        }

        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };
}
