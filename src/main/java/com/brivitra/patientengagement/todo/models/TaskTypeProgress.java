/*
 * Counts completed and total tasks for one task doc type, read from JSON or a parcel, and reports
 * the completed fraction.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TaskTypeProgress implements Parcelable {

    /**
     * Stores the doc type's numeric value; getDocType converts it back with fromCategoryValue.
     */
    @SerializedName("ContentType")
    private int _contentInt;
    @SerializedName("Complete")
    private int _completeTasks = 0;
    @SerializedName("Total")
    private int _totalTasks = 0;

    public TaskTypeProgress() {

    }

    /**
     * Reads the three ints in the same order writeToParcel writes them.
     */
    public TaskTypeProgress(Parcel in) {
        _contentInt = in.readInt();
        _completeTasks = in.readInt();
        _totalTasks = in.readInt();
    }


    /**
     * Starts a counter for the given type with both counts at zero.
     */
    public TaskTypeProgress(Task.TaskDocType contentInt) {
        _contentInt = (int)contentInt.getLongValue();
        _completeTasks = 0;
        _totalTasks = 0;
    }

    public static final Parcelable.Creator<TaskTypeProgress> CREATOR = new Parcelable.Creator<TaskTypeProgress>() {
        public TaskTypeProgress createFromParcel(Parcel in) {
            return new TaskTypeProgress(in);
        }

        public TaskTypeProgress[] newArray(int size) {
            return new TaskTypeProgress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_contentInt);
        dest.writeInt(_completeTasks);
        dest.writeInt(_totalTasks);
    }

    public Task.TaskDocType getDocType() {
        return Task.TaskDocType.fromCategoryValue(_contentInt);
    }

    public int getCompleteTasks() {
        return _completeTasks;
    }

    public int getTotalTasks() {
        return _totalTasks;
    }

    /**
     * Returns a fraction, not a percentage: 3 of 4 gives 0.75. No tasks at all gives 0, while
     * completed tasks with a zero total give NaN instead of dividing by zero.
     */
    public float getPercentComplete() {
        if (_totalTasks == 0 && _completeTasks == 0) {
            return 0f;
        } else if (_totalTasks == 0) {
            return Float.NaN;
        }
        return (float)_completeTasks / (float)_totalTasks;
    }
}
