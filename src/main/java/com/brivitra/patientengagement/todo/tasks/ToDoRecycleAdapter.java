package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.FutureTasks;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ITaskItem;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.Order;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/* =============================================================
 * This adapter backs the ToDo task list.
 * The cells that the recycle view is responsible for are defined in an enumerator and handled with new types of
 * return views for disparate data types found within the task fragment list data. The mapping between the layout and
 * data for display is delegated to the lowest common view holder type, ToDoBaseCellViewHolder
 * =============================================================*/
public class ToDoRecycleAdapter extends RecyclerView.Adapter<ToDoBaseCellViewHolder> implements ToDoCellViewHolder.IToDoCellListener {

    private WeakReference<Fragment> hostFragment;

    private final Fragment _fragment;
    /**
     * Set through setNavigationListener. Link-cell creation treats it as optional, with counts
     * falling back to 0. The meds-bucket and link-row click paths call it directly, so it must be
     * set before those rows can be tapped.
     */
    private IToDoNavigationListener _navigationListener;
    /**
     * Held weakly so the adapter does not keep the host alive. The meds-bucket click checks both
     * the reference and its target before launching, while the education click calls get()
     * directly.
     */
    private final WeakReference<IComponentHost> _componentHost;
    /**
     * Model that owns the flat list; it stays null until setData receives a non-null value. Count,
     * item lookup and the count accessors treat null as empty, but the status-change and
     * day-complete paths use it directly, so data must be set before those run.
     */
    private ToDoTasks _data;

    private boolean _showThumbUp;        // Determines which cells will be visible
    private boolean _showFinishedTasks;  // Determines which cells will be visible
    private boolean _showOnlyOverdueTasks; // True to only show overdue tasks
    private boolean _showFutureTasks;    // Determines which cells will be visible
    private boolean _showHeaderInfo;     // Determines what information headers show

    /**
     * May be null. getItemViewType checks it before reading the organization, and both status-save
     * paths return early when there is no context or no patient.
     */
    private final PatientContext _patientContext;

    // Interface to listen for changes to the data of the tasks listed
    interface IToDoTaskChangeListener{
        /**
         * Called after an optimistic status change is applied in setTaskStatusSaving, and again
         * after a failed save has been reverted. A listener can use it to refresh counts or
         * progress derived from the list.
         */
        void onToDoDataChanged();
    }
    private IToDoTaskChangeListener _listener;

    // Interface to listen for nav bar changes to the data of the tasks listed
    interface IToDoNavigationListener{
        /**
         * showFuture and showOverdue are triggered by tapping a link row, and
         * updateAccessibility(false) is called before a meds-bucket drill-down. The two count
         * getters are read once, when a link view holder is created.
         */
        void showFuture();
        void showOverdue();
        void updateAccessibility(boolean visible);
        int getActionableOverdueTasksCount();
        int getActionableFutureTasksCount();
    }

    /**
     * Replaces any previous listener. Passing null turns the notifications off, because each call
     * site checks for null.
     */
    public void setStatusChangeListener(IToDoTaskChangeListener listener){
        _listener = listener;
    }

    public void setNavigationListener(IToDoNavigationListener navigationListener) {
        _navigationListener = navigationListener;
    }

    /**
     * Stores only the initial visibility flags; no data is loaded here, so getItemCount returns 0
     * until setData is called. The showOverdueTasks argument becomes the only-overdue filter flag.
     */
    public ToDoRecycleAdapter(IComponentHost componentHost, Fragment fragment, PatientContext patientContext, boolean showFinishedTasks,
                       boolean showOverdueTasks, boolean showFutureTasks,
                       boolean showHeaderInfo, boolean showThumbUp) {
        _componentHost = new WeakReference<IComponentHost>(componentHost);
        _fragment = fragment;
        _patientContext = patientContext;

        _showFinishedTasks = showFinishedTasks;
        _showOnlyOverdueTasks = showOverdueTasks;
        _showFutureTasks = showFutureTasks;
        _showHeaderInfo = showHeaderInfo;
        _showThumbUp = showThumbUp;
    }

    // enum types for return views
    public enum ToDoViewCellTypes {
        // basic cells
        CELL_STATUS_COMPLETED(0),
        CELL_ACTION_ONE(1),
        CELL_ACTION_TWO(2),
        CELL_ACTION_NONE(3),

        // known cell types
        CELL_FUTURE(4),
        CELL_HEADER(5),
        CELL_DAY_COMPLETE(6),
        CELL_MEDS_BUCKET(7),
        CELL_FOOTER(8),
        CELL_ACTION_PROGRESS(9),
        CELL_ACTION_PROGRESS_COMPLETED(10),

        /**
         * The link cells take values in the hundreds, apart from the basic and known cells.
         * getItemViewType returns only CELL_LINK_CURRENT for link items, while onCreateViewHolder
         * builds the same link holder for all three.
         */
        CELL_LINK_OVERDUE(101),
        CELL_LINK_FUTURE(102),
        CELL_LINK_CURRENT(100),


        // fallback for unrecognized values
        CELL_UNKNOWN(-1);

        private final int _value;

        ToDoViewCellTypes(int value) {
            this._value = value;
        }

        public int getIntegerValue() {
            return this._value;
        }

        /**
         * Scans every constant in declaration order and returns the first whose value matches. Any
         * unmatched int, for example 11 or 99, yields CELL_UNKNOWN; onCreateViewHolder has no case
         * for that and ends in its AssertionError.
         */
        public static ToDoViewCellTypes fromIntegerValue(int value) {
            ToDoViewCellTypes type = CELL_UNKNOWN;

            for (ToDoViewCellTypes t : ToDoViewCellTypes.values()) {
                if (t.getIntegerValue() == value) {
                    type = t;
                    break;
                }
            }

            return type;
        }
    }

    // Listen for changes from the education activity
    private final BroadcastReceiver _EducationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is mapped to an empty string because switching on a null String throws
            // a NullPointerException. The empty string matches no case, so the broadcast is
            // ignored.
            String action = intent.getAction() == null ? "" : intent.getAction();
            switch (action) {
                case "EDUCATION_POINT_STATUS_UPDATE":
                    // A missing status extra defaults to -1, and a missing id extra comes back as
                    // null. All three values are forwarded unchanged to educationPointCompleted.
                    int status = intent.getIntExtra("status", -1);
                    String taskId = intent.getStringExtra("taskID");
                    String taskInstant = intent.getStringExtra("taskInstant");
                    educationPointCompleted(status, taskId, taskInstant);
                    break;
            }

        }
    };

    // create the new view. This inflates the cell with layout defined per type
    @Override
    public ToDoBaseCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The int comes from getItemViewType, so it is mapped back to the enum. Values that map to
        // CELL_UNKNOWN match no case and leave viewHolder null.
        ToDoViewCellTypes toDoViewCellTypes = ToDoViewCellTypes.fromIntegerValue(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ToDoBaseCellViewHolder viewHolder = null;

        switch (toDoViewCellTypes){
            case CELL_STATUS_COMPLETED:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_completed, parent, false), toDoViewCellTypes, this, _patientContext);
                break;

            case CELL_ACTION_ONE:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_one_action, parent, false), toDoViewCellTypes, this, _patientContext);
                break;
            case CELL_ACTION_TWO:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_two_actions, parent, false), toDoViewCellTypes, this, _patientContext);
                break;
            case CELL_ACTION_NONE:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_no_action, parent, false), toDoViewCellTypes, this, _patientContext);
                break;

            case CELL_ACTION_PROGRESS:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_progress, parent, false), toDoViewCellTypes, this, _patientContext);
                break;
            case CELL_ACTION_PROGRESS_COMPLETED:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_progress_completed, parent, false), toDoViewCellTypes, this, _patientContext);
                break;
            case CELL_FUTURE:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_future, parent, false), toDoViewCellTypes, this, _patientContext);
                break;

            case CELL_MEDS_BUCKET:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_cell_medsbucket, parent, false), toDoViewCellTypes, this, _patientContext);
                break;

            case CELL_HEADER:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_day_header, parent, false), toDoViewCellTypes, this, _patientContext);
                break;

            case CELL_DAY_COMPLETE:
                // The day-complete cell has its own holder and receives neither this listener nor
                // the patient context, so it reports no clicks back to the adapter.
                viewHolder = new ToDoDayCompleteViewHolder(inflater.inflate(R.layout.wp_todo_day_complete, parent, false));
                break;

            case CELL_FOOTER:
                viewHolder = new ToDoCellViewHolder(inflater.inflate(R.layout.wp_todo_day_footer, parent, false), toDoViewCellTypes, this, _patientContext);
                break;

            case CELL_LINK_FUTURE:
            case CELL_LINK_OVERDUE:
            case CELL_LINK_CURRENT:
                // The overdue and future counts are read once, here, when the holder is created,
                // and fall back to 0 when no navigation listener is set.
                int actionableOverdueTasksCount = _navigationListener != null ? _navigationListener.getActionableOverdueTasksCount() : 0;
                int actionableFutureTasksCount = _navigationListener != null ? _navigationListener.getActionableFutureTasksCount() : 0;
                viewHolder = new ToDoCellLinkViewHolder(inflater.inflate(R.layout.wp_todo_cell_link, parent, false), this, actionableOverdueTasksCount, actionableFutureTasksCount);
                break;

        }

        // Reached only when the type matched no case in the switch, such as CELL_UNKNOWN.
        if(viewHolder == null){
            throw new AssertionError("Unknown cell type!");
        }

        return viewHolder;
    }

    // The mapping between data and view is delegated to the view holder's "setupViewForDisplay",
    // so each cell type handles its own data
    @Override
    public void onBindViewHolder(ToDoBaseCellViewHolder holder, int position) {
        // The item may be null when no data is set or the model is empty. The holder receives it
        // as is, together with the whole model.
        Object dataItem = getItemAtPosition(position);

        holder.setupViewForDisplay(dataItem, _data);

    }

    /**
     * Null is ignored, so data that has been set cannot be cleared here. The adapter is not
     * notified, so the caller must trigger a data-set change after swapping data.
     */
    public void setData(ToDoTasks data){

        if(data != null) {
            _data = data;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items are checked by class. Within each class that has a status check, the
        // status-showing or finished state is tested before actionability, so an item in that
        // state gets a status cell rather than buttons.
        Object dataItem = getItemAtPosition(position);

        if(dataItem instanceof Appointment){
            Appointment appointment = (Appointment) dataItem;

            if(appointment.getECheckInStatus() == Appointment.ECheckInStatus.COMPLETED) {
                return ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            }

            // An appointment gets the one-action e-check-in cell only when the organization offers
            // mobile-optimized web, the patient may view appointments, and e-check-in is in
            // progress or not started. Every other case, including a missing context or
            // organization, gets the no-action cell.
            if(_patientContext != null && _patientContext.getOrganization() != null && _patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)
                    && ToDoUtil.hasSecurityToViewAppointment(_patientContext)
                    && (appointment.getECheckInStatus() == Appointment.ECheckInStatus.IN_PROGRESS || appointment.getECheckInStatus() == Appointment.ECheckInStatus.NOT_STARTED ) ){
                return ToDoViewCellTypes.CELL_ACTION_ONE.getIntegerValue();
            }
            return ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
        }

        if (dataItem instanceof HealthAdvisory) {
            HealthAdvisory healthAdv = (HealthAdvisory) dataItem;
            // Pending or scheduled advisories show status only. Otherwise they get two buttons,
            // which the button callbacks route to handleHealthAdvisoryButtonClicked with 1 or 2.
            if(healthAdv.getStatus() == HealthAdvisory.Status.PENDING || healthAdv.isScheduled()) {
                return ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            }
            return ToDoViewCellTypes.CELL_ACTION_TWO.getIntegerValue();
        }

        if(dataItem instanceof Order){
            return ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
        }

        if(dataItem instanceof TaskInstance){
            TaskInstance task = (TaskInstance) dataItem;

            // Education and questionnaire tasks never get buttons. They show status or the
            // no-action cell and are opened by a row tap through handleTaskInstanceClicked.
            if(task.getTaskDocTypeEnum() == Task.TaskDocType.EDUCATION ||
                    task.getTaskDocTypeEnum() == Task.TaskDocType.QUESTIONNAIRE){
                if(task.shouldShowStatus()){
                    return ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
                }else{
                    return ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                }
            }else if(task.getTaskInfo().getIsFlowsheetThresholdTask()){
                // Worked example for a flowsheet threshold task. If it shows status it gets
                // CELL_ACTION_PROGRESS_COMPLETED (10). Otherwise, if it is actionable it gets
                // CELL_ACTION_PROGRESS (9), and if not, CELL_ACTION_NONE (3). getTaskInfo() must
                // be non-null for this check.
                if(task.shouldShowStatus()){
                    return ToDoViewCellTypes.CELL_ACTION_PROGRESS_COMPLETED.getIntegerValue();
                }else if(task.isActionable()){
                    return ToDoViewCellTypes.CELL_ACTION_PROGRESS.getIntegerValue();
                }else{
                    return ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                }
            }else{
                if(task.shouldShowStatus()){
                    return ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
                }else if(task.isActionable()){
                    // Two buttons appear only when both actions should show. An actionable task
                    // with just one of them still gets the no-action cell, because tasks have no
                    // one-action case here.
                    if(task.shouldShowFirstAction() && task.shouldShowSecondAction()){
                        return ToDoViewCellTypes.CELL_ACTION_TWO.getIntegerValue();
                    }else{
                        return ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                    }
                }else{
                    return ToDoViewCellTypes.CELL_ACTION_NONE.getIntegerValue();
                }
            }
        }

        if (dataItem instanceof FutureTasks){
            return ToDoViewCellTypes.CELL_FUTURE.getIntegerValue();
        }

        if (dataItem instanceof MedsBucketTask){
            return ToDoViewCellTypes.CELL_MEDS_BUCKET.getIntegerValue();
        }

        if (dataItem instanceof MedsGroupTask){
            MedsGroupTask medsGroupTask = (MedsGroupTask) dataItem;

            if(medsGroupTask.isFinished()){
                // Finished
                return ToDoViewCellTypes.CELL_STATUS_COMPLETED.getIntegerValue();
            }
            else{
                // Not finished - always assume 2 actions
                return ToDoViewCellTypes.CELL_ACTION_TWO.getIntegerValue();
            }

        }

        if(dataItem instanceof ToDoListHeaderCell){
            return ToDoViewCellTypes.CELL_HEADER.getIntegerValue();
        }

        if(dataItem instanceof ToDoListFooterCell){
            return ToDoViewCellTypes.CELL_FOOTER.getIntegerValue();
        }

        if(dataItem instanceof ToDoDayCompletedDataItem){
            return ToDoViewCellTypes.CELL_DAY_COMPLETE.getIntegerValue();
        }

        // Every link item maps to CELL_LINK_CURRENT whatever its link type; the type matters only
        // when the row is clicked.
        if (dataItem instanceof ToDoCellLinkItem) {
            return ToDoViewCellTypes.CELL_LINK_CURRENT.getIntegerValue();
        }

        // Any other class ends here, with the item's simple class name appended to the message.
        throw new AssertionError("Unsupported data type!" + dataItem.getClass().getSimpleName());
    }

    @Override
    public int getItemCount() {
        // Zero when there is no data. Otherwise the model counts the rows visible under the
        // current flags, including any header, footer, day-complete and link rows it places in the
        // list.
        return _data == null ? 0 : _data.getListItemCount(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp);
    }

    /**
     * Return an Object (cell) at a position
     * @param position position must be a legitimate index in the flat adapter list. ie not a header
     * @return the object representing the adapter cell data
     */
    public Object getItemAtPosition(int position){

        // Returns null instead of throwing for missing or empty data; the click handlers check for
        // null before acting.
        if(_data == null || _data.isEmpty()){
            return null;
        }

        return _data.getListItemAtPosition(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, position);
    }

    // ---------- Button actions ----------

    @Override
    public void actionButtonOneClicked(int position) {
        // Button one means complete for tasks and medication groups, and passes true so a failed
        // save shows a toast. For advisories it opens the info screen. Other types, including
        // appointments, have no button-one action.
        Object dataObject = getItemAtPosition(position);

        if(dataObject != null){

            if(dataObject instanceof TaskInstance){
                TaskInstance task = (TaskInstance) dataObject;

                // Button 1 marks the task as completed
                updateStatusForTaskInstance(position, task, Task.TaskStatus.COMPLETED, true);
            }
            else if(dataObject instanceof MedsGroupTask){
                MedsGroupTask medsGroupTask = (MedsGroupTask) dataObject;

                // Button 1 marks all tasks in the group as completed
                updateStatusForTaskInstances(position, medsGroupTask, Task.TaskStatus.COMPLETED, true);
            }
            else if(dataObject instanceof HealthAdvisory ) {
                // button one for HM is web button
                handleHealthAdvisoryButtonClicked((HealthAdvisory) dataObject, 1);
            }

        }
    }
    @Override
    public void actionButtonTwoClicked(int position) {

        Object dataObject = getItemAtPosition(position);

        if(dataObject != null){

            if(dataObject instanceof Appointment){
                Appointment appointment = (Appointment) dataObject;
                handleEcheckinClicked(appointment);
            }
            else if(dataObject instanceof TaskInstance){
                TaskInstance task = (TaskInstance) dataObject;

                // Toggle status between skipped and incomplete
                switch(task.getTaskStatusEnum()){
                    // Example: an incomplete task becomes skipped, while a skipped or completed
                    // task goes back to incomplete, so button two undoes either. Statuses outside
                    // these three match no case and leave the task unchanged.
                    case INCOMPLETE:

                        updateStatusForTaskInstance(position, task, Task.TaskStatus.SKIPPED, true);
                        break;

                    case SKIPPED:
                    case COMPLETED:
                        updateStatusForTaskInstance(position, task, Task.TaskStatus.INCOMPLETE, true);
                        break;
                }

            }
            else if(dataObject instanceof MedsGroupTask){
                MedsGroupTask medsGroupTask = (MedsGroupTask) dataObject;

                // Toggle status between skipped and incomplete
                if(medsGroupTask.isFinished()){
                    // The group toggle keys off isFinished rather than a single task status. A
                    // finished group returns to incomplete; any other group is skipped.
                    updateStatusForTaskInstances(position, medsGroupTask, Task.TaskStatus.INCOMPLETE, true);
                }
                else{
                    updateStatusForTaskInstances(position, medsGroupTask, Task.TaskStatus.SKIPPED, true);
                }
            }
            else if(dataObject instanceof HealthAdvisory) {
                handleHealthAdvisoryButtonClicked((HealthAdvisory) dataObject, 2);
            }

        }
    }
    @Override
    public void cellRowClicked(int position) {

        Object dataObject = getItemAtPosition(position);

        if(dataObject != null){

            if(dataObject instanceof Appointment){
                Appointment appointment = (Appointment) dataObject;
                handleAppointmentClicked(appointment);
            }
            else if(dataObject instanceof TaskInstance){
                TaskInstance task = (TaskInstance) dataObject;
                handleTaskInstanceClicked(task);
            }
            else if(dataObject instanceof FutureTasks){
                // Expand the future header - need to make sure not already expanded

                int numExpandedEntries = _data.expandFuturePlaceHolderEntry((FutureTasks)dataObject);

                // if num expanded entries is -1, abort
                if(numExpandedEntries == -1){
                    return;
                }

                // The model replaces the placeholder with its hidden entries and reports how many
                // it added, or -1 to abort. Example: a placeholder at 7 that expands to 3 tasks is
                // removed at 7, then 3 items are inserted at 7, 8 and 9. Expanding to 0 only
                // removes the row.
                notifyItemRemoved(position);

                if(numExpandedEntries > 0){
                    notifyItemRangeInserted(position, numExpandedEntries);
                }

            }
            else if(dataObject instanceof MedsBucketTask){
                final MedsBucketTask medsBucketTask = (MedsBucketTask) dataObject;

                // The drill-down fragment targets the list's parent fragment with request code 0,
                // so its result is delivered there. Accessibility on the list is switched off
                // before it is launched.
                if (_componentHost != null && _componentHost.get() != null) { // If the host component is invalid, don't do anything.
                    Fragment bucketHostFragment = MedsBucketTaskHostFragment.getInstance(_patientContext, medsBucketTask, _showFutureTasks);
                    _navigationListener.updateAccessibility(false);
                    bucketHostFragment.setTargetFragment(_fragment.getParentFragment(), 0);
                    _componentHost.get().launchComponentFragment(bucketHostFragment, NavigationType.DRILLDOWN);

                    if (_fragment.getParentFragment() != null && _fragment.getParentFragment().getFragmentManager() != null) {
                        Fragment toDoHostFragment = _fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                        if (toDoHostFragment != null && toDoHostFragment instanceof  ToDoHostFragment) {
                            Fragment progressFrag = toDoHostFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                            if (progressFrag instanceof ToDoProgressDataFragment) {
                                ((ToDoProgressDataFragment) progressFrag).setDataIsValid(false);
                            }
                        }
                    }
                }
            } else if (dataObject instanceof ToDoCellLinkItem) {
                ToDoCellLinkItem item = (ToDoCellLinkItem) dataObject;
                // Link types other than these two do nothing on tap.
                switch (item.getType()) {
                    case TODAY_TO_FUTURE:
                        _navigationListener.showFuture();
                        break;
                    case TODAY_TO_OVERDUE:
                        _navigationListener.showOverdue();
                        break;
                }
            } else if(dataObject instanceof HealthAdvisory) {
                handleHealthAdvisoryRowClicked((HealthAdvisory)dataObject);
            }

        }
    }

    /*
    Marks every actionable, incomplete medication task in the list as completed
     */
    void markAllMedsAsComplete() {
        // Items are copied into a snapshot first because each update can remove rows and shift
        // positions. For the same reason, each update below recomputes the item's current position
        // from the model instead of using the loop index.
        int numListEntries = getItemCount();
        List<Object> listItems = new ArrayList<>();
        for(int i = 0; i < numListEntries; ++i){
            listItems.add(getItemAtPosition(i));
        }

        for(Object dataObj : listItems){
            if(dataObj != null) {
                if (dataObj instanceof TaskInstance) {
                    final TaskInstance task = (TaskInstance) dataObj;

                    if(task.isActionable()) {
                        // if task is actionable
                        if((task.getTaskDocTypeEnum() == Task.TaskDocType.MAR) &&
                                task.getTaskStatusEnum() == Task.TaskStatus.INCOMPLETE){
                            // Only actionable, incomplete medication-administration tasks are
                            // completed; groups are checked on their group status. Each qualifying
                            // item starts its own web request and shows an error toast if it
                            // fails.
                            updateStatusForTaskInstance(_data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, task), task, Task.TaskStatus.COMPLETED, true);
                        }
                    }
                }
                else if (dataObj instanceof MedsGroupTask) {
                    final MedsGroupTask task = (MedsGroupTask) dataObj;

                    if (task.isActionable()) {
                        // if task is actionable
                        if ((task.getTaskInfo().getDocTypeEnum() == Task.TaskDocType.MAR) && (task.getGroupStatus() == Task.TaskStatus.INCOMPLETE)) {
                            updateStatusForTaskInstances(_data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, task), task, Task.TaskStatus.COMPLETED, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Common method to open the web view HM help activity
     */
    private void handleHealthAdvisoryButtonClicked(HealthAdvisory healthAdvisory, int buttonClicked) {
        // Title, description and last-done text are out-parameters that getDisplayStrings fills.
        // Nothing opens when the component API is absent or the advisory's name is blank.
        StringBuilder detailDescription = new StringBuilder();
        StringBuilder title = new StringBuilder();
        StringBuilder lastDone = new StringBuilder(ToDoUtil.getLastDoneText(healthAdvisory, _fragment.getContext()));
        MutableInt titleColor = new MutableInt(R.color.wp_HealthAdvisory_Unknown);
        ToDoUtil.getDisplayStrings(healthAdvisory, _fragment.getContext(), title, detailDescription, titleColor, lastDone);
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if(componentAPI != null && !StringUtils.isNullOrWhiteSpace(healthAdvisory.getName())) {
            // Button two opens scheduling when the advisory can be scheduled, and that activity
            // returns with the web-scheduling request code. Otherwise it opens the same info
            // screen as button one, which returns with the marked-complete request code. Results
            // reach the parent fragment's onActivityResult.
            if(buttonClicked == 2) {
                if(healthAdvisory.checkIfCanScheduleAppointment(_patientContext)) {
                    // Schedule appointment flow
                    Intent intent = componentAPI.getHealthAdvisoryScheduleAppointmentActivityIntent(_patientContext, _fragment.getContext(), healthAdvisory.getScheduleReasonForVisitId(),
                            healthAdvisory.getTopicId(), false);
                    if(intent != null) {
                        _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_WEB_SCHEDULING);
                    }

                } else {
                    // Open HM info only activity
                    Intent intent = componentAPI.getHealthAdvisoryActivityIntent(_patientContext, _fragment.getContext(),
                            healthAdvisory.getTopicId(), title.toString(), lastDone.toString(), healthAdvisory.getName());
                    if(intent != null) {
                        _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_MARKED_COMPLETE);
                    }
                }
            } else if(buttonClicked == 1) {
                // Open HM info only activity
                Intent intent = componentAPI.getHealthAdvisoryActivityIntent(_patientContext, _fragment.getContext(),
                        healthAdvisory.getTopicId(), title.toString(), lastDone.toString(), healthAdvisory.getName());
                if(intent != null) {
                    _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_MARKED_COMPLETE);
                }
            }
        }
    }

    /**
     * Handle the HM row clicked
     */
    private void handleHealthAdvisoryRowClicked(HealthAdvisory healthAdvisory) {
        // Only request-appointment advisories show the contact clinic dialog
        if(!healthAdvisory.checkIfCanScheduleAppointment(_patientContext)) {
            // The dialog appears only when the advisory cannot be scheduled online but an
            // appointment can be requested; in every other case a row tap does nothing.
            if(healthAdvisory.checkIfCanRequestAppointment(_patientContext)) {
                // Show dialog
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(_fragment.getContext());
                alertDialog.setTitle(healthAdvisory.getName());
                alertDialog.setMessage(_fragment.getContext().getString(R.string.wp_todo_contact_clinic_for_hm_request_appointment));
                alertDialog.setPositiveButton(R.string.wp_generic_ok, null);
                // Dialog buttons exist only after show(), so styling and focus are applied to the
                // shown dialog. The null click listener lets OK simply dismiss it, and outside
                // touches cannot cancel it.
                AlertDialog dialog = alertDialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    private void handleEcheckinClicked(Appointment appointment) {
        IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        // A non-blank CSN is required, though the intent is built from getCsnForECheckin. A null
        // intent from the component is ignored.
        if (appointmentComponentAPI != null && !StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            Intent intent = appointmentComponentAPI.getEcheckinActivityIntent(_patientContext, _fragment.getContext(), appointment.getCsnForECheckin());
            if (intent != null) {
                _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_WEB_ECHECKIN);
            }
        }
    }

    private void handleAppointmentClicked(Appointment appointment) {
        IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        if (appointmentComponentAPI != null) {
            // Passes the appointment's organization id, so getOrgInfo() must be non-null for any
            // appointment that can be tapped.
            Intent intent = appointmentComponentAPI.getFutureAppointmentActivityIntent(_patientContext, _fragment.getContext(), appointment.getCsn(), appointment.getOrgInfo().getOrganizationID());
            if (intent != null) {
                _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_APPOINTMENT_DETAILS);
            }

        }
    }

    private void handleTaskInstanceClicked(TaskInstance task){
        // Tasks without info or a doc type do nothing, including no progress invalidation. Doc
        // types other than the three cases below still reach the progress invalidation after the
        // switch.
        if(task.getTaskInfo() != null && task.getTaskInfo().getDocTypeEnum() != null){
            switch (task.getTaskInfo().getDocTypeEnum()){
                case EDUCATION:
                    IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
                    if (educationComponentAPI != null && task.getEducationPointID() != null) {
                        MyChartWebViewFragment fragment = educationComponentAPI.getEducationFragment(_patientContext,
                                task.getEducationPointID(), task.getTaskInfo().getTaskId(), task.getTaskInstant(), task.getTaskInfo().getTitle(), true, MyChartWebViewFragment.ButtonStyle.CLOSE);
                        if (fragment != null) {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("EDUCATION_POINT_STATUS_UPDATE");
                            // Unregistering first keeps the receiver registered only once, even
                            // after several education tasks are opened; LocalBroadcastManager
                            // ignores an unregister for a receiver it does not hold. Its broadcast
                            // later reaches educationPointCompleted.
                            LocalBroadcastManager.getInstance(_fragment.getContext()).unregisterReceiver(_EducationBroadcastReceiver);
                            LocalBroadcastManager.getInstance(_fragment.getContext()).registerReceiver(_EducationBroadcastReceiver, filter);
                            _componentHost.get().launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
                        } else {
                            // The toast shows only when the component returns no fragment. A
                            // missing component or a null education point id does nothing at all.
                            ToastUtil.makeText(_fragment.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case FLOWSHEET:
                    String episodeId = task.getTaskInfo().getEpisodeId();
                    // A non-empty episode id opens that episode's detail screen through the
                    // deep-link component, with the id appended to the link. Without one, the
                    // general tracking screen opens for result.
                    if (episodeId != null && !episodeId.isEmpty()) {
                        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
                        if (deepLinkComponentAPI != null) {
                            deepLinkComponentAPI.launchActivity(_fragment.getContext(), _patientContext.getPatient(), "epichttp://pefltdtl?id=" + episodeId,null);
                        }
                    } else {
                        ITrackMyHealthComponentAPI trackMyHealthComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TrackMyHealth,
                                ITrackMyHealthComponentAPI.class);
                        if (trackMyHealthComponentAPI != null) {
                            Intent intent = trackMyHealthComponentAPI.getTrackMyHealthActivityIntent(_patientContext, _fragment.getContext());
                            if (intent != null) {
                                _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_FLOWSHEET);
                            }
                        }
                    }
                    break;

                case QUESTIONNAIRE:
                    // The questionnaire id, task id and instant identify the assigned
                    // questionnaire. The result returns to the parent fragment under the
                    // questionnaire request code.
                    IQuestionnairesBridgingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
                    if(componentAPI != null) {
                        Intent intent = componentAPI.getPatientAssignedQuestionnaireActivityIntent(_patientContext, _fragment.getContext(),
                                task.getWebViewQuestionnaireID(), task.getTaskInfo().getTaskId(), task.getTaskInstant());
                        if(intent != null) {
                            _fragment.getParentFragment().startActivityForResult(intent, ToDoShared.REQUEST_CODE_QUESTIONNAIRE_PATIENT_ASSIGNED);
                        }
                    }
                    break;
            }
            // Invalidate the progress data so it gets refreshed
            if (_fragment.getParentFragment() != null && _fragment.getParentFragment().getFragmentManager() != null) {
                Fragment toDoHostFragment = _fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                if (toDoHostFragment != null && toDoHostFragment instanceof ToDoHostFragment) {
                    Fragment progFrag = toDoHostFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                    if (progFrag instanceof ToDoProgressDataFragment) {
                        ((ToDoProgressDataFragment) progFrag).setDataIsValid(false);
                    }
                }
            }
        }
    }

    /**
     * Updates all task instances in the med task group
     * @param position Where in the adapter the task group is
     * @param medsGroupTask The MedsGroupTask to update all tasks in the group
     * @param newStatus The status to update to
     */
    private void updateStatusForTaskInstances(int position, final MedsGroupTask medsGroupTask, final Task.TaskStatus newStatus, final boolean showErrortoast) {
        // Without a patient the group is left untouched: no optimistic change is made and no
        // request is sent.
        if (_patientContext == null || _patientContext.getPatient() == null) {
            return;
        }

        List<TaskInstanceSaveInfo> taskInstancesToSend = new ArrayList<>();
        // Builds one save entry per instance, each with the same new status as a long.
        // getTaskInfo() must be non-null for every instance.
        for (TaskInstance taskInstance : medsGroupTask.getTaskInstances()) {
            TaskInstanceSaveInfo taskInstanceSaveInfo = new TaskInstanceSaveInfo();
            taskInstanceSaveInfo.setTaskID(taskInstance.getTaskInfo().getTaskId());
            taskInstanceSaveInfo.setTaskInstant(taskInstance.getTaskInstant());
            taskInstanceSaveInfo.setStatus(newStatus.getLongValue());
            taskInstancesToSend.add(taskInstanceSaveInfo);
        }

        // Hold on to the old statuses just in case we need to revert changes.
        final Task.TaskStatus[] oldStatuses = new Task.TaskStatus[medsGroupTask.getTaskInstances().size()];
        // Statuses are captured before setTaskStatusSaving changes them and are index-aligned with
        // getTaskInstances(). The error path restores them by index, which relies on the group's
        // list keeping its order until the request ends.
        for (int i = 0; i < medsGroupTask.getTaskInstances().size(); i++) {
            oldStatuses[i] = medsGroupTask.getTaskInstances().get(i).getTaskStatusEnum();
        }

        // The optimistic update changes the model and the adapter before the request goes out, so
        // the UI moves immediately.
        setTaskStatusSaving(position, newStatus);

        GeneratedToDoWebServiceAPI.getApi().putTaskInstances(_patientContext, taskInstancesToSend).setCompleteListener(
                new OnWebServiceCompleteListener<PutTaskInstancesServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(PutTaskInstancesServiceResponse response) {
                        Fragment toDoHostFragment = null;
                        Fragment progressFrag = null;
                        if (_fragment.getParentFragment() != null && _fragment.getParentFragment().getFragmentManager() != null) {
                            toDoHostFragment = _fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                        }

                        if (toDoHostFragment != null) {
                            if (toDoHostFragment instanceof ToDoHostFragment) {
                                ToDoHostFragment hostFragment = (ToDoHostFragment) toDoHostFragment;
                                ToDoUtil.invalidateAlertsForPatient(hostFragment.getContext());
                                hostFragment.refreshBadgeCount();  // update nav badge.
                                progressFrag = toDoHostFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                            }
                        }

                        if (progressFrag != null) {
                            if (progressFrag instanceof ToDoProgressDataFragment) {
                                ((ToDoProgressDataFragment) progressFrag).setDataIsValid(false);
                            }
                        }

                        // Get rid of the spinning wheel. Update the view and progress tab state.
                        for (TaskInstance taskInstance : medsGroupTask.getTaskInstances()) {
                            taskInstance.setStatusIsSaving(false);
                        }

                        // Only failed entries change status. Each instance matched by task id and
                        // instant takes the status carried in its response entry, while successful
                        // entries keep the optimistic status. Example: with 3 instances and one
                        // failing entry, only that instance is reset.
                        for (TaskInstanceSaveInfo saveInfo : response.getTaskInstanceSaveInfoList()) {
                            if (!saveInfo.isSuccess()) {
                                // Undo the incorrect status
                                for (TaskInstance taskInstance : medsGroupTask.getTaskInstances()) {
                                    if (taskInstance.getTaskInfo().getTaskId().equals(saveInfo.getTaskID()) && taskInstance.getTaskInstant().equals(saveInfo.getTaskInstant())) {
                                        taskInstance.setTaskStatusEnum(Task.TaskStatus.fromLongValue(saveInfo.getStatus()));
                                    }
                                }

                            }
                        }

                        // Notifies only while the group is still in the visible list. When the
                        // optimistic update removed it, setTaskStatusSaving has already reported
                        // the removal.
                        if (_data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, medsGroupTask) != -1) {
                            ToDoRecycleAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
        ).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                // On a network or service error, every instance clears its saving flag and gets
                // its captured status back. The model and the whole list are then refreshed,
                // because rows may have moved.
                for (int i = 0; i < medsGroupTask.getTaskInstances().size(); i++) {
                    medsGroupTask.getTaskInstances().get(i).setStatusIsSaving(false);
                    // Revert changes made
                    medsGroupTask.getTaskInstances().get(i).setTaskStatusEnum(oldStatuses[i]);
                }

                _data.onDataSetChanged();
                ToDoRecycleAdapter.this.notifyDataSetChanged();

                if(showErrortoast){
                    ToastUtil.makeText(_fragment.getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }).run();
    }

    /* If the webservice call is successful, the status is updated. If not, the status stays the old status
    * and an error message informs the user the status failed to update. */

    private void updateStatusForTaskInstance(final int position, final TaskInstance newTask, final Task.TaskStatus newStatus, final boolean showErroToast ) {
        // Without a patient nothing changes and nothing is sent.
        if(_patientContext == null || _patientContext.getPatient() == null){
            return;
        }

        // Captured before the optimistic update so the fail path can restore it.
        final Task.TaskStatus pastStatus = newTask.getTaskStatusEnum();
        setTaskStatusSaving(position, newStatus);
        // The host lookup happens now, while the fragment tree is reachable, and the result is
        // kept weakly for the completion callback.
        if (_fragment.getParentFragment() != null && _fragment.getParentFragment().getFragmentManager() != null) {
                hostFragment = new WeakReference<>(_fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment"));
        }

        // The status is sent as an int cast of its long value. The call is configured with both
        // listeners and then run.
        GeneratedToDoWebServiceAPI.getApi().putTaskStatus(_patientContext, newTask.getTaskInfo().getTaskId(), newTask.getTaskInstant(), (int)newStatus.getLongValue(), 0).setCompleteListener(
                new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // Get rid of the spinning wheel. Update the view and progress tab state.
                        if (!response.isSuccess()) {
                            // A response that reports failure is handled exactly like a transport
                            // error: the status is reverted and the toast is optional.
                            updateStatusForTaskInstanceFail(newTask, pastStatus, showErroToast);
                            return;
                        }
                        if(hostFragment != null && hostFragment.get() != null) {
                            Fragment fragment = hostFragment.get();
                            if (fragment != null && fragment instanceof ToDoHostFragment) {
                                ToDoHostFragment hostFragment = (ToDoHostFragment) fragment;
                                ToDoUtil.invalidateAlertsForPatient(hostFragment.getContext());
                                hostFragment.refreshBadgeCount();  // update nav badge.
                                // The delayed refresh runs 2000 ms later on the Timer's own
                                // background thread, not the main thread. Each successful save
                                // with a live host creates a new Timer.
                                Timer timer = new Timer();
                                TimerTask tt = new TimerTask() {

                                    @Override
                                    public void run() {
                                        ((ToDoHostFragment) fragment).triggerToDoChangeRefresh();
                                    }
                                };
                                timer.schedule(tt, 2000);
                                /* Allow some time to elapse before forcing a full refresh
                                of the ToDo service */

                                if (fragment.isAdded()) {
                                    // getChildFragmentManager throws when the fragment is not
                                    // attached, so the progress lookup is done only while the
                                    // fragment is added.
                                    Fragment progressFrag = fragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                                    if (progressFrag != null && progressFrag instanceof ToDoProgressDataFragment) {
                                        ((ToDoProgressDataFragment) progressFrag).setDataIsValid(false);
                                    }
                                }
                            }
                        }
                        // The saving flag is cleared even when the host is gone. A full notify
                        // follows only if the task is still visible.
                        newTask.setStatusIsSaving(false);
                        if (_data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, newTask) != -1) {
                            ToDoRecycleAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
        ).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                updateStatusForTaskInstanceFail(newTask, pastStatus, showErroToast);
            }
        }).run();
    }

    /* Handle when updating to a new status fails. Reset status to previous status and display
    *  an error */

    private void updateStatusForTaskInstanceFail(TaskInstance newTask, Task.TaskStatus pastStatus, boolean showErrorToast){
        // Reverts to the captured status and pushes the task back into the model. The whole list
        // is then refreshed, because the optimistic update may have removed or moved the row.
        newTask.setStatusIsSaving(false);
        newTask.setTaskStatusEnum(pastStatus);
        _data.tryUpdateListItem(newTask);
        _data.onDataSetChanged();
        ToDoRecycleAdapter.this.notifyDataSetChanged();

        if(showErrorToast) {
            ToastUtil.makeText(_fragment.getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_SHORT).show();
        }

        if(_listener != null){
            _listener.onToDoDataChanged();
        }
    }

    /**
     * Sets the status of a task while saving.
     * @param newStatus this is the status to set for the following task
     */
    private void setTaskStatusSaving(int position, Task.TaskStatus newStatus){

        // A new day-complete item serves as the lookup key for the day-complete row. Its position
        // is taken before and after the update so notifyAdapterOfStatusChange can tell whether
        // that row appeared or disappeared.
        ToDoDayCompletedDataItem dataItem = new ToDoDayCompletedDataItem();
        int dayCompletedPosBefore = _data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, dataItem);
        ITaskItem changedItem = _data.getListItemAtPosition(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, position);
        // The header's date and position are recorded before the update, so a header that
        // disappears afterward can still be reported at its old position.
        Date headerDate = _data.getGroupDateForItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, changedItem);
        int headerPos = _data.getGroupHeaderPosition(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, headerDate);

        // Update the status
        boolean changeOccurred = _data.updateStatusForTask(changedItem, _showFinishedTasks, newStatus);

        // A header that can no longer be found is reported as removed at its old position.
        // changeOccurred, returned above, decides the mode: when true, the task row is treated as
        // removed; when false, as still present and changed.
        int removedHeaderPosition = -1;
        if( _data.getGroupHeaderPosition(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, headerDate) == -1){
            removedHeaderPosition = headerPos;
        }

        int dayCompletedPosAfter = _data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, dataItem);

        // The listener hears of the change before the adapter is notified.
        if(_listener != null){
            _listener.onToDoDataChanged();
        }
        notifyAdapterOfStatusChange(position, dayCompletedPosBefore, dayCompletedPosAfter, changeOccurred, removedHeaderPosition);
    }

    /**
     * Notifies the adapter of the status change.
     * @param position position of the task whose status is changing
     * @param dayCompletedPosBefore position of the day completed data item, if any, before status update
     * @param dayCompletedPosAfter position of the day completed data item, if any, after status update
     * @param changeOccurred Flag for if the status was actually changed
     */
    private void notifyAdapterOfStatusChange(int position, int dayCompletedPosBefore, int dayCompletedPosAfter, boolean changeOccurred, int removedHeaderPosition){

        // Here -1 means the row is absent, so comparing the before and after positions tells
        // whether it was inserted or removed.
        boolean dayCompletedDataItemInserted = dayCompletedPosBefore == -1 && dayCompletedPosAfter != -1;
        boolean dayCompletedDataItemRemoved = dayCompletedPosBefore != -1 && dayCompletedPosAfter == -1;

        // The header removal is notified first, and positions after it shift up by one. Example:
        // header at 3 and task at 4, so item 3 is removed and the task is then addressed as 3.
        if(removedHeaderPosition != -1){
            notifyItemRemoved(removedHeaderPosition);
            if(removedHeaderPosition < position){
                position--;
            }
        }

        if(!changeOccurred){
            // The task row stays. Example: a day-complete row inserted at 1, above the task at 2,
            // pushes the task to 3, hence position + 1. A removal above it pulls the task back by
            // one instead.
            if(dayCompletedDataItemInserted){
                notifyItemInserted(dayCompletedPosAfter);
                notifyItemChanged(position + 1);  // 1 is the header
            }
            else if(dayCompletedDataItemRemoved){
                notifyItemRemoved(dayCompletedPosBefore);
                notifyItemChanged(position - 1); // 1 is the header
            }
            else{
                notifyItemChanged(position);
            }
        }
        else{
            // The task row leaves the list. If the day-complete row takes its place, the count
            // stays the same and only that slot is reported as changed. Otherwise the task's slot
            // is removed, together with the old day-complete slot when that row went away.
            if (dayCompletedDataItemInserted){
                notifyItemChanged(position);  // the day completed is implicitly handled by the adapter
            } else if(dayCompletedDataItemRemoved){
                notifyItemRemoved(dayCompletedPosBefore);
                notifyItemRemoved(position);
            }else{
                notifyItemRemoved(position);
            }
        }
    }


    // Update the day complete data item position
    public void refreshToDoDayCompletedDataItem(){

        // Requires data to be set. The day-complete row, if visible, is redrawn, and then the
        // model is told its data set changed.
        ToDoDayCompletedDataItem dataItem = new ToDoDayCompletedDataItem();
        int dayCompletedPosBefore = _data.getPositionOfListItem(_showFinishedTasks, _showOnlyOverdueTasks, _showFutureTasks, _showHeaderInfo, _showThumbUp, dataItem);

        if(dayCompletedPosBefore != -1){
            notifyItemChanged(dayCompletedPosBefore);
        }

        _data.onDataSetChanged();
    }

    /**
     * Returns whether the firework should be shown.
     */
    public boolean shouldShowFirework(){
        if(_data == null){
            return false;
        }

        return _data.shouldShowFirework();
    }

    // ----------------- Modifiers -----------------

    public void setShowFinishedTasks(boolean show){
        // Each modifier updates flags, tells the model its data set changed, then redraws the
        // whole list, because every position may differ under the new flags.
        _showFinishedTasks = show;
        if (_data != null) {
            _data.onDataSetChanged();
        }
        this.notifyDataSetChanged();
    }

    public void setShowAllTasks() {
        // Shows future, overdue, finished and header information together, with the thumb-up
        // hidden.
        _showFutureTasks = true;
        _showOnlyOverdueTasks = true;
        _showFinishedTasks = true;
        _showHeaderInfo = true;
        _showThumbUp = false;
        if (_data != null) {
            _data.onDataSetChanged();
        }
        this.notifyDataSetChanged();
    }

    public void setShowTodaysTasks() {
        // The today view turns off future, only-overdue and headers and turns on the thumb-up. The
        // finished-tasks flag is left as it was.
        _showFutureTasks = false;
        _showOnlyOverdueTasks = false;
        _showHeaderInfo = false;
        _showThumbUp = true;
        if (_data != null) {
            _data.onDataSetChanged();
        }
        this.notifyDataSetChanged();
    }

    public void setShowOverdueTasks(boolean show) {
        _showOnlyOverdueTasks = show;
        if (_data != null) {
            _data.onDataSetChanged();
        }
        this.notifyDataSetChanged();
    }

    // ----------------- Accessors -----------------

    public boolean isEmpty(){

        if(_data == null || _data.isEmpty()){
            return true;
        }

        return false;
    }

    public int getActionableOverdueTaskCount(){
        return _data == null ? 0 : _data.getActionableOverdueTaskCount();
    }

    public int getActionableFutureTaskCount(){
        // Returns the model's future task count.
        return _data == null ? 0 : _data.getFutureTaskCount();
    }

    public int getActionableNowTodayTaskCount() {
        return _data == null ? 0 : _data.getActionableNowTodayTaskCount();
    }

    public float getTodayProgress(){
        return _data == null ? 0.0f : _data.getTodayTaskProgress();
    }

    /**
     * Searches for the item with the given `taskTypeId` and `taskInstant` and performs a click action on it.
     * If the deepLinkObject is found and is within a MedsBucketTask, the MedsBucketTask will be opened.
     * Does nothing if the deepLinkObject is not found.
     * @param taskTypeId A String representing the id of the taskType we want to find (and click on).
     * @param taskInstant A String representing the prescribed start time of the task we want to find (and click on).
     */
     public void openDeepLinkTarget(String taskTypeId, String taskInstant) {
        // Scans the visible items in order and stops at the first match by task id and instant. A
        // match inside a meds bucket, standalone or grouped, clicks the bucket's row so the bucket
        // opens. Items not visible under the current flags are not searched.
        int numItems = this.getItemCount();
        for (int i = 0; i < numItems; i++) {
            Object listItem = getItemAtPosition(i);
            if (listItem != null) {
                if (listItem instanceof TaskInstance) {
                    TaskInstance currentInstance = (TaskInstance) listItem;
                    if (currentInstance.getTaskInfo().getTaskId().equals(taskTypeId) && currentInstance.getTaskInstant().equals(taskInstant)) {
                        // Found the deep link
                        this.cellRowClicked(i);
                        return;
                    }
                } else if (listItem instanceof MedsBucketTask) {
                    MedsBucketTask medsBucketTask = (MedsBucketTask) listItem;
                    List<TaskInstance> instances = medsBucketTask.getTaskInstances();
                    List<MedsGroupTask> medsGroupTaskList = medsBucketTask.getTaskGroups();

                    // Search standalone instances
                    for (TaskInstance currentInstance : instances) {
                        if (currentInstance.getTaskInfo().getTaskId().equals(taskTypeId) && currentInstance.getTaskInstant().equals(taskInstant)) {
                            this.cellRowClicked(i);
                            return;
                        }
                    }

                    // Search instances in each task group
                    for (MedsGroupTask groupItem : medsGroupTaskList) {
                        instances = groupItem.getTaskInstances();

                        for (TaskInstance currentInstance: instances) {
                            if (currentInstance.getTaskInfo().getTaskId().equals(taskTypeId) && currentInstance.getTaskInstant().equals(taskInstant)) {
                                this.cellRowClicked(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Directly update the status of a task through the ToDo component API.
     * Remember that we may not have this task in our list of tasks, but we may update its status anyway.
     */
    private void updateStatusForTaskInstance(int position, String taskId, String taskInstant) {
        // Get the other component that handles this!
        IToDoComponentAPI todoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (todoComponentAPI != null) {
            todoComponentAPI.updateTaskStatus(_patientContext, _fragment.getContext(), taskId, taskInstant, 1, position);
        }
    }

    // Education point completed from webview, update task status
    public void educationPointCompleted(int status, String taskId, String taskInstant){

        // Update task status - for now don't show error toast
        updateStatusForTaskInstance(status, taskId, taskInstant);

        Fragment fragment = null;

        if (_fragment.getParentFragment() != null && _fragment.getParentFragment().getFragmentManager() != null){
            fragment = _fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        }

        // If the host fragment is available, refresh its task fragment
        if(fragment instanceof ToDoHostFragment){
            ((ToDoHostFragment)fragment).refreshTaskFragment();
        }
    }
}
