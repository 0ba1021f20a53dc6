/*
 * Declares the request builders for an inpatient schedule and five kinds of event details; each
 * takes the encounter context that drives URL choice, headers and response parsing.
 */
package com.brivitra.patientengagement.happeningsoon;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;

import java.util.Date;

/**
 * Implemented by GeneratedHappeningSoonWebServiceAPI and reached through its getApi method. Each
 * method returns an unsent request object typed for its response.
 */
public interface IHappeningSoonWebServiceAPI {
    /**
     * The only builder bounded by a start and an end date rather than an event ID.
     */
    IWebService<GetInpatientScheduleResponse> getInpatientSchedule(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, Date start, Date end);
    /**
     * This and the next four methods share one signature and differ only in endpoint and response
     * type; eventId is sent as the EventID parameter.
     */
    IWebService<GetInpatientAppointmentEventDetailsResponse> getInpatientAppointmentEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId);
    IWebService<GetInpatientMedAdminEventDetailsResponse> getInpatientMedAdminEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId);
    IWebService<GetInpatientSurgeryEventDetailsResponse> getInpatientSurgeryEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId);
    IWebService<GetInpatientTaskEventDetailsResponse> getInpatientTaskEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId);
    IWebService<GetInpatientUserEventDetailsResponse> getInpatientUserEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId);
}
