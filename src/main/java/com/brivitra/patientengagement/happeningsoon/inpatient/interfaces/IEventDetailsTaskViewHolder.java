package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * Defines the different methods involved in setting up elements a task view holder.
 */
public interface IEventDetailsTaskViewHolder {

    /**
     * Binds the task details to the view holder.
     * @param eventDetails The task details
     * @param inpatientEncounterContext The encounter context to load up on either session or app setup task launch.
     */
    void bindToEventDetails(InpatientTaskEventDetails eventDetails, EncounterContext inpatientEncounterContext);
}
