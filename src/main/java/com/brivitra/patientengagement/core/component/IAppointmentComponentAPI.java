/*
 * Appointment screens are offered as pairs: an access check returning a ComponentAccessResult, and
 * a factory for the Intent that opens the screen from the caller's Context. A caller can test for
 * ACCESS_ALLOWED before building and starting the Intent.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The host's appointment screens: e-check-in, appointment details and scheduling.
 */
public interface IAppointmentComponentAPI {

    ComponentAccessResult hasAccessForEcheckinActivity(PatientContext context);

    Intent getEcheckinActivityIntent(PatientContext context, Context contextFrom, String ppId);

    ComponentAccessResult hasAccessForFutureAppointmentActivity(PatientContext context);

    Intent getFutureAppointmentActivityIntent(PatientContext context, Context contextFrom, String csn, String orgId);

    ComponentAccessResult hasAccessForWebScheduling();

    Intent getCareTeamSchedulingIntent(Context contextFrom, IAppointmentProvider provider);

    Intent getTicketSchedulingActivityIntent(PatientContext context, Context contextFrom, String mosKey);

    /**
     * A provider an appointment can be scheduled with.
     */
    interface IAppointmentProvider extends IMessagesComponentAPI.IMessageProvider {
        /**
         * Because this extends IMessageProvider, one provider object can back both a scheduling
         * and a messaging screen. It adds whether the provider can be booked directly and which
         * organization it belongs to.
         */
        boolean canDirectSchedule();

        PEOrganizationInfo getPEOrganization();
    }
}
