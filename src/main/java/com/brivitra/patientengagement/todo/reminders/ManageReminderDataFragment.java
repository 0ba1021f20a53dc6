/*
 * Keeps a patient's reminder notification settings in a retained fragment with no UI. It loads
 * them from the to-do web service when created and saves user edits back. The parent fragment must
 * implement IDataCallback; it is attached in onAttach and told of each load or save outcome, while
 * getDataLoadStatus lets a parent that reattaches later see whether the load finished. One held
 * NotificationSetting is the shared state that every supported, can-change and receive getter
 * reads, and a successful save copies into it just the fields marked changeable. Daily digest
 * times travel as a string of seconds past midnight UTC and are turned into Date values here.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.enums.DataLoadStatusEnum;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ManageReminderDataFragment extends Fragment {
    public static final String TAG = "ToDo.reminders.ManageReminderDataFragment";
    /**
     * Starts as an empty NotificationSetting in onCreate so the getters work before the load ends;
     * it is replaced wholesale by the server's setting when the load succeeds and patched field by
     * field after a save.
     */
    private NotificationSetting _setting;
    /**
     * The parent fragment, set in onAttach and cleared in onDetach; the web service listeners
     * check it for null because a reply can arrive while the retained fragment is detached.
     */
    private IDataCallback _dataCallback;
    /**
     * Stays NOT_STARTED if there is no patient to load for; otherwise it moves to IN_PROGRESS and
     * then to COMPLETED or ERROR. Saves never change it.
     */
    private DataLoadStatusEnum _dataLoadStatus;

    public static ManageReminderDataFragment newInstance(PatientContext mContext) {
        ManageReminderDataFragment fragment = new ManageReminderDataFragment();
        Bundle args = new Bundle();
        // The key must match the one getPatientContext reads.
        args.putParcelable("ToDo_PatientContext", mContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when no arguments were set or the key is missing; load and save then return
     * without calling the service.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its loaded setting survive activity recreation, so onCreate, and with
        // it the load request, runs once per instance rather than on every configuration change.
        setRetainInstance(true);
        _setting = new NotificationSetting();
        _dataLoadStatus = DataLoadStatusEnum.NOT_STARTED;
        // onAttach runs before onCreate in the fragment lifecycle, so _dataCallback is already set
        // when the load's listeners fire.
        getNotificationSettingsFromServer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // Only a parent fragment is accepted; a hosting activity that implements the interface
        // does not count.
        if (parentFragment instanceof ManageReminderDataFragment.IDataCallback) {
            _dataCallback = (ManageReminderDataFragment.IDataCallback)parentFragment;
        } else {
            throw new IllegalArgumentException(parentFragment.toString()
                    + " must implement " + ManageReminderDataFragment.IDataCallback.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the retained instance from holding a destroyed parent;
        // results that arrive meanwhile are still stored in _setting and _dataLoadStatus for the
        // next parent to read.
        _dataCallback = null;
    }

    private void getNotificationSettingsFromServer() {
        // With no patient the method returns before the status changes, leaving it NOT_STARTED and
        // notifying nobody.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        _dataLoadStatus = DataLoadStatusEnum.IN_PROGRESS;
        GeneratedToDoWebServiceAPI
                .getApi()
                .getNotificationSettings(getPatientContext())
                .setCompleteListener(new OnWebServiceCompleteListener<GetNotificationSettingsServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetNotificationSettingsServiceResponse response) {
                        // Replaces the default setting with the one the response holds for this
                        // patient context.
                        _setting = response.getSetting(getPatientContext());
                        _dataLoadStatus = DataLoadStatusEnum.COMPLETED;
                        if (_dataCallback != null) {
                            _dataCallback.onNotificationSettingsLoaded();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // A toast needs an activity, which is absent while the fragment is
                        // detached; the status and callback steps below still run either way.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    R.string.wp_todo_personalize_service_load_notification_settings_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                        _dataLoadStatus = DataLoadStatusEnum.ERROR;
                        if (_dataCallback != null) {
                            _dataCallback.onNotificationSettingsLoadFailed();
                        }
                    }
                })
                .run();
    }

    private void putNotificationSettingsToServer(final NotificationSetting setting) {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        // Derived from the candidate setting, not the held one: all six receive flags false gives
        // false, and any single one true gives true.
        final boolean receiveAnyReminders = isReceiveAnyReminders(setting);
        final boolean receiveDailyDigest = setting.isReceiveDailyDigest();
        final String dailyDigestTimeUTC = setting.getDailyDigestTimeUTC();
        GeneratedToDoWebServiceAPI
                .getApi()
                .putNotificationSettings(getPatientContext(),
                        receiveAnyReminders, receiveDailyDigest, dailyDigestTimeUTC, setting)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // Only apply what users can change.
                        if (canChangeDailyDigest()) {
                            _setting.setReceiveDailyDigest(setting.isReceiveDailyDigest());
                        }
                        // canChangeDailyDigest gates the digest time as well as the flag, so a
                        // digest the user may not change keeps its old time too.
                        if (canChangeDailyDigest()) {
                            _setting.setDailyDigestTimeUTC(setting.getDailyDigestTimeUTC());
                        }
                        if (canChangeGeneralTaskReminder()) {
                            _setting.setReceiveGeneralTaskReminders(setting.isReceiveGeneralTaskReminders());
                        }
                        if (canChangeMedicationTaskReminder()) {
                            _setting.setReceiveMedicationTaskReminders(setting.isReceiveMedicationTaskReminders());
                        }
                        if (canChangeQuestionnaireTaskReminder()) {
                            _setting.setReceiveQuestionnaireTaskReminders(setting.isReceiveQuestionnaireTaskReminders());
                        }
                        if (canChangeFlowsheetTaskReminder()) {
                            _setting.setReceiveFlowsheetTaskReminders(setting.isReceiveFlowsheetTaskReminders());
                        }
                        if (canChangeEducationTaskReminder()) {
                            _setting.setReceiveEducationTaskReminders(setting.isReceiveEducationTaskReminders());
                        }
                        // The held setting now mirrors what was saved, so getters called from this
                        // callback already return the new values.
                        if (_dataCallback != null) {
                            _dataCallback.onNotificationSettingsSaved();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // On failure _setting is left untouched, so the getters keep reporting the
                        // last loaded or saved values.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    R.string.wp_todo_personalize_service_save_notification_settings_failed,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (_dataCallback != null) {
                            _dataCallback.onNotificationSettingsSaveFailed();
                        }
                    }
                })
                .run();
    }

    public DataLoadStatusEnum getDataLoadStatus() {
        return _dataLoadStatus;
    }

    public boolean isAnyReminderSupported() {
        return isDailyDigestSupported() || isAnyTaskTypeReminderSupported();
    }

    public boolean isAnyTaskTypeReminderSupported() {
        return isGeneralTaskReminderSupported() || isEducationTaskReminderSupported()
                || isMedicationTaskReminderSupported() || isQuestionnaireTaskReminderSupported()
                || isFlowsheetTaskReminderSupported();
    }

    public boolean isReceiveAnyReminders() {
        return isReceiveAnyReminders(_setting);
    }

    /**
     * True when at least one kind, the daily digest or any of the five task types, is editable.
     */
    public boolean canChangeAnyReminders() {
        return canChangeDailyDigest() || canChangeGeneralTaskReminder() || canChangeEducationTaskReminder()
                || canChangeMedicationTaskReminder() || canChangeQuestionnaireTaskReminder()
                || canChangeFlowsheetTaskReminder();
    }

    /**
     * Returns false as soon as one supported kind is not editable; unsupported kinds never cause
     * false, so a setting that supports nothing returns true.
     */
    public boolean canChangeAllSupportedReminders() {
        if (isDailyDigestSupported() && !canChangeDailyDigest()) {
            return false;
        } else if (isGeneralTaskReminderSupported() && !canChangeGeneralTaskReminder()) {
            return false;
        } else if (isEducationTaskReminderSupported() && !canChangeEducationTaskReminder()) {
            return false;
        } else if (isMedicationTaskReminderSupported() && !canChangeMedicationTaskReminder()) {
            return false;
        } else if (isQuestionnaireTaskReminderSupported() && !canChangeQuestionnaireTaskReminder()) {
            return false;
        } else if (isFlowsheetTaskReminderSupported() && !canChangeFlowsheetTaskReminder()) {
            return false;
        }

        return true;
    }

    public boolean isDailyDigestSupported() {
        return _setting.isDailyDigestSupported();
    }

    public boolean canChangeDailyDigest() {
        return _setting.canChangeDailyDigest();
    }

    public boolean isReceiveDailyDigest() {
        return _setting.isReceiveDailyDigest();
    }

    public Date getDailyDigestTimeUTC() {
        // Falls back to 12:00 UTC when no time is stored.
        if (_setting.getDailyDigestTimeUTC() != null && !_setting.getDailyDigestTimeUTC().isEmpty()) {
            // Parses the stored seconds-past-midnight string, for example "49500" for 13:45 UTC.
            return parseStringToUtcDate(_setting.getDailyDigestTimeUTC());
        }
        // 12 hours in milliseconds is 43,200,000, which is noon UTC on 1 January 1970; the date
        // part is dropped when the value is turned back into seconds.
        return new Date(12 * 60 * 60 * 1000);
    }

    public boolean isGeneralTaskReminderSupported() {
        return _setting.isGeneralTaskReminderSupported();
    }

    public boolean canChangeGeneralTaskReminder() {
        return _setting.canChangeGeneralTaskReminder();
    }

    public boolean isReceiveGeneralTaskReminders() {
        return _setting.isReceiveGeneralTaskReminders();
    }

    public boolean isMedicationTaskReminderSupported() {
        return _setting.isMedicationTaskReminderSupported();
    }

    public boolean canChangeMedicationTaskReminder() {
        return _setting.canChangeMedicationTaskReminder();
    }

    public boolean isReceiveMedicationTaskReminders() {
        return _setting.isReceiveMedicationTaskReminders();
    }

    public boolean isQuestionnaireTaskReminderSupported() {
        return _setting.isQuestionnaireTaskReminderSupported();
    }

    public boolean canChangeQuestionnaireTaskReminder() {
        return _setting.canChangeQuestionnaireTaskReminder();
    }

    public boolean isReceiveQuestionnaireTaskReminders() {
        return _setting.isReceiveQuestionnaireTaskReminders();
    }

    public boolean isFlowsheetTaskReminderSupported() {
        return _setting.isFlowsheetTaskReminderSupported();
    }

    public boolean canChangeFlowsheetTaskReminder() {
        return _setting.canChangeFlowsheetTaskReminder();
    }

    public boolean isReceiveFlowsheetTaskReminders() {
        return _setting.isReceiveFlowsheetTaskReminders();
    }

    public boolean isEducationTaskReminderSupported() {
        return _setting.isEducationTaskReminderSupported();
    }

    public boolean canChangeEducationTaskReminder() {
        return _setting.canChangeEducationTaskReminder();
    }

    public boolean isReceiveEducationTaskReminders() {
        return _setting.isReceiveEducationTaskReminders();
    }

    public void saveNotificationSettings(boolean receiveDailyDigest, Date timeUTC,
                                         boolean receiveGeneralTaskReminders,
                                         boolean receiveMedicationTaskReminders,
                                         boolean receiveQuestionnaireTaskReminders,
                                         boolean receiveFlowsheetTaskReminders,
                                         boolean receiveEducationTaskReminders) {
        // When the permission check fails, no request is sent and the parent is told the save
        // failed, with no toast.
        if (ToDoUtil.hasSecurityToEditOwnReminderSettings(getPatientContext())) {
            // The fresh setting carries just the user's choices; after a successful request, only
            // the fields the held setting marks changeable are copied back.
            NotificationSetting setting = new NotificationSetting();
            setting.setReceiveDailyDigest(receiveDailyDigest);
            // The Date is reduced to seconds past midnight UTC; a null time becomes an empty
            // string.
            setting.setDailyDigestTimeUTC(parseUtcDateToString(timeUTC));
            setting.setReceiveGeneralTaskReminders(receiveGeneralTaskReminders);
            setting.setReceiveMedicationTaskReminders(receiveMedicationTaskReminders);
            setting.setReceiveQuestionnaireTaskReminders(receiveQuestionnaireTaskReminders);
            setting.setReceiveFlowsheetTaskReminders(receiveFlowsheetTaskReminders);
            setting.setReceiveEducationTaskReminders(receiveEducationTaskReminders);
            // If there is no patient this returns without a request or a callback.
            putNotificationSettingsToServer(setting);
        } else {
            //save failed for security reason
            _dataCallback.onNotificationSettingsSaveFailed();
        }
    }

    /**
     * Private overload so the save path can test the candidate setting while the public method
     * tests the held one.
     */
    private boolean isReceiveAnyReminders(NotificationSetting setting) {
        return setting.isReceiveDailyDigest()
                || setting.isReceiveGeneralTaskReminders()
                || setting.isReceiveMedicationTaskReminders()
                || setting.isReceiveQuestionnaireTaskReminders()
                || setting.isReceiveFlowsheetTaskReminders()
                || setting.isReceiveEducationTaskReminders();
    }

    /**
     * convert Date objects into the number of seconds past midnight
     */
    protected String parseUtcDateToString(Date time) {
        if (time == null) {
            return "";
        }
        // Hour and minute are read in UTC.
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        // Setting the zone after the time makes the hour and minute below be computed in GMT
        // instead of the device's zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Seconds within the minute are dropped: 13:45:30 UTC gives 13*3600 + 45*60 = 49500. The
        // result ranges from 0 to 86340.
        int seconds =  c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60;
        return Long.toString(seconds);
    }

    /**
     * convert the number of seconds past midnight into Date time
     */
    protected Date parseStringToUtcDate(String secondPastMidnightString) {
        // Null or empty input yields null; getDailyDigestTimeUTC checks for both before calling.
        if (secondPastMidnightString == null || secondPastMidnightString.isEmpty()) {
            return null;
        }
        // Starts from the current instant, so the returned Date keeps today's date;
        // parseUtcDateToString later reads back only its hour and minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        // The default lenient Calendar carries surplus seconds over into minutes and hours, so
        // "49500" becomes 13:45:00; a non-numeric string makes parseInt throw
        // NumberFormatException.
        c.set(Calendar.SECOND, Integer.parseInt(secondPastMidnightString));
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.getTime();
    }

    /**
     * Each pair of methods reports success or failure of a load or of a save; after a success the
     * new values are already in place for the getters.
     */
    interface IDataCallback {
        void onNotificationSettingsLoaded();
        void onNotificationSettingsLoadFailed();
        void onNotificationSettingsSaved();
        void onNotificationSettingsSaveFailed();
    }
}
