package com.brivitra.patientengagement.medications;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;

/**
 * API definition for the component web service.
 */
public interface IMedicationsWebServiceAPI {

    /**
     * Calls GetEncounterSpecificMedications to get medications related to the given encounter.
     *
     * @param encounterContext the encounter context
     * @return IWebService to execute for getEncounterSpecificMedications web service API.
     */

    IWebService<GetEncounterSpecificMedicationsResponse> getEncounterSpecificMedications(EncounterContext encounterContext);

}
