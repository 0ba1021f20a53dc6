/*
 * Models one to-do task that is read from JSON with Gson and passed between Android components as
 * a Parcelable. The Gson-mapped fields hold the raw task data. Two nested enums turn the numeric
 * status and document-type codes into constants. getTaskInfo gathers the task-level fields into a
 * TaskInfo that is built once and then reused. The Parcel constructor must read values in exactly
 * the order writeToParcel writes them, including the two boolean flags packed into one array and
 * the cached TaskInfo.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task implements Parcelable {
    /**
     * Maps numeric status codes to constants; the codes are not contiguous, so lookups go through
     * fromLongValue rather than ordinal().
     */
    public enum TaskStatus {
        INCOMPLETE(0),
        COMPLETED(1),
        SKIPPED(5),
        UNKNOWN(-1);

        private final long _val;
        TaskStatus(long val) {
            _val = val;
        }

        /**
         * Searches every constant in turn and yields UNKNOWN when no code matches: 5 gives
         * SKIPPED, while 2 gives UNKNOWN.
         */
        public static TaskStatus fromLongValue(long val) {
            TaskStatus returnVal = UNKNOWN;
            for (TaskStatus status : TaskStatus.values()) {
                if (status.getLongValue() == val) {
                    returnVal = status;
                    break;
                }
            }

            return returnVal;
        }

        public long getLongValue() {
            return _val;
        }
    }

    /**
     * Maps the numeric value of a document-type Category to a constant; GENERIC also serves as the
     * fallback for unmatched values.
     */
    public enum TaskDocType {
        MAR(1),
        FLOWSHEET(5),
        EDUCATION(6),
        QUESTIONNAIRE(22),
        GENERIC(0),
        OVERALL(-1);

        private final long _val;
        TaskDocType(long val) {
            _val = val;
        }

        public long getLongValue() {
            return _val;
        }

        /**
         * Searches every constant in turn and falls back to GENERIC when nothing matches: 22 gives
         * QUESTIONNAIRE, -1 gives OVERALL, and 3 gives GENERIC.
         */
        public static TaskDocType fromCategoryValue(long val) {
            TaskDocType returnVal = GENERIC;
            for (TaskDocType docType : TaskDocType.values()) {
                if (docType.getLongValue() == val) {
                    returnVal = docType;
                    break;
                }
            }

            return returnVal;
        }
    }

    /**
     * Field initializers here and below supply the defaults that remain when the JSON omits a key,
     * because Gson creates the object through the public no-argument constructor.
     */
    @SerializedName("IsFlowsheetThresholdTask")
    private Boolean _isFlowsheetThresholdTask = false;

    @SerializedName("FlowsheetRows")
    private List<FlowsheetRow> _flowsheetRows =  new ArrayList<>();

    @SerializedName("TaskInstances")
    private List<TaskInstance> _taskInstances = new ArrayList<>();

    @SerializedName("Occurrences")
    private int _occurrences = 0;

    @SerializedName("IsPatientCreated")
    protected Boolean _isPatientCreated = false;

    public List<TaskInstance> getTaskInstances() {
        return _taskInstances;
    }

    public void setTaskInstances(List<TaskInstance> taskInstances) {
        _taskInstances = taskInstances;
    }

    public List<FlowsheetRow> getFlowsheetRows() { return _flowsheetRows; }

    public void setFlowsheetRows(List<FlowsheetRow> flowsheetRows) { _flowsheetRows = flowsheetRows;}

    /**
     * Built lazily on the first call and kept in _taskInfo, so later calls return the same object,
     * and fields changed on this Task after that point are not copied into it. The flowsheet rows
     * list and the medication, education and questionnaire objects are handed over by reference,
     * since the TaskInfo setters only assign them.
     */
    public TaskInfo getTaskInfo() {
        if (_taskInfo == null) {
            _taskInfo = new TaskInfo();
            _taskInfo.setTaskId(_taskID);
            // Stores the resolved enum, so a missing DocType becomes GENERIC in the TaskInfo.
            _taskInfo.setTaskDocType(getDocTypeEnum());
            _taskInfo.setTitle(_title);
            _taskInfo.setDescription(_description);
            _taskInfo.setFrequencyDescription(_frequencyDescription);
            _taskInfo.setQuestionnaireSeries(_questionnaireSeries);
            _taskInfo.setEducationPoint(_educationPoint);
            _taskInfo.setMed(_med);
            _taskInfo.setFrequencyID(_frequencyID);
            _taskInfo.setIsFlowsheetThresholdTask(_isFlowsheetThresholdTask);
            _taskInfo.setFlowsheetRows(_flowsheetRows);
            _taskInfo.setStartInstant(_startInstant);
            _taskInfo.setOccurrences(_occurrences);
            _taskInfo.setEpisodeId(_episodeId);
            _taskInfo.setIsPatientCreated(_isPatientCreated);
        }

        return _taskInfo;
    }

    @SerializedName("TaskID")
    private String _taskID;

    public String getTaskId() {
        return _taskID;
    }

    @SerializedName("Title")
    private String _title;

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @SerializedName("TaskDescription")
    private String _description;

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    @SerializedName("FrequencyID")
    private String _frequencyID;

    @SerializedName("FrequencyDescription")
    private String _frequencyDescription;

    public String getFrequencyDescription() {
        return _frequencyDescription;
    }

    public String getFrequencyID() { return _frequencyID; }

    @SerializedName("DocType")
    private Category _docType;

    /**
     * A null DocType, for example when the JSON lacks that key, is reported as GENERIC instead of
     * being passed to the lookup.
     */
    public TaskDocType getDocTypeEnum() {
        if (_docType == null) {
            return TaskDocType.GENERIC;
        }
        return TaskDocType.fromCategoryValue(_docType.getValue());
    }

    @SerializedName("StartInstant")
    private Date _startInstant;

    public Date getStartInstant() {
        return _startInstant;
    }

    public void setStartInstant(Date d) {
        _startInstant = d;
    }

    public void setOccurrences(int occurrences) {
        _occurrences = occurrences;
    }

    public int getOccurrences() {
        return _occurrences;
    }

    public String getEpisodeId() {
        return _episodeId;
    }

    @SerializedName("EpisodeID")
    private String _episodeId;



    @SerializedName("Medication")
    private Medication _med;

    @SerializedName("EducationPoint")
    private EducationPoint _educationPoint;

    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries _questionnaireSeries;

    /**
     * Cache filled by getTaskInfo or by the Parcel constructor; unlike the fields above, it
     * carries no serialized name.
     */
    private TaskInfo _taskInfo;

    public Task() { }

    public Boolean getIsFlowsheetThresholdTask() {
        return _isFlowsheetThresholdTask;
    }

    public Boolean isPatientCreated() {
        return _isPatientCreated;
    }

    /**
     * Rebuilds a task from a Parcel; every read must match the type and position of the
     * corresponding write in writeToParcel, or each later field is read from the wrong bytes.
     */
    public Task(Parcel in) {
        _taskID = in.readString();
        _docType = in.readParcelable(Category.class.getClassLoader());
        _title = in.readString();
        _description = in.readString();
        _frequencyID = in.readString();
        _frequencyDescription = in.readString();
        _med = in.readParcelable(Medication.class.getClassLoader());
        _educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        _questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        // Sets both boolean flags from one packed array, read at the same position where
        // writeToParcel wrote it.
        parseBooleanArrayFromParcel(in);
        // Restores the cached TaskInfo so getTaskInfo returns it instead of building a new one; if
        // none had been built before writing, this comes back null and is rebuilt on demand.
        _taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        // Fills the lists created by the field initializers, which run before this constructor
        // body.
        in.readTypedList(_flowsheetRows, FlowsheetRow.CREATOR);
        in.readTypedList(_taskInstances, TaskInstance.CREATOR);
        setStartInstant(ToDoUtil.readDateFromParcel(in));
        _occurrences = in.readInt();
        _episodeId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_taskID);
        dest.writeParcelable(_docType, flags);
        dest.writeString(_title);
        dest.writeString(_description);
        dest.writeString(_frequencyID);
        dest.writeString(_frequencyDescription);
        dest.writeParcelable(_med, flags);
        dest.writeParcelable(_educationPoint, flags);
        dest.writeParcelable(_questionnaireSeries, flags);
        writeBooleanArrayToParcel(dest);
        dest.writeParcelable(_taskInfo, flags);
        dest.writeTypedList(_flowsheetRows);
        dest.writeTypedList(_taskInstances);
        ToDoUtil.writeDateInParcel(dest,_startInstant);
        dest.writeInt(_occurrences);
        dest.writeString(_episodeId);
    }

    /**
     * Packs the two Boolean flags into one array, with the threshold flag at index 0 and the
     * patient-created flag at index 1; both are unboxed to primitives here.
     */
    private void writeBooleanArrayToParcel(Parcel dest){
        boolean[] booleans = new boolean[]{
                _isFlowsheetThresholdTask,
                _isPatientCreated
        };
        dest.writeBooleanArray(booleans);

    }
    /**
     * The array must be the same length, two, as the one written, because Parcel.readBooleanArray
     * rejects a length mismatch.
     */
    private void parseBooleanArrayFromParcel(Parcel in){

        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        _isFlowsheetThresholdTask = booleans[0];
        _isPatientCreated = booleans[1];
    }

    /**
     * Used by the Android framework, and by readParcelable and readTypedList calls, to rebuild
     * Task objects from a Parcel.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };


}
