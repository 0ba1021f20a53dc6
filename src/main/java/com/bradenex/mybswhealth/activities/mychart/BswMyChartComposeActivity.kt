/*
 * Extends the library's message compose screen: the action bar's patient photo becomes a back
 * arrow, the preferences menu item is removed, and a banner is added to the compose layout. Back
 * presses from the device or the arrow first run the library's back handling. They then emit
 * componentDidAppear with the component name and id from the launch intent, and if more than one
 * proxy exists they make the first proxy current. Unlike the web screens in this package, the
 * library's options menu stays, minus preferences.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.extensions.inflate
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper

import epic.mychart.android.library.messages.ComposeActivity

class BswMyChartComposeActivity : ComposeActivity() {
    /**
     * Read lazily from the launch intent. It falls back to false or an empty string when the
     * intent or the extra is missing.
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

        convertPatientPhotoToBackArrow()
        addBannerView()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ReactNativeNavigationHelper.emitComponentDidAppear(
            rnnComponentName,
            rnnComponentId
        )
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    private fun convertPatientPhotoToBackArrow() {
        // The ?.run skips every change when the layout has no such icon view, leaving the
        // library's default icon behaviour.
        findViewById<ImageView>(R.id.wp_actionbar_icon)?.run {
            setImageResource(R.drawable.ic_white_left_arrow)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Tapping the arrow goes through onBackPressed, so it sends the event and does the
            // proxy reset.
            setOnClickListener { onBackPressed() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The super call builds the menu first; removing the item before that would find nothing
        // to remove.
        val result = super.onCreateOptionsMenu(menu)
        removeMyChartPreferencesMenuOption(menu)
        return result
    }

    private fun removeMyChartPreferencesMenuOption(menu: Menu?) {
        menu?.removeItem(R.id.Menu_Preferences)
    }

    private fun addBannerView() {
        val composeParent = findViewById<View>(R.id.Compose_Parent)
        // If Compose_Parent is missing or is not a ViewGroup, both safe casts give null and no
        // banner is added.
        val banner = (composeParent as? ViewGroup)?.inflate(R.layout.activity_mychart_compose_banner)
        (composeParent as? ViewGroup)?.addView(banner)
    }
}
