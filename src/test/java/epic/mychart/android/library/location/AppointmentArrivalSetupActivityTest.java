/*
 * Walks through the arrival setup screen reached from the springboard feature type. Location
 * permissions are granted first, then the begin and enable buttons are pressed. The test checks
 * that the screen finishes with RESULT_OK and that the public API then reports the arrival feature
 * as ENABLED.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class AppointmentArrivalSetupActivityTest extends FeatureTestCase {

    @Test
    public void setupTurnsArrivalMonitoringOn() {
        startAppAndLogin();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The feature's intent is built from the current patient context and is asserted non-null
        // before it is opened.
        Intent intent = BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP.getComponentIntent(app(), Session.getCurrentPatientContext());
        assertNotNull(intent);
        Activity activity = open(intent);
        waitForText(activity, app().getString(R.string.wp_appointment_arrival_begin_button));
        find(activity.findViewById(R.id.wp_positive_button), Button.class).performClick();
        waitForText(activity, app().getString(R.string.wp_appointment_arrival_permissions_activity_instructions));
        find(activity.findViewById(R.id.wp_enable_button), Button.class).performClick();
        // Pressing enable should end the setup; the result code is read only once the screen is
        // finishing.
        waitFor("the setup to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WPAppointmentArrivalFeatureStatus.ENABLED, WPAPIAppointmentLocationManager.getAppointmentArrivalFeatureStatus(app()));
    }
}
