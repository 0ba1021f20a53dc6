package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model used to represent a previously administered vaccine
 */
public class CovidAdministeredVaccine implements Parcelable {

    @SerializedName("DoseNumber")
    private int _doseNumber;

    @SerializedName("Name")
    private String _name;

    @SerializedName("Manufacturer")
    private String _manufacturer;

    @SerializedName("LotNumber")
    private String _lotNumber;

    @SerializedName("Location")
    private String _location;

    /**
     * Kept as the server string; getAdministrationDate parses it on every call.
     */
    @SerializedName("AdministrationDate")
    private String _administrationDateIso;

    /**
     * Get dose number that this administered vaccine is for
     *
     * @return dose number
     */
    public int getDoseNumber() {
        // Stays 0 when the JSON has no DoseNumber.
        return _doseNumber;
    }

    /**
     * Get vaccine name
     *
     * @return name
     */
    public String getName() {
        return _name;
    }

    /**
     * Get vaccine manufacturer
     *
     * @return manufacturer
     */
    public String getManufacturer() {
        return _manufacturer;
    }

    /**
     * Get vaccine lot number
     *
     * @return lot number
     */
    public String getLotNumber() {
        return _lotNumber;
    }

    /**
     * Get name of the site the vaccine was administered at
     *
     * @return location name
     */
    public String getLocationName() {
        return _location;
    }

    /**
     * Get date the vaccine was administered
     *
     * @return adminstration date
     */
    public Date getAdministrationDate() {
        return DateUtil.getDateFromServerDateFormat(_administrationDateIso);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, dose, location, date, manufacturer, lot number) must match the read
        // order in the Parcel constructor, or fields will be read into the wrong places.
        dest.writeString(_name);
        dest.writeInt(_doseNumber);
        dest.writeString(_location);
        dest.writeString(_administrationDateIso);
        dest.writeString(_manufacturer);
        dest.writeString(_lotNumber);
    }

    /**
     * Parcelable CREATOR
     */
    public static final Creator<CovidAdministeredVaccine> CREATOR = new Creator<CovidAdministeredVaccine>() {
        @Override
        public CovidAdministeredVaccine createFromParcel(Parcel in) {
            return new CovidAdministeredVaccine(in);
        }

        @Override
        public CovidAdministeredVaccine[] newArray(int size) {
            return new CovidAdministeredVaccine[size];
        }
    };

    /**
     * Parcelable Constructor
     */
    CovidAdministeredVaccine(Parcel in) {
        // Reads in the same order writeToParcel wrote: name, dose number, location, date,
        // manufacturer, lot number.
        _name = in.readString();
        _doseNumber = in.readInt();
        _location = in.readString();
        _administrationDateIso = in.readString();
        _manufacturer = in.readString();
        _lotNumber = in.readString();
    }
}
