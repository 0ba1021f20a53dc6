/*
 * Fills one medication row. The row shows the name with an optional hidden-from-proxies icon, an
 * optional dose/route/frequency line, the ordering provider, the administration status with a
 * colored icon, and the provider who documented it. The constructor looks up all child views once.
 * Each bindToMed call then sets the visibility of every optional part from the medication, so a
 * recycled holder shows the current medication. Taps on either provider row go to the
 * IProviderViewDelegate with that provider. setupInlineEducationView is a separate call. It shows
 * the education button, and makes the whole info container open it, only when the
 * InlineEducationView accepts the source.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IEventDetailsMedAdminViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.IProviderViewDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * An implementation of {@link IEventDetailsMedAdminViewHolder} that represents a single medication's details.
 * Populates fields for required and optional medication information.
 */
public class MedInfoViewHolder extends RecyclerView.ViewHolder implements IEventDetailsMedAdminViewHolder {
    private View _rootView;
    private TextView _medNameTextView;
    private TextView _doseRouteFrequencyTextView;
    private View _separatorView;
    /**
     * This is visible only after setupInlineEducationView succeeds. The med info container
     * forwards its taps to this button.
     */
    private InlineEducationView _inlineEducationButton;
    private ConstraintLayout _medInfoContainer;
    private ImageView _hiddenMedicationsIcon;

    /**
     * Ordering-provider row. It is shown only when the medication has an ordering provider, and
     * tapping it reports that provider.
     */
    private ConstraintLayout _providerContainer;
    private TextView _providerNameTextView;
    private ProviderImageView _providerImageView;
    private ImageView _providerChevron;

    /**
     * This divider is shown or hidden together with the status icon and text.
     */
    private ConstraintLayout _providerDivider;

    /**
     * Status block. When an administering provider exists, its container also becomes the tap
     * target that reports that provider.
     */
    private ConstraintLayout _statusContainer;
    private ImageView _statusIcon;
    private TextView _statusTextView;
    private TextView _statusProviderTextView;
    private ImageView _statusProviderChevron;

    /**
     * Creates a new MedInfoViewHolder instance.
     * @param itemView The root view for this view holder.
     */
    public MedInfoViewHolder(@NonNull View itemView) {
        super(itemView);
        _rootView = itemView;
        getViews();
    }

    /**
     * Each id must resolve to a view of the cast type in the inflated layout. A wrong type throws
     * ClassCastException here, and a missing id leaves the field null until bindToMed first uses
     * it.
     */
    private void getViews(){
        _medNameTextView = (TextView) _rootView.findViewById(R.id.event_details_med_admin_med_name);
        _doseRouteFrequencyTextView = (TextView) _rootView.findViewById(R.id.event_details_med_admin_dose_route_frequency);
        _separatorView = _rootView.findViewById(R.id.event_details_med_admin_divider_line);
        _inlineEducationButton = (InlineEducationView) _rootView.findViewById(R.id.event_details_med_admin_info_button);
        _medInfoContainer = (ConstraintLayout) _rootView.findViewById(R.id.event_details_med_info_container);
        _hiddenMedicationsIcon = (ImageView) _rootView.findViewById(R.id.event_details_hidden_medications_icon);

        _providerContainer = (ConstraintLayout) _rootView.findViewById(R.id.event_details_med_admin_ordering_provider_container);
        _providerNameTextView = (TextView) _rootView.findViewById(R.id.event_details_med_admin_ordering_provider_name);
        _providerImageView = (ProviderImageView) _rootView.findViewById(R.id.event_details_med_admin_ordering_provider_image);
        _providerChevron = (ImageView) _rootView.findViewById(R.id.event_details_med_admin_ordering_provider_chevron);

        _providerDivider = (ConstraintLayout) _rootView.findViewById(R.id.event_details_med_provider_divider);

        _statusContainer = (ConstraintLayout) _rootView.findViewById(R.id.event_details_med_admin_container);
        _statusIcon = (ImageView) _rootView.findViewById(R.id.event_details_med_admin_status_icon);
        _statusTextView = (TextView) _rootView.findViewById(R.id.event_details_med_admin_status_text);
        _statusProviderTextView = (TextView) _rootView.findViewById(R.id.event_details_med_admin_status_provider);
        _statusProviderChevron = (ImageView) _rootView.findViewById(R.id.event_details_med_admin_status_provider_chevron);
    }

    /**
     * Binds the views in this MedInfoViewHolder to the provided medication, context, information, and provider.
     * @param medication The MedicationInstance to display.
     * @param context The EncounterContext for this medication.
     * @param shouldShowOrderingProvider Not used by this implementation.
     * @param theme The IPETheme with which to style this view holder's views.
     * @param providerDelegate An IProviderViewDelegate to handle tap events.
     * @param showSeparator A Boolean that indicates whether the separator view should be shown.
     */
    @Override
    public void bindToMed(final InpatientMedAdminEventDetails.MedicationInstance medication,
                          final EncounterContext context,
                          final Boolean shouldShowOrderingProvider,
                          final IPETheme theme,
                          final IProviderViewDelegate providerDelegate,
                          final Boolean showSeparator) {
        // showSeparator is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if (showSeparator) {
            _separatorView.setVisibility(View.VISIBLE);
        } else {
            _separatorView.setVisibility(View.GONE);
        }

        _medNameTextView.setText(medication.getName());
        // The name color is set on every bind, so it does not depend on how a recycled row was
        // styled before.
        _medNameTextView.setTextColor(_rootView.getContext().getResources().getColor(R.color.wp_Black));

        // For a hidden medication named "Aspirin", the content description becomes "Aspirin, "
        // followed by the hidden-medications accessibility string. Otherwise the description is
        // cleared so a recycled row does not keep that suffix.
        if (medication.isHiddenFromProxies()) {
            _hiddenMedicationsIcon.setVisibility(View.VISIBLE);
            _medNameTextView.setContentDescription(_medNameTextView.getText().toString() + ", " +
                    _rootView.getContext().getString(R.string.wp_happening_soon_medications_hidden_accessibility_label));
        } else {
            _hiddenMedicationsIcon.setVisibility(View.GONE);
            _medNameTextView.setContentDescription(null);
        }

        // Display the dose, route, and frequency, if applicable.
        String doseRouteFrequency = medication.getDoseRouteFrequency();
        // A null, empty or whitespace-only value hides the line entirely.
        if (!StringUtils.isNullOrWhiteSpace(doseRouteFrequency)) {
            _doseRouteFrequencyTextView.setText(doseRouteFrequency);
            _doseRouteFrequencyTextView.setVisibility(View.VISIBLE);
            _doseRouteFrequencyTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        } else {
            _doseRouteFrequencyTextView.setVisibility(View.GONE);
        }

        // The listener looks up the ordering provider when the row is tapped. It is attached even
        // when there is no provider, but the container is then GONE and cannot receive taps.
        View.OnClickListener providerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                providerDelegate.didTap(medication.getOrderingProvider());
            }
        };
        _providerContainer.setOnClickListener(providerClickListener);
        // The chevron is tinted on every bind, whether or not the provider row ends up visible.
        TaskStatusViewHolder.setDrawableColor(_providerChevron, itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));

        // Display the ordering provider, if applicable.
        InpatientEventDetailsProvider orderingProvider = medication.getOrderingProvider();
        if (orderingProvider != null) {
            _providerContainer.setVisibility(View.VISIBLE);
            // The EncounterContext is passed as the session context for loading the provider
            // image.
            _providerImageView.setProviderImage(orderingProvider, orderingProvider.getName(), context);
            // Without a Context, the provider label keeps whatever text and color it had from an
            // earlier bind.
            if (_rootView.getContext() != null) {
                _providerNameTextView.setText(_rootView.getContext().getString(R.string.wp_happening_soon_medications_ordered_by, orderingProvider.getName()));
                _providerNameTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
            }
        } else {
            _providerContainer.setVisibility(View.GONE);
        }

        // Display the medication administration status, if applicable.
        TaskStatusViewHolder.setDrawableColor(_statusProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        // The status icon, status text and provider divider are shown or hidden together based on
        // canShowStatus.
        if (medication.canShowStatus()) {
            _statusIcon.setVisibility(View.VISIBLE);
            _statusTextView.setVisibility(View.VISIBLE);
            _providerDivider.setVisibility(View.VISIBLE);
            _statusIcon.setImageResource(medication.getStatusIcon());
            // The same string appears on screen and is formatted into the status accessibility
            // description.
            String medTime = medication.getStatusTimeAndReason(_rootView.getContext());
            _statusTextView.setText(medTime);
            String contentDescription = _rootView.getContext().getString(R.string.wp_happening_soon_acc_medication_status, medTime);
            _statusTextView.setContentDescription(contentDescription);
            // Coloring needs both a theme and a known status. Otherwise the text and icon keep
            // their previous colors. For example, COMPLETED gets the positive button color and
            // every other status gets the negative button color, applied to both the text and the
            // icon.
            if (theme != null && medication.getAdminStatus() != null) {
                switch (medication.getAdminStatus()) {
                    case COMPLETED:
                        _statusTextView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        TaskStatusViewHolder.setDrawableColor(_statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        break;
                    default:
                        _statusTextView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        TaskStatusViewHolder.setDrawableColor(_statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        break;
                }
            }
        } else {
            _statusIcon.setVisibility(View.GONE);
            _statusTextView.setVisibility(View.GONE);
            _providerDivider.setVisibility(View.GONE);
        }

        // Display the administering provider, if applicable.
        _statusProviderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        // When an administering provider exists, the "documented by" text, its accessibility
        // description and the chevron are shown, and the status container reports that provider on
        // tap.
        if (medication.getAdministeringProvider() != null) {
            _statusProviderTextView.setText(_rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, medication.getAdministeringProvider().getName()));
            String contentDescription = _rootView.getContext().getString(R.string.wp_happening_soon_medication_status_set_by, medication.getAdministeringProvider().getName());
            _statusProviderTextView.setContentDescription(contentDescription);
            _statusProviderTextView.setVisibility(View.VISIBLE);
            _statusProviderChevron.setVisibility(View.VISIBLE);

            View.OnClickListener statusProviderClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The provider is read again when the row is tapped, not captured at bind
                    // time.
                    providerDelegate.didTap(medication.getAdministeringProvider());
                }
            };
            _statusContainer.setOnClickListener(statusProviderClickListener);

        } else {
            _statusProviderTextView.setVisibility(View.GONE);
            _statusProviderChevron.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from reporting a provider that belongs to
            // a different medication.
            _statusContainer.setOnClickListener(null);
        }
    }

    /**
     * Sets up this holder's {@link InlineEducationView} with the given {@link IInlineEducationSource}
     * and the other provided parameters, showing the button only if it was set up.
     * @param inlineEducationSource The {@link IInlineEducationSource} to set the inline educations with
     * @param arguments The {@link IComponentHost} to pass to the InlineEducationView
     * @param encounterContext The encounter context to set the inline educations with
     * @param fragmentContainer The {@link Fragment} hosting this view
     */
    public void setupInlineEducationView(@NonNull final IInlineEducationSource inlineEducationSource,
                                         @NonNull final IComponentHost arguments,
                                         EncounterContext encounterContext,
                                         Fragment fragmentContainer) {
        // The same EncounterContext is passed for two parameters. The boolean result decides
        // whether the button is shown and the container becomes tappable.
        if (_inlineEducationButton.setInlineEducationSource(inlineEducationSource, arguments, encounterContext,
                encounterContext, fragmentContainer)) {

            // The whole info container acts as a larger tap target that triggers the education
            // button.
            _medInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _inlineEducationButton.onInlineEducationViewClick();
                }
            });

            _inlineEducationButton.setVisibility(View.VISIBLE);
        } else {
            // Without an accepted source, the education button is hidden.
            _inlineEducationButton.setVisibility(View.GONE);
        }

    }
}
