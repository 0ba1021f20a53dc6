/*
 * Pairs the encounter with an onboarding message, both read from JSON, and passes them between
 * Android components as a Parcelable.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NowInfo implements Parcelable {
    @SerializedName("Encounter")
    private NowEncounter _encounter;
    @SerializedName("OnboardingMessage")
    private String _onboardingMessage;

    /**
     * Reads the encounter and then the message, the same order writeToParcel uses. NowEncounter's
     * class loader lets readParcelable locate its CREATOR.
     */
    private NowInfo(Parcel in) {
        this._encounter = in.readParcelable(NowEncounter.class.getClassLoader());
        this._onboardingMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this._encounter, flags);
        dest.writeString(this._onboardingMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NowInfo> CREATOR = new Creator<NowInfo>() {
        @Override
        public NowInfo createFromParcel(Parcel in) {
            return new NowInfo(in);
        }

        @Override
        public NowInfo[] newArray(int size) {
            return new NowInfo[size];
        }
    };

    public NowEncounter getEncounter() {
        return _encounter;
    }

    public String getOnboardingMessage() {
        return _onboardingMessage;
    }

    /**
     *
     * @return The nowContextID of the encounter or NowContextID.None if the encounter is null
     */
    public NowContextID getNowContextID() {
        // Only a missing encounter falls back to None. An encounter whose own context ID is null
        // makes this return null.
        if (this._encounter != null) {
            return this._encounter.getNowContextID();
        }
        return NowContextID.None;
    }
}
