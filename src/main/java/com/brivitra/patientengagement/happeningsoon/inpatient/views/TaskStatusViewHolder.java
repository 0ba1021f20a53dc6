/*
 * Shows a task's status row: an icon and completion text, plus a "documented by" line and chevron
 * when a provider completed the task. The constructor caches the four child views once.
 * bindToEventDetails fetches the current organization's theme itself, colors the label positive
 * for COMPLETED and negative for any other non-null status, and makes the row tappable only when a
 * provider is present. Because holders are recycled, both provider branches set visibility and the
 * click listener explicitly.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * Displays the status of a task.
 */

public class TaskStatusViewHolder extends RecyclerView.ViewHolder {
    private View _rootView;
    private ImageView _statusIcon;
    private TextView _statusLabel;
    private ImageView _chevron;
    private TextView _providerTextView;

    public TaskStatusViewHolder(View itemView) {
        super(itemView);
        _rootView = itemView;
        getViews();
    }

    private void getViews() {
        _statusIcon = _rootView.findViewById(R.id.event_details_task_status_icon);
        _statusLabel = _rootView.findViewById(R.id.event_details_task_status_text);
        _providerTextView = _rootView.findViewById(R.id.event_details_task_status_provider);
        _chevron = _rootView.findViewById(R.id.event_details_task_status_provider_chevron);
    }

    /**
     * Binds values to views.
     */
    public void bindToEventDetails(final InpatientTaskEventDetails inpatientTaskEventDetails,
                                   EncounterContext encounterContext,
                                   final IProviderViewDelegate providerViewDelegate) {
        // The theme comes from ContextProvider rather than a parameter and may be null, in which
        // case every branded coloring below is skipped.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // A null status or a null theme leaves the label's text color untouched.
        if (inpatientTaskEventDetails.getStatus() != null && theme != null) {
            if (inpatientTaskEventDetails.getStatus() == InpatientTaskEventDetails.Status.COMPLETED) {
                _statusLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
            } else {
                _statusLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
            }
        }

        // The icon and text are set on every bind, independent of theme and provider.
        _statusIcon.setImageResource(inpatientTaskEventDetails.getStatusIcon());
        _statusLabel.setText(inpatientTaskEventDetails.getCompletedText(_rootView.getContext()));

        if (inpatientTaskEventDetails.getCompletedByProvider() != null) { // Event was completed by a provider. Show the label, provider, and a chevron.
            _providerTextView.setText(_rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, inpatientTaskEventDetails.getCompletedByProvider().getName()));
            _providerTextView.setVisibility(View.VISIBLE);
            _chevron.setVisibility(View.VISIBLE);

            _providerTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
            // The chevron is tinted the same subtle color as the provider text.
            setDrawableColor(_chevron,itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
            // The status icon is tinted only when a provider is shown and a theme exists; in all
            // other cases no tint is applied here.
            if (theme != null) {
                if (inpatientTaskEventDetails.getStatus() == InpatientTaskEventDetails.Status.COMPLETED) {
                    setDrawableColor(_statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                } else {
                    setDrawableColor(_statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                }
            }

            // The listener captures the final parameters and reads the provider from the details
            // object at tap time.
            _rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    providerViewDelegate.didTap(inpatientTaskEventDetails.getCompletedByProvider());
                }
            });
        } else { // No completing provider. Only show the task completion label.
            _providerTextView.setVisibility(View.GONE);
            _chevron.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from still opening the provider of an
            // earlier binding.
            _rootView.setOnClickListener(null);
        }
    }

    /**
     * Version of the android drawable setColorFilter method that accepts a color instead of color id.
     * @param drawable The image view whose drawable gets the color
     * @param color The color to set
     */
    public static void setDrawableColor(ImageView drawable, int color) {
        // SRC_ATOP paints the color only over the drawable's existing pixels, so the icon keeps
        // its shape and transparency but takes the given color. The image view must already hold a
        // drawable, because getDrawable returns null when none is set.
        drawable.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }
}
