/*
 * Fills observables for an inpatient stay's location section: name, address, arrival location and
 * instructions, phone, and the map, calendar and call buttons with their spoken labels. populate
 * runs only for inpatient appointments that have a location, and it records the appointment and
 * the department coordinates. The tap handlers read back those stored values. When the values are
 * usable and a delegate is set, they ask the delegate to open maps, add the appointment to the
 * calendar or dial.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

/**
 * InpatientDetailsViewModel contains the necessary logic to show all the details for an inpatient appointment on the Future Details Screen.
 */
public class InpatientDetailsViewModel implements IFutureDetailsSectionViewModel {

    /**
     * Implemented by the screen that performs the actions this section hands off: launching maps,
     * dialing and adding to the calendar.
     */
    public interface IInpatientDetailsViewModelDelegate {
        void launchMaps(String address, LatLng latLng);
        void callPhoneNumber(String number);
        void addToCalendar(Appointment appointment);
    }

    /**
     * Delegate Variable
     */
    private IInpatientDetailsViewModelDelegate _delegate;

    /**
     * Set by populate; tappedCalendarButton does nothing while it is null.
     */
    private Appointment _appointment;
    /**
     * Arrival coordinates of the primary department; null when there is no department or no
     * coordinates, which blocks map launching even if the map button is shown.
     */
    private LatLng _departmentCoordinates;

    public final PEChangeObservable<StringBox> _locationNameInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _arrivalInfoStringInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _addressInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _arrivalInstructionsInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _phoneNumberInfoObservable = new PEChangeObservable<>(null);

    public final PEChangeObservable<IconTextButtonViewModel> _mapButtonInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> _calendarButtonInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> _callButtonInfoObservable = new PEChangeObservable<>(null);

    /**
     * Spoken labels that embed the address or phone number; each is cleared together with its
     * button.
     */
    public final PEChangeObservable<StringBox> _mapButtonAccessibilityStringObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _callButtonAccessibilityStringObservable = new PEChangeObservable<>(null);

    @Override
    public void setSectionDelegate(Object delegate) {
        // Non-matching objects are ignored, and the earlier delegate is kept.
        if (delegate instanceof InpatientDetailsViewModel.IInpatientDetailsViewModelDelegate) {
            _delegate = (InpatientDetailsViewModel.IInpatientDetailsViewModelDelegate)delegate;
        }
    }

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        final Appointment appointment = populator._appointment;
        final AppointmentLocation location = appointment.getLocation();

        // An early return leaves earlier values in every observable untouched.
        if (!shouldDisplaySection(populator) || location == null) {
            return;
        }

        _appointment = appointment;

        String locationNameString = (location.getName());
        // A blank location name falls back to the organization name, or to null when the
        // appointment has no organization info.
        if (StringUtils.isNullOrWhiteSpace(locationNameString)) {
            locationNameString = appointment.getOrganizationInfo() == null ? null : appointment.getOrganizationInfo().getOrganizationName();
        }
        _locationNameInfoObservable.setValue(new StringBox.ConcreteStringBox(locationNameString));

        String addressString = (AppointmentDisplayManager.getInpatientLocationDisplayAddress(appointment));
        _addressInfoObservable.setValue(new StringBox.ConcreteStringBox(addressString));

        // This observable receives the arrival location text, while the next one receives the
        // arrival instructions.
        String arrivalInstructionsString = (AppointmentDisplayManager.getArrivalLocation(appointment));
        _arrivalInfoStringInfoObservable.setValue(new StringBox.ConcreteStringBox(arrivalInstructionsString));

        String arrivalString = (AppointmentDisplayManager.getArrivalInstructions(appointment));
        _arrivalInstructionsInfoObservable.setValue(new StringBox.ConcreteStringBox(arrivalString));

        // The calendar button is offered whenever the section is populated.
        IconTextButtonViewModel calendarButtonViewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_appointments_add_to_calendar_alert_action_title), R.drawable.wp_icon_add_to_cal);
        _calendarButtonInfoObservable.setValue(calendarButtonViewModel);

        // Get the coordinates for location of this appointment
        appointment.getPrimaryProvider();
        Department department = appointment.getPrimaryDepartment();
        _departmentCoordinates =  department == null ? null : department.getArrivalCoordinates();

        // The map button needs a non-blank address and the current patient's DRIVINGDIRECTIONS
        // security point; if either is missing, the button and its label are cleared.
        if (StringUtils.isNullOrWhiteSpace(addressString) || !Session.getCurrentPatient().hasSecurityPoint("DRIVINGDIRECTIONS")) {
            _mapButtonInfoObservable.setValue(null);
            _mapButtonAccessibilityStringObservable.setValue(null);
        } else  {
            IconTextButtonViewModel mapButtonViewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_map_button_title), R.drawable.wp_icon_directions);
            _mapButtonInfoObservable.setValue(mapButtonViewModel);
            _mapButtonAccessibilityStringObservable.setValue(new StringBox.StringResourceBox(R.string.wp_appointment_acc_map_button_string, addressString));
        }

        String primaryPhone = appointment.getPrimaryPhone();
        // Telemedicine appointments and blank phone numbers hide the phone text, call button and
        // label together, which also makes tappedCallButton return early.
        if (appointment.isTelemedicine() || StringUtils.isNullOrWhiteSpace(primaryPhone)) {
            _phoneNumberInfoObservable.setValue(null);
            _callButtonInfoObservable.setValue(null);
            _callButtonAccessibilityStringObservable.setValue(null);
        } else {
            _phoneNumberInfoObservable.setValue(new StringBox.ConcreteStringBox(primaryPhone));

            IconTextButtonViewModel callButtonViewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_call_button_title), R.drawable.wp_icon_call);
            _callButtonInfoObservable.setValue(callButtonViewModel);
            _callButtonAccessibilityStringObservable.setValue(new StringBox.StringResourceBox(R.string.wp_appointment_acc_call_button_string, primaryPhone));
        }
    }

    /**
     * Needs both a non-blank address from the observable and stored coordinates; otherwise the tap
     * is ignored.
     */
    public void tappedMapButton(Context context) {
        final StringBox addressInfo = _addressInfoObservable.getValue();
        if (addressInfo == null) {
            return;
        }

        String address = addressInfo.getString(context);
        if (StringUtils.isNullOrWhiteSpace(address) || _departmentCoordinates == null) {
            return;
        }

        if (_delegate != null) {
            _delegate.launchMaps(address, _departmentCoordinates);
        }
    }

    public void tappedCalendarButton() {
        if (_appointment == null) {
            return;
        }

        if (_delegate != null) {
            _delegate.addToCalendar(_appointment);
        }
    }

    /**
     * Reads the number back from the observable, so a hidden call button's null value stops the
     * tap here.
     */
    public void tappedCallButton(Context context) {
        final StringBox phoneInfo = _phoneNumberInfoObservable.getValue();
        if (phoneInfo == null) {
            return;
        }

        String phoneNumber = phoneInfo.getString(context);
        if (StringUtils.isNullOrWhiteSpace(phoneNumber)) {
            return;
        }

        if (_delegate != null) {
            _delegate.callPhoneNumber(phoneNumber);
        }
    }

    // Section should be shown if it's an inpatient appointment and has a location
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        Appointment appointment = populator._appointment;
        // Non-inpatient appointments return false before the location is read.
        if (!appointment.isInpatientContext()) {
            return false;
        }

        AppointmentLocation location = appointment.getLocation();
        return location != null;
    }
}
