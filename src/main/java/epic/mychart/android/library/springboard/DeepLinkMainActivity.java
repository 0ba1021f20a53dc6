package epic.mychart.android.library.springboard;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

/**
 * Activity for launching Epic MyChart Deep Links.
 */
public class DeepLinkMainActivity extends TitledMyChartActivity {
    /**
     * Captured in onCreate so that onResume can switch the proxy context back to this patient.
     */
    private int _currentPatientIndex;
    private static String LAUNCHED_DEEP_LINK_KEY = "DeepLinkMainActivity_launched";

    /**
     * Saved and restored with instance state, so recreating the activity keeps the record of a
     * link already launched.
     */
    private boolean _successfullyLaunchedDeepLink = false;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Save the patient index explicitly so the proxy context can be restored later
        _currentPatientIndex = Session.getPatientIndex();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Empty on purpose: this activity shows no data of its own and only routes in onResume.
     */
    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // If we have a deep link, try to launch an activity for it - if we can't, go to the main activity
        if (DeepLinkManager.hasEpicMyChartDeepLink()
                && DeepLinkManager.launchActivityForEpicMyChartDeepLink(this, true)
                == DeepLinkManager.DeepLinkLaunchResult.LaunchSuccess) {
            // Keep track of the launch so we know not to re-show mainActivity
            _successfullyLaunchedDeepLink = true;
        } else {
            // If no way to handle the intent, jump to the main activity for the selected patient
            DeepLinkManager.clearEpicMyChartDeepLink();

            // The patient the proxy context is switched back to is passed to the main activity.
            PatientAccess patient = Session.getPatientAtIndex(_currentPatientIndex);
            Session.changeProxyContext(this, _currentPatientIndex);
            // On a resume after a successful launch, the flag is already set, so the homepage
            // opens with no overlay.
            startActivity(MyChartManager.getMainActivityIntentInternal(this, _successfullyLaunchedDeepLink ?
                            IHomePageComponentAPI.HomepageOverlayType.NONE : IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC,
                    patient));
            // Finishing means Back does not return to this empty routing screen.
            finish();
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_web_view;
    }

    @Override
    protected void packInstanceState(Bundle bundle) {
        bundle.putBoolean(LAUNCHED_DEEP_LINK_KEY, _successfullyLaunchedDeepLink);
    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {
        _successfullyLaunchedDeepLink = bundle.getBoolean(LAUNCHED_DEEP_LINK_KEY);
    }

    @Nullable
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(final Object savedData) {
        return false;
    }
}
