/*
 * Declares the community update status request; callers receive a web request for the given
 * patient context, organization ids and feature status, then attach listeners and run it.
 */
package epic.mychart.android.library.community;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public interface ICommunityWebServiceAPI {
    IWebService<GetCommunityUpdateStatusResponse> requestH2GPPRefreshStatus(PatientContext _patientContext, List<String> _dxoIds, String _feature);
}
