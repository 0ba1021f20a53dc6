/*
 * Shows the library letters screen under a custom action bar whose back and proxy buttons are
 * wired in onCreate, once the bar view is in place. Three values are read lazily from the launch
 * intent and forwarded to the proxy selector, which replaces this activity. These are the app-link
 * flag and the React Native component name and id. Going back notifies the navigation helper and,
 * when more than one proxy exists, resets the shared current patient to the first proxy.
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
import epic.mychart.android.library.letters.WebLettersActivity

class BswMyChartLettersActivity : WebLettersActivity() {

    /**
     * This is read once, on first use. A missing extra gives false, and the name and id below fall
     * back to an empty string.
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
        // This runs after setCustomActionBar so the button ids resolve inside the custom view.
        this.setCustomActionBar()
        this.setCustomActionBarClickListeners()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // This uses the component name and id from launch, which are empty strings if they were
        // not supplied.
        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // Close/reset MyChart
        if (EpicProxiesHelper.allProxies.count() > 1) {
            // For example, with four proxies and the last one selected, the first is made current.
            // With a single proxy, the selection is left as is.
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true);

        val customActionBarData = MyCustomChartActionBarData(
                this.getString(R.string.mybsw_mychart_letters_toolbar_title),
                EpicProxiesHelper.hasProxies)

        this.supportActionBar?.setCustomView(CustomMyChartActionBar(this.applicationContext, customActionBarData))
    }

    private fun setCustomActionBarClickListeners() {
        val backArrowButton = this.findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)
        // Because of the safe calls, a button that cannot be found is skipped rather than wired.
        backArrowButton?.setOnClickListener {
            this.onBackPressed()
        }

        val proxySelectButton = this.findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)
        proxySelectButton?.setOnClickListener {
            this.onChangeSelectedProxyTapped()
        }
    }

    private fun onChangeSelectedProxyTapped() {
        // The Letters screen name, the current patient id and the launch extras go to the
        // selector. This activity then finishes, so it is not returned to.
        val args = bundleOf(Pair("mybsw_my_chart_screen_name", MyChartScreenName.Letters.name),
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
        // Returning false hides the options menu.
        return false
    }
}
