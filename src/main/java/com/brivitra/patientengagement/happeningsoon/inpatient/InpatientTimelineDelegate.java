/*
 * Supplies the Happening Soon timeline with inpatient schedule data and decides what a tap on an
 * event does. loadData asks the generated web service API for the encounter's schedule over a
 * three-day window, stores the sections the response is converted into, then runs the caller's
 * success or error callback. getSections exposes those stored sections, which stay null until a
 * load succeeds. Taps are allowed on any non-null event and open a details popup, chosen by the
 * event's type, through the component host. The class is Parcelable so it can travel in fragment
 * arguments, carrying the encounter context and any loaded sections.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.GeneratedHappeningSoonWebServiceAPI;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.AppointmentDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.MedAdminDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.UserEventDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Used to define delegate that will call webservice and populate data for the Timeline in the Happening Soon inpatient component
 */
public class InpatientTimelineDelegate implements Parcelable, ITimelineDelegate {
    private EncounterContext _encounterContext;
    /**
     * Replaced as a whole on each successful load; getSections returns this same list rather than
     * a copy.
     */
    private ArrayList<TimelineSection> _sections;

    /**
     * Creates an instance of InpatientTimelineDelegate
     *
     * @param encounterContext The encounter context to be used
     */
    public InpatientTimelineDelegate(EncounterContext encounterContext) {
        _encounterContext = encounterContext;
    }

    /**
     * Creates an instance of InpatientTimelineDelegate
     *
     * @param in Parcel with the data to be used to populate this object
     */
    private InpatientTimelineDelegate(Parcel in) {
        // Fields are read in the order writeToParcel writes them: the encounter context first,
        // then the typed list of sections.
        _encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        _sections = new ArrayList<>();
        in.readTypedList(_sections, TimelineSection.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_encounterContext, flags);
        dest.writeTypedList(_sections);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public ArrayList<TimelineSection> getSections() {
        return _sections;
    }

    @Override
    public void loadData(final Runnable onSuccess, final Runnable onError, final Context context) {
        // Taking today's beginning B as returned by DateUtil, startTime is B minus one day and
        // endTime is B plus two days, so the request covers yesterday, today and tomorrow.
        Date beginningOfDay = DateUtil.getBeginningOfDay(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginningOfDay);
        calendar.add(Calendar.DATE, -1);
        Date startTime = calendar.getTime();
        // The calendar is reset to B before adding; without this the two days would be counted
        // from startTime and the window would end at the start of tomorrow.
        calendar.setTime(beginningOfDay);
        calendar.add(Calendar.DATE, 2);
        Date endTime = calendar.getTime();

        // With no encounter, no request is sent and neither callback runs, so the caller's loading
        // state is left as it was.
        if (_encounterContext.getEncounter() != null) {
            String identifier = _encounterContext.getEncounter().getIdentifier();
            String identifierType = _encounterContext.getEncounter().getUniversalIdentifier();

            GeneratedHappeningSoonWebServiceAPI.getApi().getInpatientSchedule(_encounterContext, identifier, identifierType, startTime, endTime)
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientScheduleResponse>() {
                @Override
                public void onWebServiceComplete(GetInpatientScheduleResponse response) {
                    // A response without a schedule counts as a failure and keeps the previous
                    // sections; on success the sections are set before onSuccess runs so the
                    // callback sees the new data.
                    if (response != null && response.getSchedule() != null) {
                        _sections = response.getSchedule().toSections(context);
                        onSuccess.run();
                    } else {
                        onError.run();
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    onError.run();
                }
            }).run();
        }
    }

    @Override
    public Boolean canTapOn(ITimelineEvent event) {
        if (event == null) {
            return false;
        }

        // Any non-null event passed here is cast to InpatientEvent; each listed type returns true,
        // as does the line after the switch, so every non-null event is tappable.
        InpatientEvent inpatientEvent = (InpatientEvent) event;
        switch (inpatientEvent.getType()) {
            case APPOINTMENT:
                return true;
            case SURGERY:
                return true;
            case USER_EVENT:
                return true;
            case NURSING_TASK:
                return true;
            case HOV_APPOINTMENT:
                return true;
            case MEDICATION_ADMINISTRATION:
                return true;
        }
        return true;
    }

    @Override
    public void didTapOn(ITimelineEvent event, IComponentHost componentHost) {
        InpatientEvent inpatientEvent = (InpatientEvent) event;

        if (inpatientEvent == null) {
            return;
        }

        // The popup is built before the host is checked, so a type outside the popup switch throws
        // even when there is no host.
        Fragment moreInformationPopup = popupFragmentForEvent(inpatientEvent);

        // Without a host the tap does nothing further.
        if (componentHost != null) {
            componentHost.launchComponentFragment(moreInformationPopup, NavigationType.INFORMATION_POPOVER);
        }
    }

    /**
     * Returns a popup fragment corresponding to the event that is passed to it
     *
     * @param event The timeline event to be displayed in the corresponding popup
     * @return A popup fragment appropriate for the event passed to it in the param
     */
    private Fragment popupFragmentForEvent(InpatientEvent event) {
        switch (event.getType()) {
            // Appointments, surgeries and HOV_APPOINTMENT events share the appointment details
            // popup; user events, nursing tasks and medication administrations each get their own.
            case APPOINTMENT:
                return AppointmentDetailsFragment.newInstance(_encounterContext, event);
            case SURGERY:
                return AppointmentDetailsFragment.newInstance(_encounterContext, event);
            case USER_EVENT:
                return UserEventDetailsFragment.newInstance(_encounterContext, event);
            case NURSING_TASK:
                return TaskDetailsFragment.newInstance(_encounterContext, event);
            case HOV_APPOINTMENT:
                return AppointmentDetailsFragment.newInstance(_encounterContext, event);
            case MEDICATION_ADMINISTRATION:
                return MedAdminDetailsFragment.newInstance(_encounterContext, event);
            // Any other type value ends here with an exception.
            default:
                throw new IllegalStateException("Unable to create popup for schedule event with no type");
        }
    }

    /**
     * Required by Parcelable; it rebuilds the delegate through the private Parcel constructor when
     * the fragment arguments are read back.
     */
    public static final Parcelable.Creator<InpatientTimelineDelegate> CREATOR
            = new Parcelable.Creator<InpatientTimelineDelegate>() {
        @Override
        public InpatientTimelineDelegate createFromParcel(Parcel in) {
            return new InpatientTimelineDelegate(in);
        }

        @Override
        public InpatientTimelineDelegate[] newArray(int size) {
            return new InpatientTimelineDelegate[size];
        }
    };
}
