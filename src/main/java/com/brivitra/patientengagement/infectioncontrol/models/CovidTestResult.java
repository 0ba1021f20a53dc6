/*
 * Describes one Covid test result as deserialized by Gson, and parcels all six stored fields in a
 * fixed order. The status enum is stored in the Parcel as its int value and restored through
 * CovidTestingStatus.fromValue. The result date stays a server string and is parsed on each
 * getResultDate call.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CovidTestResult implements Parcelable {

    @SerializedName("Id")
    private String _id;
    public String getId() {
        return _id;
    }

    @SerializedName("Name")
    private String _name;
    public String getName() {
        return _name;
    }

    @SerializedName("Status")
    private CovidTestingStatus _status;
    public CovidTestingStatus getStatus() {
        return _status;
    }

    /**
     * Has no getter, but it is still written to and read from the Parcel, so it survives a round
     * trip.
     */
    @SerializedName("OrderingProviderId")
    private String _orderingProviderId;

    @SerializedName("OrderingProviderName")
    private String _orderingProviderName;
    public String getOrderingProviderName() {
        return _orderingProviderName;
    }

    @SerializedName("ResultDate")
    private String _resultDateIso;
    /**
     * Parses the stored string on each call; no Date is cached.
     */
    public Date getResultDate() {
        return DateUtil.getDateFromServerDateFormat(_resultDateIso);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads these six values in this same order, so any new field must
        // be added at the same position on both sides.
        dest.writeString(_id);
        dest.writeString(_name);
        // -1 maps back to a null status in fromValue
        dest.writeInt(_status != null ? _status.getValue() : -1);
        dest.writeString(_orderingProviderId);
        dest.writeString(_orderingProviderName);
        dest.writeString(_resultDateIso);
    }

    public final static Parcelable.Creator<CovidTestResult> CREATOR = new Parcelable.Creator<CovidTestResult>() {
        @Override
        public CovidTestResult createFromParcel(Parcel source) {
            return new CovidTestResult(source);
        }

        @Override
        public CovidTestResult[] newArray(int size) {
            return new CovidTestResult[size];
        }
    };

    CovidTestResult(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        // No CovidTestingStatus has value -1, so fromValue returns null and a missing status comes
        // back as null. The same happens for any int that matches no constant.
        _status = CovidTestingStatus.fromValue(in.readInt());
        _orderingProviderId = in.readString();
        _orderingProviderName = in.readString();
        _resultDateIso = in.readString();
    }
}
