/*
 * Extends the Track My Health screen with a custom action bar and hands control back to the React
 * Native navigation layer when the user leaves. The launching intent supplies a component name, an
 * id and an app-link flag, and the proxy selector receives them again when opened. onCreate must
 * build the custom bar before wiring its listeners, because the buttons are looked up inside that
 * bar. The bar's back arrow and the system back action both run onBackPressed, which reports
 * reappearance and resets the shared current patient.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.ImageButton

import androidx.core.os.bundleOf

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.activities.proxy.EpicProxySelectorActivity
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.views.CustomMyChartActionBar
import com.bradenex.mybswhealth.views.MyCustomChartActionBarData

import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity

/**
 * The [TrackMyHealthActivity] with the MyBSW custom toolbar injected into it.
 *
 * We handle tapping the back button and change selected proxy button.
 * On [onBackPressed], if there are multiple proxy accounts, the selected
 * proxy is changed back to the first one.
 */
class BswMyChartTrackMyHealthActivity: TrackMyHealthActivity() {

    // region Private Properties
    private val isFromAppLink: Boolean by lazy {
        // Falls back to false when the intent or the extra is missing.
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false
    }

    private val rnnComponentName: String by lazy {
        // Empty string when absent, and it is still passed to emitComponentDidAppear and forwarded
        // to the selector.
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: ""
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: ""
    }
    // endregion

    // region Override Methods
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        this.setCustomActionBar()
        this.setCustomActionBarClickListeners()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Tell the RNN side the component appeared again.
        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // If there are > 1 proxies, select proxies[0]
        if (EpicProxiesHelper.allProxies.size > 1) {
            // With three proxies the current patient becomes the first. With one or none it is
            // left unchanged.
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }
    // endregion

    // region Private Methods
    private fun setCustomActionBar() {
        // Custom display must be enabled or the customView set below is not shown.
        this.supportActionBar?.setDisplayShowCustomEnabled(true)
        val title = this.getString(R.string.mybsw_mychart_trackMyHealth_toolbar_title)
        val actionBarData = MyCustomChartActionBarData(title, EpicProxiesHelper.hasProxies)
        this.supportActionBar?.customView = CustomMyChartActionBar(this.applicationContext, actionBarData)
    }

    private fun setCustomActionBarClickListeners()  {
        // Lookups can return null. If the view is absent, no listener is attached.
        val backArrow: ImageButton? = this.findViewById(R.id.mychart_custom_action_bar_back_arrow)
        backArrow?.setOnClickListener {
            this.onBackPressed()
        }

        val changeProxy: ImageButton? = this.findViewById(R.id.mychart_custom_action_bar_proxy_select_button)
        changeProxy?.setOnClickListener {
            this.onChangeSelectedProxyTapped()
        }
    }

    private fun onChangeSelectedProxyTapped() = startActivity(Intent(this, EpicProxySelectorActivity::class.java).apply {
        // Forwards the current patient id and this screen's launch extras so the selector can
        // restore the same context.
        val extras = bundleOf(
            "mybsw_my_chart_screen_name" to MyChartScreenName.TrackMyHealth.name,
            "mybsw_selector_current_proxy_id" to EpicProxiesHelper.currentPatient?.patientId,
            "EXTRA_IS_FROM_APP_LINK_LAUNCH" to this@BswMyChartTrackMyHealthActivity.isFromAppLink,
            "EXTRA_RNN_COMPONENT_NAME" to this@BswMyChartTrackMyHealthActivity.rnnComponentName,
            "EXTRA_RNN_COMPONENT_ID" to this@BswMyChartTrackMyHealthActivity.rnnComponentId
        )
        this.putExtras(extras)
    })
    // endregion

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the library's options menu from being shown.
        return false
    }
}
