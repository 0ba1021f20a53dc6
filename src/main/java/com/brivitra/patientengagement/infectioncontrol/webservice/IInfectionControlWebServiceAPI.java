package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

/**
 * API definition for the component web service.
 */
public interface IInfectionControlWebServiceAPI {

    /**
     * Returns the current vaccine status of the given patient.
     *
     * @param patientContext the patient context
     * @param platform value sent as the "Platform" request parameter
     * @return IWebService to execute for getCovidStatus web service API.
     */

    IWebService<CovidStatus> getCovidStatus(PatientContext patientContext, String platform);

}
