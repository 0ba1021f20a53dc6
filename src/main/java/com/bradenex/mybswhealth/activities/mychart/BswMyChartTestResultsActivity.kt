/*
 * Shows the test results list from the TestResults component API inside a ComponentActivity with a
 * custom action bar. onCreate sets up the bar, wires its back arrow and proxy selector button,
 * then places the fragment in the component frame. Choosing another proxy starts
 * EpicProxySelectorActivity with this screen's name, the current proxy id and the launch extras,
 * then finishes this activity. Back navigation signals componentDidAppear to React Native
 * navigation and resets the current proxy to the first one when several exist.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.ImageButton

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentTransaction

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.activities.proxy.EpicProxySelectorActivity
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.views.CustomMyChartActionBar
import com.bradenex.mybswhealth.views.MyCustomChartActionBarData
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.utilities.Session

class BswMyChartTestResultsActivity : ComponentActivity() {

    /**
     * False when the intent or the extra is missing. It is read only when forwarding to the proxy
     * selector.
     */
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false
    }

    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME").orEmpty()
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID").orEmpty()
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setCustomActionBar()
        setCustomActionBarClickListeners()
        addTestResultsListFragment()
    }

    private fun addTestResultsListFragment() {
        // Null when the TestResults component API is not registered, in which case the transaction
        // commits without replacing the frame.
        val testResultsFragment = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java
        )?.getTestResultsFragment(
            ContextProvider.get().getContext((Session.getServer()), (Session.getUser()), (Session.getCurrentPatient())),
            "TestResults"
        )
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (testResultsFragment != null) {
            fragmentTransaction.replace(
                R.id.wp_component_frame, testResultsFragment, "fragmentTag"
            )
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return false // prevents the default app bar from loading
    }

    private fun setCustomActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)
        // The second argument follows EpicProxiesHelper.hasProxies, read once when the bar is
        // built.
        val customActionBarData = MyCustomChartActionBarData(
            getString(R.string.mybsw_mychart_test_results_toolbar_title),
            EpicProxiesHelper.hasProxies
        )
        supportActionBar?.setCustomView(
            CustomMyChartActionBar(applicationContext, customActionBarData)
        )
    }

    private fun setCustomActionBarClickListeners() {
        findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow).setOnClickListener {
            onBackPressed()
        }
        // Looked up after setCustomActionBar has attached the custom view, because onCreate calls
        // the two in that order.
        findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button).setOnClickListener {
            onChangeSelectedProxyTapped()
        }
    }

    private fun onChangeSelectedProxyTapped() {
        // The screen name and the three launch extras travel with the request. The proxy id is
        // null when there is no current patient.
        val args = bundleOf(
            "mybsw_my_chart_screen_name" to MyChartScreenName.TestResults.name,
            "mybsw_selector_current_proxy_id" to EpicProxiesHelper.currentPatient?.patientId,
            "EXTRA_IS_FROM_APP_LINK_LAUNCH" to isFromAppLink,
            "EXTRA_RNN_COMPONENT_NAME" to rnnComponentName,
            "EXTRA_RNN_COMPONENT_ID" to rnnComponentId
        )
        val intent = Intent(this, EpicProxySelectorActivity::class.java).apply { putExtras(args) }
        startActivity(intent)
        // Finishing here bypasses onBackPressed, so on this path no componentDidAppear is emitted
        // and the current proxy is not reset.
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // With more than one proxy the current patient is set back to allProxies[0]. A single
        // proxy is left as it is.
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }
}
