package com.bradenex.mybswhealth.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.bradenex.mybswhealth.timeout.MyBswIdleTimer
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import epic.mychart.android.library.api.timer.WPAPIIdleTimer
import kotlin.properties.Delegates
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Read once on first access. False when there is no intent or the extra is absent.
     */
    protected val isFromAppLink: Boolean by lazy {
        if (intent != null) {
            intent.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false)
        } else false
    }

    protected var showProgressDialogFullScreen: Boolean by Delegates.observable(false){
    property, oldValue, newValue ->

    }

    /**
     * Whether a ProgressDialog should be shown.
     *
     * True = show dialog. False = hide dialog.
     */
    protected var showProgressDialog: Boolean by Delegates.observable(true) { property, oldValue, newValue ->
        Timber.d("-BaseActVM- value of dialog $oldValue but new value is $newValue")
    }

    /**
     * Built at construction from the properties' current values. The Booleans are copied, so later
     * changes to either property do not reach this callback.
     */
    private var isBusyChangedCallback: IsBusyChangedCallback = IsBusyChangedCallback(showProgressDialogFullScreen, showProgressDialog)

    /**
     * Called in onCreate before the busy-state callback is set up.
     * Implementers can instantiate and configure the objects the page needs here.
     */
    open fun onPreUiCreation() {
        // no-op by default
    }

    /**
     * Resets the idle timer and sends a trace for the current screen on any user interaction.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()

        // Every touch or key event resets the idle timer, then traces the current screen.
        resetIdleTimer()
        BSWTracerManager.sendCurrentScreenTrace(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and before the busy callback is rebuilt, so subclasses can set
        // up what the page needs first.
        onPreUiCreation()
        listenToIsBusyProperty()
    }

    fun resetIdleTimer() {
        // MyChart users use the MyChart idle timer, everyone else the app's own
        if (UserManager.currentUser.hasLoginOf("MyChart")) {
            WPAPIIdleTimer.resetTimer()
        } else {
            MyBswIdleTimer.resetTimer()
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val checkPointMessage = "onUserLeaveHint (user probably pressed home button)"
        Timber.i("--Checkpoint:" + checkPointMessage)
        // Leaves a Crashlytics breadcrumb. The custom key is overwritten on each call, so it holds
        // only the latest checkpoint.
        Firebase.crashlytics.log("--Checkpoint:" + checkPointMessage)
        Firebase.crashlytics.setCustomKey("last_checkpoint", checkPointMessage)
    }

    //region updateCallback code pattern
    private fun listenToIsBusyProperty() {
        isBusyChangedCallback = IsBusyChangedCallback(showProgressDialogFullScreen, showProgressDialog)
    }

    class IsBusyChangedCallback(
        private var showFullScreen: Boolean, private var showProgressDialog: Boolean
    ) : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // no-op
        }
    }
    //endregion

    //region onOptionsItemSelected using toolbar
    /**
     * The home button goes back; everything else is handled by super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item is not the home button, so it falls through to super.
        if (item?.itemId == android.R.id.home) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion

}
