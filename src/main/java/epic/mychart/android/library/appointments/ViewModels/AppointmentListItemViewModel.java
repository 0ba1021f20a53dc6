package epic.mychart.android.library.appointments.ViewModels;

/**
 * Interface for an item in the appointment list.
 */
public interface AppointmentListItemViewModel {

}
