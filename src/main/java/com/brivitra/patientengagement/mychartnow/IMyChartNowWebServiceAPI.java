/*
 * Declares the two request builders that getApi returns: the current context request, and an
 * encounter-scoped badge count request.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public interface IMyChartNowWebServiceAPI {
    IWebService<NowInfo> getCurrentContext(PatientContext context, boolean includeNonOriginalFeatures);
    /**
     * The name argument is sent as the "Name" request parameter.
     */
    IWebService<BadgeCountResponse> getBadgeCount(String name, EncounterContext context, String nowEncounterCSN, String nowEncounterUCI);
}
