/*
 * Shows and edits a patient's reminder settings in three sections: a master on/off switch, a
 * choice between reminding when tasks are due or once daily at a set time, and per-task-type
 * toggles, plus a link to the reminder schedule. The parent fragment must implement both
 * IDataProvider and ITimePickerProvider, which onAttach enforces; every value shown and every save
 * go through that provider. A saving click clears _isNotificationSettingsTouchable, updates the
 * touched row at once, shows its spinner and sends all seven settings to saveNotificationSettings.
 * The parent then calls one of the public callbacks, and each of them rebuilds the whole UI
 * through onNotificationSettingsLoaded. That rebuild resets visibility, fills values, enables rows
 * by permission (which restores the flag) and finally hides unsupported rows.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.DataLoadStatusEnum;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment subclass allows the user to manage reminder (also called "notification") settings.
 * This displays the notification types such as daily digests along with toggles to enable/disable them.
 */
public class ManageReminderDisplayFragment extends Fragment
        implements View.OnClickListener,
                    TimePickerFragment.ITimePickerListener {

    //region Interfaces
    /**
     * Internal interface between this fragment and a parent fragment.  Allows the parent fragment to
     * provide data to this fragment.  Used internally to abstract out the functionality of
     * this fragment away from the parent.
     */
    interface IDataProvider {

        /**
         * @return The load status of the data in the content source.
         */
        DataLoadStatusEnum getDataLoadStatus();

        //region Reading settings
        /**
         * @return True if the user should receive a daily digest. False otherwise.
         */
        boolean isReceiveDailyDigest();

        /**
         * @return UTC time date of the daily digest notification.
         */
        Date getDailyDigestTimeUTC();

        /**
         * @return True if the user should receive general task reminders.
         */
        boolean isReceiveGeneralTaskReminders();

        /**
         * @return True if the user should receive medication task reminders.
         */
        boolean isReceiveMedicationTaskReminders();

        /**
         * @return True if the user should receive questionnaire task reminders.
         */
        boolean isReceiveQuestionnaireTaskReminders();

        /**
         * @return True if the user should receive flowsheet task reminders.
         */
        boolean isReceiveFlowsheetTaskReminders();

        /**
         * Reports whether education task reminders are on. Every single-toggle save in onClick
         * reads this, together with the other per-type getters, so the types it is not changing
         * are sent back with their current values.
         */
        boolean isReceiveEducationTaskReminders();

        /**
         * @return True if the user should receive any reminders. This checks to see if any reminder
         *         setting such as daily digest or medication task reminders are turned on.
         */
        boolean isReceiveAnyReminders();
        //endregion

        //region Saving Settings
        /**
         * Saves notification settings.
         * @param receiveDailyDigests If the user should receive daily digest notifications.
         * @param dailyDigestTime UTC time of the daily digest notification.
         * @param receiveGeneralTaskReminders If the user should receive task reminders for general tasks.
         * @param receiveMedicationTaskReminders If the user should receive task reminders for medication tasks.
         * @param receiveQuestionnaireTaskReminders If the user should receive task reminders for questionnaire tasks.
         * @param receiveFlowsheetTaskReminders If the user should receive task reminders for flowsheet tasks.
         * @param receiveEducationTaskReminders If the user should receive reminders for education tasks.
         */
        void saveNotificationSettings(boolean receiveDailyDigests,
                                      Date dailyDigestTime,
                                      boolean receiveGeneralTaskReminders,
                                      boolean receiveMedicationTaskReminders,
                                      boolean receiveQuestionnaireTaskReminders,
                                      boolean receiveFlowsheetTaskReminders,
                                      boolean receiveEducationTaskReminders);

        /**
         * The support checks only decide visibility: hideUnsupportedNotificationSettingViews sets
         * rows or whole sections to GONE when they return false. They never change whether a row
         * is enabled.
         */
        boolean isAnyReminderSupported();
        boolean isDailyDigestSupported();
        /**
         * A false result removes both the when-due row and the task type section. The five
         * per-type support checks below are consulted only when this returns true.
         */
        boolean isAnyTaskTypeReminderSupported();
        boolean isGeneralTaskReminderSupported();
        boolean isEducationTaskReminderSupported();
        boolean isMedicationTaskReminderSupported();
        boolean isQuestionnaireTaskReminderSupported();
        boolean isFlowsheetTaskReminderSupported();

        /**
         * The permission checks drive the enabled state in enableNotificationSettingRows. When
         * canChangeAnyReminders is false, or the user lacks security to edit their own settings,
         * onNotificationSettingsLoaded disables every row and shows the no-security footer text.
         */
        boolean canChangeAnyReminders();
        boolean canChangeAllSupportedReminders();
        /**
         * canChangeDailyDigest controls three rows together: the when-due row, the daily digest
         * row and the digest time row.
         */
        boolean canChangeDailyDigest();
        boolean canChangeGeneralTaskReminder();
        boolean canChangeEducationTaskReminder();
        boolean canChangeMedicationTaskReminder();
        boolean canChangeQuestionnaireTaskReminder();
        boolean canChangeFlowsheetTaskReminder();
        //endregion

        void didLaunchReminderSchedule();
    }
    //endregion

    //region Members
    public static final String TAG = "ToDo.reminders.ManageReminderDisplayFragment";

    /**
     * The inflated root is kept so onViewCreated can paint it with the organization's branded
     * background colour.
     */
    private ViewGroup _root;

    /**
     * Bound to the parent fragment in onAttach. It supplies every setting value and receives every
     * save. It is null only before attach, and onClick returns early in that case.
     */
    private IDataProvider _dataProvider;

    /**
     * Master switch views. While a save is pending, the icon and its spinner swap visibility. The
     * footer carries the reminders-off, no-security or load-failure help text.
     */
    private View _onoffSection;
    private TextView _onoffFooter;
    private View _onoffRow;
    private ImageView _onoffIcon;
    private ProgressBar _onoffLoadIcon;
    private TextView _onoffLabel;
    private CompoundButton _onoffToggle;

    /**
     * Frequency views for the two exclusive modes, when-due and once daily. The current mode is
     * marked only by which check icon stays visible. The time row belongs to daily digest mode and
     * is hidden in when-due mode.
     */
    private View _frequencySection;
    private TextView _frequencyTitle;
    private TextView _frequencyFooter;
    private View _whenDueRow;
    private ImageView _whenDueCheckIcon;
    private ProgressBar _whenDueLoadIcon;
    private TextView _whenDueLabel;
    private View _dailyDigestRow;
    private ImageView _dailyDigestCheckIcon;
    private ProgressBar _dailyDigestLoadIcon;
    private TextView _dailyDigestLabel;
    private View _dailyDigestTimeRow;
    private TextView _dailyDigestTimeLabel;
    private TextView _dailyDigestTimeDetailLabel;
    private ProgressBar _dailyDigestTimeLoadIcon;

    /**
     * One row per task type. Each toggle is flipped on click before the save completes, and the
     * next refresh resets it from the provider.
     */
    private View _taskTypeSection;
    private TextView _taskTypeTitle;
    private TextView _taskTypeFooter;
    private View _generalTaskRow;
    private ProgressBar _generalTaskLoadIcon;
    private TextView _generalTaskLabel;
    private CompoundButton _generalTaskToggle;
    private View _medicationTaskRow;
    private ProgressBar _medicationTaskLoadIcon;
    private TextView _medicationTaskLabel;
    private CompoundButton _medicationTaskToggle;
    private View _questionnaireTaskRow;
    private ProgressBar _questionnaireTaskLoadIcon;
    private TextView _questionnaireTaskLabel;
    private CompoundButton _questionnaireTaskToggle;
    private View _flowsheetTaskRow;
    private ProgressBar _flowsheetTaskLoadIcon;
    private TextView _flowsheetTaskLabel;
    private CompoundButton _flowsheetTaskToggle;
    private View _educationTaskRow;
    private ProgressBar _educationTaskLoadIcon;
    private TextView _educationTaskLabel;
    private CompoundButton _educationTaskToggle;

    /**
     * The schedule link row gets a click listener but is never enabled, disabled or reset here.
     * Its click goes straight to didLaunchReminderSchedule.
     */
    private TextView _scheduleFooter;
    private View _scheduleLinkRow;
    private TextView _scheduleLinkLabel;

    /**
     * Acts as a one-save-at-a-time lock. Each saving click, and onTimePicked, clears it. Only
     * enableNotificationSettingRows sets it again, which happens when a refresh finds the user
     * permitted. While it is false, every row click except the schedule link does nothing.
     */
    private boolean _isNotificationSettingsTouchable;

    /**
     * Parent-supplied presenter for the time picker, checked in onAttach. onClick passes this
     * fragment as the listener, so the chosen time comes back through onTimePicked.
     */
    private ITimePickerProvider _timePickerProvider;
    //endregion

    /**
     * @return A new instance of fragment ManageReminderDisplayFragment.
     */
    public static ManageReminderDisplayFragment newInstance(PatientContext patientContext) {
        // The patient context travels in the arguments bundle so it is still there when the
        // framework recreates the fragment. getPatientContext reads it back with the same key.
        ManageReminderDisplayFragment fragment = new ManageReminderDisplayFragment();

        // Pass along the patient context
        Bundle extras = new Bundle();
        // This key must match the one read in getPatientContext. If they differ, every proxy check
        // sees a null context.
        extras.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is missing. The context is read from the
     * arguments on every call and never cached in a field.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        else {
            return null;
        }
    }

    /**
     * A constructor that does nothing.  Required by the Android development model.  Do not call.
     */
    public ManageReminderDisplayFragment() { }

    /**
     * The parent fragment, not the activity, must implement both interfaces, or attach fails with
     * IllegalArgumentException. The data provider is bound here so onViewCreated can query its
     * load status straight away.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof IDataProvider) {
            _dataProvider = (IDataProvider) parent;
        }
        else {
            throw new IllegalArgumentException(parent.toString() + " must implement " +
                    IDataProvider.class.getName());
        }

        if (parent instanceof ITimePickerProvider) {
            _timePickerProvider = (ITimePickerProvider) parent;
        }
        else {
            throw new IllegalArgumentException(parent.toString() + " must implement " +
                    ITimePickerProvider.class.getName());
        }
    }

    /**
     * Only defers to the superclass; both provider references stay set after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        _root = (ViewGroup) inflater.inflate(R.layout.wp_cpn_reminders_notification_settings_fragment, container, false);
        _root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        return _root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Finds every view, wires clicks, applies branding and text, then either fills data or
        // shows the loading state. The text setup must run before onNotificationSettingsLoaded,
        // because the refresh copies _dailyDigestLabel and _whenDueLabel text into the frequency
        // header hint.
        _onoffSection = view.findViewById(R.id.wp_notification_settings_onoff_section);
        _onoffFooter = (TextView) view.findViewById(R.id.wp_notification_settings_onoff_footer);
        _onoffRow = view.findViewById(R.id.wp_notification_settings_onoff_row);
        _onoffIcon = (ImageView) view.findViewById(R.id.wp_notification_settings_onoff_icon);
        _onoffLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_onoff_loading_icon);
        _onoffLabel = (TextView) view.findViewById(R.id.wp_notification_settings_onoff_label);
        _onoffToggle = (CompoundButton) view.findViewById(R.id.wp_notification_settings_onoff_toggle);

        _frequencySection = view.findViewById(R.id.wp_notification_settings_frequency_section);
        _frequencyTitle = (TextView) view.findViewById(R.id.wp_notification_settings_frequency_header);
        _frequencyFooter = (TextView) view.findViewById(R.id.wp_notification_settings_frequency_footer);
        _whenDueRow = view.findViewById(R.id.wp_notification_settings_when_due_row);
        _whenDueCheckIcon = (ImageView) view.findViewById(R.id.wp_notification_settings_when_due_checkmark);
        _whenDueLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_when_due_loading_icon);
        _whenDueLabel = (TextView) view.findViewById(R.id.wp_notification_settings_when_due_label);
        _dailyDigestRow = view.findViewById(R.id.wp_notification_settings_daily_digest_row);
        _dailyDigestCheckIcon = (ImageView) view.findViewById(R.id.wp_notification_settings_daily_digest_checkmark);
        _dailyDigestLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_daily_digest_loading_icon);
        _dailyDigestLabel = (TextView) view.findViewById(R.id.wp_notification_settings_daily_digest_label);
        _dailyDigestTimeRow = view.findViewById(R.id.wp_notification_settings_time_row);
        _dailyDigestTimeLabel = (TextView) view.findViewById(R.id.wp_notification_settings_daily_time_label);
        _dailyDigestTimeDetailLabel = (TextView) view.findViewById(R.id.wp_notification_settings_daily_time_detail_label);
        _dailyDigestTimeLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_time_loading_icon);

        _taskTypeSection = view.findViewById(R.id.wp_notification_settings_task_type_section);
        _taskTypeTitle = (TextView) view.findViewById(R.id.wp_notification_settings_task_type_header);
        _taskTypeFooter = (TextView) view.findViewById(R.id.wp_notification_settings_task_type_footer);
        _generalTaskRow = view.findViewById(R.id.wp_notification_settings_general_task_row);
        _generalTaskLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_general_task_loading_icon);
        _generalTaskLabel = (TextView) view.findViewById(R.id.wp_notification_settings_general_task_label);
        _generalTaskToggle = (CompoundButton) view.findViewById(R.id.wp_notification_settings_general_task_toggle);
        _educationTaskRow = view.findViewById(R.id.wp_notification_settings_education_task_row);
        _educationTaskLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_education_task_loading_icon);
        _educationTaskLabel = (TextView) view.findViewById(R.id.wp_notification_settings_education_task_label);
        _educationTaskToggle = (CompoundButton) view.findViewById(R.id.wp_notification_settings_education_task_toggle);
        _medicationTaskRow = view.findViewById(R.id.wp_notification_settings_medication_task_row);
        _medicationTaskLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_medication_task_loading_icon);
        _medicationTaskLabel = (TextView) view.findViewById(R.id.wp_notification_settings_medication_task_label);
        _medicationTaskToggle = (CompoundButton) view.findViewById(R.id.wp_notification_settings_medication_task_toggle);
        _questionnaireTaskRow = view.findViewById(R.id.wp_notification_settings_questionnaire_task_row);
        _questionnaireTaskLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_questionnaire_task_loading_icon);
        _questionnaireTaskLabel = (TextView) view.findViewById(R.id.wp_notification_settings_questionnaire_task_label);
        _questionnaireTaskToggle = (CompoundButton) view.findViewById(R.id.wp_notification_settings_questionnaire_task_toggle);
        _flowsheetTaskRow = view.findViewById(R.id.wp_notification_settings_flowsheet_task_row);
        _flowsheetTaskLoadIcon = (ProgressBar) view.findViewById(R.id.wp_notification_settings_flowsheet_task_loading_icon);
        _flowsheetTaskLabel = (TextView) view.findViewById(R.id.wp_notification_settings_flowsheet_task_label);
        _flowsheetTaskToggle = (CompoundButton) view.findViewById(R.id.wp_notification_settings_flowsheet_task_toggle);

        _scheduleFooter = (TextView) view.findViewById(R.id.wp_notification_settings_schedule_footer);
        _scheduleLinkRow = view.findViewById(R.id.wp_notification_settings_schedule_link_row);
        _scheduleLinkLabel = (TextView) view.findViewById(R.id.wp_notification_settings_schedule_link_label);


        // All rows share one onClick, which dispatches on the view id and checks isEnabled and the
        // touchable flag again in each branch.
        _onoffRow.setOnClickListener(this);
        _whenDueRow.setOnClickListener(this);
        _dailyDigestRow.setOnClickListener(this);
        _dailyDigestTimeRow.setOnClickListener(this);
        _generalTaskRow.setOnClickListener(this);
        _educationTaskRow.setOnClickListener(this);
        _medicationTaskRow.setOnClickListener(this);
        _questionnaireTaskRow.setOnClickListener(this);
        _flowsheetTaskRow.setOnClickListener(this);
        _scheduleLinkRow.setOnClickListener(this);

        //check for null theme.
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            // Branding is applied only when context, organization and theme are all non-null.
            // Otherwise the layout's own background stays.
            IPEOrganization orgInfo = ContextProvider.get().getContext().getOrganization();
            _root.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        //Apply strings to the UI.
        setupOnoffSectionTexts();
        setupFrequencySectionTexts();
        setupTaskTypeSectionTexts();
        setupScheduleSectionTexts();

        //Apply data to the UI if the provider has notification settings data.
        if (_dataProvider.getDataLoadStatus() == DataLoadStatusEnum.COMPLETED) {
            // The provider already holds data, so the UI is filled at once. Otherwise the parent
            // is expected to call one of the public callbacks later, and that call runs the same
            // fill.
            onNotificationSettingsLoaded();
        }
        else {
            // Loading state: rows are disabled (which also clears the touchable flag), a spinner
            // replaces the switch icon, the switch shows off, and the two lower sections are
            // hidden. The later refresh undoes all of this through
            // resetAllNotificationSettingSections.
            disableNotificationSettingRows();

            _onoffIcon.setVisibility(View.INVISIBLE);
            _onoffLoadIcon.setVisibility(View.VISIBLE);
            _onoffToggle.setChecked(false);
            _onoffFooter.setVisibility(View.GONE);

            _frequencySection.setVisibility(View.GONE);
            _taskTypeSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        //Don't allow clicks if the data provider isn't set yet.
        if (_dataProvider == null) {
            return;
        }

        //Toggle all notifications.
        if (view.getId() == R.id.wp_notification_settings_onoff_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // Cleared before saving so a second tap cannot start another save before the refresh
            // re-enables the rows.
            _isNotificationSettingsTouchable = false;

            // The new value is the inverse of the displayed switch, not of the provider's data.
            // For example, a switch showing off gives receiveNotifications true, and all five task
            // types are then saved as true.
            boolean receiveNotifications = !_onoffToggle.isChecked();
            _onoffToggle.setChecked(receiveNotifications);

            _onoffIcon.setVisibility(View.INVISIBLE);
            _onoffLoadIcon.setVisibility(View.VISIBLE);

            // The daily digest is saved as false in both directions and the stored digest time is
            // kept. Turning reminders on therefore lands in when-due mode with every task type
            // enabled, and turning them off clears all six flags.
            _dataProvider.saveNotificationSettings(false,
                    _dataProvider.getDailyDigestTimeUTC(),
                    receiveNotifications,
                    receiveNotifications,
                    receiveNotifications,
                    receiveNotifications,
                    receiveNotifications);

        }
        //Turn on When Due.
        else if (view.getId() == R.id.wp_notification_settings_when_due_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            _isNotificationSettingsTouchable = false;

            // Only the when-due icon is swapped for a spinner. The rest of the UI keeps its state
            // until the refresh.
            _whenDueCheckIcon.setVisibility(View.INVISIBLE);
            _whenDueLoadIcon.setVisibility(View.VISIBLE);

            //Switching to when-due mode turns on all task type reminders.
            _dataProvider.saveNotificationSettings(false,
                    _dataProvider.getDailyDigestTimeUTC(),
                    true,
                    true,
                    true,
                    true,
                    true);
        }
        //Turn on Daily Digest.
        else if (view.getId() == R.id.wp_notification_settings_daily_digest_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // Once this saves with the digest on, the next refresh hides the task type section and
            // shows the time row, because it branches on isReceiveDailyDigest.
            _isNotificationSettingsTouchable = false;

            _dailyDigestCheckIcon.setVisibility(View.INVISIBLE);
            _dailyDigestLoadIcon.setVisibility(View.VISIBLE);

            //Daily digest mode turns off all task type reminders.
            _dataProvider.saveNotificationSettings(true,
                    _dataProvider.getDailyDigestTimeUTC(),
                    false,
                    false,
                    false,
                    false,
                    false);
        }
        //Manage Daily Digest Time.
        else if (view.getId() == R.id.wp_notification_settings_time_row && view.isEnabled() && _isNotificationSettingsTouchable) {

            // This branch does not clear the touchable flag. Only onTimePicked clears it, and only
            // when a valid time is chosen, so dismissing the picker leaves the rows usable.
            Calendar calendar = Calendar.getInstance();
            // The stored instant is read with the device's default Calendar, so the hour and
            // minute come from the default time zone. For example, an instant shown locally as
            // 19:30 opens the picker at hour 19, minute 30.
            calendar.setTime(_dataProvider.getDailyDigestTimeUTC());

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            _timePickerProvider.showTimePicker(hour, minute, this);
        }
        //General Task Reminders
        else if (view.getId() == R.id.wp_notification_settings_general_task_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // The per-type branches share one pattern. Flip the toggle, show that row's spinner,
            // then resave the digest flag, the digest time and the other four types as the
            // provider currently holds them. Only the clicked type changes value.
            _isNotificationSettingsTouchable = false;
            boolean newValue = !_generalTaskToggle.isChecked();

            _generalTaskToggle.setChecked(newValue);
            _generalTaskLoadIcon.setVisibility(View.VISIBLE);

            _dataProvider.saveNotificationSettings(_dataProvider.isReceiveDailyDigest(),
                    _dataProvider.getDailyDigestTimeUTC(),
                    newValue,
                    _dataProvider.isReceiveMedicationTaskReminders(),
                    _dataProvider.isReceiveQuestionnaireTaskReminders(),
                    _dataProvider.isReceiveFlowsheetTaskReminders(),
                    _dataProvider.isReceiveEducationTaskReminders());
        }
        //Education Task Reminders
        else if (view.getId() == R.id.wp_notification_settings_education_task_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // Education is the seventh argument, after flowsheet, even though its row is looked up
            // second. Argument order follows the saveNotificationSettings signature, not the
            // layout.
            _isNotificationSettingsTouchable = false;
            boolean newValue = !_educationTaskToggle.isChecked();

            _educationTaskToggle.setChecked(newValue);
            _educationTaskLoadIcon.setVisibility(View.VISIBLE);

            _dataProvider.saveNotificationSettings(_dataProvider.isReceiveDailyDigest(),
                    _dataProvider.getDailyDigestTimeUTC(),
                    _dataProvider.isReceiveGeneralTaskReminders(),
                    _dataProvider.isReceiveMedicationTaskReminders(),
                    _dataProvider.isReceiveQuestionnaireTaskReminders(),
                    _dataProvider.isReceiveFlowsheetTaskReminders(),
                    newValue);
        }
        //Medication Task Reminders
        else if (view.getId() == R.id.wp_notification_settings_medication_task_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // The medication value goes into the fourth argument. Everything else is re-read from
            // the provider.
            _isNotificationSettingsTouchable = false;
            boolean newValue = !_medicationTaskToggle.isChecked();

            _medicationTaskToggle.setChecked(newValue);
            _medicationTaskLoadIcon.setVisibility(View.VISIBLE);

            _dataProvider.saveNotificationSettings(_dataProvider.isReceiveDailyDigest(),
                    _dataProvider.getDailyDigestTimeUTC(),
                    _dataProvider.isReceiveGeneralTaskReminders(),
                    newValue,
                    _dataProvider.isReceiveQuestionnaireTaskReminders(),
                    _dataProvider.isReceiveFlowsheetTaskReminders(),
                    _dataProvider.isReceiveEducationTaskReminders());
        }
        //Questionnaire Task Reminders
        else if (view.getId() == R.id.wp_notification_settings_questionnaire_task_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // The questionnaire value goes into the fifth argument.
            _isNotificationSettingsTouchable = false;
            boolean newValue = !_questionnaireTaskToggle.isChecked();

            _questionnaireTaskToggle.setChecked(newValue);
            _questionnaireTaskLoadIcon.setVisibility(View.VISIBLE);

            _dataProvider.saveNotificationSettings(_dataProvider.isReceiveDailyDigest(),
                    _dataProvider.getDailyDigestTimeUTC(),
                    _dataProvider.isReceiveGeneralTaskReminders(),
                    _dataProvider.isReceiveMedicationTaskReminders(),
                    newValue,
                    _dataProvider.isReceiveFlowsheetTaskReminders(),
                    _dataProvider.isReceiveEducationTaskReminders());
        }
        //Flowsheet Task Reminders
        else if (view.getId() == R.id.wp_notification_settings_flowsheet_task_row && view.isEnabled() && _isNotificationSettingsTouchable) {
            // The flowsheet value goes into the sixth argument.
            _isNotificationSettingsTouchable = false;
            boolean newValue = !_flowsheetTaskToggle.isChecked();

            _flowsheetTaskToggle.setChecked(newValue);
            _flowsheetTaskLoadIcon.setVisibility(View.VISIBLE);

            _dataProvider.saveNotificationSettings(_dataProvider.isReceiveDailyDigest(),
                    _dataProvider.getDailyDigestTimeUTC(),
                    _dataProvider.isReceiveGeneralTaskReminders(),
                    _dataProvider.isReceiveMedicationTaskReminders(),
                    _dataProvider.isReceiveQuestionnaireTaskReminders(),
                    newValue,
                    _dataProvider.isReceiveEducationTaskReminders());
        }
        else if(view.getId() == R.id.wp_notification_settings_schedule_link_row) {
            // This is the only branch without the isEnabled or touchable checks, so it works
            // during loading and while a save is pending. It saves nothing.
            _dataProvider.didLaunchReminderSchedule();
        }
    }

    /**
     * A negative hour or minute is rejected with false and no state change. Otherwise the flag is
     * cleared, the time label swaps to a spinner, and the new time is saved with every other
     * setting unchanged.
     */
    @Override
    public boolean onTimePicked(TimePickerFragment picker, int hour, int minute) {
        // Ignore invalid times.
        if (hour < 0 || minute < 0) {
            return false;
        }

        _isNotificationSettingsTouchable = false;

        //Change the time in daily digest mode.
        _dailyDigestTimeDetailLabel.setVisibility(View.INVISIBLE);
        _dailyDigestTimeLoadIcon.setVisibility(View.VISIBLE);

        // Hour, minute and second are set on the current moment in the default time zone, so the
        // saved Date carries today's date. For example, picking 7 and 5 gives today at 07:05:00
        // local time.
        Calendar pickedTime = Calendar.getInstance();
        pickedTime.set(Calendar.HOUR_OF_DAY, hour);
        pickedTime.set(Calendar.MINUTE, minute);
        pickedTime.set(Calendar.SECOND, 0);

        _dataProvider.saveNotificationSettings(_dataProvider.isReceiveDailyDigest(),
                pickedTime.getTime(),
                _dataProvider.isReceiveGeneralTaskReminders(),
                _dataProvider.isReceiveMedicationTaskReminders(),
                _dataProvider.isReceiveQuestionnaireTaskReminders(),
                _dataProvider.isReceiveFlowsheetTaskReminders(),
                _dataProvider.isReceiveEducationTaskReminders());

        // Returns true once the save has been requested.
        return true;
    }

    /**
     * Dismissal needs no cleanup, because opening the picker did not clear the touchable flag or
     * show any spinner.
     */
    @Override
    public void onTimeDismissed(boolean pickerShownAsPopup) {
        //Nothing to do
    }

    //Public interface to interact with the UI.
    /**
     * Call this to notify the fragment that the notification settings were loaded properly.
     * This causes the fragment to load those settings into the UI.
     */
    public void onNotificationSettingsLoaded() {
        // Guards calls that arrive before onViewCreated. In that case onViewCreated fills the UI
        // itself when the provider's status is COMPLETED.
        if (_onoffSection == null) {
            //The views haven't been inflated yet.
            return;
        }

        // Starts from every view visible and every spinner hidden, so hides left by an earlier
        // pass, such as GONE sections or a hidden check icon, do not pile up. All later steps here
        // only hide, and the unsupported-view pass runs last so it overrides the mode choices.
        resetAllNotificationSettingSections();

        //On/Off Section
        _onoffToggle.setChecked(_dataProvider.isReceiveAnyReminders());
        // Mode choice: a digest that is on hides the when-due check, and a digest that is off
        // hides the digest check and the time row. For example, any reminders on with the digest
        // off shows when-due checked and sets the five task toggles from the provider.
        if (_dataProvider.isReceiveAnyReminders()) {
            _onoffFooter.setVisibility(View.GONE);

            if (_dataProvider.isReceiveDailyDigest()) {
                _whenDueCheckIcon.setVisibility(View.INVISIBLE);
                // The detail label shows the stored digest time in the short hours-minutes format.
                // The header hint repeats the label of the active mode.
                _dailyDigestTimeDetailLabel.setText(DateUtil.getDateString(_dataProvider.getDailyDigestTimeUTC(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
                _frequencyTitle.setHint(_dailyDigestLabel.getText());

                //Hide the task types section since we don't use task types in daily digest mode.
                _taskTypeSection.setVisibility(View.GONE);
            }
            else {
                _dailyDigestCheckIcon.setVisibility(View.INVISIBLE);
                _dailyDigestTimeRow.setVisibility(View.GONE);
                _frequencyTitle.setHint(_whenDueLabel.getText());

                //Daily digest off mode, make sure the task types reflect what we're supposed to get reminders for.
                _generalTaskToggle.setChecked(_dataProvider.isReceiveGeneralTaskReminders());
                _educationTaskToggle.setChecked(_dataProvider.isReceiveEducationTaskReminders());
                _medicationTaskToggle.setChecked(_dataProvider.isReceiveMedicationTaskReminders());
                _questionnaireTaskToggle.setChecked(_dataProvider.isReceiveQuestionnaireTaskReminders());
                _flowsheetTaskToggle.setChecked(_dataProvider.isReceiveFlowsheetTaskReminders());

                // Hide the frequency footer when task type notifications are available.
                if (ToDoUtil.isTaskTypeNotificationsFeatureAvailable(getPatientContext())) {
                    // In when-due mode the frequency footer stays only when the task type feature
                    // is unavailable for this patient context. In digest mode it is always left
                    // visible.
                    _frequencyFooter.setVisibility(View.GONE);
                }
            }
        }
        else {
            //Reminders are off, hide the daily digest and task type sections, the user's not going to use it.
            _frequencySection.setVisibility(View.GONE);
            _taskTypeSection.setVisibility(View.GONE);

            // For proxy users the patient's nickname is formatted into the reminders-off help
            // text.
            if (getPatientContext() != null && getPatientContext().isPatientProxy()) {
                _onoffFooter.setText(String.format(getContext().getString(R.string.wp_todo_personalize_onoff_reminder_off_helptext_patient), getPatientContext().getPatient().getNickname()));
            } else {
                _onoffFooter.setText(R.string.wp_todo_personalize_onoff_reminder_off_helptext);
            }
        }

        //Check to see if we can actually change anything.
        if (!ToDoUtil.hasSecurityToEditOwnReminderSettings(getPatientContext()) || !_dataProvider.canChangeAnyReminders()) {
            //Disable all rows.
            disableNotificationSettingRows();
            // Replaces any reminders-off help text chosen above. disableNotificationSettingRows
            // also clears the touchable flag, so no click can save.
            _onoffFooter.setText(R.string.wp_todo_personalize_onoff_no_security);
        }
        else {
            //Enable all rows.
            enableNotificationSettingRows();
        }

        //Hide views for unsupported reminders.
        hideUnsupportedNotificationSettingViews();
    }
    /**
     * Call this method to notify the UI that the notification settings failed to load.  This shows
     * an error message and disables all rows.
     */
    public void onNotificationSettingsLoadFailed() {
        // The same pre-inflation guard as in onNotificationSettingsLoaded.
        if (_onoffSection == null) {
            //The views haven't been inflated yet.
            return;
        }

        // Renders whatever the provider holds first, then overrides it. Both check icons are
        // hidden so no mode looks chosen, the footer shows the failure text, and rows are disabled
        // even if permissions allowed them.
        onNotificationSettingsLoaded();

        _whenDueCheckIcon.setVisibility(View.INVISIBLE);
        _dailyDigestCheckIcon.setVisibility(View.INVISIBLE);

        //Prevent the user from changing anything until the settings are loaded correctly.
        _onoffFooter.setText(R.string.wp_todo_personalize_onoff_unable_to_load_settings);
        disableNotificationSettingRows();
    }
    /**
     * Call this to notify the fragment that the notification settings were saved.  This causes the
     * fragment to refresh the UI to reflect the saved settings.
     */
    public void onNotificationSettingsSaved() {
        // A save, successful or not, just redraws from the provider. After a failure, the
        // optimistic toggle or spinner is replaced by the provider's values. This redraw is also
        // what re-enables rows and restores the touchable flag.
        onNotificationSettingsLoaded();
    }
    /**
     * Call this to notify that the settings failed to save.  This reloads the current settings into
     * the UI.
     */
    public void onNotificationSettingsSaveFailed() {
        onNotificationSettingsLoaded();
    }


    //region UI logic related to this fragment.
    private void disableNotificationSettingRows() {
        // Clearing the flag as well as disabling the views makes every saving branch of onClick
        // ignore the rows.
        _isNotificationSettingsTouchable = false;
        setViewAndChildrenEnabled(_onoffRow, false);

        setViewAndChildrenEnabled(_whenDueRow, false);
        setViewAndChildrenEnabled(_dailyDigestRow, false);
        setViewAndChildrenEnabled(_dailyDigestTimeRow, false);

        setViewAndChildrenEnabled(_generalTaskRow, false);
        setViewAndChildrenEnabled(_educationTaskRow, false);
        setViewAndChildrenEnabled(_medicationTaskRow, false);
        setViewAndChildrenEnabled(_questionnaireTaskRow, false);
        setViewAndChildrenEnabled(_flowsheetTaskRow, false);
    }

    private void enableNotificationSettingRows() {
        // The flag depends only on canChangeAnyReminders; each row's own enabled state decides
        // which change is possible. The on/off row needs canChangeAllSupportedReminders because it
        // writes every task type at once. The time row follows canChangeDailyDigest.
        _isNotificationSettingsTouchable = _dataProvider.canChangeAnyReminders();
        setViewAndChildrenEnabled(_onoffRow, _dataProvider.canChangeAllSupportedReminders());

        setViewAndChildrenEnabled(_whenDueRow, _dataProvider.canChangeDailyDigest());
        setViewAndChildrenEnabled(_dailyDigestRow, _dataProvider.canChangeDailyDigest());
        setViewAndChildrenEnabled(_dailyDigestTimeRow, _dataProvider.canChangeDailyDigest());

        setViewAndChildrenEnabled(_generalTaskRow, _dataProvider.canChangeGeneralTaskReminder());
        setViewAndChildrenEnabled(_educationTaskRow, _dataProvider.canChangeEducationTaskReminder());
        setViewAndChildrenEnabled(_medicationTaskRow, _dataProvider.canChangeMedicationTaskReminder());
        setViewAndChildrenEnabled(_questionnaireTaskRow, _dataProvider.canChangeQuestionnaireTaskReminder());
        setViewAndChildrenEnabled(_flowsheetTaskRow, _dataProvider.canChangeFlowsheetTaskReminder());
    }

    /**
     * Recurses through view groups so the labels, icons and toggles inside a row share the row's
     * enabled state. ProgressBar views are left as they are.
     */
    private void setViewAndChildrenEnabled(View view, boolean enabled) {
        //progress bars are never disabled
        if (!(view instanceof ProgressBar)) {
            view.setEnabled(enabled);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    /**
     * Applies to the section view itself before its children, so a section set GONE earlier is
     * shown again. The recursion reaches nested rows, labels and icons.
     */
    private void resetNotificationSettingSection(View view) {
        if (!(view instanceof ProgressBar)) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            //Progress bars stay hidden but keep their layout space.
            view.setVisibility(View.INVISIBLE);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                resetNotificationSettingSection(child);
            }
        }
    }
    /**
     * Makes every view in the sections visible again and hides all progress bars.
     */
    private void resetAllNotificationSettingSections() {
        resetNotificationSettingSection(_onoffSection);
        resetNotificationSettingSection(_frequencySection);
        resetNotificationSettingSection(_taskTypeSection);
    }
    /**
     * Hides the sections and rows for reminders that aren't supported.
     */
    private void hideUnsupportedNotificationSettingViews() {
        //Hide unsupported rows.
        if (!_dataProvider.isAnyReminderSupported()) {
            // Each level is checked on its own, and the individual task-type rows are checked
            // only when task types are supported.
            _frequencySection.setVisibility(View.GONE);
            _taskTypeSection.setVisibility(View.GONE);
        }
        // Without daily digest support, both digest rows go, and when-due can remain as the only
        // frequency option.
        if (!_dataProvider.isDailyDigestSupported()) {
            _dailyDigestRow.setVisibility(View.GONE);
            _dailyDigestTimeRow.setVisibility(View.GONE);
        }
        // Without task type support, the when-due row goes with the task section. The when-due
        // click works by switching every task type reminder on.
        if (!_dataProvider.isAnyTaskTypeReminderSupported()) {
            _whenDueRow.setVisibility(View.GONE);
            _taskTypeSection.setVisibility(View.GONE);
        }
        else {
            //Hide each unsupported task type row.
            if (!_dataProvider.isGeneralTaskReminderSupported()) {
                _generalTaskRow.setVisibility(View.GONE);
            }
            if (!_dataProvider.isEducationTaskReminderSupported()) {
                _educationTaskRow.setVisibility(View.GONE);
            }
            if (!_dataProvider.isMedicationTaskReminderSupported()) {
                _medicationTaskRow.setVisibility(View.GONE);
            }
            if (!_dataProvider.isQuestionnaireTaskReminderSupported()) {
                _questionnaireTaskRow.setVisibility(View.GONE);
            }
            if (!_dataProvider.isFlowsheetTaskReminderSupported()) {
               _flowsheetTaskRow.setVisibility(View.GONE);
            }
        }

        // If task type notifications aren't available, hide the Task Types section entirely.
        if (!ToDoUtil.isTaskTypeNotificationsFeatureAvailable(getPatientContext())) {
            // Feature availability overrides provider support: even if every task type is
            // supported, the section is hidden when the feature is unavailable for this patient
            // context.
            _taskTypeSection.setVisibility(View.GONE);
        }
    }

    /**
     * Sets branding and label text only. It runs once per view creation, not on each refresh. For
     * proxy users the patient's nickname is formatted into the switch label.
     */
    private void setupOnoffSectionTexts() {

        //Get organization info.
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization orgInfo = ContextProvider.get().getContext().getOrganization();
            _onoffFooter.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        if (getPatientContext() != null && getPatientContext().isPatientProxy()) {
            _onoffLabel.setText(String.format(
                    getContext().getString(R.string.wp_todo_personalize_onoff_send_patient_reminders),
                    getPatientContext().getPatient().getNickname()));
        } else {
            _onoffLabel.setText(R.string.wp_todo_personalize_onoff_send_me_reminders);
        }
    }

    private void setupFrequencySectionTexts() {
        // The header is upper-cased with the default locale's rules.
        _frequencyTitle.setText(getContext().getString(R.string.wp_todo_personalize_frequency_section_title).toUpperCase());
        //Get organization info.
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization orgInfo = ContextProvider.get().getContext().getOrganization();
            _frequencyTitle.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _frequencyTitle.setTextColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            _frequencyFooter.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            // The check icons and the digest time detail take the tint colour, so the active mode
            // and the chosen time stand out.
            _whenDueCheckIcon.setColorFilter(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            _dailyDigestCheckIcon.setColorFilter(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            _dailyDigestTimeDetailLabel.setTextColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }


        // This label text is copied into the frequency header hint later, whenever digest mode is
        // active.
        _dailyDigestLabel.setText(R.string.wp_todo_personalize_frequency_once_daily);
        _dailyDigestTimeLabel.setText(R.string.wp_todo_personalize_frequency_remind_me_at);

        // The proxy choice picks both the when-due label and the footer text, and the patient
        // variants get the nickname formatted in.
        if (!getPatientContext().isPatientProxy()) {
            _whenDueLabel.setText(R.string.wp_todo_personalize_frequency_when_my_tasks_due);
            _frequencyFooter.setText(R.string.wp_todo_personalize_notification_settings_helptext);
        } else {
            _whenDueLabel.setText(String.format(
                    getContext().getString(R.string.wp_todo_personalize_frequency_when_patient_tasks_due),
                    getPatientContext().getPatient().getNickname()));

            _frequencyFooter.setText(String.format(
                    getContext().getString(R.string.wp_todo_personalize_notification_settings_helptext_patient),
                    getPatientContext().getPatient().getNickname()));
        }
    }

    private void setupTaskTypeSectionTexts() {
        _taskTypeTitle.setText(getContext().getString(R.string.wp_todo_personalize_task_type_section_title).toUpperCase());
        //Get organization info.
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization orgInfo = ContextProvider.get().getContext().getOrganization();
            _taskTypeTitle.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _taskTypeTitle.setTextColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            _taskTypeFooter.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        _generalTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_general));
        _educationTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_education));
        _medicationTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_medications));
        _questionnaireTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_questionnaires));
        _flowsheetTaskLabel.setText(getContext().getString(R.string.wp_todo_personalize_task_type_flowsheet));

        // The task type footer uses the same help strings as the frequency footer, including the
        // nickname-formatted patient variant.
        if (!getPatientContext().isPatientProxy()) {
            _taskTypeFooter.setText(getContext().getString(R.string.wp_todo_personalize_notification_settings_helptext));
        } else {
            _taskTypeFooter.setText(String.format(
                    getContext().getString(R.string.wp_todo_personalize_notification_settings_helptext_patient),
                    getPatientContext().getPatient().getNickname()));
        }
    }

    private void setupScheduleSectionTexts() {
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization orgInfo = ContextProvider.get().getContext().getOrganization();
            _scheduleFooter.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The link label and footer switch on proxy status, like the other sections. A non-proxy
        // or missing context uses the first-person strings.
        if (getPatientContext() != null && getPatientContext().isPatientProxy()) {
            _scheduleLinkLabel.setText(String.format(
                    getContext().getString(R.string.wp_todo_personalize_schedule_manage_patient_schedule),
                    getPatientContext().getPatient().getNickname()));
            _scheduleFooter.setText(String.format(
                    getContext().getString(R.string.wp_todo_personalize_schedule_helptext_patient),
                    getPatientContext().getPatient().getNickname()));
        }
        else {
            _scheduleLinkLabel.setText(R.string.wp_todo_personalize_schedule_manage_my_schedule);
            _scheduleFooter.setText(R.string.wp_todo_personalize_schedule_helptext);
        }
    }

    //endregion
    interface ITimePickerProvider {
        /**
         * Implemented by the parent fragment, which onAttach enforces. The listener passed is this
         * fragment, which receives onTimePicked and onTimeDismissed.
         */
        void showTimePicker(int hour, int minute, TimePickerFragment.ITimePickerListener listener);
    }
}
