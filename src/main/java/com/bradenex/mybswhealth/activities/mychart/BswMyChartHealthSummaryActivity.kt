/*
 * Shows the library health summary under a custom action bar with a back button and a proxy
 * selector button, both wired after the bar's view is installed in onCreate. The app-link flag and
 * the React Native component name and id come from the launch intent. They are handed on to the
 * proxy selector when the user switches patient. Going back reports to the navigation helper and
 * returns the shared current patient to the first proxy when more than one exists.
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
import epic.mychart.android.library.healthsummary.HealthSummaryActivity

class BswMyChartHealthSummaryActivity : HealthSummaryActivity() {

    /**
     * This is resolved lazily from the intent extras. It is false when absent, and the two strings
     * below default to empty.
     */
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false
    }
    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: ""
    }
    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: ""
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // The action bar's custom view has to exist before setCustomActionBarClickListeners can
        // find its buttons.
        this.setCustomActionBar()
        this.setCustomActionBarClickListeners()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // This is called after the superclass handling, using the values captured at launch.
        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // Close/reset MyChart
        if (EpicProxiesHelper.allProxies.count() > 1) {
            // This only applies with two or more proxies. For example, if the second of two
            // proxies is selected, the first becomes current again.
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true);

        val customActionBarData = MyCustomChartActionBarData(
                this.getString(R.string.mybsw_mychart_health_summary_toolbar_title),
                EpicProxiesHelper.hasProxies)

        this.supportActionBar?.setCustomView(CustomMyChartActionBar(this.applicationContext, customActionBarData))
    }

    private fun setCustomActionBarClickListeners() {
        val backArrowButton = this.findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)
        backArrowButton.setOnClickListener {
            this.onBackPressed()
        }

        val proxySelectButton = this.findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)
        proxySelectButton.setOnClickListener {
            this.onChangeSelectedProxyTapped()
        }
    }

    private fun onChangeSelectedProxyTapped() {
        // The HealthSummary screen name tells the selector which screen was open. finish() ensures
        // this activity does not remain underneath the selector.
        val args = bundleOf(Pair("mybsw_my_chart_screen_name", MyChartScreenName.HealthSummary.name),
                Pair("mybsw_selector_current_proxy_id", EpicProxiesHelper.currentPatient?.patientId),
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", this.isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", this.rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", this.rnnComponentId))

        val intent = Intent(this, EpicProxySelectorActivity::class.java)
        intent.putExtras(args)

        startActivity(intent)
        this.finish()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Returning false suppresses the options menu.
        return false
    }
}
