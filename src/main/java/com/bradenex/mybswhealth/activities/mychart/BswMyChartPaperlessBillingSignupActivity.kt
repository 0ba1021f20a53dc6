/*
 * Wraps the library's paperless billing signup screen in a custom action bar where only the back
 * arrow is wired. The flag passed to the action bar is false. The component name and id from the
 * launching intent are read lazily. After the library's back handling, they are handed to
 * ReactNativeNavigationHelper, and the current patient is reset to the first proxy when more than
 * one exists.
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

import epic.mychart.android.library.billing.PaperlessSignupActivity

class BswMyChartPaperlessBillingSignupActivity: PaperlessSignupActivity() {
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false;
    }

    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: "";
    }

    /**
     * Falls back to an empty string when the extra is absent.
     */
    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: "";
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)

        setCustomActionBar()
        setCustomActionBarClickListeners()
    }

    /**
     * Follows the same sequence as the medications screen: library back handling first, then the
     * hand-off. With allProxies of size 2, entry 0 becomes current; with size 1 nothing changes.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // conditional reset of the current patient to patient at index 0
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = (EpicProxiesHelper.allProxies[0])
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Return false so the options menu isn't shown.
        return false
    }

    private fun setCustomActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)

        val toolbarTitle = getString(R.string.mybsw_mychart_paperless_billing_toolbar_title)
        // False in the second argument, as on the medications screen.
        val data = MyCustomChartActionBarData(toolbarTitle, false)

        if(null != supportActionBar) {
            supportActionBar!!.customView = CustomMyChartActionBar(applicationContext, data)
        }
    }

    /**
     * Only the back arrow gets a listener here; no proxy-selector path exists on this screen.
     */
    private fun setCustomActionBarClickListeners() {
        val backButton = findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)
        backButton.setOnClickListener {
            onBackPressed()
        }
    }
}
