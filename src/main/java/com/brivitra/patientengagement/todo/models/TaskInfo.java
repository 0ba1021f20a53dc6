/*
 * Holds the task-level details shared by every instance of a task and is carried between Android
 * components as a Parcelable. It is filled field by field through its setters, as Task.getTaskInfo
 * does. Its getters apply small rules: MAR tasks take their frequency text from the medication's
 * instructions, and a missing threshold flag reads as false. The Parcel constructor reads values
 * in the same order writeToParcel writes them. The document type travels as its long code and the
 * two flags as one packed boolean array.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskInfo implements Parcelable {

    private String _taskId;
    private String _title;
    private String _description;
    private String _frequencyDescription;
    private String _frequencyID;
    /**
     * Kept as the enum; in a Parcel it is stored as its long code.
     */
    private Task.TaskDocType _docType;
    /**
     * Boxed so it can be null when never set; getIsFlowsheetThresholdTask and the Parcel writer
     * both read null as false.
     */
    private Boolean _isFlowsheetThresholdTask;
    /**
     * Starts as an empty list so the Parcel constructor can fill it with readTypedList.
     */
    private List<FlowsheetRow> _flowsheetRows = new ArrayList<>();
    private Boolean _isPatientCreated;
    private Medication _med;
    private Date _startInstant;
    private int _occurrences;
    private EducationPoint _educationPoint;
    private QuestionnaireSeries _questionnaireSeries;
    private String _episodeId;


    public TaskInfo() {
    }

    /**
     * Each read mirrors the write at the same position in writeToParcel; this layout, with
     * flowsheet rows before the flags and no cached object, belongs to this class alone and
     * differs from Task's.
     */
    public TaskInfo(Parcel in) {
        _taskId = in.readString();
        // Converts the stored long back to an enum; each constant has its own code, so every
        // written value returns unchanged, for example 6 restores EDUCATION.
        _docType = Task.TaskDocType.fromCategoryValue(in.readLong());
        _title = in.readString();
        _description = in.readString();
        _frequencyID = in.readString();
        _frequencyDescription = in.readString();
        _med = in.readParcelable(Medication.class.getClassLoader());
        _educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        _questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        in.readTypedList(_flowsheetRows, FlowsheetRow.CREATOR);
        parseBooleanArrayFromParcel(in);
        _startInstant = ToDoUtil.readDateFromParcel(in);
        _occurrences = in.readInt();
        _episodeId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_taskId);
        // Writes the enum's code rather than its name, which requires _docType to have been set
        // before writing.
        dest.writeLong(_docType.getLongValue());
        dest.writeString(_title);
        dest.writeString(_description);
        dest.writeString(_frequencyID);
        dest.writeString(_frequencyDescription);
        dest.writeParcelable(_med, flags);
        dest.writeParcelable(_educationPoint, flags);
        dest.writeParcelable(_questionnaireSeries, flags);
        dest.writeTypedList(_flowsheetRows);
        writeBooleanArrayToParcel(dest);
        ToDoUtil.writeDateInParcel(dest,_startInstant);
        dest.writeInt(_occurrences);
        dest.writeString(_episodeId);
    }

    public String getTaskId() {
        return _taskId;
    }

    public void setTaskId(String taskId) {
        _taskId = taskId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setFrequencyID(String frequencyID) {
        _frequencyID = frequencyID;
    }

    public String getFrequencyID() {
        return _frequencyID;
    }

    public void setFrequencyDescription(String frequencyDescription) {
        _frequencyDescription = frequencyDescription;
    }

    /**
     * For MAR tasks with a medication attached, returns the medication's instructions instead of
     * the stored text; a MAR task without a medication, or any other type, gets
     * _frequencyDescription.
     */
    public String getFrequencyDescription() {
        if (_docType == Task.TaskDocType.MAR) {
            if (_med != null) {
                 return _med.getInstructions();
            }
        }
        return _frequencyDescription;
    }

    /**
     * Resolves the Category's numeric value through fromCategoryValue, so a value of 1 becomes MAR
     * and an unknown value becomes GENERIC.
     */
    public void setTaskDocType(Category taskDocType) {
        _docType = Task.TaskDocType.fromCategoryValue(taskDocType.getValue());
    }

    public void setTaskDocType(Task.TaskDocType taskDocType) {
        _docType = taskDocType;
    }

    public Task.TaskDocType getDocTypeEnum() {
        return _docType;
    }

    public void setMed(Medication med) {
        _med = med;
    }

    public Medication getMed() {
        return _med;
    }

    public EducationPoint getEducationPoint() { return _educationPoint; }

    public void setEducationPoint(EducationPoint point) { _educationPoint = point; }

    public QuestionnaireSeries getQuestionnaireSeries() { return _questionnaireSeries; }

    public void setQuestionnaireSeries(QuestionnaireSeries series) { _questionnaireSeries = series; }

    public Boolean getIsFlowsheetThresholdTask() {
        // Treats null as false, so callers receive a non-null Boolean.
        return _isFlowsheetThresholdTask != null && _isFlowsheetThresholdTask;}

    public void setIsFlowsheetThresholdTask(Boolean isFlowsheetThresholdTask) {
        _isFlowsheetThresholdTask = isFlowsheetThresholdTask;
    }

    public List<FlowsheetRow> getFlowsheetRows() {
        return _flowsheetRows;
    }

    public void setFlowsheetRows(List<FlowsheetRow> flowsheetThresholds) {
        _flowsheetRows = flowsheetThresholds;
    }

    public Date getStartInstant() {
        return _startInstant;
    }

    public void setStartInstant(Date d) {
        _startInstant = d;
    }

    public int getOccurrences() {
        return _occurrences;
    }

    public void setOccurrences(int occurrences) {
        _occurrences = occurrences;
    }

    public void setEpisodeId(String episodeId) {
        _episodeId = episodeId;
    }

    public String getEpisodeId() { return _episodeId; }


    /**
     * Returns the raw wrapper, which stays null until set; after a Parcel round trip, a null comes
     * back as false.
     */
    public Boolean isPatientCreated() {
        return _isPatientCreated;
    }

    public void setIsPatientCreated(Boolean isPatientCreated) {
        _isPatientCreated = isPatientCreated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Packs both flags into a two-element array and maps null to false, with the threshold flag at
     * index 0 and the patient-created flag at index 1.
     */
    private void writeBooleanArrayToParcel(Parcel dest){
        if (dest != null) {
            boolean[] booleans = new boolean[]{
                    (_isFlowsheetThresholdTask != null && _isFlowsheetThresholdTask),
                    (_isPatientCreated != null && _isPatientCreated)
            };
            dest.writeBooleanArray(booleans);
        }
    }
    /**
     * Reads back the array from writeBooleanArrayToParcel, so its length must stay two to match;
     * when in is null, both flags keep their current values.
     */
    private void parseBooleanArrayFromParcel(Parcel in){
        boolean[] booleans = new boolean[2];
        if (in != null) {
            in.readBooleanArray(booleans);
            _isFlowsheetThresholdTask = booleans[0];
            _isPatientCreated = booleans[1];
        }
    }

    /**
     * Lets Parcel readers such as readParcelable rebuild TaskInfo objects.
     */
    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
