package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * POJO containing details about a Health Advisory.
 */
public class HealthAdvisory implements ITaskItem, Comparable<HealthAdvisory> {

    /**
     * Codes expected in the JSON Status field; getStatus matches them exactly, so any other text
     * maps to UNKNOWN.
     */
    private static final String STATUS_OVERDUE = "100_OVERDUE";

    private static final String STATUS_DUE = "200_DUE";

    private static final String STATUS_DUESOON = "300_DUESOON";

    private static final String STATUS_POSTPONED = "400_POSTPONED";

    private static final String STATUS_NOTDUE = "500_NOTDUE";

    private static final String STATUS_ADDRESSED = "600_ADDRESSED";

    private static final String STATUS_SATISFIED = "700_SATISFIED";

    private static final String STATUS_AGED_OUT = "800_AGED_OUT";

    private static final String STATUS_EXCLUDED = "900_EXCLUDED";

    private static final String STATUS_UNKNOWN = "99999_UNKNOWN";

    private static final int NO_PRIORITY = Integer.MAX_VALUE;

    /**
     * PENDING has no matching status code; it comes only from the update info.
     */
    public enum Status{
        UNKNOWN,
        OVERDUE,
        DUE,
        DUE_SOON,
        POSTPONED,
        NOT_DUE,
        ADDRESSED,
        COMPLETED,
        AGED_OUT,
        EXCLUDED,
        PENDING
    }

    @SerializedName("TopicId")
    private String _topicId;

    @SerializedName("Name")
    private String _name;

    @SerializedName("LastDoneDate")
    private Date _lastDoneDate;

    @SerializedName("DueDate")
    private Date _dueDate;

    @SerializedName("PostponedDate")
    private Date _postponedDate;

    @SerializedName("Status")
    private String _statusCode;

    @SerializedName("StatusText")
    private String _statusText;

    /**
     * Cache for getStatus, filled the first time it runs.
     */
    private Status _status;

    @SerializedName("DueDateOverride")
    private String _dueDateOverride;


    @SerializedName("PriorityKey")
    private int _priorityKey;

    @SerializedName("UpdateInformation")
    private HealthAdvisoryUpdateInfo _updateInfo;

    @SerializedName("SchedReasonForVisitId")
    private String _scheduleReasonForVisitId;

    @SerializedName("HasScheduledOrder")
    private Boolean _hasScheduledOrder;

    @SerializedName("SchedAppointmentDate")
    private Date _schedAppointmentDate;


    public String getTopicId() {
        return _topicId;
    }

    public String getName() {
        return _name;
    }

    public Date getLastDoneDate() {
        return _lastDoneDate;
    }

    public Date getPostponedDate() {
        return _postponedDate;
    }

    public Date getDueDate() {
        return _dueDate;
    }

    public String getStatusCode() {
        return _statusCode;
    }

    /**
     * Checks the pending flag before the cache, so a pending update replaces any cached status.
     * Once set, the cached value is returned without reading the code again, so PENDING is still
     * returned after setUpdateInfo changes the update info. For example, "300_DUESOON" with no
     * pending update gives DUE_SOON, and "700_SATISFIED" gives COMPLETED.
     */
    public Status getStatus() {
        // Treat advisories as PENDING if updates are pending
        if (_updateInfo != null && _updateInfo.isUpdatePending()) {
            _status = Status.PENDING;
        }
        if (_status == null) {
            switch (_statusCode) {
                case STATUS_DUE:
                    _status = Status.DUE;
                    break;
                case STATUS_OVERDUE:
                    _status = Status.OVERDUE;
                    break;
                case STATUS_DUESOON:
                    _status = Status.DUE_SOON;
                    break;
                case STATUS_POSTPONED:
                    _status = Status.POSTPONED;
                    break;
                case STATUS_NOTDUE:
                    _status = Status.NOT_DUE;
                    break;
                case STATUS_ADDRESSED:
                    _status = Status.ADDRESSED;
                    break;
                case STATUS_SATISFIED:
                    _status = Status.COMPLETED;
                    break;
                case STATUS_AGED_OUT:
                    _status = Status.AGED_OUT;
                    break;
                case STATUS_EXCLUDED:
                    _status = Status.EXCLUDED;
                    break;
                default:
                    _status = Status.UNKNOWN;
                    break;
            }
        }
        return _status;
    }

    public String getStatusText() {
        return _statusText;
    }

    public String getDueDateOverride() {
        return _dueDateOverride;
    }

    public int getPriorityKey() {
        return _priorityKey;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return _updateInfo;
    }

    public void setUpdateInfo(HealthAdvisoryUpdateInfo updateInfo) {
        _updateInfo = updateInfo;
    }

    /**
     * Only DUE, DUE_SOON and OVERDUE count as actionable; PENDING, POSTPONED and all later states
     * do not.
     */
    public boolean isActionable() {
        switch (getStatus()) {
            case DUE:
            case DUE_SOON:
            case OVERDUE:
                return true;
            default:
                return false;
        }
    }

    /**
     * A value absent from the JSON reads as false.
     */
    public boolean hasScheduledOrder() {
        return _hasScheduledOrder == null ? false : _hasScheduledOrder;
    }

    /**
     * A postponed date takes precedence over the due date; with neither set, the result is null.
     */
    public Date getDueInstant()
    {
        return _postponedDate == null ? _dueDate : _postponedDate;
    }

    /**
     * Blank or missing ids become an empty string, which checkIfCanScheduleAppointment treats as
     * having no scheduling option.
     */
    public String getScheduleReasonForVisitId()
    {
        return StringUtils.isNullOrWhiteSpace(_scheduleReasonForVisitId) ? "" : _scheduleReasonForVisitId;
    }

    /**
     * Scheduled means an appointment date is present; both scheduling checks refuse when this is
     * true.
     */
    public boolean isScheduled()
    {
        return _schedAppointmentDate != null;
    }

    public Date getScheduledAppointmentDate() {
        return _schedAppointmentDate;
    }

    /**
     * Refuses when the advisory is already scheduled, is pending, when the organization lacks the
     * scheduling feature, or when the user lacks reminder-scheduling security. The checks run in
     * that order and the first failure decides. Unlike checkIfCanScheduleAppointment, it needs no
     * reason-for-visit id.
     */
    public boolean checkIfCanRequestAppointment(PatientContext attachedPatientContext)
    {
        if(isScheduled()) {
            return false; //Already scheduled
        } else if (getStatus() == Status.PENDING) {
            return false; //Already pending
        } else if (!attachedPatientContext.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {
            return false; //Health advisory scheduling is not available for the organization
        } else if (!ToDoUtil.hasSecurityToScheduleHealthReminder(attachedPatientContext)) {
            return false; //User does not have security to schedule
        }

        return true;
    }

    /**
     * Runs the same first three checks as checkIfCanRequestAppointment, then requires
     * appointment-making security and a non-blank reason-for-visit id.
     */
    public boolean checkIfCanScheduleAppointment(PatientContext attachedPatientContext)
    {
        if(isScheduled()) {
            return false; //Already scheduled
        } else if (getStatus() == Status.PENDING) {
            return false; //Already pending
        } else if (!attachedPatientContext.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {
            return false; //Health advisory scheduling is not available for the organization
        } else if (!ToDoUtil.hasSecurityToMakeAppointment(attachedPatientContext)) {
            return false; //User does not have security to schedule
        } else if (getScheduleReasonForVisitId().isEmpty()) {
            return false; //No scheduling options
        }

        return true;
    }

    /**
     * A stored value of -1 stands for a null date; any other long is taken as epoch milliseconds.
     */
    private Date dateFromParcel(Parcel in) {
        long date = in.readLong();
        return date != -1 ? new Date(date) : null;
    }

    /**
     * Orders by ascending priority key through subtraction: keys 3 and 7 give -4, so key 3 sorts
     * first.
     */
    @Override
    public int compareTo(HealthAdvisory other) {
        return _priorityKey - other._priorityKey;
    }

    /**
     * Always false, so no advisory matches another task item.
     */
    @Override
    public boolean isSameTaskItem(ITaskItem otherTaskItem) {
        return false;
    }

}
