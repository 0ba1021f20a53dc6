package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * Model for viewing details about a composite appointment and information contained in an individual appointment.
 * This is only to be used when displaying filler/panel appointment data
 */
public class ComponentVisitViewModel implements ProviderDepartmentViewModel.IProviderDepartmentViewModelDelegate {
    /**
     * The string to display for the visit name
     */
    public final PEChangeObservable<StringBox> _visitNameObservable = new PEChangeObservable<>(null);

    /**
     * The string to display as the primary and most prominent time string
     */
    public final PEChangeObservable<StringBox> _primaryTimeStringObservable = new PEChangeObservable<>(null);

    /**
     * The string to display as the secondary and less prominent time string
     */
    public final PEChangeObservable<StringBox> _secondaryTimeStringObservable = new PEChangeObservable<>(null);

    /**
     * The string to display for the appointment's duration
     */
    public final PEChangeObservable<StringBox> _durationStringObservable = new PEChangeObservable<>(null);

    /**
     * View model for displaying a location address and phone number of appointment
     */
    public final PEChangeObservable<ProviderDepartmentViewModel> _providerDepartmentViewModel = new PEChangeObservable<>(null);

    /**
     * A boolean determining if the early arrival reason button should be shown
     */
    public final PEChangeObservable<Boolean> _showEarlyArrivalReasonButtonObservable = new PEChangeObservable<>(null);

    /**
     * A boolean determining if the appointment details section should be shown or not.
     */
    public final PEChangeObservable<Boolean> _hasDetailsToShowObservable = new PEChangeObservable<>(null);

    /**
     * A view model for the Add to Calendar button to the individual visit
     */
    public final PEChangeObservable<IconTextButtonViewModel> _calendarButtonInfoObservable = new PEChangeObservable<>(null);

    /**
     * A string to describe the primary time string for accessibility purposes
     */
    public final PEChangeObservable<StringBox> _primaryTimeStringContentDescriptionObservable = new PEChangeObservable<>(null);

    /**
     * Appointment object tied to individual visit
     */
    private Appointment _componentAppointment;

    /**
     * A delegate for this cell to communicate out of this VM
     */
    private ComponentVisitViewModel.IDelegate _delegate;

    /**
     * Creates an instance of ComponentVisitViewModel from the provided component appointment and
     * the index of the visit being represented
     * @param componentAppointment The component appointment being represented in this viewModel
     * @param componentVisitPosition The index of this visit within the composite appointment
     */
    public ComponentVisitViewModel(final Appointment componentAppointment, final int componentVisitPosition) {
        _componentAppointment = componentAppointment;
        _visitNameObservable.setValue(componentAppointment.getVisitTypeNameStringInfo());
        // The string is generated with a Context when needed, so it follows the appointment's
        // current arrival data rather than a value fixed at construction.
        _primaryTimeStringObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(final Context context) {
                // The primary string is the arrive-by string if there is one. Else, it is the visit time.
                String primaryTimeString = AppointmentDisplayManager.getArrivalByString(context, componentAppointment);
                // A null or whitespace arrive-by string falls back to the start time.
                if (StringUtils.isNullOrWhiteSpace(primaryTimeString)) {
                    primaryTimeString = AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, componentAppointment);
                }

                return primaryTimeString;
            }
        }));
        // This repeats the primary-string choice above and has to stay in step with it, or the
        // spoken text will differ from what is shown.
        _primaryTimeStringContentDescriptionObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(final Context context) {
                // The primary string is the arrive-by string if there is one. Else, it is the visit time.
                String primaryTimeString = AppointmentDisplayManager.getArrivalByString(context, componentAppointment);
                if (StringUtils.isNullOrWhiteSpace(primaryTimeString)) {
                    primaryTimeString = AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, componentAppointment);
                }

                // Returns null rather than a bare "part N" label when there is no time to read.
                if (StringUtils.isNullOrWhiteSpace(primaryTimeString)) {
                    return null;
                }

                // The position is zero-based. For example, the component at index 1 is read as
                // part 2.
                int displayPosition = componentVisitPosition + 1;
                String visitNumberString = Integer.toString(displayPosition);

                return context.getString(R.string.wp_appointment_acc_composite_visit_part, visitNumberString) + " " + primaryTimeString;
            }
        }));
        // This pairs with the primary string so the start time is shown once. With an arrive-by
        // string, primary is arrive-by and secondary is the start time. Without one, primary is
        // the start time and secondary is null.
        _secondaryTimeStringObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(final Context context) {
                // The secondary string is the visit time only when the arrive-by string is shown as primary. Else it is blank.
                String timeString = null;
                String arriveByString = AppointmentDisplayManager.getArrivalByString(context, componentAppointment);
                if (!StringUtils.isNullOrWhiteSpace(arriveByString)) {
                    timeString = AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, componentAppointment);
                }

                return timeString;
            }
        }));
        _durationStringObservable.setValue(AppointmentDisplayManager.getAppointmentDurationStringInfo(componentAppointment));
        // Button visibility depends only on the reason being non-blank. The tap handler also
        // requires an arrive-by string.
        _showEarlyArrivalReasonButtonObservable.setValue(!StringUtils.isNullOrWhiteSpace(componentAppointment.getEarlyArrivalReason()));

        // Populate the provider/department section
        boolean hasDetailsToShow = ProviderDepartmentViewModel.shouldDisplaySection(componentAppointment);
        _hasDetailsToShowObservable.setValue(hasDetailsToShow);

        // The provider/department model is only built when there is something to show. Otherwise
        // the observable is set to null, so observers clear any earlier value.
        if (hasDetailsToShow) {
            ProviderDepartmentViewModel model = new ProviderDepartmentViewModel();
            // This view model receives the map and phone taps from the department section and
            // forwards them to its own delegate.
            model.setDelegate(this);
            model.populate(componentAppointment);
            _providerDepartmentViewModel.setValue(model);
        } else {
            _providerDepartmentViewModel.setValue(null);
        }

        // Populate the calendar button
        if (componentAppointment.isOnDemandVideoVisit() || componentAppointment.isUpcomingED()) {
            //hide the calendar button for on demand video visits or upcoming ED appointments.
            _calendarButtonInfoObservable.setValue(null);
        } else {
            //otherwise, defaults to showing the calendar button
            StringBox titleString = new StringBox.StringResourceBox(R.string.wp_appointments_add_to_calendar_alert_action_title);
            _calendarButtonInfoObservable.setValue(new IconTextButtonViewModel(titleString, R.drawable.wp_icon_add_to_cal));
        }
    }

    /**
     * Sets this viewModel's delegate
     * @param delegate The delegate to set
     */
    public void setDelegate(IDelegate delegate) {
        // The delegate may be null. Every outgoing call checks for that first.
        _delegate = delegate;
    }

    /**
     * Tells the delegate to show an arrival reason to the user
     */
    public void earlyArrivalReasonButtonTapped(final Context context) {
        if (_delegate != null) {
            String arrivalReason = _componentAppointment.getEarlyArrivalReason();
            String arriveByString = AppointmentDisplayManager.getArrivalByString(context, _componentAppointment);
            // Both the reason and the arrive-by string must be non-blank. Otherwise the tap does
            // nothing.
            if (!StringUtils.isNullOrWhiteSpace(arrivalReason) && !StringUtils.isNullOrWhiteSpace(arriveByString)) {
                _delegate.showEarlyArrivalReason(arrivalReason, arriveByString);
            }
        }
    }

    /**
     * Tell the delegate there was an add to calendar button tapped action.
     */
    public void addToCalendarTapped() {
        if (_delegate != null) {
            // Passes the component appointment, not the composite it belongs to.
            _delegate.addToCalendar(_componentAppointment);
        }
    }

    @Override
    public void launchMaps(String officialAddress, LatLng latLng) {
        if (_delegate != null) {
            _delegate.launchMaps(officialAddress, latLng);
        }
    }

    @Override
    public void callPhoneNumber(String phoneNumber) {
        if (_delegate != null) {
            _delegate.callPhoneNumber(phoneNumber);
        }
    }

    public interface IDelegate {
        void addToCalendar(Appointment appointment);

        void launchMaps(String officialAddress, LatLng latLng);

        void callPhoneNumber(String phoneNumber);

        void showEarlyArrivalReason(String arrivalReason, String arrivalTime);
    }
}
