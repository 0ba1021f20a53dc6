/*
 * A fragment edits a patient-created to-do task (title, description, start date, due time and
 * repetition) and submits it through the to-do web service. The task lives in a ViewModel so it
 * survives configuration changes. On first creation it is restored from saved state, then from the
 * fragment arguments, and otherwise built new. The start instant is stored as midnight UTC of the
 * chosen calendar date and converted to and from a display time zone: the patient's notification
 * time zone when one is held, else the device default. Picker dialogs report back through the
 * listener interfaces, which update the task and refresh the summaries. On a successful submit the
 * host target fragment is notified and this fragment pops itself, or sets a ViewModel flag so that
 * onResume does the pop later.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.shared.DatePickerFragment;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.shared.ToastingLengthFilter;
import com.brivitra.patientengagement.todo.tasks.IToDoHost;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PatientCreatedTaskEditorFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, PatientCreatedTaskRepetitionFragment.IPatientCreatedTaskRepetitionListener, DatePickerFragment.IDatePickerListener, TimePickerFragment.ITimePickerListener {

    /**
     * The name and description limits are passed to ToastingLengthFilter and also formatted into
     * the toast text shown when input reaches them.
     */
    private static final int MAX_NAME_LIMIT = 256;
    private static final int MAX_DESCRIPTION_LIMIT = 508;

    /**
     * This same key is used in the arguments built by getInstance and in onSaveInstanceState, so
     * getTaskFromBundle can read the task from either bundle.
     */
    private static final String KEY_PTCREATED_TASK = "PCT_TASK";
    private static final String TAG_FRAGMENT_TIMEPICKER = "PtCreatedTask.TimePicker";
    private static final String TAG_FRAGMENT_DATEPICKER = "PtCreatedTask.DatePicker";
    private static final String TAG_FRAGMENT_REPETITIONPICKER = "PtCreatedTask.RepetitionPicker";

    /**
     * Formats the character limits with the default locale's number format, so grouping separators
     * follow the locale.
     */
    private static final NumberFormat NUMBERFORMATTER = NumberFormat.getInstance();
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    public static Fragment getInstance(PatientContext patientContext, PatientCreatedTask ptCreatedTask) {
        Fragment fragment = new PatientCreatedTaskEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PTCREATED_TASK, ptCreatedTask);
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView _pctEnterName;
    private TextView _pctEnterDescription;

    private View _pctDateContainer;
    private TextView _pctDateLabel;
    private TextView _pctDateSummary;

    private View _pctTimeContainer;
    private TextView _pctTimeLabel;
    private TextView _pctTimeSummary;

    private View _pctRepeatContainer;
    private TextView _pctRepeatLabel;
    private TextView _pctRepeatSummary;

    private BottomButton _pctSubmitButton;
    private View _pctLoadingView;

    /**
     * Holds the task being edited and the deferred-success flag. Because it outlives configuration
     * changes, onCreate fills the task only when it is still empty.
     */
    private PatientCreatedTaskEditorViewModel _data;
    /**
     * Stays null when the data holder has nothing for this patient. getSuitableTimeZone then falls
     * back to the device zone.
     */
    private TimeZoneInfo _notificationTimeZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _data = ViewModelProviders.of(this).get(PatientCreatedTaskEditorViewModel.class);

        // Sources are tried in order: the existing ViewModel task, saved state, arguments, and
        // finally a blank task built with a fresh FrequencyInfo. Each step runs only if the
        // previous one left the task null.
        if (_data.getTask() == null) {
            _data.setTask(getTaskFromBundle(savedInstanceState));
        }
        if (_data.getTask() == null) {
            _data.setTask(getTaskFromBundle(getArguments()));
        }
        if (_data.getTask() == null) {
            _data.setTask(new PatientCreatedTask(new FrequencyInfo()));
        }

        // Reads the time zone stored for this patient's identifier. The value is used only when it
        // is a TimeZoneInfo, so a missing or differently typed entry leaves the device zone in
        // effect.
        Object dueTimeDataField = ToDoDataHolder.get("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", getPatientContext().getPatient().getIdentifier());
        if (dueTimeDataField instanceof TimeZoneInfo) {
            _notificationTimeZone = (TimeZoneInfo)dueTimeDataField;
        }

        // Applies only when the task has no start date yet. At 13:00 in the display zone the hour
        // is at least 12, so the date moves to tomorrow; at 09:00 it stays today. The conversion
        // keeps only the calendar date.
        if (_data.getTask().getStartInstant() == null) {
            Calendar now = Calendar.getInstance(getSuitableTimeZone());
            // Default to the current day if it's morning, otherwise default to the next day.
            if (now.get(Calendar.HOUR_OF_DAY) >= 12) {
                now.add(Calendar.DATE, 1);
            }

            _data.getTask().setStartInstant(convertStartInstantFromLocalToUTC(now.getTime()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.wp_pct_task_details, container, false);

        _pctEnterName = view.findViewById(R.id.pctDetailEnterName);

        _pctEnterDescription = view.findViewById(R.id.pctDetailEnterDescription);
        // Setting a raw text input type, with no multi-line flag, together with IME_ACTION_NEXT
        // makes the keyboard offer a Next action for the description field.
        _pctEnterDescription.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        _pctEnterDescription.setRawInputType(InputType.TYPE_CLASS_TEXT);

        _pctDateContainer = view.findViewById(R.id.pctDetailDateContainer);
        _pctDateLabel = view.findViewById(R.id.pctDetailDate);
        _pctDateSummary = view.findViewById(R.id.pctDetailDateSummary);

        _pctTimeContainer = view.findViewById(R.id.pctDetailTimeContainer);
        _pctTimeLabel = view.findViewById(R.id.pctDetailTime);
        _pctTimeSummary = view.findViewById(R.id.pctDetailTimeSummary);

        _pctRepeatContainer = view.findViewById(R.id.pctDetailRepeatContainer);
        _pctRepeatLabel = view.findViewById(R.id.pctDetailRepeat);
        _pctRepeatSummary = view.findViewById(R.id.pctDetailRepeatSummary);

        _pctSubmitButton = view.findViewById(R.id.wp_pctSubmitButton);
        _pctLoadingView = view.findViewById(R.id.pctDetailSavingStub);

        // Each picker container reacts to both clicks and focus gain. Reaching it by keyboard or
        // accessibility focus therefore also opens its picker (see onFocusChange).
        _pctTimeContainer.setOnFocusChangeListener(this);
        _pctTimeContainer.setOnClickListener(this);

        _pctDateContainer.setOnFocusChangeListener(this);
        _pctDateContainer.setOnClickListener(this);

        _pctRepeatContainer.setOnFocusChangeListener(this);
        _pctRepeatContainer.setOnClickListener(this);

        _pctSubmitButton.setOnClickListener(this);
        // The button starts disabled. runValidations at the end of this method enables it when the
        // restored task already has a title.
        _pctSubmitButton.setEnabled(false);

        _pctEnterDescription.setOnClickListener(this);
        _pctEnterDescription.setOnFocusChangeListener(this);

        _pctEnterName.setOnFocusChangeListener(this);
        // Only a new task, one with no task id, puts the initial focus on the name field.
        if (StringUtils.isNullOrWhiteSpace(_data.getTask().getTaskId())) {
            _pctEnterName.requestFocus();
        }

        _pctEnterName.setOnClickListener(this);
        // Toggles the submit button on every edit, using the live field text rather than the task
        // title. Whitespace-only text counts as empty.
        _pctEnterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNullOrWhiteSpace(s.toString())) {
                    disableSubmitButton();
                } else {
                    _pctSubmitButton.setEnabled(true);
                }
            }
        });

        // Filters run in array order. Characters outside the supported set are handled first, and
        // the 256-character limit is enforced after that.
        _pctEnterName.setFilters(new InputFilter[] {
                // Restrict input to the supported character set
                new CharacterSetInputFilter(getContext()),
                // Show a toast if person hits the max length
                new ToastingLengthFilter(getContext(),
                        MAX_NAME_LIMIT,
                        getContext().getString(R.string.wp_todo_patientcreatedtask_create_submit_error_name,
                                NUMBERFORMATTER.format(MAX_NAME_LIMIT)))
        });
        _pctEnterDescription.setFilters(new InputFilter[] {
                // Restrict input to the supported character set
                new CharacterSetInputFilter(getContext()),
                // Show a toast if person hits the max length
                new ToastingLengthFilter(getContext(),
                        MAX_DESCRIPTION_LIMIT,
                        getContext().getString(R.string.wp_todo_patientcreatedtask_create_submit_error_description,
                                NUMBERFORMATTER.format(MAX_DESCRIPTION_LIMIT)))
        });

        // Branded colours are applied only when the session context, organization and theme are
        // all present; otherwise the layout's own colours remain.
        if (ContextProvider.get().getContext() != null &&
                ContextProvider.get().getContext().getOrganization() != null &&
                ContextProvider.get().getContext().getOrganization().getTheme() != null) {

            IPEOrganization epicOrganization = ContextProvider.get().getContext().getOrganization();

            // Set the background color
            view.setBackgroundColor(epicOrganization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

            // Set the text color
            int textColor = epicOrganization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            ((TextView)view.findViewById(R.id.pctDetailName)).setTextColor(textColor);

            ((TextView)view.findViewById(R.id.pctDetailDescription)).setTextColor(textColor);

            ((TextView)view.findViewById(R.id.pctDetailWhen)).setTextColor(textColor);

            ((TextView)view.findViewById(R.id.pctDetailHowOften)).setTextColor(textColor);

            ((TextView)view.findViewById(R.id.pctDetailDateSummary)).setTextColor(textColor);
            ((TextView)view.findViewById(R.id.pctDetailTimeSummary)).setTextColor(textColor);
            ((TextView)view.findViewById(R.id.pctDetailRepeatSummary)).setTextColor(textColor);
        }

        // These labels and the child container have no case of their own in onClick. A tap on them
        // falls to the final branch, which hides the keyboard.
        view.findViewById(R.id.pctDetailDescription).setOnClickListener(this);
        view.findViewById(R.id.pctDetailWhen).setOnClickListener(this);
        view.findViewById(R.id.pctDetailHowOften).setOnClickListener(this);
        view.findViewById(R.id.pctDetailViewChild).setOnClickListener(this);

        // Fills the views from the task and then validates, so the button state matches the
        // restored title.
        updateViewsFromTaskObjectAtInit();
        runValidations();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (this.getActivity() != null) {
            this.getActivity().setTitle(R.string.wp_todo_patientcreatedtask_create_header);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no view has been created yet, the field copy is skipped and only the ViewModel's
        // task is written out.
        if (_pctEnterName != null) {
            saveViewDataToTaskObject();
        }
        // Parcels the task under the shared key, so a fresh ViewModel can be refilled by
        // getTaskFromBundle in onCreate.
        outState.putParcelable(KEY_PTCREATED_TASK, _data.getTask());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set when a successful submit finished while the fragment could not pop
        // itself. Popping here completes that navigation. The flag is not cleared here.
        if (_data.wasWebserviceSuccessful()) {
            getFragmentManager().popBackStack();
        } else {
            if (this.getActivity() != null) {
                this.getActivity().setTitle(R.string.wp_todo_patientcreatedtask_create_header);
                // On every resume the field text is copied into the task and the submit button
                // state is recomputed.
                saveViewDataToTaskObject();
                runValidations();
            }
        }
    }

    private void updateRepeatSummary() {
        _pctRepeatSummary.setText(ToDoUtil.getPatientCreatedTaskRepetition(getContext(), _data.getTask()));
        _pctRepeatContainer.setContentDescription(_pctRepeatLabel.getText().toString() + _pctRepeatSummary.getText().toString());
    }


    /**
     * Setting the name text fires the TextWatcher, which updates the button as well. The repeat
     * summary is skipped when the task has no FrequencyInfo.
     */
    private void updateViewsFromTaskObjectAtInit() {
        if (_data.getTask() != null) {
            _pctEnterName.setText(_data.getTask().getTitle());
            _pctEnterDescription.setText(_data.getTask().getDescription());

            showTimeSummary();
            showDateSummary();

            if (_data.getTask().getFrequencyInfo() != null) {
                updateRepeatSummary();
            }
        }
    }

    /**
     * Copies both edit fields into the task. onClick calls this before submitting, so the request
     * carries the current text.
     */
    private void saveViewDataToTaskObject() {
        if (_data.getTask() != null) {
            _data.getTask().setTitle(_pctEnterName.getText().toString());
            _data.getTask().setDescription(_pctEnterDescription.getText().toString());
        }
    }

    // A one-time task has a single occurrence; otherwise occurrences are left at 0.
    private void saveRepetitionToTaskObject(int frequencyValue, boolean once) {
        if (once) {
            _data.getTask().setOccurrences(1);
        } else {
            _data.getTask().setOccurrences(0);
        }
        // Occurrences are always written, but the cycle length is stored only when the task has a
        // FrequencyInfo to hold it.
        if (_data.getTask().getFrequencyInfo() != null) {
            _data.getTask().getFrequencyInfo().setCycleLength(frequencyValue);
        }
    }

    /**
     * Returns null for a null bundle or a missing key, which lets onCreate fall through to its
     * next source.
     */
    private PatientCreatedTask getTaskFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PTCREATED_TASK)) {
            return savedInstanceState.getParcelable(KEY_PTCREATED_TASK);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored entirely when there is no patient context or no task.
        if (getPatientContext() == null || _data.getTask() == null) {
            return;
        }

        // Every click first syncs the typed text into the task before its branch runs.
        saveViewDataToTaskObject();

        if (view.getId() == R.id.wp_pctSubmitButton) {

            // The button is disabled first, so it cannot be pressed again while the request is in
            // flight. A response arriving with a failure flag and a transport failure both end in
            // taskSubmissionError. A successful response leads to the pop.
            disableSubmitButton();
            hideSoftKeyboard();
            showLoadingView();
            // The call is asynchronous. The listeners run after the response arrives, possibly
            // after this fragment has saved its state or been detached, which is why the result
            // handlers check shouldWebserviceCallbackWaitNow.
            GeneratedToDoWebServiceAPI.getApi().submitPatientCreatedTasks(getPatientContext(), _data.getTask())
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response) {
                            hideLoadingView();
                            if (response.isSuccess()) {
                                taskSubmissionSuccessful();
                            } else {
                                taskSubmissionError();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException wex) {
                            taskSubmissionError();
                            hideLoadingView();
                        }
                    })
                    .run();

        } else if (view.getId() == R.id.pctDetailDateContainer) {
            // The keyboard is hidden before each picker opens, so the dialog is not shown behind
            // it.
            this.hideSoftKeyboard();
            launchDatePicker();

        } else if (view.getId() == R.id.pctDetailTimeContainer) {
            this.hideSoftKeyboard();
            launchTimePicker();

        } else if (view.getId() == R.id.pctDetailRepeatContainer) {
            this.hideSoftKeyboard();
            launchRepetitionPicker();

        } else if (view.getId() == R.id.pctDetailEnterName || view.getId() == R.id.pctDetailEnterDescription) {
            // onClick already saved the fields above; this branch then revalidates, so a tap
            // inside a text field updates the button.
            this.saveViewDataToTaskObject();
            runValidations();

        } else {
            hideSoftKeyboard();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The text fields show the keyboard when they gain focus. On losing focus they save,
        // revalidate and hide it. Picker containers open their dialog only when gaining focus.
        if (v.getId() == R.id.pctDetailEnterName || v.getId() == R.id.pctDetailEnterDescription) {
            if (hasFocus) {
                showSoftKeyboard(v);
            } else {
                this.saveViewDataToTaskObject();
                runValidations();
                hideSoftKeyboard();
            }
        }
        if (v.getId() == R.id.pctDetailDateContainer && hasFocus) {
            launchDatePicker();
        } else if (v.getId() == R.id.pctDetailTimeContainer && hasFocus) {
            launchTimePicker();
        } else if (v.getId() == R.id.pctDetailRepeatContainer && hasFocus) {
            launchRepetitionPicker();
        }
    }

    /**
     * Visibility is changed only when it differs from the target, so repeated calls have no
     * further effect.
     */
    private void showLoadingView() {
        if (_pctLoadingView != null && _pctLoadingView.getVisibility() != View.VISIBLE) {
            _pctLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (_pctLoadingView != null && _pctLoadingView.getVisibility() == View.VISIBLE) {
            _pctLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The host is notified, and the success toast shown, only when the target fragment implements
     * IToDoHost. The pop or deferral below happens either way.
     */
    private void taskSubmissionSuccessful() {
        Fragment dataHost = getTargetFragment();
        if (dataHost != null) {
            if (dataHost instanceof IToDoHost) {
                ((IToDoHost) dataHost).onResult(ToDoShared.ToDoHostType.PATIENT_CREATED_TASK, ToDoShared.ToDoHostResultType.OK, null);
                if (getActivity() != null) {
                    ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_create_success, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // If the fragment can't pop itself now, defer it to onResume.
        if (shouldWebserviceCallbackWaitNow()) {
            // onResume reads this flag and performs the pop once the fragment is resumed.
            _data.setWebserviceSuccessful(true);
        } else {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * True while the fragment is being removed, has saved its state, is detached or is not added.
     * FragmentManager rejects back-stack operations after state has been saved, so in these states
     * the result is handled later.
     */
    private boolean shouldWebserviceCallbackWaitNow() {
        return isRemoving() || isStateSaved() || isDetached() || !isAdded();
    }

    /**
     * The failure toast needs an activity. The button is re-enabled only while the fragment is
     * attached and has not saved its state.
     */
    private void taskSubmissionError() {
        if (getActivity() != null) {
            ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_create_submit_fail, Toast.LENGTH_LONG).show();
        }
        // Only re-enable the submit button while the fragment is in a usable state.
        if (!shouldWebserviceCallbackWaitNow()) {
            _pctSubmitButton.setEnabled(true);
        }
    }

    /**
     * The click listener is removed and the button disabled at once so a second tap can't
     * resubmit; 200 ms later the listener is restored, so later enables work again.
     */
    private void disableSubmitButton() {
        if(_pctSubmitButton != null) {
            _pctSubmitButton.setOnClickListener(null);
            _pctSubmitButton.setEnabled(false);
            // new Handler() binds to the calling thread's Looper. Every caller here runs in a UI
            // callback, so the restore runs on the main thread. It restores only the listener;
            // enabling comes from runValidations or the TextWatcher.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    _pctSubmitButton.setOnClickListener(PatientCreatedTaskEditorFragment.this);
                }
            }, 200);
        }
    }

    /**
     * Hides the keyboard for whichever view currently has focus in the activity. When nothing has
     * focus it does nothing.
     */
    private void hideSoftKeyboard() {
        if (getActivity() == null) {
            return;
        }

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void showSoftKeyboard(final View view) {
        if (view != null) {
            // The request is posted to the view's queue and made 500 ms after focus, with
            // SHOW_IMPLICIT.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }

    /**
     * Checks the task's title, not the field. Callers copy the field into the task first, so both
     * agree.
     */
    private void runValidations() {
        if (!StringUtils.isNullOrWhiteSpace(_data.getTask().getTitle())) {
            _pctSubmitButton.setEnabled(true);
        } else {
            disableSubmitButton();
        }
    }

    private void showTimeSummary() {
        if((_data.getTask().getFrequencyInfo() != null)) {
            // The due time is stored as seconds since midnight and shown in short hour-and-minute
            // form. The summary is skipped without a FrequencyInfo.
            _pctTimeSummary.setText(DateUtil.getDateString(ToDoUtil.getDateFromSeconds(_data.getTask().getFrequencyInfo().getDueTimeInSeconds()), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
        _pctTimeContainer.setContentDescription(_pctTimeLabel.getText().toString() + _pctTimeSummary.getText().toString());
        }
    }

    private void showDateSummary() {
        if (_data.getTask().getStartInstant() != null) {
            // The stored UTC-midnight date is converted back to the same calendar date in the
            // display zone before formatting, so the shown day matches the day picked.
            _pctDateSummary.setText(DateUtil.getDateString(convertStartInstantFromUTCToLocal(_data.getTask().getStartInstant()), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR, getSuitableTimeZone()));
            _pctDateContainer.setContentDescription(_pctDateLabel.getText().toString() + _pctDateSummary.getText().toString());
        }
    }

    private void launchTimePicker() {
        final TimePickerFragment.AllowedTimeType defaultAllowedType = TimePickerFragment.AllowedTimeType.All;
        TimePickerFragment.AllowedTimeType finalAllowedType;
        Calendar result = Calendar.getInstance(getSuitableTimeZone());
        // result becomes midnight today in the display zone. The converted start date is also
        // local midnight, so the two are equal only when the task starts today.
        DateUtil.stripTimeFromCalendar(result);
        // If the StartInstant is today, then future only due times should be set on the picker.
        if (convertStartInstantFromUTCToLocal(_data.getTask().getStartInstant()).equals(result.getTime())) {
            finalAllowedType = TimePickerFragment.AllowedTimeType.FUTURE;
        } else {
            finalAllowedType = defaultAllowedType;
        }

        // Splits seconds of the day into hour and minute. For 34200 seconds the hour is 34200 /
        // 3600 = 9 and the minute is (34200 % 3600) / 60 = 30, which is 09:30.
        int startInstantHour = (int)_data.getTask().getFrequencyInfo().getDueTimeInSeconds() / 3600;
        int startInstantMinute = ((int)_data.getTask().getFrequencyInfo().getDueTimeInSeconds() % 3600) / 60;

        TimePickerFragment instance = TimePickerFragment.getInstance(startInstantHour, startInstantMinute, finalAllowedType, getSuitableTimeZone());
        // The time picker reports to this fragment through setListener, not through a target
        // fragment.
        instance.setAcceptButton(getString(R.string.wp_generic_ok)).setRejectButton(this.getResources().getString(R.string.wp_todo_personalize_timepicker_cancel)).setListener(this);
        instance.show(getFragmentManager(), TAG_FRAGMENT_TIMEPICKER);
    }

    private void launchDatePicker() {
        // Dates are always limited to the future, whatever the current start date is.
        final DatePickerFragment.AllowedDateType finalAllowedType = DatePickerFragment.AllowedDateType.Future;

        Calendar startInstantCal = Calendar.getInstance(getSuitableTimeZone());
        startInstantCal.setTime(convertStartInstantFromUTCToLocal(_data.getTask().getStartInstant()));

        DatePickerFragment instance = new DatePickerFragment(startInstantCal.get(Calendar.YEAR), startInstantCal.get(Calendar.MONTH), startInstantCal.get(Calendar.DAY_OF_MONTH),
                finalAllowedType, getSuitableTimeZone());
        instance.setRejectButton(getString(R.string.wp_generic_cancel));
        // The date picker gets this fragment as its target, and onDatePicked is this fragment's
        // implementation of its listener interface.
        instance.setTargetFragment(this, 0);
        instance.show(getFragmentManager(), TAG_FRAGMENT_DATEPICKER);
    }

    private void launchRepetitionPicker() {
        // Opens only when the task has a FrequencyInfo. It is seeded with the current cycle length
        // and one-time flag.
        if(_data.getTask().getFrequencyInfo() != null) {
            int startCycleLength = _data.getTask().getFrequencyInfo().getCycleLength();
            boolean startIsOnceTask = _data.getTask().isOnceTask();
            PatientCreatedTaskRepetitionFragment instance = PatientCreatedTaskRepetitionFragment.getInstance(startCycleLength, startIsOnceTask);
            instance.setTargetFragment(this, 0);
            instance.show(getFragmentManager(), TAG_FRAGMENT_REPETITIONPICKER);
        }

    }

    /**
     * Returns null when there are no arguments or the key is absent. onClick treats that as a
     * reason to ignore the click.
     */
    private PatientContext getPatientContext() {
        Bundle arguments = this.getArguments();
        if (arguments != null && arguments.containsKey("ToDo_PatientContext")) {
            return arguments.getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    private TimeZone getSuitableTimeZone() {
        if (_notificationTimeZone != null && _notificationTimeZone.getTimeZone() != null) {
            // The patient's notification zone wins when it holds a TimeZone; every date conversion
            // and picker in this fragment uses this result.
            return _notificationTimeZone.getTimeZone();
        }
        // Fall back to the device time zone.
        else {
            return TimeZone.getDefault();
        }
    }

    /* Keeps the calendar date of the local start instant and expresses it at midnight in UTC. */
    private Date convertStartInstantFromLocalToUTC(Date date) {
        return convertStartInstantBetweenTimeZones(date, getSuitableTimeZone(), UTC_TIMEZONE);
    }

    /* Conversely, to support UI, we have to convert mStartInstant from UTC back to our time zone. */
    private Date convertStartInstantFromUTCToLocal(Date date) {
        return convertStartInstantBetweenTimeZones(date, UTC_TIMEZONE, getSuitableTimeZone());
    }

    /**
     * Reads the calendar date in the first zone and rebuilds it at midnight in the second. In a
     * zone five hours behind UTC, at 22:00 local on day D, the instant falls on day D+1 in UTC.
     * Reading it in the local zone yields day D, so the result is day D at 00:00 UTC. The reverse
     * call recovers day D at local midnight.
     */
    private Date convertStartInstantBetweenTimeZones(Date date, TimeZone timeZoneOriginal, TimeZone newTimeZone) {
        Calendar originalInstantCal = Calendar.getInstance(timeZoneOriginal);
        originalInstantCal.setTime(date);
        // Clear times before copying date
        DateUtil.stripTimeFromCalendar(originalInstantCal);

        Calendar startInstant = Calendar.getInstance(newTimeZone);
        DateUtil.stripTimeFromCalendar(startInstant);
        // set(year, month, day) leaves the hour and minute fields cleared by the strip above, so
        // the result is exactly midnight.
        startInstant.set(originalInstantCal.get(Calendar.YEAR),
                originalInstantCal.get(Calendar.MONTH),
                originalInstantCal.get(Calendar.DAY_OF_MONTH));

        return startInstant.getTime();
    }

    @Override
    public boolean onTimePicked(TimePickerFragment dialog, int hourOfDay, int minute) {
        // Negative values leave the due time unchanged, but the summary is still refreshed. For
        // 14:45 the stored value is 14 * 3600 + 45 * 60 = 53100.
        if (hourOfDay >= 0 && minute >= 0) {
            int secondsOfDay = (hourOfDay * 3600) + (minute * 60);
            _data.getTask().getFrequencyInfo().setDueTimeInSeconds(secondsOfDay);
        }
        showTimeSummary();
        return true;
    }

    /**
     * Dismissal needs no action; the task keeps its previous due time.
     */
    @Override
    public void onTimeDismissed(boolean userCancelledPicker) {

    }

    @Override
    public void onRepetitionAccept(int cycleLength, boolean isOnceTask) {
        // Stores the choice and then redraws the summary from the updated task.
        saveRepetitionToTaskObject(cycleLength, isOnceTask);
        updateRepeatSummary();
    }

    /**
     * A cancelled repetition dialog leaves the task untouched.
     */
    @Override
    public void onRepetitionCancel(int cycleLength, boolean isOnceTask) {

    }

    @Override
    public boolean onDatePicked(DatePickerFragment dialog, int year, int month, int day) {
        // The block is skipped only when year, month and day are all -1.
        if (year != -1 || month != -1 || day != -1) {
            Calendar calendar = Calendar.getInstance(getSuitableTimeZone());
            DateUtil.stripTimeFromCalendar(calendar);
            // Builds the picked date at the current due time in the display zone. The stripped
            // calendar keeps its seconds at zero.
            calendar.set(year, month, day, (_data.getTask().getFrequencyInfo().getDueTimeInSeconds() / 3600), ((int) _data.getTask().getFrequencyInfo().getDueTimeInSeconds() % 3600) / 60);
            Calendar instant = Calendar.getInstance(getSuitableTimeZone());

            // If choosing today, default to next hour if current time is already past the previously selected due time
            if (calendar.getTime().before(instant.getTime())) {
                instant.add(Calendar.HOUR_OF_DAY, 1);
                _data.getTask().getFrequencyInfo().setDueTimeInSeconds((instant.get(Calendar.HOUR_OF_DAY) * 3600) + (instant.get(Calendar.MINUTE) * 60));
            }

            // Only the calendar date is kept, stored as midnight UTC. The hour and minute set
            // above affect the past-time check, not the stored start.
            _data.getTask().setStartInstant(convertStartInstantFromLocalToUTC(calendar.getTime()));

            showDateSummary();
            showTimeSummary();
        }
        return true;
    }

    /**
     * Dismissal leaves the start date as it was.
     */
    @Override
    public void onDateDismissed() {

    }
}
