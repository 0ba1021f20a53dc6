/*
 * Contract for building the web service that fetches a push notification's details for a user
 * context.
 */
package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IGetPushNotificationDetailsWebServiceAPI {

	IWebService<GetPushNotificationDetailsResponse> getPushNotificationDetails(UserContext userContext, String PushNotificationID);

}
