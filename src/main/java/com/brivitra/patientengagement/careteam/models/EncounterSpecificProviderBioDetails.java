/*
 * Extends the encounter provider model with an "About Me" bio made of a statement, an HTML role
 * description and a list of question/answer pairs. Instances are made by copying a listable
 * provider or by reading back from a Parcel. getAboutMeBio flattens the stored text into labelled
 * pairs for display and skips blank entries. The nested pair type is parcelled through its own
 * CREATOR inside the outer class's parcel data.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Pair;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Container class of deserialized JSON data to provide details for the bio information of the specified
 * provider in the context of a specific encounter.
 */
public class EncounterSpecificProviderBioDetails extends EncounterSpecificProviderBase {

    @SerializedName("AboutMeStatement")
    private final String _aboutMeStatement;

    @SerializedName("RoleDescription")
    private final String _roleDescription;

    @SerializedName("AboutMeQuestions")
    private final QuestionAnswerPair[] _aboutMeQuestions;

    /**
     * Fills the inherited fields through the base copy constructor, then takes the three bio
     * values from the listable provider's getters.
     */
    public EncounterSpecificProviderBioDetails(EncounterSpecificListableProvider2018 provider) {
        super(provider);

        _aboutMeStatement = provider.getAboutMeStatement();
        _roleDescription = provider.getRoleDescription();
        _aboutMeQuestions = provider.getAboutMeQuestions();
    }

    /**
     * @return List of question/answer strings that the provider has published on their "About Me" bio.  Keys are
     * questions and values are answers, with "About Me" statement and role description as the first items
     */
    public ArrayList<Pair<String, String>> getAboutMeBio(Context context, PatientContext patientContext) {
        ArrayList<Pair<String, String>> bioQA = new ArrayList<>();

        // Add About Me statement to first question/answer pair
        if (!StringUtils.isNullOrWhiteSpace(_aboutMeStatement)) {
            bioQA.add(new Pair<>(context.getResources().getString(R.string.wp_care_team_bio_about_me_label), _aboutMeStatement.trim()));
        }

        // Add role description to question/answer pair
        String roleDescription = null;
        if (_roleDescription != null) {
            // Html.fromHtml turns the markup into plain text before the blank check, so the check
            // applies to the visible text; unlike the other entries, this value is not trimmed.
            roleDescription = Html.fromHtml(_roleDescription).toString();
        }
        if (!StringUtils.isNullOrWhiteSpace(roleDescription)) {
            String roleDescriptionLabel = null;
            // The proxy label with the patient's nickname is used only when the viewer is a proxy
            // and the nickname is non-blank; otherwise the plain label is used.
            if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
                String proxyName = patientContext.getPatient().getNickname();
                if (!StringUtils.isNullOrWhiteSpace(proxyName)) {
                    roleDescriptionLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label_proxy, proxyName);
                }
            }
            if (roleDescriptionLabel == null) {
                roleDescriptionLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label);
            }
            bioQA.add(new Pair<>(roleDescriptionLabel, roleDescription));
        }

        // Add remaining question/answer pairs
        if (_aboutMeQuestions != null) {
            for (QuestionAnswerPair qaPair : _aboutMeQuestions) {
                // A pair is kept only if both question and answer are non-blank; both are trimmed,
                // and the array order is preserved.
                if (!StringUtils.isNullOrWhiteSpace(qaPair._question) && !StringUtils.isNullOrWhiteSpace(qaPair._answer)) {
                    bioQA.add(new Pair<>(qaPair._question.trim(), qaPair._answer.trim()));
                }
            }
        }
        return bioQA;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes, after the base fields; the question array is
     * rebuilt with QuestionAnswerPair.CREATOR.
     */
    private EncounterSpecificProviderBioDetails(Parcel in) {
        super(in);
        _aboutMeStatement = in.readString();
        _roleDescription = in.readString();
        _aboutMeQuestions = in.createTypedArray(QuestionAnswerPair.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }
    public static final Creator<EncounterSpecificProviderBioDetails> CREATOR = new Creator<EncounterSpecificProviderBioDetails>() {
        @Override
        public EncounterSpecificProviderBioDetails createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBioDetails(in);
        }

        @Override
        public EncounterSpecificProviderBioDetails[] newArray(int size) {
            return new EncounterSpecificProviderBioDetails[size];
        }
    };

    /**
     * A single question and answer pair
     */
    static class QuestionAnswerPair implements Parcelable {

        /**
         * The fields are final and the only constructor takes a Parcel, so pairs built from JSON
         * get their values through Gson's reflective field setting.
         */
        @SerializedName("Question")
        final String _question;

        @SerializedName("Answer")
        final String _answer;

        /**
         * Reads the question and then the answer, matching the order in writeToParcel.
         */
        private QuestionAnswerPair(Parcel in) {
            _question = in.readString();
            _answer = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_question);
            dest.writeString(_answer);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        static final Creator<QuestionAnswerPair> CREATOR = new Creator<QuestionAnswerPair>() {
            @Override
            public QuestionAnswerPair createFromParcel(Parcel in) {
                return new QuestionAnswerPair(in);
            }

            @Override
            public QuestionAnswerPair[] newArray(int size) {
                return new QuestionAnswerPair[size];
            }
        };
    }
}
