/*
 * Holds one medication record whose fields Gson fills from the JSON keys named in the
 * SerializedName annotations, and which can be passed between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must handle the fields in the same order, because a
 * Parcel carries no field names. Identity for equals and hashCode rests on the ID field alone, so
 * two records with the same ID but different names count as the same medication.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Medication
    implements Parcelable
{
    @SuppressWarnings("WeakerAccess")
    @SerializedName("ProductName")
    private String _productName;

    public void setProductName(String productName) { _productName = productName; }
    public String getProductName() { return _productName; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("ShortName")
    private String _shortName;

    public void setShortName(String shortName) { _shortName = shortName; }
    public String getShortName() { return _shortName; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("MdlName")
    private String _mdlName;

    public void setMdlName(String mdlName) { _mdlName = mdlName; }
    public String getMdlName() { return _mdlName; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("Instructions")
    private String _instructions;

    public void setInstructions(String instructions) { _instructions = instructions; }
    public String getInstructions() { return _instructions; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("CommonBrandName")
    private String _commonBrandName;

    public void setCommonBrandName(String commonBrandName) { _commonBrandName = commonBrandName; }
    public String getCommonBrandName() { return _commonBrandName; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("DosageInfo")
    private String _dosageInfo;

    public void setDosageInfo(String dosageInfo) { _dosageInfo = dosageInfo; }
    public String getDosageInfo() { return _dosageInfo; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("ID")
    private String _id;

    public void setId(String id) { _id = id; }
    public String getId() { return _id; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("Name")
    private String _name;

    public void setName(String name) { _name = name; }
    public String getName() { return _name; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("PatientFriendlyName")
    private ArrayList<PatientFriendlyName> _patientFriendlyNames = new ArrayList<>();

    public ArrayList<PatientFriendlyName> getPatientFriendlyNames() { return _patientFriendlyNames; }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("IsAnticoagOrder")
    private boolean _anticoagOrder;
    public void setAnticoagOrder(boolean isAnticoagOrder){ _anticoagOrder = isAnticoagOrder; }
    public boolean isAnticoagOrder(){ return _anticoagOrder; }

    public Medication() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them: product name, brand name, short
     * name, mdl name, dosage, instructions, ID, name, the anticoag flag, then the friendly-name
     * list; swapping any two reads would put values into the wrong fields.
     */
    public Medication(Parcel parcel)
    {
        _productName = parcel.readString();
        _commonBrandName = parcel.readString();
        _shortName = parcel.readString();
        _mdlName = parcel.readString();
        _dosageInfo = parcel.readString();
        _instructions = parcel.readString();
        _id = parcel.readString();
        _name = parcel.readString();
        // The flag travels as a one-element boolean array, matching the writeBooleanArray call in
        // writeToParcel.
        boolean[] anticoagOrder = new boolean[1];
        parcel.readBooleanArray(anticoagOrder);
        _anticoagOrder = anticoagOrder[0];
        parcel.readList(_patientFriendlyNames, PatientFriendlyName.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(_productName);
        parcel.writeString(_commonBrandName);
        parcel.writeString(_shortName);
        parcel.writeString(_mdlName);
        parcel.writeString(_dosageInfo);
        parcel.writeString(_instructions);
        parcel.writeString(_id);
        parcel.writeString(_name);
        parcel.writeBooleanArray(new boolean[]{_anticoagOrder});
        parcel.writeList(_patientFriendlyNames);
    }

    @SuppressWarnings("NullableProblems")
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel parcel) {
            return new Medication(parcel);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    @Override
    public String toString()
    {
        // Returns the display name, which is null if Name was never set.
        return _name;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the ID feeds the hash, keeping it consistent with equals; a null ID gives 31,
        // otherwise the result is 31 plus the ID's hash.
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // Medication even when the IDs match.
        if (getClass() != obj.getClass())
            return false;
        Medication other = (Medication) obj;
        // Two medications that both have a null ID compare equal.
        if (_id == null)
        {
            if (other.getId() != null)
                return false;
        }
        else if (!_id.equals(other.getId()))
            return false;
        return true;
    }
}
