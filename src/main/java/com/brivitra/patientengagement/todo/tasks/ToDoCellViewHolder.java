/*
 * Binds one row of a to-do list in a RecyclerView, drawing appointments, health advisories, task
 * instances, medication buckets and groups, future-task links, day headers and footers. The
 * constructor looks up only the child views that the given cell type needs, so many view fields
 * stay null and most helpers check for null before use. setupViewForDisplay is called each time
 * the holder is bound or rebound. It first resets the state that a previous item may have left on
 * the recycled views, then picks a setupCellFor... method by the item's runtime type. Those
 * methods share the secondary, tertiary and quaternary text helpers, the status, button and
 * watermark helpers, and the view fields. Clicks on the row and on the two action buttons go
 * through onClick to the IToDoCellListener, along with the holder's adapter position.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.MutableInt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.FlowsheetRow;
import com.brivitra.patientengagement.todo.models.FutureTasks;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.Order;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.Date;
import java.util.List;

/**
 * One holder class serves every cell type. Which fields are non-null depends on the cell type
 * passed to the constructor, so each setup path touches only the views that its layouts provide.
 */
public class ToDoCellViewHolder extends ToDoBaseCellViewHolder<Object>
        implements View.OnClickListener {
    /**
     * Callback that receives row and button taps. Each method gets the holder's current adapter
     * position, never RecyclerView.NO_POSITION, because onClick filters that value out first.
     */
    interface IToDoCellListener {
        void actionButtonOneClicked(int position);
        void actionButtonTwoClicked(int position);
        void cellRowClicked(int position);
    }
    /**
     * Set only for CELL_HEADER holders, and read only by setupCellForHeader.
     */
    private TextView _dayHeaderText;
    /**
     * Set only for CELL_FOOTER holders, and read only by setupCellForFooter.
     */
    private TextView _dayFooterText;

    private TextView _futureTaskText;
    /**
     * Looked up for the action-none, action-one and status-completed cell types.
     * setupViewForDisplay hides it on every bind, and only the appointment path shows it again.
     */
    private ImageView _appointmentBackground;
    /**
     * Holds the future-tasks container or the status container, depending on the cell type. The
     * status and meds paths toggle its visibility to show or hide the whole status area.
     */
    private View _viewContainer;

    /**
     * The status image, spinner and text are looked up in the constructor only for the two
     * completed cell types. The meds bucket and group paths look up the image and text again at
     * bind time.
     */
    private ImageView _statusImage;
    private ProgressBar _statusImageSpinner;
    private TextView _statusText;

    /**
     * Buttons are looked up only when getActionButtonViews is asked for them. Button one is never
     * requested in the shown constructor branches, so it stays null unless that changes.
     */
    private Button _firstAction;
    private Button _secondAction;
    private TextView _mainText;
    private TextView _progressText;
    private TextView _unitText;
    private TextView _secondText;
    private TextView _thirdText;
    private TextView _fourthText;
    private TextView _fifthText;
    private ImageView _secondTextImage;
    private ImageView _thirdTextImage;
    private TextView _firstActionText;
    private TextView _secondActionText;
    private ImageView _watermarkImage;

    /**
     * The same view as itemView, kept so that row-click registration and clearing have a named
     * target.
     */
    private View _rootView;

    /**
     * Read at click time, not at bind time, so it can be assigned after the view lookups without
     * affecting onClick.
     */
    private IToDoCellListener _listener;
    private PatientContext _patientContext;
    /**
     * Id of the root item view, captured once. onClick compares against it to tell a row tap from
     * a button tap, because the root is registered with the same listener as the buttons.
     */
    private final int ID_VIEW;

    public ToDoCellViewHolder(
            View itemView,
            ToDoRecycleAdapter.ToDoViewCellTypes cellType,
            IToDoCellListener listener,
            PatientContext patientContext) {
        super(itemView);
        ID_VIEW = itemView.getId();
        _rootView = itemView;

        // Each cell type loads its own subset of views. Any field a branch skips stays null, and
        // helpers such as hideView and setOnClickListenerForView depend on those null checks.
        switch (cellType) {
            case CELL_ACTION_NONE:
                getTaskDetailViews(itemView);
                _appointmentBackground = (ImageView) itemView.findViewById(R.id.wp_task_appointment_background);

                break;
            case CELL_ACTION_ONE:
                _appointmentBackground = (ImageView) itemView.findViewById(R.id.wp_task_appointment_background);
                getTaskDetailViews(itemView);
                getActionButtonViews(itemView, false, true);
                break;
            case CELL_ACTION_TWO:
                getTaskDetailViews(itemView);
                getActionButtonViews(itemView, true, true);
                break;
            case CELL_ACTION_PROGRESS:
                getTaskDetailViews(itemView);
                getProgressDetailViews(itemView);
                break;
            case CELL_FUTURE:
                _viewContainer = itemView.findViewById(R.id.futureTasksContainer);
                _futureTaskText = (TextView) itemView.findViewById(R.id.futureTaskText);
                break;
            case CELL_HEADER:
                _dayHeaderText = (TextView) itemView.findViewById(R.id.wp_header_text);
                break;
            case CELL_FOOTER:
                _dayFooterText = (TextView) itemView.findViewById(R.id.wp_footer_text);
                break;
            case CELL_MEDS_BUCKET:
                _viewContainer = itemView.findViewById(R.id.statusViewContainer);
                getTaskDetailViews(itemView);
                break;
            case CELL_STATUS_COMPLETED:
                _appointmentBackground = (ImageView) itemView.findViewById(R.id.wp_task_appointment_background);
                _statusImage = (ImageView) itemView.findViewById(R.id.statusImage);
                _statusImageSpinner = (ProgressBar) itemView.findViewById(R.id.statusImageSpinner);
                _statusText = (TextView) itemView.findViewById(R.id.statusText);
                _viewContainer =  itemView.findViewById(R.id.statusViewContainer);
                getTaskDetailViews(itemView);
                getActionButtonViews(itemView, false, true);
                break;
            case CELL_ACTION_PROGRESS_COMPLETED:
                _statusImage = (ImageView) itemView.findViewById(R.id.statusImage);
                _statusImageSpinner = (ProgressBar) itemView.findViewById(R.id.statusImageSpinner);
                _statusText = (TextView) itemView.findViewById(R.id.statusText);
                _viewContainer =  itemView.findViewById(R.id.statusViewContainer);
                getTaskDetailViews(itemView);
                getProgressDetailViews(itemView);
                break;
        }

        _listener = listener;
        _patientContext = patientContext;

    }

    /**
     * Registers this holder as the click handler. A null view is skipped, so cell types whose
     * layout lacks a view do not fail.
     */
    private void setOnClickListenerForView(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Loads the text rows, the row icons and the watermark shared by most task-like cell types.
     * findViewById returns null for ids that the inflated layout does not contain.
     */
    private void getTaskDetailViews(View itemView) {
        _mainText = (TextView) itemView.findViewById(R.id.mainText);
        _secondText = (TextView) itemView.findViewById(R.id.secondText);
        _thirdText = (TextView) itemView.findViewById(R.id.thirdText);
        _fourthText = (TextView) itemView.findViewById(R.id.fourthText);
        _fifthText = (TextView) itemView.findViewById(R.id.fifthText);
        _secondTextImage = (ImageView) itemView.findViewById(R.id.secondTextImage);
        _thirdTextImage = (ImageView) itemView.findViewById(R.id.thirdTextImage);
        _watermarkImage = (ImageView) itemView.findViewById(R.id.watermarkImageView);
    }

    /**
     * Retrieves the UI fields relating to the progress of a progress task.
     * @param itemView the view holding the progress fields
     */
    private void getProgressDetailViews(View itemView) {
        _progressText = (TextView) itemView.findViewById(R.id.progressText);
        _unitText = (TextView) itemView.findViewById(R.id.unitText);
    }

    /**
     * Loads a button and its separate label TextView, and wires the button to onClick. Each flag
     * controls one button, so a false flag leaves that pair null.
     */
    private void getActionButtonViews(View itemView, boolean showButtonOne, boolean showButtonTwo) {
        if (showButtonOne) {
            _firstAction = (Button) (itemView.findViewById(R.id.firstActionButton));
            setOnClickListenerForView(_firstAction);
            _firstActionText = (TextView) itemView.findViewById(R.id.firstActionLabel);
        }
        if (showButtonTwo) {
            _secondAction = (Button) (itemView.findViewById(R.id.secondActionButton));
            setOnClickListenerForView(_secondAction);
            _secondActionText = (TextView) itemView.findViewById(R.id.secondActionLabel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupViewForDisplay(Object item, ToDoTasks toDoTasks) {
        // A null item leaves the views as they were from the previous binding.
        if (item == null) {
            return;
        }

        // Clearing the listener alone would leave the root clickable, because on Android setting a
        // non-null click listener also makes the view clickable. Both calls are needed before the
        // type branches below decide whether this item re-registers.
        _rootView.setOnClickListener(null);
        _rootView.setClickable(false);
        // Recycled holders can carry the greyed colors from an unactionable task or the hidden
        // views from an earlier item. These defaults restore the base look before any
        // type-specific setup runs.
        if (_mainText != null) {
            _mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        }
        if (_secondText != null) {
            _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        }
        if (_thirdText != null) {
            _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        }
        if (_fifthText != null) {
            _fifthText.setVisibility(View.GONE);
        }
        if (_appointmentBackground != null) {
            _appointmentBackground.setVisibility(View.GONE);
        }
        if (_secondTextImage != null) {
            _secondTextImage.setVisibility(View.GONE);
        }
        if (_thirdTextImage != null) {
            _thirdTextImage.setVisibility(View.GONE);
        }


        // Only some item types accept row taps: appointments, health advisories, future tasks and
        // meds buckets always do. Task instances do only in the cases checked below. Orders,
        // headers, footers and meds groups keep the root unclickable.
        if (item instanceof Appointment) {
            setOnClickListenerForView(_rootView);
            setupCellForAppointment((Appointment)item);
        } else if (item instanceof HealthAdvisory) {
            setOnClickListenerForView(_rootView);
            setupCellForHealthAdvisory((HealthAdvisory)item);
        } else if (item instanceof Order) {
            setupCellForOrder((Order)item);
        } else if (item instanceof TaskInstance) {
            TaskInstance taskInstance = (TaskInstance)item;
            setupCellForTask(taskInstance);

            // An actionable education or questionnaire task is always tappable. An actionable
            // flowsheet task is tappable only when the patient's organization exists and reports
            // the patient-entered flowsheet feature. All other task instances leave the row inert.
            if (taskInstance.isActionable() && (taskInstance.getTaskInfo().getDocTypeEnum() == Task.TaskDocType.EDUCATION || taskInstance.getTaskInfo().getDocTypeEnum() == Task.TaskDocType.QUESTIONNAIRE)) {
                setOnClickListenerForView(_rootView);
            } else if (taskInstance.getTaskInfo().getDocTypeEnum() == Task.TaskDocType.FLOWSHEET &&
                    taskInstance.isActionable() && _patientContext.getOrganization() != null &&
                    _patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ENTERED_FLOWSHEETS)) {
                setOnClickListenerForView(_rootView);
            }
        } else if (item instanceof FutureTasks) {
            setOnClickListenerForView(_rootView);
            setupCellForFutureTasks((FutureTasks) item);
        } else if (item instanceof ToDoListHeaderCell) {
            setupCellForHeader((ToDoListHeaderCell) item);
        } else if (item instanceof ToDoListFooterCell) {
            setupCellForFooter((ToDoListFooterCell) item);
        } else if (item instanceof MedsBucketTask) {
            setOnClickListenerForView(_rootView);
            setupCellForMedsBucket((MedsBucketTask) item);
        } else if (item instanceof MedsGroupTask) {
            setupCellForMedsGroup((MedsGroupTask) item);
        }
    }

    /**
     * Requires a holder whose cell type looked up the appointment background: action-none,
     * action-one or status-completed. The background is used without a null check at the end of
     * this method.
     */
    private void setupCellForAppointment(Appointment appt) {
        setCellVisualIndicator(false);
        // Passing a zero image clears any watermark left by a previous item, because
        // setupWatermarkImage sets a null drawable for zero.
        setupWatermarkImage(0, 0);
        _mainText.setText(ToDoUtil.getTaskDisplayName(appt, itemView.getContext(), _patientContext));
        _mainText.setVisibility(View.VISIBLE);

        CharSequence time = ToDoUtil.AppointmentDisplayManager.getTimeTextForFutureAppointment(itemView.getContext(), appt);
        // When arrival-time display applies, the base time text is replaced or wrapped. Surgery or
        // TBD shows the TBD string. Arrival-only shows a join-time string for telemedicine and an
        // arrival-time string otherwise. Anything else is wrapped as a start time. Otherwise the
        // base time text is used unchanged.
        if (ToDoUtil.AppointmentDisplayManager.shouldDisplayArrivalTime(appt)) {
            if (appt.isSurgery() || appt.isTimeTbd()) {
                time = itemView.getContext().getString(R.string.wp_futureappointment_time_tbd);
            } else if (appt.isShowOnlyArrivalTime()) {
                if (appt.isTelemedicine()) {
                    time = itemView.getContext().getString(R.string.wp_futureappointment_show_join_time, time);
                } else {
                    time = itemView.getContext().getString(R.string.wp_futureappointment_show_arrival_time, time);
                }
            } else {
                time = itemView.getContext().getString(R.string.wp_futureappointment_show_start_time, time);
            }
        }
        setupSecondaryText(time, false, false, false);
        CharSequence additionalInfo = ToDoUtil.AppointmentDisplayManager.getTertiaryText(_patientContext, appt);
        setupTertiaryText(additionalInfo, false, false);

        // The background starts with the light tint. The COMPLETED branch replaces it with the
        // green tint before it is applied below.
        Drawable appointmentBackgroundDrawable = itemView.getContext().getDrawable(R.drawable.wp_companion_appointment_background);
        Drawable tintedBackgroundDrawable = ToDoUtil.UIUtil.makeTintedDrawable(appointmentBackgroundDrawable, itemView.getContext().getResources().getColor(R.color.wp_todo_watermark_lighttintcolor));

        int icon;
        int color;

        switch (appt.getECheckInStatus()) {
            // Both not-started and in-progress statuses offer the check-in action on button two,
            // with a positive color and an empty label. An e-visit gets the questionnaire icon
            // instead of the online check-in icon.
            case IN_PROGRESS:
            case NOT_STARTED:
                color = R.color.wp_button_positive;

                if (appt.isEVisit()) {
                    icon = R.drawable.wp_icon_questionnaire;
                } else {
                    icon = R.drawable.wp_icon_check_in_online;
                }

                setupButtonWithIcon(_secondAction, icon, "", color);

                if (_secondAction != null) {
                    _secondAction.setContentDescription(itemView.getContext().getString(R.string.wp_todo_appointment_echeckin));
                }
                break;

            // A completed check-in has no action. The status area shows the completed icon without
            // text, and the row background is painted with the completed color. This overrides the
            // background set by setCellVisualIndicator at the top of the method.
            case COMPLETED:
                hideView(_secondAction);
                tintedBackgroundDrawable = ToDoUtil.UIUtil.makeTintedDrawable(appointmentBackgroundDrawable, itemView.getContext().getResources().getColor(R.color.wp_todo_appointment_greentintcolor));
                configureStatusWithImage(R.drawable.wp_icon_completed_task, R.color.wp_Clear, "", R.color.wp_button_positive, R.color.wp_todo_completed_task_color, false);
                break;

            // Any other check-in status shows neither a status icon nor a spinner nor an action.
            default:
                hideView(_statusImage);
                hideView(_statusImageSpinner);
                hideView(_secondAction);
                break;

        }

        _appointmentBackground.setImageDrawable(tintedBackgroundDrawable);
        _appointmentBackground.setVisibility(View.VISIBLE);
        // Appointments never use the separate button labels, so both are hidden to clear any label
        // left by a health advisory bound earlier.
        hideView(_firstActionText);
        hideView(_secondActionText);
    }

    private void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * A zero argument means "leave unchanged" for the image, tint, text color and background
     * color. For example, a backgroundColor of 0 keeps the row background set earlier, and an
     * imageId of 0 leaves the status image's visibility untouched. shouldSpin swaps the image for
     * the progress spinner, for instance while a status change is being saved.
     */
    private void configureStatusWithImage(int imageId, int tintColor, String statusText, int statusTextColor, int backgroundColor, boolean shouldSpin) {
        if (_viewContainer != null) {
            _viewContainer.setVisibility(View.VISIBLE);
        }
        if (backgroundColor != 0) {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(backgroundColor));
        }
        if (_statusImage != null) {
            if (imageId != 0) {
                if (tintColor != 0) {
                    Drawable colorizedImage = itemView.getContext().getDrawable(imageId);
                    UiUtil.colorifyDrawable(colorizedImage, itemView.getContext().getResources().getColor(tintColor));
                    _statusImage.setImageDrawable(colorizedImage);
                } else {
                    _statusImage.setImageResource(imageId);
                }
                // Only the completed and not-done icons get accessibility text. Other icons keep
                // whatever content description the view already had.
                if (imageId == R.drawable.wp_icon_completed_task) {
                    _statusImage.setContentDescription(itemView.getContext().getString(R.string.wp_todo_task_done));
                } else if (imageId == R.drawable.wp_icon_not_done) {
                    _statusImage.setContentDescription(itemView.getContext().getString(R.string.wp_todo_task_not_done));
                }

                _statusImage.setVisibility(shouldSpin ? View.GONE : View.VISIBLE);
            }
        }
        if (_statusImageSpinner != null) {
            _statusImageSpinner.setVisibility(shouldSpin ? View.VISIBLE : View.GONE);
        }
        // Status text is shown only when it is non-blank. An empty string, as the appointment path
        // passes, hides the text view.
        if (_statusText != null && !StringUtils.isNullOrWhiteSpace(statusText)) {
            _statusText.setText(statusText);
            if (statusTextColor != 0) {
                _statusText.setTextColor(itemView.getContext().getResources().getColor(statusTextColor));
            }
            _statusText.setVisibility(View.VISIBLE);
        } else {
            hideView(_statusText);
        }
    }

    /**
     * Every shown caller passes false, which restores the normal row background. This undoes any
     * status color that configureStatusWithImage painted on this recycled view during an earlier
     * binding.
     */
    private void setCellVisualIndicator(boolean shouldHighlight) {
        if (shouldHighlight) {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_VeryLightGrey));
        } else {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_coloritembackground_light));
        }
    }

    /**
     * Sets up the cell for display if it is a Health Advisory.
     * @param healthAdvisory The health advisory.
     */
    private void setupCellForHealthAdvisory(HealthAdvisory healthAdvisory) {
        boolean showSecondAction = false;
        boolean showFirstAction = false;
        setCellVisualIndicator(false);
        // Pending updates and scheduled advisories are treated as handled, so they get the green
        // watermark. Other advisories get the light one.
        if (healthAdvisory.getStatus() == HealthAdvisory.Status.PENDING || healthAdvisory.isScheduled()) {
            setupWatermarkImage(R.color.wp_todo_watermark_greentintcolor, R.drawable.health_advisory_task_watermark);
        } else  {
            setupWatermarkImage(R.color.wp_todo_watermark_lighttintcolor, R.drawable.health_advisory_task_watermark);
        }
        _mainText.setText(ToDoUtil.getTaskDisplayName(healthAdvisory, itemView.getContext(), _patientContext));
        String text;
        // The secondary line is checked in this order: scheduled, pending, then the due-type
        // statuses. A scheduled advisory therefore shows its appointment date even if its status
        // is also pending. Statuses outside these checks get an empty string, which hides the
        // line.
        if (healthAdvisory.isScheduled()) {
            text = itemView.getContext().getString(
                    R.string.wp_todo_healthAdvisory_scheduled_appointment_for,
                    DateUtil.getDateString(healthAdvisory.getScheduledAppointmentDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        } else if (healthAdvisory.getStatus() == HealthAdvisory.Status.PENDING) {
            text = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_pending_update);
        } else if (healthAdvisory.getStatus() == HealthAdvisory.Status.DUE_SOON
                || healthAdvisory.getStatus() == HealthAdvisory.Status.DUE
                || healthAdvisory.getStatus() == HealthAdvisory.Status.OVERDUE
                || healthAdvisory.getStatus() == HealthAdvisory.Status.POSTPONED) {
            // getDisplayStrings fills these builders. Only the category text is used, so the
            // status text, color and last builder are discarded.
            StringBuilder categoryText = new StringBuilder();
            StringBuilder statusText = new StringBuilder();
            MutableInt color = new MutableInt(R.color.wp_HealthAdvisory_Unknown);
            ToDoUtil.getDisplayStrings(healthAdvisory, itemView.getContext(), categoryText, statusText, color, new StringBuilder());
            text = categoryText.toString();
        } else {
            text = "";
        }


        // Overdue styling applies when the advisory is overdue, due soon, or has a past effective
        // date, and no update is pending. A postponed date takes precedence over the due date for
        // the past-date check. For example, a DUE advisory whose postponed date was yesterday is
        // styled as overdue, unless its update info reports a pending update.
        boolean showOverdue =
                (healthAdvisory.getStatus() == HealthAdvisory.Status.OVERDUE
                || DateUtil.isDateInPast(healthAdvisory.getPostponedDate() != null ? healthAdvisory.getPostponedDate() : healthAdvisory.getDueDate())
                || healthAdvisory.getStatus() == HealthAdvisory.Status.DUE_SOON) &&
                (healthAdvisory.getUpdateInfo() == null || !healthAdvisory.getUpdateInfo().isUpdatePending());
        // A scheduled advisory also passes showColoredText, which setupSecondaryText checks before
        // overdue formatting. Scheduled rows therefore always show plain dark text with no warning
        // icon.
        setupSecondaryText(text, showOverdue, true, healthAdvisory.isScheduled());

        String thirdText;
        // For pending advisories the third line shows the date the update was entered. This reads
        // getUpdateInfo without a null check, so a pending status is expected to come with update
        // info.
        if (healthAdvisory.getStatus() == HealthAdvisory.Status.PENDING) {
            thirdText = itemView.getContext().getString(
                    R.string.wp_todo_healthAdvisory_last_submitted, DateUtil.getDateString(healthAdvisory.getUpdateInfo().getEnteredDateISO(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        } else {
            thirdText = ToDoUtil.getLastDoneText(healthAdvisory, itemView.getContext());
        }

        // A null last-done text becomes an empty string, which hides the third line.
        setupTertiaryText(thirdText == null ? "" : thirdText, false, false);

        if (healthAdvisory.getStatus() == HealthAdvisory.Status.PENDING || healthAdvisory.isScheduled()) {
            // Pending and scheduled advisories borrow the generic task's COMPLETED icon, text and
            // colors, so they look like a finished task.
            Task.TaskStatus pendingStatus = Task.TaskStatus.COMPLETED;
            configureStatusWithImage(TaskInstance.getStatusIcon(Task.TaskDocType.GENERIC, pendingStatus), R.color.wp_Clear, TaskInstance.getStatusText(itemView.getContext(),Task.TaskDocType.GENERIC, pendingStatus), TaskInstance.getStatusTextColor(pendingStatus), TaskInstance.getStatusColor(pendingStatus), false);

        }

        // Scheduling takes button two when it is available. The mark-complete action below then
        // moves to button one so that both can show side by side.
        if (healthAdvisory.checkIfCanScheduleAppointment(_patientContext)) {
            showSecondAction = true;
            setupButtonWithIcon(_secondAction, R.drawable.wp_icon_hm_schedule_appointment, null, R.color.wp_button_hm_appointment);
            _secondActionText.setVisibility(View.VISIBLE);
            _secondActionText.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_schedule_button_title));
            _secondActionText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_hm_appointment));
            _secondAction.setContentDescription(itemView.getContext().getString(R.string.wp_todo_hm_schedule_appt_accessibility));
        }

        // Mark-complete requires all of the following: update info that allows it, a status that
        // is not pending, an actionable advisory, the immunization security right, and no
        // scheduled appointment.
        if (healthAdvisory.getUpdateInfo() != null && healthAdvisory.getUpdateInfo().canMarkAsComplete()
                && healthAdvisory.getStatus() != HealthAdvisory.Status.PENDING && healthAdvisory.isActionable()
                && ToDoUtil.hasSecurityToMarkImmunizationComplete(_patientContext)
                && !healthAdvisory.isScheduled()) {
            if (showSecondAction) {
                setupButtonWithIcon(_firstAction, TaskInstance.getFirstActionIcon(Task.TaskDocType.GENERIC), null, R.color.wp_button_positive);

                _firstActionText.setVisibility(View.VISIBLE);
                _firstActionText.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_mark_as_complete_button_title));
                _firstActionText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_positive));
                _firstAction.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtil.getTaskDisplayName(healthAdvisory, itemView.getContext(), _patientContext)));
                showFirstAction = true;
            } else {
                setupButtonWithIcon(_secondAction, TaskInstance.getFirstActionIcon(Task.TaskDocType.GENERIC), null,R.color.wp_button_positive);
                _secondActionText.setVisibility(View.VISIBLE);
                _secondActionText.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_mark_as_complete_button_title));
                _secondActionText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_positive));
                _secondAction.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtil.getTaskDisplayName(healthAdvisory, itemView.getContext(), _patientContext)));
                showSecondAction = true;
            }
        }

        // Any slot that was not claimed above is hidden together with its label, so buttons from a
        // recycled binding do not remain.
        if (!showSecondAction) {
            hideView(_secondAction);
            hideView(_secondActionText);
        }
        if (!showFirstAction) {
            hideView(_firstAction);
            hideView(_firstActionText);
        }

    }

    private void setupCellForTask(TaskInstance taskInstance) {
        setCellVisualIndicator(false);

        // Medication (MAR) tasks get the medication layout of rows. Flowsheet tasks get the
        // generic rows plus a progress fraction when they are threshold tasks. All other types get
        // the generic rows only.
        if (taskInstance.getTaskDocTypeEnum() == Task.TaskDocType.MAR) {
            setupViewForMedTask(taskInstance);
        } else if (taskInstance.getTaskDocTypeEnum() == Task.TaskDocType.FLOWSHEET) {
            setupViewForTask(taskInstance);
            if (taskInstance.getTaskInfo().getIsFlowsheetThresholdTask()) {
                setupViewForFlowsheetThresholdTask(taskInstance);
            }
        } else {
            setupViewForTask(taskInstance);
        }

        // Buttons appear only if the user has security to act on this task. The status and
        // watermark are then derived from the same instance, so both reflect its current status.
        setupActionButtonsForTaskInstance(taskInstance, ToDoUtil.hasSecurityToActOnTask(taskInstance.getTaskInfo(), _patientContext));
        setupStatusForTaskInstance(taskInstance);
        // A shown status means the task is finished: skipped tasks get the dark watermark, others
        // the green one. A task without a status keeps the light watermark.
        if(taskInstance.shouldShowStatus()) {
            if (taskInstance.isSkipped()) {
                setupWatermarkImage(R.color.wp_todo_watermark_darktintcolor, TaskInstance.getWatermarkImage(taskInstance.getTaskDocTypeEnum()));
            } else {
                setupWatermarkImage(R.color.wp_todo_watermark_greentintcolor, TaskInstance.getWatermarkImage(taskInstance.getTaskDocTypeEnum()));
            }
        } else {
            setupWatermarkImage(R.color.wp_todo_watermark_lighttintcolor, TaskInstance.getWatermarkImage(taskInstance.getTaskDocTypeEnum()));
        }
    }

    private void setupViewForMedTask(TaskInstance taskInstance) {
        // Without a medication record the task falls back to the generic task rows.
        Medication med = taskInstance.getTaskInfo().getMed();
        if (med != null) {
            _mainText.setText(ToDoUtil.getTaskDisplayName(taskInstance, itemView.getContext(), _patientContext));

            CharSequence medInfo = ToDoUtil.MedicationDisplayManager.getMedicationDescription(med, itemView.getContext(), _patientContext);
            CharSequence medTime = null;

            // A time is shown only for medications not already listed inside a bucket. A non-zero
            // bucket number gives the group's name, otherwise the due time in hours and minutes.
            // The time-of-day icon sits on the third row and is shown only for actionable tasks.
            if (!taskInstance.isDisplayedInBucket()) {
                if (taskInstance.getBucket() != null && taskInstance.getBucket().getNumber() != 0 ) {
                    medTime = ToDoUtil.getDisplayNameForGroup(taskInstance.getBucket(), itemView.getContext());
                } else {
                    medTime = DateUtil.getDateString(taskInstance.getDueTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                }
                if (taskInstance.isActionable()) {
                    setupTimeOfDayImage(taskInstance.getBucket(), true);
                } else {
                    setupTimeOfDayImage(null, true);
                }
            } else {
                setupTimeOfDayImage(null, true);
            }

            // setupSecondaryText sets the dark text color. The following line must come after it
            // to turn the description grey.
            setupSecondaryText(medInfo,false,false, false);
            _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
            // setupTertiaryText always hides the fourth line. Instructions are therefore written
            // after it, or they would be hidden again.
            setupTertiaryText(medTime, false, true);


            CharSequence instructions = ToDoUtil.MedicationDisplayManager.getMedInstructions(med, itemView.getContext(), _patientContext);
            setupQuaternaryText(instructions);

            // Overdue medications show an error-colored notice on the fifth line. The fifth line
            // was hidden during the reset in setupViewForDisplay, so it stays hidden for tasks
            // that are not overdue.
            if (taskInstance.isOverdue()) {
                _fifthText.setVisibility(View.VISIBLE);
                _fifthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_ErrorTextColor));
                _fifthText.setText(itemView.getContext().getString(R.string.wp_past_medication_instructions));
            }
            // Unactionable medications grey out all four text rows, and their main text gets a
            // spoken prefix marking them as not actionable.
            if (!taskInstance.isActionable()) {
                _mainText.setContentDescription(itemView.getContext().getString(R.string.wp_generic_not_actionable_accessibility) + " " + ToDoUtil.getTaskDisplayName(taskInstance, itemView.getContext(), _patientContext));
                _mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                _fourthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            }
        } else {
            setupViewForTask(taskInstance);
        }
    }

    private void setupViewForTask(TaskInstance taskInstance) {
        _mainText.setText(ToDoUtil.getTaskDisplayName(taskInstance, itemView.getContext(), _patientContext));
        _mainText.setVisibility(View.VISIBLE);

        CharSequence sequence;
        // The group's display name is preferred when it is non-blank. Otherwise the due time is
        // used, so a bucket whose name resolves to blank still shows a time.
        if (taskInstance.getBucket() != null &&
                !StringUtils.isNullOrWhiteSpace(ToDoUtil.getDisplayNameForGroup(taskInstance.getBucket(), itemView.getContext()))) {
            sequence = ToDoUtil.getDisplayNameForGroup(taskInstance.getBucket(), itemView.getContext());
        } else {
            sequence = DateUtil.getDateString(taskInstance.getDueTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        }
        setupSecondaryText(sequence,false,false, false);

        CharSequence thirdText = taskInstance.getDescription(itemView.getContext());
        setupTertiaryText(thirdText, false, false);

        // Actionable tasks show the bucket's time-of-day icon on the second row. Unactionable
        // tasks clear the icons and grey out the first three rows. The fourth row is left as the
        // earlier tertiary setup hid it.
        if (taskInstance.isActionable()) {
            setupTimeOfDayImage(taskInstance.getBucket(), false);
        } else {
            setupTimeOfDayImage(null, false);
            _mainText.setContentDescription(itemView.getContext().getString(R.string.wp_generic_not_actionable_accessibility) + " " + ToDoUtil.getTaskDisplayName(taskInstance, itemView.getContext(), _patientContext));
            _mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
        }
    }

    /**
     * Configures the cell's display content for a Task Instance that is also a Flowsheet Threshold Task.
     * @param taskInstance The task instance.
     */
    private void setupViewForFlowsheetThresholdTask(TaskInstance taskInstance) {
        // Only progress cell types look up these two views. For other cell types the threshold
        // overlay is skipped and the generic rows remain.
        if (_progressText == null || _unitText == null) {
            return;
        }

        // Only the first flowsheet row supplies the threshold and unit. An empty or null list
        // leaves the progress views with whatever text they held before.
        List<FlowsheetRow> flowsheetRows = taskInstance.getTaskInfo().getFlowsheetRows();
        if (flowsheetRows != null && !flowsheetRows.isEmpty()) {
            FlowsheetRow row = flowsheetRows.get(0);
            _progressText.setText(buildProgressSpannableText(taskInstance.getProgressValue(), row.getThresholdValue()), TextView.BufferType.SPANNABLE);
            _progressText.setContentDescription(buildProgressContentDescriptionText(taskInstance.getProgressValue(), row.getThresholdValue()));
            _unitText.setText(row.getUnit());
        }
    }

    /**
     * Builds a {@link Spannable} containing a fraction representing the task's progress compared to the goal for that task.
     * @param progressValue The amount of progress made on the task. If null, the empty string will take its place.
     * @param thresholdValue The threshold value for the task. If null, the empty string will take its place
     * @return The fraction text that can be directly placed into a TextView.
     */
    private Spannable buildProgressSpannableText(String progressValue, String thresholdValue) {
        // Null values become empty strings so that the length used for the second span below is
        // defined.
        if (progressValue == null) {
            progressValue = "";
        }
        if (thresholdValue == null) {
            thresholdValue = "";
        }

        // A space is added after the progress value and before the threshold value, and the
        // fraction format comes from StringUtils.getFractionString.
        String fractionText = StringUtils.getFractionString(progressValue + " ", " " + thresholdValue);
        SpannableString spannableProgressText = new SpannableString(fractionText);

        // Apply the correct style to the numerator ("progress") and denominator ("threshold").
        spannableProgressText.setSpan(
                new TextAppearanceSpan(itemView.getContext(), R.style.WP_Text_Title3),
                0,
                spannableProgressText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This span starts at the raw progress value's length and is applied on top of the
        // full-length span above. For example, with progress "12" it covers offset 2 to the end,
        // so the first two characters keep only the title style and the rest also take the subhead
        // style.
        spannableProgressText.setSpan(
                new TextAppearanceSpan(itemView.getContext(), R.style.WP_Text_Subhead),
                progressValue.length(),
                spannableProgressText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spannableProgressText;
    }
    /**
     * Constructs a string that can be marked as the progress text view's content description.
     * Performs simple validation to ensure empty strings are marked as such.
     * @param progressValue The amount of progress made on the task. This is "empty" if null.
     * @param thresholdValue The threshold value for the task. This is "empty" if null.
     * @return The accessibility string
     */
    private String buildProgressContentDescriptionText(String progressValue, String thresholdValue) {
        // Unlike the spannable builder, this treats an empty string the same as null and
        // substitutes the spoken "nil" text for either value.
        String emptyText = itemView.getContext().getString(R.string.wp_todo_task_flowsheet_nil_threshold_accessibility);
        return String.format(itemView.getContext().getString(R.string.wp_todo_task_flowsheet_threshold_accessibility),
                progressValue == null || progressValue.isEmpty() ? emptyText : progressValue,
                thresholdValue == null || thresholdValue.isEmpty() ? emptyText : thresholdValue);
    }

    private void setupCellForFutureTasks(FutureTasks futureTasks) {
        _futureTaskText.setText(futureTasks.getLabelText(itemView.getContext()));
        setCellVisualIndicator(false);
    }

    /**
     * A finished bucket gets the dark watermark when skipped and the green one otherwise. An
     * unfinished bucket gets the light one. All use the MAR watermark image.
     */
    private void setupCellForMedsBucket(MedsBucketTask bucketTask) {
        setCellVisualIndicator(false);

        if (bucketTask.isFinished()) {
            if (bucketTask.isSkipped()) {
                setupWatermarkImage(R.color.wp_todo_watermark_darktintcolor,TaskInstance.getWatermarkImage(Task.TaskDocType.MAR));
            } else {
                setupWatermarkImage(R.color.wp_todo_watermark_greentintcolor,TaskInstance.getWatermarkImage(Task.TaskDocType.MAR));
            }
        } else {
            setupWatermarkImage(R.color.wp_todo_watermark_lighttintcolor,TaskInstance.getWatermarkImage(Task.TaskDocType.MAR));
        }

        _mainText.setText(ToDoUtil.getTaskDisplayName(bucketTask, itemView.getContext(), _patientContext));
        // The bucket's group name is shown on the second line, with its time-of-day icon on the
        // same row.
        CharSequence sequence = ToDoUtil.getDisplayNameForGroup(bucketTask.getBucket(), itemView.getContext());

        setupSecondaryText(sequence,false,false, false);
        setupTimeOfDayImage(bucketTask.getBucket(), false);

        CharSequence thirdText = bucketTask.getBucketProcessString(itemView.getContext());
        setupTertiaryText(thirdText, false, false);

        // The meds-bucket constructor branch does not look up the status image or text, so they
        // are fetched here before configuring the status. The spinner is never fetched for this
        // cell type, so configureStatusWithImage skips it. The container is shown only for
        // finished buckets.
        if (bucketTask.isFinished()) {
            _statusImage = (ImageView) itemView.findViewById(R.id.statusImage);
            _statusText = (TextView) itemView.findViewById(R.id.statusText);
            configureStatusWithImage(bucketTask.getStatusIcon(), R.color.wp_Clear, bucketTask.getStatusText(itemView.getContext()), TaskInstance.getStatusTextColor(bucketTask.getGroupStatus()), TaskInstance.getStatusColor(bucketTask.getGroupStatus()), false);
            _viewContainer.setVisibility(View.VISIBLE);
        } else {
            _viewContainer.setVisibility(View.GONE);
        }
    }

    private void setupCellForMedsGroup(MedsGroupTask groupTask) {
        setCellVisualIndicator(false);

        if (groupTask.isFinished()) {
            if (groupTask.isSkipped()) {
                setupWatermarkImage(R.color.wp_todo_watermark_darktintcolor,TaskInstance.getWatermarkImage(Task.TaskDocType.MAR));
            } else {
                setupWatermarkImage(R.color.wp_todo_watermark_greentintcolor,TaskInstance.getWatermarkImage(Task.TaskDocType.MAR));
            }
        } else {
            setupWatermarkImage(R.color.wp_todo_watermark_lighttintcolor,TaskInstance.getWatermarkImage(Task.TaskDocType.MAR));
        }
        _mainText.setText(ToDoUtil.getTaskDisplayName(groupTask, itemView.getContext(), _patientContext));

        CharSequence medInfo = groupTask.getGroupDescription(itemView.getContext());
        CharSequence medTime = null;

        // A time is shown only when the group is not listed inside a bucket and all its members
        // share one frequency. Otherwise the third-row icon is cleared and no time appears.
        if (!groupTask.isDisplayedInBucket() && !groupTask.hasDifferentFrequencies()) {
            if (groupTask.getBucket() != null && groupTask.getBucket().getNumber() != 0 ) {
                medTime = ToDoUtil.getDisplayNameForGroup(groupTask.getBucket(), itemView.getContext());
            } else {
                medTime = DateUtil.getDateString(groupTask.getGroupDueTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
            }
            if (groupTask.isActionable()) {
                setupTimeOfDayImage(groupTask.getBucket(), true);
            } else {
                setupTimeOfDayImage(null, true);
            }
        } else {
            setupTimeOfDayImage(null, true);
        }

        // The order matches the single-medication path. The secondary color is overridden after
        // setupSecondaryText, and instructions are set after setupTertiaryText hides the fourth
        // line.
        setupSecondaryText(medInfo,false,false, false);
        _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        setupTertiaryText(medTime, false, true);


        CharSequence instructions = groupTask.getGroupInstruction(itemView.getContext());
        setupQuaternaryText(instructions);

        // As in the bucket path, the status views are looked up here because the constructor may
        // not have loaded them for this cell type.
        if (groupTask.isFinished()) {
            _statusImage = (ImageView) itemView.findViewById(R.id.statusImage);
            _statusText = (TextView) itemView.findViewById(R.id.statusText);
            configureStatusWithImage(groupTask.getStatusIcon(), R.color.wp_Clear, groupTask.getStatusText(itemView.getContext()), TaskInstance.getStatusTextColor(groupTask.getGroupStatus()), TaskInstance.getStatusColor(groupTask.getGroupStatus()), false);
            _viewContainer.setVisibility(View.VISIBLE);
        }

        // A temporary TaskInstance carries the group's actionable flag, context, task info and
        // group status, so the per-task button and status logic can be reused. It runs after the
        // block above, so its result decides the final status views: setupStatusForTaskInstance
        // either reconfigures them or hides them.
        TaskInstance taskInstance = new TaskInstance();
        taskInstance.setActionable(groupTask.isActionable());
        taskInstance.setPatientContext(groupTask.getPatientContext());
        taskInstance.setTaskInfo(groupTask.getTaskInfo());
        taskInstance.setTaskStatusEnum(groupTask.getGroupStatus());
        setupActionButtonsForTaskInstance(taskInstance, ToDoUtil.hasSecurityToActOnTask(taskInstance.getTaskInfo(), _patientContext));
        setupStatusForTaskInstance(taskInstance);

        // Unlike the single-medication path, no content description prefix is added here. Only the
        // four text rows are greyed out.
        if (!groupTask.isActionable()) {
            _mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            _fourthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
        }
    }

    private void setupCellForHeader(ToDoListHeaderCell item_header) {
        itemView.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        _dayHeaderText.setText(ToDoListHeaderCell.getHeaderCellText(itemView.getContext(), item_header.getDate()));
        _dayHeaderText.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
    }

    private void setupCellForFooter(ToDoListFooterCell item_footer) {
        _dayFooterText.setText(item_footer.getFooterCellText());
        _dayFooterText.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
    }

    /**
     * Each button is shown only when both the instance allows it and showButtons (the security
     * check) is true, and is hidden otherwise. Task rows always hide the separate labels, because
     * the label text is placed on the button itself.
     */
    private void setupActionButtonsForTaskInstance(TaskInstance instance, boolean showButtons) {
        if (instance.shouldShowFirstAction() && showButtons) {
            setupButtonWithIcon(_firstAction, TaskInstance.getFirstActionIcon(instance.getTaskDocTypeEnum()), instance.getFirstActionText(itemView.getContext()), TaskInstance.getFirstActionColor(instance.getTaskStatusEnum()));
            if (_firstAction != null) {
                _firstAction.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtil.getTaskDisplayName(instance, itemView.getContext(), _patientContext)));
            }
        } else {
            hideView(_firstAction);
        }
        if (instance.shouldShowSecondAction() && showButtons) {
            setupButtonWithIcon(_secondAction, TaskInstance.getSecondActionIcon(instance.isActionable(), instance.getTaskStatusEnum(), instance.getTaskDocTypeEnum()), instance.getSecondActionText(itemView.getContext()), TaskInstance.getSecondActionColor(instance.getTaskStatusEnum()));
            if (_secondAction != null) {
                _secondAction.setContentDescription(itemView.getContext().getString(R.string.wp_generic_cancel_task, ToDoUtil.getTaskDisplayName(instance, itemView.getContext(), _patientContext)));
            }
        } else {
            hideView(_secondAction);
        }
        hideView(_firstActionText);
        hideView(_secondActionText);
    }

    /**
     * While isStatusSaving is true, configureStatusWithImage shows the spinner instead of the
     * icon. When no status should show, the image, spinner and text are all hidden, but the
     * container's visibility is left as it is.
     */
    private void setupStatusForTaskInstance(TaskInstance instance) {
        if (instance.shouldShowStatus()) {
            configureStatusWithImage(TaskInstance.getStatusIcon(instance.getTaskDocTypeEnum(), instance.getTaskStatusEnum(), instance.getEducationPointStatus()), TaskInstance.getStatusIconColor(instance.getTaskDocTypeEnum(), instance.getTaskStatusEnum(), instance.getEducationPointStatus()), TaskInstance.getStatusText(itemView.getContext(), instance.getTaskDocTypeEnum(), instance.getTaskStatusEnum()), TaskInstance.getStatusTextColor(instance.getTaskStatusEnum()), TaskInstance.getStatusColor(instance.getTaskStatusEnum()), instance.isStatusSaving());
        } else {
            hideView(_statusImage);
            hideView(_statusImageSpinner);
            hideView(_statusText);
        }
    }

    /**
     * A zero image clears the watermark, and the tint is resolved only when an image is given.
     * Holders without a watermark view ignore the call.
     */
    private void setupWatermarkImage(int tintColor, int watermarkImage) {
        if (_watermarkImage != null) {
            if (watermarkImage == 0) {
                _watermarkImage.setImageDrawable(null);
            } else {
                Drawable drawable = ToDoUtil.UIUtil.makeTintedDrawable(itemView.getContext().getDrawable(watermarkImage),itemView.getContext().getResources().getColor(tintColor));
                _watermarkImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * A zero colorId falls back to the organization's branded tint when a theme exists. A zero
     * iconId keeps the button's current background. The label is set as given, so null or an empty
     * string clears it.
     */
    private void setupButtonWithIcon(Button button, int iconId, String labelText, int colorId) {
        if (button != null) {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            int color;
            if (colorId == 0 && theme != null) {
                color = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR);
            } else {
                color = itemView.getContext().getResources().getColor(colorId);
            }
            if (iconId != 0) {
                button.setBackground(ToDoUtil.UIUtil.makeTintedDrawable(itemView.getContext().getDrawable(iconId),color));
            }
            button.setText(labelText);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string when either argument is null. A positive group number adds the
     * lowercased group name. A date from yesterday uses the "yesterday" label, and other dates use
     * the medium date format. The final trim removes the space left when the group name is empty.
     */
    private String getOverdueLabelTextForDate(Date date, NotificationGroup group) {
        String displayGroup = "";
        if (date != null && group != null) {
            if (group.getNumber() > 0) {
                displayGroup = ToDoUtil.getDisplayNameForGroup(group, itemView.getContext()).toLowerCase();
            }
            if (DateUtil.isDateYesterday(date)) {
                displayGroup = itemView.getContext().getString(R.string.wp_todo_overdue_label_yesterday, displayGroup);
            } else {
                String dateString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
                displayGroup = itemView.getContext().getString(R.string.wp_todo_overdue_label, dateString, displayGroup);
            }
        }
        return displayGroup.trim();
    }
    @Override
    public void onClick(View view) {
        if (_listener == null) {
            return;
        }
        int adapterPosition = super.getAdapterPosition();
        // -1 means the holder has no adapter position
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Buttons are matched by their resource ids. The row is matched by the id captured in the
        // constructor. A view with any other id does nothing.
        if (view.getId() == R.id.firstActionButton) {
            _listener.actionButtonOneClicked(adapterPosition);
        } else if (view.getId() == R.id.secondActionButton) {
            _listener.actionButtonTwoClicked(adapterPosition);
        } else if (view.getId() == ID_VIEW) {
            _listener.cellRowClicked(adapterPosition);
        }
    }


    /**
     * isThirdRow selects the icon beside the third line, otherwise the one beside the second line.
     * If the selected icon view is absent, the method returns before hiding anything.
     */
    private void setupTimeOfDayImage(NotificationGroup notificationGroup, boolean isThirdRow) {

        ImageView view = null;
        if (isThirdRow) {
            view = _thirdTextImage;
        } else {
            view = _secondTextImage;
        }

        if (view == null) { return; }

        // Both row icons are hidden first, so only the selected row can show an icon after this
        // call.
        if (_secondTextImage != null) {
            _secondTextImage.setVisibility(View.GONE);
        }
        if (_thirdTextImage != null) {
            _thirdTextImage.setVisibility(View.GONE);
        }

        // A null group or group number 0 leaves both icons hidden. Each of the five released
        // groups maps to its own time-of-day drawable.
        if (notificationGroup != null && notificationGroup.getNumber() != 0) {
            view.setVisibility(View.VISIBLE);
            if (NotificationGroup.ReleasedGroups.MORNING.getId() == notificationGroup.getNumber()) {
                view.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_morning));
            } else if (NotificationGroup.ReleasedGroups.MIDDAY.getId() == notificationGroup.getNumber()) {
                view.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_midday));
            } else if (NotificationGroup.ReleasedGroups.EVENING.getId() == notificationGroup.getNumber()) {
                view.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_evening));
            } else if (NotificationGroup.ReleasedGroups.BEDTIME.getId() == notificationGroup.getNumber()) {
                view.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_bedtime));
            } else if (NotificationGroup.ReleasedGroups.ANYTIME.getId() == notificationGroup.getNumber()) {
                view.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_byendofday));
            }
        }
    }

    /**
     * Blank text hides the line. Otherwise the flags are checked in order: coloured text, then
     * overdue formatting with or without its warning icon and tinted background, then plain dark
     * text. Each branch sets or clears the background and leading drawable, so no earlier
     * binding's warning icon survives. The padding values are raw pixels.
     */
    private void setupSecondaryText(CharSequence text, boolean showOverdueFormatting, boolean showOverdueIcon, boolean showColoredText) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            _secondText.setVisibility(View.GONE);
        } else {
            _secondText.setText(text);
            _secondText.setVisibility(View.VISIBLE);
            _secondText.setPadding(0,5,20,5);
            _secondText.setGravity(Gravity.CENTER);
            if (showColoredText) {
                _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
                _secondText.setBackground(null);
                _secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (showOverdueFormatting) {
                _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Overdue));
                if (showOverdueIcon) {
                    _secondText.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Background));
                    Drawable warning = itemView.getContext().getDrawable(R.drawable.wp_icon_todo_healthadvisories);
                    _secondText.setCompoundDrawablesWithIntrinsicBounds(warning, null, null, null);
                } else {
                    _secondText.setBackground(null);
                    _secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                _secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
                _secondText.setBackground(null);
                _secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * The color is chosen even when the line is hidden, with showAsOverdue taking precedence over
     * showAsColor. The fourth line is always hidden here, so callers must set the fourth line
     * afterwards.
     */
    private void setupTertiaryText(CharSequence text, boolean showAsOverdue, boolean showAsColor) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            _thirdText.setVisibility(View.GONE);
        } else {
            _thirdText.setText(text);
            _thirdText.setVisibility(View.VISIBLE);
        }
        if(showAsOverdue) {
            _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Overdue));
        } else if (showAsColor) {
            _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        } else {
            _thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        }

        _fourthText.setVisibility(View.GONE);
    }

    /**
     * Blank or null text hides the fourth line; otherwise it is filled and shown.
     */
    private void setupQuaternaryText(CharSequence text) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            _fourthText.setVisibility(View.GONE);
        } else {
            _fourthText.setText(text);
            _fourthText.setVisibility(View.VISIBLE);
        }
    }


    private void setupCellForOrder(Order order) {
    }


}
