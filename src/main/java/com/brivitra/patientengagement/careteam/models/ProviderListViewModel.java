/*
 * Holds care team and treatment team provider lists, one LiveData per patient or encounter
 * context, so repeated requests for the same context share one load. A get call creates an empty
 * LiveData, starts the web request and returns the LiveData at once. The completion callback wraps
 * the response's providers in a ProviderList and publishes it through the matching set method. On
 * an error or an empty response the entry is removed from its map and the optional failure
 * listener is told, so the next get call for that context loads again. Care team loads also record
 * the organizations that the service reported as failed.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.careteam.GeneratedCareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderListViewModel extends ViewModel {
    /**
     * Created lazily by the get and set methods. Keys are matched by the contexts' equals and
     * hashCode, as HashMap does, and a present key whose LiveData holds no value yet means its
     * load is still in progress.
     */
    private Map<PatientContext, MutableLiveData<ProviderList>> _careTeamLists;
    /**
     * Same scheme as the care team map, keyed by encounter instead of patient.
     */
    private Map<EncounterContext, MutableLiveData<ProviderList>> _treatmentTeamLists;
    /**
     * Null until the first care team response with providers arrives; replaced by every such
     * response and left untouched by treatment team loads.
     */
    private List<PEOrganizationInfo> _failedOrgs;

    /**
     * Call this to request the care team list for the provided patient context.
     *
     * @param patientContext      For a care team fetch, the patient context is required.
     * @param loadFailedListener  Callback to listen for when the load has failed.
     */
    public LiveData<ProviderList> getCareTeamList(final Context context, final PatientContext patientContext, final IOnLoadFailedListener loadFailedListener) {
        if (_careTeamLists == null) {
            _careTeamLists = new HashMap<>();
        }
        // A load starts the first time a key is seen, and again once a failed load has dropped its
        // entry. Otherwise later calls return the same LiveData without reloading.
        if (!_careTeamLists.containsKey(patientContext)) {
            _careTeamLists.put(patientContext, new MutableLiveData<ProviderList>());
            loadCareTeamList(context, patientContext, loadFailedListener);
        }
        // Returns before the request finishes; observers receive the list once setCareTeamList
        // publishes it.
        return _careTeamLists.get(patientContext);
    }

    /**
     * Publishes a loaded list. If the entry was removed meanwhile, a fresh LiveData is stored, so
     * the next get call returns it without reloading, though observers of the removed LiveData get
     * nothing. LiveData.setValue requires the main thread, so this depends on the completion
     * callback running there.
     */
    private void setCareTeamList(PatientContext patientContext, ProviderList providerList) {
        if (_careTeamLists == null) {
            _careTeamLists = new HashMap<>();
        }
        if (!_careTeamLists.containsKey(patientContext)) {
            _careTeamLists.put(patientContext, new MutableLiveData<ProviderList>());
        }
        _careTeamLists.get(patientContext).setValue(providerList);
    }

    private void loadCareTeamList(final Context context, final PatientContext patientContext, final IOnLoadFailedListener loadFailedListener) {
        // Kept as a WebService so the same request object can be asked for its failed
        // organizations after it completes.
        final WebService careTeamService = (WebService) GeneratedCareTeamWebServiceAPI.getApi().requestOutpatientProviders(patientContext, new String[]{}, new String[]{}, true, true);
        OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse> onRequestDoctorListListener = new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse>() {
            @Override
            public void onWebServiceComplete(ICareTeamWebServiceAPI.GetOutpatientProvidersResponse response) {
                // A missing response or provider array counts as a failure: the entry is dropped
                // so a later get call retries, and the listener receives a WebUnknownError.
                if (response == null || response.getProviders() == null) {
                    _careTeamLists.remove(patientContext);
                    if (loadFailedListener != null) {
                        loadFailedListener.onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                    }
                    return;
                }
                // Read before publishing, so an observer reacting to the new list can already see
                // the failed organizations through getFailedOrgs.
                _failedOrgs = careTeamService.getFailedOrganizations();
                setCareTeamList(patientContext, new ProviderList(context, response.getProviders()));
            }
        };

        OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                // Removing the entry makes the next getCareTeamList call start a new load instead
                // of returning this empty LiveData.
                _careTeamLists.remove(patientContext);
                if (loadFailedListener != null) {
                    loadFailedListener.onLoadFailed(error);
                }
            }
        };
        // Both listeners are attached before run, so whichever outcome the request reports has a
        // listener to receive it.
        careTeamService.setCompleteListener(onRequestDoctorListListener);
        careTeamService.setErrorListener(errorListener);
        careTeamService.run();
    }

    /**
     * Call this to request the treatment team list for the given encounter context.
     *
     * @param encounterContext    For a treatment team fetch, an encounter context is required.
     * @param loadFailedListener  Callback to listen for when the load has failed.
     */
    public LiveData<ProviderList> getTreatmentTeamList(final Context context, final EncounterContext encounterContext, final IOnLoadFailedListener loadFailedListener) {
        if (_treatmentTeamLists == null) {
            _treatmentTeamLists = new HashMap<>();
        }
        if (!_treatmentTeamLists.containsKey(encounterContext)) {
            _treatmentTeamLists.put(encounterContext, new MutableLiveData<ProviderList>());
            loadTreatmentTeamList(context, encounterContext, loadFailedListener);
        }
        return _treatmentTeamLists.get(encounterContext);
    }

    private void setTreatmentTeamList(EncounterContext encounterContext, ProviderList providerList) {
        if (_treatmentTeamLists == null) {
            _treatmentTeamLists = new HashMap<>();
        }
        if (!_treatmentTeamLists.containsKey(encounterContext)) {
            _treatmentTeamLists.put(encounterContext, new MutableLiveData<ProviderList>());
        }
        _treatmentTeamLists.get(encounterContext).setValue(providerList);
    }

    private void loadTreatmentTeamList(final Context context, final EncounterContext encounterContext, final IOnLoadFailedListener loadFailedListener) {
        // Without an encounter no request is sent, and the listener receives a RequestParsingError
        // at once.
        if (encounterContext.getEncounter() == null) {
            if (loadFailedListener != null) {
                loadFailedListener.onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            }
            return;
        }
        // Organizations with the TREATMENT_TEAM_2019 feature use the newer request. Any other
        // case, including a null organization, falls back to the 2018 request. Both branches
        // handle results the same way and differ only in request and response types.
        if (encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
            OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse> onRequestDoctorListListener = new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse>() {
                @Override
                public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse response) {
                    // Same failure rule as the care team load: drop the entry so a later call
                    // retries, then report a WebUnknownError.
                    if (response == null || response.getProviders() == null) {
                        _treatmentTeamLists.remove(encounterContext);
                        if (loadFailedListener != null) {
                            loadFailedListener.onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                        }
                        return;
                    }
                    setTreatmentTeamList(encounterContext, new ProviderList(context, response.getProviders()));
                }
            };

            OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException error) {
                    // Dropping the entry lets the next getTreatmentTeamList call for this
                    // encounter start a fresh load.
                    _treatmentTeamLists.remove(encounterContext);
                    if (loadFailedListener != null) {
                        loadFailedListener.onLoadFailed(error);
                    }
                }
            };
            // Passes both the encounter's identifier and its universal identifier; the listeners
            // are chained onto the returned request before run starts it.
            GeneratedCareTeamWebServiceAPI.getApi().requestEncounterSpecificProviders(
                    encounterContext,
                    encounterContext.getEncounter().getIdentifier(),
                    encounterContext.getEncounter().getUniversalIdentifier(),
                    true)
                    .setCompleteListener(onRequestDoctorListListener)
                    .setErrorListener(errorListener)
                    .run();
        } else {
            OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018> onRequestDoctorListListener = new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018>() {
                @Override
                public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018 response) {
                    if (response == null || response.getProviders() == null) {
                        _treatmentTeamLists.remove(encounterContext);
                        if (loadFailedListener != null) {
                            loadFailedListener.onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                        }
                        return;
                    }
                    // The 2018 providers go into the same ProviderList wrapper, so observers
                    // cannot tell which request produced the list.
                    setTreatmentTeamList(encounterContext, new ProviderList(context, response.getProviders()));
                }
            };

            OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException error) {
                    _treatmentTeamLists.remove(encounterContext);
                    if (loadFailedListener != null) {
                        loadFailedListener.onLoadFailed(error);
                    }
                }
            };
            // Mirrors the 2019 call, using the 2018 request and response types.
            GeneratedCareTeamWebServiceAPI.getApi().requestEncounterSpecificProviders2018(
                    encounterContext,
                    encounterContext.getEncounter().getIdentifier(),
                    encounterContext.getEncounter().getUniversalIdentifier(),
                    true)
                    .setCompleteListener(onRequestDoctorListListener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    /**
     * Returns null until a care team list has loaded, and reflects only the most recent successful
     * care team load.
     */
    public List<PEOrganizationInfo> getFailedOrgs() {
        return _failedOrgs;
    }

    /**
     * Receives either the web service's own error or a WebServiceFailedException built here for a
     * missing response or a missing encounter.
     */
    public interface IOnLoadFailedListener {
        void onLoadFailed(WebServiceFailedException exception);
    }

}
