package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.todo.R;

import java.text.NumberFormat;

/**
 * A dialog fragment which offers a repetition interval for a PCT Task.
 * It combines a NumberPicker with a NumberPicker wheel.
 * The days option has one to thirty, and the weeks option has one to four.
 */
public class PatientCreatedTaskRepetitionFragment extends DialogFragment implements DialogInterface.OnClickListener  {

    /**
     * The same keys serve the creation arguments and the saved state, so restoreFromBundle can
     * read either bundle.
     */
    private static final String KEY_SPINNER_QUANTITY = "RepetitionDialog.Quantity";
    private static final String KEY_TASK_IS_ONCE = "RepetitionDialog.Once";

    private static final int MAX_DAYS = 30;
    private static final int MAX_WEEKS = 4;

    /**
     * These lists are static and shared by all instances. Every onCreate rewrites them before
     * initializeList reads them.
     */
    private static final String[] NUMBER_LIST_LOCALIZED_DAYS = new String[MAX_DAYS];
    /**
     * Placeholder labels. onCreate replaces them with resource strings when resources are
     * available. The indexes match RepetitionMode values.
     */
    private static final String[] UNIT_LIST_SINGULAR = new String[]{"Once", "Day", "Week"};
    private static final String[] UNIT_LIST_PLURAL = new String[]{"Once", "Days", "Weeks"};
    /**
     * A one-item list for the disabled number wheel in ONCE mode. It matches a range of 0..0.
     */
    private static final String[] BLANK_LIST = new String[] {" "};

    private NumberPicker _pctListNumberSpinner;
    private NumberPicker _pctListUnitSpinner;
    private int _cycleLengthInDays;
    private boolean _isOnceTask;

    /**
     * Formats the day numbers for the current locale.
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * @param cycleLengthInDays The initial length of the repetition cycle in days.
     * @param isOnceTask If true, the initial interval is one time only.
     *                   Otherwise it's a recurring task, and we set the initial quantity from the arg.
     * @return an instance of this class.
     */
    public static PatientCreatedTaskRepetitionFragment getInstance(int cycleLengthInDays, boolean isOnceTask) {
        PatientCreatedTaskRepetitionFragment dialog = new PatientCreatedTaskRepetitionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SPINNER_QUANTITY, cycleLengthInDays);
        args.putBoolean(KEY_TASK_IS_ONCE, isOnceTask);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater factory = getActivity().getLayoutInflater();
        final View dialogView = factory.inflate(R.layout.wp_pct_repetition, null);

        _pctListNumberSpinner = dialogView.findViewById(R.id.pctDetailNumberSpinner);
        _pctListUnitSpinner = dialogView.findViewById(R.id.pctDetailUnitSpinner);
        initializeList();
        updateViewWithData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.wp_generic_ok, this);
        builder.setNegativeButton(R.string.wp_todo_personalize_timepicker_cancel, this);
        builder.setOnDismissListener(this);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the creation arguments. This runs before onCreateDialog, so the
        // fields are set before the wheels are built.
        setInitialQuantity(savedInstanceState);
        // Wheel index i shows the number i + 1. For example, index 0 shows "1" and index 29 shows
        // "30".
        for (int i = 1; i <= NUMBER_LIST_LOCALIZED_DAYS.length; i++) {
            NUMBER_LIST_LOCALIZED_DAYS[i -1] = numberFormat.format(i);
        }

        if (getContext().getResources() != null) {
            UNIT_LIST_SINGULAR[RepetitionMode.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            UNIT_LIST_PLURAL[RepetitionMode.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);

            // Quantity 1 gives the singular form and 2 gives the plural form of each unit label.
            UNIT_LIST_SINGULAR[RepetitionMode.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 1);
            UNIT_LIST_PLURAL[RepetitionMode.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 2);

            UNIT_LIST_SINGULAR[RepetitionMode.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 1);
            UNIT_LIST_PLURAL[RepetitionMode.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These fields are kept current because every wheel change runs setDaysFromView.
        outState.putInt(KEY_SPINNER_QUANTITY, _cycleLengthInDays);
        outState.putBoolean(KEY_TASK_IS_ONCE, _isOnceTask);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons read the wheels back first, so the listener gets the values currently
        // shown.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            setDaysFromView();
            if (getListener() != null) {
                getListener().onRepetitionAccept(_cycleLengthInDays, _isOnceTask);
            }
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            setDaysFromView();
            if (getListener() != null) {
                getListener().onRepetitionCancel(_cycleLengthInDays, _isOnceTask);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog is also dismissed after a button press, so the listener can get
        // onRepetitionCancel after onRepetitionAccept.
        super.onDismiss(dialog);
        if (getListener() != null) {
            setDaysFromView();
            getListener().onRepetitionCancel(_cycleLengthInDays, _isOnceTask);
        }
    }

    private void setInitialQuantity(Bundle savedInstanceState) {
        if (!restoreFromBundle(savedInstanceState)) {
            restoreFromBundle(getArguments());
        }
    }

    private boolean restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }
        // The quantity key decides whether the bundle counts. The once flag is only read when a
        // quantity is present; otherwise the field keeps its value.
        if (savedInstanceState.containsKey(KEY_SPINNER_QUANTITY)) {
            _cycleLengthInDays = savedInstanceState.getInt(KEY_SPINNER_QUANTITY);
            if (savedInstanceState.containsKey(KEY_TASK_IS_ONCE)) {
                _isOnceTask = savedInstanceState.getBoolean(KEY_TASK_IS_ONCE);
            }
            return true;
        }
        return false;
    }

    private void initializeList() {
        _pctListNumberSpinner.setMinValue(0);
        // The displayed values are set before the maximum. The list must cover every index from
        // the minimum to the maximum.
        _pctListNumberSpinner.setDisplayedValues(NUMBER_LIST_LOCALIZED_DAYS);
        _pctListNumberSpinner.setMaxValue(MAX_DAYS - 1);
        _pctListNumberSpinner.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return NUMBER_LIST_LOCALIZED_DAYS[i];
            }
        });
        _pctListNumberSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                dayRepetitionChanged(newVal);
            }
        });

        _pctListUnitSpinner.setMinValue(0);
        _pctListUnitSpinner.setMaxValue(2);
        _pctListUnitSpinner.setDisplayedValues(UNIT_LIST_SINGULAR);
        _pctListUnitSpinner.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Reads the list currently shown, which dayRepetitionChanged swaps between
                // singular and plural.
                return _pctListUnitSpinner.getDisplayedValues()[i];
            }
        });

        _pctListUnitSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                unitChanged(RepetitionMode.getMode(newVal));
            }
        });
    }

    /**
     * Update the number list and the cycle length when the unit (once, day or week) changes
     *
     * @param newMode The new RepetitionMode (ONCE, DAY, or WEEK).
     */
    private void unitChanged(RepetitionMode newMode) {
        switchNumberList(newMode);
        // switchNumberList resets the number wheel to index 0. The cycle therefore becomes 1 day
        // or 7 days, or once, with singular labels.
        dayRepetitionChanged(_pctListNumberSpinner.getValue());
    }

    /**
     * Update the unit labels and the cycle length when the number of days or weeks changes
     *
     * @param number The number of days or weeks for this repetition.
     */
    private void dayRepetitionChanged(final int number) {
        
        // The number is a zero-based index. Index 0 shows "1" and uses singular labels. Any higher
        // index shows 2 or more and uses plural labels.
        if (number > 0) {
            _pctListUnitSpinner.setDisplayedValues(UNIT_LIST_PLURAL);
        }
        else {
            _pctListUnitSpinner.setDisplayedValues(UNIT_LIST_SINGULAR);
        }
        setDaysFromView();
    }

    /**
     * Sets up the numbers wheel (number items) based on the units wheel (once, day or week).
     *
     * @param newMode The selected RepetitionMode, either ONCE, DAY, or WEEK.
     */
    private void switchNumberList(RepetitionMode newMode) {
        switch (newMode) {
            case ONCE: // only once! No repeats!
                // The maximum shrinks to 0 before the one-item BLANK_LIST goes in, so the range
                // never goes past the list.
                _pctListNumberSpinner.setMaxValue(0);
                _pctListNumberSpinner.setMinValue(0);
                _pctListNumberSpinner.setDisplayedValues(BLANK_LIST);
                _pctListNumberSpinner.setValue(0);
                _pctListNumberSpinner.setEnabled(false);
                break;
            case DAY:
            case WEEK:
                // The list of 30 goes in before the maximum grows to 29, or to 3 for weeks. Weeks
                // reuse the day labels 1..4.
                _pctListNumberSpinner.setDisplayedValues(NUMBER_LIST_LOCALIZED_DAYS);
                _pctListNumberSpinner.setMinValue(0);
                _pctListNumberSpinner.setMaxValue(newMode == RepetitionMode.DAY ? MAX_DAYS - 1 : MAX_WEEKS - 1);
                _pctListNumberSpinner.setValue(0);
                _pctListNumberSpinner.setEnabled(true);
                break;
        }
    }

    /**
     * Set the expected view values (number and unit / day or week) based on the cycle length
     */
    private void updateViewWithData() {
        if (_isOnceTask) {
            _pctListUnitSpinner.setValue(RepetitionMode.ONCE.getValue());
            switchNumberList(RepetitionMode.ONCE);
        }
        else {
            if (_cycleLengthInDays % 7 == 0) { // if evenly divisible by a week, then show by weeks
                // switchNumberList runs first because it resets the value to 0 and sets the range
                // that the following setValue is limited to.
                switchNumberList(RepetitionMode.WEEK);
                // Example: 14 days gives index 1, which shows "2" weeks. The wheels span 1..30
                // days and 7..28 days in weeks.
                _pctListNumberSpinner.setValue((_cycleLengthInDays / 7) - 1); // convert from 14 days to 2 weeks, then offset 0 by one
                _pctListUnitSpinner.setValue(RepetitionMode.WEEK.getValue());
            }
            else { // otherwise show by days
                switchNumberList(RepetitionMode.DAY);
                _pctListNumberSpinner.setValue(_cycleLengthInDays - 1); // offset 0 by one
                _pctListUnitSpinner.setValue(RepetitionMode.DAY.getValue());
            }
        }
        // Setting values in code does not trigger the NumberPicker change listeners. This call
        // updates the labels and fields explicitly.
        dayRepetitionChanged(_pctListNumberSpinner.getValue());
    }

    /**
     * Get the listener as an {@link IPatientCreatedTaskRepetitionListener}
     *
     * @return The listener to the target fragment, or null if there is none
     */
    private IPatientCreatedTaskRepetitionListener getListener() {
        // Callbacks are skipped when the target fragment is missing or does not implement the
        // listener.
        Fragment target = getTargetFragment();
        if (target instanceof IPatientCreatedTaskRepetitionListener) {
            return (IPatientCreatedTaskRepetitionListener) target;
        } else {
            return null;
        }
    }

    /**
     * get the days of the repetition from the views 'unit' and 'number' to set the cycle length for this task
     */
    private void setDaysFromView(){
        setDays(_pctListNumberSpinner.getValue(),_pctListUnitSpinner.getValue());
    }

    /**
     * Called by setDaysFromView to set the days of the repetition based on the given units and number
     * @param number Offset of units (i.e. if number = 1, then its a second unit)
     * @param units What unit of measure we are selecting either Once, day, or week
     */
    private void setDays(int number, int units){
        // Example: DAY with index 4 gives 5 days. WEEK with index 1 gives 14 days. ONCE always
        // gives 1.
        switch (RepetitionMode.getMode(units)) {
            case ONCE: // once! days don't matter here
                _isOnceTask = true;
                // The listener contract promises a length of 1 whenever isOnceTask is true.
                _cycleLengthInDays = 1; // anything
                break;
            case DAY:
                _isOnceTask = false;
                _cycleLengthInDays = number + 1; // plus 1, an offset of zero is one day apart
                break;
            case WEEK:
                _isOnceTask = false;
                _cycleLengthInDays = (number + 1) * 7; // plus 1, an offset of zero is one week (seven days) apart
                break;
        }
    }

    /**
     * Interface for communicating with the PCT UI
     */
    public interface IPatientCreatedTaskRepetitionListener {

        /**
         * This is called when the repetition settings are accepted.
         *
         * @param cycleLengthInDays The length of the task cycle in days. Equal to one if isOnceTask is true.
         * @param isOnceTask If true, this task cycle happens once. Otherwise, it's weekly or daily and has repetitions.
         */
        void onRepetitionAccept(int cycleLengthInDays, boolean isOnceTask);

        /**
         * This is called when the user cancels or dismisses the repetition-settings dialog.
         *
         * @param cycleLengthInDays The length of the task cycle in days. Equal to one if isOnceTask is true.
         * @param isOnceTask If true, this task cycle happens once. Otherwise, it's weekly or daily and has repetitions.
         */
        void onRepetitionCancel(int cycleLengthInDays, boolean isOnceTask);
    }

    /**
     * Internal indication of what mode of repetition we are in.
     */
    private enum RepetitionMode {
        ONCE(0),
        DAY(1),
        WEEK(2);

        private int _value;

        RepetitionMode(int value) {
            _value = value;
        }

        /**
         * Any value other than 0 or 1 maps to WEEK.
         */
        public static RepetitionMode getMode(int value) {
            switch(value) {
                case 0:
                    return ONCE;
                case 1:
                    return DAY;
                default:
                    return WEEK;
            }
        }

        public int getValue() {
            return _value;
        }

    }
}
