/*
 * Declares the single call that builds a share-token web service for a patient context and a
 * recipient name.
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IShareEverywhereWebServiceAPI {

    IWebService<ShareTokenResponse> requestShareEverywhereToken(PatientContext patientContext, String code);

}
