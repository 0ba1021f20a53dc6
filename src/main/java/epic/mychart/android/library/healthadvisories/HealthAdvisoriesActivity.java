/*
 * Loads the patient's health advisories and shows them in one RecyclerView, split into overdue,
 * due, not-due and pending sections. After a fresh load, or on restore from a non-configuration
 * instance, triage sorts the advisories into four section lists. setUpAllItemsList then flattens
 * those lists into one row list, with a shared DummyHealthAdvisory header before each non-empty
 * section. displayData shows either the empty message or the list, building the adapter if it is
 * missing. Coming back from the mark-complete screen with an OK result drops the cached alerts and
 * replaces this screen with the returned intent.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the patient's health advisories, grouped by status.
 */
public class HealthAdvisoriesActivity extends TitledMyChartActivity {

    /**
     * Kept so that onPause can cancel the load when the activity finishes.
     */
    private CustomAsyncTask<?> _task;
    private View _loader;
    private TextView _emptyView;
    private RecyclerView _recyclerView;

    /**
     * Either flag makes isDataReady true: _stateRestored after a restore, _dataLoaded after a
     * fresh load.
     */
    private boolean _stateRestored;
    private boolean _dataLoaded;

    // Each of these lists holds the advisories in that section
    private final List<HealthAdvisory> _overDueList = new ArrayList<>(), _dueList = new ArrayList<>(),
            _notDueList = new ArrayList<>(), _pendingList = new ArrayList<>();
    /**
     * Holds header rows and advisories in display order; the adapter is given this same list
     * instance.
     */
    private final List<HealthAdvisory> _allItemsWithHeaders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doLoad() {
        _task = HealthAdvisoryService.loadHealthAdvisories(new HealthAdvisoryService.IWPOnHealthAdvisoriesLoadListener() {
            @Override
            public void onHealthAdvisoriesLoaded(List<HealthAdvisory> advisories) {
                // Order matters here. The section lists must be filled before setUpAllItemsList
                // reads them, and _dataLoaded is set before displayData so the data counts as
                // ready.
                triage(advisories);
                setUpAllItemsList();

                setupViews();

                _dataLoaded = true;
                displayData();
            }

            @Override
            public void onHealthAdvisoriesFailed(CallInformation errMsg) {
                handleFailedTask(errMsg, true);
            }
        });
    }

    private void setUpAllItemsList() {
        _allItemsWithHeaders.clear();

        if (!_overDueList.isEmpty()) {
            _allItemsWithHeaders.add(DummyHealthAdvisory.getOverdueInstance());
            _allItemsWithHeaders.addAll(_overDueList);
        }

        if (!_dueList.isEmpty()) {
            _allItemsWithHeaders.add(DummyHealthAdvisory.getDueInstance());
            _allItemsWithHeaders.addAll(_dueList);
        }

        if (!_notDueList.isEmpty()) {
            _allItemsWithHeaders.add(DummyHealthAdvisory.getNotDueYetInstance());
            _allItemsWithHeaders.addAll(_notDueList);
        }

        if (!_pendingList.isEmpty()) {
            _allItemsWithHeaders.add(DummyHealthAdvisory.getPendingInstance());
            _allItemsWithHeaders.addAll(_pendingList);
        }
    }

    /**
     * Sort a list of health advisories into lists based on their statuses
     * @param advisories The original list of advisories
     */
    private void triage(List<HealthAdvisory> advisories) {
        // Clearing first lets triage run again on reload or restore without duplicating rows.
        _overDueList.clear(); _dueList.clear(); _notDueList.clear(); _pendingList.clear();

        for (HealthAdvisory advisory : advisories) {
            switch(advisory.getStatus()) {
                case Overdue:
                    _overDueList.add(advisory);
                    break;
                case Pending:
                    _pendingList.add(advisory);
                    break;
                case Due:
                // Due and DueSoon share the due section. Every status not handled above, such as
                // Postponed, Completed or Unknown, lands in the not-due section. Pending comes
                // from getStatus, which reports it while an update is pending, whatever the status
                // code.
                case DueSoon:
                    _dueList.add(advisory);
                    break;
                default:
                    _notDueList.add(advisory);
                    break;
            }
        }
    }

    private void setupViews() {
        // With no rows the adapter is never set, and displayData shows the empty view instead.
        if (!_allItemsWithHeaders.isEmpty()) {
            _recyclerView.setLayoutManager(new LinearLayoutManager(this));
            _recyclerView.setAdapter(new HealthAdvisoryListAdapter(this, _allItemsWithHeaders));
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_had_health_advisories;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Instantiate a new ArrayList so we don't pass the exact same one around.
        List<HealthAdvisory> parcelableWrapper = new ArrayList<>();
        // Sections are joined in display order. Unpacking runs triage again on the flat list, so
        // each advisory's status decides its section again, and the order inside each section is
        // kept.
        parcelableWrapper.addAll(_overDueList);
        parcelableWrapper.addAll(_dueList);
        parcelableWrapper.addAll(_notDueList);
        parcelableWrapper.addAll(_pendingList);
        return parcelableWrapper;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean unpackNonConfigurationInstance(Object nci) {
        List<HealthAdvisory> parcelableWrapper = (List<HealthAdvisory>) nci;
        if (parcelableWrapper != null) {
            // The section lists and the flat row list are rebuilt from the saved list here.
            triage(parcelableWrapper);
            setUpAllItemsList();
            _stateRestored = true;
        }
        // For a null saved object this returns the earlier value of _stateRestored, which starts
        // false.
        return _stateRestored;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.HEALTH_REMINDERS_LIST.getName(this));

        View root = findViewById(R.id.wp_health_advisories_root);
        _loader = findViewById(R.id.wp_healthadvisories_loading);
        _emptyView = findViewById(R.id.wp_HealthAdvisories_EmptyView);
        _recyclerView = findViewById(R.id.wp_HealthAdvisories_List);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            root.setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR)
            );
            _recyclerView.setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR)
            );
        }
    }

    @Override
    protected void displayData() {
        _loader.setVisibility(View.GONE);

        // If none of the lists were populated, display a message saying so
        if (_allItemsWithHeaders.isEmpty()) {
            _emptyView.setVisibility(View.VISIBLE);
        } else {
            // On the restore path no adapter has been set yet, so it is built here. After a fresh
            // load, setupViews has already set it.
            if (_recyclerView.getAdapter() == null) {
                setupViews();
            }
            _recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void packInstanceState(Bundle outState) {}

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_MARKED_COMPLETE with an OK result restarts the activity. Any other result is
        // ignored.
        if (requestCode == HealthAdvisoryMarkCompleteActivity.REQUEST_CODE_MARKED_COMPLETE && resultCode == RESULT_OK) {
            // Invalidate the cached alerts for the current patient
            AlertsManager.getInstance().invalidateAlertsForPatient(this,
                    Session.getCurrentPatient());

            // Restart with the returned intent
            startActivity(data);
            // Finishing drops this instance, so the list shown before the change does not stay
            // behind the restarted screen.
            finish();
        }
    }

    @Override
    protected boolean isDataReady() {
        return _stateRestored || _dataLoaded;
    }

    public static Intent makeIntent(Context context, Alert alert) {
        // Returns null when the HEALTHREMINDERS feature is off for the alert's patient, so callers
        // must check for null.
        if(!Session.isFeatureEnabled("HEALTHREMINDERS", alert.getPatientIndex())) return null;
        return new Intent(context, HealthAdvisoriesActivity.class);
    }

    @Override
    protected void onPause() {
        // The task is cancelled only when the activity is finishing, so a pause for a
        // configuration change leaves it running.
        if (_task != null && isFinishing()) {
            _task.cancel(true);
        }

        super.onPause();
    }
}
