/*
 * Lists the appointments that AppointmentArrivalMonitoringManager reports as monitored, in a
 * vertical RecyclerView, with an empty-state view shown when that list has no items. All the work
 * happens in onCompletedLayout: it finds both views in the layout named by layoutID, builds the
 * adapter once from the monitored list and sets the empty state's visibility. The base activity's
 * load, display and state-saving hooks are left empty.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentMonitoringDebugAdapter;

/**
 * An activity for displaying currently monitored appointments.
 */
public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {
    private ViewGroup _emptyState;
    private RecyclerView _recyclerView;
    private AppointmentMonitoringDebugAdapter _allMonitoredAppointmentsAdapter;

    /**
     * Helper method to create intents for this activity.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, AppointmentMonitoringDebugActivity.class);
    }

    @Override
    protected boolean isDataReady() {
        // Reports the data as never ready, since the list is not loaded through doLoad and
        // displayData but filled directly in onCompletedLayout.
        return false;
    }

    @Override
    protected void onCompletedLayout() {
        _emptyState = findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        _recyclerView = findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // The RecyclerView's own size does not depend on its adapter contents, so item changes
        // need no relayout of the view itself.
        _recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        final LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        _recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Specify an adapter
        _allMonitoredAppointmentsAdapter = new AppointmentMonitoringDebugAdapter(AppointmentArrivalMonitoringManager.getAllMonitoredAppointments(this));
        _recyclerView.setAdapter(_allMonitoredAppointmentsAdapter);

        // INVISIBLE hides the empty state but keeps its layout space. With zero monitored
        // appointments the count is 0 and the empty state is made visible behind the empty list.
        if (_allMonitoredAppointmentsAdapter.getItemCount() > 0) {
            _emptyState.setVisibility(View.INVISIBLE);
        } else {
            _emptyState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupBasicLayout() {
        // The title is a literal string, not a string resource.
        setTitle("Monitored Appointments");
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
