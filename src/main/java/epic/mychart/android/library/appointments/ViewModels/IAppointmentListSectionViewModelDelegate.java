/*
 * Declares no methods; implementing it adds only the type itself.
 */
package epic.mychart.android.library.appointments.ViewModels;

public interface IAppointmentListSectionViewModelDelegate {

}
