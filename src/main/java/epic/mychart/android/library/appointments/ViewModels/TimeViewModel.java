/*
 * Prepares the texts and buttons shown for a future appointment's time and turns taps on them into
 * delegate calls. The constructor fills StringBox fields, most of them resolved later against a
 * Context. It picks the change-appointment button's title, icon and accessibility text from the
 * appointment's cancel/reschedule availability, and it sets the calendar button only when the
 * display manager allows it. tappedChangeAppointment reads availability again at tap time and
 * routes to reschedule, to the combined choice, or to cancellation. For cancellation, the
 * cancellation type then selects a request, a call, a direct cancel or an error. Every tap handler
 * does nothing while the delegate is null, and the getters return null for fields that were never
 * set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * A ViewModel for Time details of a future appointment
 */

public class TimeViewModel {
    /**
     * Starts as NONE. The constructor overwrites it with the value computed for the appointment.
     */
    private AppointmentService.CancelRescheduleAvailability _cancelRescheduleAvailability = AppointmentService.CancelRescheduleAvailability.NONE;
    private StringBox _startTimeStringInfo;
    private StringBox _durationStringInfo;
    private StringBox _arriveByStringInfo;
    /**
     * Stays null when the availability matches none of the three switch cases, for example NONE,
     * since the switch has no default.
     */
    private IconTextButtonViewModel _changeAppointmentButtonInfo; //Reschedule/Cancel
    /**
     * Stays null unless shouldDisplayAddToCalendar returns true.
     */
    private IconTextButtonViewModel _calendarButtonInfo; //Add to Calendar
    private StringBox _changeAppointmentButtonAccessibilityStringInfo;
    private Appointment _appointment;
    private ITimeViewModelDelegate _delegate;

    public TimeViewModel(Appointment appointment,  ITimeViewModelDelegate delegate){
        _appointment = appointment;
        _delegate = delegate;
        // A generated box defers formatting to getString(context), because the text needs a
        // Context that the constructor does not have. The anonymous class captures the
        // constructor's appointment parameter.
        setStartTimeStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override public String generateString(Context context) {
                return AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(context, appointment);
            }
        }));

        setArriveByStringInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override public String generateString(Context context) {
                return AppointmentDisplayManager.getArrivalByString(context, appointment);
            }
        }));
        // The duration box is built by the display manager, not generated here.
        setDurationStringInfo(AppointmentDisplayManager.getAppointmentDurationStringInfo(appointment));

        // Stored so getCancelRescheduleAvailability reports the value used to build the button.
        final AppointmentService.CancelRescheduleAvailability cancelRescheduleAvailability = AppointmentService.getCancelRescheduleAvailability(appointment);
        setCancelRescheduleAvailability(cancelRescheduleAvailability);
        switch (cancelRescheduleAvailability){
            case CANCEL_RESCHEDULE:
                StringBox.StringResourceBox cancelOrRescheduleButtonTitle = new StringBox.StringResourceBox(R.string.wp_future_appointment_change_appointment_button_title_cancel_reschedule);
                setChangeAppointmentButtonInfo(new IconTextButtonViewModel(cancelOrRescheduleButtonTitle, R.drawable.wp_icon_change_appointment));
                _changeAppointmentButtonAccessibilityStringInfo = new StringBox.StringResourceBox(R.string.wp_appointment_acc_cancel_reschedule_appointment_button);
                break;
            case CANCEL:
                // A composite appointment counts its components, so one with 3 components selects
                // the plural form for 3; any other appointment counts as 1. The count is fixed at
                // construction and captured by both generators.
                int appointmentCount = appointment.isCompositeAppointment() ? appointment.getComponentAppointments().size(): 1;
                StringBox.GeneratedStringBox cancelButtonTitle = new StringBox.GeneratedStringBox(
                        new StringBox.GeneratedStringBox.IStringGenerator() {
                            @Override
                            public String generateString(Context context) {
                                // The order of checks matters: an upcoming ED visit gets the visit
                                // wording even if it is also an e-visit. An e-visit gets a format
                                // filled with the custom e-visit title, and anything else gets the
                                // plural text.
                                if(appointment != null && appointment.isUpcomingED()) {
                                    return context.getResources().getString(R.string.wp_future_visit_change_visit_button_title_cancel);
                                }
                                if (appointment != null && appointment.isEVisit()) {
                                    return context.getResources().getString(R.string.wp_future_appointment_change_appointment_button_title_cancel_evisit, CustomStrings.get(context, CustomStrings.StringType.EVisitTitle));
                                }
                                return context.getResources().getQuantityString(R.plurals.wp_future_appointment_change_appointment_button_title_cancel, appointmentCount);
                            }
                        }
                );
                setChangeAppointmentButtonInfo(new IconTextButtonViewModel(cancelButtonTitle, R.drawable.wp_icon_cancel));
                _changeAppointmentButtonAccessibilityStringInfo = new StringBox.GeneratedStringBox(
                        new StringBox.GeneratedStringBox.IStringGenerator() {
                            @Override
                            public String generateString(Context context) {
                                // The accessibility text has no e-visit branch, so an e-visit gets
                                // the same plural text as a normal appointment.
                                if(appointment != null && appointment.isUpcomingED()) {
                                    return context.getResources().getString(R.string.wp_visit_acc_cancel_visit_button);
                                }
                                return context.getResources().getQuantityString(R.plurals.wp_appointment_acc_cancel_appointment_button, appointmentCount);
                            }
                        }
                );
                break;
            case RESCHEDULE:
                StringBox.StringResourceBox rescheduleButtonTitle = new StringBox.StringResourceBox(R.string.wp_future_appointment_change_appointment_button_title_reschedule);
                setChangeAppointmentButtonInfo(new IconTextButtonViewModel(rescheduleButtonTitle, R.drawable.wp_icon_change_appointment));
                _changeAppointmentButtonAccessibilityStringInfo = new StringBox.StringResourceBox(R.string.wp_appointment_acc_reschedule_appointment_button);
                break;
        }

        if(AppointmentDisplayManager.shouldDisplayAddToCalendar(appointment)){
            final StringBox.StringResourceBox addToCalendarButtonTitle = new StringBox.StringResourceBox(R.string.wp_appointments_add_to_calendar_alert_action_title);
            final IconTextButtonViewModel addToCalendarButtonViewModel = new IconTextButtonViewModel(addToCalendarButtonTitle, R.drawable.wp_icon_add_to_cal);
            this.setCalendarButtonInfo(addToCalendarButtonViewModel);
        }
    }

    /**
     * Availability is computed again instead of read from the stored field, so routing follows the
     * appointment's state at tap time, which can differ from what the button showed. Any value
     * outside the three cases does nothing.
     */
    public void tappedChangeAppointment(){
        // For CANCEL, the null-delegate check happens inside cancelAppointment; the other two
        // cases check it here.
        final AppointmentService.CancelRescheduleAvailability cancelRescheduleAvailability = AppointmentService.getCancelRescheduleAvailability(_appointment);
        switch (cancelRescheduleAvailability){
            case CANCEL_RESCHEDULE:
                if(_delegate != null){
                    _delegate.tappedCancelOrReschedule(_appointment);
                }
                break;
            case RESCHEDULE:
                if(_delegate != null){
                    _delegate.reschedule(_appointment);
                }
                break;
            case CANCEL:
                cancelAppointment();
                break;
        }
    }

    private void cancelAppointment(){
        if(_delegate == null){
            return;
        }
        // Maps the kind of cancellation the appointment allows onto exactly one delegate call.
        final AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationTypeForAppointment(_appointment);
        switch(cancellationType){
            case REQUEST:
                _delegate.cancelRequest(_appointment);
                break;
            case CALL:
                //Start with a guard check to see that we have actually a contact number
                if(StringUtils.isNullOrWhiteSpace(_appointment.getPrimaryPhone())){
                    _delegate.errorCannotCancelAppointment(_appointment);
                }else{
                    _delegate.cancelCall(_appointment);
                }
                break;
            case DIRECT:
                _delegate.cancelDirect(_appointment);
                break;
            case NONE:
                // NONE is reported as an error. A value outside these four cases makes no call at
                // all.
                _delegate.errorCannotCancelAppointment(_appointment);
                break;
        }
    }

    public void earlyArrivalInfoButtonTapped(Context context){
        if(_delegate == null){
            return;
        }
        String reason = _appointment.getEarlyArrivalReason();
        String arriveBy = getArriveByString(context);
        // The delegate is called only when both the reason and the arrive-by text are non-blank;
        // otherwise the tap is ignored.
        if(!StringUtils.isNullOrWhiteSpace(reason) && !StringUtils.isNullOrWhiteSpace(arriveBy)){
            _delegate.showEarlyArrivalReason(reason, arriveBy);
        }
    }

    public void tappedCalendarButton(){
        if(_delegate == null){
            return;
        }
        _delegate.addToCalendar(_appointment);
    }

    public interface ITimeViewModelDelegate {
        void tappedCancelOrReschedule(Appointment appointment);
        void reschedule(Appointment appointment);
        void cancelDirect(Appointment appointment);
        void cancelRequest(Appointment appointment);
        void cancelCall(Appointment appointment);
        void errorCannotCancelAppointment(Appointment appointment);
        void showEarlyArrivalReason(String earlyArrivalReason, String arriveBy);
        void addToCalendar(Appointment appointment);
    }

    public String getStartTimeString(Context context) {
        // Returns null when no box was set. Otherwise the box resolves its text with the given
        // context on every call.
        if(_startTimeStringInfo == null){
            return null;
        }
        return _startTimeStringInfo.getString(context);
    }

    public void setStartTimeStringInfo(StringBox startTimeStringInfo) {
        _startTimeStringInfo = startTimeStringInfo;
    }

    public String getDurationString(Context context) {
        if(_durationStringInfo == null){
            return null;
        }
        return _durationStringInfo.getString(context);
    }

    public void setDurationStringInfo(StringBox durationStringInfo) {
        _durationStringInfo = durationStringInfo;
    }

    public String getArriveByString(Context context) {
        if(_arriveByStringInfo == null){
            return null;
        }
        return _arriveByStringInfo.getString(context);
    }

    public void setArriveByStringInfo(StringBox arriveByStringInfo) {
        _arriveByStringInfo = arriveByStringInfo;
    }

    public boolean shouldShowEarlyArrivalInfoButton(Context context){
        String reason = _appointment.getEarlyArrivalReason();
        // Uses the same reason and the same display-manager call as the arrive-by box, mirroring
        // the condition checked in earlyArrivalInfoButtonTapped. Unlike the tap handler, it does
        // not look at the delegate.
        String arriveBy = AppointmentDisplayManager.getArrivalByString(context, _appointment);
        return !(StringUtils.isNullOrWhiteSpace(reason) || StringUtils.isNullOrWhiteSpace(arriveBy));
    }

    public IconTextButtonViewModel getChangeAppointmentButtonInfo() {
        return _changeAppointmentButtonInfo;
    }

    public void setChangeAppointmentButtonInfo(IconTextButtonViewModel changeAppointmentButtonInfo) {
        _changeAppointmentButtonInfo = changeAppointmentButtonInfo;
    }

    public IconTextButtonViewModel getCalendarButtonInfo() {
        return _calendarButtonInfo;
    }

    public void setCalendarButtonInfo(IconTextButtonViewModel calendarButtonInfo) {
        _calendarButtonInfo = calendarButtonInfo;
    }

    public AppointmentService.CancelRescheduleAvailability getCancelRescheduleAvailability() {
        // Returns the value computed at construction, not a fresh one as tappedChangeAppointment
        // uses.
        return _cancelRescheduleAvailability;
    }

    public void setCancelRescheduleAvailability(AppointmentService.CancelRescheduleAvailability cancelRescheduleAvailability) {
        _cancelRescheduleAvailability = cancelRescheduleAvailability;
    }

    public String getChangeAppointmentAccessibilityString(Context context) {
        // Null when the availability matched none of the three constructor cases, in step with the
        // change-appointment button also being unset.
        if(_changeAppointmentButtonAccessibilityStringInfo == null){
            return null;
        }
        return _changeAppointmentButtonAccessibilityStringInfo.getString(context);
    }
}
