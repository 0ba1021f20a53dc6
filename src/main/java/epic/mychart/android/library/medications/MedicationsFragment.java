/*
 * Shows one organization's medication list as a page of the medications screen, built from
 * arguments that newInstance packs into a Bundle. onAttach reads the session's refill and H2G
 * flags. onCreateView unpacks the medication data and failed organizations, and decides whether an
 * admitted-patient banner needs extra list padding. onViewCreated then builds the adapter and
 * views before filling the list. The shared _medicationList is cleared and refilled from the
 * arguments, backs the adapter and every lookup by list position, and is handed to the session
 * before the detail or refill screens start.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * Fragment to display medications as part of the Medications list activity
 */
public class MedicationsFragment extends MyChartFragment implements AdapterView.OnItemClickListener {
    /**
     * Backs the adapter, so it is cleared and refilled in place rather than replaced; positions
     * from row clicks and context menus index straight into it.
     */
    private List<Medication> _medicationList;
    private MedicationListAdapter _adapter;
    private CommunityMedication _communityMedication;
    private Context _parentActivity;
    /**
     * Set in onAttach from the session, then forced off in onCreateView for an external
     * organization while H2G is enabled; gates the refill button, the refill menu item and the
     * banner text.
     */
    private boolean _allowRxRefill;
    private boolean _h2gEnabled;
    /**
     * Becomes true in useList once any listed medication can be refilled; while false, the refill
     * button shows an empty-list alert instead of opening the refill screen.
     */
    private boolean _hasRefillableMedications;
    private View _rootView;
    private BottomButton _refillButton;
    /**
     * Number of pages in the pager, defaulting to 1 when the argument is absent; above 1 with H2G
     * enabled, the empty message names the organization.
     */
    private int _communityTabSize;
    /**
     * Copied from the community medication; it triggers the admitted banner the same way a session
     * admission does, and is passed to the adapter.
     */
    private boolean _isAdmittedForMedRefill;

    /**
     * Bundle key shared by newInstance, which writes the failed organizations, and onCreateView,
     * which reads them back.
     */
    private static final String FAILED_ORGS = "FAILED_ORGS";
    /**
     * Organizations whose medications could not be loaded; a page whose organization ID matches
     * one of them shows a connection-failed message instead of its list.
     */
    private List<OrganizationInfo> _failedOrgsForMedications = new ArrayList<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built over _medicationList, so the clicked position maps directly to the
        // same medication.
        startMedicationDetailActivity(_medicationList.get(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the adapter and converting dp to pixels before the view exists.
        _parentActivity = context;
        _h2gEnabled = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
        // Refills need both the session-level permission and the MEDSREFILL feature.
        _allowRxRefill = Session.allowRxRefill() && Session.isFeatureEnabled("MEDSREFILL");
        _medicationList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.wp_med_medications, container, false);
        Bundle args = getArguments();
        if (args == null) {
            return _rootView;
        }
        // Keys match those written by newInstance.
        _communityMedication = args.getParcelable("MED_LIST");
        _communityTabSize = args.getInt("MED_COMMUNITY_TAB_SIZE", 1);

        // Replaces the empty default list with the list stored in the arguments.
        _failedOrgsForMedications = args.getParcelableArrayList(FAILED_ORGS);

        // If we're in H2G, then we want to allow for medication refill only
        // for the user's local Epic organization.
        if (_h2gEnabled && _communityMedication.getOrgInfo().isExternal()) {
            _allowRxRefill = false;
        }
        _isAdmittedForMedRefill = _communityMedication.isAdmittedForMedRefill();
        // If we have a reason to add a banner, add a layout listener to the banner and correctly set the padding in the referenced list view.
        PatientAccess currentPatient = Session.getCurrentPatient();
        // Either a session admission or the organization's admitted-for-refill flag adds the
        // padding listener, the same test the banner uses, except that the banner also needs a
        // non-empty list.
        if ((currentPatient != null && currentPatient.isAdmitted()) || _isAdmittedForMedRefill) {
            addLayoutListenerToAdjustListViewPaddingWhileAdmitted(_rootView);
        }
        return _rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupLayout must run first, because useList and the banner handling use the adapter and
        // refill button it creates.
        setupLayout();
        displayData();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (getActivity() == null) {
            return;
        }

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.wp_medications, menu);
        MenuItem item = menu.findItem(R.id.RequestRefill);
        if (item != null) {
            item.setTitle(CustomStrings.get(getActivity(), CustomStrings.StringType.RxRefillButtonTextEnabled));
        }

        // Lookup which item was tapped to launch this context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The long-pressed row's position picks the medication, so the refill item can be judged
        // for that one entry.
        Medication entry = _medicationList.get(info.position);

        // The refill item is inflated and then removed when refills are off or this medication
        // cannot be refilled, which leaves only the details item.
        if (!_allowRxRefill || !entry.canRefill()) {
            menu.removeItem(R.id.RequestRefill);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections can reach each page's fragment in the pager; only the page the
        // user sees acts, and the others return false so the selection keeps being offered.
        if (getUserVisibleHint()) {
            // Get the medication from the list
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Medication entry = _medicationList.get(info.position);

            // Take the appropriate action based on which menu item was selected
            int menuItemId = item.getItemId();
            if (menuItemId == R.id.ShowDetails) {
                startMedicationDetailActivity(entry);
                return true;
            } else if (menuItemId == R.id.RequestRefill) {
                startMedicationRefillActivity(entry);
                return true;
            }

            // Items other than details and refill fall back to the default handling.
            return super.onContextItemSelected(item);
        }
        return false;
    }

    /**
     * Initialize a new instance of this fragment, using the given CommunityMedication's data
     *
     * @param communityMedication the list of medications and the associated organization info to
     *                            display in this fragment
     * @return the newly instantiated MedicationsFragment
     */
    public static MedicationsFragment newInstance(CommunityMedication communityMedication, int size, List<OrganizationInfo> failedOrgsForMedications) {
        MedicationsFragment fragment = new MedicationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("MED_LIST", communityMedication);
        args.putInt("MED_COMMUNITY_TAB_SIZE", size);
        // The list is copied into an ArrayList because the Bundle call needs that type.
        args.putParcelableArrayList(FAILED_ORGS, new ArrayList<>(failedOrgsForMedications));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Add a layout listener to alter the padding of the list view to account for the height
     * of the "patient admitted" banner.  This is so the contents are shown in their entirety.
     *
     * @param view the root view containing the list and the banner
     */
    private void addLayoutListenerToAdjustListViewPaddingWhileAdmitted(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the padding is set once, on the first layout,
                // when the root view's width is known.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ListView listView = (ListView) view.findViewById(R.id.Medications_MedicationHeadersList);
                TextView admittedWarningBanner = (TextView) view.findViewById(R.id.Medications_AdmittedBanner);
                if (admittedWarningBanner != null && listView != null) {
                    // Measuring at the root's exact width with unlimited height yields the
                    // banner's full height once its text wraps.
                    admittedWarningBanner.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    if (getContext() == null || getContext().getResources() == null) {
                        return;
                    }
                    int doublePadding = getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.wp_general_padding_double);
                    // Bottom padding becomes the banner height plus double padding; for example, a
                    // 120 px banner and 32 px of double padding give 152 px, so the last rows can
                    // scroll clear of the banner.
                    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), admittedWarningBanner.getMeasuredHeight() + doublePadding);
                }
            }
        });
    }

    private void setupLayout() {
        // The adapter shares _medicationList, which is still empty here; useList fills it and then
        // calls notifyDataSetChanged.
        _adapter = new MedicationListAdapter(_parentActivity, _medicationList, _allowRxRefill, _isAdmittedForMedRefill);
        _refillButton = (BottomButton) _rootView.findViewById(R.id.Medications_Refill);
        // Plural button text by default; useList may switch it to the single-medication text.
        _refillButton.setText(CustomStrings.get(getActivity(), CustomStrings.StringType.RxRefillButtonDescription));
        final ListView list = (ListView) _rootView.findViewById(R.id.Medications_MedicationHeadersList);

        if (list == null) {
            return;
        }

        list.setEmptyView(_rootView.findViewById(R.id.Medications_EmptyView));
        list.setOnItemClickListener(this);
        list.setAdapter(_adapter);

        // The 300 dp value is converted to pixels for the current display density before being
        // passed with the list to the button.
        _refillButton.setListView(list, (int) UiUtil.dpToPx(_parentActivity, 300));

        _refillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_hasRefillableMedications) {
                    // A null medication opens the refill screen with no medication preselected.
                    startMedicationRefillActivity(null);
                } else {
                    displayOkAlertForFragment(R.string.wp_medicationrefill_listEmpty, 0, false, new Object[0]);
                }
            }
        });

        // Long-pressing a row builds its menu in onCreateContextMenu.
        registerForContextMenu(list);
    }

    private void displayData() {
        // useList runs first because the banner checks whether the filled list is empty.
        useList();
        doAdmissionSpecificViewHandling();
    }

    private void doAdmissionSpecificViewHandling() {
        PatientAccess currentPatient = Session.getCurrentPatient();
        boolean inAdmissionContext = currentPatient != null && currentPatient.isAdmitted();
        TextView admittedWarningBanner = (TextView) _rootView.findViewById(R.id.Medications_AdmittedBanner);
        // The banner shows only for an admission, by session or by organization flag, and only
        // when there are medications to warn about.
        if ((inAdmissionContext || _isAdmittedForMedRefill) && !_medicationList.isEmpty()) {
            String bannerText;
            if (_allowRxRefill) {
                // Show rx refill string if patient is admitted and listed as 'not taking'
                bannerText = getWarningTextForNotTakingMedsWhileAdmitted() + "\n" +
                        CustomStrings.get(_parentActivity,
                                CustomStrings.StringType.RxRefillErrorAdmitted);
                // With refills allowed, the banner carries the admitted refill error and the
                // refill button is hidden.
                _refillButton.setVisibility(View.GONE);
            } else {
                bannerText = getWarningTextForNotTakingMedsWhileAdmitted();
            }
            admittedWarningBanner.setText(bannerText);
            admittedWarningBanner.setVisibility(View.VISIBLE);
        }
    }

    private String getWarningTextForNotTakingMedsWhileAdmitted() {
        if (getContext() == null) {
            // getString needs an attached context, so a detached fragment gets empty text.
            return "";
        }
        // Outside proxy access, or with no current patient, the plain warning is used; in proxy
        // access the warning names the patient by nickname.
        if (!Session.inProxyContext() || Session.getCurrentPatient() == null) {
            return getString(R.string.wp_medications_admitted_dont_take_meds_warning);
        }
        return getString(R.string.wp_medications_admitted_dont_take_meds_warning_proxy, Session.getCurrentPatient().getNickname());
    }

    private void useList() {
        // Clearing and refilling keeps the same list instance the adapter holds.
        _medicationList.clear();
        _medicationList.addAll(_communityMedication.getMedications());
        // A filtered list shows a warning, tinted with the organization's branded warning color
        // when a theme is available.
        if (_communityMedication.IsFiltered()) {
            TextView filterWarning = (TextView) _rootView.findViewById(R.id.Medications_FilterWarning);
            filterWarning.setVisibility(View.VISIBLE);
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                filterWarning.setBackgroundColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            }
        }

        // A failed connection takes precedence, so its message shows even if the list has items.
        if (isFailedOrg(_communityMedication.getOrgInfo())) {
            setEmptyView(getString(R.string.wp_medicationbody_community_connection_failed_message));
        } else if (_medicationList.isEmpty()) {
            Boolean isProxy = Session.inProxyContext();
            String emptyViewString;
            // Example: with H2G on and three pages in proxy access, the text names the patient's
            // nickname and the organization; with a single page, it names only the patient.
            if (_h2gEnabled && _communityTabSize > 1) {
                emptyViewString = isProxy
                        ? String.format(getString(R.string.wp_medications_community_empty_proxy),
                        Session.getPatientNickname(),
                        _communityMedication.getOrgInfo().getOrganizationName())
                        : String.format(getString(R.string.wp_medications_community_empty_you),
                        _communityMedication.getOrgInfo().getOrganizationName());
            } else {
                emptyViewString = isProxy
                        ? String.format(getString(R.string.wp_medications_empty_proxy),
                        Session.getPatientNickname())
                        : getString(R.string.wp_medications_empty_you);
            }
            setEmptyView(emptyViewString);
        } else {
            _adapter.notifyDataSetChanged();
            // Display the button to request medication refills
            if (_allowRxRefill) {
                // Counts refillable medications, so the button text can be singular or plural.
                int countRF = 0;
                // Only enable refills if the org has refillable medications
                for (Medication medication : _medicationList) {
                    if (medication.canRefill()) {
                        _hasRefillableMedications = true;
                        countRF++;
                    }
                }
                if (_hasRefillableMedications && _medicationList.size() >= 1) {
                    // Singular text is used when one medication is listed or exactly one can be
                    // refilled; for example, four medications with one refillable use the singular
                    // text.
                    if (_medicationList.size() == 1 || countRF == 1) {
                        _refillButton.setText(CustomStrings.get(getActivity(), CustomStrings.StringType.RxRefillButtonDescriptionSingle));
                    }

                    _refillButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Refills disabled keeps the button hidden even with a non-empty list.
                _refillButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the activity to display the details of a given medication
     *
     * @param medication the medication to display
     */
    private void startMedicationDetailActivity(Medication medication) {
        // The session holds the current list for the screen being opened.
        Session.setMedicationList(_medicationList);

        Intent intent = new Intent(getActivity(), MedicationBodyActivity.class);
        intent.putExtra("Medication", medication);
        intent.putExtra("Organization", _communityMedication.getOrgInfo());
        intent.putExtra(".medications.MedicationBodyActivity#isAdmittedForMedRefill", _communityMedication.isAdmittedForMedRefill());
        startActivity(intent);
    }

    /**
     * Starts the activity used to request refills of specific medications
     */
    private void startMedicationRefillActivity(Medication medication) {
        Session.setMedicationList(_medicationList);

        Intent intent = new Intent(getActivity(), MedRefillListActivity.class);
        if (medication != null) {
            // A specific medication is passed only when it comes from a row's context menu, so the
            // refill screen can preselect it.
            intent.putExtra("SelectMedication", medication);
        }
        startActivity(intent);
    }

    /**
     * Displays the emptyView_Panel (used to display messages when a medications list is empty)
     * and shows a given message on the TextView.  Also hides the ListView for medications
     * and the button to refill a prescription (the displayed message overrides these)
     *
     * @param message the message to display in the emptyView layout
     */
    private void setEmptyView(String message) {
        TextView emptyView = (TextView) _rootView.findViewById(R.id.Medications_EmptyView);
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);

        // The message replaces both the list and the refill button.
        _rootView.findViewById(R.id.Medications_MedicationHeadersList).setVisibility(View.GONE);
        _refillButton.setVisibility(View.GONE);
    }

    private boolean isFailedOrg(OrganizationInfo info) {
        for (OrganizationInfo orgInfo : _failedOrgsForMedications) {
            // Organizations are matched by ID, not by object identity.
            if (info.getOrganizationID().equals(orgInfo.getOrganizationID())) {
                return true;
            }
        }

        return false;
    }

}
