/*
 * Models a Task flagged as patient-created, adding a next-due date and frequency information. Its
 * parcel format appends the date and the FrequencyInfo after Task's own fields. clone() copies an
 * instance by writing it to a Parcel and reading it back.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An instance of a patient-created task.
 */
public class PatientCreatedTask extends Task implements Parcelable, Cloneable{

/////// Constructors ///////

    public PatientCreatedTask() {
        _isPatientCreated = true;
    }

    /**
     * Keeps freqInfo by reference, so later edits to that object show up in this task.
     */
    public PatientCreatedTask(FrequencyInfo freqInfo) {
        super();
        setFrequencyInfo(freqInfo);
        _isPatientCreated = true;
    }

    public PatientCreatedTask(Parcel in) {
        super(in);
        _nextDueInstant = ToDoUtil.readDateFromParcel(in);
        _frequencyInfo = in.readParcelable(FrequencyInfo.class.getClassLoader());
    }

    public static final Creator<PatientCreatedTask> CREATOR = new Creator<PatientCreatedTask>() {
        @Override
        public PatientCreatedTask createFromParcel(Parcel in) {
            return new PatientCreatedTask(in);
        }

        @Override
        public PatientCreatedTask[] newArray(int size) {
            return new PatientCreatedTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ToDoUtil.writeDateInParcel(dest, _nextDueInstant);
        dest.writeParcelable(_frequencyInfo, flags);
    }

/////// Getters/Setters ///////

    public Date getNextDueInstant() {
        return _nextDueInstant;
    }

    public void setNextDueInstant(Date nextDueInstant) {
        _nextDueInstant = nextDueInstant;
    }

    public FrequencyInfo getFrequencyInfo() {
        return _frequencyInfo;
    }

    public void setFrequencyInfo(FrequencyInfo frequencyInfo) {
        _frequencyInfo = frequencyInfo;
    }

    /**
     * True only when the inherited getOccurrences() is exactly 1.
     */
    public boolean isOnceTask() {
        return getOccurrences() == 1;
    }

/////// Methods ///////

    @Override
    public PatientCreatedTask clone() {
        // Writing leaves the read position at the end, so setDataPosition(0) is needed before
        // reading; recycle returns the Parcel to Android's pool. The copy holds exactly what
        // writeToParcel and the Parcel constructor carry.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PatientCreatedTask ret = PatientCreatedTask.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return ret;
    }

/////// Fields ///////

    @SerializedName("NextDueInstance")
    private Date _nextDueInstant;

    @SerializedName("FrequencyInfo")
    private FrequencyInfo _frequencyInfo;
}
