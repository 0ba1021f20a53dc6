/*
 * Declares the builder for the save-preferences request. It also holds a static helper that turns
 * one save into a simple success-or-failure callback. The helper gets the `UserContext` for the
 * current `Session` server and user, and builds the request through
 * `GeneratedPersonalizeWebServiceAPI`. It attaches completion and error listeners, then starts the
 * request. Every outcome is reduced to one of the two `PersonalizeWebServiceHandler` methods.
 */
package epic.mychart.android.library.personalize;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.utilities.Session;

import java.util.List;

public interface IPersonalizeWebServiceAPI {
    IWebService<SavePersonalPreferencesResponse> getSavePersonalPreferencesWebService(UserContext context, List<PersonalPreferences> updatedPersonalPreferencesList);
    class PersonalizeWebService {
        public static void savePersonalPreferences(List<PersonalPreferences> updatedPersonalPreferencesList, final PersonalizeWebServiceHandler handler) {
            final UserContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            // Without a context no request is built and the handler fails at once.
            if (context == null) {
                handler.onFailure();
                return;
            }
            IWebService<SavePersonalPreferencesResponse> ws = GeneratedPersonalizeWebServiceAPI.getApi().getSavePersonalPreferencesWebService(context, updatedPersonalPreferencesList);
            ws.setCompleteListener(new OnWebServiceCompleteListener() {
                @Override
                public void onWebServiceComplete(Object wsResponse) {
                    SavePersonalPreferencesResponse response = (SavePersonalPreferencesResponse)wsResponse;
                    // A null parsed response counts as failure, the same as one whose
                    // `wasSuccessful()` is false.
                    if (response == null) {
                        handler.onFailure();
                    } else if (response.wasSuccessful()) {
                        handler.onSuccess();
                    } else {
                        handler.onFailure();
                    }
                }
            });
            // Transport or processing errors carry an exception, which is dropped; the handler
            // only learns that the save failed.
            ws.setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    handler.onFailure();
                }
            });
            // Both listeners are attached before the request starts, so its result is routed to
            // the handler.
            ws.run();
        }
    }

    interface PersonalizeWebServiceHandler {
        void onSuccess();
        void onFailure();
    }
}
