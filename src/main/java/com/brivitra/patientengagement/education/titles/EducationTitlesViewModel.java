/*
 * Keeps one LiveData of education titles per patient context and one per encounter context for the
 * life of the ViewModel. The first request for a context creates and caches an empty LiveData,
 * starts a web service call and returns at once. When the call completes, its list is posted into
 * the cached entry. Later requests for the same key get the cached LiveData without reloading.
 * Load errors, and completions whose cache entry is missing, go to the single error listener if
 * one is set.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.GeneratedEducationWebServiceAPI;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.HashMap;
import java.util.Map;

public class EducationTitlesViewModel extends ViewModel {

    /**
     * Lookups use the context types' equals and hashCode; nothing in this class removes entries.
     */
    private Map<PatientContext, MutableLiveData<EducationTitlesList>> _patientEducationLists = new HashMap<>();
    private Map<EncounterContext, MutableLiveData<EducationTitlesList>> _encounterEducationLists = new HashMap<>();
    private OnEducationLoadingErrorListener _errorListener;

    public interface OnEducationLoadingErrorListener {
        void educationLoadingFailedWithError(WebServiceFailedException error);
    }

    /**
     * The returned LiveData has no value until the request completes, and it stays without one if
     * the request fails.
     */
    public LiveData<EducationTitlesList> getPatientEducationList(PatientContext patientContext) {
        MutableLiveData<EducationTitlesList> persistedList = _patientEducationLists.get(patientContext);
        if (persistedList != null) {
            return persistedList;
        }

        // The entry is stored before the load starts, so the completion callback can find it by
        // key.
        MutableLiveData<EducationTitlesList> data = new MutableLiveData<>();
        _patientEducationLists.put(patientContext, data);

        loadPatientEducationList(patientContext);

        return data;
    }

    public LiveData<EducationTitlesList> getEncounterEducationList(EncounterContext encounterContext) {
        MutableLiveData<EducationTitlesList> persistedList = _encounterEducationLists.get(encounterContext);
        if (persistedList != null) {
            return persistedList;
        }

        MutableLiveData<EducationTitlesList> data = new MutableLiveData<>();
        _encounterEducationLists.put(encounterContext, data);

        loadEncounterEducationList(encounterContext);

        return data;
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops error reporting.
     */
    public void setErrorListener(OnEducationLoadingErrorListener errorListener) {
        _errorListener = errorListener;
    }

    private void loadPatientEducationList(final PatientContext patientContext) {
        GeneratedEducationWebServiceAPI.getApi()
                .getAllEducationTitlesForOutpatientContext("", patientContext)
                .setCompleteListener(new OnWebServiceCompleteListener<GetTitlesResponse>() {
                    @Override
                    public void onWebServiceComplete(GetTitlesResponse response) {
                        // The LiveData is looked up by key rather than captured; if it is absent,
                        // a null error is reported because there is nothing to post into.
                        MutableLiveData<EducationTitlesList> installedTitles = _patientEducationLists.get(patientContext);
                        if (installedTitles == null) {
                            if (_errorListener != null) {
                                _errorListener.educationLoadingFailedWithError(null);
                            }

                            return;
                        }

                        // postValue may be called from any thread and delivers the list to
                        // observers on the main thread.
                        installedTitles.postValue(response.getList());
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                if (_errorListener != null) {
                    _errorListener.educationLoadingFailedWithError(error);
                }
            }
        }).run();
    }

    private void loadEncounterEducationList(final EncounterContext encounterContext) {
        final IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter no request is made, so this context's cached LiveData never gets a
        // value, and later calls return it without retrying.
        if (encounter == null) {
            return;
        }

        GeneratedEducationWebServiceAPI.getApi()
                .getAllEducationTitlesForInpatientContext(encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier())
                .setCompleteListener(new OnWebServiceCompleteListener<GetTitlesResponse>() {
                    @Override
                    public void onWebServiceComplete(GetTitlesResponse response) {
                        // Same steps as the patient path: look up by key, report a null error if
                        // the entry is absent, otherwise post the list.
                        MutableLiveData<EducationTitlesList> installedTitles = _encounterEducationLists.get(encounterContext);
                        if (installedTitles == null) {
                            if (_errorListener != null) {
                                _errorListener.educationLoadingFailedWithError(null);
                            }

                            return;
                        }

                        installedTitles.postValue(response.getList());
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                if (_errorListener != null) {
                    _errorListener.educationLoadingFailedWithError(error);
                }
            }
        }).run();
    }
}
