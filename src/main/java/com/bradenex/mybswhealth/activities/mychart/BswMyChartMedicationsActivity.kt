/*
 * Wraps the library's medications screen in a custom action bar whose back arrow and proxy-select
 * button drive navigation. Three values from the launching intent are read lazily: the app-link
 * flag, the component name and the component id. All three are passed unchanged to the proxy
 * selector when the proxy button is tapped. After a back press, the name and id go to
 * ReactNativeNavigationHelper, and the shared current patient may be reset to the first proxy.
 * onCreate installs the action bar before it attaches the click listeners.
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

import epic.mychart.android.library.medications.MedicationsActivity

class BswMyChartMedicationsActivity: MedicationsActivity() {
    /**
     * Read once on first use; falls back to false when the intent or the extra is missing.
     */
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false;
    }

    /**
     * Falls back to an empty string when absent; it is used both in the proxy-selector extras and
     * after a back press.
     */
    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: "";
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: "";
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)

        setCustomActionBar()
        setCustomActionBarClickListeners()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Return false so the options menu isn't shown;
        // the custom action bar provides the proxy selector.
        return false
    }

    private fun setCustomActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)

        val toolbarTitle = getString(R.string.mybsw_mychart_medications_toolbar_title)
        // The second argument is false here, while the Messages screen passes
        // EpicProxiesHelper.hasProxies in the same position.
        val data = MyCustomChartActionBarData(toolbarTitle, false)

        if(null != supportActionBar) {
            supportActionBar!!.customView = CustomMyChartActionBar(applicationContext, data)
        }
    }

    private fun setCustomActionBarClickListeners() {
        val backButton = findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)
        backButton.setOnClickListener {
            onBackPressed()
        }

        val proxySelectorButton =  findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)
        proxySelectorButton.setOnClickListener {
            onChangeSelectedProxyTapped()
        }
    }

    /**
     * Builds the selector's extras from the Medications enum name and the current patient's id,
     * which is null when no patient is current. The three launch values are copied through
     * unchanged. This activity stays open underneath the selector because it does not call
     * finish().
     */
    private fun onChangeSelectedProxyTapped() {
        val bundle = bundleOf(
            "mybsw_my_chart_screen_name" to MyChartScreenName.Medications.name,
            "mybsw_selector_current_proxy_id" to EpicProxiesHelper.currentPatient?.patientId,
            "EXTRA_IS_FROM_APP_LINK_LAUNCH" to isFromAppLink,
            "EXTRA_RNN_COMPONENT_NAME" to rnnComponentName,
            "EXTRA_RNN_COMPONENT_ID" to rnnComponentId
        )

        val intent = Intent(this, EpicProxySelectorActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * The library's back handling runs first, and only then are the name and id handed on.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // conditional reset of the current patient to patient at index 0
        if (EpicProxiesHelper.allProxies.size > 1) {
            // If allProxies has size 2 and entry 1 is selected, the selection returns to entry 0;
            // with size 1 or 0 the selection is left as it was.
            EpicProxiesHelper.currentPatient = (EpicProxiesHelper.allProxies[0])
        }
    }
}
