package epic.mychart.android.library.scheduling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Groups the slots for one date with a status that starts as Unknown; resetSlots replaces the list
 * and sets the status to Available or Unavailable depending on whether any slot remains, while
 * addSlot appends without changing the status.
 */
public class SlotDate {
    private Date date;
    private SlotStatus status;
    private final ArrayList<Slot> slots;

    public SlotDate(Date date) {
        this.date = date;
        this.status = SlotStatus.Unknown;
        slots = new ArrayList<>();
    }

    public enum SlotStatus {Available, Unavailable, Loading, Unknown}

    public SlotStatus getStatus() { return status; }

    public void setStatus(SlotStatus status) { this.status = status; }

    public Date getDate() { return date; }

    public void setDate(Date date) { this.date = date; }

    public void addSlot(Slot slot) { slots.add(slot); }

    /**
     * Returns the live list, so changes made by a caller alter this object but do not update the
     * status.
     */
    public ArrayList<Slot> getSlots() { return slots; }

    public void resetSlots(Collection<Slot> newSlots) {
        slots.clear();
        slots.addAll(newSlots);
        if (slots.isEmpty()) {
            setStatus(SlotStatus.Unavailable);
        }
        else {
            setStatus(SlotStatus.Available);
        }
    }
}
