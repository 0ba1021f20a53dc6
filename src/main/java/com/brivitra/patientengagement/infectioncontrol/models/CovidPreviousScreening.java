package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model used to store data from a previous screening
 */
public class CovidPreviousScreening implements Parcelable {

    @SerializedName("AnswerID")
    private String _id;

    @SerializedName("AnswerDateISO")
    private String _answerDateIso;

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _status;

    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredStatus;

    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;

    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;

    /**
     * Get previous screening id
     *
     * @return id
     */
    public String getId() {
        return _id;
    }

    /**
     * Get date the screening was completed
     *
     * @return answer date
     */
    public Date getAnswerDate() {
        return DateUtil.getDateFromServerDateFormat(_answerDateIso);
    }

    /**
     * Get the status of this previous screening
     *
     * @return screening status
     */
    public CovidQuestionnaireScreenStatus getStatus() {
        return _status;
    }

    /**
     * Get the non-scored status of this previous screening
     *
     * @return screening non-scored status
     */
    public CovidQuestionnaireScreenStatusNoScore getNonScoredStatus() {
        // A missing non-scored status is reported as ScreenedError, so callers and writeToParcel
        // always get a value.
        return _nonScoredStatus == null ? CovidQuestionnaireScreenStatusNoScore.ScreenedError : _nonScoredStatus;
    }

    /**
     * Get the screening status description to show
     *
     * @return screening status description
     */
    public String getScreeningStatusDescription() {
        return _screeningStatusDescription;
    }

    /**
     * Epichttp link to deep link into this screening
     */
    public String getScreeningEpichttp() {
        return _screeningEpichttp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_answerDateIso);
        // Enums are parceled as their numeric values and turned back with fromValue in the Parcel
        // constructor.
        dest.writeByte((byte) (_status == null ? 0 : 1));
        if (_status != null) {
            dest.writeInt(_status.getValue());
        }
        // Uses the getter so a null field is written as ScreenedError's value instead of failing.
        dest.writeInt(getNonScoredStatus().getValue());
        dest.writeString(_screeningStatusDescription);
        dest.writeString(_screeningEpichttp);
    }

    /**
     * Parcelable CREATOR
     */
    public static final Creator<CovidPreviousScreening> CREATOR = new Creator<CovidPreviousScreening>() {
        @Override
        public CovidPreviousScreening createFromParcel(Parcel in) {
            return new CovidPreviousScreening(in);
        }

        @Override
        public CovidPreviousScreening[] newArray(int size) {
            return new CovidPreviousScreening[size];
        }
    };

    /**
     * Parcelable Constructor
     */
    CovidPreviousScreening(Parcel in) {
        // Field read order must mirror writeToParcel: id, date, status, non-scored status,
        // description, link.
        _id = in.readString();
        _answerDateIso = in.readString();
        // fromValue returns null for a number with no matching constant.
        _status = in.readByte() == 0 ? null : CovidQuestionnaireScreenStatus.fromValue(in.readInt());
        // An unknown number yields null here, which getNonScoredStatus then reports as
        // ScreenedError.
        _nonScoredStatus = CovidQuestionnaireScreenStatusNoScore.fromValue(in.readInt());
        _screeningStatusDescription = in.readString();
        _screeningEpichttp = in.readString();
    }
}
