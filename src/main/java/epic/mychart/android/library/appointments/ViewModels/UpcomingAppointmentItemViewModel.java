/*
 * Builds the display state for one row of an upcoming-appointments list from a single Appointment,
 * then serves it to the view through getters and passes taps on to a delegate. The constructor
 * first fills the fields every row uses, then takes either the inpatient or the outpatient branch
 * depending on the appointment's context. Most text is held as StringBox values, many of them
 * generators that build their string only when a getter is called with a Context, so formatting
 * and localization happen at display time. Every tap handler does nothing when no delegate was
 * supplied.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.Date;
import java.util.TimeZone;

public class UpcomingAppointmentItemViewModel implements AppointmentListItemViewModel, UpcomingAppointmentArrivalViewModel.IWPUpcomingAppointmentArrivalViewModelDelegate {
    /**
     * Holds the arrival section's view model for the view to observe; it stays null for inpatient
     * appointments, which never set it, and for outpatient appointments whose section should not
     * be displayed.
     */
    public final PEChangeObservable<UpcomingAppointmentArrivalViewModel> _arrivalViewModel = new PEChangeObservable<>(null);

    /**
     * Read directly by several lazy string generators and by the tap handlers, so it is assigned
     * before any property-setting method runs.
     */
    private final Appointment _appointment;
    private DateViewModel _dateViewModel;
    private StringBox _startDateStringInfo;
    private StringBox _arrivalTimeStringInfo;
    private StringBox _startTimeStringInfo;
    private StringBox _visitNameInfo;
    private StringBox _providerName;
    private StringBox _departmentNameInfo;
    private StringBox _locationInfo;
    private StringBox _arrivalLocationInfo;
    private StringBox _addressStringInfo;
    private StringBox _durationStringInfo;
    private IconTextButtonViewModel _cancelButtonViewModel;
    private IconTextButtonViewModel _echeckinButtonViewModel;
    /**
     * Stays null unless the inpatient branch finds at least one procedure; the count string getter
     * treats null as nothing to show.
     */
    private Integer _numberOfProcedures;

    /**
     * May be null; each tap method checks it and then returns without acting.
     */
    private IUpcomingAppointmentItemViewModelDelegate _delegate;

    private boolean _showCancelButton = false;
    private boolean _showEcheckinButton = false;
    private boolean _showExternalIcon = false;
    private boolean _showBarcodeIcon = false;
    private boolean _showGreyVideoVisitIcon = false;
    private boolean _showAvailableVideoVisitIcon = false;
    private boolean _futureDetailsAvailable = false;
    private IProviderImageSource _providerImageSource;
    private boolean _isEVisit = false;

    /**
     * The shared properties are set before the context branch because the branch methods only add
     * their own fields and never reset the shared ones.
     */
    public UpcomingAppointmentItemViewModel(Appointment appointment, IUpcomingAppointmentItemViewModelDelegate delegate) {
        _appointment = appointment;
        _delegate = delegate;

        // Set the properties used by all contexts of upcoming appointments.
        setSharedProperties(appointment);

        // Set the list item view to display appropriate details for the type of appointment.
        if (appointment.isInpatientContext()) {
            // Inpatient
            setInpatientProperties(appointment);
        } else {
            // Outpatient
            setOutpatientProperties(appointment);
        }
    }

    /**
     * Computes the fields that do not depend on inpatient or outpatient context: date text,
     * provider, arrival time, duration, visit name, cancel and eCheckin buttons, video visit
     * icons, barcode flag, details availability and the e-visit flag.
     */
    private void setSharedProperties(final Appointment appointment) {
        final Date date = appointment.getDate();

        appointment.getVisitCategory();

        // When the date should not be shown, both the date view model and the start date text are
        // cleared, so the view gets null from both.
        if (!AppointmentDisplayManager.shouldDisplayDate(appointment)) {
            // Leave the date blank for these cases.
            setDateViewModel(null);
            setStartDateStringInfo(null);
        } else {
            final TimeZone timeZone = appointment.getFormattingTimeZone();
            setDateViewModel(new DateViewModel(date, timeZone));
            setStartDateStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    // Evaluated each time the string is requested; an upcoming ED visit gets an
                    // expected-date sentence built from the weekday-and-month format, and any
                    // other appointment gets the full date format, both in the appointment's
                    // formatting time zone.
                    if (appointment.isUpcomingED()) {
                        String fullDate = DateUtil.dateToString(context, date, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, timeZone);
                        return context.getString(R.string.wp_ed_visit_expected_date, fullDate);
                    } else {
                        return DateUtil.dateToString(context, date, DateUtil.DateFormatType.FULL, timeZone);
                    }
                }
            }));
        }

        // This runs after the date block on purpose: for an e-visit it replaces whatever start
        // date text was set above with the e-visit status, even when the date would otherwise be
        // hidden.
        if(appointment.isEVisit()) {
            setStartDateStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return getEVisitStatusString(appointment, context);
                }
            }));
        }

        Provider provider = appointment.getPrimaryProvider();

        if (provider != null) {
            String providerName = provider.getName();
            // The provider doubles as the image source only when its image can be loaded;
            // otherwise null is stored so the view has no image to load. With no provider at all,
            // neither name nor image source is set and both getters return null.
            final Provider displayProvider = ProviderImageView.canLoadProviderImage(provider) ? provider : null;

            setProviderName(new StringBox.ConcreteStringBox(providerName)); // Use ConcreteStringBox because the providerName is not a localized string.
            setProviderImageSource(displayProvider);
        }

        // The arrival-time check runs inside the generator, so it is evaluated when the text is
        // requested rather than at construction; when arrival time should not be shown the getter
        // returns null.
        setArrivalTimeStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                if (AppointmentDisplayManager.shouldDisplayArrivalTime(_appointment)) {
                    return AppointmentDisplayManager.getArrivalByString(context, _appointment);
                }

                return null;
            }
        }));

        // Unlike most fields this is assigned directly, and the getter returns null if the display
        // manager provides no duration info.
        _durationStringInfo = AppointmentDisplayManager.getAppointmentDurationStringInfo(appointment);

        setVisitNameInfo(appointment.getVisitTypeNameStringInfo());

        // When the appointment cannot be canceled, no cancel button view model is created, so its
        // getter returns null alongside the false visibility flag.
        if (AppointmentService.isAppointmentCancelable(appointment)) {
            // Set the cancel button view model.
            setShowCancelButton(true);

            IconTextButtonViewModel cancelButtonViewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointments_cancel_appointment_button_title),
                    R.drawable.wp_icon_cancel);

            setCancelButtonViewModel(cancelButtonViewModel);
        } else {
            setShowCancelButton(false);
        }

        // Set whether or not the echeckin button is visible.
        boolean showEcheckinButton;

        // Composite appointments show the button when any part still has an incomplete eCheckin;
        // single appointments need eCheckin to be available and its status not Completed.
        if (appointment.isCompositeAppointment()) {
            showEcheckinButton = AppointmentDisplayManager.hasIncompleteEcheckinsAvailableInCompositeAppointment(appointment);
        } else {
            showEcheckinButton = AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appointment)
                                 && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
        }

        setShowEcheckinButton(showEcheckinButton);

        if (showEcheckinButton) {
            // Set the eCheckin button view model.
            IconTextButtonViewModel echeckinButtonViewModel = new IconTextButtonViewModel();
            echeckinButtonViewModel.setTextInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return AppointmentDisplayManager.getEcheckinName(context, appointment);
                }
            }));

            // The button's icon depends only on whether the visit is an e-visit; its label is
            // generated per context.
            if(appointment.isEVisit()) {
                echeckinButtonViewModel.setImageDrawableResource(R.drawable.wp_icon_questionnaire);
            } else {
                echeckinButtonViewModel.setImageDrawableResource(R.drawable.wp_icon_check_in_online);
            }

            setEcheckinButtonViewModel(echeckinButtonViewModel);
        }

        // For telemedicine exactly one of the two video icons is on, depending on whether the user
        // can join now; for other appointments both flags keep their false defaults.
        if (appointment.isTelemedicine()) {
            boolean canJoinVideoVisit = AppointmentDisplayManager.userCanJoinVideoVisit(appointment);
            setShowAvailableVideoVisitIcon(canJoinVideoVisit);
            setShowGreyVideoVisitIcon(!canJoinVideoVisit);
        }

        // Set whether or not to show the barcode icon.
        setShowBarcodeIcon(AppointmentDisplayManager.shouldShowBarcodeForAppointment(appointment));

        // Admissions and L&D visits without procedures also get the Future Details link
        boolean futureDetailsLinkMissingForOutpatientProcedures = (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission ||
                                                                   appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD)
                                                                  && appointment.getProcedureCount() == 0;
        // Details are available when the feature is enabled for the session, when the appointment
        // is external, or for an upcoming admission or labor and delivery visit with zero
        // procedures; for example an admission with two procedures and the feature off gets no
        // details unless it is external.
        setFutureDetailsAvailable(Session.isFeatureEnabled("APPTDETAILS") || appointment.isExternal() || futureDetailsLinkMissingForOutpatientProcedures);
        setIsEVisit(appointment.isEVisit());
    }

    /**
     * Maps the e-visit's status to one of four status strings; the status lookup is told whether
     * eCheckin is completed, so the same e-visit can resolve differently before and after
     * completion.
     */
    private String getEVisitStatusString(Appointment appointment, Context context) {
        switch (appointment.getEVisit().getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case NEW_MESSAGE:
                return context.getString(R.string.wp_futureappointment_evisit_status_new_message);
            // Read message, deleted response and under review all share the under-review text.
            case READ_MESSAGE:
            case DELETED_RESPONSE:
            case UNDER_REVIEW:
                return context.getString(R.string.wp_futureappointment_evisit_status_under_review);
            case SUBMITTED:
                return context.getString(R.string.wp_futureappointment_evisit_status_submitted);
            // Any status not listed, including ones added later, falls back to the
            // not-yet-submitted text.
            default:
                return context.getString(R.string.wp_futureappointment_evisit_status_not_yet_submitted);
        }
    }

    /**
     * Adds the outpatient fields: the arrival section, start time, department name, arrival
     * location, address and external icon.
     */
    private void setOutpatientProperties(Appointment appointment) {
        // Set the ViewModel used for the UpcomingAppointmentArrivalView
        if (UpcomingAppointmentArrivalViewModel.shouldDisplaySection(appointment)) {
            // This object is the arrival view model's delegate; its arrived and eCheckin taps come
            // back through the two delegate methods below and are forwarded to this item's own
            // delegate.
            UpcomingAppointmentArrivalViewModel arrivalViewModel = new UpcomingAppointmentArrivalViewModel(appointment, this);
            _arrivalViewModel.setValue(arrivalViewModel);
        } else {
            _arrivalViewModel.setValue(null);
        }

        // Upcoming ED visits get no start time text; other visits produce it lazily with a start
        // label.
        if (!_appointment.isUpcomingED()) {
            // Set the start time info.
            setStartTimeStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, _appointment);
                }
            }));
        } else {
            setStartTimeStringInfo(null);
        }

        Department department = appointment.getPrimaryDepartment();

        // With no primary department, the department name, arrival location and address all stay
        // null.
        if (department != null) {
            String departmentName = department.getName();
            // When the display manager returns true, both the department name and the arrival
            // location text are set; otherwise both stay null while the address below is still
            // computed.
            boolean blockedFromShowingDetails = AppointmentDisplayManager.shouldDisplayDepartmentNameAndLocation(appointment);
            if (blockedFromShowingDetails) {
                // Set the department name
                setDepartmentNameInfo(new StringBox.ConcreteStringBox(departmentName));

                // Set the arrival location
                setArrivalLocationInfo(new StringBox.ConcreteStringBox(AppointmentDisplayManager.getArrivalLocation(appointment)));
            }

            String addressString = AppointmentDisplayManager.getDepartmentDisplayAddress(appointment);

            // Blank or whitespace-only addresses are stored as null so the getter returns null
            // instead of empty text.
            if (!StringUtils.isNullOrWhiteSpace(addressString)) {
                _addressStringInfo = new StringBox.ConcreteStringBox(addressString);
            } else {
                _addressStringInfo = null;
            }
        }

        setShowExternalIcon(appointment.isExternal());
    }

    /**
     * Adds the inpatient fields: start time, address, either location or department name, arrival
     * location, procedure count and external icon. The location and department names are read once
     * here, not at display time.
     */
    private void setInpatientProperties(Appointment appointment) {
        final AppointmentLocation location = appointment.getLocation();
        final String locationName = location == null ? null : location.getName();
        final Department primaryDepartment = appointment.getPrimaryDepartment();
        final String departmentName = primaryDepartment == null ? null : primaryDepartment.getName();

        // Set the start time info.
        setStartTimeStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {

                // Inpatient rows return no start time while the time is still to be determined,
                // checked each time the text is requested.
                if (_appointment.isTimeTbd()) {
                    return null;
                } else {
                    return AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, _appointment);
                }
            }
        }));

        // Uses the inpatient location address; whitespace-only results are stored as null, as in
        // the outpatient branch.
        String addressString = AppointmentDisplayManager.getInpatientLocationDisplayAddress(appointment);

        if (!StringUtils.isNullOrWhiteSpace(addressString)) {
            _addressStringInfo = new StringBox.ConcreteStringBox(addressString);
        } else {
            _addressStringInfo = null;
        }

        // The location name takes precedence; the department name is used only when the location
        // name is blank and the visit is not telemedicine, so at most one of the two is set here.
        if (!StringUtils.isNullOrWhiteSpace(locationName)) {
            // Set the location text
            setLocationInfo(new StringBox.ConcreteStringBox(locationName));
        } else if (!appointment.isTelemedicine() && !StringUtils.isNullOrWhiteSpace(departmentName)) {
            setDepartmentNameInfo(new StringBox.ConcreteStringBox(departmentName));
        }

        // In-home visits get no arrival location; for other visits it comes from the primary
        // department when one exists.
        if (!appointment.isInHomeVisit() && primaryDepartment != null) {
            // Arrival location comes from the department
            setArrivalLocationInfo(new StringBox.ConcreteStringBox(primaryDepartment.getArrivalLocation()));
        }

        // Set the number of procedures info.
        int numberOfProcedures = appointment.getProcedureCount();

        // A count of zero leaves the field null; any positive count is stored, though the count
        // string is shown only for more than one.
        if (numberOfProcedures > 0) {
            setNumberOfProcedures(numberOfProcedures);
        }

        setShowExternalIcon(appointment.isExternal());
    }

    /**
     * Callback from the arrival section view model, forwarded unchanged to this item's delegate.
     */
    @Override
    public void tappedArrivedButton(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedArrivedButton(appointment);
    }

    /**
     * The arrival section's eCheckin tap is routed to the same delegate method as this row's own
     * eCheckin button.
     */
    @Override
    public void tappedEcheckInButton(Appointment appointment) {
        if (_delegate == null) {
            return;
        }

        // Act as though the eCheckin button was tapped.
        _delegate.tappedEcheckin(appointment);
    }

    /**
     * The cancellation type is looked up at press time from the stored appointment, not at
     * construction.
     */
    public void cancelPressed() {
        if (_delegate == null) {
            return;
        }

        AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationTypeForAppointment(_appointment);
        _delegate.tappedCancelAppointment(_appointment, cancellationType);
    }

    public void echeckinPressed() {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedEcheckin(_appointment);
    }

    public void tappedUpcomingAppointment() {
        if (_delegate == null) {
            return;
        }

        _delegate.tappedUpcomingAppointment(_appointment);
    }

    public void tappedExternalDataIcon() {
        if (_delegate == null) {
            return;
        }

        _delegate.showUpcomingExternalDataPopup(_appointment);
    }

    public void setShowCancelButton(boolean showCancelButton) {
        _showCancelButton = showCancelButton;
    }

    public boolean showCancelButton() {
        return _showCancelButton;
    }

    public DateViewModel getDateViewModel() {
        return _dateViewModel;
    }

    public void setDateViewModel(DateViewModel dateViewModel) {
        _dateViewModel = dateViewModel;
    }

    public void setStartDateStringInfo(StringBox startDateStringInfo) {
        _startDateStringInfo = startDateStringInfo;
    }

    /**
     * Runs the stored box's generator now with the given context, so the date is formatted in the
     * context's locale; null when no date text was set.
     */
    public String getStartDateString(Context context) {
        return _startDateStringInfo == null ? null : _startDateStringInfo.getString(context);
    }

    public void setArrivalTimeStringInfo(StringBox arrivalTimeStringInfo) {
        _arrivalTimeStringInfo = arrivalTimeStringInfo;
    }

    public String getArrivalTimeString(Context context) {
        return _arrivalTimeStringInfo == null ? null : _arrivalTimeStringInfo.getString(context);
    }

    public void setStartTimeStringInfo(StringBox startTimeStringInfo) {
        _startTimeStringInfo = startTimeStringInfo;
    }

    public String getStartTime(Context context) {
        return _startTimeStringInfo == null ? null : _startTimeStringInfo.getString(context);
    }

    public String getVisitName(Context context) {
        return _visitNameInfo == null ? null : _visitNameInfo.getString(context);
    }

    public void setVisitNameInfo(StringBox visitNameInfo) {
        _visitNameInfo = visitNameInfo;
    }

    public IProviderImageSource getProviderImageSource() {
        return _providerImageSource;
    }

    public void setProviderImageSource(IProviderImageSource providerImageSource) {
        _providerImageSource = providerImageSource;
    }

    public String getProviderName(Context context) {
        return _providerName == null ? null : _providerName.getString(context);
    }

    public void setProviderName(StringBox providerName) {
        _providerName = providerName;
    }

    public String getDepartmentName(Context context) {
        return _departmentNameInfo == null ? null : _departmentNameInfo.getString(context);
    }

    public void setDepartmentNameInfo(StringBox departmentNameInfo) {
        _departmentNameInfo = departmentNameInfo;
    }

    public String getLocationString(Context context) {
        return _locationInfo == null ? null : _locationInfo.getString(context);
    }

    public void setLocationInfo(StringBox locationInfo) {
        _locationInfo = locationInfo;
    }

    public String getArrivalLocationString(Context context) {
        return _arrivalLocationInfo == null ? null : _arrivalLocationInfo.getString(context);
    }

    public void setArrivalLocationInfo(StringBox arrivalLocationInfo) {
        _arrivalLocationInfo = arrivalLocationInfo;
    }

    public String getAddressString(Context context) {
        return _addressStringInfo == null ? null : _addressStringInfo.getString(context);
    }

    public String getDurationString(Context context) {
        return _durationStringInfo == null ? null : _durationStringInfo.getString(context);
    }

    /**
     * Returns null for null, zero or one procedure; for example a count of 3 yields the plural
     * resource for 3 with 3 as its format argument.
     */
    public String getProcedureCountString(Context context) {
        String procedureCountString = null;

        if (_numberOfProcedures != null && _numberOfProcedures > 1) {
            procedureCountString = context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures,
                    _numberOfProcedures, _numberOfProcedures);
        }

        return procedureCountString;
    }

    public void setNumberOfProcedures(Integer numberOfProcedures) {
        _numberOfProcedures = numberOfProcedures;
    }

    public void setEcheckinButtonViewModel(IconTextButtonViewModel echeckinButtonViewModel) {
        _echeckinButtonViewModel = echeckinButtonViewModel;
    }

    public IconTextButtonViewModel getEcheckinButtonViewModel() {
        return _echeckinButtonViewModel;
    }

    public IconTextButtonViewModel getCancelButtonViewModel() {
        return _cancelButtonViewModel;
    }

    public void setCancelButtonViewModel(IconTextButtonViewModel cancelButtonViewModel) {
        _cancelButtonViewModel = cancelButtonViewModel;
    }

    public boolean showEcheckinButton() {
        return _showEcheckinButton;
    }

    public void setShowEcheckinButton(boolean showEcheckinButton) {
        _showEcheckinButton = showEcheckinButton;
    }

    public boolean showExternalIcon() {
        return _showExternalIcon;
    }

    public void setShowExternalIcon(boolean showExternalIcon) {
        _showExternalIcon = showExternalIcon;
    }

    public boolean showBarcodeIcon() {
        return _showBarcodeIcon;
    }

    public void setShowBarcodeIcon(boolean showBarcodeIcon) {
        _showBarcodeIcon = showBarcodeIcon;
    }

    public boolean showGreyVideoVisitIcon() {
        return _showGreyVideoVisitIcon;
    }

    public void setShowGreyVideoVisitIcon(boolean showVideoVisitIcon) {
        _showGreyVideoVisitIcon = showVideoVisitIcon;
    }

    public boolean showAvailableVideoVisitIcon() {
        return _showAvailableVideoVisitIcon;
    }

    public void setShowAvailableVideoVisitIcon(boolean showAvailableVideoVisitIcon) {
        _showAvailableVideoVisitIcon = showAvailableVideoVisitIcon;
    }

    /**
     * Shows the arrival icon only when three checks pass in order: arrival base setup is enabled,
     * the appointment is a candidate for Bluetooth beacon or geofence arrival, and the appointment
     * is currently being monitored.
     */
    public boolean showAppointmentArrivalIcon(Context context) {
        boolean appointmentArrivalEnabled = LocationUtil.isAppointmentArrivalBaseSetupEnabled(context);
        if (!appointmentArrivalEnabled) {
            return false;
        }

        // A beacon candidate also needs Bluetooth supported and enabled on the device, while a
        // geofence candidate needs only the appointment's setting.
        boolean bluetoothMonitoringCandidate = LocationUtil.willUseBluetoothBeaconAppointmentArrival(_appointment)
                                               && LocationUtil.isBluetoothSupportedOnDeviceAndEnabled();
        boolean geofencingMonitoringCandidate = LocationUtil.willUseGeolocationAppointmentArrival(_appointment);
        boolean appointmentMonitoringCandidate = bluetoothMonitoringCandidate || geofencingMonitoringCandidate;

        if (!appointmentMonitoringCandidate) {
            return false;
        }

        return LocationUtil.isMonitoringAppointment(_appointment, context);
    }

    public boolean isFutureDetailsAvailable() {
        return _futureDetailsAvailable;
    }

    public void setFutureDetailsAvailable(boolean futureDetailsAvailable) {
        _futureDetailsAvailable = futureDetailsAvailable;
    }

    public void setIsEVisit(boolean EVisit) {
        _isEVisit = EVisit;
    }

    public boolean isEVisit(){
        return _isEVisit;
    }

    public Appointment getAppointment() {
        return _appointment;
    }

    /**
     * Receives every user action from the row; each method gets the stored appointment, and
     * cancellation also receives the type looked up when the press happened.
     */
    public interface IUpcomingAppointmentItemViewModelDelegate {
        void tappedUpcomingAppointment(Appointment appointment);
        void tappedEcheckin(Appointment appointment);
        void tappedCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType);
        void tappedArrivedButton(Appointment appointment);
        void showUpcomingExternalDataPopup(Appointment appointment);
    }

}
