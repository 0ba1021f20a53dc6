/*
 * Common base for the two problem-list row holders, giving the adapter one type for binding. The
 * adapter calls setViewText on every bind and setupInlineEducationView only for problems that have
 * education; each subclass decides what these calls do.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;

public abstract class EncounterSpecificProblemListViewHolder extends RecyclerView.ViewHolder {
    private View _view;

    /**
     * Package-private, so only holders in this package can extend it.
     */
    EncounterSpecificProblemListViewHolder(View view) {
        super(view);
        _view = view;
    }
    public abstract void setViewText(final String text);
    public abstract void setupInlineEducationView(IInlineEducationSource inlineEducationSource, IComponentHost componentHost, EncounterContext encounterContext, Fragment parentFragment);
}
