/*
 * Opens the Family Access web feature in a JavaScript web view with a close button and its own
 * title, and records its new-feature key as read on this device once launched.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.utilities.ThisDevice;

public class WebFamilyAccessActivity extends JavaScriptWebViewActivity
{
    public static Intent makeIntent(Context context)
    {
        return new Intent(context, WebFamilyAccessActivity.class);
    }

    private static final String FAMILY_ACESS_MODE = "familyaccess";

    @Override
    protected void onIntentReceive(Intent intent)
    {
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = getString(R.string.wp_family_access_title);
        _loader = findViewById(R.id.Loading_Container);

        // Launches the familyaccess web mode, then writes the Family Access new-feature key as
        // read.
        loadAndLaunchMode(FAMILY_ACESS_MODE, null, true);
        ThisDevice.writeNewFeatureAlertRead(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess));
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(_viewTitle);
    }

    @Override
    protected int getWebViewPatientIndex()
    {
        // The web view always uses patient index 0 for this feature.
        return 0;
    }

    @Override
    protected boolean hasProfileImage()
    {
        // No profile image is shown for this view.
        return false;
    }
}
