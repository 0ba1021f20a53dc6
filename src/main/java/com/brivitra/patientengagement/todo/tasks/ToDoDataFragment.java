package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.PersistentTasks;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * DataFragment containing To-Do Items.
 */

public class ToDoDataFragment extends Fragment {
    public static final String TAG = "ToDo.tasks.ToDoDataFragment";
    /**
     * Passed to getToDoChanges together with NUM_OF_CHANGES to limit how many changes are
     * requested and over how many months.
     */
    private static final int MONTHS_OF_CHANGES = 6;
    private static final int NUM_OF_CHANGES = 5;
    /**
     * Null until a parse succeeds, and set back to null by refreshToDoData.
     */
    private ToDoTasks _toDoTasksData = null;
    /**
     * Holds the most recent parse task. hasPendingRequest checks it, and it is cancelled on
     * destroy and before each replacement.
     */
    private AsyncTask<GetToDoServiceResponse, Void, ToDoTasks> _todoResponseParseTask;
    /**
     * The last raw response from the server. refreshToDoDataOffline re-parses it, and
     * getLoadedTimeZoneSetting reads it.
     */
    private GetToDoServiceResponse _getToDoServiceResponse;
    private IToDoDataRetrievalCallback _callback;
    private IToDoChangesDataRetrievalCallback _toDoChangesCallback;
    private IPersistentTasksDataRetrievalCallback _persistentTasksCallback;
    /**
     * Null before the first reply and after refreshToDoChangeData. After a failed request it is an
     * empty response.
     */
    private GetToDoChangesServiceResponse _toDoChangesList;
    /**
     * Stays true until a response is parsed, then follows the server's flag.
     */
    private boolean _isNotifOn = true;
    public static final String RECEIVED_COMPANION_NOTIFICATION = "CustomFcmListenerService.RECEIVED_COMPANION_NOTIFICATION";
    /**
     * The same instance is filled by setTasks and handed to the callback on every load, so holders
     * of it see later updates.
     */
    private final PersistentTasks _persistentTasks = new PersistentTasks();
    /**
     * Remembers instances already logged as viewed, so each is sent at most once while this
     * fragment lives. Lookup uses TaskInstance's equals and hashCode.
     */
    private HashSet<TaskInstance> _viewedTaskInstances = new HashSet<>();
    private boolean _showFinishedOption;
    private BroadcastReceiver _companionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshToDoData();
            refreshToDoChangeData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained, so onCreate and its requests run once rather than again each
        // time the activity is recreated.
        setRetainInstance(true);
        getDataFromServer();

        // Changes are fetched only when the patient may view tasks.
        if (shouldLoadToDoChanges())
            getTodoChangesFromServer();
        if (shouldLoadPersistentTasks()) {
            getPersistentTasksFromServer();
        }
        
        // Registered here and unregistered in onDestroy. While this fragment exists, each
        // broadcast refetches both the data and the changes.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(_companionBroadcastReceiver, new IntentFilter(RECEIVED_COMPANION_NOTIFICATION));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        // Each interface is checked before its cast, so a parent missing one fails at attach time
        // instead of at the first callback.
        if (!(fragment instanceof IToDoDataRetrievalCallback)) {
            throw new IllegalArgumentException(fragment.toString()
                    + " must implement " + IToDoDataRetrievalCallback.class.getName());
        }
        _callback = (IToDoDataRetrievalCallback)fragment;

        if (!(fragment instanceof IToDoChangesDataRetrievalCallback)) {
            throw new IllegalArgumentException(fragment.toString()
                    + " must implement " + IToDoChangesDataRetrievalCallback.class.getName());
        }
        _toDoChangesCallback = (IToDoChangesDataRetrievalCallback)fragment;


        if (!(fragment instanceof IPersistentTasksDataRetrievalCallback)) {
            throw new IllegalArgumentException(fragment.toString()
                    + " must implement " + IPersistentTasksDataRetrievalCallback.class.getName());
        }
        _persistentTasksCallback = (IPersistentTasksDataRetrievalCallback) fragment;
    }

    private void getDataFromServer(){
        // Without a patient no request is made, and no callback fires for this load.
        if (getPatientContext() == null || getPatientContext().getPatient() == null)
            return;

        List<String> eventTypeList = new ArrayList<>();
        // The home page component decides whether appointments and health advisories are already
        // shown elsewhere.
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        // Only show appointments and health advisories on To-Do if they are not shown on home page.
        if (homePageAPI.hasAccessForHomePage(getPatientContext()) != ComponentAccessResult.ACCESS_ALLOWED) {
            if (ToDoUtil.hasSecurityToViewAppointment(getPatientContext()))
                eventTypeList.add(Integer.toString(ToDoShared.ToDoEventType.APPOINTMENT.getIntegerValue()));
            if (ToDoUtil.hasSecurityToViewHealthReminder(getPatientContext()))
                eventTypeList.add(Integer.toString(ToDoShared.ToDoEventType.HEALTHADVISORY.getIntegerValue()));
        }

        // Event types are sent as their integer codes in string form. For example, a patient with
        // only task security sends a single-element list.
        if (ToDoUtil.hasSecurityForUpcomingOrders(getPatientContext()))
            eventTypeList.add(Integer.toString(ToDoShared.ToDoEventType.UPCOMINGORDERS.getIntegerValue()));

        if (ToDoUtil.hasSecurityToViewTasks(getPatientContext()) || ToDoUtil.hasSecurityToViewPatientCreatedTasks(getPatientContext())) {
            eventTypeList.add(Integer.toString(ToDoShared.ToDoEventType.TASKS.getIntegerValue()));
        }

        GeneratedToDoWebServiceAPI.getApi().getToDos(getPatientContext(), eventTypeList)
                .setCompleteListener(new OnWebServiceCompleteListener<GetToDoServiceResponse>() {
            @Override
            public void onWebServiceComplete(GetToDoServiceResponse result) {
                // Stored before parsing starts, so the offline refresh and the time zone getter
                // can use it even if the parse is later cancelled.
                _getToDoServiceResponse = result;
                asyncParseToDoData(result);
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                Context context = getContext();
                // A component host may handle the failure itself. If it does not, or there is no
                // host, the generic error alert is shown.
                if (context instanceof IComponentHost) {
                    IComponentHost componentHost = (IComponentHost)context;
                    if (!componentHost.handleWebServiceTaskFailed(ex))
                        ToDoUtil.showGenericErrorAlert(getActivity());
                } else {
                    ToDoUtil.showGenericErrorAlert(getActivity());
                }

                // The parent is told after the alert so it can leave its loading state.
                if (_callback != null)
                    _callback.onToDoDataFailed();
            }
        }).run();
    }

    private void getTodoChangesFromServer() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        GeneratedToDoWebServiceAPI.getApi().getToDoChanges(getPatientContext(), NUM_OF_CHANGES, MONTHS_OF_CHANGES)
                .setCompleteListener(new OnWebServiceCompleteListener<GetToDoChangesServiceResponse>() {
            @Override
            public void onWebServiceComplete(GetToDoChangesServiceResponse result) {
                // Each change's actions are prepared before the response is stored or delivered.
                for(ToDoChange change : result.getChanges()){
                    change.updateChangeActions();
                }
                _toDoChangesList = result;
                if (_toDoChangesCallback != null) {
                    _toDoChangesCallback.onToDoChangesLoaded(result);
                }
                refreshBadgeCount();
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // An empty response replaces null, so after a failure getTodoChanges shows that a
                // load finished with no changes.
                _toDoChangesList = new GetToDoChangesServiceResponse();
                if (_toDoChangesCallback != null) {
                    _toDoChangesCallback.onToDoChangesFailed(ex);
                }
                refreshBadgeCount();
            }
        }).run();

    }

    private void getPersistentTasksFromServer() {
        PatientContext patientContext = getPatientContext();
        if (patientContext == null || patientContext.getPatient() == null) return;
        GeneratedToDoWebServiceAPI.getApi().getPersistentTasks(patientContext).setCompleteListener(
                response -> {
                    // A null task list is treated as empty, so setTasks always receives a list.
                    List<Task> taskList = response.getTasks() == null ? new ArrayList<Task>() : response.getTasks();
                    _persistentTasks.setTasks(taskList);
                    if (_persistentTasksCallback != null) {
                        _persistentTasksCallback.onPersistentTasksLoaded(_persistentTasks);
                    }
                }).run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) stops a pending parse from reaching onPostExecute, so no callback runs
        // after destroy.
        if (_todoResponseParseTask != null)
            _todoResponseParseTask.cancel(true);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_companionBroadcastReceiver);
    }

    /*===============================================================================================================*
     * Parsing
     *==============================================================================================================*/

    public boolean hasPendingRequest() {
        // Reflects only the parse step: it is false before any response arrives, even while
        // getToDos is still in flight. It is true while the parse task is pending or running.
        if (_todoResponseParseTask == null) {
            return false;
        } else if (_todoResponseParseTask != null && _todoResponseParseTask.getStatus() != AsyncTask.Status.FINISHED) {
            return true;
        }

        return false;
    }

    public void refreshToDoData() {
        // Cleared first so getLoadedData returns null until the new parse completes.
        _toDoTasksData = null;
        if (_todoResponseParseTask != null)
            _todoResponseParseTask.cancel(true);

        getDataFromServer();
    }

    /**
     * Refreshes the data using the last downloaded response.
     */
    public void refreshToDoDataOffline() {
        // Re-parses the stored response without a network call, for example after it was changed
        // by setNewNotificationTimeZone.
        asyncParseToDoData(_getToDoServiceResponse);
    }

    public void refreshToDoChangeData() {
        if (shouldLoadToDoChanges()) {
            // Set to null so getTodoChanges reports nothing loaded until the new reply arrives.
            _toDoChangesList = null;
            getTodoChangesFromServer();
        }
    }

    private void asyncParseToDoData(GetToDoServiceResponse result){
        if (getPatientContext() == null)
            return;

        // Each call cancels and replaces the stored task, so only the latest parse delivers
        // results.
        if (_todoResponseParseTask != null)
            _todoResponseParseTask.cancel(true);
        _todoResponseParseTask = new ToDoParseTask(getPatientContext(), new ToDoParseTask.IToDoParseTaskListener() {
            @Override
            public void onSuccess(ToDoTasks data) {
                onToDoListParseComplete(data);
                refreshBadgeCount();
            }

            @Override
            public void onFail() {
                if (_callback != null) {
                    _callback.onToDoDataFailed();
                    refreshBadgeCount();
                }
            }
        });

        // The notification flag is taken straight from the raw response, before parsing finishes.
        _isNotifOn = result.getIsNotifOn();
        // THREAD_POOL_EXECUTOR lets the parse run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        _todoResponseParseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
    }

    /**
     * A static nested class holds no implicit fragment reference; it reaches the fragment only
     * through the listener it is given.
     */
    private static class ToDoParseTask extends AsyncTask<GetToDoServiceResponse, Void, ToDoTasks> {
        private IToDoParseTaskListener _listener;
        private PatientContext _patientContext;

        public ToDoParseTask(PatientContext context, IToDoParseTaskListener listener) {
            super();
            _patientContext = context;
            _listener = listener;
        }

        @Override
        protected ToDoTasks doInBackground(GetToDoServiceResponse... params) {
            GetToDoServiceResponse responses = params[0];

            ToDoTasks newData = new ToDoTasks();
            newData.updateWithData(_patientContext, responses.getAppointments(), responses.getHealthAdvisories()
                    , responses.getUpcomingOrders(), responses.getTasks(), null, null, responses.getUserTimeZoneSetting());

            // Link rows are added only when the list has a To-Do task and the matching count is
            // positive. They are keyed by the current date so they sort under today.
            if (newData.getOverdueTaskCount() > 0 && newData.hasToDoTask()) {
                Date date = new Date();
                newData.addListItem(date, new ToDoTasks.ToDoLinkItem(ToDoCellLinkItem.LinkType.TODAY_TO_OVERDUE));
            }

            if (newData.getFutureTaskCount() > 0 && newData.hasToDoTask()) {
                Date date = new Date();
                newData.addListItem(date, new ToDoTasks.ToDoLinkItem(ToDoCellLinkItem.LinkType.TODAY_TO_FUTURE));
            }

            return newData;
        }

        @Override
        protected void onPostExecute(ToDoTasks result) {
            // Runs on the main thread. A null result goes to onFail, and any other result to
            // onSuccess.
            if (result == null) {
                _listener.onFail();
            } else {
                _listener.onSuccess(result);
            }
        }

        interface IToDoParseTaskListener {
            void onSuccess(ToDoTasks data);
            void onFail();
        }
    }

    private void onToDoListParseComplete(ToDoTasks result) {
        // A null result leaves the earlier data and the callback untouched.
        if(result != null){
            _toDoTasksData = result;
            if (_callback != null) {
                _callback.onToDoDataLoaded(_toDoTasksData, getLoadedTimeZoneSetting());
            }
        }
    }

    /*===============================================================================================================*
     * Interface
     *==============================================================================================================*/

    /**
     * Interface to implement for callbacks from async thread of fetching To-Do data from server.
     */
    interface IToDoDataRetrievalCallback {
        void onToDoDataLoaded(ToDoTasks data, TimeZoneSetting timeZoneSetting);
        void onToDoDataFailed();
        /**
         * Called after every change load, change failure, and parse success or failure that finds
         * a callback.
         */
        void refreshBadgeCount();
    }

    /**
     * Interface to implement for callbacks from fetching To-Do changes from server.
     */
    public interface IToDoChangesDataRetrievalCallback {
        void onToDoChangesLoaded(GetToDoChangesServiceResponse result);
        void onToDoChangesFailed(WebServiceFailedException exception);
    }

    public interface IPersistentTasksDataRetrievalCallback {
        /**
         * Called when the persistent tasks have been fetched.
         * @param persistentTasks the loaded persistent tasks
         */
        void onPersistentTasksLoaded(PersistentTasks persistentTasks);
    }

    /**
     * Asks the parent fragment's callback to refresh the badge count.
     */
    public void refreshBadgeCount(){
        if(_callback!=null){
            _callback.refreshBadgeCount();
        }
    }

    /**
     * Only stored here. Because the fragment is retained, the value survives activity recreation.
     */
    public boolean getShowFinishedOption() {
        return _showFinishedOption;
    }

    public void setShowFinishedOption(boolean showFinishedOption) {
        _showFinishedOption = showFinishedOption;
    }

    /*===============================================================================================================*
     * Getters and Setters
     *==============================================================================================================*/

    public boolean getIsNotifOn() {
        return _isNotifOn;
    }

    public ToDoTasks getLoadedData(){
        return _toDoTasksData;
    }

    public TimeZoneSetting getLoadedTimeZoneSetting() {
        // Before any response arrives, a new default TimeZoneSetting is returned instead of null.
        if (_getToDoServiceResponse != null)
            return _getToDoServiceResponse.getUserTimeZoneSetting();
        else
            return new TimeZoneSetting();
    }

    public PersistentTasks getPersistentTasks() {
        return _persistentTasks;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later results still update the fields but reach no parent until onAttach sets the
        // callbacks again.
        _callback = null;
        _toDoChangesCallback = null;
        _persistentTasksCallback = null;
    }

    public GetToDoChangesServiceResponse getTodoChanges() {
        return _toDoChangesList;
    }

    public static ToDoDataFragment getInstance(PatientContext patientContext) {
        ToDoDataFragment fragment = new ToDoDataFragment();
        Bundle args = new Bundle();
        // Stored under the same key that getPatientContext reads. Each request uses that context.
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    protected PatientContext getPatientContext() {
        // Returns null when no arguments were set or the key is absent. Every loader then skips
        // its request.
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext"))
            return getArguments().getParcelable("ToDo_PatientContext");
        return null;
    }

    public void setViewFlagOnToDoChange(String date, String changeId) {
        if (_toDoChangesList != null
                && !StringUtils.isNullOrWhiteSpace(date)
                && !StringUtils.isNullOrWhiteSpace(changeId)) {
            // Marks every change whose date and id both match exactly as strings, so duplicate
            // entries are all flagged.
            for (int i = 0; i < _toDoChangesList.getChanges().size(); i++) {
                if (_toDoChangesList.getChanges().get(i).getChangeDAT().equals(date) && _toDoChangesList.getChanges().get(i).getChangeId().equals(changeId)) {
                    _toDoChangesList.getChanges().get(i).setViewedByUser(true);
                }
            }
        }

        // Runs even when nothing matched or the inputs were blank.
        refreshBadgeCount();
    }

    public void logTaskInstancesViewed(List<TaskInstance> taskInstances) {
        PatientContext context = getPatientContext();
        if (context != null && context.getPatient() != null) {
            ArrayList<TaskInstanceLogInfo> logInfoList = new ArrayList<>();
            for (TaskInstance taskInstance : taskInstances) {
                // For example, given [A, B] with A already viewed, only B is logged and added to
                // the set. Instances are recorded before the request is sent, so they are not sent
                // again whatever its outcome.
                if (!_viewedTaskInstances.contains(taskInstance)) {
                    _viewedTaskInstances.add(taskInstance);
                    logInfoList.add(new TaskInstanceLogInfo(taskInstance, TaskInstanceLogInfo.Action.TASK_INSTANCE_VIEWED));
                }
            }
            // Nothing new to log, so no request is made.
            if (logInfoList.size() < 1) {
                return;
            }
            // The result is ignored: both listeners are empty.
            GeneratedToDoWebServiceAPI.getApi().logTaskInstances(getPatientContext(), logInfoList).setCompleteListener(
                    new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse result) {

                        }
                    }
            ).setErrorListener(
                    new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {

                        }
                    }
            ).run();
        }
    }

    protected boolean shouldLoadToDoChanges() {
        return (getPatientContext() != null && ToDoUtil.hasSecurityToViewTasks(getPatientContext()));
    }

    private boolean shouldLoadPersistentTasks() {
        // Unlike shouldLoadToDoChanges, this passes the context through without a null check of
        // its own.
        return ToDoUtil.hasAccessToPersistentQuestionnaires(getPatientContext());
    }

    public void setNewNotificationTimeZone(TimeZoneInfo newTimeZone) {
        // Changes the stored raw response, which refreshToDoDataOffline re-parses.
        _getToDoServiceResponse.setNewNotificationTimeZone(newTimeZone);
    }

    public Hashtable<Task.TaskDocType, Integer> getDueByDocTypeTable() {
        // Before data is loaded, an empty table is returned instead of null.
        if(_toDoTasksData !=null){
            return _toDoTasksData.getDueTodayByDocType();
        }else {
            return new Hashtable<>();
        }
    }
}
