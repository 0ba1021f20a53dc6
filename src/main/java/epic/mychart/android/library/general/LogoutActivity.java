/*
 * Shows a full-screen logout page, tinted with the current organization's branded background
 * color, that stays up until a local broadcast with the LOGOUT_FINISH_ACTIVITY action arrives. It
 * then clears the logout-sequence flag and finishes. Every data-loading hook that the base class
 * requires is stubbed out, so the screen loads, saves and displays nothing. The receiver is
 * registered in onCreate and unregistered in onDestroy, both on the application context's
 * LocalBroadcastManager, so a sender has to use that same local manager, as LogoutManager does.
 */
package epic.mychart.android.library.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * The Android Activity which provides a visually branded screen for the logout process.
 */
public class LogoutActivity extends PostLoginMyChartActivity {

    /**
     * Action that LogoutManager broadcasts locally when logout completes; it must match the filter
     * registered in onCreate.
     */
    public static final String LOGOUT_FINISH_ACTIVITY = "epic.mychart.android.library.general.LOGOUT_FINISH_ACTIVITY";

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes a relaunch reuse an existing logout screen in the task and
     * finish the activities above it, rather than stacking another copy.
     */
    public static Intent getInstance(final Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        return false;
    }

    /**
     * Always reports that no data is ready, because this screen has nothing to load.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void packInstanceState(Bundle state) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_logout);
        _currentlyLoggingOut = true;
        View backgroundView = findViewById(R.id.wp_logout_background);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // When either the view or the theme is missing, the layout's own background is kept.
        if (backgroundView != null && theme != null) {
            backgroundView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Register the broadcast receiver so that when the Cleanup occurs, we finish this activity
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction(LOGOUT_FINISH_ACTIVITY);
        // Registers on the application context's local manager, the same one LogoutManager sends
        // on; the same receiver instance is removed in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(_logoutBroadcastReceiver, logoutFilter);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver so that a later logout broadcast cannot call finish on this
        // destroyed instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(_logoutBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Swallows Back so the user cannot leave the screen before logout completes.
     */
    @Override
    public void onBackPressed() {
        // do nothing!
    }

    // Receiver for logout finish action
    private final BroadcastReceiver _logoutBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so a missing action becomes
            // an empty string, which matches no case and is ignored.
            String action = intent.getAction() == null ? "" : intent.getAction();

            switch (action) {
                case LOGOUT_FINISH_ACTIVITY:
                    // Clears the logout-sequence flag before the screen closes.
                    GenericUtil.setLogoutSequenceStarted(false);
                    finish();
                    break;
            }
        }
    };

}
