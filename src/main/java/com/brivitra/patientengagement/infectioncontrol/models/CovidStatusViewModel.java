package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Holds one CovidStatus LiveData that lasts as long as this ViewModel does.
 */
public class CovidStatusViewModel extends ViewModel {
    private MutableLiveData<CovidStatus> _covidStatus;

    /**
     * Returns a LiveData for the CovidStatus of the patient in the given context.
     * @param context The PatientContext of the patient whose CovidStatus is loaded.
     * @return The LiveData of CovidStatus from the specified PatientContext.
     */
    public LiveData<CovidStatus> getStatus(PatientContext context) {
        // The LiveData is created and loaded only on the first call. Later calls return it
        // unchanged and ignore their context, so use updateStatus to refetch.
        if (_covidStatus == null) {
            _covidStatus = new MutableLiveData<>();
            loadCovidStatus(context);
        }
        return _covidStatus;
    }

    /**
     * Updates the _covidStatus LiveData value to the web service result.
     * @param context The PatientContext of the patient whose CovidStatus is loaded.
     */
    public void updateStatus(PatientContext context) {
        // Expects getStatus to have run first, because the listeners below write into
        // _covidStatus.
        loadCovidStatus(context);
    }

    private void loadCovidStatus(PatientContext context) {
        WebService<CovidStatus> covidStatusWebService = CovidStatus.getWebService(context);
        covidStatusWebService.setCompleteListener(new OnWebServiceCompleteListener<CovidStatus>() {
            @Override
            public void onWebServiceComplete(CovidStatus covidStatus) {
                _covidStatus.setValue(covidStatus);
            }
        });
        covidStatusWebService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // A failure publishes null and replaces any earlier status, so observers must
                // treat null as a failed load.
                _covidStatus.setValue(null);
            }
        });
        covidStatusWebService.run();
    }
}
