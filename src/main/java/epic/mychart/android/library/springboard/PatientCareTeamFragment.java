/*
 * Shows the current patient's care team as a horizontally scrolling row of animated provider
 * tiles. A factory puts the providers and the organizations that failed to return care-team data
 * into the argument bundle. onCreate copies the non-hidden providers and the failed organizations
 * into fields, and onCreateView builds one tile per kept provider from those fields. Tapping a
 * tile opens a provider detail dialog. A "manage all" view, when the layout has one, launches the
 * full provider list through a component host found at click time. An error icon lists the failed
 * organizations when a server feature flag is on and at least one organization failed.
 */
package epic.mychart.android.library.springboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Patient Care Team Widget
 */
public class PatientCareTeamFragment extends MyChartFragment {

    private static final String TAG_FRAGMENT_PROVIDER_DETAIL = ".springboard.WPPatientCareTeamFragment#providerDetailFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constant.
     */
    private static final String ARG_CARETEAM = ".springboard.WPPatientCareTeamFragment#_careTeam";
    private static final String ARG_FAILEDORGS = ".springboard.WPPatientCareTeamFragment#_failedOrgs";

    /**
     * Holds only providers whose isHidden() is false, so its size drives the tile width, the tile
     * count and the empty-state label.
     */
    private final ArrayList<Provider> _careTeam = new ArrayList<>(4);
    private final List<OrganizationInfo> _failedOrgsForCareTeam = new ArrayList<>();

    /**
     * Both collections are copied into ArrayLists because Bundle.putParcelableArrayList accepts
     * only ArrayList; a null argument makes the ArrayList constructor throw.
     */
    public static PatientCareTeamFragment newInstance(Collection<Provider> careTeam, List<OrganizationInfo> failedOrgsForCareTeam) {
        PatientCareTeamFragment frag = new PatientCareTeamFragment();
        Bundle bundle = new Bundle();
        ArrayList<Provider> providers = new ArrayList<>(careTeam);
        ArrayList<OrganizationInfo> failedOrgs = new ArrayList<>(failedOrgsForCareTeam);
        bundle.putParcelableArrayList(ARG_CARETEAM, providers);
        bundle.putParcelableArrayList(ARG_FAILEDORGS, failedOrgs);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading is skipped when the list already has entries, so a second onCreate on the same
        // instance does not add duplicate tiles.
        if (_careTeam.isEmpty()) {
            Bundle args = getArguments();
            if (args != null) {
                Collection<Provider> careTeam = args.<Provider>getParcelableArrayList(ARG_CARETEAM);
                List<OrganizationInfo> failedOrgsForCareTeam = args.getParcelableArrayList(ARG_FAILEDORGS);
                // When the fragment is built through newInstance this key is always present, so
                // the list read here is non-null.
                for (Provider provider : careTeam) {
                    if (!provider.isHidden()) {
                        _careTeam.add(provider);
                    }
                }

                // Replace any previously loaded failed organizations.
                _failedOrgsForCareTeam.clear();
                // A null or empty list leaves the failed organizations empty, which keeps the
                // error icon hidden.
                if (failedOrgsForCareTeam != null && failedOrgsForCareTeam.size() > 0) {
                    _failedOrgsForCareTeam.addAll(failedOrgsForCareTeam);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // When no one is logged in, no view is created at all.
        if (!GenericUtil.isLoggedIn()) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.wp_spr_patient_providers_fragment, container, false);
        LinearLayout providerRoot = (LinearLayout) rootView.findViewById(R.id.wp_fragment_pt_providers_root);
        HorizontalScrollView providerScrollView = (HorizontalScrollView) rootView.findViewById(R.id.wp_fragment_pt_providers_scroll);
        TextView providerTitle = (TextView)rootView.findViewById(R.id.wp_fragment_pt_providers_title);

        // With no theme for the organization, the title keeps the colors set in the layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            providerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            providerTitle.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // When the feature is off, setupH2GErrorIcon is not called and the icon keeps whatever
        // visibility the layout gives it.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            setupH2GErrorIcon(rootView);
        }

        // One width, derived from the screen width, the minimum item width and the provider count,
        // is applied to every tile.
        int providerWidth = Math.round(
                UiUtil.getItemSize(getResources().getDisplayMetrics().widthPixels,
                        getResources().getDimension(R.dimen.wp_fragment_careteam_itemminwidth),
                        _careTeam.size(),
                        false));

        //Load provider views
        int itemNum = 0;
        for (final Provider provider : _careTeam) {
            // The tile is inflated against providerRoot so it gets layout params of the right
            // type, but it is not attached; that happens in addView below.
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.wp_spr_patient_providers_item_fragment, providerRoot, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = providerWidth;
            ProviderImageView photo = (ProviderImageView) itemView.findViewById(R.id.wp_fragment_pt_providers_photo);
            photo.setProviderImage(provider, provider.getName());
            TextView text = (TextView) itemView.findViewById(R.id.wp_fragment_pt_providers_name);
            text.setText(provider.getName());

            ImageView externalDataBadge = (ImageView) itemView.findViewById(R.id.wp_fragment_provider_external_data_badge);
            // The badge is only ever switched on here; tiles for providers that are not external
            // rely on the layout's default visibility.
            if(provider.isExternal()) {
                externalDataBadge.setVisibility(View.VISIBLE);
            }

            long duration = getResources().getInteger(R.integer.wp_main_animationduration);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_boop);
            // Each tile starts 50 ms after the one before it, so tile 0 starts at once and tile 3
            // starts at 150 ms.
            anim.setStartOffset(itemNum * 50);
            anim.setInterpolator(new OvershootInterpolator(2));
            Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.wp_fade_in);
            anim2.setStartOffset(itemNum * 50);
            anim2.setDuration(duration);
            Animation anim3 = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            anim3.setDuration(duration);
            anim3.setStartOffset(itemNum * 50);

            // Passing false keeps each child's own interpolator, so the overshoot applies to the
            // boop animation only and not to the fade-in.
            AnimationSet animSet = new AnimationSet(false);
            animSet.addAnimation(anim);
            animSet.addAnimation(anim2);
            photo.setAnimation(animSet);
            text.setAnimation(anim3);

            // The lambda captures this iteration's provider, so each tile opens the detail dialog
            // for its own provider.
            itemView.setOnClickListener(view -> {
                    epic.mychart.android.library.springboard.ProviderDetailFragment.newInstance(provider).show(getFragmentManager(), TAG_FRAGMENT_PROVIDER_DETAIL);

            });

            providerRoot.addView(itemView);
            ++itemNum;
        }
        // The empty-state label is shown only when every provider was hidden or none was passed
        // in.
        if (_careTeam.size() == 0) {
            TextView noTeamMemberLabel = (TextView)rootView.findViewById(R.id.wp_careteam_widget_no_member_label);
            noTeamMemberLabel.setVisibility(View.VISIBLE);
        }

        // The manage-all view is optional in the layout, so it is null-checked before it is tinted
        // and wired.
        View managetAllView = rootView.findViewById(R.id.wp_careteam_widget_manage_all_view);
        if(managetAllView != null) {
            if (theme != null) {
                int primaryTintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ImageView manageAllIcon = (ImageView) rootView.findViewById(R.id.wp_careteam_widget_manage_all_icon);
                manageAllIcon.setColorFilter(primaryTintColor);
                TextView manageAllLabel = (TextView) rootView.findViewById(R.id.wp_careteam_widget_manage_all_label);
                manageAllLabel.setTextColor(primaryTintColor);
            }
            managetAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The patient context is resolved when the view is clicked, so it reflects the
                    // patient selected at that moment.
                    PatientContext currentCtx =
                            ContextProvider.get().getContext(Session.getServer(),
                                    Session.getUser(),
                                    Session.getPatientAtIndex(Session.getPatientIndex()));

                    // If no context or no host can be found, the click does nothing.
                    if (currentCtx != null && getComponentHost() != null) {
                        ProviderListFragment fragment = ProviderListFragment.newInstance(currentCtx, false,
                                getString(com.brivitra.patientengagement.careteam.R.string.wp_care_team_activity_title));
                        getComponentHost().launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * The icon is tinted with the header text color so it matches the title. It becomes visible
     * and clickable only when at least one organization failed, and tapping it lists those
     * organizations in a popup shown through the activity's fragment manager.
     */
    private void setupH2GErrorIcon(View rootView) {
        ImageView h2gErrorIcon = (ImageView) rootView.findViewById(R.id.wp_pt_providers_h2g_error_icon);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            h2gErrorIcon.setColorFilter(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        if (_failedOrgsForCareTeam.size() > 0) {
            h2gErrorIcon.setVisibility(View.VISIBLE);
            h2gErrorIcon.setOnClickListener(view -> {

                String popupTitle = getString(R.string.wp_community_ct_popup_title);
                CommunityDataSourceFragment fragment = CommunityDataSourceFragment.newInstance(_failedOrgsForCareTeam, popupTitle);
                fragment.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
            });
        }
    }
    /**
     * The host is looked up again on each click and not stored. If neither the parent fragment nor
     * the context implements IComponentHost, the result is null and the manage-all click is
     * ignored.
     */
    private IComponentHost getComponentHost() {
        // Attempt to obtain the host from the parent fragment first, then from the context.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }

        if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }

        return null;
    }
}
