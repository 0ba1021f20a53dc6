/*
 * Drives an appointment arrival banner. It reads the appointment's arrival status and the
 * organization theme, then pushes button visibility, background color, icon, and generated title,
 * body and button text into public observables for a bound view. Either the two-argument
 * constructor or populate fills it, and both go through populateInternal. A tap on the action
 * button is forwarded to the delegate, with the arrived or eCheck-in callback chosen by status.
 * The static shouldDisplaySection checks let callers decide whether the section is built at all.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customobjects.StringBox.GeneratedStringBox;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

public class UpcomingAppointmentArrivalViewModel implements IFutureDetailsSectionViewModel {

    /**
     * Last appointment passed in; tappedActionButton reads it to pick the callback and to check
     * the CSN.
     */
    private Appointment _appointment;
    public final PEChangeObservable<StringBox> _titleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _bodyObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> _buttonVisibilityObservable = new PEChangeObservable<>(false);
    public final PEChangeObservable<StringBox> _buttonTextObservable = new PEChangeObservable<>(null);
    /**
     * Receives the branded background color value chosen in populateInternal, not a drawable
     * resource id; stays 0 until populated.
     */
    public final PEChangeObservable<Integer> _backgroundDrawableObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> _iconResourceObservable = new PEChangeObservable<>(0);
    /**
     * May stay null; until the constructor or setSectionDelegate sets it, taps are ignored.
     */
    private IWPUpcomingAppointmentArrivalViewModelDelegate _delegate;

    /**
     * Leaves every observable at its default (null text, hidden button, 0 color and icon) until
     * populate is called.
     */
    public UpcomingAppointmentArrivalViewModel() {
    }

    /**
     * Populates immediately, so the observables carry content as soon as construction returns,
     * provided a theme is available.
     */
    public UpcomingAppointmentArrivalViewModel(Appointment appointment, IWPUpcomingAppointmentArrivalViewModelDelegate delegate) {
        _appointment = appointment;
        _delegate = delegate;
        populateInternal(_appointment);
    }

    @Override
    public void populate(@NonNull FutureDetailsSectionViewModelPopulator populator) {
        // Replaces the appointment but keeps whatever delegate was already set.
        _appointment = populator._appointment;
        populateInternal(_appointment);
    }

    private void populateInternal(@NonNull final Appointment appointment) {
        // Each step of the context-to-organization chain is null-checked, so a missing context or
        // organization yields a null theme instead of an exception.
        IPETheme currentTheme = (ContextProvider.get().getContext() == null || ContextProvider.get().getContext().getOrganization() == null) ?
                null : ContextProvider.get().getContext().getOrganization().getTheme();
        // Without an organization theme there are no banner colors to apply
        if (currentTheme == null) {
            return;
        }
        // Used only to resolve theme colors; the string generators below receive their own Context
        // when they run.
        Context context = MyChartManager.applicationContext;

        // Defaults are overwritten by every switch branch, since default catches all other
        // statuses.
        boolean arrivalBannerShouldShowButton = false;
        int arrivalBannerBackgroundColor = 0;
        int bannerIconResource = 0;

        // Any status other than CHECKEDIN or SIGNEDIN, for example DEFAULT, takes the warning
        // branch, which always shows the button.
        switch (appointment.getArrivalStatus()) {
            case CHECKEDIN: {
                arrivalBannerBackgroundColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
                bannerIconResource = R.drawable.wp_circle_check_icon;
                break;
            }
            case SIGNEDIN: {
                // The same availability-and-not-completed test is repeated in the body and button
                // text generators, so the visible button and its text stay consistent.
                arrivalBannerShouldShowButton =
                        AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appointment) &&
                        appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
                arrivalBannerBackgroundColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
                bannerIconResource = R.drawable.wp_icon_blue_arrow;
                break;
            }
            default: {
                arrivalBannerShouldShowButton = true;
                arrivalBannerBackgroundColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
                bannerIconResource = R.drawable.wp_announcements_alert;
                break;
            }
        }

        _buttonVisibilityObservable.setValue(arrivalBannerShouldShowButton);
        _backgroundDrawableObservable.setValue(arrivalBannerBackgroundColor);
        _iconResourceObservable.setValue(bannerIconResource);

        // Text is computed from the Context handed to the generator, not from the application
        // context above.
        _titleObservable.setValue(new GeneratedStringBox(new GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                switch (appointment.getArrivalStatus()) {
                    case CHECKEDIN: {
                        return context.getString(R.string.wp_appointment_arrival_banner_title_checked_in);
                    }
                    case SIGNEDIN: {
                        return context.getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);
                    }
                    default: {
                        // In a proxy session the title names the current patient by nickname; with
                        // no current patient context it falls back to the generic title.
                        if (Session.inProxyContext()) {
                            PatientContext currentContext = Session.getCurrentPatientContext();
                            return currentContext != null ? context.getString(R.string.wp_appointment_arrival_banner_title_proxy_subject, currentContext.getPatient().getNickname())
                                    : context.getString(R.string.wp_appointment_arrival_banner_title);
                        } else {
                            return context.getString(R.string.wp_appointment_arrival_banner_title);
                        }
                    }
                }
            }
        }));

        _bodyObservable.setValue(new GeneratedStringBox(new GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                // Every branch of the switch either assigns this or returns early.
                String stringToReturn = "";

                switch (appointment.getArrivalStatus()) {
                    case CHECKEDIN: {
                        // Instructions from the appointment win; the built-in message is used only
                        // when they are null or empty.
                        stringToReturn = appointment.getPatientNextStepInstructions();
                        if(StringUtil.isNullOrEmpty(stringToReturn)) {
                            stringToReturn = context.getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                        }
                        break;
                    }
                    case SIGNEDIN: {
                        stringToReturn = appointment.getPatientNextStepInstructions();
                        if(StringUtil.isNullOrEmpty(stringToReturn)) {
                            boolean isECheckInAvailable = AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appointment) &&
                                                          appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
                            // The eCheck-in message embeds the organization's custom eCheck-in
                            // label through CustomStrings.
                            stringToReturn = isECheckInAvailable ?
                                    context.getString(R.string.wp_appointment_arrival_next_step_echeckin_message, CustomStrings.get(context, CustomStrings.StringType.ECheckIn)) :
                                    context.getString(R.string.wp_appointment_arrival_nextstep_default_message);
                        }
                        break;
                    }
                    default: {
                        stringToReturn = appointment.getPatientNextStepInstructions();
                        if(StringUtil.isNullOrEmpty(stringToReturn)) {
                            if (Session.inProxyContext()) {
                                PatientContext currentContext = Session.getCurrentPatientContext();
                                // Returns directly, so this proxy text skips the trim at the end
                                // of the method.
                                return currentContext != null ? context.getString(R.string.wp_appointment_arrival_banner_body_proxy_subject, currentContext.getPatient().getNickname())
                                        : context.getString(R.string.wp_appointment_arrival_banner_body);
                            } else {
                                stringToReturn = context.getString(R.string.wp_appointment_arrival_banner_body);
                            }
                        }
                        break;
                    }
                }

                // Non-null here, because null or empty instructions were replaced in each branch;
                // trimming strips surrounding whitespace from appointment-supplied instructions.
                return stringToReturn.trim();
            }
        }));

        _buttonTextObservable.setValue(new GeneratedStringBox(new GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                switch (appointment.getArrivalStatus()) {
                    case CHECKEDIN: {
                        // Checked-in banners have no button text; the button is also hidden for
                        // this status.
                        return "";
                    }
                    case SIGNEDIN: {
                        boolean isECheckinAvailable = AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(appointment) &&
                                                      appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
                        // Uses the custom eCheck-in label as button text only when the button is
                        // shown, otherwise empty text.
                        return isECheckinAvailable ? CustomStrings.get(context, CustomStrings.StringType.ECheckIn) : "";
                    }
                    default: {
                        // Mirrors the title's proxy handling: the current patient's nickname when
                        // a patient context exists, else the generic label.
                        if (Session.inProxyContext()) {
                            PatientContext currentContext = Session.getCurrentPatientContext();
                            return currentContext != null ? context.getString(R.string.wp_appointment_arrival_banner_button_proxy_subject, currentContext.getPatient().getNickname())
                                    : context.getString(R.string.wp_appointment_arrival_banner_button);
                        } else {
                            return context.getString(R.string.wp_appointment_arrival_banner_button);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Bound to the banner button; the delegate decides what the tap opens.
     */
    public void tappedActionButton() {
        // A missing delegate, appointment or CSN makes the tap a silent no-op.
        if (_delegate != null && _appointment != null && !StringUtil.isNullOrEmpty(_appointment.getCsn())) {
            // Only DEFAULT status maps to the arrived callback; every other status goes to the
            // eCheck-in callback.
            if (_appointment.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT) {
                _delegate.tappedArrivedButton(_appointment);
            } else {
                _delegate.tappedEcheckInButton(_appointment);
            }
        }
    }

    @Override
    public void setSectionDelegate(@NonNull Object delegate) {
        // Objects of any other type are ignored and the previous delegate is kept.
        if (delegate instanceof IWPUpcomingAppointmentArrivalViewModelDelegate) {
            _delegate = (IWPUpcomingAppointmentArrivalViewModelDelegate)delegate;
        }
    }

    /**
     * Convenience overload that reads the appointment from the populator.
     */
    public static boolean shouldDisplaySection(@NonNull FutureDetailsSectionViewModelPopulator populator) {
        return shouldDisplaySection(populator._appointment);
    }

    /**
     * Visibility rules live entirely in AppointmentDisplayManager; this view model adds none of
     * its own.
     */
    public static boolean shouldDisplaySection(@NonNull Appointment appointment) {
        return AppointmentDisplayManager.showArrivalBannerForAppointment(appointment);
    }

    /**
     * Implemented by the host screen to handle the two button actions; both receive the current
     * appointment.
     */
    public interface IWPUpcomingAppointmentArrivalViewModelDelegate {
        void tappedArrivedButton(@NonNull Appointment appointment);
        void tappedEcheckInButton(@NonNull Appointment appointment);
    }
}
