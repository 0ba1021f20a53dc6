/*
 * Base for screens shown before or during login. onCreate restores saved state, applies locale
 * settings, handles a locale switch and shows the title icon, and onStart then loads and displays
 * data unless the screen is finishing. A screen marked through markAsDone is finished on its next
 * onPause instead of staying on the activity stack. Subclasses also get the intent's logging-out
 * flag and a handler for a failed phone book service call.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocaleUtil;

/**
 * Extends {@link MyChartActivity} to provide any functionality that is specific to default MyChart
 * screens used before/during login.
 */
public abstract class PreLoginMyChartActivity
        extends MyChartActivity
        implements IOneTimeAndDone {

    ///////////////////////////////////////////////////////////////////////////
    // region Vars
    ///////////////////////////////////////////////////////////////////////////

    private boolean _done = false;

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Lifecycle Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored before the locale handling, and both run before any loading in
        // onStart.
        restoreState(savedInstanceState);

        LocaleUtil.setAll(this.getResources(), true);
        LocaleUtil.handleLocaleSwitch(this);

        setIconVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips loading when the activity already called finish during creation.
        if (!isFinishing()) {
            loadAndDisplayData();
        }
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region IOneTimeAndDone
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void markAsDone() {
        // Only sets the flag; the screen closes at its next onPause.
        _done = true;
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Helpers
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPause(){
        // finish runs before super.onPause, so a marked screen leaves the stack as soon as the
        // user moves away from it.
        if (_done) {
            finish();
        }
        super.onPause();
    }

    public boolean areLoggingOut() {
        // Reads the intent extra; false when it is absent.
        return getIntent().getBooleanExtra("extras_loggingout", false);
    }

    /**
     * When the phonebook service call fails with a custom phonebook server, asks the user whether to
     * open the preferences; otherwise handles the failed task.
     */
    protected void phoneBookServiceDidFail(CallInformation callInformation) {
        // Only a custom phone book server gets the dialog; any other server type goes to
        // handleFailedTask with true.
        if (WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.wp_splash_customphonebook)
                    .setTitle(R.string.wp_alert_customphonebook_error_load_title)
                    .setPositiveButton(R.string.wp_generic_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes opens preferences without finishing this screen.
                            launchPreferences();
                        }
                    })
                    .setNegativeButton(R.string.wp_generic_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No and a back-button cancel both finish this screen.
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
            builder.create().show();
        } else {
            handleFailedTask(callInformation, true);
        }
    }

    // endregion
}
