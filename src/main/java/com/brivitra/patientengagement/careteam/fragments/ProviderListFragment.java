/*
 * Shows a patient's providers in a grid or list and lets the user filter and sort them, either as
 * the general care team or, in encounter mode, as the treatment team for one encounter. The
 * arguments from newInstance are read in onCreate, onCreateView builds the views and adapter, and
 * onViewCreated embeds the optional context switcher and then starts loadProviders, which observes
 * LiveData from an activity-scoped ProviderListViewModel. Every path that changes data or filter
 * state ends in onChanged, which pushes the list into the adapter and rebuilds both the toolbar
 * filter menu and the inline large-screen controls from the same ProviderList. Item taps open a
 * bio drilldown or a detail dialog, whose status-update callbacks come back here to re-filter and
 * re-render.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.IListableProvider;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.models.ProviderList;
import com.brivitra.patientengagement.careteam.models.ProviderListViewModel;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderListRecyclerAdapter;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;

public class ProviderListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, Observer<ProviderList> , OutpatientProviderDetailFragment.IOnUpdateProviderCareTeamStatusListener, ProviderListViewModel.IOnLoadFailedListener, IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, H2GErrorBannerView.IH2GErrorBannerListener {
    /**
     * Feature name passed to the switcher component when asking for its fragment.
     */
    private static final String PROVIDER_LIST_FEATURE_NAME = "WB_CARETEAM";
    /**
     * Action of the local broadcast sent from onPause on every pause.
     */
    private static final String CARE_TEAM_WIDGET_NEED_RELOADED  = "epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED";
    /**
     * Tag for the outpatient provider detail dialog shown from onClick.
     */
    private static final String TAG_FRAGMENT_PROVIDER_DETAIL = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment#providerDetailFragment";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_IS_ENCOUNTER_SPECIFIC = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_IS_ENCOUNTER_SPECIFIC";
    /**
     * Tag for the H2G error popup shown from onSelectedH2GErrorBanner.
     */
    private static final String TAG_FRAGMENT_H2G_ERROR_POPUP = "h2g_popup";
    /**
     * Current data source; replaced on each loadProviders, and the old one loses this observer
     * first so only one source drives onChanged.
     */
    private LiveData<ProviderList> _providerListData;
    /**
     * The inline controls below are only found when the layout has a menu container; on other
     * layouts they stay null and the toolbar menu is used instead.
     */
    private CheckBox _inactiveMembersCheckbox;
    private CheckBox _hiddenProvidersCheckbox;
    private AppCompatSpinner _filterSpinner;
    private TextView _filterSpinnerLabel;
    private PatientContext _patientContext;
    private PETutorialUIModel _tutorialModel;
    /**
     * Set only inside loadProviders; methods that read it, such as onChanged and the banner
     * handlers, run after a load has started.
     */
    private ProviderListViewModel _providerListViewModel;
    private View _switcherContainerView;
    private View _menuContainerView;
    private View _loadingView;
    private View _emptyListTextView;
    private RecyclerView _recyclerView;
    private ProviderListRecyclerAdapter _recyclerAdapter;
    /**
     * Resolved once in onCreate; onCreate throws if there is none.
     */
    private IComponentHost _componentHost;
    private String _activityTitle;
    /**
     * True for the treatment-team mode of an encounter, false for the general care team; can flip
     * later through onSwitchContext.
     */
    private boolean _isEncounterSpecific;
    private H2GErrorBannerView _h2GErrorBannerView;

    /**
     * Creates the fragment with its three arguments in a Bundle so they survive fragment
     * recreation; onCreate reads them only when all three keys are present.
     */
    public static ProviderListFragment newInstance(PatientContext patientContext, boolean isEncounterSpecific, String activityTitle) {
        ProviderListFragment providerListFragment = new ProviderListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putBoolean(KEY_IS_ENCOUNTER_SPECIFIC, isEncounterSpecific);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        providerListFragment.setArguments(args);
        return providerListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any key is missing, all three fields keep their defaults (null context, care-team
        // mode, null title), and onCreateView then skips building the list.
        if (getArguments() != null
                && getArguments().containsKey(KEY_PATIENT_CONTEXT)
                && getArguments().containsKey(KEY_IS_ENCOUNTER_SPECIFIC)
                && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            _patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            _isEncounterSpecific = getArguments().getBoolean(KEY_IS_ENCOUNTER_SPECIFIC);
            _activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

        // The host must be a parent fragment or the attached context implementing IComponentHost;
        // without one the fragment fails at creation rather than later in navigation or error
        // handling.
        if (getComponentHost() == null) {
            throw new IllegalStateException("ProviderListFragment requires a component host");
        } else {
            _componentHost = getComponentHost();
        }

        // Asks for onCreateOptionsMenu calls so the filter menu can be built on layouts without
        // inline controls.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title again on each resume, so it reflects the current mode after a switch or a
        // return from a drilldown.
        setTitle();

        this.setHasOptionsMenu(true);
        // The tutorial model is loaded in onCreateView, which runs before onResume, so it is set
        // by now.
        PETutorialController.registerTutorial(_tutorialModel, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PETutorialController.unregisterTutorial(_tutorialModel);
        if (getContext() != null) {
            // Sends the broadcast on every pause, whether or not any provider status changed.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(CARE_TEAM_WIDGET_NEED_RELOADED));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wp_careteam_providerlist_fragment, container, false);

        _loadingView = view.findViewById(R.id.wp_careteam_providerlist_loadingview);
        _emptyListTextView = view.findViewById(R.id.wp_careteam_providerlist_emptylist_textview);
        _h2GErrorBannerView = (H2GErrorBannerView) view.findViewById(R.id.wp_careteam_h2g_banner);

        _switcherContainerView = view.findViewById(R.id.wp_careteam_providerlist_switchercontainerview);
        _menuContainerView = view.findViewById(R.id.wp_careteam_providerlist_menucontainerview);
        // At this point _providerListData is still null, so this only finds and caches the inline
        // controls and returns before showing them; they are filled in later from onChanged.
        setupLargeScreenSizesFilterMenu();

        _h2GErrorBannerView.setBannerText(getResources().getString(R.string.wp_careteam_retrieval_error_banner_text));
        // The banner starts hidden; onChanged and onSwitchContext show it only when some
        // organizations failed to load in care-team mode.
        _h2GErrorBannerView.setVisibility(View.GONE);
        _h2GErrorBannerView.setListener(this);

        // Without a patient context the recycler and adapter are never created, and every later
        // use of them is guarded by null checks.
        if (_patientContext != null && getContext() != null) {
            _recyclerView = (RecyclerView) view.findViewById(R.id.wp_careteam_providerlist_recyclerview);
            _recyclerView.setHasFixedSize(true);
            final RecyclerView.LayoutManager layoutManager = _recyclerView.getLayoutManager();
            // The adapter gets the layout manager and this fragment, which handles item clicks in
            // onClick.
            _recyclerAdapter = new ProviderListRecyclerAdapter(_patientContext, this, layoutManager, getContext());
            _recyclerView.setAdapter(_recyclerAdapter);

            // Only a grid layout gets a dynamic span count; other layout managers keep their fixed
            // arrangement.
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int width = right - left;
                        int oldWidth = oldRight - oldLeft;

                        // Height-only changes return here, so the test item is inflated and
                        // measured only when the width changes.
                        if (width == oldWidth) {
                            // Only care about changes in width.
                            return;
                        }

                        // Inflates a throwaway item and measures it unconstrained to learn the
                        // minimum width an item needs.
                        View itemView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.wp_careteam_providerlist_item, _recyclerView, false);
                        itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int itemMinWidth = itemView.getMeasuredWidth();
                        double availableWidth = width - getResources().getDimension(R.dimen.wp_general_margin) * 2f;
                        double totalItemMargin = 2f * (getResources().getDimension(R.dimen.wp_general_margin) + getResources().getDimension(R.dimen.wp_general_margin_half));
                        // Example: width 1080 px, general margin 16 px, half margin 8 px, item
                        // width 300 px gives available 1048, per-item margin 2*(16+8)=48, and span
                        // (int)(1048/348)=3.
                        int newSpan = (int) (availableWidth / (itemMinWidth + totalItemMargin));

                        // Very narrow widths give a span of 0, which is raised to 1 because a grid
                        // needs at least one column.
                        newSpan = Math.max(1, newSpan);
                        if (newSpan != gridLayoutManager.getSpanCount()) {
                            gridLayoutManager.setSpanCount(newSpan);
                            // Rebinds all items after a span change, so every row is laid out with
                            // the new column count.
                            _recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // The organization theme colors the root and the recycler; with no organization the
            // layout's own background stays.
            if (_patientContext.getOrganization() != null) {
                int backgroundColor = _patientContext.getOrganization().getTheme().getBrandedColor(getContext(),
                        IPETheme.BrandedColor.BACKGROUND_COLOR);
                view.setBackgroundColor(backgroundColor);
                _recyclerView.setBackgroundColor(backgroundColor);
            }
        }

        // Runs even when the patient context is null; the tutorial controller gets whatever
        // context is present.
        _tutorialModel = PETutorialController.loadTutorialFromJsonRes(getContext(), R.raw.care_team_tutorial, _patientContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The switcher is added first because it may flip the mode through onSwitchContext, which
        // must happen before the list for that mode is requested.
        addContextSwitcher();
        loadProviders();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Layouts with the inline menu container show the filters in the view, so no toolbar menu
        // is added at all.
        if (_menuContainerView != null) {
            return;
        }

        MenuItem filterMenu = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        // Inflates only when the item is not already in the menu, so repeated invalidations from
        // onChanged don't add a second filter menu.
        if (filterMenu == null) {
            inflater.inflate(R.menu.wp_careteam_providerlist_filter_menu, menu);
            filterMenu = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        }
        setupFilterMenu(filterMenu);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true while there is no data, so clicks on the disabled menu are consumed and
        // nothing changes.
        if (_providerListData == null) {
            return true;
        }

        ProviderList providerList = _providerListData.getValue();
        if (providerList == null || getContext() == null) {
            return true;
        }

        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showinactive_item) {
            // Options menu items are not toggled automatically when tapped, so the checked state
            // is flipped here before it is compared to the model.
            item.setChecked(!item.isChecked());
            // Only a real change updates the ProviderList in place and re-renders; onChanged then
            // invalidates the menu, which rebuilds it from the new state.
            if (providerList.shouldShowInactiveMembers() != item.isChecked()) {
                providerList.setShowInactiveMembers(item.isChecked());
                this.onChanged(providerList);
            }
            return true;
        } else if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showhidden_item) {
            item.setChecked(!item.isChecked());
            if (providerList.shouldShowHiddenProviders() != item.isChecked()) {
                providerList.setShowHiddenProviders(item.isChecked());
                if (this.getView() != null) {
                    // The new checked state is announced for accessibility, since the menu closes
                    // after the tap.
                    this.getView().announceForAccessibility(this.getString(item.isChecked() ?
                            R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility));
                }
                this.onChanged(providerList);
            }
            return true;
        } else {
            // Any other item is matched against the sort options by id; the current option is
            // applied only when it differs, and an unmatched id falls through to the superclass.
            for (ProviderList.SortingOption sortingOption : providerList.getSortingOptions(getContext())) {
                if (item.getItemId() == sortingOption.getId()) {
                    item.setChecked(true);
                    if (providerList.getSortingOption().getId() != sortingOption.getId()) {
                        providerList.setSortingOption(sortingOption);
                        this.onChanged(providerList);
                    }
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The two inline checkboxes share this listener with the recycler items, so they are told
        // apart by view id and anything else is treated as a list item.
        if (view.getId() == R.id.wp_careteam_inactive_members_checkbox) {
            onShowInactiveMembersCheckboxClicked((CheckBox)view);
        } else if (view.getId() == R.id.wp_careteam_hidden_providers_checkbox) {
            onShowHiddenProvidersCheckboxClicked((CheckBox) view);
        } else if (_recyclerView != null && _recyclerAdapter != null && _componentHost != null) {
            // The tapped view's layout position indexes into the adapter's data, which can also
            // hold non-provider rows; those are ignored.
            final int itemPosition = _recyclerView.getChildLayoutPosition(view);
            final List<Object> data = _recyclerAdapter.getData();

            if (itemPosition < data.size()) {
                Object item = data.get(itemPosition);
                if (!(item instanceof IListableProvider)) {
                    return;
                }
                IListableProvider provider = (IListableProvider) item;
                // Encounter providers open a bio drilldown only when the context really is an
                // encounter; otherwise the outpatient check below is tried.
                if (provider instanceof EncounterSpecificListableProvider && _patientContext instanceof EncounterContext) {
                    EncounterSpecificListableProvider encounterProvider = (EncounterSpecificListableProvider) provider;
                    ProviderBioFragment bioFragment;
                    // The 2018 subtype passes a full details object built from the provider; older
                    // providers pass only the provider ID.
                    if (provider instanceof EncounterSpecificListableProvider2018) {
                        EncounterSpecificProviderBioDetails bioDetails = new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018) provider);
                        bioFragment = ProviderBioFragment.newInstance((EncounterContext) _patientContext, bioDetails, encounterProvider.isFeatured());
                    } else {
                        bioFragment = ProviderBioFragment.newInstance((EncounterContext) _patientContext, encounterProvider.getProviderID(), encounterProvider.isFeatured());
                    }
                    _componentHost.launchComponentFragment(bioFragment, NavigationType.DRILLDOWN);
                } else if (provider instanceof OutpatientProvider && _patientContext != null && getFragmentManager() != null) {
                    // The detail dialog's PCP prompt is shown only when the current list supports
                    // filtering hidden providers.
                    boolean showPCPPrompt = false;
                    if (_providerListData != null && _providerListData.getValue() != null) {
                        showPCPPrompt = _providerListData.getValue().canFilterHiddenProviders();
                    }
                    DialogFragment detailFragment =
                            OutpatientProviderDetailFragment.newInstance(_patientContext,
                                            (OutpatientProvider) provider, showPCPPrompt);
                    // Setting this fragment as target is how the dialog reaches the
                    // IOnUpdateProviderCareTeamStatusListener callbacks at the end of this class.
                    detailFragment.setTargetFragment(this, 0);
                    detailFragment.show(getFragmentManager(), TAG_FRAGMENT_PROVIDER_DETAIL);
                }
            }
        }
    }

    /**
     * Runs both as the LiveData observer and directly after local filter or sort changes, which
     * mutate the same ProviderList in place, so it must redraw everything that depends on that
     * list.
     */
    @Override
    public void onChanged(ProviderList providersList) {
        if (_recyclerAdapter != null) {
            _recyclerAdapter.changeProviderList(providersList);
        }

        if (_emptyListTextView != null) {
            // A null list counts as empty, so the empty-list text shows.
            _emptyListTextView.setVisibility((providersList != null && providersList.hasProviders() ? View.GONE : View.VISIBLE));
        }

        if (getActivity() != null) {
            // to set the spinner with sorting options and the "show inactive" menu item
            getActivity().invalidateOptionsMenu();
        }

        setupLargeScreenSizesFilterMenu();

        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }

        // The error banner appears only in care-team mode and only when at least one organization
        // failed; otherwise it is hidden.
        if (_providerListViewModel.getFailedOrgs() != null && _providerListViewModel.getFailedOrgs().size() > 0 && !_isEncounterSpecific) {
            _h2GErrorBannerView.setVisibility(View.VISIBLE);
        } else {
            _h2GErrorBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the provider list fails to load.
     */
    @Override
    public void onLoadFailed(WebServiceFailedException errorDetails) {
        // A failed load shows the empty-list text rather than leaving the loading view up.
        if (_emptyListTextView != null) {
            _emptyListTextView.setVisibility(View.VISIBLE);
        }

        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }

        // The host gets the first chance to handle the failure; the generic toast is shown only
        // when it declines and the fragment is still attached.
        boolean errorHandled = (_componentHost != null && _componentHost.handleWebServiceTaskFailed(errorDetails));

        if (!errorHandled && getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext newContext) {
        // Only the Encounter value means encounter mode; any other switcher context means
        // care-team mode.
        boolean isEncounterSpecific = (newContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter);
        // Nothing reloads when the mode is unchanged, so repeated callbacks for the same mode only
        // update the banner.
        if (isEncounterSpecific != _isEncounterSpecific) {
            _isEncounterSpecific = isEncounterSpecific;
            if (_patientContext != null && _recyclerView != null && getContext() != null) {
                final RecyclerView.LayoutManager layoutManager = _recyclerView.getLayoutManager();
                // Replaces the adapter before loading so the list for the new mode is bound to a
                // fresh adapter.
                _recyclerAdapter = new ProviderListRecyclerAdapter(_patientContext, this, layoutManager, getContext());
                _recyclerView.setAdapter(_recyclerAdapter);
            }
            setTitle();
            loadProviders();
        }

        // Runs even when the mode did not change; in care-team mode with no failed organizations
        // the banner keeps its current visibility.
        if (_isEncounterSpecific) {
            _h2GErrorBannerView.setVisibility(View.GONE);
        } else if (_providerListViewModel.getFailedOrgs() != null && _providerListViewModel.getFailedOrgs().size() > 0) {
            _h2GErrorBannerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadProviders() {
        // Needs an activity for the view model scope and a patient context to ask for data;
        // without them nothing loads and the views stay as they are.
        if (getActivity() == null || getContext() == null || _patientContext == null) {
            return;
        }

        if (_emptyListTextView != null) {
            _emptyListTextView.setVisibility(View.GONE);
        }
        if (_loadingView != null) {
            _loadingView.setVisibility(View.VISIBLE);
        }
        // While loading, the inline spinner and its label are dimmed and disabled and the
        // checkboxes hidden; setupLargeScreenSizesFilterMenu restores them once data arrives.
        if (_menuContainerView != null) {
            if (_filterSpinner != null && _filterSpinnerLabel != null) {
                _filterSpinner.setEnabled(false);
                _filterSpinner.setAlpha(.5f);
                _filterSpinnerLabel.setAlpha(.5f);
            }
            if (_inactiveMembersCheckbox != null) {
                _inactiveMembersCheckbox.setVisibility(View.INVISIBLE);
            }
            if (_hiddenProvidersCheckbox != null) {
                _hiddenProvidersCheckbox.setVisibility(View.INVISIBLE);
            }
        }

        if (_providerListData != null) {
            _providerListData.removeObserver(this);
        }
        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity and outlives this fragment's view.
        _providerListViewModel = ViewModelProviders.of(getActivity()).get(ProviderListViewModel.class);
        // Treatment-team data needs an EncounterContext; encounter mode with any other context
        // falls back to the care-team list.
        if (_isEncounterSpecific && _patientContext instanceof EncounterContext) {
            _providerListData = _providerListViewModel.getTreatmentTeamList(getContext(), (EncounterContext) _patientContext, this);
        } else {
            _providerListData = _providerListViewModel.getCareTeamList(getContext(), _patientContext, this);
        }
        ProviderList livePetProviderList = _providerListData.getValue();
        // A value already cached in the LiveData is rendered at once; LiveData may deliver it
        // again once the observer is active, which onChanged handles the same way.
        if (livePetProviderList != null) {
            onChanged(livePetProviderList);
        }
        // Observes with this fragment as lifecycle owner, so updates stop while it is stopped and
        // the observer is removed when it is destroyed.
        _providerListData.observe(this, this);
    }

    private void setTitle() {
        String title;
        // Encounter mode uses the title passed in newInstance; care-team mode always uses the
        // fixed string resource.
        if (_isEncounterSpecific) {
            title = _activityTitle;
        } else {
            title = getString(R.string.wp_care_team_activity_title);
        }
        // The host's title is preferred; the activity title is used only when no host is set.
        if (_componentHost != null) {
            _componentHost.setComponentTitle(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    private IComponentHost getComponentHost() {
        // A parent fragment that is a host takes priority over the attached context.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    private void addContextSwitcher() {
        // Only an encounter context can switch modes, so any other context hides the switcher
        // container.
        if (!(_patientContext instanceof EncounterContext)) {
            _switcherContainerView.setVisibility(View.GONE);
            return;
        }
        EncounterContext encounterContext = (EncounterContext) _patientContext;
        IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

        // The switcher component may not be registered; the container is then hidden and the
        // fragment stays in its current mode.
        if (componentAPI == null) {
            _switcherContainerView.setVisibility(View.GONE);
            return;
        }

        IMyChartNowComponentAPI.IMyChartNowSwitcher switcher = componentAPI.getMyChartNowSwitcherFragment(encounterContext, PROVIDER_LIST_FEATURE_NAME);

        if (switcher == null) {
            _switcherContainerView.setVisibility(View.GONE);
            return;
        }

        boolean switcherIsEncounterSpecific = switcher.getCurrentContext() == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
        // The switcher's current context wins: when it differs from the argument, the mode is
        // switched and reloaded before the switcher is shown.
        if (switcherIsEncounterSpecific != _isEncounterSpecific) {
            onSwitchContext(switcher.getCurrentContext());
        }

        // The switcher fragment is placed inside this fragment's container through the child
        // fragment manager, so it lives and dies with this fragment.
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.wp_careteam_providerlist_switchercontainerview, switcher.getFragment());
        transaction.commit();
    }

    private void setupFilterMenu(MenuItem filterMenuItem) {
        if (filterMenuItem == null) {
            return;
        }
        // The menu starts disabled and is enabled at the end only when at least one filter or sort
        // item is visible.
        filterMenuItem.setEnabled(false);
        if (_providerListData == null) {
            return;
        }
        ProviderList providerList = _providerListData.getValue();
        if (providerList == null) {
            return;
        }
        if (_providerListData != null) {
            boolean shouldEnableMenu = false;
            SubMenu subMenu = filterMenuItem.getSubMenu();

            // Each filter item is shown only when the list supports that filter, and its check
            // mark mirrors the list's current setting.
            MenuItem showInactiveItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showinactive_item);
            if (providerList.canFilterInactiveMembers()) {
                shouldEnableMenu = true;
                showInactiveItem.setVisible(true);
                showInactiveItem.setChecked(providerList.shouldShowInactiveMembers());
            } else {
                showInactiveItem.setVisible(false);
            }

            MenuItem showHiddenItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showhidden_item);
            if (providerList.canFilterHiddenProviders()) {
                shouldEnableMenu = true;
                showHiddenItem.setVisible(true);
                showHiddenItem.setChecked(providerList.shouldShowHiddenProviders());
            } else {
                showHiddenItem.setVisible(false);
            }

            // Without a context the sort options stay null and the Sort by item is hidden.
            ArrayList<ProviderList.SortingOption> sortingOptions = null;
            if (getContext() != null) {
                sortingOptions = providerList.getSortingOptions(getContext());
            }

            MenuItem sortByItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_sortby_item);
            // The old sort items are removed before adding new ones, so repeated menu rebuilds
            // don't stack duplicates.
            subMenu.removeGroup(R.id.wp_careteam_providerlist_filter_menu_sortby_group);
            if (sortingOptions != null && !sortingOptions.isEmpty()) {
                sortByItem.setVisible(true);
                ProviderList.SortingOption currentSortingOption = providerList.getSortingOption();

                // Example: options [A, most recently visited, B] with no last-in-room times adds
                // only A and B.
                for (ProviderList.SortingOption sortingOption : new ArrayList<>(sortingOptions)) {
                    // If the "most recently visited" sorting option is in the list and there
                    // are no last-in-room times in the current provider list, don't include it in the menu.
                    if (sortingOption.getId() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item
                        && !providerList.hasAtLeastOneLastInRoomTime()) {
                        // The loop runs over a copy, so removing from the list does not throw
                        // ConcurrentModificationException.
                        sortingOptions.remove(sortingOption);
                        // The skipped option gets no menu item, so it cannot be selected from this
                        // menu.
                        continue;
                    }
                    MenuItem menuItem = subMenu.add(R.id.wp_careteam_providerlist_filter_menu_sortby_group,
                            sortingOption.getId(),  0, sortingOption.getName());
                    if (sortingOption.getId() == currentSortingOption.getId()) {
                        menuItem.setChecked(true);
                    }
                }
                // Making the group exclusive checkable turns the sort items into radio choices, so
                // only one shows as checked.
                subMenu.setGroupCheckable(R.id.wp_careteam_providerlist_filter_menu_sortby_group, true, true);
                shouldEnableMenu = true;
            } else {
                sortByItem.setVisible(false);
            }

            filterMenuItem.setEnabled(shouldEnableMenu);
        }
    }

    @Override
    public void onDismissH2GErrorBanner() {
        // Hiding only affects the banner; the failed organizations stay in the view model and the
        // banner can reappear on the next onChanged.
        _h2GErrorBannerView.setVisibility(View.GONE);
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        IH2GOrgPopupComponentAPI h2gAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        // The popup lists the view model's failed organizations; it is shown only when a fragment
        // manager is available.
        DialogFragment popup = h2gAPI.getH2gErrorPopup(_providerListViewModel.getFailedOrgs(), getString(R.string.wp_careteam_retrieval_error_popup_title));

        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            popup.show(fm, TAG_FRAGMENT_H2G_ERROR_POPUP);
        }
    }

    private void setupLargeScreenSizesFilterMenu() {
        // Runs only on layouts that include the inline menu container; the views are looked up
        // again on every call, and any missing one stops the setup.
        if (_menuContainerView == null || getContext() == null) {
            return;
        }
        _filterSpinner = _menuContainerView.findViewById(R.id.wp_careteam_filter_spinner);
        _filterSpinnerLabel = _menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label);
        _inactiveMembersCheckbox = (CheckBox) _menuContainerView.findViewById(R.id.wp_careteam_inactive_members_checkbox);
        _hiddenProvidersCheckbox = _menuContainerView.findViewById(R.id.wp_careteam_hidden_providers_checkbox);
        if (_filterSpinner == null || _filterSpinnerLabel == null || _inactiveMembersCheckbox == null || _hiddenProvidersCheckbox == null) {
            return;
        }
        // With no data yet the controls keep whatever state loadProviders left them in.
        if (_providerListData == null) {
            return;
        }
        ProviderList providerList = _providerListData.getValue();
        if (providerList == null) {
            return;
        }
        // The container is shown only when at least one checkbox or the spinner is usable,
        // matching the toolbar menu's enable rule.
        boolean menuEnabled = false;
        if (providerList.canFilterInactiveMembers()) {
            menuEnabled = true;
            _inactiveMembersCheckbox.setOnClickListener(this);
            _inactiveMembersCheckbox.setChecked(providerList.shouldShowInactiveMembers());
            _inactiveMembersCheckbox.setVisibility(View.VISIBLE);
            _inactiveMembersCheckbox.setEnabled(true);
            _inactiveMembersCheckbox.setAlpha(1);

            // On right-to-left resources the checkbox text direction is forced to RTL.
            if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                _inactiveMembersCheckbox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        } else {
            _inactiveMembersCheckbox.setVisibility(View.INVISIBLE);
        }
        if (providerList.canFilterHiddenProviders()) {
            menuEnabled = true;
            _hiddenProvidersCheckbox.setOnClickListener(this);
            _hiddenProvidersCheckbox.setChecked(providerList.shouldShowHiddenProviders());
            _hiddenProvidersCheckbox.setVisibility(View.VISIBLE);
            _hiddenProvidersCheckbox.setEnabled(true);
            _hiddenProvidersCheckbox.setAlpha(1);
            if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                _hiddenProvidersCheckbox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        } else {
            _hiddenProvidersCheckbox.setVisibility(View.INVISIBLE);
        }
        ArrayList<ProviderList.SortingOption> sortingOptions = providerList.getSortingOptions(getContext());
        if (!sortingOptions.isEmpty()) {
            menuEnabled = true;
            ArrayAdapter<CharSequence>  adapter = new ArrayAdapter<>(getContext(), R.layout.wp_careteam_spinner_item, providerList.getSortingOptionsStrings(getContext()));
            adapter.setDropDownViewResource(R.layout.wp_careteam_spinner_dropdown_item);
            ProviderList.SortingOption currentSortingOption = providerList.getSortingOption();
            // The most-recently-visited option is dropped from both the adapter and the list when
            // no provider has a last-in-room time, so list index i matches spinner position i
            // below.
            for (ProviderList.SortingOption sortingOption : sortingOptions) {
                // If the "most recently visited" sorting option is in the list and there
                // are no last-in-room times in the current provider list, don't include it in the spinner.
                if (sortingOption.getId() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item
                    && !providerList.hasAtLeastOneLastInRoomTime()) {
                    adapter.remove(sortingOption.getName());
                    sortingOptions.remove(sortingOption);
                    // Breaking right after removing avoids continuing to iterate a list that was
                    // just changed, which would throw ConcurrentModificationException.
                    break;
                }
            }
            _filterSpinner.setAdapter(adapter);
            // The listener is set before the selection, so setSelection can trigger
            // onItemSelected; that method re-renders only when the option id differs, which stops
            // rebuild loops.
            _filterSpinner.setOnItemSelectedListener(this);
            // Selects the spinner row whose option id matches the list's current sort option.
            for (int i = 0; i < sortingOptions.size(); i++) {
                if (sortingOptions.get(i).getId() == currentSortingOption.getId()) {
                    _filterSpinner.setSelection(i);
                }
            }
            _filterSpinner.setVisibility(View.VISIBLE);
            _filterSpinner.setEnabled(true);
            _filterSpinner.setAlpha(1);
            // The content description joins the Sort by label and the selected option, so screen
            // readers announce both.
            _filterSpinner.setContentDescription(getContext().getResources().getString(R.string.wp_care_team_sorting_sort_by_label) + " " + _filterSpinner.getSelectedItem());
            _filterSpinnerLabel.setAlpha(1);
            _menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.VISIBLE);
        } else {
            _filterSpinner.setVisibility(View.GONE);
            _menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.GONE);
        }
        if (menuEnabled) {
            _menuContainerView.setVisibility(View.VISIBLE);
        } else {
            _menuContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Method for handling checked/unchecked events
     * @param checkbox The checkbox used to filter inactive members.
     */
    private void onShowInactiveMembersCheckboxClicked(CheckBox checkbox) {
        // The checkbox has already toggled itself by the time the click arrives, so its checked
        // state is the new value copied into the list.
        if (_providerListData == null) {
            return;
        }

        ProviderList providerList = _providerListData.getValue();
        if (providerList == null || getContext() == null) {
            return;
        }
        // Only a real change re-renders, so a click that matches the current state does nothing.
        if (providerList.shouldShowInactiveMembers() != checkbox.isChecked()) {
            providerList.setShowInactiveMembers(checkbox.isChecked());
            this.onChanged(providerList);
        }
    }

    private void onShowHiddenProvidersCheckboxClicked(CheckBox checkbox) {
        if (_providerListData == null) {
            return;
        }

        ProviderList providerList = _providerListData.getValue();

        if (providerList == null || getContext() == null) {
            return;
        }

        // Sets the content description to the checkbox's text so TalkBack reads it.
        checkbox.setContentDescription(checkbox.getText());

        // Same rule as the inactive-members handler: the list is updated and redrawn only when the
        // checked state differs from it.
        if (providerList.shouldShowHiddenProviders() != checkbox.isChecked()) {
            providerList.setShowHiddenProviders(checkbox.isChecked());
            this.onChanged(providerList);
        }
    }

    /**
     * Method for handling sort item selected events.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Also fires on the spinner's first layout, before any user action; the guards and the id
        // check below keep that from changing anything.
        if (_providerListData == null || getContext() == null) {
            return;
        }

        ProviderList providerList = _providerListData.getValue();
        if (providerList == null) {
            return;
        }

        // Takes a fresh list of sort options and indexes it by spinner position; positions at or
        // past its size are ignored.
        ArrayList<ProviderList.SortingOption> sortingOptions = providerList.getSortingOptions(getContext());
        if (position < sortingOptions.size()) {
            ProviderList.SortingOption sortingOption = sortingOptions.get(position);
            if (providerList.getSortingOption().getId() != sortingOption.getId()) {
                providerList.setSortingOption(sortingOption);
                this.onChanged(providerList);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onUpdateProviderCareTeamStatusComplete() {
        if (_providerListData == null) {
            return;
        }

        ProviderList providerList = _providerListData.getValue();
        if (providerList == null) {
            return;
        }

        // A provider's care-team status changed, so filters and sort are applied again before the
        // list is redrawn, and a success toast follows.
        providerList.applyFiltersAndSort();
        onChanged(providerList);
        Toast.makeText(getContext(), R.string.wp_care_team_success_update_provider_status, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateProviderCareTeamStatusError() {
        // Errors only show a toast; the list is left as it was.
        if (getContext() != null) {
            ToastUtil.makeErrorText(getContext(), R.string.wp_care_team_error_update_provider_status, Toast.LENGTH_SHORT).show();
        }
    }
}
