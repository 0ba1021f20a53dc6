/*
 * A marker item with no state; only its type sets it apart.
 */
package epic.mychart.android.library.appointments.ViewModels;

public class LoadingViewModel implements AppointmentListItemViewModel {
}
