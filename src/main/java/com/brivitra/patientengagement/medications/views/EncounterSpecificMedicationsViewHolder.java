/*
 * Defines the common base for the encounter-specific medication row holders: a RecyclerView view
 * holder typed by the model it binds. It declares one method that fills the row from that model
 * and one that attaches inline education. A subclass may leave the education method empty.
 */
package com.brivitra.patientengagement.medications.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;

public abstract class EncounterSpecificMedicationsViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Package-private, so only holders in this package can extend it.
     */
    EncounterSpecificMedicationsViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(T modelObject);

    public abstract void setupInlineEducationView(@NonNull IInlineEducationSource educationSource,
                                                  @NonNull IComponentHost hostComponent,
                                                  @NonNull EncounterContext encounterContext,
                                                  @NonNull Fragment parentFragment);

}
