/*
 * Pairs an education point ID with a status held as a Category, and converts that Category's value
 * into the EducationPointStatus enum when read. It is decoded from JSON by Gson field names and
 * carried through a Parcel as the ID string followed by the nested Category.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

public class EducationPoint implements Parcelable {

    @SerializedName("EducationPointID")
    private String educationPointID;

    @SerializedName("EducationPointStatus")
    private Category educationPointStatus;

    public String getEducationPointID() {
        return educationPointID;
    }

    /**
     * Reads the ID and then the Category, matching the order in writeToParcel.
     */
    public EducationPoint(Parcel in) {
        educationPointID = in.readString();
        educationPointStatus = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(educationPointID);
        dest.writeParcelable(educationPointStatus, flags);
    }

    public void setEducationPointID(String educationPointID) {
        this.educationPointID = educationPointID;
    }

    /**
     * Maps the stored Category's value to an enum constant; the Category must be set, or this
     * throws NullPointerException.
     */
    public EducationPointStatus getEducationPointStatus() {
        return EducationPointStatus.fromCategoryValue(educationPointStatus.getValue());
    }

    public void setEducationPointStatus(Category educationPointStatus) {
        this.educationPointStatus = educationPointStatus;
    }

    public static final Parcelable.Creator<EducationPoint> CREATOR = new Parcelable.Creator<EducationPoint>() {
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Status codes carried in the Category value: 0, 2 and 4.
     */
    public enum EducationPointStatus {
        GENERIC(0L),
        UNDERSTAND(2L),
        QUESTIONS(4L),;

        private final long _val;
        EducationPointStatus(long val) {
            _val = val;
        }

        public long getLongValue() {
            return _val;
        }

        /**
         * Scans the constants in order; any value without a match falls back to GENERIC, so 4
         * gives QUESTIONS while 3 or 1 gives GENERIC.
         */
        public static EducationPointStatus fromCategoryValue(long categoryValue) {
            EducationPointStatus educationPointStatus = GENERIC;
            for (EducationPointStatus status : values()) {
                if (status.getLongValue() == categoryValue) {
                    educationPointStatus = status;
                    break;
                }
            }
            return educationPointStatus;
        }
    }
}
