/*
 * Builds the detail view for an outpatient provider in one pass. The constructor inflates the
 * layout, fills in photo, name, role and specialty, and decides which of the message, schedule and
 * hide buttons appear and with what label. Visibility depends on the constructor flags, the
 * provider's capabilities, and whether the organization in the patient context has the relevant
 * features. External providers get extra treatment: a badge with padding, a list of their
 * organizations, and an optional notice about hiding. The class registers itself as the click
 * handler for the buttons it shows and forwards clicks to a listener given through setListener.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Not a RecyclerView holder; the caller takes the finished view from getBaseView and places it.
 */
public class OutpatientProviderDetailViewHolder implements View.OnClickListener {
    private final View _baseView;
    private final OutpatientProvider _provider;
    /**
     * Null until setListener is called; clicks arriving before then do nothing.
     */
    private IOnProviderClickListener _listener;

    public OutpatientProviderDetailViewHolder(final Context context, final OutpatientProvider provider,
                                              final PatientContext patientContext, final boolean showMessageButton,
                                              final boolean showScheduleButton, final boolean showHideNotice){
        _provider = provider;
        // Inflated without a parent, so the caller must attach the returned base view itself.
        _baseView = LayoutInflater.from(context).inflate(R.layout.wp_careteam_outpatient_providerdetail_fragment,null);

        ProviderImageView providerImage = _baseView.findViewById(R.id.wp_fragment_pt_providers_photo);
        // When the image cannot be loaded, the photo view is removed from the layout entirely.
        if(ImageLoader.canLoadImage(_provider, patientContext)){
            providerImage.setProviderImage(_provider, _provider.getName(),patientContext);
        }else{
            providerImage.setVisibility(View.GONE);
        }

        // The external-data badge is only made visible when the organization has this feature and
        // the provider is external; otherwise it keeps its layout default.
        if(patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER)) {
            ImageView externalDataBadge = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_data_badge);
            if(_provider.isExternal()) {
                RelativeLayout photoLayout = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_photo_group);
                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 8dp to pixels rounded to nearest: at density 2.0 this is 16.5,
                // truncated to 16, and at density 1.5 it is 12.5, giving 12.
                int paddingEnd = (int) (8 * scale + 0.5f); // DP to pixels
                photoLayout.setPaddingRelative(0, 0, paddingEnd, 0);
                externalDataBadge.setVisibility(View.VISIBLE);
            }
        }

        ImageView hiddenProviderIcon = _baseView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
        // Hidden providers show the hidden icon whether or not they are external.
        if(provider.isHidden()){
            hiddenProviderIcon.setVisibility(View.VISIBLE);
        }else{
            hiddenProviderIcon.setVisibility(View.GONE);
        }

        TextView providerName = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_name);
        providerName.setText(_provider.getName());

        TextView providerRole = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_role);
        // An empty or whitespace role or specialty removes its view instead of leaving a blank
        // line.
        String role = _provider.getRole(providerRole.getContext());
        if(!StringUtils.isNullOrWhiteSpace(role)){
            providerRole.setText(role);
        }else{
            providerRole.setVisibility(View.GONE);
        }

        TextView providerSpecialty = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_specialty);
        String specialty = _provider.getSpecialty();
        if(!StringUtils.isNullOrWhiteSpace(specialty)){
            providerSpecialty.setText(specialty);
        }else{
            providerSpecialty.setVisibility(View.GONE);
        }

        if(_provider.isExternal()){
            LinearLayout organizationList = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_org_list);
            if (null != _provider.getOrganizations()) {
                for (OrganizationInfo org : _provider.getOrganizations()) {
                    // One text view per organization, inflated against the list for its layout
                    // params and then appended, so organizations appear in array order.
                    TextView newTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.wp_empty_text_view, organizationList, false);
                    newTextView.setText(org.getOrganizationName());
                    newTextView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
                    newTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    organizationList.addView(newTextView);
                }
            }
            if(showHideNotice){
                TextView cannotHideProviderView = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_cant_hide_provider);
                String cannotHideProviderMessage = null;

                // Chooses among three cases: the provider cannot be hidden at all, is already
                // hidden, or is visible. Each case has an organization-name variant, used when the
                // provider has more than one organization. Example: a hideable, visible provider
                // with two organizations gets the cant-hide message naming the organization
                // returned by getOrganization.
                if (!provider.canHideProvider())
                {
                    if (provider.getOrganizations() != null && provider.getOrganizations().length > 1)
                    {
                        cannotHideProviderMessage = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                    } else
                    {
                        cannotHideProviderMessage = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider);
                    }
                }
                else {
                    if (provider.isHidden()) {
                        if (provider.getOrganizations() != null && provider.getOrganizations().length > 1) {
                            cannotHideProviderMessage = context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                        } else {
                            cannotHideProviderMessage = context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider);
                        }
                    } else {
                        if (provider.getOrganizations() != null && provider.getOrganizations().length > 1) {
                            cannotHideProviderMessage = context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                        } else {
                            cannotHideProviderMessage = context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider);
                        }
                    }
                }

                if(!StringUtils.isNullOrWhiteSpace(cannotHideProviderMessage)){
                    cannotHideProviderView.setText(cannotHideProviderMessage);
                }else{
                    cannotHideProviderView.setVisibility(View.GONE);
                }
            }
        }

        Button messageButton = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton);
        // The message button needs the caller's flag and a provider that can be messaged; external
        // providers also need the organization's H2G_ACTIONS feature.
        if(showMessageButton && _provider.canAnyProviderMessage()) {
            if (!_provider.isExternal() || (patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS))) {
                messageButton.setOnClickListener(this);
            } else{
                messageButton.setVisibility(View.GONE);
            }
        } else{
            messageButton.setVisibility(View.GONE);
        }

        Button scheduleButton = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton);
        // Hidden unless all of these hold: the caller allows scheduling, the provider supports
        // direct or requested scheduling, the organization exists with CARETEAM_SCHEDULING, and
        // new scheduling is enabled for the provider.
        if(!showScheduleButton || (!_provider.canAnyProviderDirectSchedule() && !_provider.canAnyProviderRequestAppointment())
                || patientContext.getOrganization() == null
                || !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CARETEAM_SCHEDULING)
                || !_provider.isNewSchedulingEnabled()){
            scheduleButton.setVisibility(View.GONE);
        } else{
            // Direct scheduling takes precedence, so a provider that supports both gets the
            // schedule label rather than the request label.
            if (_provider.canAnyProviderDirectSchedule()) {
                scheduleButton.setText(R.string.wp_care_team_popup_schedule_appointment);
            } else if (_provider.canAnyProviderRequestAppointment()) {
                scheduleButton.setText(R.string.wp_care_team_popup_request_appointment);
            }
            // The organization is non-null here, because the condition above hides the button when
            // it is null.
            if(!_provider.isExternal() || patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS)) {
                scheduleButton.setOnClickListener(this);
            }else{
                scheduleButton.setVisibility(View.GONE);
            }
        }

        Button hideProviderButton = _baseView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton);
        // External providers never get a hide button. For others, the label toggles between hide
        // and unhide according to the current hidden state, and the click is forwarded either way.
        if(provider.isExternal() || !provider.canHideProvider()) {
            hideProviderButton.setVisibility(View.GONE);
        } else{
            hideProviderButton.setOnClickListener(this);
            if(provider.isHidden()){
                hideProviderButton.setText(R.string.wp_care_team_popup_unhide_provider);
            }else{
                hideProviderButton.setText(R.string.wp_care_team_popup_hide_provider);
            }
        }
    }

    public View getBaseView() {
        return _baseView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by button id to the matching listener method; all three pass the provider
        // given to the constructor.
        if(_listener != null){
            if(v.getId() == R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton){
                _listener.onMessageClicked(_provider);
            } else if(v.getId() == R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton){
                _listener.onScheduleClicked(_provider);
            } else if(v.getId() == R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton){
                _listener.onHideProviderClicked(_provider);
            }
        }

    }

    public void setListener(IOnProviderClickListener listener) {
        _listener = listener;
    }

    public interface IOnProviderClickListener{
        void onMessageClicked(OutpatientProvider forProvider);
        void onScheduleClicked(OutpatientProvider forProvider);
        void onHideProviderClicked(OutpatientProvider forProvider);
    }
}
