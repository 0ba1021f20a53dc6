/*
 * Shows the appointment list inside the MyChart component screen under a custom action bar, and
 * sends proxy changes through a separate selector screen. onCreate installs the action bar view,
 * then wires its back and proxy buttons, then places the appointment list fragment. Launch extras
 * are read lazily and passed on unchanged when the user switches proxy. Going back notifies the
 * React Native navigation helper and, when several proxies exist, sets the shared current patient
 * back to the first proxy.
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
import epic.mychart.android.library.components.ComponentActivity

class BswMyChartGenericActivity : ComponentActivity() {

    /**
     * Read from the launch intent once, on first access. A missing intent or extra gives false
     * here, and an empty string for the two fields below.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom view must be set before the click listeners are wired, because the buttons
        // are found by id inside that view.
        this.setCustomActionBar()
        this.setCustomActionBarClickListeners()
        this.addAppointmentListFragment()
    }

    private fun addAppointmentListFragment() {
        val fragTransaction = this.supportFragmentManager.beginTransaction()
        val appointmentFragment = MyBswAppointmentListFragment()
        // This uses replace rather than add, so a recreated activity does not stack a second list
        // in the same container.
        fragTransaction.replace(R.id.wp_component_frame, appointmentFragment, "fragmentTag")
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragTransaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // This reports the name and id received at launch, or empty strings if none were passed.
        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // Close/reset MyChart
        if (EpicProxiesHelper.allProxies.count() > 1) {
            // For example, with three proxies and the third one selected, the first proxy becomes
            // current again. With one proxy or none, nothing is changed.
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the options menu from being shown.
        return false
    }

    private fun setCustomActionBar() {
        this.supportActionBar?.setDisplayShowCustomEnabled(true);

        val customActionBarData = MyCustomChartActionBarData(
                this.getString(R.string.mybsw_mychart_appointments_toolbar_title),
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
        // The selector receives the Appointments screen name, the current patient id (which may be
        // null) and the launch extras. Finishing afterwards takes this screen off the back stack.
        val args = bundleOf(Pair("mybsw_my_chart_screen_name", MyChartScreenName.Appointments.name),
                Pair("mybsw_selector_current_proxy_id", EpicProxiesHelper.currentPatient?.patientId),
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", this.isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", this.rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", this.rnnComponentId))

        val intent = Intent(this, EpicProxySelectorActivity::class.java)
        intent.putExtras(args)

        startActivity(intent)
        this.finish()
    }
}
