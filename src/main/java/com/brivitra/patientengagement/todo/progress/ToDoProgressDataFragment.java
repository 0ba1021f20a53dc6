package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Date;
import java.util.Hashtable;

/**
 * A retained fragment for holding data used to populate the ToDoProgressDisplayFragments
 * View's within the Tasks tab.
 */

public class ToDoProgressDataFragment extends Fragment {

    /**
     * Set true only once all three ranges have answered with no stored error; any failure sets it
     * false, and setDataIsValid can override it.
     */
    private boolean _dataIsValid;
    /**
     * Counts answers, successes and failures alike, since the last refetch; 3 means every range
     * has answered.
     */
    private int _responsesLoaded;
    /**
     * Counts requests issued that have not yet answered, whether the answer is kept or dropped.
     */
    private int _requestsPending;
    /**
     * Holds one error message per failed range until getProgressError reads and removes it.
     */
    private Hashtable<ToDoProgressDisplayFragment.ProgressRange, String> _errors;
    private Hashtable<ToDoProgressDisplayFragment.ProgressRange, GetProgressServiceResponse> _progressData;
    /**
     * Filled by setDueTodayByDocType with an entry for every doc type, so lookups can unbox
     * without null.
     */
    private Hashtable<Task.TaskDocType, Integer> _dueTodayByDocType;
    private IToDoProgressDataRetrievalCallback _progressCallback;
    private IToDoDueTodayProvider _dueTodayProvider;

    public static final String TAG = "ToDo.progress.ToDoProgressDataFragment";

    public interface IToDoProgressDataRetrievalCallback {
        void onToDoProgressLoaded(boolean allRetrieved, ToDoProgressDisplayFragment.ProgressRange range);
        void onToDoProgressFailed(boolean allRetrieved, ToDoProgressDisplayFragment.ProgressRange range);
    }

    public interface IToDoDueTodayProvider {
        Hashtable<Task.TaskDocType, Integer> getDueByDocTypeTable();
    }

    /**
     * Creates a new instance of this fragment.
     * @param pctx The PatientContext under which the data is being collected for
     * @return A new instance of ToDoProgressDataFragment
     */
    public static ToDoProgressDataFragment getInstance(PatientContext pctx) {
        ToDoProgressDataFragment fragment = new ToDoProgressDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", pctx);
        fragment.setArguments(args);
        return fragment;
    }

    protected PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its loaded data across configuration changes, so the requests
        // are not reissued on rotation.
        setRetainInstance(true);
        _errors = new Hashtable<>();
        _progressData = new Hashtable<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The parent fragment must implement both callback interfaces; attaching under any other
        // parent throws.
        if (!(parent instanceof IToDoProgressDataRetrievalCallback)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + IToDoProgressDataRetrievalCallback.class.getName());
        }
        _progressCallback = (IToDoProgressDataRetrievalCallback)parent;
        if(!(parent instanceof IToDoDueTodayProvider)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + IToDoDueTodayProvider.class.getName());
        }
        _dueTodayProvider = (IToDoDueTodayProvider)parent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _errors.clear();
        _errors = null;
        _progressData.clear();
        _progressData = null;
    }

    /**
     * Web Service to retrieve task progress for the given time period
     * @param range The time period for the task progress data
     */
    private void getToDoProgressFromServer(final ToDoProgressDisplayFragment.ProgressRange range) {
        final PatientContext pctx = getPatientContext();
        // Without either task permission no request is sent, so no callback fires and the response
        // count stays where it was.
        if (!(ToDoUtil.hasSecurityToViewTasks(pctx) || ToDoUtil.hasSecurityToViewPatientCreatedTasks(pctx))) {
            return;
        }
        // Today's date in server format; the range's day count is counted back from it.
        String formattedDate = DateUtil.getDateString(new Date(), DateUtil.DateFormatStyle.SERVER_DATE);
        _requestsPending++;
        GeneratedToDoWebServiceAPI.getApi().getToDoProgress(pctx, range.getDaysForProgressRange(),
                formattedDate)
        .setCompleteListener(new OnWebServiceCompleteListener<GetProgressServiceResponse>() {

            @Override
            public void onWebServiceComplete(GetProgressServiceResponse results) {
                _requestsPending--;
                // Answers that arrive after this fragment is removed or detached are dropped,
                // neither stored nor counted.
                if (!shouldWebserviceCallbackWaitNow()) {
                    _progressData.put(range, results);
                    _responsesLoaded++;
                    // 3 matches the three requests issued in refreshProgressData; keep the two in
                    // step.
                    boolean allRetrieved = _responsesLoaded == 3;
                    if (allRetrieved && _errors.isEmpty()) {
                        _dataIsValid = true;
                    }
                    if (_progressCallback != null) {
                        _progressCallback.onToDoProgressLoaded(allRetrieved, range);
                    }
                }
            }
        })
                .setErrorListener(new OnWebServiceErrorListener() {

                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        _requestsPending--;
                        if (!shouldWebserviceCallbackWaitNow()) {
                            // An empty response is stored so the range counts as answered and
                            // getToDoProgress does not return null for it.
                            _progressData.put(range, new GetProgressServiceResponse());
                            _errors.put(range, getString(R.string.wp_todo_progress_error_loading_task_data));
                            _dataIsValid = false;
                            _responsesLoaded++;
                            boolean allRetrieved = _responsesLoaded == 3;
                            if (_progressCallback != null) {
                                _progressCallback.onToDoProgressFailed(allRetrieved, range);
                            }
                        }
                    }
                }).run();
    }

    /**
     * Refreshes any data that was not previously retrieved successfully
     */
    public void refreshProgressData() {
        // Refetch only when nothing is stored yet, or when all three ranges have answered and at
        // least one failed. While requests are still outstanding, no new ones are sent.
        if (_requestsPending == 0 && (_progressData.isEmpty() || (!_dataIsValid && _responsesLoaded >= 3))) {
            _progressData.clear();
            _responsesLoaded = 0;
            getToDoProgressFromServer(ToDoProgressDisplayFragment.ProgressRange.LAST_WEEK);
            getToDoProgressFromServer(ToDoProgressDisplayFragment.ProgressRange.LAST_MONTH);
            getToDoProgressFromServer(ToDoProgressDisplayFragment.ProgressRange.LAST_THREE_MONTHS);
        }
        // The due-today table is reread on every refresh, whether or not progress is refetched.
        setDueTodayByDocType();
    }

    /**
     * Get the data for the given range
     * @param range The time period for the task progress data
     * @return The task progress for the time period
     */
    public GetProgressServiceResponse getToDoProgress(ToDoProgressDisplayFragment.ProgressRange range) {
        GetProgressServiceResponse response = null;
        if (_progressData.containsKey(range)) {
            response = _progressData.get(range);
        }
        return response;
    }

    /**
     * Determine if all the data retrieved is valid
     * @return if all the data retrieved is valid
     */
    public boolean isDataValid() {
        return _dataIsValid;
    }

    /**
     * Returns the number of tasks due today for the given doc type
     * @param docType The doc type
     * @return The number of tasks due today for the given doc type
     */
    public int getDueTodayByDocType(Task.TaskDocType docType) {
        // Only valid after refreshProgressData has run at least once.
        return _dueTodayByDocType.get(docType);
    }

    /**
     * Overrides the default dataValid state
     * @param dataValid The override for the dataValid state
     */
    public void setDataIsValid(boolean dataValid) {
        _dataIsValid = dataValid;
    }

    /**
     * Retrieves the query error if there is one, and clears it
     * @param rangeFetched The time period the error belongs to
     * @return The query retrieval error
     */
    public String getProgressError(ToDoProgressDisplayFragment.ProgressRange rangeFetched) {
        String errorMessage = null;
        if (_errors.containsKey(rangeFetched)) {
            errorMessage = _errors.get(rangeFetched);
            // The error is handed out once; later calls for the same range return null.
            _errors.remove(rangeFetched);
        }
        return errorMessage;
    }

    /**
     * Stores the number of tasks due today for each doc type of this data fragment
     */
    private void setDueTodayByDocType() {
        _dueTodayByDocType = _dueTodayProvider.getDueByDocTypeTable();
        // Doc types the provider left out are stored as 0.
        for (Task.TaskDocType docType : Task.TaskDocType.values()) {
            if (!_dueTodayByDocType.containsKey(docType)) {
                _dueTodayByDocType.put(docType, 0);
            }
        }
    }

    /** Returns true if the fragment is being removed, is detached or is not added **/
    private boolean shouldWebserviceCallbackWaitNow() {
        return isRemoving() || isDetached() || !isAdded();
    }
}
