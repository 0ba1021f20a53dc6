/*
 * Wraps the library's web billing summary screen with the app's own action bar, a proxy switch
 * button and back handling that reports to the React Native navigation layer. onCreate installs
 * the custom bar first and then wires its back arrow and proxy button. The device back button and
 * the arrow both end in onBackPressed. That method emits componentDidAppear with the component
 * name and id read lazily from the launch intent, and when more than one proxy is known it makes
 * the first proxy current. Tapping the proxy button instead opens the selector with those same
 * extras and finishes this screen.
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

import epic.mychart.android.library.billing.WebBillingSummaryActivity

class BswMyChartBillingActivity : WebBillingSummaryActivity() {
    /**
     * Read from the launch intent on first use. A missing extra or a null intent gives false, and
     * here the value is only passed on to the proxy selector.
     */
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false
    }

    /**
     * A missing extra gives an empty string, which is still sent in the appear event and forwarded
     * to the selector.
     */
    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: ""
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCustomActionBar()
        setCustomActionBarClickListeners()
    }

    /**
     * Returning false keeps the library's options menu from being shown on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return false
    }

    override fun onBackPressed() {
        // The library's back handling runs before the event is emitted and before the current
        // patient changes.
        super.onBackPressed()
        ReactNativeNavigationHelper.emitComponentDidAppear(
            rnnComponentName,
            rnnComponentId
        )
        // With one proxy or none, the current patient is left as it is. With two or more, the
        // first entry in allProxies becomes current.
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true)

        val navTitle = getString(R.string.mybsw_mychart_billing_toolbar_title)
        val hasProxies = EpicProxiesHelper.hasProxies
        val myCustomChartActionBarData = MyCustomChartActionBarData(navTitle, hasProxies)

        val actionBar =
            CustomMyChartActionBar(applicationContext, myCustomChartActionBarData)

        this.supportActionBar?.customView = actionBar
    }

    private fun setCustomActionBarClickListeners() {
        // This runs after setCustomActionBar so that the custom bar's views can be found. If an id
        // is absent, the call on the result fails.
        val backArrow = findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)
        backArrow.setOnClickListener {
            onBackPressed()
        }

        val changeSelectedProxyBtn =
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)
        changeSelectedProxyBtn.setOnClickListener {
            onChangeSelectedProxyTapped()
        }
    }

    /**
     * This path finishes the screen directly instead of going through onBackPressed. So no appear
     * event is sent and the current patient is not changed here. The current patient's id, or null
     * when none is set, goes to the selector.
     */
    private fun onChangeSelectedProxyTapped() {
        Intent(this, EpicProxySelectorActivity::class.java).run {
            putExtras(
                bundleOf(
                    "mybsw_my_chart_screen_name" to MyChartScreenName.Billing.name,
                    "mybsw_selector_current_proxy_id" to EpicProxiesHelper.currentPatient?.patientId,
                    "EXTRA_IS_FROM_APP_LINK_LAUNCH" to isFromAppLink,
                    "EXTRA_RNN_COMPONENT_NAME" to rnnComponentName,
                    "EXTRA_RNN_COMPONENT_ID" to rnnComponentId,
                )
            )
            startActivity(this)
        }
        this.finish()
    }
}
