/*
 * Extends the listable provider with an about-me statement, a role description and about-me
 * question and answer pairs, filled by Gson from the named keys or read from a Parcel after the
 * parent's data.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncounterSpecificListableProvider2018 extends EncounterSpecificListableProvider {

    @SerializedName("AboutMeStatement")
    private final String _aboutMeStatement;
    @SerializedName("RoleDescription")
    private final String _roleDescription;
    @SerializedName("AboutMeQuestions")
    private final EncounterSpecificProviderBioDetails.QuestionAnswerPair[] _aboutMeQuestions;

    /**
     * Package-private getters return the stored values as they are, with no defaulting to empty.
     */
    String getAboutMeStatement() {
        return _aboutMeStatement;
    }
    String getRoleDescription() {
        return _roleDescription;
    }
    EncounterSpecificProviderBioDetails.QuestionAnswerPair[] getAboutMeQuestions() {
        return _aboutMeQuestions;
    }

    /**
     * Only CREATOR can call this private constructor; it reads the parent's fields through super
     * before these three, matching writeToParcel.
     */
    private EncounterSpecificListableProvider2018(Parcel in) {
        super(in);
        _aboutMeStatement = in.readString();
        _roleDescription = in.readString();
        _aboutMeQuestions = in.createTypedArray(EncounterSpecificProviderBioDetails.QuestionAnswerPair.CREATOR);
    }

    /**
     * A Parcel written by this class must be read with this CREATOR, since the parent's creator
     * would stop after its own fields.
     */
    public static final Parcelable.Creator<EncounterSpecificListableProvider2018> CREATOR = new Parcelable.Creator<EncounterSpecificListableProvider2018>() {
        @Override
        public EncounterSpecificListableProvider2018 createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider2018(in);
        }

        @Override
        public EncounterSpecificListableProvider2018[] newArray(int size) {
            return new EncounterSpecificListableProvider2018[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three added values are appended after all inherited data, in the order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }
}
