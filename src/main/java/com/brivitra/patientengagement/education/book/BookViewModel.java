/*
 * Loads one education book per view model and publishes its element list through LiveData.
 * Whichever getter is called first creates the holder and starts the matching request: the
 * outpatient form uses the patient context, and the inpatient form uses the current encounter.
 * Later calls to either getter return that same holder and start no new request. A successful
 * response is posted into the holder, while a failure goes to the error listener only if one is
 * set when the error arrives.
 */
package com.brivitra.patientengagement.education.book;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.GeneratedEducationWebServiceAPI;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.GetBookResponse;

public class BookViewModel extends ViewModel {

    /**
     * Callback for failed book requests; it is the only way a load failure is reported, since the
     * holder then never gets a value.
     */
    interface OnBookLoadingErrorListener {
        void bookLoadingFailedWithError(WebServiceFailedException error);
    }

    private MutableLiveData<EducationElementList> _bookHolder;
    private OnBookLoadingErrorListener _listener;

    /**
     * The book id and context matter only on the first call; later calls ignore them, even if they
     * name a different book.
     */
    MutableLiveData<EducationElementList> getPatientBook(String bookId, PatientContext patientContext) {
        if (_bookHolder == null) {
            _bookHolder = new MutableLiveData<>();
            loadPatientBook(bookId, patientContext);
        }
        return _bookHolder;
    }

    MutableLiveData<EducationElementList> getEncounterBook(String bookId, EncounterContext encounterContext) {
        if (_bookHolder == null) {
            _bookHolder = new MutableLiveData<>();
            loadEncounterBook(bookId, encounterContext);
        }
        return _bookHolder;
    }

    public void setListener(OnBookLoadingErrorListener listener) {
        _listener = listener;
    }

    private void loadPatientBook(String bookId, final PatientContext patientContext) {
        IWebService<GetBookResponse> webService = GeneratedEducationWebServiceAPI.getApi().getEducationTitleForOutpatient(bookId, patientContext);
        webService.setCompleteListener(new OnWebServiceCompleteListener<GetBookResponse>() {
            @Override
            public void onWebServiceComplete(GetBookResponse response) {
                // postValue hands the list to the main thread, so this works whichever thread the
                // web service calls back on.
                _bookHolder.postValue(response.getEducationElementList());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                if (_listener != null) {
                    _listener.bookLoadingFailedWithError(error);
                }
            }
        }).run();
    }

    private void loadEncounterBook(String bookId, final EncounterContext context) {
        IPEEncounter encounter = context.getEncounter();
        // With no current encounter, no request is sent and no error is reported. The holder
        // already exists, so later getter calls return it empty and never retry.
        if (encounter == null) {
            return;
        }

        IWebService<GetBookResponse> webService = GeneratedEducationWebServiceAPI.getApi().getEducationTitleForInpatient(bookId, context, encounter.getIdentifier(), encounter.getUniversalIdentifier());
        webService.setCompleteListener(new OnWebServiceCompleteListener<GetBookResponse>() {
            @Override
            public void onWebServiceComplete(GetBookResponse response) {
                _bookHolder.postValue(response.getEducationElementList());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                // An error arriving while no listener is set is dropped.
                if (_listener != null) {
                    _listener.bookLoadingFailedWithError(error);
                }
            }
        }).run();
    }
}
