/*
 * Builds the get-ready card for appointment arrival. It first decides whether the card applies to
 * an appointment, then picks the header, detail message and button from the arrival method the
 * appointment will use and from the device and user state. populate must run before the button is
 * tapped, because it records whether arrival is active for this appointment. didTapButton reads
 * that record to decide whether to send the user to onboarding through the delegate given to
 * setItemDelegate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;

public class AppointmentArrivalDetailViewModel extends FutureDetailItemViewModel implements IGetReadyItemViewModel {
    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Interfaces
    ///
    ///////////////////////////////////////////////////////////////////////////

    public interface IAppointmentArrivalDetailViewModelDelegate {
        /**
         * Called only when the button is tapped while arrival is not active for this appointment.
         */
        void openOnboardingScreen();
    }

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// Members
    ///
    ///////////////////////////////////////////////////////////////////////////
    private boolean _isAppointmentArrivalEnabledForThisAppt;

    ///////////////////////////////////////////////////////////////////////////
    ///
    /// IGetReadyItemViewModel Implementation
    ///
    ///////////////////////////////////////////////////////////////////////////
    public void setItemDelegate(Object delegate) {
        // An object of any other type is ignored and leaves the current delegate in place, so
        // passing null does not clear it.
        if (delegate instanceof IAppointmentArrivalDetailViewModelDelegate) {
            _delegate = (IAppointmentArrivalDetailViewModelDelegate) delegate;
        }
    }

    private IAppointmentArrivalDetailViewModelDelegate _delegate;
    public void populate(GetReadyItemViewModelPopulator populator) {
        // When the appointment does not qualify, the header, details and button are left unset.
        if(!shouldDisplayItem(populator))
            return;

        setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_header_title));

        IconTextButtonViewModel viewModel = null;
        // Bluetooth beacon arrival is checked first; geolocation is considered only when the
        // appointment will not use beacons.
        if (LocationUtil.willUseBluetoothBeaconAppointmentArrival(populator._appointment)) {
            // Missing location permission, or Bluetooth that is unsupported or off, gives the
            // disabled message whatever the user's arrival setting is.
            if (populator.isLocationPermissionGranted() &&
                    LocationUtil.isBluetoothSupportedOnDeviceAndEnabled()) {

                if (LocationUtil.isAppointmentArrivalFeatureEnabledByUser()) {
                    setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_enabled_bluetooth_details_message));

                    viewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_enabled_button_title), R.drawable.wp_icon_geo_monitored_active_animated);
                    _isAppointmentArrivalEnabledForThisAppt = true;
                }
                else {
                    setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_bluetooth_details_message));
                    viewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                    _isAppointmentArrivalEnabledForThisAppt = false;
                }
            } else {
                setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_bluetooth_details_message));
                viewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                _isAppointmentArrivalEnabledForThisAppt = false;
            }
        } else if (LocationUtil.willUseGeolocationAppointmentArrival(populator._appointment)) {
            // Geolocation needs location permission and the user's arrival setting, but not
            // Bluetooth.
            if (populator.isLocationPermissionGranted() &&
                    LocationUtil.isAppointmentArrivalFeatureEnabledByUser()) {
                setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_enabled_details_message));

                viewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_enabled_button_title), R.drawable.wp_icon_geo_monitored_active_animated);
                _isAppointmentArrivalEnabledForThisAppt = true;
            }
            else {
                setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_details_message));
                viewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                _isAppointmentArrivalEnabledForThisAppt = false;
            }

        }

        // Reached when neither arrival method applies; the disabled geolocation message and the
        // inactive button serve as the fallback, and this path does not assign the enabled flag.
        if (viewModel == null) {
            setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_details_message));
            viewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
        }

        setButtonViewModel(viewModel);
    }

    public static boolean shouldDisplayItem(GetReadyItemViewModelPopulator populator) {
        // Checks in order: the current patient's arrival security, then exclusion of external and
        // surgical appointments, then LocationUtil's eligibility test for the appointment.
        if (!LocationUtil.isAppointmentArrivalSecurityPresentForPatient(Session.getCurrentPatient())) {
            return false;
        } else if (populator._appointment.isExternal() || populator._appointment.isSurgery()) {
            return false;
        } else {
            return LocationUtil.isEligibleAppointment(populator._appointment);
        }
    }

    public void didTapButton() {
        // The tap is ignored when arrival is already active or when no delegate has been set.
        if (_delegate != null && !_isAppointmentArrivalEnabledForThisAppt) {
            _delegate.openOnboardingScreen();
        }
    }
}
