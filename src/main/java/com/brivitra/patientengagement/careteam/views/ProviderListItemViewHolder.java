/*
 * Binds one care-team provider row in a recycler list, filling the name, the role lines, the
 * photo, a badge icon and a hidden-provider marker from a provider object. The constructor looks
 * up the row's child views once and saves the role line's original text colors, so that bind can
 * restore them after the other branch has recolored that line. Bind first hides both icons, fills
 * the role line, then takes one of two paths. Encounter-specific providers get branded colors,
 * dimming and a featured pin; outpatient providers get a specialty line and external and hidden
 * badges. The name is set last for any listable provider.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.IListableProvider;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderListItemViewHolder extends ProviderListViewHolderParent
{
    private final ProviderImageView _providerImage;
    private final ImageView _iconImage;
    private final TextView _nameText;
    private final TextView _roleLine1Text;
    private final ColorStateList _roleLine1DefaultColors;
    private final TextView _roleLine2Text;
    private final TextView _aboutMeText;
    private final ImageView _hiddenProviderImage;

    public ProviderListItemViewHolder(View itemView)
    {
        super(itemView);

        _providerImage = itemView.findViewById(R.id.wp_careteam_providerlist_item_image);
        _iconImage = itemView.findViewById(R.id.wp_careteam_providerlist_item_icon);
        _nameText = itemView.findViewById(R.id.wp_careteam_providerlist_item_name);
        _roleLine1Text = itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line1);
        // Captures the layout's own role-line colors before any bind recolors them; the outpatient
        // branch reapplies them because a reused holder may still carry the grey or black set by
        // the encounter branch.
        _roleLine1DefaultColors = _roleLine1Text.getTextColors();
        _roleLine2Text = itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line2);
        // This view is tested for null in bind, so layouts without the learn-more view still work.
        _aboutMeText = itemView.findViewById(R.id.wp_careteam_providerlist_learn_more_button);
        _hiddenProviderImage = itemView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
    }

    @Override
    public void bind(Object providerObj, PatientContext patientContext)
    {
        // Both icons are hidden first because holders are recycled; without this, a row that no
        // longer qualifies would keep the featured, external or hidden badge from an earlier bind.
        _iconImage.setVisibility(View.INVISIBLE);
        _hiddenProviderImage.setVisibility(View.INVISIBLE);

        IListableProvider provider = providerObj instanceof IListableProvider ? (IListableProvider)providerObj : null;
        // Anything that is not an IListableProvider, including null, stops here with only the
        // icons hidden.
        if(provider == null)
        {
            return;
        }

        String role = provider.getRole(_roleLine1Text.getContext());
        if(!StringUtils.isNullOrWhiteSpace(role))
        {
            _roleLine1Text.setText(role);
        }
        else
        {
            // Clearing the text rather than skipping it matters for reuse, and the outpatient
            // branch later tests this text to decide which line gets the specialty.
            _roleLine1Text.setText("");
        }

        if(provider instanceof EncounterSpecificListableProvider)
        {
            EncounterSpecificListableProvider encsProvider = (EncounterSpecificListableProvider)provider;
            int brandedColor = encsProvider.getColor(_providerImage.getContext());
            _nameText.setTextColor(brandedColor);

            // A provider that is neither current nor has a last-in-room value counts as dimmed:
            // its role text is grey here, and the same test drops the photo alpha to 0.5 below.
            if(!encsProvider.isCurrent() && encsProvider.getLastInRoom() == null)
            {
                _roleLine1Text.setTextColor(_roleLine1Text.getContext().getResources().getColor(R.color.wp_Grey));
            }
            else
            {
                _roleLine1Text.setTextColor(_roleLine1Text.getContext().getResources().getColor(R.color.wp_Black));
            }

            // Encounter rows use only the first role line.
            _roleLine2Text.setVisibility(View.GONE);

            _providerImage.setProviderImage(encsProvider, encsProvider.getName(), patientContext, brandedColor, 3);

            float alpha = 1.0f;
            if(!encsProvider.isCurrent() && encsProvider.getLastInRoom() == null)
            {
                alpha = .5f;
            }
            _providerImage.setAlpha(alpha);

            if(encsProvider.isFeatured())
            {
                Bitmap selectedBitmap = BitmapFactory.decodeResource(_iconImage.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                // The pin is drawn inside a circle using the same branded color as the name, so
                // the badge matches the row.
                Drawable drawable = new CircularBitmapDrawable(_iconImage.getContext(), selectedBitmap, ' ', brandedColor, _iconImage.getResources().getColor(R.color.wp_White), 2.0f);

                _iconImage.setImageDrawable(drawable);
                _iconImage.setContentDescription(_iconImage.getResources().getString(R.string.wp_care_team_member_featured_accessibility));
                _iconImage.setVisibility(View.VISIBLE);
            }

            // The label and its spoken description are both set so screen readers announce the bio
            // action.
            if(_aboutMeText != null)
            {
                _aboutMeText.setText(R.string.wp_care_team_item_about_me_label);
                _aboutMeText.setContentDescription(_aboutMeText.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility));
            }
        }
        else if(provider instanceof OutpatientProvider)
        {
            OutpatientProvider outpatientProvider = (OutpatientProvider)provider;
            _nameText.setTextColor(_nameText.getContext().getResources().getColor(R.color.wp_Black));
            _roleLine1Text.setTextColor(_roleLine1DefaultColors);
            _roleLine2Text.setVisibility(View.VISIBLE);
            String specialty = outpatientProvider.getSpecialty();
            if(!StringUtils.isNullOrWhiteSpace(_roleLine1Text.getText()))
            {
                _roleLine2Text.setText(specialty);
            }
            else
            {
                _roleLine1Text.setText(specialty);
                _roleLine2Text.setText("");
            }
            _providerImage.setProviderImage(outpatientProvider, outpatientProvider.getName(), patientContext);
            // Full opacity is restored because a reused holder may have been dimmed to 0.5 by the
            // encounter branch.
            _providerImage.setAlpha(1.0f);

            if(outpatientProvider.isExternal())
            {
                _iconImage.setImageDrawable(_iconImage.getResources().getDrawable(com.brivitra.patientengagement.core.R.drawable.wp_external_data_badge));
                _iconImage.setContentDescription(_iconImage.getResources().getString(R.string.wp_care_team_member_external_accessibility));

                _iconImage.setVisibility(View.VISIBLE);
            }

            // The hidden marker has its own view, so it can show alongside the external badge.
            if (outpatientProvider.isHidden())
            {
                _hiddenProviderImage.setImageDrawable(_hiddenProviderImage.getResources().getDrawable(R.drawable.wp_careteam_hidden_provider_icon));
                _hiddenProviderImage.setVisibility(View.VISIBLE);

            }

            if(_aboutMeText != null) {
                _aboutMeText.setText(R.string.wp_care_team_item_see_more_label);
            }
        }
        // The name is set for any listable provider, including types that match neither branch.
        // For those types, the colors and image are not touched here.
        _nameText.setText(provider.getName());
    }
}
