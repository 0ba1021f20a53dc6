/*
 * Wraps the library's messages screen in a custom action bar and ties the proxy-select button to
 * the fragment back stack. A listener registered in onCreate hides the button while any back-stack
 * entry exists and shows it again when the stack empties. The listener acts only when
 * EpicProxiesHelper.hasProxies is true. A back press that pops a fragment stops there. Only a back
 * press with an empty stack hands the component name and id to ReactNativeNavigationHelper and
 * resets the current patient. A message-detail launch hides the proxy button outright, and
 * choosing a proxy finishes this activity after it starts the selector.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageButton

import androidx.core.os.bundleOf

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.activities.proxy.EpicProxySelectorActivity
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.views.CustomMyChartActionBar
import com.bradenex.mybswhealth.views.MyCustomChartActionBarData

import epic.mychart.android.library.messages.MessagesActivity

class BswMyChartMessagesActivity : MessagesActivity() {
    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false;
    }

    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: "";
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: "";
    }

    /**
     * True when the launch intent carries the message-detail extra; in that case the proxy button
     * is hidden and gets no click listener.
     */
    private val isMessageDetail: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_MESSAGE_DETAIL", false) ?: false;
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)

        // The proxy selection button is hidden while a tab category is showing,
        // which is the case when there is at least one entry on the back stack.
        supportFragmentManager.addOnBackStackChangedListener {
            handleProxySelectorButtonVisibility()
        }

        setCustomActionBar()
        setCustomActionBarClickListeners()
    }

    /**
     * Returns early without proxies, so the button's visibility is left as the action bar set it.
     */
    private fun handleProxySelectorButtonVisibility() {
        if (!EpicProxiesHelper.hasProxies) {
            return
        }

        // For example, one entry on the stack makes the button GONE, and popping back to zero
        // entries makes it VISIBLE again.
        if (supportFragmentManager.backStackEntryCount >= 1) {
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)?.apply {
                this.visibility = View.GONE
            }
        } else {
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)?.apply {
                this.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // The count is read before super, because super may pop the entry. With a count of 1 this
        // is true, super pops the fragment, and the method returns without notifying or resetting.
        val isPoppingFragment = supportFragmentManager.backStackEntryCount > 0
        super.onBackPressed()
        if (isPoppingFragment) {
            return
        }

        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // conditional reset of the current patient to patient at index 0
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = (EpicProxiesHelper.allProxies[0])
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Return false so the options menu isn't shown;
        // the custom action bar provides the proxy selector.
        return false
    }

    private fun setCustomActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)

        val toolbarTitle = getString(R.string.mybsw_mychart_messages_toolbar_title)
        // Passes hasProxies where the medications and paperless screens pass false.
        val data = MyCustomChartActionBarData(toolbarTitle, EpicProxiesHelper.hasProxies)

        if(null != supportActionBar) {
            supportActionBar!!.customView = CustomMyChartActionBar(applicationContext, data)
        }
    }

    private fun setCustomActionBarClickListeners() {
        // The safe call skips wiring when the back-arrow id isn't found.
        findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        if (isMessageDetail) {
            // if we landed on message detail, don't show the proxy select button
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button)
                .apply { this.visibility = View.GONE }
        } else {
            findViewById<ImageButton>(R.id.mychart_custom_action_bar_proxy_select_button).apply {
                setOnClickListener {
                    onChangeSelectedProxyTapped()
                }
            }
        }
    }

    /**
     * Sends the same extras as the medications screen, but with the Messages screen name.
     */
    private fun onChangeSelectedProxyTapped() {
        val bundle = bundleOf(
            "mybsw_my_chart_screen_name" to MyChartScreenName.Messages.name,
            "mybsw_selector_current_proxy_id" to EpicProxiesHelper.currentPatient?.patientId,
            "EXTRA_IS_FROM_APP_LINK_LAUNCH" to isFromAppLink,
            "EXTRA_RNN_COMPONENT_NAME" to rnnComponentName,
            "EXTRA_RNN_COMPONENT_ID" to rnnComponentId
        )

        val intent = Intent(this, EpicProxySelectorActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

        // Finish this activity so a later visit to this screen starts fresh.
        finish()
    }
}
