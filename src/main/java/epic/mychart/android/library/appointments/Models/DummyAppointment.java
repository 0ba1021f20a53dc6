package epic.mychart.android.library.appointments.Models;

/**
 * Sentinel list entry, such as a spinner, load-more button or empty view, that shares the
 * Appointment type; getType tells them apart.
 */
public class DummyAppointment extends Appointment {

    /**
     * the type of appointment that this is used to be passed as a sentinel value.
     */
    public enum DummyType{
        LoadMore,
        Empty,
        Loading,
        PLACEHOLD
    }

    private DummyType type;


    public DummyType getType() {
        return type;
    }

    /**
     * appointment object used as a sentinel value in internal data structures. For example, loading spinners,
     * load more buttons and empty views.
     * @param type The type of dummy appointment this object should be.
     */
    public DummyAppointment(DummyType type) {
        this.type = type;
    }
}
