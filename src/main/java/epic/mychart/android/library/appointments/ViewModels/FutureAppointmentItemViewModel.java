/*
 * Turns one appointment into the display values for a future-appointment card, computed once in
 * the constructor and read by the view through getters. The constructor runs the shared setup
 * first, then either the inpatient or the outpatient setup, and finally sets the external flag.
 * Text values are held as StringBox objects; some hold fixed text and others generate their text
 * from a Context when read. Each getter returns null when its box was never set, which lets the
 * view leave that line out. Tap handlers forward the stored appointment to a delegate and do
 * nothing if the delegate is null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.TimeZone;

/**
 * ViewModel for future appointment Cards.
 */

public class FutureAppointmentItemViewModel implements AppointmentListItemViewModel {
    /**
     * The stored appointment is handed to the delegate on taps and is read from within the
     * arrival-time generator when it runs.
     */
    private Appointment _appointment;
    private IFutureAppointmentItemViewModelDelegate _delegate;

    private DateViewModel _dateViewModel;
    private StringBox _arriveByInfo;
    private StringBox _startTimeInfo;
    private StringBox _visitNameInfo;
    private StringBox _providerNameInfo;
    private StringBox _departmentNameInfo;
    private StringBox _locationNameInfo;
    /**
     * These flags default to false; each is set from the appointment during construction.
     */
    private boolean _showExternalIcon = false;
    private boolean _showGreyVideoVisitIcon = false;
    private boolean _showAvailableVideoVisitIcon = false;
    private boolean _showBarcodeIcon = false;
    private boolean _futureDetailsAvailable = false;

    public FutureAppointmentItemViewModel(Appointment appointment, IFutureAppointmentItemViewModelDelegate delegate) {
        _appointment = appointment;
        _delegate = delegate;

        // _appointment must be assigned before this call, because setSharedProperties reads the
        // field for the arrival-time and start-time checks.
        setSharedProperties(appointment);

        // An inpatient card falls back to the location name when there is no provider, while an
        // outpatient card shows only the provider.
        if (appointment.isInpatientContext()) {
            setInpatientProperties(appointment);
        } else {
            setOutpatientProperties(appointment);
        }

        setShowExternalIcon(appointment.isExternal());
    }

    /**
     * Display the future appointment details page.
     */
    public void tappedFutureAppointment() {
        // With no delegate, the tap is silently ignored.
        if (_delegate == null) {
            return;
        }
        _delegate.tappedFutureAppointment(this, _appointment);
    }

    /**
     * Display the popup with additional info regarding external data.
     */
    public void tappedExternalDataIcon() {
        if (_delegate == null) {
            return;
        }
        _delegate.showFutureExternalDataPopup(_appointment);
    }

    private void setSharedProperties(Appointment appointment) {
        // Telemedicine dates are shown in the device's default zone, and all other dates in the
        // appointment's own zone.
        TimeZone timeZone = appointment.isTelemedicine() ? TimeZone.getDefault() : appointment.getTimeZone();
        setDateViewModel(new DateViewModel(appointment.getDate(), timeZone));
        setVisitNameInfo(appointment.getVisitTypeNameStringInfo());

        // For telemedicine, exactly one of the two video icons is on. Department names are set
        // only for visits that are neither telemedicine nor e-visits.
        if (appointment.isTelemedicine()) {
            boolean userCanJoinVideoVisit = AppointmentDisplayManager.userCanJoinVideoVisit(appointment);
            setShowAvailableVideoVisitIcon(userCanJoinVideoVisit);
            setShowGreyVideoVisitIcon(!userCanJoinVideoVisit);
        } else if (!appointment.isEVisit()) {
            setDepartmentNameInfo(new StringBox.ConcreteStringBox(appointment.getPrimaryDepartment().getName()));
        }
        setShowBarcodeIcon(AppointmentDisplayManager.shouldShowBarcodeForAppointment(appointment));

        // When arrival time is not shown, the box is null, so getArriveByString returns null.
        if (AppointmentDisplayManager.shouldDisplayArrivalTime(_appointment)) {
            setArriveByStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return AppointmentDisplayManager.getArrivalByString(context, _appointment);
                }
            }));
        } else {
            setArriveByStringInfo(null);
        }

        // A TBD time or an upcoming ED visit gets no start-time line at all.
        if (_appointment.isTimeTbd() || _appointment.isUpcomingED()) {
            setStartTimeStringInfo(null);
        } else {
            setStartTimeStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, appointment);
                }
            }));
        }

        boolean wpReviewEligible = appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission || appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD;
        boolean hasPendingProcedures = appointment.getProcedureCount() != 0;
        // Because && binds tighter than ||, details are available if the APPTDETAILS feature is
        // on, or the visit is external, or it is an upcoming admission or L&D with no procedures.
        // For example, an UpcomingLD visit with 2 procedures, the feature off and not external
        // gives false.
        boolean futureDetailsEnabled = (Session.isFeatureEnabled("APPTDETAILS")
                || appointment.isExternal()
                || wpReviewEligible && !hasPendingProcedures);
        setFutureDetailsAvailable(futureDetailsEnabled);
    }

    private void setOutpatientProperties(Appointment appointment) {
        // If there is no provider, _providerNameInfo stays null and the provider getter returns
        // null.
        if (appointment.getPrimaryProvider() != null) {
            setProviderNameInfo(new StringBox.ConcreteStringBox(appointment.getPrimaryProvider().getName()));
        }
    }

    private void setInpatientProperties(Appointment appointment) {
        // Show the provider name if there is one, otherwise the location name
        if (appointment.getPrimaryProvider() != null) {
            setProviderNameInfo(new StringBox.ConcreteStringBox(appointment.getPrimaryProvider().getName()));
        } else if (appointment.getLocation() != null) {
            // If there is neither a provider nor a location, both name boxes stay null.
            setLocationNameInfo(new StringBox.ConcreteStringBox(appointment.getLocation().getName()));
        }
    }

    /*****Setters and Getters*****/

    public void setDateViewModel(DateViewModel dateViewModel) {
        _dateViewModel = dateViewModel;
    }

    public DateViewModel getDateViewModel() {
        return _dateViewModel;
    }

    public void setArriveByStringInfo(StringBox arriveByStringInfo) {
        _arriveByInfo = arriveByStringInfo;
    }

    public String getArriveByString(Context context) {
        // This null check, repeated in each text getter below, turns an unset box into a null
        // string instead of throwing.
        return _arriveByInfo == null ? null : _arriveByInfo.getString(context);
    }

    public void setStartTimeStringInfo(StringBox startTimeStringInfo) {
        _startTimeInfo = startTimeStringInfo;
    }

    public String getStartTimeString(Context context) {
        return _startTimeInfo == null ? null : _startTimeInfo.getString(context);
    }

    public String getVisitName(Context context) {
        return _visitNameInfo == null ? null : _visitNameInfo.getString(context);
    }

    public void setVisitNameInfo(StringBox visitNameInfo) {
        _visitNameInfo = visitNameInfo;
    }

    public String getProviderNameString(Context context) {
        return _providerNameInfo == null ? null : _providerNameInfo.getString(context);
    }

    public void setProviderNameInfo(StringBox providerNameInfo) {
        _providerNameInfo = providerNameInfo;
    }

    public String getDepartmentNameString(Context context) {
        return _departmentNameInfo == null ? null : _departmentNameInfo.getString(context);
    }

    public void setDepartmentNameInfo(StringBox departmentNameInfo) {
        _departmentNameInfo = departmentNameInfo;
    }

    public String getLocationName(Context context) {
        return _locationNameInfo == null ? null : _locationNameInfo.getString(context);
    }

    public void setLocationNameInfo(StringBox locationNameInfo) {
        _locationNameInfo = locationNameInfo;
    }

    public boolean showExternalIcon() {
        return _showExternalIcon;
    }

    public void setShowExternalIcon(boolean showExternalIcon) {
        _showExternalIcon = showExternalIcon;
    }

    public boolean showGreyVideoVisitIcon() {
        return _showGreyVideoVisitIcon;
    }

    public void setShowGreyVideoVisitIcon(boolean showGreyVideoVisitIcon) {
        _showGreyVideoVisitIcon = showGreyVideoVisitIcon;
    }

    public boolean showAvailableVideoVisitIcon() {
        return _showAvailableVideoVisitIcon;
    }

    public void setShowAvailableVideoVisitIcon(boolean showAvailableVideoVisitIcon) {
        _showAvailableVideoVisitIcon = showAvailableVideoVisitIcon;
    }

    public boolean showBarcodeIcon() {
        return _showBarcodeIcon;
    }

    public void setShowBarcodeIcon(boolean showBarcodeIcon) {
        _showBarcodeIcon = showBarcodeIcon;
    }

    public boolean isFutureDetailsAvailable() {
        return _futureDetailsAvailable;
    }

    public void setFutureDetailsAvailable(boolean futureDetailsAvailable) {
        _futureDetailsAvailable = futureDetailsAvailable;
    }

    /**
     * The delegate is the only route by which this card's taps leave the view model.
     */
    public interface IFutureAppointmentItemViewModelDelegate {
        /**
         * Display the future appointment details page.
         *
         * @param viewModel The ViewModel for the tapped Card.
         * @param appointment The future appointment object for the tapped Card.
         */
        void tappedFutureAppointment(AppointmentListItemViewModel viewModel, Appointment appointment);

        /**
         * Display the popup with additional info regarding external data.
         *
         * @param appointment The Future appointment object for the tapped Card.
         */
        void showFutureExternalDataPopup(Appointment appointment);
    }
}
