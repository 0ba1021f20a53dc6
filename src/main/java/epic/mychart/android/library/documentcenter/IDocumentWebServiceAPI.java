/*
 * Declares the single call that builds an unstarted document-fetch web service for a patient
 * context.
 */
package epic.mychart.android.library.documentcenter;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IDocumentWebServiceAPI {

    IWebService<DocumentResponse> requestDocument(PatientContext c, String p0, String p1, boolean p2);
}
