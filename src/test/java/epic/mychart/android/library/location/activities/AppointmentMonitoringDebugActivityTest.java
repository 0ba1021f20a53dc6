/*
 * Checks the appointment monitoring debug screen right after sign-in, before any arrival setup.
 * Its title is set, its list holds no items, and its empty-state view is visible.
 */
package epic.mychart.android.library.location.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.springboard.BaseFeature;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class AppointmentMonitoringDebugActivityTest extends FeatureTestCase {

    @Test
    public void debugScreenShowsNoMonitoredVisitsBeforeArrivalSetup() {
        startAppAndLogin();
        Activity activity = open(BaseFeature.getDefaultIntent(app(), BaseFeatureType.TEST_APPOINTMENT_MONITORING, null));
        // getAdapter() is null until the list is filled, so the test waits for an adapter before
        // reading the item count.
        waitFor("the monitored visits", () -> ((RecyclerView) activity.findViewById(R.id.wp_apt_monitoring_activity_recyclerview)).getAdapter() != null);
        assertEquals("Monitored Appointments", activity.getTitle().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.wp_apt_monitoring_activity_recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wp_apt_monitoring_activity_emptystate).getVisibility());
    }
}
