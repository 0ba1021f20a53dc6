/*
 * Supplies the video visit banner text for an appointment's details screen by publishing a
 * StringBox through an observable that the view watches. populate first checks
 * shouldDisplaySection, which passes only outpatient, non-ED telemedicine appointments; otherwise
 * it returns and leaves the observable unchanged. For a shown section it picks a message from the
 * appointment's reason it cannot be joined, and treats any other reason as the room being
 * available. Several messages are generators, so their custom or eCheckin-name text is resolved
 * only when the view asks for it with a Context.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.WebPageService;

public class VideoVisitBannerViewModel implements IFutureDetailsSectionViewModel {
    public final PEChangeObservable<StringBox> _textInfoObservable = new PEChangeObservable<>(null);

    @Override
    public void setSectionDelegate(Object delegate) {}

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        if(!VideoVisitBannerViewModel.shouldDisplaySection(populator)) {
            return;
        }

        final Appointment appointment = populator._appointment;

        // A case for each known blocking reason sets its own message; the default branch, which
        // includes having no blocking reason, shows the standard joinable banner.
        switch (appointment.getCannotJoinReason()) {
            case ECHECK_IN_INCOMPLETE:
                _textInfoObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                    @Override
                    public String generateString(Context context) {
                        String eCheckInName = AppointmentDisplayManager.getEcheckinName(context, appointment);
                        // Checked when the text is generated, so the message refers to the mobile
                        // flow or the website depending on the current feature availability.
                        if (WebPageService.isMobileOptimizedFeatureAvailable()) {
                            return context.getString(R.string.wp_appointment_video_echeckin_required_alert_message, eCheckInName);
                        } else {
                            return context.getString(R.string.wp_appointment_video_echeckin_required_alert_message_website, eCheckInName);
                        }
                    }
                }));
                break;
            case CONFERENCE_FULL:
                indicateConferenceRoomFull();
                break;
            case HAS_DENY_JOINING_VISIT_SECURITY_POINT:
                indicateNotAllowedToJoinVisit();
                break;
            case RULE_PREVENTING_JOINING_VIDEO_VISIT:
                indicateCannotJoinVideoVisit();
                break;
            default:
                indicateConferenceRoomAvailable();
                break;
        }
    }

    /**
     * Inpatient and upcoming ED appointments are excluded first, so a telemedicine appointment in
     * either context still gets no banner.
     */
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        Appointment appointment = populator._appointment;
        if (appointment.isInpatientContext()) {
            return false;
        }
        if (appointment.isUpcomingED()) {
            return false;
        }
        return appointment.isTelemedicine();
    }

    void indicateConferenceRoomFull() {
        _textInfoObservable.setValue(new StringBox.StringResourceBox(R.string.wp_future_appointments_video_visit_conference_full_message));
    }

    void indicateConferenceRoomAvailable() {
        _textInfoObservable.setValue(new StringBox.StringResourceBox(R.string.wp_future_appointments_video_visit_banner_message));
    }

    void indicateNotAllowedToJoinVisit() {
        _textInfoObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                // Both custom-string messages are fetched per context when displayed, not when the
                // reason is evaluated.
                return CustomStrings.get(context, CustomStrings.StringType.NotAllowedToJoinVideoVisitMessage);
            }
        }));
    }

    void indicateCannotJoinVideoVisit() {
        _textInfoObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                return CustomStrings.get(context, CustomStrings.StringType.CannotJoinVideoVisitMessage);
            }
        }));
    }
}
