/*
 * Broadcasts a local in-app "contact preferences updated" intent when a web view fragment
 * detaches, then lets the base manager finish its own detach handling.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class ContactVerificationWebViewFragmentManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        Context context = fragment.getContext();
        // The broadcast is skipped when the fragment no longer has a context.
        if (context != null) {
            Intent intent = new Intent("epic.mychart.android.library.accountsettings.AccountSettingsActivity#contactPreferencesUpdated");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // The base detach runs after the broadcast.
        super.onDetach(fragment);
    }
}
