/*
 * Renders the header row of a provider bio: photo, name, role, featured pin, membership and
 * last-in-room status, plus a notice shown when there are no bio questions. The provider's color
 * is read once per bind and applied to the photo, pin, status icon, name, role and separator.
 * Because holders are reused, every optional element is set visible or gone on each bind. The
 * member status text color is restored from a value captured at construction.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderBioHeaderViewHolder extends RecyclerView.ViewHolder {
    private final ProviderImageView _providerImage;
    private final TextView _nameText;
    private final TextView _roleText;
    private final TextView _noBioDetailsText;
    private final View _separatorView;
    private final TextView _memberStatusView;
    /**
     * Captured from the layout in the constructor so bind can restore the original colors after an
     * earlier bind greyed the member status.
     */
    private final ColorStateList _memberStatusDefaultColors;
    private final View _lastInRoomStatusView;
    private final TextView _lastInRoomStatusText;
    private final ImageView _lastInRoomStatusImage;
    private final ImageView _featuredImage;
    private final View _featuredView;

    public ProviderBioHeaderViewHolder(View base_view) {
        super(base_view);
        _providerImage = base_view.findViewById(R.id.wp_careteam_providerbio_header_image);
        _nameText = base_view.findViewById(R.id.wp_careteam_providerbio_header_name);
        _roleText = base_view.findViewById(R.id.wp_careteam_providerbio_header_role);
        _separatorView = base_view.findViewById(R.id.wp_careteam_providerbio_header_separator);
        _featuredView = base_view.findViewById(R.id.wp_careteam_providerbio_header_featured_view);
        _featuredImage = base_view.findViewById(R.id.wp_careteam_providerbio_header_featured_image);
        _memberStatusView = base_view.findViewById(R.id.wp_careteam_providerbio_header_member_status);
        _memberStatusDefaultColors = _memberStatusView.getTextColors();

        _lastInRoomStatusView = base_view.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_view);
        _lastInRoomStatusText = base_view.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_text);
        _lastInRoomStatusImage = base_view.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_image);


        _noBioDetailsText = base_view.findViewById(R.id.wp_careteam_providerbio_no_bio_text_view);
    }

    public void bind(EncounterSpecificProviderBioDetails provider, boolean isFeatured, boolean hasBio, PatientContext patientContext) {
        // One color drives the photo, pin, status icon, name, role and separator, so they all
        // match for a given provider.
        int color = provider.getColor(_providerImage.getContext());

        _providerImage.setProviderImage(provider, provider.getName(), patientContext, color, 3);
        _nameText.setText(provider.getName());

        String role = provider.getRole(_roleText.getContext());
        if(!StringUtils.isNullOrWhiteSpace(role)){
            _roleText.setVisibility(View.VISIBLE);
            _roleText.setText(role);
        }else{
            _roleText.setVisibility(View.GONE);
        }

        _featuredView.setVisibility(isFeatured? View.VISIBLE :View.GONE);
        // The pin bitmap is decoded and wrapped on every bind, so each reused holder gets a
        // drawable built with its current provider's color.
        Bitmap bm = BitmapFactory.decodeResource(_featuredImage.getResources(), R.drawable.wp_careteam_featured_provider_pin);
        CircularBitmapDrawable d = new CircularBitmapDrawable(_featuredImage.getContext(), bm, ' ', color, _featuredImage.getResources().getColor(R.color.wp_White), 2.0F);
        _featuredImage.setImageDrawable(d);

        String memberStatusDescription = provider.getMemberStatusDescription(_memberStatusView.getContext(), patientContext);

        // Shown or removed on every bind, so a reused holder does not keep a previous provider's
        // status.
        if(!StringUtils.isNullOrWhiteSpace(memberStatusDescription)){
            _memberStatusView.setVisibility(View.VISIBLE);
            _memberStatusView.setText(memberStatusDescription);
        }else{
            _memberStatusView.setVisibility(View.GONE);
        }

        String lastInRoomStatusDescription = provider.getLastInRoomStatusDescription(_lastInRoomStatusText.getContext(), patientContext);

        // When a last-in-room status is shown, the member status is greyed; otherwise its saved
        // default colors are put back.
        if(!StringUtils.isNullOrWhiteSpace(lastInRoomStatusDescription)){
            _lastInRoomStatusView.setVisibility(View.VISIBLE);
            _lastInRoomStatusText.setText(lastInRoomStatusDescription);
            _lastInRoomStatusImage.setColorFilter(color);
            _memberStatusView.setTextColor(ContextCompat.getColor(_memberStatusView.getContext(), R.color.wp_Grey));
        }else{
            _lastInRoomStatusView.setVisibility(View.GONE);
            _memberStatusView.setTextColor(_memberStatusDefaultColors);
        }

        // hasBio comes from the adapter and is false for both a null and an empty question list.
        if(hasBio){
            _noBioDetailsText.setVisibility(View.GONE);
        }else{
            _noBioDetailsText.setVisibility(View.VISIBLE);
        }

        _nameText.setTextColor(color);
        _separatorView.setBackgroundColor(color);
        _roleText.setTextColor(color);

    }
}
