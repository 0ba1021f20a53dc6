package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class FutureDetailsSectionViewModelPopulator {
    /**
     * The appointment is set once at construction and cannot be reassigned. It may still be null;
     * USER_INITIATED_ARRIVAL checks for that before reading it.
     */
    public final Appointment _appointment;
    /**
     * The permission is fixed at construction, since there is no setter.
     */
    private boolean _isLocationPermissionGranted;

    /**
     * Returns true if location permissions have been granted.
     */
    public boolean isLocationPermissionGranted() {
        return _isLocationPermissionGranted;
    }

    /**
     * A way to store various values or objects that a Future Appointments
     * Details SectionViewModel needs to be populated.
     * @param appointment The appointment associated with the view model.
     * @param isLocationPermissionGranted Status of the app's location permissions.
     */
    public FutureDetailsSectionViewModelPopulator(Appointment appointment, boolean isLocationPermissionGranted){
        _appointment = appointment;
        _isLocationPermissionGranted = isLocationPermissionGranted;
    }

}
