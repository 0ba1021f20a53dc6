/*
 * Hosts the library's custom web mode jump screen under the app's action bar. The bar's title
 * comes from the launch intent and it has no proxy button. onCreate installs the bar and then
 * wires its back arrow to onBackPressed. That method runs the library's back handling and emits
 * componentDidAppear for the React Native component named in the intent. With more than one proxy,
 * it also makes the first proxy current.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.os.Bundle
import android.view.Menu
import android.widget.ImageButton

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.views.CustomMyChartActionBar
import com.bradenex.mybswhealth.views.MyCustomChartActionBarData

import epic.mychart.android.library.springboard.CustomWebModeJumpActivity

class BswMyChartCustomWebModeJumpActivity : CustomWebModeJumpActivity() {
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false
    }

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
     * Returning false hides the library's options menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ReactNativeNavigationHelper.emitComponentDidAppear(
            rnnComponentName,
            rnnComponentId
        )
        // With two or more proxies, the first entry in allProxies becomes the current patient;
        // otherwise the current patient is kept.
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true)

        // Without the "navigation_title" extra, the bar gets an empty title.
        val navTitle = intent?.getStringExtra("navigation_title") ?: ""
        // This is fixed to false, so unlike billing this screen does not consult
        // EpicProxiesHelper.hasProxies.
        val hasProxies = false
        val myCustomChartActionBarData = MyCustomChartActionBarData(navTitle, hasProxies)

        val actionBar =
            CustomMyChartActionBar(applicationContext, myCustomChartActionBarData)

        this.supportActionBar?.customView = actionBar
    }

    /**
     * Only the back arrow is wired, since this screen has no proxy selector handler.
     */
    private fun setCustomActionBarClickListeners() {
        val backArrow = findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)
        backArrow.setOnClickListener {
            onBackPressed()
        }
    }
}
