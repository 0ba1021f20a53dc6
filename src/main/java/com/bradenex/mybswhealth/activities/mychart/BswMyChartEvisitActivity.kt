/*
 * Wraps the library's E-Visit web view with the app's action bar, which takes its title from
 * resources, shows no proxy button and hides its back arrow. Leaving the screen therefore relies
 * on the system back. onBackPressed runs the library's handling and emits componentDidAppear for
 * the React Native component named in the launch intent. When more than one proxy is known, it
 * also makes the first proxy current. onCreate also logs whether a current patient is set.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageButton

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.views.CustomMyChartActionBar
import com.bradenex.mybswhealth.views.MyCustomChartActionBarData

import epic.mychart.android.library.evisit.EVisitWebViewActivity

import timber.log.Timber

class BswMyChartEvisitActivity : EVisitWebViewActivity() {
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

        // The bar must be installed before the back arrow below is looked up.
        setCustomActionBar()

        // INVISIBLE hides the arrow but keeps its space in the bar layout. No click listener is
        // attached to it on this screen.
        findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow).visibility = View.INVISIBLE

        // This only logs; the screen keeps running even when no current patient is set.
        if (EpicProxiesHelper.currentPatient == null) {
            Timber.e("Current Patient should not be null on BswMyChartEvisitActivity")
        } else {
            val patientFullName = EpicProxiesHelper.currentPatient?.patientName ?: "<current patient is null>"
            Timber.d("EVisit - patientFullName = $patientFullName")
        }
    }

    /**
     * Returning false keeps the library's options menu from showing.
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
        // With one proxy or none, the current patient stays as it is; otherwise it becomes the
        // first entry in allProxies.
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true)

        val navTitle = getString(R.string.mybsw_mychart_evisits_toolbar_title)
        // The proxy flag is passed as false, so the bar is built without proxy support whatever
        // EpicProxiesHelper holds.
        val myCustomChartActionBarData = MyCustomChartActionBarData(navTitle, false)

        val actionBar =
            CustomMyChartActionBar(applicationContext, myCustomChartActionBarData)

        this.supportActionBar?.customView = actionBar
    }
}
