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

import epic.mychart.android.library.testresults.TestResultDetailActivity

/**
 * The [TestResultDetailActivity] with the MyBSW custom toolbar
 * injected into it. We handle tapping the back button and hide
 * the change selected proxy button.
 */
class BswMyChatTestResultDetailActivity: TestResultDetailActivity() {

    // region Private Properties
    private val rnnComponentName: String by lazy {
        // Falls back to an empty string when the extra is absent.
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: ""
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: ""
    }
    // endregion

    // region Override Methods
    override fun onCreate(saveInstanceState: Bundle?) {
        // super.onCreate must run first so the action bar exists before the custom view is set on
        // it.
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
            // The selection is reset to the first proxy only when there are two or more; with zero
            // or one it is left unchanged.
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }
    // endregion

    // region Private Methods
    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true)
        val title = this.getString(R.string.mybsw_mychart_test_results_toolbar_title)
        val actionBarData = MyCustomChartActionBarData(title, EpicProxiesHelper.hasProxies)
        this.supportActionBar?.customView = CustomMyChartActionBar(this.applicationContext, actionBarData)
    }

    private fun setCustomActionBarClickListeners()  {
        val backArrow: ImageButton? = this.findViewById(R.id.mychart_custom_action_bar_back_arrow)
        backArrow?.setOnClickListener {
            this.onBackPressed()
        }

        // This lookup is typed non-null, so the custom bar must contain this button or the
        // assignment throws.
        val changeProxy: ImageButton = this.findViewById(R.id.mychart_custom_action_bar_proxy_select_button)
        changeProxy.visibility = View.GONE
    }
    // endregion

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the options menu from being shown.
        return false
    }
}
