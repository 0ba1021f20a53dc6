/*
 * Loads the patient's flowsheets, splits them into active and completed lists, and either hands a
 * lone active flowsheet to the host activity or shows all of them in a sectioned list. Once the
 * flowsheets load, the Google Fit linking info is fetched. Row names, decimal counts and units
 * built from the allowed Google Fit rows are passed both to the host and to the Google Fit links
 * screen. That screen's result updates the cached info and the bottom button. _googleFitInfo must
 * be set before the row maps are built, and _trySignInGoogleFit is set by the relink prompt before
 * onGoogleFitLinkingAllowed reads it.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.googlefit.AllowedRowInformation;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.googlefit.GoogleFitLinksActivity;
import epic.mychart.android.library.googlefit.GoogleFitService;
import epic.mychart.android.library.googlefit.LinkedDevice;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Fragment that shows the patient's active and completed flowsheets */
public class FlowsheetListFragment extends MyChartFragment {
    /**
     * Matches the result of the Google Fit links screen in onActivityResult.
     */
    private static final int REQUEST_CODE_GOOGLE_FIT_LINKS = 1;

    /**
     * Rebuilt on each successful load; both lists are cleared first, so a repeated load never
     * duplicates entries.
     */
    private final List<Flowsheet> _activeFlowsheets = new ArrayList<>(),
                                  _completedFlowsheets = new ArrayList<>();
    /**
     * Keyed by flowsheet row data type and filled by addAvailableRowsType for rows that Google Fit
     * allows and can sync.
     */
    private final HashMap<Integer, String> _rowNames = new HashMap<>();
    /**
     * Number of decimals for each row data type, filled alongside _rowNames.
     */
    private final HashMap<Integer, Integer> _decimalMap = new HashMap<>();

    private View _loader;
    private RecyclerView _recyclerView;
    private TextView _emptyView;
    private BottomButton _bottomButton;

    private GoogleFitJobScheduler _googleFitJobScheduler;
    /**
     * Null until the linked devices info loads. isAllowedRow, getUnitMap and addAvailableRowsType
     * dereference it, so they run only after that load succeeds.
     */
    private GoogleFitInfo _googleFitInfo;
    /**
     * Becomes true only when the patient agrees to relink in the dialog. It is then forwarded to
     * the host listener or the links screen.
     */
    private boolean _trySignInGoogleFit;

    /**
     * Stays null when the host does not implement the interface; a single active flowsheet is then
     * shown in the list like any other.
     */
    private IOnHasOneActiveFlowsheet _onHasOneActiveFlowsheet;

    /**
     * Returns a new instance of {@link FlowsheetListFragment}
     */
    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is the only listener source, so a fragment hosted elsewhere always
        // shows the list.
        if (context instanceof IOnHasOneActiveFlowsheet) _onHasOneActiveFlowsheet = (IOnHasOneActiveFlowsheet) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Supplies the link id and whether the current patient has signed in to Google Fit on this
        // device.
        _googleFitJobScheduler = new GoogleFitJobScheduler(getContext());
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);
        _loader = view.findViewById(R.id.wp_flowsheet_list_Loading);
        _recyclerView = view.findViewById(R.id.wp_general_fragment_container);
        _emptyView = view.findViewById(R.id.wp_flowsheet_list_empty);
        _bottomButton = view.findViewById(R.id.wp_manage_connections);

        // With no organization theme, the layout's own background is kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading is asynchronous, and the callbacks use the views found in onCreateView.
        FlowsheetService.loadFlowsheets(new FlowsheetService.IOnLoadFlowsheetsListener() {
            @Override
            public void onLoaded(List<Flowsheet> flowsheets) {
                _activeFlowsheets.clear();
                _completedFlowsheets.clear();
                for (Flowsheet flowsheet : flowsheets) {
                    if (flowsheet.isActive()) _activeFlowsheets.add(flowsheet);
                    else _completedFlowsheets.add(flowsheet);
                }

                boolean onlyOneActiveFlowsheet = false;
                // For example, 1 active, 0 completed and a listener hands off the flowsheet. With
                // 1 active and 1 completed, the list is filled with both section headers.
                if (_activeFlowsheets.size() == 1 && _completedFlowsheets.isEmpty() && _onHasOneActiveFlowsheet != null) {
                    // The single active flowsheet is handed to the listener, so the list is not filled
                    onlyOneActiveFlowsheet = true;
                } else {
                    // Fill the list now; it is shown once the Google Fit info has loaded
                    _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    _recyclerView.setAdapter(getFlowsheetAdapter());
                }

                // Both paths wait for the Google Fit step before anything is revealed.
                loadGoogleFitInfo(onlyOneActiveFlowsheet);
            }

            @Override
            public void onLoadedButEmpty() {
                // With no flowsheets, the Google Fit step is skipped entirely.
                _loader.setVisibility(View.GONE);
                _emptyView.setText(R.string.wp_flowsheet_list_empty);
                _emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(CallInformation callInfo) {
                _loader.setVisibility(View.GONE);
                onWebServiceTaskFailed(callInfo, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_GOOGLE_FIT_LINKS) {
            // Without cached info there is nothing to update.
            if (_googleFitInfo == null) return;

            if (resultCode == Activity.RESULT_OK) {
                ArrayList<LinkedDevice> linkedDevices = data.getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
                if (linkedDevices != null) _googleFitInfo.setLinkedDevices(linkedDevices);

                // The default of 0 leaves the link state untouched. A positive status marks both
                // device and patient linked, a negative one marks both unlinked.
                int connectionStatus = data.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0);
                if (connectionStatus != 0) {
                    _googleFitInfo.getLinkInformation().setDeviceLinked(connectionStatus > 0);
                    _googleFitInfo.getLinkInformation().setPatientLinked(connectionStatus > 0);
                }

                enableBottomButton();

                // Asks for the readings cached in the session to be dropped so they are loaded
                // again.
                boolean clearReadings = data.getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);
                if (clearReadings) Session.clearFlowsheetReadings();
            }
        }
    }

    /**
     * Finishes the load in one of three ways: handing off the single flowsheet, revealing the
     * list, or first going through linking.
     */
    private void loadGoogleFitInfo(final boolean onlyOneActiveFlowsheet) {
        if (!GoogleFitService.isGoogleFitAvailable()) {
            // With Google Fit unavailable, the host gets null Google Fit data.
            if (onlyOneActiveFlowsheet) _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), null, null, null, null, _trySignInGoogleFit);
            else {
                _loader.setVisibility(View.GONE);
                _recyclerView.setVisibility(View.VISIBLE);
            }
            return;
        }

        GoogleFitService.loadLinkedDevicesInfo(_googleFitJobScheduler.getLinkId(), new GoogleFitService.IOnLoadLinkedDevicesInfoListener() {
            @Override
            public void onLoaded(GoogleFitInfo googleFitInfo) {
                _googleFitInfo = googleFitInfo;
                boolean isDeviceLinked = false;
                // Finds this device among the linked devices and removes it from the list.
                // Breaking right after the removal keeps the index from running past the shortened
                // list.
                for (int i = 0; i < _googleFitInfo.getLinkedDevices().size(); i++) {
                    if (ThisDevice.id().equals(_googleFitInfo.getLinkedDevices().get(i).getId())) {
                        _googleFitInfo.getLinkedDevices().remove(i);
                        isDeviceLinked = true;
                        if (!_googleFitJobScheduler.hasCurrentPatientSignedIn()) {
                            // The current patient has not signed in to Google Fit here, so unlink this device
                            GoogleFitService.unlinkGoogleFit(ThisDevice.id(), null);
                            Storage.removeApplicationSetting("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                        }

                        break;
                    }
                }

                // When this device is not linked, a sync job left from an earlier sign-in is
                // cancelled.
                if (!isDeviceLinked) {
                    // This device is not linked, so stop the recurring sync job
                    if (_googleFitJobScheduler.hasCurrentPatientSignedIn()) _googleFitJobScheduler.cancelJobScheduler();
                }

                // The && short-circuit means the row maps and available row types are built only
                // when linking is allowed. A false return means no active row can sync.
                if (_googleFitInfo.isAllowGoogleFitLinking() && addAvailableRowsType()) {
                    String linkedUser = Storage.getApplicationString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", "");
                    // The stored user is compared with the org id joined to the wpr id. The key is
                    // removed before the prompt, so it is shown at most once per stored link.
                    if (!_googleFitJobScheduler.hasCurrentPatientSignedIn() &&
                            linkedUser.equals(CustomStrings.getOrgId() + Session.getWprId())) {
                        // This patient linked Google Fit before but is not signed in now, so ask whether
                        // to relink. If they say yes, sign in is started once loading has finished.
                        Storage.removeApplicationSetting("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                        // Whichever button is chosen, onDismiss continues the load, and only the
                        // yes button first sets the sign-in flag.
                        DialogUtil.showYesNoDialog(getContext(), 0, R.string.wp_google_fit_upgrade_app_relink,
                                R.string.wp_google_fit_upgrade_app_relink_positive,
                                R.string.wp_google_fit_upgrade_app_relink_negative,
                                new DialogUtil.IOnTwoButtonClickListener() {
                                    @Override
                                    public void onYesClick(DialogInterface dialog, int which) {
                                        _trySignInGoogleFit = true;
                                    }

                                    @Override
                                    public void onNoClick(DialogInterface dialog, int which) { /* No-op */ }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Once the dialog is dismissed, we launch the sign in screens as appropriate.
                                        onGoogleFitLinkingAllowed(onlyOneActiveFlowsheet);
                                    }
                                });
                    } else {
                        // No prompt is needed, so the load continues with the flag as it stands.
                        onGoogleFitLinkingAllowed(onlyOneActiveFlowsheet);
                    }
                } else {
                    // Linking is not allowed or no row can sync, so the host gets no Google Fit
                    // data.
                    if (onlyOneActiveFlowsheet) _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), null, null, null, null, _trySignInGoogleFit);
                    else {
                        _loader.setVisibility(View.GONE);
                        _recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                // A failed Google Fit load still shows the flowsheets, just without Google Fit
                // data.
                if (onlyOneActiveFlowsheet) _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), null, null, null, null, _trySignInGoogleFit);
                else {
                    _loader.setVisibility(View.GONE);
                    _recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Gives the host the full Google Fit data, or reveals the list with the manage button and
     * checks for newly syncable rows.
     */
    private void onGoogleFitLinkingAllowed(boolean onlyOneActiveFlowsheet) {
        if (onlyOneActiveFlowsheet) _onHasOneActiveFlowsheet.oneActiveFlowsheet(_activeFlowsheets.get(0), _googleFitInfo, _rowNames, _decimalMap, getUnitMap(), _trySignInGoogleFit);
        else {
            _loader.setVisibility(View.GONE);
            _recyclerView.setVisibility(View.VISIBLE);
            enableBottomButton();
            // This may offer to open the links screen with sign-in when new rows can sync.
            checkForNewRows();

            // Opens the links screen at once when the patient agreed to relink.
            if (_trySignInGoogleFit) launchManageConnections(true);
        }
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.Adapter<RecyclerView.ViewHolder> getFlowsheetAdapter() {
        // Headers appear only when both kinds exist, but a completed header is added whenever
        // completed flowsheets exist. For example, 2 active and 1 completed give [Active, a1, a2,
        // Completed, c1], while 0 active and 3 completed give [Completed, c1, c2, c3].
        boolean showHeaders = !_activeFlowsheets.isEmpty() && !_completedFlowsheets.isEmpty();
        List<Flowsheet> adapterList = new ArrayList<>();

        if (showHeaders) adapterList.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        adapterList.addAll(_activeFlowsheets);

        if (!_completedFlowsheets.isEmpty()) {
            adapterList.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            adapterList.addAll(_completedFlowsheets);
        }

        return new FlowsheetAdapter(adapterList);
    }

    private void enableBottomButton() {
        // Hidden while its text and click handler are set, then shown. It runs again after the
        // links screen returns, so the text reflects the updated link state.
        _bottomButton.setVisibility(View.GONE);
        _bottomButton.setText(FlowsheetHelper.getGoogleFitButtonTextId(_googleFitJobScheduler, _googleFitInfo));

        // Bottom padding keeps the last list rows from sitting under the button.
        _recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        _bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchManageConnections(_trySignInGoogleFit);
            }
        });
        _bottomButton.setRecyclerView(_recyclerView);
        _bottomButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds all the available rows to Google Fit information
     *
     * @return whether or not the patient has any available flowsheet rows
     */
    @SuppressWarnings("ConstantConditions")
    private boolean addAvailableRowsType() {
        // The set removes duplicate data types across flowsheets. When two rows share a type, the
        // later row's name and decimals overwrite the earlier ones.
        Set<Integer> rowsType = new HashSet<>();
        for (Flowsheet flowsheet : _activeFlowsheets) {
            for (FlowsheetRow row : flowsheet.getRows()) {
                int dataType = row.getDataType();
                FlowsheetDataType rowDataType = FlowsheetDataType.toDataType(dataType);

                if (isAllowedRow(rowDataType) && rowDataType.isGoogleFitRow()) {
                    rowsType.add(dataType);

                    String rowName = row.getName();
                    // All blood pressure rows share one display name instead of their row names.
                    if (FlowsheetHelper.isBloodPressure(dataType)) rowName = getString(R.string.wp_flowsheet_blood_pressure);
                    _rowNames.put(dataType, rowName);

                    _decimalMap.put(dataType, row.getDecimals());
                }
            }
        }

        if (!rowsType.isEmpty()) {
            // Copies the set into an int array in HashSet iteration order, which is unspecified.
            int[] rows = new int[rowsType.size()];

            int i = 0;
            for (int item : rowsType) {
                rows[i++] = item;
            }

            _googleFitInfo.setAvailableRowsType(rows);
            return true;
        }

        return false;
    }

    /**
     * Linear scan of the allowed rows, comparing by data type.
     */
    private boolean isAllowedRow(FlowsheetDataType rowDataType) {
        for (AllowedRowInformation item : _googleFitInfo.getAllowedRows()) {
            if (item.getType() == rowDataType) return true;
        }

        return false;
    }

    private void checkForNewRows() {
        // The helper decides whether to prompt; agreeing opens the links screen with sign-in
        // attempted.
        FlowsheetHelper.checkForNewRows(getContext(), _googleFitJobScheduler, _googleFitInfo, _rowNames,
                new IOnHasNewGoogleFitRows() {
            @Override
            public void onAllowSyncing() {
                launchManageConnections(true);
            }

            @Override
            public void onNotAllowSyncing() { /* No-op */ }
        });
    }

    private void launchManageConnections(boolean trySignIn) {
        // Passes the current info and maps. The result comes back to onActivityResult under
        // REQUEST_CODE_GOOGLE_FIT_LINKS.
        Intent googleFitLinks = GoogleFitLinksActivity.makeIntent(getContext(), _googleFitInfo, _rowNames, _decimalMap, getUnitMap(), trySignIn);
        startActivityForResult(googleFitLinks, REQUEST_CODE_GOOGLE_FIT_LINKS);
    }

    private HashMap<Integer, String> getUnitMap() {
        // Only allowed rows with a non-blank unit get an entry, keyed by the type's getValue.
        HashMap<Integer, String> unitMap = new HashMap<>();
        for (AllowedRowInformation item : _googleFitInfo.getAllowedRows()) {
            String unit = item.getUnit();
            if (!StringUtils.isNullOrWhiteSpace(unit)) unitMap.put(item.getType().getValue(), unit);
        }

        return unitMap;
    }

    /**
     * Interface for classes that will handle the case when there is exactly one active flowsheet
     */
    public interface IOnHasOneActiveFlowsheet {
        /**
         * The Google Fit info and the three maps are null when Google Fit is unavailable, its load
         * fails, or linking is not allowed or no row can sync. In those cases trySignInGoogleFit
         * is passed as it stands.
         */
        void oneActiveFlowsheet(@NonNull Flowsheet flowsheet, @Nullable GoogleFitInfo googleFitInfo, @Nullable HashMap<Integer, String> rowNames, @Nullable HashMap<Integer, Integer> decimalMap, @Nullable HashMap<Integer, String> unitMap, boolean trySignInGoogleFit);
    }
}
