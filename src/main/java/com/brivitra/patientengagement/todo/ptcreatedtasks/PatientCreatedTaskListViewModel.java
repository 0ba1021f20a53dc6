package com.brivitra.patientengagement.todo.ptcreatedtasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the patient's tasks through a replaceable data provider and publishes them, sorted, or a
 * failure flag, through one LiveData.
 */
public class PatientCreatedTaskListViewModel extends ViewModel {
    /*
        Provides an interface for loading the patient created tasks, reporting the result to the given callbacks.
     */
    public interface IPatientCreatedTasksViewModelDataProvider {
        void loadData(PatientContext patientContext, OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse> onCompleteCallback, OnWebServiceErrorListener onErrorCallback);
    }

    /*
        Default implementation pulling PatientCreatedTasks from the webservice.
     */
    private class DefaultPatientCreatedTasksViewModelDataProvider implements IPatientCreatedTasksViewModelDataProvider {
        @Override
        public void loadData(PatientContext patientContext, OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse> onCompleteCallback, OnWebServiceErrorListener onErrorCallback) {
            GeneratedToDoWebServiceAPI.getApi().getPatientCreatedTasks(patientContext)
                    .setCompleteListener(onCompleteCallback).setErrorListener(onErrorCallback).run();
        }
    }

    /*
        PCTViewModelDataWrapper
        Container class to wrap a list of PatientCreatedTasks and an error flag. Intended for ViewModel to pass the task list to the fragment.
        The error flag is to inform the fragment that there was an issue and a message should be displayed.
     */
    public class PCTViewModelDataWrapper {
        private List<PatientCreatedTask> _tasks;
        private boolean _hasWebserviceFailed;

        PCTViewModelDataWrapper(List<PatientCreatedTask> tasks) {
            this._tasks = tasks;
        }

        /**
         * A failure wrapper carries no list, so getTasks() on it returns null.
         */
        PCTViewModelDataWrapper(boolean hasWebserviceFailed) {
            this._hasWebserviceFailed = hasWebserviceFailed;
        }

        public List<PatientCreatedTask> getTasks() {
            return _tasks;
        }

        public boolean hasWebserviceFailed() {
            return _hasWebserviceFailed;
        }
    }

    /**
     * Created once and reused for every load, so observers registered earlier receive later
     * reloads.
     */
    private MutableLiveData<PCTViewModelDataWrapper> _data;

    /*
        getTasks
        Calls @link(PatientCreatedTaskListViewModel#getTasks(PatientContext, IPatientCreatedTasksViewModelDataProvider)) with the default data provider implementation
        @return LiveData<PCTViewModelDataWrapper> The PatientCreatedTasks are passed to the LiveData and can be observed for data once our web fetch call is complete.
     */
    public LiveData<PCTViewModelDataWrapper> getTasks(PatientContext patientContext) {
        return getTasks(patientContext, new DefaultPatientCreatedTasksViewModelDataProvider());
    }


    /**
     * Every call starts a new request, even when data is already loaded. Callers can use this
     * overload to pass their own data provider.
     */
    public LiveData<PCTViewModelDataWrapper> getTasks(PatientContext patientContext, IPatientCreatedTasksViewModelDataProvider dataProvider) {
        if (_data == null) {
            _data = new MutableLiveData<>();
        }

        loadPatientCreatedTasks(patientContext, dataProvider);

        return _data;
    }


    private void loadPatientCreatedTasks(PatientContext patientContext, IPatientCreatedTasksViewModelDataProvider dataProvider) {
        dataProvider.loadData(patientContext, new OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse>() {
            @Override
            public void onWebServiceComplete(GetPatientCreatedTasksServiceResponse tasks) {
                setTasks(tasks.getTasks());
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // setValue must run on the main thread, so providers must deliver callbacks there.
                _data.setValue(new PCTViewModelDataWrapper(true));
            }
        });
    }

    private void setTasks(List<PatientCreatedTask> tasks) {
        if (_data == null) {
            _data = new MutableLiveData<>();
        }

        // A missing list from the server becomes an empty list, so observers always get non-null
        // tasks on success.
        if (tasks == null) {
            tasks = new ArrayList<>();
        }

        /*
        Tasks are sorted by their due time of day. Tasks without frequency info go after the others.
        Ties in due time are broken by title, ignoring case.
         */

        Collections.sort(tasks, new Comparator<PatientCreatedTask>() {
            @Override
            public int compare(PatientCreatedTask lhs, PatientCreatedTask rhs) {
                if (lhs.equals(rhs)) {
                    return 0;
                }

                // Tasks without frequency info have no due time and go after those that have one.
                if (lhs.getFrequencyInfo() == null && rhs.getFrequencyInfo() == null) {
                    return 0;
                } else if (rhs.getFrequencyInfo() == null) {
                    return -1;
                } else if (lhs.getFrequencyInfo() == null) {
                    return 1;
                }

                // Smaller due time first, e.g. 30600 sorts before 61200.
                int i = Integer.compare(lhs.getFrequencyInfo().getDueTimeInSeconds(), rhs.getFrequencyInfo().getDueTimeInSeconds());

                // Titles break ties only when both are present. Otherwise equal due times compare
                // as 0.
                if (i == 0 && lhs.getTitle() != null && rhs.getTitle() != null) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }

                return i;
            }
        });
        // The list was sorted in place, so the published list is the same object the response
        // returned.
        _data.setValue(new PCTViewModelDataWrapper(tasks));
    }
}
