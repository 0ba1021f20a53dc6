/*
 * Decides whether a video visit button is shown for an appointment and what title and style it
 * has, publishing the results through three change observables a view can watch.
 * populateWithAppointment picks one of two paths by whether the appointment has a non-empty FDI
 * ID. Each path either publishes false for display, or sets the title and style and then publishes
 * true. reset hides the button, and the package-level indicateConferenceRoom methods later change
 * only the title, leaving style and display as they were.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DeviceUtil;

public class StartVideoButtonViewModel {

    /**
     * Holds null until a populate call shows the button; a populate that hides the button leaves
     * the previous title in place.
     */
    private final PEChangeObservable<StringBox> _titleObservable =
            new PEChangeObservable<>(null);

    public enum ButtonStyle{AVAILABLE,UNAVAILABLE}

    private final PEChangeObservable<ButtonStyle> _buttonStyleObservable =
            new PEChangeObservable<>(null);

    /**
     * Starts false, so the button stays hidden until a populate path decides to show it.
     */
    private final PEChangeObservable<Boolean> _shouldDisplayObservable =
            new PEChangeObservable<>(false);

    public PEChangeObservable<Boolean> getShouldDisplayObservable() {
        return _shouldDisplayObservable;
    }

    public void populateWithAppointment(Context context, Appointment appointment) {
        // A non-empty FDI ID selects the FDI path, which ignores device hardware; any other value
        // goes through the hardware checks.
        if (!appointment.getFdiID().equals("")) {
            this.populateWithFdiAppointment(appointment);
        } else {
            this.populateWithNonFdiAppointment(context, appointment);
        }
    }

    private void populateWithFdiAppointment(Appointment appointment) {
        if (!shouldDisplayForFdiAppointment(appointment)) {
            this._shouldDisplayObservable.setValue(false);
            return;
        }

        this.getTitleObservable().setValue(new StringBox.StringResourceBox(
                R.string.wp_future_appointment_start_video_button_title));
        // The FDI path always shows the start title; only the style reflects whether the visit can
        // be joined now.
        this.getButtonStyleObservable().setValue(
                appointment.canJoinVideoVisit() ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE);
        this._shouldDisplayObservable.setValue(true);
    }

    private void populateWithNonFdiAppointment(Context context, Appointment appointment) {
        if (!shouldDisplayForNonFdiAppointment(appointment)) {
            this._shouldDisplayObservable.setValue(false);
            return;
        }

        // Each of the four hardware results handled below sets a title; results that report
        // missing hardware keep the UNAVAILABLE style.
        int titleStringResId = 0;
        ButtonStyle style = ButtonStyle.UNAVAILABLE;

        switch (DeviceUtil.checkVideoHardwareRequirements(context)) {
            case NO_CAMERA_OR_MICROPHONE:
                titleStringResId = R.string.wp_future_appointment_video_button_title_no_mike_no_camera;
                break;
            case NO_CAMERA:
                titleStringResId = R.string.wp_future_appointment_video_button_title_no_camera;
                break;
            case NO_MICROPHONE:
                titleStringResId = R.string.wp_future_appointment_video_button_title_no_mike;
                break;
            case ALL_HARDWARE_PRESENT:
                if (appointment.canJoinVideoVisit()) {
                    titleStringResId = R.string.wp_future_appointment_start_video_button_title;
                    style = ButtonStyle.AVAILABLE;
                } else if (appointment.getCannotJoinReason() == InitVideoResponse.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                    titleStringResId = R.string.wp_future_appointment_test_video_button_title;
                    style = ButtonStyle.AVAILABLE;
                } else {
                    titleStringResId = R.string.wp_future_appointment_start_video_button_title;
                    style = ButtonStyle.UNAVAILABLE;
                }
                break;
        }

        this.getTitleObservable().setValue(new StringBox.StringResourceBox(titleStringResId));
        this.getButtonStyleObservable().setValue(style);
        this._shouldDisplayObservable.setValue(true);
    }

    public void reset(){
        this._shouldDisplayObservable.setValue(false);
    }

    private boolean shouldDisplayForFdiAppointment(Appointment appointment) {
        // Internal appointments always qualify; external ones need the cross-organization
        // telemedicine feature.
        return !appointment.isExternal() || TelemedicineUtil.isXorgFeatureAvailable();
    }

    private boolean shouldDisplayForNonFdiAppointment(Appointment appointment) {
        return AppointmentDisplayManager.videoSupportedForAppointment(appointment);
    }

    public PEChangeObservable<StringBox> getTitleObservable() {
        return this._titleObservable;
    }

    public PEChangeObservable<ButtonStyle> getButtonStyleObservable() {
        return this._buttonStyleObservable;
    }

    /**
     * Changes only the title to the test wording; style and visibility stay as the last populate
     * set them.
     */
    void indicateConferenceRoomFull(){
        this.getTitleObservable().setValue(new StringBox.StringResourceBox(
                R.string.wp_future_appointment_test_video_button_title));
    }

    void indicateConferenceRoomAvailable(){
        this.getTitleObservable().setValue(new StringBox.StringResourceBox(
                R.string.wp_future_appointment_start_video_button_title));
    }
}
