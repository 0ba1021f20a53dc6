/*
 * Shows the patient's MyChart questionnaires in a web view fragment inside a ComponentActivity
 * with a custom action bar. onCreate sets up the custom bar and wires its back arrow. It then
 * builds a PatientContext from the Session's server, user and current patient and places the
 * fragment in the component frame. The screen title is the organization's custom string when one
 * is set, and otherwise a string resource. Leaving the screen signals componentDidAppear to React
 * Native navigation with the component name and id from the launch intent, and resets the current
 * proxy to the first one when several exist.
 */
package com.bradenex.mybswhealth.activities.mychart

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.navigation.ReactNativeNavigationHelper
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.views.CustomMyChartActionBar
import com.bradenex.mybswhealth.views.MyCustomChartActionBarData
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.questionnaires.QuestionnairesWebViewFragmentManager

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.utilities.Session

class BswMyChartQuestionnairesActivity : ComponentActivity() {

    private val isFromAppLink: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false) ?: false
    }

    /**
     * Read from the launch intent on first access. A missing extra becomes an empty string, and
     * that empty string is what back navigation passes on.
     */
    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME").orEmpty()
    }

    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID").orEmpty()
    }

    /**
     * Listeners are set after setCustomActionBar so the custom view is already attached when its
     * back arrow is looked up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomActionBar()
        setCustomActionBarClickListeners()
        addQuestionnairesFragment()
    }

    private fun addQuestionnairesFragment() {
        // Use fragmentTransaction to add the fragment.
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        // Get the context from the session.
        val patientContext: PatientContext? = ContextProvider.get().getContext(
            Session.getServer(),
            Session.getUser(),
            Session.getCurrentPatient()
        )

        // Check if patientContext isn't null and get its fragment.
        val activityFragment: Fragment? = patientContext?.let { getPatientQuestionnairesFragment(it, this) }

        // With no patient context or no fragment, the transaction still commits but the frame is
        // left unchanged.
        if (activityFragment != null) {
            fragmentTransaction.replace(R.id.wp_component_frame, activityFragment, "fragmentTag")
        }
        // Add a transition.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
    }

    private fun getPatientQuestionnairesFragment(patientContext: PatientContext, context: Context): Fragment? {
        val fragment = MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                patientContext,
                patientContext,
                "Questionnaires",
                null
            ),
            QuestionnairesWebViewFragmentManager(),
            getQuestionnairesActivityTitle(context),
            MyChartWebViewFragment.ButtonStyle.FINISH_LATER
        )
        // Alerts for the patient are invalidated only when a fragment was built. If no MyChartRef
        // component API is registered, the ?. call skips this.
        if (fragment != null) {
            ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )?.invalidateAlertsForPatient(context)
        }
        return fragment
    }

    private fun getQuestionnairesActivityTitle(androidContext: Context): String {
        // Reads the provider's current context, not the patientContext built in
        // addQuestionnairesFragment. A missing context or organization yields an empty string.
        val customStringValue = if (ContextProvider.get().context != null && ContextProvider.get().context!!.organization != null) {
            ContextProvider.get().context!!.organization!!.getCustomString(androidContext, IPEOrganization.OrganizationCustomString.Questionnaires)
        } else {
            ""
        }
        // Whitespace-only counts as unset, so a custom string of "  " falls back to the
        // wp_questionnaires_activity_title resource.
        return if (StringUtils.isNullOrWhiteSpace(customStringValue)) {
            androidContext.resources.getString(R.string.wp_questionnaires_activity_title)
        } else {
            customStringValue
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed and uses the name and id from the launch intent, which
        // are empty strings if those extras were absent.
        ReactNativeNavigationHelper.emitComponentDidAppear(rnnComponentName, rnnComponentId)

        // With three proxies the current patient becomes allProxies[0]. With one or none it is
        // left as it is.
        if (EpicProxiesHelper.allProxies.size > 1) {
            EpicProxiesHelper.currentPatient = EpicProxiesHelper.allProxies[0]
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return false // prevents the default app bar from loading
    }

    private fun setCustomActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)
        val customActionBarData = MyCustomChartActionBarData(
            "Questionnaires",
            false
        )
        supportActionBar?.setCustomView(
            CustomMyChartActionBar(applicationContext, customActionBarData)
        )
    }

    private fun setCustomActionBarClickListeners() {
        // The toolbar back arrow goes through onBackPressed, so it emits the same navigation event
        // and proxy reset as the system back.
        findViewById<ImageButton>(R.id.mychart_custom_action_bar_back_arrow).setOnClickListener {
            onBackPressed()
        }
    }
}
