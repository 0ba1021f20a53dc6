/*
 * Coordinates a reminder-schedule screen by adding a data child fragment and a display child
 * fragment to one container, then relaying calls between them. The display side reads buckets and
 * time zone settings through this host, which forwards those calls to the data fragment. The data
 * fragment's load and save callbacks come back here and are passed on to the display fragment. In
 * onCreate the patient's current to-do items are grouped by bucket number from a shared data
 * holder, so the display can ask for one bucket's items. Any save request sets a flag, kept across
 * state saves, that decides whether onStop reports OK or CANCEL to the target fragment.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ITaskItem;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.models.ToDoTasks.ToDoTaskItem;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.IToDoHost;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A Fragment that hosts the manage schedule data and display fragments
 */
public class ManageScheduleHostFragment extends Fragment
        implements ManageScheduleDataFragment.IDataCallback,
                   ManageScheduleDataFragment.IDataProvider,
                   ManageScheduleDisplayFragment.ITimePickerProvider,
        TimePickerFragment.ITimePickerListener
{

    /**
     * Weak reference to the hosting activity, set in onAttach; used here only to launch the time
     * zone selection screen.
     */
    private WeakReference<IComponentHost> _componentHost;
    private ManageScheduleDataFragment _manageScheduleDataFragment;
    private ManageScheduleDisplayFragment _manageScheduleDisplayFragment;
    /**
     * Bundle key for _settingUpdated, so a recreated fragment still reports OK in onStop after an
     * earlier save request.
     */
    private static final String KEY_SETTING_UPDATED = "ManageScheduleHostFragment_Key_Setting_Updated";

    //A mapping of Bucket Number to the list of instances in that bucket
    private Map<String, List<ToDoTaskItem>> _toDoTasksBucketMap = new HashMap<>();
    /**
     * Listener from the latest showTimePicker call; it receives pick and dismiss callbacks and is
     * cleared after dismissal.
     */
    private TimePickerFragment.ITimePickerListener _timePickerListener;
    /**
     * Becomes true once any save request goes through this host and is never reset, so a save that
     * later fails still counts.
     */
    private boolean _settingUpdated = false;
    private static final String TAG_FRAGMENT_TIMEPICKER = ".companion.ManageScheduleHostFragment#timePicker";


    public static Fragment getInstance(PatientContext patientContext){
        Fragment componentFragment = new ManageScheduleHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        componentFragment.setArguments(bundle);
        return componentFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the activity cannot launch component fragments, rather than
        // later in openTimeZoneListActivity.
        if(context instanceof IComponentHost){
            _componentHost = new WeakReference<>((IComponentHost)context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent; onCreate checks for null
     * before using it.
     */
    private PatientContext getPatientContext() {
        return getArguments() != null && getArguments().containsKey("ToDo_PatientContext")
                ? (PatientContext) getArguments().getParcelable("ToDo_PatientContext")
                : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean(KEY_SETTING_UPDATED, _settingUpdated);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved flag so a configuration change does not turn an earlier save into a
        // CANCEL result.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_SETTING_UPDATED)){
            _settingUpdated = savedInstanceState.getBoolean(KEY_SETTING_UPDATED);
        }

        if(getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoTasks toDoTasks = (ToDoTasks) ToDoDataHolder.get("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS",
                    getPatientContext().getPatient().getIdentifier());
            if (toDoTasks != null) {
                setupToDoItemsByBucket(toDoTasks.getCurrentToDoItems());
            }
        }
        // The children are added here because the forwarding methods below use both child fields
        // without null checks.
        addFragment();
        // Makes this fragment take part in menu preparation so onPrepareOptionsMenu runs and can
        // clear the menu.
        setHasOptionsMenu(true);
    }

    /**
     * Reuses children that the child FragmentManager already holds by tag, for example after
     * recreation, and adds only the missing ones, data fragment first. executePendingTransactions
     * runs the add at once, so both children are attached before onCreate returns.
     */
    private void addFragment(){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        String fragmentTag = "ToDo.reminders.ManageScheduleDataFragment";
        _manageScheduleDataFragment = (ManageScheduleDataFragment)fragmentManager.findFragmentByTag(fragmentTag);
        if(_manageScheduleDataFragment == null){
            _manageScheduleDataFragment = ManageScheduleDataFragment.newInstance(getPatientContext());
        }
        if(!_manageScheduleDataFragment.isAdded()){
            fragmentTransaction.add(R.id.wp_schedule_fragment_container, _manageScheduleDataFragment, fragmentTag);
        }

        fragmentTag = "ToDo.reminders.ManageScheduleDisplayFragment";
        _manageScheduleDisplayFragment = (ManageScheduleDisplayFragment)fragmentManager.findFragmentByTag(fragmentTag);
        if(_manageScheduleDisplayFragment == null){
            _manageScheduleDisplayFragment = ManageScheduleDisplayFragment.getInstance(getPatientContext());
        }
        if(!_manageScheduleDisplayFragment.isAdded()){
            fragmentTransaction.add(R.id.wp_schedule_fragment_container, _manageScheduleDisplayFragment, fragmentTag);
        }
        // Skips the commit when both children were already added.
        if(!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Groups items by bucket number, using the number as a string key; items of other data types,
     * or with no bucket, are dropped. Example: two TaskInstances in bucket 2 and a MedsGroupTask
     * in bucket 5 give {"2": [a, b], "5": [c]}, with list order following input order. Items are
     * appended, and the only call is from onCreate.
     */
    private void setupToDoItemsByBucket(List<ToDoTaskItem> toDoTaskItems){
        for(ToDoTaskItem taskItem : toDoTaskItems){
            String bucket = null;
            ITaskItem data = taskItem.getData();
            if(data instanceof TaskInstance){
                TaskInstance instance = (TaskInstance)data;
                if(instance.getBucket() != null){
                    bucket = String.valueOf(instance.getBucket().getNumber());
                }
            } else if (data instanceof MedsBucketTask) {
                MedsBucketTask medsBucketTask = (MedsBucketTask) data;
                if(medsBucketTask.getBucket() != null){
                    bucket = String.valueOf(medsBucketTask.getBucket().getNumber());
                }
            } else if (data instanceof MedsGroupTask) {
                MedsGroupTask medsGroupTask = (MedsGroupTask) data;
                if(medsGroupTask.getBucket() != null){
                    bucket = String.valueOf(medsGroupTask.getBucket().getNumber());
                }
            }

            // Skips items whose bucket stayed null.
            if(!StringUtils.isNullOrWhiteSpace(bucket)) {
                List<ToDoTaskItem> tasksForBucket = _toDoTasksBucketMap.get(bucket);
                if (tasksForBucket == null) {
                    tasksForBucket = new LinkedList<>();
                    _toDoTasksBucketMap.put(bucket, tasksForBucket);
                }
                tasksForBucket.add(taskItem);
            }
        }

        //Make the display accessible to screen readers.
        updateAccessibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_todo_manage_reminder_schedule_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is also set in onResume, so it comes back after a drill-down screen covers
        // this one.
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
    }

    public void onResult() {
        //Restore this page's title and accessibility after returning from a child screen.
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
        updateAccessibility(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item so no actions from the activity or other fragments appear on
        // this screen.
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Use the Target Fragment to return any changes to ToDoHost
        Fragment rtnFragment = getTargetFragment();
        // Runs on every stop, not only on removal; the result is OK if any save was requested and
        // CANCEL otherwise, and the payload is always null.
        if (rtnFragment != null && rtnFragment instanceof IToDoHost) {
            IToDoHost host = (IToDoHost) rtnFragment;
            if(_settingUpdated) {
                host.onResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_SCHEDULE_HOST, ToDoShared.ToDoHostResultType.OK, null);
            } else {
                host.onResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_SCHEDULE_HOST, ToDoShared.ToDoHostResultType.CANCEL, null);
            }
        }
    }

    /**
     * Data-fragment callbacks like this one are passed unchanged to the display fragment.
     */
    @Override
    public void onManageScheduleDataLoaded(){
        _manageScheduleDisplayFragment.onManageScheduleDataLoaded();
    }

    @Override
    public void onManageScheduleDataLoadFailed(){
        _manageScheduleDisplayFragment.onManageScheduleDataLoadFailed();
    }

    @Override
    public void onPersonalizedTimeSaved(String bucketNumber){
        _manageScheduleDisplayFragment.onPersonalizedTimeSaved(bucketNumber);
    }

    @Override
    public void onPersonalizedTimeSaveFailed(String bucketNumber){
        _manageScheduleDisplayFragment.onPersonalizedTimeSaveFailed(bucketNumber);
    }

    /**
     * Data-provider queries like this one are answered by the data fragment.
     */
    @Override
    public int getDataLoadStatus(){
        return _manageScheduleDataFragment.getDataLoadStatus();
    }

    @Override
    public List<NotificationGroup> getNotificationBuckets(){
        return _manageScheduleDataFragment.getNotificationBuckets();
    }

    @Override
    public void saveNotificationBucket(String hour, int bucketNumber){
        // Marks the setting as updated before the save is issued, whatever the save's outcome.
        _settingUpdated = true;
        _manageScheduleDataFragment.saveNotificationBucket(hour, bucketNumber);
    }

    @Override
    public TimeZoneSetting getTimeZoneSetting(){
        return _manageScheduleDataFragment.getTimeZoneSetting();
    }

    @Override
    public void updateTimeZoneAlertSetting(boolean value){
        _settingUpdated = true;
        _manageScheduleDataFragment.saveTimeZoneAlertSetting(value);
    }

    @Override
    public void setTimeZoneUpdating() {
        // Puts the display into its updating state before any save result arrives.
        _manageScheduleDisplayFragment.setTimeZoneUpdatingStatus(true);
    }

    @Override
    public void updateNotificationTimeZoneSetting(TimeZoneInfo ntz) {
        _settingUpdated = true;
        _manageScheduleDataFragment.saveNotificationTimeZoneSetting(ntz.getTitle());
        ToDoDataHolder.add("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", ntz, getPatientContext().getPatient().getIdentifier());
        updateAccessibility(true);
    }

    @Override
    public void onTimeZoneAlertSettingSaved(boolean value) {
        _manageScheduleDisplayFragment.refreshTimeZoneSectionAlertSetting(value);
    }

    @Override
    public void onTimeZoneAlertSettingSaveFailed() {
        _manageScheduleDisplayFragment.refreshTimeZoneSection();
    }

    @Override
    public void onNotificationTimeZoneSettingUpdateStart() {
        _manageScheduleDisplayFragment.updateTimeZoneSectionNotificationTimeZoneToExecuteWebRequest();
    }
    @Override
    public void onNotificationTimeZoneSettingSaved(String ntz) {
        // Bucket times are refreshed for the new zone before the time zone row is updated.
        _manageScheduleDisplayFragment.refreshBucketTimeWithNewTimeZone();
        _manageScheduleDisplayFragment.refreshTimeZoneSectionNotificationTimeZone(ntz);
    }

    @Override
    public void onNotificationTimeZoneSettingSaveFailed() {
        _manageScheduleDisplayFragment.refreshTimeZoneSection();
    }

    @Override
    public void openTimeZoneListActivity(String currentNtz) {
        // Does nothing if the host activity is gone. The selection screen gets this fragment as
        // its target, and screen readers are kept off this page while it is covered until onResult
        // turns them back on.
        if(_componentHost != null && _componentHost.get() != null) {
            TimeZoneInfo ntz = new TimeZoneInfo(currentNtz);

            Fragment componentFragment = TimeZoneSelectionHostFragment.getInstance(getPatientContext(), this, ntz);
            updateAccessibility(false);
            componentFragment.setTargetFragment(this, 0);
            _componentHost.get().launchComponentFragment(componentFragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public boolean isWebRequestInProgress(){
        return _manageScheduleDataFragment.isWebRequestInProgress();
    }

    /**
     * Returns a new list without overdue items, or an immutable empty list for an unknown bucket.
     * Example: bucket "3" holding [overdue, upcoming] returns [upcoming]; the cached list itself
     * is not changed.
     */
    @Override
    public List<ToDoTaskItem> getCurrentToDoItemsForBucket(String bucketNumber){
        List<ToDoTaskItem> toDoTasks = _toDoTasksBucketMap.get(bucketNumber);
        if(toDoTasks == null){
            return Collections.emptyList();
        } else {
            //filter out overdue task.
            List<ToDoTaskItem> nonOverdueTasks = new LinkedList<>();
            for (ToDoTaskItem toDoTask : toDoTasks) {
                if (!toDoTask.isOverdue()) {
                    nonOverdueTasks.add(toDoTask);
                }
            }
            return nonOverdueTasks;
        }
    }

    @Override
    public void showTimePicker(int hour, int minute, TimePickerFragment.ITimePickerListener listener) {
        // Keeps the caller's listener and registers this host with the picker, so picks reach the
        // caller through onTimePicked. A second call before dismissal replaces the first listener.
        // The picker is shown on the parent fragment manager under a fixed tag.
        _timePickerListener = listener;
        TimePickerFragment.getInstance(hour, minute, TimePickerFragment.AllowedTimeType.All, null)
                .setAcceptButton(getString(R.string.wp_generic_ok))
                .setRejectButton(getString(R.string.wp_todo_personalize_timepicker_cancel))
                .setListener(this)
                .show(getFragmentManager(), TAG_FRAGMENT_TIMEPICKER);
    }

    @Override
    public boolean onTimePicked(TimePickerFragment fragment, int hour, int minute) {
        if(_timePickerListener != null) {
            _timePickerListener.onTimePicked(fragment, hour, minute);
        }
        // Reports the pick as handled whether or not a listener was set.
        return true;
    }

    @Override
    public void onTimeDismissed(boolean cancelled) {
        if(_timePickerListener != null) {
            _timePickerListener.onTimeDismissed(cancelled);
            // Cleared so later picker callbacks do not reach a listener from an earlier request.
            _timePickerListener = null;
        }
    }

    //Updates the accessibility of this page so that it is accessible or not by screen readers.
    private void updateAccessibility(boolean enabled) {
        // When enabled, the display is made visible to screen readers and given focus; when
        // disabled, NO_HIDE_DESCENDANTS hides it and all its children. Either way, nothing happens
        // while the display fragment has no view, as can happen when this runs from onCreate.
        if(enabled) {
            if(_manageScheduleDisplayFragment!=null && _manageScheduleDisplayFragment.getView()!=null) {
                _manageScheduleDisplayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                _manageScheduleDisplayFragment.getView().requestFocus();
            }
        } else {
            if(_manageScheduleDisplayFragment!=null && _manageScheduleDisplayFragment.getView()!=null) {
                _manageScheduleDisplayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }
}
