/*
 * Lets the user pick which proxy patient a MyChart feature should open for, then starts that
 * feature and closes itself. The feature comes from the intent extra "mybsw_my_chart_screen_name",
 * parsed once into myChartScreenType. That one value picks the filter for the proxy list, the
 * toolbar title, icon and description, the reported screen name and which screen a tap launches.
 * onCreate inflates the layout, fills the list, styles the header and then wires the toolbar. A
 * tap stores the chosen patient in the shared EpicProxiesHelper.currentPatient before the next
 * screen starts, and sends along a React Native props map built from two other intent extras.
 */
package com.bradenex.mybswhealth.activities.proxy

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.activities.BaseActivity
import com.bradenex.mybswhealth.adapters.ProxyActivityListAdapter
import com.bradenex.mybswhealth.extensions.showAlertDialog
import com.bradenex.mybswhealth.extensions.startEpicEvisitLanding
import com.bradenex.mybswhealth.extensions.startMyChartAppointmentsActivity
import com.bradenex.mybswhealth.extensions.startMyChartBillingActivity
import com.bradenex.mybswhealth.extensions.startMyChartHealthReminders
import com.bradenex.mybswhealth.extensions.startMyChartHealthSummaryActivity
import com.bradenex.mybswhealth.extensions.startMyChartLettersActivity
import com.bradenex.mybswhealth.extensions.startMyChartMedicationsActivity
import com.bradenex.mybswhealth.extensions.startMyChartMessagesActivity
import com.bradenex.mybswhealth.extensions.startMyChartNewMessageActivity
import com.bradenex.mybswhealth.extensions.startMyChartQuestionnaire
import com.bradenex.mybswhealth.extensions.startMyChartTestResultsActivity
import com.bradenex.mybswhealth.extensions.startTrackMyHealthActivity
import com.bradenex.mybswhealth.logging.CustomScreenNameInstance
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.proxies.IProxyPatient
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import timber.log.Timber

class EpicProxySelectorActivity: BaseActivity(), CustomScreenNameInstance {
    /**
     * Only Questionnaire, NewMessage and EpicEvisit get a suffixed name. Every other type,
     * including Messages and Billing, reports the bare "EpicProxySelectorActivity". Reading this
     * property triggers the lazy parse of myChartScreenType, so a bad screen-name extra throws
     * here as well.
     */
    override val customScreenName: String get() {
       return when(this.myChartScreenType) {
            MyChartScreenName.Questionnaire -> "EpicProxySelectorActivity.Questionnaires"
            MyChartScreenName.NewMessage -> "EpicProxySelectorActivity.Send a Message"
            MyChartScreenName.EpicEvisit -> "EpicProxySelectorActivity.Epic E-Visit"
            else -> {
                "EpicProxySelectorActivity"
            }
        }
    }

    /**
     * Computed on first access and cached for the life of this instance, so a later change to
     * intent does not change it. In onCreate the first reader is setProxyRecyclerAdapter.
     */
    val myChartScreenType: MyChartScreenName by lazy {
        buildScreenName()
    }

    /**
     * Falls back to "" when the intent or the extra is missing. The value is still written into
     * the props map, so the launched screen receives an empty string rather than a missing key.
     */
    private val rnnComponentName: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_NAME") ?: ""
    }

    /**
     * Same fallback rule as rnnComponentName: a missing extra becomes "" and is passed on
     * unchanged in the props.
     */
    private val rnnComponentId: String by lazy {
        intent?.getStringExtra("EXTRA_RNN_COMPONENT_ID") ?: ""
    }

    /**
     * A missing extra becomes "Unknown". Enum valueOf needs an exact, case-sensitive constant name
     * and throws IllegalArgumentException otherwise. For example, "Messages" gives
     * MyChartScreenName.Messages, but "messages" throws on the first read of myChartScreenType.
     */
    private fun buildScreenName(): MyChartScreenName {
        val activityString = intent?.getStringExtra("mybsw_my_chart_screen_name") ?: "Unknown"
        // Checking treeCount skips building the log string when no Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d("EVisit:MyChartScreenName=$activityString")
        }
        return MyChartScreenName.valueOf(activityString)
    }

    /**
     * setContentView must run first, because every later step looks views up by id. The list is
     * built before styling, so a parse failure of the screen type surfaces while the adapter is
     * being set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_selector)
        setProxyRecyclerAdapter()
        styleMyChartActivity()
        setToolBar()
    }

    private fun setToolBar() {
        // The layout's toolbar becomes the action bar. Its back button only finishes this
        // activity, with no result set and currentPatient left as it was.
        setSupportActionBar(findViewById(R.id.mybsw_toolbar))
        val backButton = findViewById<ImageView>(R.id.toolbar_back_button)
        backButton.setOnClickListener { finish() }
    }

    /**
     * The list holds only the proxies that EpicProxiesHelper.proxiesWhoHaveAccess returns for the
     * current screen type. The current proxy id comes from an extra and is "" when absent. It is
     * handed to the adapter together with the list. Each row tap is routed through the lambda to
     * onEpicProxySelected.
     */
    private fun setProxyRecyclerAdapter(): RecyclerView {
        val recyclerView = findViewById<RecyclerView>(R.id.activity_proxy_selector_proxies_list)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        val currentProxyId = intent?.getStringExtra("mybsw_selector_current_proxy_id") ?: ""
        recyclerView.adapter = ProxyActivityListAdapter(
            EpicProxiesHelper.proxiesWhoHaveAccess(myChartScreenType),
            currentProxyId
        ) { proxyPatient: IProxyPatient ->
            onEpicProxySelected(proxyPatient)
        }
        return recyclerView
    }

    /**
     * Every launching branch follows the same order. First it assigns
     * EpicProxiesHelper.currentPatient, then it starts the target screen with the props, then it
     * calls finish() so this selector is removed from the back stack. Because currentPatient is
     * assigned before the start call, it already holds the chosen patient when the next screen is
     * created.
     */
    private fun onEpicProxySelected(proxyPatient: IProxyPatient) {
        // Built once per tap, before the branch is chosen. The fallback branch below does not use
        // it.
        val reactNativeProps = rebuildProps(rnnComponentName, rnnComponentId)
        when(myChartScreenType) {
            MyChartScreenName.NewMessage -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartNewMessageActivity(props = reactNativeProps)
                finish()
            }
            MyChartScreenName.Messages -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                // Messages, Questionnaire, HealthSummary, Medications, TestResults, Appointments,
                // TrackMyHealth, Billing and EpicEvisit pass isFromAppLink. NewMessage,
                // HealthReminders and Letters do not.
                this.startMyChartMessagesActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.Questionnaire -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartQuestionnaire(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.HealthSummary -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartHealthSummaryActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.Medications -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartMedicationsActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.TestResults -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartTestResultsActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.HealthReminders -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartHealthReminders(props = reactNativeProps)
                finish()
            }
            MyChartScreenName.Appointments -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartAppointmentsActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.Letters -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartLettersActivity(props = reactNativeProps)
                finish()
            }
            MyChartScreenName.TrackMyHealth -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startTrackMyHealthActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.Billing -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startMyChartBillingActivity(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            MyChartScreenName.EpicEvisit -> {
                EpicProxiesHelper.currentPatient = proxyPatient
                this.startEpicEvisitLanding(isFromAppLink = isFromAppLink, props = reactNativeProps)
                finish()
            }
            else -> {
                // This branch covers every type without a launch above. The selector stays open
                // and currentPatient is not changed.
                val title = getString(R.string.mybsw_proxy_selector_unknown_title)
                // Title and message are fixed resource strings, and the dialog does not name the
                // unmatched screen type.
                val messageString = getString(R.string.mybsw_proxy_selector_unknown_message)
                showAlertDialog(title, messageString)
            }
        }
    }

    /**
     * Every listed type sets the same three views: toolbar_title, the header icon and the
     * description text. Any other type only logs an error, so those views keep whatever the layout
     * defines. This must run after setContentView, because each styler calls findViewById.
     */
    private fun styleMyChartActivity() {
        when(myChartScreenType) {
            MyChartScreenName.NewMessage -> styleNewMessageActivity()
            MyChartScreenName.Messages -> styleMessagesActivity()
            MyChartScreenName.Questionnaire -> styleQuestionnaireActivity()
            MyChartScreenName.EpicEvisit -> styleEpicEvisitActivity()
            MyChartScreenName.HealthSummary -> styleHealthSummaryActivity()
            MyChartScreenName.Medications -> styleMedicationsActivity()
            MyChartScreenName.TestResults -> styleTestResultsActivity()
            MyChartScreenName.HealthReminders -> styleHealthRemindersActivity()
            MyChartScreenName.Appointments -> styleAppointmentsActivity()
            MyChartScreenName.Letters -> styleLettersActivity()
            MyChartScreenName.TrackMyHealth -> styleTrackMyHealthActivity()
            MyChartScreenName.Billing -> styleBillingActivity()
            else -> if (Timber.treeCount() > 0) { Timber.e("Unknown proxy selector screen") }
        }
    }


    /**
     * NewMessage shares ic_proxy_messages_icon with Messages, but uses its own title and
     * description strings.
     */
    private fun styleNewMessageActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_new_message_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_messages_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_new_message_description)
    }

    /**
     * Questionnaire is one of the three types whose customScreenName also carries a suffix.
     */
    private fun styleQuestionnaireActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_questionnaire_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_questionnaire_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_questionnaire_description)
    }

    /**
     * EpicEvisit is styled here, and its launch goes to startEpicEvisitLanding rather than a
     * MyChart-prefixed starter.
     */
    private fun styleEpicEvisitActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_evisit_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_e_visit_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_evisit_description)
    }

    /**
     * Same icon as styleNewMessageActivity; only the two strings tell the screens apart.
     */
    private fun styleMessagesActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_messages_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_messages_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_messages_description)
    }

    /**
     * Each styler repeats the findViewById lookups. A layout without one of these ids would fail
     * at the first call on that view.
     */
    private fun styleHealthSummaryActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_health_summary_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_health_summary_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_health_summary_description)
    }

    private fun styleMedicationsActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_medications_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_medications_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_medications_description)
    }

    /**
     * Follows the same three-view pattern as the other stylers, with test-results strings and
     * icon.
     */
    private fun styleTestResultsActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_test_results_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_test_results_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_test_results_description)
    }


    private fun styleHealthRemindersActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_todos_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_to_dos_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_todos_description)
    }

    /**
     * Appointments uses ic_proxy_schedule_appointment_icon, which styleTrackMyHealthActivity
     * reuses.
     */
    private fun styleAppointmentsActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_appointments_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_schedule_appointment_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_appointments_description)
    }

    /**
     * Letters, like NewMessage and HealthReminders, launches without isFromAppLink.
     */
    private fun styleLettersActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_letters_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_letters_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_letters_description)
    }

    /**
     * TrackMyHealth has its own strings but borrows the appointments icon.
     */
    private fun styleTrackMyHealthActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_trackmyhealth_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_schedule_appointment_icon)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_trackmyhealth_description)
    }

    /**
     * Billing's drawable is ic_proxy_billing, which has no "_icon" suffix, unlike the others.
     */
    private fun styleBillingActivity() {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.mybsw_proxy_selector_billing_title)

        val icon = findViewById<ImageView>(R.id.activity_proxy_selector_icon)
        icon.setImageResource(R.drawable.ic_proxy_billing)

        val description = findViewById<TextView>(R.id.activity_proxy_selector_description)
        description.text = getString(R.string.mybsw_proxy_selector_billing_description)
    }

    /**
     * The parameters shadow the same-named lazy properties, which are what onEpicProxySelected
     * passes in. A new map is created on each call, so every launch gets its own instance. The
     * return type is nullable, but the code always returns the map it just created, holding
     * exactly the two keys "rnnComponentName" and "rnnComponentId".
     */
    private fun rebuildProps(rnnComponentName: String, rnnComponentId: String) : ReadableMap? {
        val props = Arguments.createMap()
        props.putString("rnnComponentName", rnnComponentName)
        props.putString("rnnComponentId", rnnComponentId)
        return props
    }
}
