/*
 * Lets an appointment list row receive its view model; each row casts it to the type it expects.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;

public interface IAppointmentListItemView {
    //region public API
    void setViewModel(AppointmentListItemViewModel vm);
    //endregion
}
