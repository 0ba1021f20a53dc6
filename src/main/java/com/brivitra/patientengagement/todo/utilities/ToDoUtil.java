/*
 * Static helpers for the to-do feature cover several areas: permission checks against the patient
 * context, display text for tasks, appointments, health advisories, medications and reminder
 * groups, time-zone arithmetic for notification times, Parcel date encoding, drawable tinting and
 * list visibility. Most permission checks go through hasSecurityPoint, which reads the viewed
 * patient's rights when acting as a proxy and the user's own rights otherwise. The
 * patient-created-task checks add organization feature flags on top of that. Display methods take
 * an Android Context for string resources and try several sources in order until one gives
 * non-blank text, often ending in a default resource string. Nested classes group the medication,
 * appointment, string and drawable helpers, and the only shared state is the NULL_DATE sentinel
 * used by the Parcel write and read pair.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcel;
import android.text.Html;
import android.util.MutableInt;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.PatientFriendlyName;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInfo;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.tasks.ToDoRecycleAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ToDoUtil {
    /**
     * Looks up the component registered under the reference key in ComponentAPIProvider on every
     * call, without caching it, and hands it the context.
     */
    public static void invalidateAlertsForPatient(Context context) {
        ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI.class).invalidateAlertsForPatient(context);
    }
    /**
     * Written to a Parcel in place of a null Date. The write and read helpers both depend on it,
     * and a long is always written, so the read position stays aligned.
     */
    private static final long NULL_DATE = -1L;
    /**
     * Resolves a named security point for the current context. As a proxy the rights come from the
     * patient being viewed, and a missing patient gives false. Otherwise the logged-in user's
     * rights are checked. A null context returns false despite the NonNull annotation.
     */
    private static boolean hasSecurityPoint(@NonNull PatientContext patientContext,
                                            @NonNull String securityPoint) {
        if (patientContext == null) {
            return false;
        }
        if (patientContext.isPatientProxy()) {
            IPEPatient patient = patientContext.getPatient();
            return patient != null ? patient.hasSecurityPoint(securityPoint) : false;
        } else {
            return patientContext.getUser().hasSecurityPoint(securityPoint);
        }
    }
    /**
     * Each wrapper here maps one permission to a fixed security point string. Viewing tasks and
     * viewing reminder settings check the same point, but through separate literals, so editing
     * one literal leaves the other unchanged.
     */
    public static boolean hasSecurityToViewAppointment(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "APPTREVIEW");
    }

    public static boolean hasSecurityToViewHealthReminder(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HEALTHREMINDERS");
    }

    public static boolean hasSecurityToScheduleHealthReminder(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HEALTHREMINDERSCHEDULE");
    }

    public static boolean hasSecurityToMakeAppointment(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "MAKEAPPT");
    }

    public static boolean hasSecurityToActOnTasks(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKSACTON");
    }

    /**
     * Routes by task origin. Patient-created tasks use the patient-created rules, which also
     * depend on organization features; every other task uses the general act-on-tasks point.
     */
    public static boolean hasSecurityToActOnTask(TaskInfo taskInfo, @NonNull PatientContext patientContext) {
        if (taskInfo.isPatientCreated()) {
            return hasSecurityToActOnPatientCreatedTasks(patientContext);
        }
        return hasSecurityToActOnTasks(patientContext);
    }

    public static boolean hasSecurityToViewTasks(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKS");
    }

    /**
     * Same routing as the act-on check, but for viewing. A patient-created task can be hidden by
     * an organization feature even when general task viewing is allowed.
     */
    public static boolean hasSecurityToViewTask(TaskInfo taskInfo, @NonNull PatientContext patientContext) {
        if (taskInfo.isPatientCreated()) {
            return hasSecurityToViewPatientCreatedTasks(patientContext);
        }
        return hasSecurityToViewTasks(patientContext);
    }

    /**
     * Gated by the same point as viewing assigned tasks, so the two always agree for a given
     * context.
     */
    public static boolean hasSecurityToViewReminderSettings(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKS");
    }

    /**
     * Checked through hasSecurityPoint, so for a proxy this reflects the viewed patient's rights,
     * not the user's.
     */
    public static boolean hasSecurityToEditReminderSettings(@NonNull PatientContext patientContext){
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKSPERSONALIZETIME");
    }

    /**
     * Unlike the edit check above, this reads the point from the logged-in user's own patient
     * record even when acting as a proxy. A null context, a null user, or a user without a patient
     * record all give false.
     */
    public static boolean hasSecurityToEditOwnReminderSettings(@NonNull PatientContext patientContext) {
        if (patientContext == null || patientContext.getUser() == null) {
            return false;
        }
        IPEPatient patient = patientContext.getUser().getPatient();
        return patient == null ? false : patient.hasSecurityPoint("ASSIGNEDTASKSPERSONALIZETIME");
    }

    public static boolean hasSecurityToMarkImmunizationComplete(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HMMARKASCOMPLETE");
    }

    public static boolean hasSecurityForUpcomingOrders(@NonNull PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "UPCOMING_ORDERS");
    }

    /**
     * Two organization features combine here. When dedicated patient-created-task security points
     * are enabled, the dedicated view point decides; otherwise the general assigned-task view
     * point stands in. Either way the patient-created-task feature itself must be on, so with it
     * off the result is false whatever the rights. A null context or organization gives false.
     */
    public static boolean hasSecurityToViewPatientCreatedTasks(@NonNull PatientContext patientContext) {
        boolean hasSecurityToViewPatientCreatedTasks = false;
        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            if (organization != null) {
                boolean hasSecurity = organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS) ?
                        hasSecurityPoint(patientContext, "PATIENTCREATEDTASKSVIEW") : hasSecurityToViewTasks(patientContext);
                hasSecurityToViewPatientCreatedTasks = hasSecurity && organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK);
            }
        }
        return hasSecurityToViewPatientCreatedTasks;
    }

    /**
     * Same structure as the view check. It uses the dedicated act-on point, or the general
     * act-on-tasks point when dedicated points are off, and it always requires the
     * patient-created-task feature.
     */
    public static boolean hasSecurityToActOnPatientCreatedTasks(@NonNull PatientContext patientContext) {
        boolean hasSecurityToActOnPatientCreatedTasks = false;
        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            if (organization != null) {
                boolean hasSecurity = organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS) ?
                        hasSecurityPoint(patientContext, "PATIENTCREATEDTASKSACTON") : hasSecurityToActOnTasks(patientContext);
                hasSecurityToActOnPatientCreatedTasks = hasSecurity && organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK);
            }
        }
        return hasSecurityToActOnPatientCreatedTasks;
    }


    /**
     * @return true if the user can create and edit patient-created tasks; never true for proxy access
     */
    public static boolean hasSecurityToManagePatientCreatedTasks(@NonNull PatientContext patientContext) {
        // The proxy test runs last. A null context already fails the first check, so
        // short-circuiting keeps isPatientProxy from being called on null.
        return hasSecurityToViewPatientCreatedTasks(patientContext) && hasSecurityToActOnPatientCreatedTasks(patientContext) && !patientContext.isPatientProxy();
    }

    /**
     * Grants access only when four things hold: the persistent-questionnaire feature is on, the
     * context can view assigned tasks, it can act on them, and the current patient is not
     * admitted. A null context, organization or patient gives false.
     */
    public static boolean hasAccessToPersistentQuestionnaires(@NonNull PatientContext patientContext) {
        boolean hasAccess = false;
        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            IPEPatient patient = patientContext.getPatient();
            if (organization != null && patient != null) {
                hasAccess = organization.isFeatureAvailable(SupportedFeature.TO_DO_PERSISTENT_QUESTIONNAIRES) &&
                        ToDoUtil.hasSecurityToViewTasks(patientContext) &&
                        ToDoUtil.hasSecurityToActOnTasks(patientContext) &&
                        !patient.isAdmitted();
            }
        }
        return hasAccess;
    }

    /**
     * Removes a global layout listener that a fragment added to one of its views. By onDestroyView
     * the view has already left its window, so its own observer no longer holds the listener: it
     * was merged into the window's observer when the view was attached, and is removed there.
     */
    public static void removeWindowLayoutListener(@Nullable Activity activity, @Nullable ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Either argument being null makes the call a no-op.
        if (activity != null && listener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * A null activity shows nothing. Otherwise a short toast with the generic server error string
     * is shown.
     */
    public static void showGenericErrorAlert(Activity activity) {
        if (activity == null) {
            return;
        }
        ToastUtil.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the title by the runtime type of the item. Appointments go through getVisitDisplayName
     * and advisories use their name. Task instances use the medication display name for MAR
     * documents or the task title otherwise. Med buckets use a fixed string and med groups their
     * own group title. Any other type, including null, gives an empty string.
     */
    public static String getTaskDisplayName(Object taskItem, @NonNull Context context,
                                            @NonNull PatientContext patientContext) {
        String title = "";

        if (taskItem instanceof Appointment) {
            title = ToDoUtil.getVisitDisplayName((Appointment) taskItem, context);
        } else if (taskItem instanceof HealthAdvisory) {
            HealthAdvisory healthAdvisory = (HealthAdvisory) taskItem;
            title = healthAdvisory.getName();
        } else if (taskItem instanceof TaskInstance) {
            TaskInstance taskInstance = (TaskInstance) taskItem;
            // MAR tasks carry a medication, so the title follows the medication fallback chain in
            // MedicationDisplayManager rather than the task title.
            if (taskInstance.getTaskDocTypeEnum() == Task.TaskDocType.MAR) {
                Medication med = taskInstance.getTaskInfo().getMed();
                title = MedicationDisplayManager.getDisplayName(med, context, patientContext);
            } else {
                title = taskInstance.getTaskInfo().getTitle();
            }
        } else if (taskItem instanceof MedsBucketTask) {
            title = context.getString(R.string.wp_todo_medscoach_medsbucket_title);
        } else if (taskItem instanceof MedsGroupTask) {
            MedsGroupTask medsGroupTask = (MedsGroupTask) taskItem;
            title = medsGroupTask.getGroupTitle(context);
        }

        return title;
    }

    /**
     * E-visits get a status-based title. Other visits use the visit type name. If that is blank,
     * the name is built from the panel's component appointments, and with no components a default
     * visit string is used.
     */
    public static String getVisitDisplayName(@NonNull Appointment appointment, @NonNull Context context) {
        String displayString = "";

        if (appointment.isEVisit()) {
            displayString = getEVisitDisplayName(appointment, context);
        } else {
            displayString = appointment.getVisitTypeName();

            if (StringUtils.isNullOrWhiteSpace(displayString)) {
                int componentCount = appointment.getComponentCount();

                // Worked case: three components, the first with a blank type name. firstName
                // becomes the default visit string, and the more-than-two format receives that
                // name and "2", the count of the remaining components.
                if (componentCount > 0) {
                    ArrayList<Appointment> componentAppointments = appointment.getComponentAppointments();
                    String firstName = componentAppointments.get(0).getVisitTypeName();
                    if (StringUtils.isNullOrWhiteSpace(firstName)) {
                        firstName = context.getString(R.string.wp_todo_default_visit_string);
                    }
                    // Only the first one or two component names are ever read, and any blank one
                    // is replaced by the default visit string.
                    if (componentCount == 1) {
                        displayString = firstName;
                    } else if (componentCount == 2) {
                        String secondName = componentAppointments.get(1).getVisitTypeName();
                        if (StringUtils.isNullOrWhiteSpace(secondName)) {
                            secondName = context.getString(R.string.wp_todo_default_visit_string);
                        }
                        displayString = context.getString(R.string.wp_todo_appointment_panel_visit_title_two_component_appointments, firstName, secondName);
                    } else {
                        displayString = context.getString(R.string.wp_todo_appointment_panel_visit_title_more_than_two_component_appointments, firstName, Integer.toString(componentCount - 1));
                    }

                } else {
                    displayString = context.getString(R.string.wp_todo_default_visit_string);
                }
            }
        }

        return displayString;
    }

    /**
     * Builds the title from two parts: the organization's custom e-visit name (or the framework
     * default when no organization is loaded) and the reason for visit. The status lookup is told
     * whether e-check-in is completed, and the resulting status picks one of four format strings.
     */
    private static String getEVisitDisplayName(@NonNull Appointment eVisitAppt, @NonNull Context context) {
        String title;
        EVisit eVisit = eVisitAppt.getEVisit();
        String reasonForVisit = eVisit.getReasonForVisit();
        // The organization comes from the global ContextProvider, not from a PatientContext
        // argument, so this depends on that provider having a current context.
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        String evisitName;
        if (organization != null) {
            evisitName = organization.getCustomString(context, IPEOrganization.OrganizationCustomString.EVisitName);
        } else {
            evisitName = context.getString(R.string.wp_futureappointment_evisit_name);
        }
        // Unread responses get their own wording. The submitted, under-review, read-message and
        // deleted-response statuses all share the submitted wording.
        switch (eVisit.getEVisitStatus(eVisitAppt.getECheckInStatus() == Appointment.ECheckInStatus.COMPLETED)) {
            case NEW_MESSAGE:
                title = context.getString(R.string.wp_todo_evisit_unread_response, evisitName, reasonForVisit);
                break;
            case SUBMITTED:
            case UNDER_REVIEW:
            case READ_MESSAGE:
            case DELETED_RESPONSE:
                title = context.getString(R.string.wp_todo_evisit_submitted, evisitName, reasonForVisit);
                break;
            default:
                //For patient-initiated, treat all non-submitted states as not-submitted
                if (eVisit.isProviderInitiated() && eVisitAppt.getECheckInStatus() != Appointment.ECheckInStatus.IN_PROGRESS) {
                    title = context.getString(R.string.wp_todo_evisit_pinit, evisitName, reasonForVisit);
                } else {
                    title = context.getString(R.string.wp_todo_evisit_not_submitted, evisitName, reasonForVisit);
                }
                break;
        }
        return title;
    }

    /**
     * Unwraps the list item and applies the type-based title rules, so a wrapper and its raw
     * object always get the same title.
     */
    public static String getTaskDisplayName(@NonNull ToDoTasks.ToDoTaskItem taskItem, @NonNull Context context,
                                            @NonNull PatientContext patientContext) {

        return getTaskDisplayName(taskItem.getData(), context, patientContext);

    }

    /**
     * Populate display strings for health advisory based on status
     */
    public static void getDisplayStrings(HealthAdvisory healthAdvisory, Context context, StringBuilder outTaskRemainingText,
                                         StringBuilder outDate, MutableInt outBackgroundColorId, StringBuilder tempStringBuilder) {

        // Both output builders are cleared on entry, so builders still holding a previous row's
        // text can be passed in. outBackgroundColorId is not reset: it keeps the caller's value in
        // the pending-update branch and in the default case.
        outTaskRemainingText.setLength(0); //reset stringbuilder
        outDate.setLength(0); //reset stringbuilder

        // The three branches are tried in order. A pending update wins over everything, then a
        // due-date override for DUE or OVERDUE advisories, then the per-status texts.
        String dueDateText = healthAdvisory.getDueDateOverride();
        HealthAdvisory.Status hEnum = healthAdvisory.getStatus();

        //Check pending update date for last submitted heading
        if (healthAdvisory.getUpdateInfo() != null && healthAdvisory.getUpdateInfo().isUpdatePending()) {

            tempStringBuilder.setLength(0);
            // The pending branch shows when the update was entered. If that date formats as blank,
            // the remaining text stays empty and no color is set.
            Date dateStringFromServer = healthAdvisory.getUpdateInfo().getEnteredDateISO();
            String date = DateUtil.getDateString(dateStringFromServer, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR);
            outDate.append(date);
            if (!StringUtils.isNullOrWhiteSpace(outDate)) {
                outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_last_submitted, outDate));
            } else {
                outTaskRemainingText.setLength(0);
            }
        } else if (!StringUtils.isNullOrWhiteSpace(dueDateText) && (hEnum == HealthAdvisory.Status.OVERDUE || hEnum == HealthAdvisory.Status.DUE)) {
            // The override text is shown as given unless it equals the marker string compared
            // case-insensitively below. In that case the text is cleared, but the due or overdue
            // color is still set.
            outTaskRemainingText.append(healthAdvisory.getDueDateOverride());
            if (outTaskRemainingText.toString().equalsIgnoreCase("<blank>")) {
                outTaskRemainingText.setLength(0); //reset stringbuilder
            }
            if (hEnum == HealthAdvisory.Status.OVERDUE) {
                outBackgroundColorId.value = R.color.wp_HealthAdvisory_Overdue;
            } else {
                outBackgroundColorId.value = R.color.wp_HealthAdvisory_Due;
            }
        } else {
            // Each status sets its color and a message: a dated one when the relevant date formats
            // to non-blank text, an undated one otherwise. The date source differs by status:
            // last-done for addressed and completed, postponed date for postponed, and due date
            // for not-due, due-soon, due and overdue.
            switch (hEnum) {
                case EXCLUDED:
                case AGED_OUT:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_NeverDue;
                    outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                    break;
                case ADDRESSED:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_Addressed;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_addressed));
                    } else {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_addressed_on, outDate));
                    }
                    break;
                case COMPLETED:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_Completed;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_completed));
                    } else {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_completed_on, outDate));
                    }
                    break;
                case NOT_DUE:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_NotDue;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                    } else {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due_until, outDate));
                    }
                    break;
                case POSTPONED:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_Postponed;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getPostponedDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_postponed));
                    } else {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_postponed_until, outDate));
                    }
                    break;
                case DUE_SOON:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_DueSoon;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_due_soon));
                    } else {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_due_on, outDate));
                    }
                    break;
                // DUE reaches this case only without an override, because the earlier branch
                // handles DUE when an override is present.
                case DUE:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_Due;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    //Without a due date the text stays empty
                    if (!StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_due_since, outDate));
                    }
                    break;
                case OVERDUE:
                    outBackgroundColorId.value = R.color.wp_HealthAdvisory_Overdue;
                    outDate.append(DateUtil.getDateString(healthAdvisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    //Without a due date the text stays empty
                    if (StringUtils.isNullOrWhiteSpace(outDate)) {
                        outTaskRemainingText.setLength(0);
                    } else {
                        outTaskRemainingText.append(context.getString(R.string.wp_todo_healthAdvisory_overdue_since, outDate));
                    }
                    break;
                // Unlisted statuses keep the caller's color and show the advisory's own status
                // text when it is not blank.
                default:
                    if (!StringUtils.isNullOrWhiteSpace(healthAdvisory.getStatusText())) {
                        outTaskRemainingText.append(healthAdvisory.getStatusText());
                    }
                    break;
            }
        }

    }


    /**
     * Returns the last-done line only when a last-done date exists and the status is neither
     * ADDRESSED nor COMPLETED. Those two statuses already put the last-done date into the text
     * built by getDisplayStrings. Otherwise the result is an empty string.
     */
    public static String getLastDoneText(HealthAdvisory healthAdvisory, Context context) {

        HealthAdvisory.Status hEnum = healthAdvisory.getStatus();
        if (healthAdvisory.getLastDoneDate() != null && hEnum != HealthAdvisory.Status.ADDRESSED && hEnum != HealthAdvisory.Status.COMPLETED) {
            return context.getString(R.string.wp_todo_healthAdvisory_last_done_on, DateUtil.getDateString(healthAdvisory.getLastDoneDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        }
        return "";
    }

    /**
     * Returns the appropriate shortened string for the timezone provided in the appointment
     */
    static String getShortTimezone(Appointment appt, Date defaultTime) {
        // Telemedicine appointments are labelled in the device's zone, matching how their time is
        // formatted. Other appointments use their own zone, falling back to the device zone when
        // it is null.
        TimeZone tz;
        if (appt.isTelemedicine()) {
            tz = TimeZone.getDefault();
        } else {
            tz = appt.getTimeZone();
        }
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        // The daylight-saving name is chosen only when the zone observes daylight time and the
        // given instant falls inside it; an instant outside that period gets the standard short
        // name. The formatter locale comes from LocaleUtil.
        return tz.getDisplayName(tz.useDaylightTime() && tz.inDaylightTime(defaultTime), TimeZone.SHORT, LocaleUtil.getFormatterLocale());
    }
    /**
     * Write a date to the given parcel;
     *
     * @param p Parcel to write to
     * @param d Date to write
     */
    public static void writeDateInParcel(Parcel p, Date d) {
        // A long is written in both cases, so every call uses exactly one long slot and later
        // fields stay aligned for the reader.
        if (d != null) {
            p.writeLong(d.getTime());
        } else {
            p.writeLong(NULL_DATE);
        }
    }

    /**
     * Read a date from the given parcel;
     *
     * @param p Parcel to read from
     * @return The date read, or null if none was written
     */
    public static Date readDateFromParcel(Parcel p) {
        // Must be called at the same position the date was written. The sentinel value maps back
        // to null.
        long time = p.readLong();
        return (time != NULL_DATE) ? new Date(time) : null;
    }

    /**
     * Returns the Notification Group's display title based on the given parameters
     *
     * @param group Notification group to name
     * @param context Android context for localized group names
     * @return Localized notification group title
     */
    public static String getDisplayNameForGroup(NotificationGroup group, Context context) {
        // Known released groups map to localized names by id, and the any-time group uses the
        // end-of-day wording. A group whose number matches no released id keeps its own title, and
        // a null group gives an empty string.
        if (group == null) {
            return "";
        }
        if (NotificationGroup.ReleasedGroups.MORNING.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_morning);
        } else if (NotificationGroup.ReleasedGroups.MIDDAY.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_midday);
        } else if (NotificationGroup.ReleasedGroups.AFTERNOON.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_afternoon);
        } else if (NotificationGroup.ReleasedGroups.EVENING.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_evening);
        } else if (NotificationGroup.ReleasedGroups.BEDTIME.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_bedtime);
        } else if (NotificationGroup.ReleasedGroups.AS_NEEDED.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_as_needed);
        } else if (NotificationGroup.ReleasedGroups.ANYTIME.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_byendofday);
        } else if (NotificationGroup.ReleasedGroups.OTHER.getId() == group.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_other);
        } else {
            return group.getTitle();
        }
    }

    /**
     * Converts notification times between timezones.
     *
     * @param timeOfNotificationInMillis Time of notification
     * @param notificationGroup Notification group for the time provided
     * @param timeZoneToConvertFrom TimeZone that the time is sourced from
     * @param timeZoneToConvertTo TimeZone to convert the time to
     * @return The converted time, or null if no time was given
     */
    public static Date getTimeFromNotificationTime(Date timeOfNotificationInMillis, NotificationGroup notificationGroup,
                                                   TimeZoneInfo timeZoneToConvertFrom, TimeZoneInfo timeZoneToConvertTo) {

        if (timeOfNotificationInMillis == null) {
            return null;
        }

        // Source offset minus target offset. For example, a source at +1 h and a target at 0 h
        // gives +3,600,000 ms, which the ungrouped path adds straight to the time.
        long offsetDiff = timeZoneToConvertFrom.getMillisecondOffsetFromGMT() - timeZoneToConvertTo.getMillisecondOffsetFromGMT();

        //If there's no true group then the notification time is valid just with the offset change
        if (notificationGroup == null || notificationGroup.getNumber() == 0L) {
            return new Date(timeOfNotificationInMillis.getTime() + offsetDiff);
        }

        // For grouped notifications, only the day is taken from the given time. The time is
        // shifted by the source offset minus the device's current offset, and the start of that
        // day becomes the base.
        Date timeOfNotificationTemporallyLocalized = new Date(timeOfNotificationInMillis.getTime()
                + timeZoneToConvertFrom.getMillisecondOffsetFromGMT() - getCurrentTimeZone().getMillisecondOffsetFromGMT());
        Date startOfDay = DateUtil.getBeginningOfDay(timeOfNotificationTemporallyLocalized);

        // The time of day comes from the group: the personalized time when set, the default time
        // otherwise.
        Date specificNotificationTime = notificationGroup.getPersonalizedTime() != null ?
                notificationGroup.getPersonalizedTime() : notificationGroup.getDefaultTime();

        //Fixed reference date in UTC
        DateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        Date utc;
        // The constant is parsed with a fixed US-locale pattern. If parsing fails, the current
        // instant is used instead, which changes the offset looked up below.
        String utcFormatterError = "1840-12-31T00:00:00+0000";
        try {
            utc = utcFormatter.parse(utcFormatterError);
        } catch (ParseException e) {
            utc = new Date();
        }

        // The group time is shifted back by the device zone's offset as TimeZoneInfo gives it for
        // the reference instant. It is then reduced to milliseconds past its own day start.
        Date specificNotificationTimeMappedToCurrentTime = new Date(specificNotificationTime.getTime() - getCurrentTimeZone(utc).getMillisecondOffsetFromGMT());

        Date startOfNotificationDay = DateUtil.getBeginningOfDay(specificNotificationTimeMappedToCurrentTime);

        Long millisSinceStartOfEventsDate = specificNotificationTimeMappedToCurrentTime.getTime() - startOfNotificationDay.getTime();

        // Moves the time of day into the target zone by subtracting the target offset and adding
        // the device's current offset. Worked case: 8 h into the day with target and device both
        // at -5 h gives 8 h. With the target at -8 h and the device at -5 h it gives 8 + 8 - 5 =
        // 11 h.
        Long millisThroughCurrentDay =  millisSinceStartOfEventsDate - timeZoneToConvertTo.getMillisecondOffsetFromGMT() + getCurrentTimeZone().getMillisecondOffsetFromGMT();

        // Adding the result to the day start taken from the given time gives the notification
        // instant on that day.
        return new Date(startOfDay.getTime() + millisThroughCurrentDay);
    }
    /**
     * getMedInstructions relies on hasEmptyDisplayName following the same source order as
     * getDisplayName, so the three methods here change together.
     */
    public static class MedicationDisplayManager {

        /**
         * Chooses the first non-blank of four sources: the first patient-friendly name when the
         * organization enables that feature, the product name, the medication name, and finally a
         * default title string. A missing friendly-name list makes getPatientFriendlyName return
         * null, which simply falls through to the next source.
         */
        public static String getDisplayName(Medication medication, @NonNull Context context,
                                            @NonNull PatientContext patientContext) {

            String displayName = "";

            if (patientContext != null && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                displayName = getPatientFriendlyName(medication.getPatientFriendlyNames(), 0, context);
            }

            if (StringUtils.isNullOrWhiteSpace(displayName)) {
                String productName = medication.getProductName();
                //fall back to the medication name
                if (StringUtils.isNullOrWhiteSpace(productName)) {
                    productName = medication.getName();
                }
                displayName = productName;
            }

            if (StringUtils.isNullOrWhiteSpace(displayName)) {
                displayName = context.getString(R.string.wp_todo_meds_empty_names_default_title);
            }
            return displayName;
        }

        /**
         * Walks the same sources in the same order as getDisplayName and returns true only when
         * all of them are blank. A null medication counts as empty.
         */
        public static Boolean hasEmptyDisplayName(Medication medication, PatientContext patientContext) {

            if (medication == null) {
                return true;
            }

            if (patientContext != null && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                if (hasPatientFriendlyName(medication.getPatientFriendlyNames(), 0)) {
                    //patient friendly name exists
                    return false;
                }
            }

            if (!StringUtils.isNullOrWhiteSpace(medication.getProductName())) {
                return false;
            }

            if (!StringUtils.isNullOrWhiteSpace(medication.getName())) {
                return false;
            }

            return true;

        }

        /**
         * An entry counts as present when its caption type is "1" or "2", even with blank text,
         * because getPatientFriendlyName then wraps it in a format string. Otherwise its text must
         * be non-blank. A null list or an index past the end gives false.
         */
        public static Boolean hasPatientFriendlyName(ArrayList<PatientFriendlyName> names, int index) {

            if (names != null && index < names.size()) {

                PatientFriendlyName name = names.get(index);
                if (name.getCaptionType().equals("1") || name.getCaptionType().equals("2") ) {
                    return true;
                } else if (!StringUtils.isNullOrWhiteSpace(name.getText())) {
                        return true;
                }
            }
            return false;
        }

        /**
         * Returns null when the list is null or too short for the index. Caption types "1" and "2"
         * wrap the text in their own format strings. Any other caption type returns the raw text,
         * which may itself be blank.
         */
        public static String getPatientFriendlyName(ArrayList<PatientFriendlyName> names, int index, Context context) {

            if (names == null || index >= names.size()) {
                return null;
            }

            PatientFriendlyName name = names.get(index);

            if (name.getCaptionType().equals("1")) {
                return context.getString(R.string.wp_todo_meds_common_name, name.getText());
            } else if (name.getCaptionType().equals("2") ) {
                return context.getString(R.string.wp_todo_meds_generic_name, name.getText());

            }

            return name.getText();
        }

        /**
         * Uses the second friendly-name entry as the description. The result is an empty string
         * when the feature or any input is missing, but null when the list has fewer than two
         * entries.
         */
        public static String getMedicationDescription(Medication medication, Context context,
                                                      PatientContext patientContext) {

            String description = "";

            if (medication != null && context != null && patientContext != null
                    && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                description = ToDoUtil.MedicationDisplayManager.getPatientFriendlyName(medication.getPatientFriendlyNames(), 1, context);
            }

            return description;
        }

        /**
         * Instructions win when present, wrapped in the anticoag format for anticoag orders.
         * Without instructions, the default description is shown only if the medication also lacks
         * any display name. A null medication reaches that check and gets the default description;
         * otherwise the result is empty.
         */
        public static String getMedInstructions(Medication medication, Context context,
                                                PatientContext patientContext) {
            if (medication != null && !StringUtils.isNullOrWhiteSpace(medication.getInstructions())) {
                if (medication.isAnticoagOrder()){
                    return context.getString(R.string.wp_todo_meds_anticoag_order_instructions, medication.getInstructions());
                }
                else {
                    return medication.getInstructions();
                }
            } else if (hasEmptyDisplayName(medication, patientContext)) {
                return context.getString(R.string.wp_todo_meds_empty_default_description);
            }
            return "";
        }
    }

    public static class AppointmentDisplayManager {
        /**
         * Joins the pair from getTimeAndTimezoneTextForFutureAppointment. An empty zone label
         * returns the time text alone; otherwise both go into the time-with-zone format.
         */
        public static CharSequence getTimeTextForFutureAppointment(Context context,
                                                                   @NonNull Appointment appointment) {
            Pair<String, String> time = getTimeAndTimezoneTextForFutureAppointment(context, appointment);
            if (time.second.length() == 0) {
                return time.first;
            } else {
                return context.getString(R.string.wp_futureappointment_appointment_time_with_time_zone, time.first, time.second);
            }
        }

        public static boolean shouldDisplayArrivalTime(Appointment appointment) {
            return !appointment.isEVisit() && !appointment.isOnDemandVideoVisit();
        }

        /**
         * Returns the time text and a short zone label as a pair. On-demand video visits get fixed
         * text, and e-visits get the organization's e-visit name or nothing. The label stays empty
         * unless a scheduled appointment has a zone that differs from the device default.
         */
        public static Pair<String, String> getTimeAndTimezoneTextForFutureAppointment(Context context,
                                                                                      @NonNull Appointment appointment) {
            String timeText = "";
            String formattedTimezone = "";

            if (appointment.isOnDemandVideoVisit()) {
                timeText = context.getString(R.string.wp_futureappointment_time_ondemand);
            } else if (appointment.isEVisit()) {
                EVisit eVisit = appointment.getEVisit();

                IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
                String eVisitName;
                if (organization != null) {
                    eVisitName = organization.getCustomString(context, IPEOrganization.OrganizationCustomString.EVisitName);
                } else {
                    eVisitName = context.getString(R.string.wp_futureappointment_evisit_name);
                }

                // do not show time and timezone for provider-initiated evisit unless check-in is in progress
                if (eVisit.isProviderInitiated() && appointment.getECheckInStatus() != Appointment.ECheckInStatus.IN_PROGRESS) {
                    timeText = "";
                } else {
                    timeText = context.getString(R.string.wp_futureappointment_time_evisit, eVisitName);
                }
            } else {
                Date defaultTime;
                // When only the arrival time is shown, the arrival instant is formatted instead of
                // the appointment start.
                if (appointment.isShowOnlyArrivalTime()) {
                    defaultTime = appointment.getArrivalDate();
                } else {
                    defaultTime = appointment.getDate();
                }

                //Use the timezone provided in the appointment values unless its null, then use default
                TimeZone tz = appointment.getTimeZone();
                // Telemedicine times are formatted in the device zone, other appointments in their
                // own zone. The label is added only when the appointment zone differs from the
                // device zone. For telemedicine, getShortTimezone then names the device zone, so
                // the label matches the formatted time.
                if (tz != null) {
                    TimeZone displayTz = appointment.isTelemedicine() ? TimeZone.getDefault() : tz;
                    timeText = DateUtil.getDateString(defaultTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, displayTz);
                    if (!TimeZone.getDefault().equals(tz)) {
                        formattedTimezone = ToDoUtil.getShortTimezone(appointment, defaultTime);
                    }
                } else {
                    // With no appointment zone, the time is formatted with DateUtil's default zone
                    // handling and no label is added.
                    timeText = DateUtil.getDateString(defaultTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                }
            }

            return new Pair<>(timeText, formattedTimezone);
        }

        /**
         * For an appointment with no components, the primary provider's name is preferred. Without
         * one, the plain provider's name is used only when primary providers are not guaranteed.
         * When they are guaranteed, or the plain provider is missing, the result is null. Any
         * other component count returns the location, and a null appointment gives null.
         */
        public static String getTertiaryText(@NonNull PatientContext patientContext, Appointment appointment) {
            // Single appointments show the provider name; panel appointments show the location
            if (appointment != null && appointment.getComponentCount() == 0) {
                if (appointment.getPrimaryProvider() != null && appointment.getPrimaryProvider().getName() != null) {
                    return appointment.getPrimaryProvider().getName();
                } else if (!isPrimaryProviderGuaranteed(patientContext)) {
                    if (appointment.getProvider() != null) {
                        return appointment.getProvider().getName();
                    }
                } else {
                    return null;
                }
            } else {
                return appointment != null ? appointment.getLocation() : null;
            }
            return null;
        }

        /**
         * True only when the organization enables the panel-appointments feature. getTertiaryText
         * then does not fall back to the plain provider.
         */
        public static boolean isPrimaryProviderGuaranteed(PatientContext patientContext) {
            return patientContext != null && patientContext.getOrganization() != null &&
                    patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PANEL_APPOINTMENTS);
        }
    }

    public static class StringUtil {

        /**
         * Joins strings with the given delimiter, using a space if the delimiter is blank
         *
         * @param strings   List of strings to be combined together
         * @param delimiter Character(s) delimiter between strings
         * @return String
         */
        public static String combine(Collection<String> strings, String delimiter) {

            // A null or empty collection gives an empty string before the delimiter is even looked
            // at.
            if (strings == null || strings.isEmpty()) {
                return "";
            }

            if (StringUtils.isNullOrWhiteSpace(delimiter)) {
                delimiter = " ";
            }

            // The delimiter goes before every element except the first, so "a", "b", "c" with ", "
            // gives "a, b, c". A null element is appended as the text null by StringBuilder.
            boolean first = true;
            StringBuilder combined = new StringBuilder();

            for (String str : strings) {
                if (first) {
                    first = false;
                } else {
                    combined.append(delimiter);
                }

                combined.append(str);
            }

            return combined.toString();
        }

        /**
         * Parses the markup into styled text and keeps only its characters, which drops tags and
         * decodes entities. A flags value of 0 is the legacy parsing mode.
         */
        public static String removeHTML(@NonNull String stringWithHTML) {
            //Use the non-deprecated fromHtml overload where available

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(stringWithHTML, 0).toString();
            } else {
                return Html.fromHtml(stringWithHTML).toString();
            }
        }
    }

    /**
     * Builds a new TimeZoneInfo from the device's default zone id on each call, so a change of
     * device zone is seen on the next call.
     */
    public static TimeZoneInfo getCurrentTimeZone() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    /**
     * Same as above but also passes a date. The notification-time conversion calls it with a fixed
     * reference instant.
     */
    protected static TimeZoneInfo getCurrentTimeZone(Date dateOfAppointment) {
        return new TimeZoneInfo(TimeZone.getDefault().getID(), dateOfAppointment);
    }

    /**
     * Returns today's date at the time of day given in seconds since midnight
     */
    public static Date getDateFromSeconds(int seconds) {
        // Starts from the current date and time and overwrites only hour and minute, so seconds
        // and milliseconds keep their current values. Worked case: 30645 gives 8 hours and (30645
        // % 3600) / 60 = 30 minutes, so 08:30, and the leftover 45 seconds are dropped. Inputs of
        // 86400 or more give an hour of 24 or more, which a lenient Calendar carries into the next
        // day.
        Calendar cal = Calendar.getInstance();
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);

        return cal.getTime();
    }

    public static class UIUtil {
        /**
         * Wrap the provided drawable (wrapping is needed for app compat backward compatibility), then if the
         * provided drawable is a LayerDrawable with a child Drawable having the id R.id.wp_drawable_tintedlayer, returns the
         * provided drawable with the child Drawable of R.id.wp_drawable_tintedlayer set to the wrapped and tinted drawable.
         * Else if the provided Drawable is not a LayerDrawable or it does not contain a Drawable with the exact id
         * R.id.wp_drawable_tintedlayer, returns the provided wrapped drawable with the tint color applied.
         *
         * @param drawable  The base Drawable (which may be a LayerDrawable) which the function will
         *                  either tint directly, or if it is a LayerDrawable, with the first layer having the id R.id.wp_drawable_tintedlayer
         *                  tinted.  Cannot be null.
         * @param tintColor The color to tint the base Drawable (or Layer in the LayerDrawable) with.
         * @return A wrapped, tinted, and potentially LayerDrawable-framed Drawable based on each
         * of the drawables wrapped, mutated, tinted with the provided color, then replaced the
         * drawable with the id R.id.wp_drawable_tintedlayer layer.
         */
        public static Drawable makeTintedDrawable(@NonNull Drawable drawable, int tintColor) {
            // drawableToTint starts as the whole drawable. It narrows to the marked layer only
            // when a layered drawable has more than one layer and contains that id.
            Drawable drawableToTint = drawable;
            LayerDrawable intermediateDrawable = null;

            if (drawable instanceof  LayerDrawable){
                LayerDrawable multiLayerDrawable = (LayerDrawable) drawable;
                // A single-layer LayerDrawable skips the marked-layer lookup and is tinted as a
                // whole.
                if (multiLayerDrawable.getNumberOfLayers() > 1) {
                    drawableToTint = multiLayerDrawable.findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
                    if (drawableToTint != null) {
                        intermediateDrawable = multiLayerDrawable;
                    } else {
                        // No marked layer was found, so the whole layered drawable is tinted
                        // instead.
                        drawableToTint = drawable;
                    }
                }
            }

            Drawable wrappedDrawable = DrawableCompat.wrap(drawableToTint);
            // mutate gives the wrapper its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            wrappedDrawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, tintColor);

            if (intermediateDrawable != null) {
                //noinspection ConstantConditions
                intermediateDrawable.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, wrappedDrawable);
                return intermediateDrawable;
            } else {
                return wrappedDrawable;
            }
        }
    }

    public static boolean isTaskTypeNotificationsFeatureAvailable(@NonNull PatientContext patientContext) {
        // A null context or organization counts as the feature being off.
        if (patientContext == null || patientContext.getOrganization() == null) {
            return false;
        }
        return patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TASK_TYPE_NOTIFICATIONS);
    }

    @Nullable
    public static List<TaskInstance> getVisibleTaskInstances(RecyclerView recyclerView) {
        // Returns null, not an empty list, when the adapter is missing or of another type, so
        // callers have to tell the two results apart.
        if (!(recyclerView.getAdapter() instanceof ToDoRecycleAdapter)) {
            return null;
        }
        List<TaskInstance> taskInstances = new ArrayList<>();

        ToDoRecycleAdapter adapter = (ToDoRecycleAdapter) recyclerView.getAdapter();

        int itemCount = adapter.getItemCount();

        // Every adapter position is probed, but findViewHolderForAdapterPosition returns null for
        // positions not currently laid out, so only rows on screen are considered.
        for (int i = 0; i < itemCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

            if (holder != null && ToDoUtil.isViewFullyVisible(holder.itemView, recyclerView)) {
                //Include this task
                Object listItem = adapter.getItemAtPosition(i);
                // A single task row adds one instance, and a meds group row adds every instance of
                // its group, read through the TaskGroup type. Other row types add nothing.
                if (listItem instanceof  TaskInstance) {
                    taskInstances.add((TaskInstance) listItem);
                } else if (listItem instanceof MedsGroupTask) {
                    taskInstances.addAll(((TaskGroup) listItem).getTaskInstances());
                }
            }
        }
        return taskInstances;
    }

    /**
     * Compares the child's vertical extent, from getY to getY plus its height, against the
     * parent's drawing rectangle, so a row cut off at the top or bottom fails. Views that are not
     * VISIBLE, views of zero height, and parents of zero height are never counted.
     */
    private static boolean isViewFullyVisible(View view, View parentView) {
        Rect r = new Rect();
        parentView.getDrawingRect(r);
        if (view.getVisibility()==View.VISIBLE && view.getHeight()!=0 && (parentView.getHeight()!=0 ) ) {
            float yMin = view.getY(); // start y position
            float yMax = yMin + view.getHeight(); //end y position

            return r.top <= yMin && r.bottom >= yMax;
        } else {
            return false;
        }
    }

    /**
     * Used to get the appropriate task string for the frequency info for a patient created task
     *
     * @param context Android context for localized strings
     * @param task Patient created task
     * @return string for the frequency based on the task
     */
    public static String getPatientCreatedTaskRepetition(Context context, PatientCreatedTask task) {
        // The one-time check comes before the frequency check, so a one-time task gets the
        // no-recurrence text even without frequency info. A repeating task without frequency info
        // returns null.
        Resources res = context.getResources();

        //One-time tasks
        if (task.isOnceTask()) {
            return res.getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
        }

        //No recurrence info
        if (task.getFrequencyInfo() == null) {
            return null;
        }

        //Recurrence in whole weeks
        if (task.getFrequencyInfo().getCycleLength() % 7 == 0) {

            // Cycle lengths divisible by seven are shown in weeks, so 14 gives the weeks plural
            // with quantity 2. Anything else, for example 10, is shown as 10 days. A length of 0
            // also lands here, as 0 weeks.
            return res.getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_weeks,
                    task.getFrequencyInfo().getCycleLength() / 7,
                    task.getFrequencyInfo().getCycleLength() / 7);

            //Daily recurrence
        } else {

            return res.getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_days,
                    task.getFrequencyInfo().getCycleLength(),
                    task.getFrequencyInfo().getCycleLength());
        }
    }

    /**
     * Returns the title for the To Do activity.
     * @param context Android context for localized strings
     * @return The organization's custom string, or if unavailable, the default string from
     * this framework.
     */
    public static String getToDoActivityTitle(Context context) {
        // Prefers the organization's custom to-do string from the global ContextProvider. If that
        // is missing or blank, the framework's title resource is used. A null context skips both
        // steps and returns an empty string.
        String todoString = "";
        if (   context !=  null && ContextProvider.get().getContext() != null &&
                ContextProvider.get().getContext().getOrganization() != null) {
            todoString = ContextProvider.get().getContext().getOrganization().getCustomString
                    (context, IPEOrganization.OrganizationCustomString.ToDo);
        }

        if (context != null && StringUtils.isNullOrWhiteSpace(todoString)) {
            //Fallback to a framework string's translation:
            todoString = context.getResources().getString(R.string.wp_todo_title);
        }
        return todoString;
    }
}
