package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment that contains the data and interactions for {@link ManageScheduleDisplayFragment}
 */
public class ManageScheduleDataFragment extends Fragment {


    public static final String TAG = "ToDo.reminders.ManageScheduleDataFragment";
    /**
     * Bundle key for the group list written in onSaveInstanceState.
     */
    private static final String KEY_STATE_NOTIFICATIONS_GROUPS = "companion.notification_groups";
    /**
     * Bundle key for a flag that onSaveInstanceState always writes as true.
     */
    private static final String KEY_STATE_RESTORE_SUCCESS = "companion.restoreSuccess";

    /**
     * Callback that listens for when ManageScheduleDataFragment has finished loading data or data load failed.
     */
    interface IDataCallback {
        void onManageScheduleDataLoaded();

        void onManageScheduleDataLoadFailed();

        /**
         * Receives the same bucket number string that was passed to saveNotificationBucket.
         */
        void onPersonalizedTimeSaved(String bucketNumber);

        void onPersonalizedTimeSaveFailed(String bucketNumber);

        void onTimeZoneAlertSettingSaved(boolean alertWhenTimeZoneDiffers);

        void onTimeZoneAlertSettingSaveFailed();

        /**
         * Fired before the time zone request is sent, and only after the permission and patient
         * checks have passed, so the UI can show an in-progress state.
         */
        void onNotificationTimeZoneSettingUpdateStart();

        /**
         * Receives the title read back from the cached setting after it has been updated.
         */
        void onNotificationTimeZoneSettingSaved(String notificationTimeZoneTitle);

        void onNotificationTimeZoneSettingSaveFailed();
    }

    /**
     * Interface that the parent fragment of ManageScheduleDisplayFragment should implement
     */
    interface IDataProvider {

        List<NotificationGroup> getNotificationBuckets();

        /**
         * Looks up the to-do items grouped under one bucket, keyed by the same string bucket
         * number used for saves.
         */
        List<ToDoTasks.ToDoTaskItem> getCurrentToDoItemsForBucket(String bucketNumber);

        void saveNotificationBucket(String bucketNumber, int secondsFromMidnight);

        void updateTimeZoneAlertSetting(boolean alertWhenTimeZoneDiffers);

        void updateNotificationTimeZoneSetting(TimeZoneInfo timeZoneInfo);

        void setTimeZoneUpdating();

        void openTimeZoneListActivity(String currentNotificationTimeZoneTitle);

        TimeZoneSetting getTimeZoneSetting();

        /**
         * The display fragment treats 0 as still loading, 1 as loaded, and any other value as a
         * failed load.
         */
        int getDataLoadStatus();

        boolean isWebRequestInProgress();
    }

    /**
     * Groups from the last successful load; an empty list until then.
     */
    private List<NotificationGroup> _buckets;
    /**
     * Null until the first load succeeds, so the save listeners that write to it depend on that
     * load having finished.
     */
    private TimeZoneSetting _userTimeZoneSetting;
    /**
     * 0 while pending, 1 after a successful load, -1 after a failed one.
     */
    private int _dataLoadStatus;
    /**
     * True while a save request is outstanding; each save's listeners reset it.
     */
    private boolean _isWebRequestInProgress;
    /**
     * Parent fragment, set in onAttach and cleared in onDetach.
     */
    private IDataCallback _dataCallback;

    /**
     * Stores the patient context in the arguments, so it comes back when the framework recreates
     * the fragment.
     */
    public static ManageScheduleDataFragment newInstance(PatientContext patientContext) {
        ManageScheduleDataFragment fragment = new ManageScheduleDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent. The request methods then
     * return without calling the server.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current group list under its state key.
        outState.putParcelableArrayList(KEY_STATE_NOTIFICATIONS_GROUPS, (ArrayList<? extends Parcelable>) _buckets);
        outState.putBoolean(KEY_STATE_RESTORE_SUCCESS, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance survives configuration changes, so onCreate runs once per instance
        // and the load request is not repeated on rotation.
        setRetainInstance(true);
        _buckets = new ArrayList<>();
        // Status 0 makes the display fragment show its loading view until a callback arrives.
        _dataLoadStatus = 0;
        _isWebRequestInProgress = false;

        getNotificationBucketsFromServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The parent fragment must implement IDataCallback; otherwise attaching throws
        // IllegalArgumentException.
        if (!(parentFragment instanceof IDataCallback)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + IDataCallback.class.getName());
        }
        _dataCallback = (IDataCallback) parentFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback lets responses that arrive while detached update the cached state
        // without reaching a parent; the listeners check for null.
        _dataCallback = null;
    }

    public List<NotificationGroup> getNotificationBuckets() {
        return _buckets;
    }

    public TimeZoneSetting getTimeZoneSetting() {
        return _userTimeZoneSetting;
    }

    public int getDataLoadStatus() {
        return _dataLoadStatus;
    }

    /**
     * When permission is granted, the local group is updated only after the server confirms the
     * save.
     */
    public void saveNotificationBucket(final String bucketNumber, int secondsFromMidnight) {
        if (ToDoUtil.hasSecurityToEditReminderSettings(getPatientContext())) {
            putPersonalizedTimeToServer(bucketNumber, secondsFromMidnight);
        } else {
            // The failure is reported synchronously here, inside the caller's own call.
            _dataCallback.onPersonalizedTimeSaveFailed(bucketNumber);
        }
    }

    public void saveTimeZoneAlertSetting(final boolean alertWhenTimeZoneDiffers) {
        // This save uses the own-reminder-settings permission check, while the other two saves use
        // the general edit check.
        if (ToDoUtil.hasSecurityToEditOwnReminderSettings(getPatientContext())) {
            putTimeZoneAlertSettingToServer(alertWhenTimeZoneDiffers);
        } else {
            _dataCallback.onTimeZoneAlertSettingSaveFailed();
        }
    }

    public void saveNotificationTimeZoneSetting(String notificationTimeZoneTitle) {
        if (ToDoUtil.hasSecurityToEditReminderSettings(getPatientContext())) {
            putNotificationTimeZoneSettingToServer(notificationTimeZoneTitle);
        } else {
            _dataCallback.onNotificationTimeZoneSettingSaveFailed();
        }
    }

    public boolean isWebRequestInProgress() {
        return _isWebRequestInProgress;
    }

    /**
     * With no patient, no request is made, the status stays 0 and no callback fires.
     */
    private void getNotificationBucketsFromServer() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        GeneratedToDoWebServiceAPI.getApi().getPersonalizedGroups(getPatientContext())
                .setCompleteListener(new OnWebServiceCompleteListener<GetPersonalizedGroupsServiceResponse>() {
            @Override
            public void onWebServiceComplete(GetPersonalizedGroupsServiceResponse response) {
                // Replaces the list reference, so a caller still holding the list from an earlier
                // getNotificationBuckets keeps the old contents.
                _buckets = response.getGroupList();
                _userTimeZoneSetting = response.getUserTimeZoneSetting();

                _dataLoadStatus = 1;
                if (_dataCallback != null) {
                    _dataCallback.onManageScheduleDataLoaded();
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // The error toast uses the hosting activity as its context.
                ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                _dataLoadStatus = -1;
                if (_dataCallback != null) {
                    _dataCallback.onManageScheduleDataLoadFailed();
                }
            }
        }).run();
    }

    /**
     * Parses bucketNumber as a long, so a non-numeric string throws NumberFormatException. It then
     * finds the first group whose number matches and stores the time of day as a date in GMT.
     */
    private void updatePersonalizedTimeForBucket(String bucketNumber, int secondsFromMidnight) {
        long selectedNumber = Long.valueOf(bucketNumber);
        NotificationGroup selectedGroup = null;

        for (NotificationGroup group : _buckets) {
            if (group.getNumber() == selectedNumber) {
                selectedGroup = group;
                break;
            }
        }

        // The default Calendar is lenient, so an overflowing seconds value rolls over. For
        // example, 30600 seconds with hour and minute at 0 gives 08:30:00 GMT on the current GMT
        // date.
        Calendar timeOfDayCalendar = Calendar.getInstance();
        timeOfDayCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeOfDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        timeOfDayCalendar.set(Calendar.MINUTE, 0);
        timeOfDayCalendar.set(Calendar.SECOND, secondsFromMidnight);

        selectedGroup.setPersonalizedTime(timeOfDayCalendar.getTime());
    }

    private void putPersonalizedTimeToServer(final String bucketNumber, final int secondsFromMidnight) {
        // Marks a request as in flight; the complete and error listeners both set it back to
        // false.
        _isWebRequestInProgress = true;
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        GeneratedToDoWebServiceAPI.getApi()
                .putPersonalizedTime(getPatientContext(), bucketNumber, Integer.toString(secondsFromMidnight))
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
            @Override
            public void onWebServiceComplete(SingleWebServiceResponse response) {
                // The cached group changes only on success, so the cache matches what the server
                // stored.
                updatePersonalizedTimeForBucket(bucketNumber, secondsFromMidnight);

                _isWebRequestInProgress = false;
                if (_dataCallback != null) {
                    _dataCallback.onPersonalizedTimeSaved(bucketNumber);
                }

            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // The toast uses the fragment's context, which is null while the fragment is
                // detached.
                ToastUtil.makeText(getContext(), R.string.wp_todo_personalize_save_failed, Toast.LENGTH_LONG).show();

                _isWebRequestInProgress = false;
                if (_dataCallback != null) {
                    _dataCallback.onPersonalizedTimeSaveFailed(bucketNumber);
                }
            }
        }).run();
    }

    private void putTimeZoneAlertSettingToServer(final boolean alertWhenTimeZoneDiffers) {
        _isWebRequestInProgress = true;
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        GeneratedToDoWebServiceAPI.getApi()
                .putTimeZoneAlertSetting(getPatientContext(), alertWhenTimeZoneDiffers)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
            @Override
            public void onWebServiceComplete(SingleWebServiceResponse response) {
                // Writes the accepted value into the cached setting, then reports the value read
                // back from it.
                _userTimeZoneSetting.setAlertWhenTimeZoneDiffers(alertWhenTimeZoneDiffers);

                _isWebRequestInProgress = false;
                if (_dataCallback != null) {
                    _dataCallback.onTimeZoneAlertSettingSaved(_userTimeZoneSetting.isAlertWhenTimeZoneDiffers());
                }

            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                ToastUtil.makeText(getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();

                _isWebRequestInProgress = false;
                if (_dataCallback != null) {
                    _dataCallback.onTimeZoneAlertSettingSaveFailed();
                }
            }
        }).run();
    }

    private void putNotificationTimeZoneSettingToServer(final String notificationTimeZoneTitle) {
        _isWebRequestInProgress = true;
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        // Unlike the other callbacks, this call is not null-checked, so it expects the fragment to
        // be attached.
        _dataCallback.onNotificationTimeZoneSettingUpdateStart();
        GeneratedToDoWebServiceAPI.getApi()
                .putNotificationTimeZoneSetting(getPatientContext(), notificationTimeZoneTitle)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
            @Override
            public void onWebServiceComplete(SingleWebServiceResponse response) {
                // The cached title is updated only after the server accepts the new time zone.
                _userTimeZoneSetting.setNotificationTimeZoneTitle(notificationTimeZoneTitle);

                _isWebRequestInProgress = false;
                if (_dataCallback != null) {
                    _dataCallback.onNotificationTimeZoneSettingSaved(_userTimeZoneSetting.getNotificationTimeZoneTitle());
                }

            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // The alert-setting save uses this same failure message.
                ToastUtil.makeText(getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();

                _isWebRequestInProgress = false;
                if (_dataCallback != null) {
                    _dataCallback.onNotificationTimeZoneSettingSaveFailed();
                }
            }
        }).run();
    }
}
