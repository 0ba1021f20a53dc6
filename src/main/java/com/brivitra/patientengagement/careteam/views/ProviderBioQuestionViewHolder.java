/*
 * Holds one question row of a provider bio and shows a pair's first string as the question and its
 * second as the answer.
 */
package com.brivitra.patientengagement.careteam.views;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;

public class ProviderBioQuestionViewHolder extends RecyclerView.ViewHolder {
    private final TextView _questionText;
    private final TextView _answerText;


    public ProviderBioQuestionViewHolder(View base_view) {
        super(base_view);
        _questionText = base_view.findViewById(R.id.wp_careteam_providerbio_question_question);
        _answerText = base_view.findViewById(R.id.wp_careteam_providerbio_question_answer);
    }

    /**
     * Rebinding a reused holder overwrites both texts, so no earlier question or answer remains.
     */
    public void bind(Pair<String, String> question) {
        _questionText.setText(question.first);
        _answerText.setText(question.second);

    }
}
