/*
 * Describes a series of questionnaires: an answer ID, a list of questionnaire IDs, and a Category
 * giving the persistent series type, read by Gson or passed through a Parcel.
 * getWebViewQuestionnaireId picks one ID by seeding Random from the caller's IDs, so identical
 * inputs give the same pick. getPersistentQuestionnaireTypeEnum maps the Category onto a small
 * enum.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionnaireSeries implements Parcelable {

/////// Constructors ///////

    public QuestionnaireSeries() { };

    /**
     * A fresh list is created because readStringList fills an existing list; fields are read in
     * writeToParcel's order.
     */
    public QuestionnaireSeries(final Parcel in) {
        _seriesAnswerID = in.readString();
        _questionnaireIDs = new ArrayList<>();
        in.readStringList(_questionnaireIDs);
        _persistentQuestionnaireType = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Creator<QuestionnaireSeries> CREATOR = new Creator<QuestionnaireSeries>() {
        @Override
        public QuestionnaireSeries createFromParcel(final Parcel in) {
            return new QuestionnaireSeries(in);
        }

        @Override
        public QuestionnaireSeries[] newArray(final int size) {
            return new QuestionnaireSeries[size];
        }
    };

/////// Parcelable Methods ///////

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(_seriesAnswerID);
        dest.writeStringList(_questionnaireIDs);
        dest.writeParcelable(_persistentQuestionnaireType, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

/////// Getters/Setters ///////

    public String getSeriesAnswerID() {
        // A null ID comes back as an empty string, so callers can compare or concatenate without
        // checking.
        if(_seriesAnswerID != null) {
            return _seriesAnswerID;
        }
        return "";
    }
    public List<String> getQuestionnaireIDs() {
        return _questionnaireIDs;
    }

    public PersistentQuestionnaireSeriesType getPersistentQuestionnaireTypeEnum() {
        return PersistentQuestionnaireSeriesType.fromCategory(_persistentQuestionnaireType);
    }

    /**
     * Returns an empty string when the answer ID is null or the ID list is null or empty.
     */
    public String getWebViewQuestionnaireId(String auditID, String patientAccountID) {
        if(_seriesAnswerID != null && _questionnaireIDs != null && _questionnaireIDs.size() > 0) {
            // String concatenation turns a null argument into the text "null" here instead of
            // failing.
            String hashSeed = auditID + patientAccountID + _seriesAnswerID;
            // Seeding with the hash makes the pick repeatable. With three IDs, nextInt(3) yields
            // 0, 1 or 2, the same one for the same three inputs, and the result joins that ID to
            // the answer ID with an underscore.
            Random rng = new Random(hashSeed.hashCode());
            int questionIndex = rng.nextInt(_questionnaireIDs.size());
            return _questionnaireIDs.get(questionIndex) + "_" + _seriesAnswerID;
        }
        return "";
    }

/////// Helper Enums ///////

    public enum PersistentQuestionnaireSeriesType {
        GENERAL(1),
        SYMPTOM_CHECK_IN(2),
        INVALID(-1); // placeholder for invalid data

        private final int _value;
        PersistentQuestionnaireSeriesType(int value) { _value = value; }
        public int getValue() { return _value; }

        /**
         * Scans every constant, INVALID included, for a value equal to the category's, falling
         * back to INVALID when none matches. For example, a category value of 2 gives
         * SYMPTOM_CHECK_IN. The category must be non-null.
         */
        public static PersistentQuestionnaireSeriesType fromCategory(Category category) {
            int value = category.getValue();
            for(PersistentQuestionnaireSeriesType qType : PersistentQuestionnaireSeriesType.values()) {
                if(qType.getValue() == value) {
                    return qType;
                }
            }
            return INVALID;
        }
    };

/////// Fields ///////

    @SerializedName("SeriesAnswerID")
    private String _seriesAnswerID;

    @SerializedName("QuestionnaireIDs")
    private List<String> _questionnaireIDs;

    @SerializedName("PersistentQuestionnaireType")
    private Category _persistentQuestionnaireType;
}
