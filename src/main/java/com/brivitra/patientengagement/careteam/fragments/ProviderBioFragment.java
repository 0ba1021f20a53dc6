/*
 * Shows one care team provider's bio for an encounter in a RecyclerView. The provider is either
 * handed in at creation or fetched by ID from the care team web service. The static factories pack
 * the encounter, provider, provider ID and featured flag into the arguments. onCreate unpacks them
 * and requires a component host, onCreateView builds the adapter, and onViewCreated either
 * displays the cached provider or starts a request. Every request ends in onLoadSucceeded or
 * onLoadFailed, which hide the loading view and then either fill the adapter and title or report
 * the error, and the loaded provider is kept in saved state so a recreated fragment skips the
 * fetch.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.GeneratedCareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderBioRecyclerAdapter;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class ProviderBioFragment extends Fragment {
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER_ID = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    /**
     * This key is used both in the arguments and in the saved instance state bundle, so the same
     * provider can come from either source.
     */
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER";
    private static final String KEY_IS_FEATURED = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_IS_FEATURED";

    /**
     * Shown while a request runs and hidden again on both success and failure.
     */
    private View _loadingView;

    private IComponentHost _componentHost;
    /**
     * Set from saved state, the arguments or a successful load; a non-null value means
     * onViewCreated makes no web call.
     */
    private EncounterSpecificProviderBioDetails _provider;

    private EncounterContext _encounterContext;
    private String _providerID;
    /**
     * Passed to the adapter with the provider; getBoolean gives false if the arguments lack the
     * key, since onCreate does not check for it.
     */
    private boolean _isFeatured;

    private ProviderBioRecyclerAdapter _recyclerAdapter;

    /**
     * Fragments need a public no-argument constructor for recreation; use newInstance so the
     * arguments are set.
     */
    public ProviderBioFragment() {
    }

    /**
     * @param encounterContext The context of the current encounter
     * @param provider Optionally put a prefetched provider so that the fragment doesn't show a loading screen or make a web call prior to fully displaying.
     * @param isFeatured Whether or not the provider should be considered featured
     * @return A new instance of this fragment.
     */
    public static ProviderBioFragment newInstance(EncounterContext encounterContext, EncounterSpecificProviderBioDetails provider, boolean isFeatured) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_PROVIDER, provider);
        // The provider must not be null here, since its ID is read and stored next to it.
        args.putString(KEY_PROVIDER_ID, provider.getProviderID());
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param encounterContext The context of the current encounter
     * @param providerID The ID of the provider to display
     * @param isFeatured whether or not the provider should be considered featured.
     * @return A new instance of this fragment.
     */
    public static ProviderBioFragment newInstance(EncounterContext encounterContext, String providerID, boolean isFeatured) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        // Stored explicitly as null so the containsKey check in onCreate still passes and the
        // fragment fetches by ID instead.
        args.putParcelable(KEY_PROVIDER, null);
        args.putString(KEY_PROVIDER_ID, providerID);
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A provider saved before recreation takes priority over the one in the arguments, so data
        // from an earlier web call survives without refetching.
        if (savedInstanceState != null) {
            _provider = savedInstanceState.getParcelable(KEY_PROVIDER);
        }
        // All three keys must be present or no argument is read; the encounter context then stays
        // null, and onViewCreated reports a failure unless a provider was restored.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)
                && getArguments().containsKey(KEY_PROVIDER)
                && getArguments().containsKey(KEY_PROVIDER_ID)) {
            _encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            _providerID = getArguments().getString(KEY_PROVIDER_ID);
            _isFeatured = getArguments().getBoolean(KEY_IS_FEATURED);
            if (_provider == null) {
                _provider = getArguments().getParcelable(KEY_PROVIDER);
            }
        }

        // The host is mandatory: creation throws when neither the parent fragment nor the context
        // implements IComponentHost.
        if (getComponentHost() == null) {
            throw new IllegalStateException("MyChartNowActivityFragment requires a component host");
        }
        _componentHost = getComponentHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        _loadingView = view.findViewById(R.id.wp_careteam_providerbio_loadingview);
        // Without an encounter context no adapter is attached, and onLoadSucceeded then skips
        // filling the list.
        if (_encounterContext != null) {
            _recyclerAdapter = new ProviderBioRecyclerAdapter(_encounterContext);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.wp_careteam_providerbio_recyclerview);
            recyclerView.setAdapter(_recyclerAdapter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A provider from the arguments or saved state is shown at once, with no loading view and
        // no request.
        if (_provider != null) {
            onLoadSucceeded(_provider);
            return;
        }
        // A request needs an encounter and a non-blank provider ID; without them the generic
        // unknown-error failure path runs.
        if (_encounterContext == null || _encounterContext.getEncounter() == null || StringUtils.isNullOrWhiteSpace(_providerID)) {
            onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
            return;
        }

        if (_loadingView != null ) {
            _loadingView.setVisibility(View.VISIBLE);
        }
        // The organization's feature flag picks the request: the current bio call when
        // TREATMENT_TEAM_2019 is available, otherwise the 2018 call, which is also used when there
        // is no organization.
        if (_encounterContext.getOrganization() != null && _encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
            GeneratedCareTeamWebServiceAPI.getApi().requestEncounterSpecificProviderBioDetails(
                    _encounterContext,
                    _encounterContext.getEncounter().getIdentifier(),
                    _encounterContext.getEncounter().getUniversalIdentifier(),
                    _providerID)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse result) {
                            // A response without a provider counts as a failure, not as an empty
                            // bio.
                            if (result == null || result.getProvider() == null) {
                                onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                                return;
                            }
                            onLoadSucceeded(result.getProvider());
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            onLoadFailed(ex);
                        }
                    }).run();
        } else {
            // Takes the same parameters and handles results and errors the same way as the branch
            // above; only the request method differs.
            GeneratedCareTeamWebServiceAPI.getApi().requestEncounterSpecificProviderBioDetails2018(
                    _encounterContext,
                    _encounterContext.getEncounter().getIdentifier(),
                    _encounterContext.getEncounter().getUniversalIdentifier(),
                    _providerID)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse result) {
                            if (result == null || result.getProvider() == null) {
                                onLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                                return;
                            }
                            onLoadSucceeded(result.getProvider());
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            onLoadFailed(ex);
                        }
                    }).run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the provider so onViewCreated shows it without another call; null
        // is saved if nothing has loaded yet.
        outState.putParcelable(KEY_PROVIDER, _provider);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_recyclerAdapter != null) {
            // Only the first row is rebound so it redraws for the new configuration.
            _recyclerAdapter.notifyItemChanged(0);
        }
    }

    private void onLoadSucceeded(EncounterSpecificProviderBioDetails result) {
        // Stored before the view work so a later state save keeps it even when the adapter update
        // below is skipped.
        _provider = result;
        // The callback can arrive after the fragment is detached; a null context then skips
        // updating the adapter.
        if (_recyclerAdapter != null && getContext() != null) {
            _recyclerAdapter.setProvider(getContext(), result, _isFeatured);
        }
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
        setTitle();
    }

    private void onLoadFailed(WebServiceFailedException ex) {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
        // The host claims the failure by returning true. The server-error toast shows only when
        // there is no host or it declined, and the fragment still has an activity.
        if ((_componentHost == null || !_componentHost.handleWebServiceTaskFailed(ex)) && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void setTitle() {
        // Uses the host's component title while attached and falls back to the activity title;
        // nothing is set without a provider.
        if (_componentHost != null && getContext() != null && _provider != null) {
            _componentHost.setComponentTitle(_provider.getName());
        } else if (_provider != null && getActivity() != null) {
            getActivity().setTitle(_provider.getName());
        }
    }

    private IComponentHost getComponentHost()
    {
        IComponentHost componentHost = null;
        // A parent fragment that acts as host takes precedence over the context.
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            componentHost = (IComponentHost) getContext();
        }
        return componentHost;
    }
}
