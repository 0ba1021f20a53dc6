/*
 * Common base for the provider list's view holders, so an adapter can bind any row through one
 * call that passes an untyped item and the patient context.
 */
package com.brivitra.patientengagement.careteam.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;

public abstract class ProviderListViewHolderParent extends RecyclerView.ViewHolder
{
    /**
     * The constructor is package-private, so only classes in this package can subclass.
     */
    ProviderListViewHolderParent(View itemView)
    {
        super(itemView);
    }

    /**
     * Each subclass checks the item's type itself and returns early on items it cannot show.
     */
    public abstract void bind(Object item, PatientContext patientContext);
}
