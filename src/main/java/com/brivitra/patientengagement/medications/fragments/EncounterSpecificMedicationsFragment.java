/*
 * Shows the medications tied to one encounter in a scrolling list. The encounter context comes in
 * through the fragment arguments and is read once in onCreate. onCreateView finds the views,
 * applies theme colors and builds the adapter with an empty response. onViewCreated then sends the
 * request with the encounter's identifiers. On success the fragment toggles the filter warning and
 * either shows the empty-state text or hands the data to the adapter, then measures a bottom
 * warning banner and pads the list by its height. On failure the error goes to a component host
 * first, and a toast is shown only if no host handles it.
 */
package com.brivitra.patientengagement.medications.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.GeneratedMedicationsWebServiceAPI;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.medications.viewadapters.EncounterSpecificMedicationsRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class EncounterSpecificMedicationsFragment extends Fragment {
    /**
     * Bundle key used both by newInstance to store the context and by getEncounterContext to read
     * it back.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.fragments.EncounterSpecificMedicationsFragment.KEY_ENCOUNTER_CONTEXT";

    /**
     * Pixels added below the measured banner height when padding the list bottom.
     */
    private static final int RECYCLER_VIEW_EXTRA_PADDING_BOTTOM = 12;

    /**
     * Stays null when there is no context or no organization at view creation, in which case
     * passDataToRecyclerViewAdapterAndDisplay returns early and no list is shown.
     */
    private EncounterSpecificMedicationsRecyclerViewAdapter _encounterSpecificMedicationsRecyclerViewAdapter;
    private EncounterContext _encounterContext;
    private RecyclerView _recyclerView;
    private TextView _emptyView;
    private TextView _bottomWarningView;
    private View _loadingView;
    private View _filterWarningView;

    /**
     * The context is stored as a Parcelable argument so it is restored with the fragment. A null
     * context is accepted, but then no request is sent and no adapter is built.
     */
    public static EncounterSpecificMedicationsFragment newInstance(EncounterContext encounterContext) {
        EncounterSpecificMedicationsFragment fragment = new EncounterSpecificMedicationsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so the view setup and the asynchronous callbacks all read the same instance.
        _encounterContext = getEncounterContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_med_encounterspecific_list_fragment, container, false);

        _recyclerView = view.findViewById(R.id.wp_recyclerview);
        // Kept hidden until a non-empty response arrives and the bottom padding has been set.
        _recyclerView.setVisibility(View.GONE);
        _emptyView = view.findViewById(R.id.wp_emptylist_textview);
        _loadingView = view.findViewById(R.id.wp_loadingview);
        _bottomWarningView = view.findViewById(R.id.wp_bottom_warning_textview);
        _filterWarningView = view.findViewById(R.id.wp_warningview);

        // Theme colors and the adapter both depend on the organization. Without one the list can
        // never fill, though the empty-state text can still appear.
        if (_encounterContext != null && _encounterContext.getOrganization() != null) {
            IPETheme theme = _encounterContext.getOrganization().getTheme();
            setupRecyclerViewAdapter(theme);
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _filterWarningView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }

        return view;
    }

    private void setupRecyclerViewAdapter(IPETheme theme) {
        // Returns before the adapter is created when the fragment has no context, which leaves the
        // adapter field null.
        if (getContext() == null) {
            return;
        }

        _recyclerView.setHasFixedSize(true);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts from an empty response object. The real data is supplied later through setData.
        _encounterSpecificMedicationsRecyclerViewAdapter = new EncounterSpecificMedicationsRecyclerViewAdapter(
            getContext(),
            _encounterContext,
            new GetEncounterSpecificMedicationsResponse(),
            getComponentHost(),
            this);
        _recyclerView.setAdapter(_encounterSpecificMedicationsRecyclerViewAdapter);
        if (theme != null) {
            _recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shown until one of the two callbacks hides it.
        _loadingView.setVisibility(View.VISIBLE);

        getEncounterSpecificMedications(_encounterContext, new OnWebServiceCompleteListener<GetEncounterSpecificMedicationsResponse>() {
            @Override
            public void onWebServiceComplete(GetEncounterSpecificMedicationsResponse input) {
                _loadingView.setVisibility(View.GONE);
                handleMedicationsLoaded(input, _encounterContext);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wsEx) {
                _loadingView.setVisibility(View.GONE);

                // Only the hosting context is checked here. If it reports the failure as handled,
                // no toast is shown.
                IComponentHost componentHost = null;
                if (getContext() instanceof IComponentHost) {
                    componentHost = (IComponentHost)getContext();
                }

                if (componentHost != null && componentHost.handleWebServiceTaskFailed(wsEx)) {
                    //Error was handled elsewhere
                    return;
                }

                showGenericErrorAlert();
            }
        });
    }

    /**
     * Sends nothing when the context or its encounter is null, so neither listener is ever called
     * in that case.
     */
    private void getEncounterSpecificMedications(EncounterContext encounterContext, OnWebServiceCompleteListener<GetEncounterSpecificMedicationsResponse> listener, OnWebServiceErrorListener errorListener) {
        if(encounterContext != null && encounterContext.getEncounter() != null) {
            // Both the encounter identifier and its universal identifier are sent as parameters
            // alongside the context.
            GeneratedMedicationsWebServiceAPI.getApi().getEncounterSpecificMedications(encounterContext)
                    .addParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                    .addParameter("NowEncounterUCI", encounterContext.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(listener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    private void handleMedicationsLoaded(GetEncounterSpecificMedicationsResponse medicationsResponse, EncounterContext encounterContext) {
        // The callback can arrive after the fragment has detached, so it stops when there is no
        // context to resolve strings against.
        if(encounterContext == null || getContext() == null) {
            return;
        }

        // The filter warning is set independently of whether any medications came back, so it can
        // appear above the empty-state text.
        if (medicationsResponse != null && medicationsResponse.isPossibleFilter()) {
            _filterWarningView.setVisibility(View.VISIBLE);
        } else {
            _filterWarningView.setVisibility(View.GONE);
        }

        if (medicationsResponse != null && medicationsResponse.hasMedications()) {
            _emptyView.setVisibility(View.GONE);
            passDataToRecyclerViewAdapterAndDisplay(medicationsResponse);
        } else {
            // For a proxy viewer, the empty-state message includes the patient's nickname.
            // Otherwise the generic message is used.
            if (encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
                _emptyView.setText(getString(R.string.wp_medications_encounterspecific_no_meds_label_proxy, encounterContext.getPatient().getNickname()));
            } else {
                _emptyView.setText(getString(R.string.wp_medications_encounterspecific_no_meds_label));
            }

            _emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void passDataToRecyclerViewAdapterAndDisplay(GetEncounterSpecificMedicationsResponse medicationsResponse) {
        // Requires the adapter built in setupRecyclerViewAdapter and an attached context.
        if(_encounterSpecificMedicationsRecyclerViewAdapter == null || getContext() == null) {
            return;
        }

        // setData replaces the adapter's contents, and notifyDataSetChanged redraws every row.
        _encounterSpecificMedicationsRecyclerViewAdapter.setData(getContext(), medicationsResponse);
        _encounterSpecificMedicationsRecyclerViewAdapter.notifyDataSetChanged();

        //Setup the bottom warning label
        _bottomWarningView.setText(getBottomWarningLabelText());
        _bottomWarningView.setVisibility(View.VISIBLE);

        // Measures the banner by hand so its height is known before the next layout pass. The
        // width is fixed to its parent's width and the height is unconstrained, so the text wraps
        // to its natural height. For example, a measured height of 48 gives the list 48 + 12 = 60
        // pixels of bottom padding.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(((View) _bottomWarningView.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        _bottomWarningView.measure(widthMeasureSpec, heightMeasureSpec);
        _recyclerView.setPadding(0, 0, 0, _bottomWarningView.getMeasuredHeight() + RECYCLER_VIEW_EXTRA_PADDING_BOTTOM);
        _recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty string when there is no context.
     */
    private String getBottomWarningLabelText() {
        if (_encounterContext == null) {
            return "";
        }

        String customStringTranslation = "";

        IPEOrganization organization = _encounterContext.getOrganization();

        // Proxy branch: the organization's custom banner text is requested with the patient
        // nickname as a template parameter. If that text is rejected by isNullOrWhiteSpace, the
        // bundled proxy string is used instead. This also covers the case where no organization
        // was present and the initial value remains.
        if (_encounterContext.isPatientProxy() && _encounterContext.getPatient() != null) {
            if (organization != null) {
                Map<String, String> params = new HashMap<>();
                params.put("PatientNickname", _encounterContext.getPatient().getNickname());
                customStringTranslation = organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.MedicationsHospitalAdmissionBannerProxyText, params);
            }

            return (StringUtils.isNullOrWhiteSpace(customStringTranslation)) ?
                getString(R.string.wp_medications_encounterspecific_administer_warning_label_proxy, _encounterContext.getPatient().getNickname()) :
                customStringTranslation;
        } else {
            // Non-proxy branch: same fallback pattern, using the non-proxy custom string and
            // resource, with no parameters.
            if (organization != null) {
                customStringTranslation = organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.MedicationsHospitalAdmissionBannerText);
            }

            return (StringUtils.isNullOrWhiteSpace(customStringTranslation)) ?
                getString(R.string.wp_medications_encounterspecific_administer_warning_label) :
                customStringTranslation;
        }

    }

    /**
     * Returns null when the arguments are missing or do not contain the key.
     */
    private EncounterContext getEncounterContext() {
        if(getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        } else {
            return null;
        }
    }

    /**
     * Skipped when detached, since a toast needs a context.
     */
    private void showGenericErrorAlert() {
        if (getContext() == null){
            return;
        }

        Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passed to the adapter. The parent fragment is preferred over the hosting context, and the
     * result is null when neither implements IComponentHost.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }

        if (getContext() instanceof IComponentHost) {
            return (IComponentHost)getContext();
        }

        return null;
    }
}
