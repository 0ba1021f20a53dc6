/*
 * Shows one row of a given encounter's providers, only as many as fit the row's width, plus a "See
 * all" link that opens the full list; tapping a provider opens its bio. onCreate reads the
 * encounter context and title that newInstance stored, and onCreateView fixes the row height to
 * one item plus spacing and registers a width listener that works out how many items fit.
 * onViewCreated then calls loadProviders, which observes LiveData from an activity-scoped
 * ProviderListViewModel. Each ProviderList goes through onChanged into layoutProviders, and
 * failures go through onLoadFailed. Nothing is drawn until the first width change sets
 * _maxProvidersToShow above 0.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.IListableProvider;
import com.brivitra.patientengagement.careteam.models.ProviderList;
import com.brivitra.patientengagement.careteam.models.ProviderListViewModel;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Widget fragment that displays a list of providers specific to a given encounter.
 */
public class EncounterSpecificProviderWidgetFragment extends Fragment implements Observer<ProviderList>, ProviderListViewModel.IOnLoadFailedListener {

    /**
     * Argument keys are prefixed with the full class name so they stay distinct from other keys in
     * the same Bundle.
     */
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private LinearLayout _linearLayout;
    private View _seeAllView;
    private View _loadingView;
    private View _errorTextView;
    /**
     * Kept as a field so the layout-change listener can lay out the current value again when the
     * row width changes.
     */
    private LiveData<ProviderList> _providerListData;
    private EncounterContext _encounterContext;
    private String _activityTitle;
    /**
     * How many provider items fit in the row. It stays 0 until the first layout that changes the
     * width, and layoutProviders draws nothing while it is 0.
     */
    private int _maxProvidersToShow;

    /**
     * Creates a new instance of the {@link EncounterSpecificProviderWidgetFragment}.
     * @param encounterContext The encounter context to retrieve providers for
     * @param activityTitle The workflow title of the "See all" link
     * @return A new instance of {@link EncounterSpecificProviderWidgetFragment}
     */
    public static EncounterSpecificProviderWidgetFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        // The values go into the argument Bundle rather than fields, so the framework restores
        // them when it re-creates the fragment, and onCreate reads them back.
        EncounterSpecificProviderWidgetFragment encounterSpecificProviderWidgetFragment = new EncounterSpecificProviderWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        encounterSpecificProviderWidgetFragment.setArguments(args);
        return encounterSpecificProviderWidgetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set only when both keys are present; otherwise _encounterContext stays
        // null and loadProviders returns without fetching anything.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            this._encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            this._activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_widget_encounter_fragment, container, false);
        this._linearLayout = view.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        this._seeAllView = view.findViewById(R.id.wp_careteam_widget_encounter_seeall_view);
        this._loadingView = view.findViewById(R.id.wp_careteam_widget_encounter_loadingview);
        this._errorTextView = view.findViewById(R.id.wp_careteam_widget_encounter_errortext);

        if (_linearLayout != null) {
            //Determine the view that will be used for each provider
            final View viewIt = LayoutInflater.from(this._linearLayout.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, this._linearLayout, false);
            // A sample item is measured with no constraints to get its natural height, which is
            // used both for the row height and as the size of each item slot across the row.
            viewIt.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int viewItSize = viewIt.getMeasuredHeight();
            final double spacing = getResources().getDimension(R.dimen.wp_general_margin_half) * 2;
            ViewGroup.LayoutParams layoutParams = this._linearLayout.getLayoutParams();
            // Row height is the item height plus spacing on both sides, rounded up; for example,
            // an 80px item with an 8px half margin gives spacing 16 and height ceil(80 + 32) =
            // 112.
            layoutParams.height = (int) Math.ceil(viewItSize + spacing * 2);
            this._linearLayout.setLayoutParams(layoutParams);
            this._linearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only width changes matter. The fit count is (width - spacing) / (item +
                    // spacing), truncated and at least 1; for example, width 1080, item 80 and
                    // spacing 16 give 1064 / 96 = 11. Providers are laid out again only when that
                    // count changes and a list has already loaded.
                    if (right - left != oldRight - oldLeft) {
                        int oldMaxProvidersToShow = _maxProvidersToShow;
                        _maxProvidersToShow = Math.max(1, (int) ((right - left - spacing) / (viewItSize + spacing)));
                        if (oldMaxProvidersToShow != _maxProvidersToShow && _providerListData != null) {
                            ProviderList providerList = _providerListData.getValue();
                            if(providerList != null) {
                                layoutProviders(providerList.getFilteredCareTeamProviders());
                            }
                        }
                    }
                }
            });
        }

        if (this._seeAllView != null) {
            // Branding is applied only when the encounter has an organization; otherwise the icon
            // and label keep the layout's colors.
            if (this._encounterContext != null && _encounterContext.getOrganization() != null) {
                //Apply branding colors
                int tintColor = _encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ((ImageView) view.findViewById(R.id.wp_careteam_widget_encounter_seeall_icon)).setColorFilter(tintColor);
                ((TextView) view.findViewById(R.id.wp_careteam_widget_encounter_seeall_label)).setTextColor(tintColor);
            }
            _seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If neither the parent fragment nor the context is a component host, the
                    // click does nothing.
                    if (_encounterContext != null && getComponentHost() != null) {
                        //Clicking the "See all" link should launch the provider list workflow
                        ProviderListFragment providerListFragment = ProviderListFragment.newInstance(_encounterContext, true, _activityTitle);
                        getComponentHost().launchComponentFragment(providerListFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadProviders();
    }

    private IComponentHost getComponentHost() {
        // The parent fragment is checked before the context, so a hosting fragment takes
        // precedence over the activity.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }

    @Override
    public void onChanged(ProviderList providerList) {
        // A null list takes the same path as an unknown web service failure, so the user sees the
        // error state rather than an empty row.
        if (providerList == null) {
            onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
        } else {
            // loadProviders hid "See all" and showed the loading view; they are switched back only
            // once a list has arrived.
            if (this._seeAllView != null) {
                this._seeAllView.setVisibility(View.VISIBLE);
            }
            this.layoutProviders(providerList.getFilteredCareTeamProviders());
            if (this._loadingView != null) {
                this._loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFailed(WebServiceFailedException exception) {
        if (this._loadingView != null) {
            this._loadingView.setVisibility(View.GONE);
        }
        // The error text appears only when there is no host or the host's
        // handleWebServiceTaskFailed returns false for this exception.
        if (getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(exception)) {
            if (this._errorTextView != null) {
                this._errorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadProviders() {
        // Without an activity, context or encounter there is nothing to fetch, and the views stay
        // as they were inflated.
        if (getActivity() == null || getContext() == null || _encounterContext == null) {
            return;
        }
        // Puts the widget in its loading state before the request: "See all" and the error text
        // are hidden and the spinner is shown.
        if (this._seeAllView != null) {
            this._seeAllView.setVisibility(View.GONE);
        }
        if (this._errorTextView != null) {
            this._errorTextView.setVisibility(View.GONE);
        }
        if (this._loadingView != null) {
            this._loadingView.setVisibility(View.VISIBLE);
        }

        // The view model is scoped to the activity, so it outlives this fragment's re-creation;
        // the fragment also passes itself as the failure listener.
        ProviderListViewModel providerListViewModel = ViewModelProviders.of(getActivity()).get(ProviderListViewModel.class);
        _providerListData = providerListViewModel.getTreatmentTeamList(getContext(), _encounterContext, this);
        ProviderList currentProviderList = _providerListData.getValue();
        // observe can later deliver this same value again, so onChanged may run twice for one
        // list; layoutProviders clears the row before adding views, so a repeat redraws the row
        // rather than duplicating it.
        if (currentProviderList != null) {
            //If we already have a value upon creation, manually call onChanged().
            onChanged(currentProviderList);
        }
        // The fragment is the lifecycle owner, so updates are delivered only while it is at least
        // started.
        _providerListData.observe(this, this);
    }

    private void layoutProviders(ArrayList<IListableProvider> providerList) {
        // This is reached before the first width change, and again once the width is known; only
        // the later call draws anything.
        if (this._linearLayout == null || this._maxProvidersToShow == 0) {
            return;
        }

        final ArrayList<View> viewsToAdd = new ArrayList<>();
        int i = 0;
        // Stops at whichever bound is smaller; for example, 11 slots and 4 providers produce 4
        // views.
        while (i < _maxProvidersToShow && i < providerList.size()) {
            //Inflate and layout the provider view for each item in the list
            final EncounterSpecificListableProvider provider = (EncounterSpecificListableProvider) providerList.get(i);
            View encounterProviderView = LayoutInflater.from(this._linearLayout.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, this._linearLayout, false);

            ProviderImageView providerImageView = encounterProviderView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
            int backgroundColor = provider.getColor(providerImageView.getContext());
            // The same border width is used for the portrait and the featured pin so that the two
            // match.
            int borderSize = 2;
            providerImageView.setProviderImage(provider, provider.getName(), _encounterContext, backgroundColor, borderSize);

            ImageView featuredIcon = encounterProviderView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon);
            // INVISIBLE, not GONE, keeps the icon's space, so featured and plain items line up;
            // only featured providers show the pin, filled with the provider's color and given a
            // white border.
            featuredIcon.setVisibility(View.INVISIBLE);
            if (provider.isFeatured()) {
                Bitmap featuredIconImage = BitmapFactory.decodeResource(featuredIcon.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                int fillColor = backgroundColor;
                int borderColor = featuredIcon.getResources().getColor(R.color.wp_White);
                CircularBitmapDrawable featuredDrawable = new CircularBitmapDrawable(featuredIcon.getContext(), featuredIconImage, ' ', fillColor, borderColor, borderSize);
                featuredIcon.setImageDrawable(featuredDrawable);
                featuredIcon.setVisibility(View.VISIBLE);
            }

            TextView name = encounterProviderView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name);
            name.setText(provider.getName());

            TextView role = encounterProviderView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role);
            role.setText(provider.getRole(role.getContext()));

            encounterProviderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_encounterContext != null && getComponentHost() != null) {
                        //Clicking on the provider should launch the provider detail workflow
                        ProviderBioFragment providerBioFragment;
                        // The EncounterSpecificListableProvider2018 subtype passes its own bio
                        // details to the bio fragment; any other provider passes only its ID.
                        if (provider instanceof EncounterSpecificListableProvider2018) {
                            providerBioFragment = ProviderBioFragment.newInstance(_encounterContext, new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018)provider), provider.isFeatured());
                        } else {
                            providerBioFragment = ProviderBioFragment.newInstance(_encounterContext, provider.getProviderID(), provider.isFeatured());
                        }
                        getComponentHost().launchComponentFragment(providerBioFragment, NavigationType.INFORMATION_POPOVER);
                    }
                }
            });

            //Set a staggered animation
            Animation animationCard = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            // Items fade in one after another, 50 ms apart: item 0 starts at once and item 3
            // starts at 150 ms.
            animationCard.setDuration(400);
            animationCard.setStartOffset(i * 50);
            encounterProviderView.setAnimation(animationCard);

            viewsToAdd.add(encounterProviderView);
            i++;
        }

        //Data binding must occur on main thread - reset it if necessary and add our views after layout is complete
        this._linearLayout.post(new Runnable() {
            @Override
            public void run() {
                // Clearing old children first means that laying out again after a width change or
                // a repeated onChanged replaces the row instead of appending to it.
                if (_linearLayout.getChildCount() > 0) {
                    _linearLayout.removeAllViews();
                }
                for (View view : viewsToAdd) {
                    _linearLayout.addView(view);
                }
            }
        });

        if(this._seeAllView != null) {
            //Apply a staggered animation to the "See all" link
            Animation animationCard = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            animationCard.setDuration(400);
            // "See all" starts after the last item; with 4 items its animation starts at 200 ms.
            animationCard.setStartOffset(viewsToAdd.size() * 50);
            this._seeAllView.setAnimation(animationCard);
        }
    }
}
