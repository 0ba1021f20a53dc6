/*
 * Base for screens shown after login. onCreate, onStart and onActivityResult first check that the
 * session is still valid, and log out, finish or drop the call if it is not. onCreate then applies
 * the locale, an optional patient index from the intent, saved state, the subclass hook
 * onCreateInitialize and finally the server theme, and onStart loads data. Two flags, carried
 * through saved state, keep the wrong-organization push notification prompt from repeating across
 * recreation. onPostResume runs appointment-arrival location setup except on screens that suppress
 * pop-up interruptions, and typing resets the idle timer.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.pushnotifications.CurrentNotification;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.tooltips.ToolTipManager;

/**
 * Extends {@link MyChartActivity} to provide any functionality that is specific to default MyChart
 * screens used after login.
 */
public abstract class PostLoginMyChartActivity
        extends MyChartActivity
        implements TextWatcher {

    ///////////////////////////////////////////////////////////////////////////
    // region Vars
    ///////////////////////////////////////////////////////////////////////////

    public static final String EXTRAS_INT_PATIENT_INDEX = "PostLoginMyChartActivity#patientIndex";

    /**
     * Bundle key for _wrongPushNotificationPromptConsumed, so a recreated screen knows whether the
     * prompt was already handled.
     */
    private static final String PUSH_NOTIFICATION_CHECKED = ".springboard.MainActivity#pushnotificationchecked";
    /**
     * True once the wrong-organization toast was shown or its dialog dismissed; it is set back to
     * false when the dialog opens.
     */
    private boolean _wrongPushNotificationPromptConsumed;
    /**
     * Decides whether the next onResume may show the prompt; derived from the consumed flag in
     * onCreate and set back to true after each wrong-organization onResume.
     */
    private boolean _shouldShowWrongPushNotificationPrompt;
    /**
     * Lets onStart keep the screen open while a logout is underway even though the user is no
     * longer logged in; it is not assigned in this class.
     */
    protected boolean _currentlyLoggingOut;

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Lifecycle Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null API skips the authentication check and continues with normal setup.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && !applicationComponentAPI.isFullyAuthenticated()) {
            // The Application API is not fully authenticated, so log out and close this screen.
            doLogout();
            // Finishing here makes isFinishing true, so onStart skips loading and
            // TitledMyChartActivity skips building its layout.
            finish();
        } else {
            LocaleUtil.setAll(this.getResources());
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRAS_INT_PATIENT_INDEX)) {
                int index = extras.getInt(EXTRAS_INT_PATIENT_INDEX);
                // Switches the session's proxy context to the intent's patient index before state
                // is restored and subclasses initialize.
                Session.changeProxyContext(this, index);
            }
            restoreState(savedInstanceState);
            if (savedInstanceState != null){
                _wrongPushNotificationPromptConsumed = savedInstanceState.getBoolean(PUSH_NOTIFICATION_CHECKED, false);
            }
            // Example: the toast is shown and the screen is rotated, so consumed=true is saved;
            // after recreation shouldShow is false, the first onResume stays silent, and later
            // resumes can show the prompt again.
            _shouldShowWrongPushNotificationPrompt = !_wrongPushNotificationPromptConsumed;
            // Subclass hook; runs after patient context and saved state are in place but before
            // the theme is set.
            onCreateInitialize(savedInstanceState);
            handleTheme();
        }
        // Runs in both branches, including when the screen is already finishing.
        ToolTipManager.createToolTips(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A logged-out session closes the screen unless _currentlyLoggingOut is set.
        if (!GenericUtil.isLoggedIn() && !_currentlyLoggingOut) {
            finish();
            return;
        }
        // Skips loading when onCreate already called finish.
        if (!isFinishing()) {
            loadAndDisplayData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a push notification belongs to a different organization than the logged in one, tell the user
        if(CurrentNotification.getInstance().isPostLoginWrongOrg(true)){
            // Arrived here from before login: clear the cached org and just show a message
            if(CurrentNotification.getInstance().isArriveBeforeLogin(true)){
                // Arrival from before login: the cached org is cleared and only a toast is shown,
                // which marks the prompt consumed.
                CurrentNotification.getInstance().clearOrgIdCachePreLogin();
                if(_shouldShowWrongPushNotificationPrompt){
                    _wrongPushNotificationPromptConsumed = true;
                    Toast.makeText(this, R.string.wp_pn_wrong_org_android, Toast.LENGTH_LONG).show();

                }
            } else {
                if (_shouldShowWrongPushNotificationPrompt) {
                    // Stays false while the dialog is open, so a state save during that time lets
                    // a recreated screen show it again; onDismiss sets it true.
                    _wrongPushNotificationPromptConsumed = false;
                    DialogUtil.showYesNoDialog(this, 0, R.string.wp_pn_wrong_org_logout_android, 0, 0, new DialogUtil.IOnTwoButtonClickListener() {
                        @Override
                        public void onYesClick(DialogInterface dialog, int which) {
                            // Yes logs out; No does nothing beyond closing the dialog.
                            doLogout();
                        }

                        @Override
                        public void onNoClick(DialogInterface dialog, int which) {
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            _wrongPushNotificationPromptConsumed = true;
                        }
                    });
                }
            }
            // After one wrong-organization onResume, later resumes may prompt again even if this
            // one was suppressed.
            _shouldShowWrongPushNotificationPrompt = true;
        }
        // Reset on every resume, whether or not a prompt was shown.
        CurrentNotification.getInstance().setArriveBeforeLogin(false);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Account settings, main and web check-in screens skip the setup here.
        if (allowPopUpInterruptions()) {
            callLocationAndAppointmentArrivalSetup();
        }
    }

    /**
     * Runs the arrival setup without the allowPopUpInterruptions check, for screens whose
     * onPostResume skipped it.
     */
    protected void triggerSuppressedInterruptions() {
        callLocationAndAppointmentArrivalSetup();
    }

    /**
     * Uses instanceof, so subclasses of those three activities are excluded as well.
     */
    public boolean allowPopUpInterruptions() {
        return !(this instanceof AccountSettingsActivity)
                && !(this instanceof MainActivity)
                && !(this instanceof WebCheckInOnlineActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses receive results through onPostLoginActivityResult only while logged in;
        // otherwise the result is dropped here.
        if (GenericUtil.isLoggedIn()) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Don't do any saving if we're finishing.
        if (isFinishing()) {
            return;
        }
        if (outState != null) {
            // Only the consumed flag is saved; _shouldShowWrongPushNotificationPrompt is rebuilt
            // from it in onCreate.
            outState.putBoolean(PUSH_NOTIFICATION_CHECKED, _wrongPushNotificationPromptConsumed);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale is reapplied to resources after each configuration change, as in onCreate.
        LocaleUtil.setAll(this.getResources());
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region TextWatcher
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * Only afterTextChanged acts; this callback and beforeTextChanged are empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Overridden from {@link TextWatcher}.  Listens for text changes on EditText views within any
     * activity derived from this one.
     */
    @Override
    public void afterTextChanged(Editable s) {
        IdleTimer.resetTimer(); // Any time we enter text, reset the Idle Timer.
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Virtual/Template Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Called from within onCreate().  This is called after the minimum required setup (restoreState,
     * changing the patient context, etc.), but before the theme is applied.
     *
     * @param savedInstanceState state from onCreate()
     */
    protected void onCreateInitialize(Bundle savedInstanceState) { }

    /**
     * Hook called from onActivityResult, and only when logged in.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) { }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Helpers
    ///////////////////////////////////////////////////////////////////////////

    private void handleTheme() {
        // Theme resource comes from the session and is applied after super.onCreate and
        // onCreateInitialize.
        setTheme(Session.getServerThemeRes());
    }

    /**
     * Final, so every screen uses the same logout sequence; differs from
     * doLogoutAndShowOrganizationList only in the last argument, false here.
     */
    public final void doLogout() {
        GenericUtil.doLogoutSequence(this, false, false);
    }

    public final void doLogoutAndShowOrganizationList() {
        GenericUtil.doLogoutSequence(this, false, true);
    }

    /**
     * Stops appointment arrival monitoring for the current organization if it isn't allowed;
     * otherwise updates the monitored region when the arrival info isn't up to date.
     */
    public void callLocationAndAppointmentArrivalSetup() {
        // Any result other than ACCESS_ALLOWED stops monitoring for the current org; when allowed,
        // the region is updated only if the arrival info is not already up to date.
        if (WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(this) != WPAccessResult.ACCESS_ALLOWED) {
            AppointmentArrivalMonitoringManager.stopMonitoringAppointmentForCurrentOrg(this);
        } else {
            if (!AppointmentLocationManager.getSetAppointmentArrivalInfoUpToDate()) {
                AppointmentLocationManager.updateRegion(PostLoginMyChartActivity.this);
            }
        }
    }

    // endregion

}
