/*
 * Hosts the reminder settings screen by placing two child fragments in one container: a data
 * fragment that loads and saves notification settings, and a display fragment that shows them. The
 * host sits between the two. The display fragment's queries and save requests pass through it to
 * the data fragment, and the data fragment's load and save outcomes pass back to the display
 * fragment. A ViewModel flag records whether any setting changed, either through a save or an OK
 * result from the schedule screen, and onStop reports OK or CANCEL to the target fragment from
 * that flag. The host also opens a time picker and relays its results to whichever listener asked
 * for it.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.DataLoadStatusEnum;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.IToDoHost;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Host Fragment to manage child fragments of Manage Reminder.
 */
public class ManageReminderHostFragment extends Fragment implements ManageReminderDataFragment.IDataCallback,
        ManageReminderDisplayFragment.IDataProvider, ManageReminderDisplayFragment.ITimePickerProvider,
        TimePickerFragment.ITimePickerListener, IToDoHost {

    /**
     * Tag under which the time picker dialog is shown in the manager returned by
     * getFragmentManager.
     */
    private static String TAG_FRAGMENT_TIMEPICKER = "ToDo.reminders.ManageReminderHostFragment.TimePicker";

    /**
     * Answers every IDataProvider query and save request by delegation, so addFragment in onCreate
     * must set it before any of those calls.
     */
    private ManageReminderDataFragment _manageReminderDataFragment;
    /**
     * Receives the load and save outcomes forwarded from the data fragment callbacks; its root
     * view is the one whose accessibility updateAccessibility toggles.
     */
    private ManageReminderDisplayFragment _manageReminderDisplayFragment;
    /**
     * Held weakly so this fragment does not keep the activity alive; it is set in onAttach and
     * checked again before launching the schedule screen.
     */
    private WeakReference<IComponentHost> _componentHost;
    /**
     * Listener from the latest showTimePicker call. The dialog itself calls back into this host,
     * which relays to this listener until the dialog is dismissed.
     */
    private TimePickerFragment.ITimePickerListener _timePickerListener;
    /**
     * Scoped to this fragment through ViewModelProviders, so the "settings changed" flag survives
     * rotation until onStop reports it.
     */
    private ManageReminderHostViewModel _data;

    /**
     * Gets a new instance
     *
     * @param patientContext The patient context
     * @return A new ManageReminderHostFragment
     */
    public static Fragment getInstance(PatientContext patientContext) {
        Fragment fragment = new ManageReminderHostFragment();
        Bundle args = new Bundle();
        // The key must match the one read in getPatientContext, or the children receive a null
        // patient context.
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, because didLaunchReminderSchedule needs the activity as
        // IComponentHost to launch the schedule screen.
        if(!(context instanceof IComponentHost)){
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
        _componentHost = new WeakReference<>((IComponentHost)context);
    }

    private PatientContext getPatientContext() {
        // Returns null when arguments are missing or lack the key, for example when the fragment
        // was not built through getInstance.
        if ((getArguments() != null) && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists. Children are looked up by tag first, so after a recreation
        // the restored children are reused rather than added a second time.
        addFragment();
        setHasOptionsMenu(true);
        // Returns the same instance after a configuration change, so an update recorded before
        // rotation still reaches onStop.
        _data = ViewModelProviders.of(this).get(ManageReminderHostViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_cpn_manage_reminders_activity, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here, in onResume and in onResult, so it is restored after returning
        // from a drilldown screen that may have changed it.
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    // IToDoHost
    @Override
    public void onResult(ToDoShared.ToDoHostType type, ToDoShared.ToDoHostResultType resultType, @Nullable Intent data) {
        // Called by the schedule host when it reports back. Restores the title and makes the
        // display view readable by TalkBack again, since didLaunchReminderSchedule hid it.
        getActivity().setTitle(getString(R.string.wp_todo_personalize_reminder_act_title));
        updateAccessibility(true);
        switch(type){
        case PATIENT_CREATED_TASK:
        case MANAGE_REMINDER_SCHEDULE_HOST:
            // Only OK sets the flag. CANCEL leaves the flag as it was, so a save made earlier in
            // this session still yields OK in onStop.
            if(resultType == ToDoShared.ToDoHostResultType.OK){
                _data.setIsSettingUpdated(true);
            }
            break;
        }
    }

    /**
     * Add the data and display fragments for ManageReminder to this component.
     */
    private void addFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lookup finds a child that the child fragment manager restored after recreation;
        // otherwise a new one is built with the patient context.
        _manageReminderDataFragment = (ManageReminderDataFragment)fragmentManager.findFragmentByTag("ToDo.reminders.ManageReminderDataFragment");
        if (_manageReminderDataFragment == null) {
            _manageReminderDataFragment = ManageReminderDataFragment.newInstance(getPatientContext());
        }
        // The isAdded check keeps a reused fragment from being added twice. Both children share
        // the container, and the display fragment is added after the data fragment.
        if (!_manageReminderDataFragment.isAdded()) {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment, _manageReminderDataFragment, "ToDo.reminders.ManageReminderDataFragment");
        }

        _manageReminderDisplayFragment = (ManageReminderDisplayFragment)fragmentManager.findFragmentByTag("ToDo.reminders.ManageReminderDisplayFragment");
        if (_manageReminderDisplayFragment == null) {
            _manageReminderDisplayFragment = ManageReminderDisplayFragment.newInstance(getPatientContext());
        }
        if (!_manageReminderDisplayFragment.isAdded()) {
            transaction.add(R.id.wp_cpn_manage_reminders_fragment,_manageReminderDisplayFragment, "ToDo.reminders.ManageReminderDisplayFragment");
        }

        // Commits only when something was added. executePendingTransactions attaches the children
        // at once, so both fields refer to added fragments when onCreate returns.
        if(!transaction.isEmpty()) {
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * update view accessibility for talkback.
     *
     */
    private void updateAccessibility(boolean shouldBeAccessible) {
        // AUTO restores the default behaviour. NO_HIDE_DESCENDANTS hides the display view and all
        // its children from accessibility services while another screen covers it. Both branches
        // do nothing while the display fragment has no view.
        if (shouldBeAccessible) {
            if (_manageReminderDisplayFragment != null && _manageReminderDisplayFragment.getView() != null) {
                _manageReminderDisplayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
        else {
            if (_manageReminderDisplayFragment != null && _manageReminderDisplayFragment.getView() != null) {
                _manageReminderDisplayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    // region Menu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears every item in the menu passed in, including items contributed by the activity, so
        // this screen shows an empty options menu.
        menu.clear();
    }
    // endregion

    // Fragment Lifecycle
    @Override
    public void onStop() {
        super.onStop();
        // onStop also runs when the app goes to the background, so the target may receive a result
        // more than once. The result is OK when the flag is set, for example after
        // saveNotificationSettings, and CANCEL otherwise.
        Fragment targetFragment = getTargetFragment();
        if(targetFragment != null && targetFragment instanceof IToDoHost) {
            if(_data.getIsSettingUpdated()) {
                ((IToDoHost) targetFragment).onResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_HOST, ToDoShared.ToDoHostResultType.OK, null);
            } else {
                ((IToDoHost) targetFragment)
                        .onResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_HOST, ToDoShared.ToDoHostResultType.CANCEL, null);
            }
        }
    }

    // region DataFragment
    @Override
    public DataLoadStatusEnum getDataLoadStatus() {
        // Delegates to the data fragment and adds no logic of its own.
        return _manageReminderDataFragment.getDataLoadStatus();
    }
    // endregion

    // region IDataProvider methods
    @Override
    public boolean isAnyReminderSupported() {
        // This method and the other IDataProvider queries below forward unchanged to the data
        // fragment; the host keeps no copy of the settings.
        return _manageReminderDataFragment.isAnyReminderSupported();
    }

    @Override
    public boolean isAnyTaskTypeReminderSupported() {
        return _manageReminderDataFragment.isAnyTaskTypeReminderSupported();
    }

    @Override
    public boolean isReceiveAnyReminders() {
        return _manageReminderDataFragment.isReceiveAnyReminders();
    }

    @Override
    public boolean canChangeAnyReminders() {
        return _manageReminderDataFragment.canChangeAnyReminders();
    }

    @Override
    public boolean canChangeAllSupportedReminders() {
        return _manageReminderDataFragment.canChangeAllSupportedReminders();
    }

    @Override
    public boolean isDailyDigestSupported() {
        return _manageReminderDataFragment.isDailyDigestSupported();
    }

    @Override
    public boolean canChangeDailyDigest() {
        return _manageReminderDataFragment.canChangeDailyDigest();
    }

    @Override
    public boolean isReceiveDailyDigest() {
        return _manageReminderDataFragment.isReceiveDailyDigest();
    }

    @Override
    public Date getDailyDigestTimeUTC() {
        return _manageReminderDataFragment.getDailyDigestTimeUTC();
    }
    
    @Override
    public boolean isGeneralTaskReminderSupported() {
        return _manageReminderDataFragment.isGeneralTaskReminderSupported();
    }

    @Override
    public boolean canChangeGeneralTaskReminder() {
        return _manageReminderDataFragment.canChangeGeneralTaskReminder();
    }

    @Override
    public boolean isReceiveGeneralTaskReminders() {
        return _manageReminderDataFragment.isReceiveGeneralTaskReminders();
    }

    @Override
    public boolean isMedicationTaskReminderSupported() {
        return _manageReminderDataFragment.isMedicationTaskReminderSupported();
    }

    @Override
    public boolean canChangeMedicationTaskReminder() {
        return _manageReminderDataFragment.canChangeMedicationTaskReminder();
    }

    @Override
    public boolean isReceiveMedicationTaskReminders() {
        return _manageReminderDataFragment.isReceiveMedicationTaskReminders();
    }

    @Override
    public boolean isQuestionnaireTaskReminderSupported() {
        return _manageReminderDataFragment.isQuestionnaireTaskReminderSupported();
    }

    @Override
    public boolean canChangeQuestionnaireTaskReminder() {
        return _manageReminderDataFragment.canChangeQuestionnaireTaskReminder();
    }

    @Override
    public boolean isReceiveQuestionnaireTaskReminders() {
        return _manageReminderDataFragment.isReceiveQuestionnaireTaskReminders();
    }

    @Override
    public boolean isFlowsheetTaskReminderSupported() {
        return _manageReminderDataFragment.isFlowsheetTaskReminderSupported();
    }

    @Override
    public boolean canChangeFlowsheetTaskReminder() {
        return _manageReminderDataFragment.canChangeFlowsheetTaskReminder();
    }

    @Override
    public boolean isReceiveFlowsheetTaskReminders() {
        return _manageReminderDataFragment.isReceiveFlowsheetTaskReminders();
    }

    @Override
    public boolean isEducationTaskReminderSupported() {
        return _manageReminderDataFragment.isEducationTaskReminderSupported();
    }

    @Override
    public boolean canChangeEducationTaskReminder() {
        return _manageReminderDataFragment.canChangeEducationTaskReminder();
    }

    @Override
    public boolean isReceiveEducationTaskReminders() {
        return _manageReminderDataFragment.isReceiveEducationTaskReminders();
    }

    @Override
    public void saveNotificationSettings(boolean receiveAnyReminders,
                                         Date timeUtc,
                                         boolean receiveDailyDigest,
                                         boolean receiveGeneralTaskReminders,
                                         boolean receiveMedicationTaskReminders,
                                         boolean receiveQuestionnaireTaskReminders,
                                         boolean receiveFlowsheetTaskReminders) {
        // The flag is set before the save is issued, so onStop reports OK even if the data
        // fragment later calls onNotificationSettingsSaveFailed.
        _data.setIsSettingUpdated(true);
        _manageReminderDataFragment.saveNotificationSettings(receiveAnyReminders,
                                                            timeUtc,
                                                            receiveDailyDigest,
                                                            receiveGeneralTaskReminders,
                                                            receiveMedicationTaskReminders,
                                                            receiveQuestionnaireTaskReminders,
                                                            receiveFlowsheetTaskReminders);
    }

    @Override
    public void didLaunchReminderSchedule() {
        // Hides the display view from TalkBack so the schedule screen on top is the only one read;
        // onResult makes it accessible again.
        updateAccessibility(false);
        Fragment fragment = ManageScheduleHostFragment.getInstance(getPatientContext());
        // If the activity has been collected, no screen is launched.
        if(_componentHost != null && _componentHost.get() != null) {
            // Makes this fragment the schedule host's target, so its result arrives through
            // onResult as MANAGE_REMINDER_SCHEDULE_HOST.
            fragment.setTargetFragment(this, 0);
            _componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onNotificationSettingsLoaded() {
        // This callback and the three after it forward the data fragment's load and save outcomes
        // unchanged to the display fragment.
        _manageReminderDisplayFragment.onNotificationSettingsLoaded();
    }

    @Override
    public void onNotificationSettingsLoadFailed() {
        _manageReminderDisplayFragment.onNotificationSettingsLoadFailed();
    }

    @Override
    public void onNotificationSettingsSaved() {
        _manageReminderDisplayFragment.onNotificationSettingsSaved();
    }

    @Override
    public void onNotificationSettingsSaveFailed() {
        _manageReminderDisplayFragment.onNotificationSettingsSaveFailed();
    }
    // endregion

    // region TimePickerHost methods
    @Override
    public void showTimePicker(int hourOfDay, int minute, TimePickerFragment.ITimePickerListener listener) {
        // The caller's listener is stored rather than given to the dialog. The dialog gets this
        // host as its listener, so picks and dismissals route through the two methods below.
        _timePickerListener = listener;
        // The dialog is shown through getFragmentManager rather than the child manager, under
        // TAG_FRAGMENT_TIMEPICKER.
        TimePickerFragment.getInstance(hourOfDay, minute, TimePickerFragment.AllowedTimeType.All, null)
                .setAcceptButton(getString(R.string.wp_generic_ok))
                .setRejectButton(getString(R.string.wp_todo_personalize_timepicker_cancel))
                .setListener(this).show(getFragmentManager(), TAG_FRAGMENT_TIMEPICKER);
    }

    /**
     * Returns the stored listener's answer when one is set, and true when none is set.
     */
    public boolean onTimePicked(TimePickerFragment timePickerFragment, int hourOfDay, int minute) {
        if (_timePickerListener != null) {
            return _timePickerListener.onTimePicked(timePickerFragment, hourOfDay, minute);
        } else {
            return true;
        }
    }

    public void onTimeDismissed(boolean pickerTapped) {
        if (_timePickerListener != null) {
            _timePickerListener.onTimeDismissed(pickerTapped);
            // Cleared after one dismissal, so later dialog callbacks do not reach a listener from
            // an earlier showTimePicker call.
            _timePickerListener = null;
        }
    }
    // endregion
}
