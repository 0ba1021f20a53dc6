package epic.mychart.android.library.healthadvisories;

/**
 * A {@link HealthAdvisory} subclass that is used internally in the UI to separate lists of advisories that share the
 * same state. Simply implemented as singletons, with a mechanism for identifying built-in objects.
 */
public class DummyHealthAdvisory extends HealthAdvisory {
    /**
     * Exactly one flag is set per instance, so each singleton stands for the header of one
     * section.
     */
    private static final DummyHealthAdvisory OVERDUE = new DummyHealthAdvisory(true, false, false, false);
    private static final DummyHealthAdvisory DUE = new DummyHealthAdvisory(false, true, false, false);
    private static final DummyHealthAdvisory NOT_DUE_YET = new DummyHealthAdvisory(false, false, true, false);
    private static final DummyHealthAdvisory PENDING = new DummyHealthAdvisory(false, false, false, true);

    private boolean _overdue;
    private boolean _due;
    private boolean _notDueYet;
    private boolean _pending;

    public static DummyHealthAdvisory getOverdueInstance() { return OVERDUE; }
    public static DummyHealthAdvisory getDueInstance() { return DUE; }
    public static DummyHealthAdvisory getNotDueYetInstance() { return NOT_DUE_YET; }
    public static DummyHealthAdvisory getPendingInstance() { return PENDING; }

    /**
     * Private so that only the four shared instances exist. The same header objects are reused
     * every time the list is rebuilt.
     */
    private DummyHealthAdvisory(boolean overdue, boolean due, boolean notDueYet, boolean pending) {
        _overdue = overdue;
        _due = due;
        _notDueYet = notDueYet;
        _pending = pending;
    }

    public boolean isOverdue() { return _overdue; }

    public boolean isDue() { return _due; }

    public boolean isNotDueYet() { return _notDueYet; }

    public boolean isPending() { return _pending; }
}
