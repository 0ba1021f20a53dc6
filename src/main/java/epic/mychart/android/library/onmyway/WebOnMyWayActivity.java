/*
 * Shows the on-my-way web feature in the shared JavaScript web view, with a close button and the
 * feature's name as its title. Closing it invalidates the current patient's alerts and marks
 * appointment arrival info stale. Links that carry a destination query parameter open directions
 * instead of loading.
 */
package epic.mychart.android.library.onmyway;

import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.Set;

public class WebOnMyWayActivity extends JavaScriptWebViewActivity {
    private static final String AUDIT_COMMENT = "for on my way";
    private static final String ONMYWAY_KEY = "OnMyWay";

    @Override
    protected void onIntentReceive(Intent intent) {
        this._buttonCode = BUTTON_CLOSE;
        this._viewTitle = BaseFeatureType.ONMYWAY.getName(this);
        this._loader = findViewById(R.id.Loading_Container);
        loadAndLaunchMode(ONMYWAY_KEY, null, true);
    }

    @Override
    protected void closeWebView() {
        // Both calls run before the parent closes the view, so the alerts and the arrival info are
        // marked out of date whenever this screen closes.
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
        AppointmentLocationManager.setAppointmentArrivalInfoUpToDate(false);
        super.closeWebView();
    }

    @Override
    protected boolean shouldInterceptUrlLoading(Uri url) {
        Set<String> parameters = url.getQueryParameterNames();
        String directionAddress = url.getQueryParameter("destination");
        // Returns false, letting the web view load the URL, unless a destination parameter is
        // present; a present but empty value is not rejected here.
        if (!parameters.contains("destination") || directionAddress == null) {
            return false;
        }
        GenericUtil.getDirectionsToAddress(this, directionAddress, AUDIT_COMMENT, this._webView);
        return true;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(this._viewTitle);
    }
}
