/*
 * Declares the four request builders for auditing Explore More use: one for an action and one for
 * a view, each in a form that takes a PatientContext and an Npp form that takes any UserContext.
 * Every method returns an IWebService typed to its audit response and carrying the given request.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreActionRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreActionResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewResponse;

public interface IExploreMoreWebServiceAPI {

    IWebService<AuditExploreMoreActionResponse> AuditExploreMoreAction(PatientContext context,AuditExploreMoreActionRequest request);

    /**
     * The Npp forms accept a UserContext, so they need no patient, and the generated
     * implementation then puts -1 in the path in place of a patient index.
     */
    IWebService<AuditExploreMoreActionResponse> AuditExploreMoreActionNpp(UserContext context,AuditExploreMoreActionRequest request);

    IWebService<AuditExploreMoreViewResponse> AuditExploreMoreView(PatientContext context,AuditExploreMoreViewRequest request);

    IWebService<AuditExploreMoreViewResponse> AuditExploreMoreViewNpp(UserContext context,AuditExploreMoreViewRequest request);

}
