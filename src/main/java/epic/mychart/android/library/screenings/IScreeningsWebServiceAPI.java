package epic.mychart.android.library.screenings;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.healthsummary.ScreeningsResponse;

/**
 * Contains web service APIs created for screenings
 */
public interface IScreeningsWebServiceAPI
{
    /**
     * Retrieves a list of screenings
     * @param context The {@link  PatientContext} under which requests should be made.
     * @return An instance of {@link  IWebService} containing a {@link  ScreeningsResponse} object
     */
    IWebService<ScreeningsResponse> requestScreenings(PatientContext context);
}
