/*
 * Shows one provider's bio as a vertical list, with a header row followed by one row per
 * question-and-answer pair. setProvider stores the provider, builds the pair list from it with the
 * patient context, and refreshes the whole list. Until it is called, the adapter reports no rows.
 * Position 0 always gets view type 0 and is inflated as the header. Every later position is a
 * question row whose pair sits at index position minus one.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.views.ProviderBioHeaderViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderBioQuestionViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public class ProviderBioRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only by setProvider; while it is null, the header row is not counted in getItemCount.
     */
    private EncounterSpecificProviderBioDetails _provider;
    /**
     * Question-and-answer pairs shown from position 1 onward; while null, no question rows are
     * counted.
     */
    private ArrayList<Pair<String, String>> _bioQuestions;
    private final PatientContext _patientContext;
    private boolean _isFeatured;

    public ProviderBioRecyclerAdapter(PatientContext patientContext){
        _patientContext = patientContext;
    }

    /**
     * Replaces the shown provider and re-derives the questions from it, so provider must not be
     * null. The full refresh rebinds the header too, since its no-bio notice depends on the new
     * list.
     */
    public void setProvider(Context context, EncounterSpecificProviderBioDetails provider, boolean isFeatured) {
        _provider = provider;
        _bioQuestions = provider.getAboutMeBio(context, _patientContext);
        _isFeatured = isFeatured;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_header, parent, false);
            return new ProviderBioHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_question, parent, false);
            return new ProviderBioQuestionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passed to the header so it can show or hide its no-bio notice; an empty list is treated
        // the same as a null one.
        boolean hasBio = _bioQuestions != null && _bioQuestions.size() > 0;

        if (holder instanceof ProviderBioHeaderViewHolder) {
            if (_provider != null) {
                ((ProviderBioHeaderViewHolder) holder).bind(_provider, _isFeatured, hasBio, _patientContext);
            }
        }
        if (holder instanceof ProviderBioQuestionViewHolder) {
            // Question rows start after the header, so position 3 reads the pair at index 2.
            if (_bioQuestions != null && position<= _bioQuestions.size()) {
                ((ProviderBioQuestionViewHolder) holder).bind(_bioQuestions.get(position - 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: a provider with 4 pairs gives 1 header plus 4 questions, so 5 rows.
        int count = 0;

        if (_provider!=null){
            count++;//header
        }

        if (_bioQuestions != null) {
            count += _bioQuestions.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }


}
