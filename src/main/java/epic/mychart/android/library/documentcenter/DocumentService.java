package epic.mychart.android.library.documentcenter;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.Session;

/**
 * A service invocation encapsulating the request, the callbacks, and the execution flow for
 * fetching a Document using the Document web service
 */
public final class DocumentService {

    /**
     * For each run, exactly one of these is called, provided a listener was given.
     */
    public interface IOnGetDocumentListener {
        void onDocumentLoaded(Attachment attachment);
        void onDocumentNotLoaded(WebServiceFailedException e);
    }

    /**
     * Asynchronously load a Document from the server (Interconnect)
     * @param docId The id of the Document to be loaded
     * @param extrnlId The external id of the organization if this is an external Document
     * @param onGetDocumentListener The callback to be invoked after the document has been loaded, or if failed
     */
    public void loadDocument(final String docId , final String extrnlId , final IOnGetDocumentListener onGetDocumentListener) {
        // A null or whitespace-only external id means the document is treated as internal.
        boolean isExternal = !StringUtils.isNullOrWhiteSpace(extrnlId);
        // The patient context is taken from the session when this is called, not when the response
        // arrives.
        PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
        GeneratedDocumentWebServiceAPI.getApi().requestDocument(patientContext, docId, extrnlId, isExternal)
                .setCompleteListener(new OnWebServiceCompleteListener<DocumentResponse>() {
                    @Override
                    public void onWebServiceComplete(DocumentResponse result) {
                        // With no listener, the response is still fetched but then dropped.
                        if (onGetDocumentListener != null) {
                            if (result.getAttachment() == null) {
                                onGetDocumentListener.onDocumentNotLoaded(null);
                                return;
                            }
                            result.getAttachment().setExtension(result.getAttachment().getExtension());
                            // An attachment without data is reported as not loaded with a null
                            // exception, so onDocumentNotLoaded must accept null.
                            if (result.getAttachment().getData() == null) {
                                onGetDocumentListener.onDocumentNotLoaded(null);
                            } else {
                                onGetDocumentListener.onDocumentLoaded(result.getAttachment());
                            }
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        if (onGetDocumentListener != null) {
                            onGetDocumentListener.onDocumentNotLoaded(e);
                        }
                    }
                })
                .run();
    }
}
