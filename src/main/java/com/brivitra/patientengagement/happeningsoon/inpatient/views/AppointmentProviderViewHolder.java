package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * An appointment provider view holder. Used to display provider information on the inpatient event details screen
 * and report taps on the provider to a delegate.
 */

public class AppointmentProviderViewHolder extends RecyclerView.ViewHolder {
    private View _rootView;
    private TextView _nameTextView;
    private ProviderImageView _providerImage;
    private ImageView _chevron;

    /**
     * Creates a new instance of AppointmentProviderViewHolder.
     * @param itemView The root view for this view holder.
     */
    public AppointmentProviderViewHolder(@NonNull View itemView) {
        super(itemView);
        _rootView = itemView;
        getViews();
    }

    private void getViews(){
        _nameTextView = (TextView) _rootView.findViewById(R.id.event_details_appointment_provider_name);
        _providerImage = (ProviderImageView) _rootView.findViewById(R.id.event_details_appointment_provider_image);
        _chevron = (ImageView) _rootView.findViewById(R.id.event_details_appointment_provider_chevron);
    }

    /**
     * Binds the views in this AppointmentProviderViewHolder to the provider's information.
     * @param provider The InpatientEventDetailsProvider to bind to.
     * @param patientContext The PatientContext for this InpatientEventDetailsProvider.
     * @param delegate Provides a callback when a provider is tapped.
     */
    public void bindToProvider(final InpatientEventDetailsProvider provider, PatientContext patientContext,
                               final IProviderViewDelegate delegate ){
        // A null provider collapses the whole row and returns before any text, image or listener
        // is bound.
        if(provider == null){
            _rootView.setVisibility(View.GONE);
            return;
        } else {
            // Visibility is set explicitly because a recycled holder may still be hidden from an
            // earlier null bind.
            _rootView.setVisibility(View.VISIBLE);
        }

        _nameTextView.setText(provider.getName());
        _providerImage.setProviderImage(provider, provider.getName(), patientContext);
        // The listener captures this provider and delegate. Rebinding replaces it, so a tap always
        // reports the provider from the latest bind.
        _rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.didTap(provider);
            }
        });

        // The chevron is tinted with the subtle text color on every bind, using the shared helper
        // in TaskStatusViewHolder.
        TaskStatusViewHolder.setDrawableColor(_chevron, itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
    }
}
