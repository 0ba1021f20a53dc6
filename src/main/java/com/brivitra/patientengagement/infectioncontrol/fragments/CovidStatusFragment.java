/*
 * Shows one patient's COVID status card: name and date of birth, vaccine, test and screening rows,
 * a history link, and a list of external resource links. newInstance stores its arguments in a
 * Bundle, and onCreate reads them back. onViewCreated then binds the views, reads the patient's
 * questionnaire and immunization security points, shows the loading view and observes the
 * activity-scoped view model. Each emitted status arrives in onChanged, is cached in _covidStatus
 * and is drawn by updateViews. Returning from the screening questionnaire asks the same view model
 * to refresh, so the redraw comes back through the observer. The resource adapter reads the
 * _covidResourceLinks list that updateViews replaces.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.views.ScreeningStatusDetailRow;
import com.brivitra.patientengagement.infectioncontrol.views.TestStatusDetailRow;
import com.brivitra.patientengagement.infectioncontrol.views.VaccineStatusDetailRow;

import java.util.List;

/**
 * The fragment registers itself as the observer, so every emitted status, null included, replaces
 * the cached value and redraws the screen.
 */
public class CovidStatusFragment extends Fragment implements Observer<CovidStatus> {
    /**
     * These Bundle keys are written by newInstance and read back in onCreate, so both must use the
     * same constants.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_HAS_LABDETAIL_SECURITY = ".infectioncontrol.CovidStatusFragment.KEY_HAS_LABDETAIL_SECURITY";
    private static final String KEY_TITLE = ".infectioncontrol.CovidStatusFragment.KEY_TITLE";

    private CovidStatusViewModel _covidStatusViewModel;
    private PatientContext _patientContext;
    /**
     * These two flags are set in onViewCreated from the patient's security points, while the
     * lab-detail flag comes from the fragment arguments instead.
     */
    private boolean _hasQnrSecurity;
    private boolean _hasImmSecurity;
    private boolean _hasLabDetailSecurity;
    private String _title;
    /**
     * These names are passed to hasSecurityPoint on the patient in onViewCreated.
     */
    private static String FEATURE_GENERAL_QNR = "GENERALQUESTIONNAIRE";
    private static String FEATURE_IMMUNIZATIONS = "IMMUNIZATIONS";

    private View _loadingView;
    private View _errorTextView;
    private ViewGroup _contentRootView;
    private PersonImageView _patientImageView;
    private TextView _patientNameTextView;
    private TextView _patientDOBTextView;
    private VaccineStatusDetailRow _vaccineStatusRow;
    private TestStatusDetailRow _testStatusRow;
    private ScreeningStatusDetailRow _screeningStatusRow;

    private LinearLayout _viewHistoryLink;
    private TextView _viewHistoryLinkTextView;
    private ImageView _viewHistoryLinkIcon;

    private TextView _resourcesViewHeader;
    private RecyclerView _resourcesRecyclerView;
    /**
     * updateViews replaces this list on each redraw, and _resourcesAdapter reads it by position
     * and size.
     */
    private List<CovidResourceLink> _covidResourceLinks;

    private View _rootView;
    private LinearLayout _detailRowsLinearLayout;
    private LinearLayout _updateScreeningLinkView;
    private TextView _updateScreeningLinkText;
    private ImageView _updateScreeningLinkImage;
    private View _updateScreeningTopDivider;
    /**
     * The last value from the view model is kept so that onStart can redraw without waiting for a
     * new emission.
     */
    private CovidStatus _covidStatus;
    /**
     * This request code marks the questionnaire result when it comes back in onActivityResult.
     */
    private static int ANSWER_QNR_REQUEST_CODE = 767;

    /**
     * The host is set only when the attaching context implements IComponentHost; the history
     * link's click handler uses it.
     */
    private IComponentHost _componentHost;
    private IPETheme _theme;

    /**
     * Get a new instance of CovidStatusFragment
     */
    public static CovidStatusFragment newInstance(final PatientContext patientContext, final boolean hasLabDetailSecurity, final String title) {
        // The values go into the arguments Bundle so that a fragment recreated by the system gets
        // the same patient, flag and title back.
        CovidStatusFragment csf = new CovidStatusFragment();
        Bundle data = new Bundle();
        data.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        data.putBoolean(KEY_HAS_LABDETAIL_SECURITY, hasLabDetailSecurity);
        data.putString(KEY_TITLE, title);
        csf.setArguments(data);
        return csf;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a patient-context argument, all three fields keep their defaults: a null
        // context, no lab detail and a null title.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            _patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            _hasLabDetailSecurity = getArguments().getBoolean(KEY_HAS_LABDETAIL_SECURITY, false);
            _title = getArguments().getString(KEY_TITLE);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.covid_status_fragment, container, false);
        return _rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a non-blank title replaces the activity title.
        if (getActivity() != null && !StringUtils.isNullOrWhiteSpace(_title)) {
            getActivity().setTitle(_title);
        }
        _loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        _errorTextView = view.findViewById(R.id.wp_covid_status_errortext);
        _contentRootView = view.findViewById(R.id.wp_covid_status_content_root);

        _patientImageView = view.findViewById(R.id.wp_covid_status_card_patient_photo);
        _patientNameTextView = view.findViewById(R.id.wp_covid_status_card_patient_name);
        _patientDOBTextView = view.findViewById(R.id.wp_covid_status_card_patient_dob);

        _detailRowsLinearLayout = view.findViewById(R.id.wp_covid_status_detail_rows);

        _viewHistoryLink = view.findViewById(R.id.wp_covid_status_view_history_link);
        _viewHistoryLinkIcon = view.findViewById(R.id.wp_covid_status_view_history_link_image);
        _viewHistoryLinkTextView = view.findViewById(R.id.wp_covid_status_view_history_link_text);

        _updateScreeningTopDivider = view.findViewById(R.id.wp_covid_status_screening_link_divider);
        _updateScreeningLinkView = view.findViewById(R.id.wp_covid_status_screening_link);
        _updateScreeningLinkText = view.findViewById(R.id.wp_covid_status_screening_link_text);
        _updateScreeningLinkImage = view.findViewById(R.id.wp_covid_status_screening_link_image);

        _resourcesViewHeader = view.findViewById(R.id.wp_covid_status_resources_list_header);
        _resourcesRecyclerView = view.findViewById(R.id.wp_covid_status_resources_list);

        // Without a patient, both security flags stay false, which hides the vaccine and screening
        // rows in updateViews.
        if (_patientContext != null && _patientContext.getPatient() != null) {
            _patientImageView.setPerson(_patientContext.getPatient(), 64);
            _hasQnrSecurity = _patientContext.getPatient().hasSecurityPoint(FEATURE_GENERAL_QNR);
            _hasImmSecurity = _patientContext.getPatient().hasSecurityPoint(FEATURE_IMMUNIZATIONS);
        }

        _resourcesRecyclerView.setAdapter(_resourcesAdapter);
        _resourcesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The loading view stays up and the content stays hidden until the first status reaches
        // onChanged.
        if (_loadingView != null)
            _loadingView.setVisibility(View.VISIBLE);
        if (_contentRootView != null)
            _contentRootView.setVisibility(View.GONE);

        // The view model is scoped to the activity, so it and its data outlive this fragment's
        // view.
        _covidStatusViewModel = ViewModelProviders.of(getActivity()).get(CovidStatusViewModel.class);
        // Observing with the view lifecycle owner ties the subscription to the current view, so a
        // recreated view subscribes again here.
        _covidStatusViewModel.getStatus(_patientContext).observe(getViewLifecycleOwner(), this);

        // setTheme runs after the views are bound because it colors them directly, and it stores
        // _theme for the detail rows built later.
        setTheme();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On restart the screen is redrawn from the cached status; if no status has arrived yet,
        // nothing is drawn.
        if (_covidStatus != null)
            updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the questionnaire, completed or cancelled,
        // hides the content and asks for a refresh. The refreshed value then reaches onChanged.
        if (requestCode == ANSWER_QNR_REQUEST_CODE) {
            if (_loadingView != null)
                _loadingView.setVisibility(View.VISIBLE);
            if (_contentRootView != null)
                _contentRootView.setVisibility(View.GONE);

            _covidStatusViewModel.updateStatus(_patientContext);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChanged(@Nullable final CovidStatus covidStatus) {
        // A null status is stored as well, and updateViews shows the error text for it.
        _covidStatus = covidStatus;
        updateViews();

        //notify the health feed to refresh
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // The context is null when the fragment is detached; in that case the feed notice is
        // skipped, as it is when no home page component is registered.
        Context context = getContext();
        if (context != null && homePageComponentAPI != null)
            homePageComponentAPI.notifyFeedInvalidated(context);
    }

    /**
     * onChanged and onStart both call this, and it always hides the loading view first.
     */
    private void updateViews() {
        if (_loadingView != null)
            _loadingView.setVisibility(View.GONE);

        if (_covidStatus == null) {
            if (_errorTextView != null) {
                _errorTextView.setVisibility(View.VISIBLE);
            }
            if (_contentRootView != null)
                _contentRootView.setVisibility(View.GONE);
            return;
        } else {
            if (_errorTextView != null)
                _errorTextView.setVisibility(View.GONE);
            if (_contentRootView != null)
                _contentRootView.setVisibility(View.VISIBLE);
        }

        // The boolean passed to each add method is true when another row follows it, in the order
        // vaccine, test, screening. For example, with lab rights and screening shown but no
        // vaccine status, the test row gets true and the screening row comes last.
        boolean showLabDetail = _hasLabDetailSecurity;
        boolean showQnr = _hasQnrSecurity && _covidStatus.hasScreening();
        boolean showVax = _hasImmSecurity && _covidStatus.hasVaccineStatus();

        _patientNameTextView.setText(_covidStatus.getPatientDisplayName());
        // The date uses the medium month-date-year style and fills both the visible label and its
        // accessibility description.
        if (_covidStatus.getPatientDOB() != null) {
            String dob = DateUtil.getDateString(_covidStatus.getPatientDOB(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            _patientDOBTextView.setText(getString(R.string.wp_infection_control_dateofbirth_label, dob));
            _patientDOBTextView.setContentDescription(getString(R.string.wp_infection_control_dateofbirth_accessibility_label, dob));
        } else
            _patientDOBTextView.setVisibility(View.GONE);

        // The rows are cleared first so that each redraw rebuilds them instead of appending
        // duplicates.
        _detailRowsLinearLayout.removeAllViews();
        if (showVax) {
            addVaccineStatusDetailRow(_covidStatus, showLabDetail || showQnr);
        }
        if (showLabDetail) {
            addTestResultDetailRow(_covidStatus, showQnr);
        }
        if (showQnr) {
            addScreeningStatusDetailRow(_covidStatus);
            updateScreeningLinkView(_covidStatus);
        } else {
            // Without screening rights or screening data, the update link and its divider are both
            // hidden.
            _updateScreeningLinkView.setVisibility(View.GONE);
            _updateScreeningTopDivider.setVisibility(View.GONE);
        }

        // The history link appears when there is test history with lab rights, or previous
        // screenings with screening rights. Its listener reads the _covidStatus field, so a click
        // opens history for whichever status is current at click time.
        boolean showHistory = showLabDetail && _covidStatus.hasHistoricalTestResult();
        boolean showScreeningHistory = showQnr && _covidStatus.getPreviousScreenings() != null && !_covidStatus.getPreviousScreenings().isEmpty();
        if (showHistory || showScreeningHistory) {
            _viewHistoryLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CovidStatusHistoryFragment historyFragment = CovidStatusHistoryFragment.newInstance(_patientContext, _covidStatus);
                    _componentHost.launchComponentFragment(historyFragment, NavigationType.DRILLDOWN);
                }
            });
            _viewHistoryLink.setVisibility(View.VISIBLE);
        } else {
            _viewHistoryLink.setVisibility(View.GONE);
        }

        // After the list is replaced, notifyDataSetChanged makes the adapter rebind from the new
        // list. The header is hidden when the list is empty.
        _covidResourceLinks = _covidStatus.getResourceLinks();
        _resourcesAdapter.notifyDataSetChanged();
        if (_covidResourceLinks.isEmpty()) {
            _resourcesViewHeader.setVisibility(View.GONE);
        } else {
            _resourcesViewHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colors come from the current organization's theme; when there is no theme, the layout
     * defaults remain.
     */
    private void setTheme() {
        _theme = ContextProvider.getThemeForCurrentOrganization();
        if (_theme != null) {
            _rootView.setBackgroundColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            int tintColor = _theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _viewHistoryLinkTextView.setTextColor(tintColor);
            _viewHistoryLinkIcon.setColorFilter(tintColor);

            _updateScreeningLinkText.setTextColor(tintColor);
            _updateScreeningLinkImage.setColorFilter(tintColor);

            int textColor = _theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            _patientNameTextView.setTextColor(textColor);
            _resourcesViewHeader.setTextColor(textColor);
        }
    }

    /**
     * Each call builds a new row bound to the status and theme, keeps the newest row in a field,
     * and appends it to the detail list.
     */
    private void addVaccineStatusDetailRow(@NonNull CovidStatus covidStatus, boolean hasPriorRow) {
        VaccineStatusDetailRow vaccineStatusRow = new VaccineStatusDetailRow(getContext());
        vaccineStatusRow.bind(covidStatus, hasPriorRow, _theme);
        _vaccineStatusRow = vaccineStatusRow;
        _detailRowsLinearLayout.addView(vaccineStatusRow);
    }

    private void addTestResultDetailRow(@NonNull CovidStatus covidStatus, boolean hasPriorRow) {
        TestStatusDetailRow testStatusRow = new TestStatusDetailRow(getContext());
        testStatusRow.bind(covidStatus, hasPriorRow, _theme);
        _testStatusRow = testStatusRow;
        _detailRowsLinearLayout.addView(testStatusRow);
    }

    private void addScreeningStatusDetailRow(@NonNull CovidStatus covidStatus) {
        ScreeningStatusDetailRow screeningStatusRow = new ScreeningStatusDetailRow(getContext());
        screeningStatusRow.bind(covidStatus, _theme);
        _screeningStatusRow = screeningStatusRow;
        _detailRowsLinearLayout.addView(screeningStatusRow);
    }

    /**
     * Both link and divider are shown, and the deep-link component is looked up once when the link
     * is set up. A click does nothing if that component is absent or the screening address is
     * blank. Otherwise it opens the questionnaire for this patient for a result, which
     * onActivityResult handles.
     */
    private void updateScreeningLinkView(CovidStatus covidStatus) {
        _updateScreeningLinkView.setVisibility(View.VISIBLE);
        _updateScreeningTopDivider.setVisibility(View.VISIBLE);
        final IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        _updateScreeningLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deepLinkComponentAPI != null && !StringUtils.isNullOrWhiteSpace(covidStatus.getScreeningEpichttp())) {
                    //launch the QNR link
                    Intent intent = deepLinkComponentAPI.makeIntentForActivity(covidStatus.getScreeningEpichttp(), _patientContext.getPatient(), getContext());
                    startActivityForResult(intent, ANSWER_QNR_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * The adapter reads _covidResourceLinks directly, so its rows follow whichever list
     * updateViews stored last.
     */
    private RecyclerView.Adapter _resourcesAdapter = new RecyclerView.Adapter<ResourcesViewHolder>() {
        @NonNull
        @Override
        public ResourcesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CovidStatusFragment.this.getContext());
            LinearLayout linkRoot = (LinearLayout) inflater.inflate(R.layout.covid_resource_link, parent, false);
            return new ResourcesViewHolder(linkRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull ResourcesViewHolder holder, int position) {
            final CovidResourceLink covidResourceLink = _covidResourceLinks.get(position);
            holder.linkTextView.setText(covidResourceLink.getName());
            // In right-to-left locales the icon is mirrored horizontally.
            if (LocaleUtil.isRightToLeft(getContext())) {
                holder.linkIcon.setScaleX(-1.0f);
            }
            holder.linkIcon.setContentDescription(getString(R.string.wp_infection_control_covid_link_external_ax_notice));
            holder.linkIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.wp_Grey69, null));

            holder.linkRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no activity can open the URL, starting it throws; the exception is caught
                    // and shown as a long error toast instead of crashing.
                    Context context = getContext();
                    Intent intent = IntentUtil.getBrowserIntent(covidResourceLink.getUrl());
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.makeErrorText(context, getString(R.string.wp_infection_control_covid_link_failed), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return _covidResourceLinks.size();
        }
    };

    /**
     * The holder keeps the row root for click handling, plus its text and icon, which are looked
     * up once when the holder is created.
     */
    public static class ResourcesViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linkRoot;
        private TextView linkTextView;
        private ImageView linkIcon;

        public ResourcesViewHolder(LinearLayout root) {
            super(root);

            linkRoot = root;
            linkTextView = root.findViewById(R.id.wp_covid_resource_link_textview);
            linkIcon = root.findViewById(R.id.wp_covid_resource_link_icon);
        }
    }
}
