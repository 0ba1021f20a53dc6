/*
 * Inflates the provider detail layout and fills it from one Provider: photo, external-data badge,
 * name, type, specialty, external organizations, and message and schedule buttons. The constructor
 * shows or hides each optional part from the provider's abilities, session feature flags and the
 * caller's two include flags. Clicks on the two buttons reach onClick, which forwards them with
 * the provider to the listener given to setListener; the caller takes the finished view from
 * getBaseView.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A Holder class for displaying information for a provider that is defined in a view.xml
 */
public class ProviderDetailViewHolder implements View.OnClickListener {

    /**
     * Root of the inflated layout, created with no parent; the caller attaches it, as
     * ProviderDetailFragment does when it sets it as the dialog view.
     */
    private View _baseView;
    private Provider _provider;
    /**
     * Stays null until setListener is called; button clicks that arrive while it is null are
     * dropped.
     */
    private IOnProviderClickListener _listener;

    // region Lifecycle
    public ProviderDetailViewHolder(Context context, Provider provider, boolean includeMessageButton, boolean includeScheduleButton) {
        _provider = provider;
        _baseView = LayoutInflater.from(context).inflate(R.layout.wp_spr_patient_providers_detail_fragment, null);

        // photo
        final ProviderImageView photo = (ProviderImageView)_baseView.findViewById(R.id.wp_fragment_pt_providers_photo);
        // The photo view is removed from the layout when no image can be loaded for this provider.
        if (ImageLoader.canLoadImage(_provider)) {
            photo.setProviderImage(_provider, _provider.getName());
        } else {
            photo.setVisibility(View.GONE);
        }
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            ImageView externalImage = (ImageView)_baseView.findViewById(R.id.wp_fragment_provider_external_data_badge);
            if (_provider.isExternal()) {
                RelativeLayout imageGroup = (RelativeLayout)_baseView.findViewById(R.id.wp_fragment_pt_providers_detail_photo_group);
                // Converts 8 dp to pixels with rounding: at density 2.0 that is 8 * 2 + 0.5 =
                // 16.5, truncated to 16, applied as end padding only while the badge is shown.
                int pxFromDp = (int)(8 * context.getResources().getDisplayMetrics().density + 0.5f);
                imageGroup.setPaddingRelative(0, 0, pxFromDp, 0);
                externalImage.setVisibility(View.VISIBLE);
            }
        }

        // name
        TextView name = (TextView)_baseView.findViewById(R.id.wp_fragment_pt_providers_title);
        name.setText(_provider.getName());

        // provider type
        TextView type = (TextView) _baseView.findViewById(R.id.wp_fragment_pt_providers_type);
        GenericUtil.showIfPresent(type, _provider.getTypeString(context));

        // specialty
        TextView specialty = (TextView)_baseView.findViewById(R.id.wp_fragment_pt_providers_specialty);
        GenericUtil.showIfPresent(specialty, _provider.getSpecialtyString());

        // message provider button
        Button messageProvider = (Button)_baseView.findViewById(R.id.wp_fragment_pt_providers_detail_message);
        // The message button stays only when the provider accepts messages, the caller asked for
        // it, and the provider is internal or the session permits acting on external data; in
        // every other case it is gone.
        if (_provider.canAnyProviderMessage() && includeMessageButton) {
            if (!_provider.isExternal() || Session.canTakeActionsOnExternalData()) {
                messageProvider.setOnClickListener(this);
            }
            else {
                messageProvider.setVisibility(View.GONE);
            }
        } else {
            messageProvider.setVisibility(View.GONE);
        }

        // external org list
        if (_provider.isExternal()) {
            LinearLayout externalOrgList = _baseView.findViewById(R.id.wp_fragment_pt_providers_external_org_list);
            // Adds one text row per organization in the provider's list, styled as secondary
            // subhead text and aligned to the text start.
            for (OrganizationInfo organizationInfo : _provider.getOrgInfo()) {
                TextView organizationNameView = (TextView)LayoutInflater.from(context).inflate(R.layout.wp_empty_text_view, null);
                organizationNameView.setText(organizationInfo.getOrganizationName());
                organizationNameView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
                organizationNameView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                externalOrgList.addView(organizationNameView);
            }
        }

        // request appt/schedule provider
        Button schedule = (Button)_baseView.findViewById(R.id.wp_fragment_pt_providers_detail_schedule);
        // Schedule appears only when all five conditions hold: the caller included it, the
        // provider allows direct scheduling or appointment requests, web scheduling is allowed,
        // the care team scheduling feature is on, and the provider has new scheduling enabled.
        if (includeScheduleButton &&
                (_provider.canAnyProviderDirectSchedule() || _provider.canAnyProviderRequestAppointment()) &&
                AppointmentService.isWebSchedulingAllowed() &&
                Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.CARETEAM_SCHEDULING) &&
                _provider.isNewSchedulingEnabled())
        {
            // Direct scheduling wins over requesting, so a provider allowing both gets the
            // schedule label.
            if (_provider.canAnyProviderDirectSchedule()) {
                schedule.setText(R.string.wp_fragment_pt_providers_detail_schedule);
            } else if (_provider.canAnyProviderRequestAppointment()) {
                schedule.setText(R.string.wp_fragment_pt_providers_detail_request);
            }
            // Same external-data rule as the message button.
            if (!_provider.isExternal() || Session.canTakeActionsOnExternalData()) {
                schedule.setOnClickListener(this);
            }
            else {
                schedule.setVisibility(View.GONE);
            }
        } else {
            schedule.setVisibility(View.GONE);
        }
    }
    // endregion

    // region Public Methods
    public View getBaseView() {
        return _baseView;
    }
    // endregion

    //region onClickListener
    @Override
    public void onClick(final View v) {
        if (_listener != null) {
            // Dispatches on the clicked view's id, since this one listener is attached to both
            // buttons.
            if (v.getId() == R.id.wp_fragment_pt_providers_detail_message) {
                _listener.onMessageClicked(_provider);
            }
            else if (v.getId() == R.id.wp_fragment_pt_providers_detail_schedule) {
                _listener.onScheduleClicked(_provider);
            }
        }
    }
    //endregion

    //region IOnProviderClickListener
    public void setListener(final IOnProviderClickListener listener) {
        _listener = listener;
    }

    // Listener interface
    public interface IOnProviderClickListener {
        void onMessageClicked(final Provider provider);
        void onScheduleClicked(final Provider provider);
    }
    //endregion
}
