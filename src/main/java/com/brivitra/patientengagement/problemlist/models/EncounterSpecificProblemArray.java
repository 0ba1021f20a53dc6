/*
 * Wraps the array found under the "ProblemList" JSON key so the whole list can be parsed by Gson
 * and sent through a Parcel as one object. Writing and reading both go through Android's
 * typed-array calls with EncounterSpecificProblem.CREATOR, so each element is flattened by its own
 * writeToParcel.
 */
package com.brivitra.patientengagement.problemlist.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A parcelable container for an array of {@link EncounterSpecificProblem}
 */
public class EncounterSpecificProblemArray implements Parcelable {

    @SerializedName("ProblemList")
    private final EncounterSpecificProblem[] _problems;

    private EncounterSpecificProblemArray(final Parcel in) {
        // createTypedArray reads the element count and then each element with the problem creator,
        // matching writeTypedArray below.
        this._problems = in.createTypedArray(EncounterSpecificProblem.CREATOR);
    }

    public EncounterSpecificProblemArray(final EncounterSpecificProblem[] problems) {
        // Keeps the given array as is, with no copy, so changes made by the caller show through
        // getProblems.
        this._problems = problems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedArray(this._problems, flags);
    }

    public EncounterSpecificProblem[] getProblems() {
        // Returns the stored array itself, which may be null when the JSON had no "ProblemList"
        // key.
        return _problems;
    }

    public static final Creator<EncounterSpecificProblemArray> CREATOR = new Creator<EncounterSpecificProblemArray>() {
        @Override
        public EncounterSpecificProblemArray createFromParcel(final Parcel in) {
            return new EncounterSpecificProblemArray(in);
        }

        @Override
        public EncounterSpecificProblemArray[] newArray(final int size) {
            return new EncounterSpecificProblemArray[size];
        }
    };
}
