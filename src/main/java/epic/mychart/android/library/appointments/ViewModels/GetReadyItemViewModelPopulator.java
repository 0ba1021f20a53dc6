package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class GetReadyItemViewModelPopulator {
    /**
     * The appointment is public and not final, so holders can replace it after construction,
     * unlike the one in FutureDetailsSectionViewModelPopulator.
     */
    public Appointment _appointment;
    /**
     * The permission is fixed at construction, since there is no setter.
     */
    private boolean _isLocationPermissionGranted;

    public boolean isLocationPermissionGranted() {
        return _isLocationPermissionGranted;
    }

    /**
     * A way to store various values or objects that a Get Ready
     * ItemViewModel needs to be populated.
     * @param appointment The appointment associated with the view model.
     * @param isLocationPermissionGranted Status of the app's location permissions.
     */
    public GetReadyItemViewModelPopulator(Appointment appointment, boolean isLocationPermissionGranted){
        _appointment = appointment;
        _isLocationPermissionGranted = isLocationPermissionGranted;
    }
}
