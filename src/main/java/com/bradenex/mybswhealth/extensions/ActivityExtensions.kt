/*
 * Extension functions on Activity that open the screens of the WPAPI health-record library and
 * show the app's alert dialogs. Most start functions follow one path. They return early when the
 * activity is null, destroyed or finishing, and read rnnComponentName and rnnComponentId from an
 * optional ReadableMap. They then ask the library's matching access check and either start a
 * screen activity with those values as extras or show a non-cancelable alert. A few start
 * functions get a ready-made intent from the library instead, and the e-visit proxy path decides
 * by the number of people on the account. sendBswTrace records a screen-load trace plus Timber and
 * Crashlytics breadcrumbs and is also used when a dialog cannot be shown.
 */
package com.bradenex.mybswhealth.extensions

import android.app.Activity
import android.content.Intent
import android.webkit.CookieManager
import androidx.core.os.bundleOf
import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.activities.mychart.BswMyChartBillingActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartComposeActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartCustomWebModeJumpActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartEvisitActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartGenericActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartHealthSummaryActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartLettersActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartMedicationsActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartMessagesActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartQuestionnairesActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartTestResultsActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartTrackMyHealthActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChatTestResultDetailActivity
import com.bradenex.mybswhealth.activities.proxy.EpicProxySelectorActivity
import com.bradenex.mybswhealth.api.BswApiModule
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.api.authentication.services.twistleService.IMyTwistleService
import com.bradenex.mybswhealth.api.authentication.services.twistleService.MyTwistleService
import com.bradenex.mybswhealth.configuration.RemoteConfigManager
import com.bradenex.mybswhealth.logging.bswtracer.BSWTrace
import com.bradenex.mybswhealth.logging.bswtracer.BSWTraceType
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.bradenex.mybswhealth.logging.bswtracer.send
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.views.MyBswAlertDialog
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import epic.mychart.android.library.api.appointments.WPAPIAppointments
import epic.mychart.android.library.api.billing.WPAPIBilling
import epic.mychart.android.library.api.evisit.WPAPIEVisit
import epic.mychart.android.library.api.general.WPAccessResult
import epic.mychart.android.library.api.healthsummary.WPAPIHealthSummary
import epic.mychart.android.library.api.letters.WPAPILetters
import epic.mychart.android.library.api.medications.WPAPIMedications
import epic.mychart.android.library.api.messages.WPAPIMessages
import epic.mychart.android.library.api.questionnaires.WPAPIQuestionnaires
import epic.mychart.android.library.api.shared.WPAPIPersonManager
import epic.mychart.android.library.api.springboard.WPAPIHomepage
import epic.mychart.android.library.api.testresults.WPAPITestResults
import epic.mychart.android.library.api.trackmyhealth.WPAPITrackMyHealth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import timber.log.Timber

/**
 * File-level service built once, when this file's top-level properties are first initialized, from
 * a new BswApiModule's twistleMyBswHealthApi(); one instance is shared by every caller in the
 * process.
 */
private val myTwistleService: IMyTwistleService = MyTwistleService(
    BswApiModule().twistleMyBswHealthApi()
)
/**
 * IO-dispatcher scope with a SupervisorJob, so a failing child coroutine does not cancel its
 * siblings or the scope itself.
 */
private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

/**
 * Declared on a nullable receiver so it can be read on a null reference: null, destroyed or
 * finishing each count as dead, e.g. a live activity that has called finish() is dead.
 */
val Activity?.isDead: Boolean
    get() = (this == null || this.isDestroyed || this.isFinishing)

/**
 * Exact negation of isDead, so it is true only for a non-null activity that is neither destroyed
 * nor finishing.
 */
val Activity?.isValid: Boolean
    get() = !isDead

/**
 * Single-button alert; the default button text is resolved from the receiver's own resources at
 * call time, so it follows the activity's current locale.
 */
fun Activity.showAlertDialog(
    title: String,
    message: String,
    okayButtonText: String = getString(R.string.mybsw_default_okay_button_text)
) {
    // Only the finishing flag is checked here; when the activity is finishing the call does
    // nothing and logs nothing.
    if (!isFinishing) {
        MyBswAlertDialog(this).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            // The neutral button is given a listener that runs no code of its own, so tapping it
            // triggers no extra app action.
            setNeutralButtonListener {}
            setNeutralButtonText(okayButtonText)
        }.show()
    }
}

/**
 * Two-button alert whose callbacks are run by the dialog's positive and negative buttons. Because
 * it is not cancelable, the user can leave it only through one of those two buttons.
 */
fun Activity.showAlertDialog(
    title: String,
    message: String,
    okayButtonText: String,
    onOkayClick: () -> Unit,
    negativeButtonText: String,
    onNegativeButtonClick: () -> Unit
) {
    // Uses isValid rather than isFinishing, so a destroyed activity is also refused instead of
    // getting a dialog attached to it.
    if (this.isValid) {

        MyBswAlertDialog(this).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButtonListener(onOkayClick)
            setPositiveButtonText(okayButtonText)
            setNegativeButtonListener(onNegativeButtonClick)
            setNegativeButtonText(negativeButtonText)
            setCancelable(false)
        }.show()
    } else {
        // When no dialog can be shown, the fixed text is sent as the screen name of a trace,
        // leaving a breadcrumb rather than failing silently.
        sendBswTrace("ALert dialog :: activity is dead")
    }
}

/**
 * Entry point for the test results list; props carries the calling component's name and id, and
 * isFromAppLink marks a launch from an app link.
 */
fun Activity.startMyChartTestResultsActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    // Returning before any library call means a dead or null activity neither starts a screen nor
    // shows a dialog.
    if (isDead) return

    // A null props gives a null map, so both values below are null; a missing key also yields
    // null, and a non-string value is stored as its toString() text.
    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    // Only ACCESS_ALLOWED opens the screen; every other WPAccessResult value ends in the denial
    // dialog.
    if (WPAPITestResults.accessResultForTestResultsList() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartTestResultsActivity::class.java)
        // Three extras: the app-link flag plus both component values, which may be null because
        // bundleOf stores null entries as they are.
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        // Uses the single-button overload, which also checks isFinishing before showing.
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_test_results_access_denied_title),
            message = getString(R.string.mybsw_mychart_test_results_access_denied_message)
        )
    }
}

/**
 * Same flow as startMyChartTestResultsActivity, gated by billing-account-list access and opening
 * BswMyChartBillingActivity.
 */
fun Activity.startMyChartBillingActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIBilling.accessResultForBillingAccountList() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartBillingActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_billing_access_denied_title),
            message = getString(R.string.mybsw_mychart_billing_access_denied_message)
        )
    }
}

/**
 * Same flow, gated by message-list access and opening BswMyChartMessagesActivity with no message
 * id extra.
 */
fun Activity.startMyChartMessagesActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIMessages.accessResultForMessageList() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartMessagesActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_messages_access_denied_title),
            message = getString(R.string.mybsw_mychart_messages_access_denied_message)
        )
    }
}

/**
 * Same flow, gated by compose-message access and opening BswMyChartComposeActivity.
 */
fun Activity.startMyChartNewMessageActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIMessages.accessResultForComposeMessage() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartComposeActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_compose_message_access_denied_title),
            message = getString(R.string.mybsw_mychart_compose_message_access_denied_message)
        )
    }
}

/**
 * Same flow, gated by health-summary access and opening BswMyChartHealthSummaryActivity.
 */
fun Activity.startMyChartHealthSummaryActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIHealthSummary.accessResultForHealthSummary() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartHealthSummaryActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_health_summary_access_denied_title),
            message = getString(R.string.mybsw_mychart_health_summary_access_denied_message)
        )
    }
}

/**
 * Same flow, gated by medications access and opening BswMyChartMedicationsActivity.
 */
fun Activity.startMyChartMedicationsActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIMedications.accessResultForMedications() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartMedicationsActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_medications_access_denied_title),
            message = getString(R.string.mybsw_mychart_medications_access_denied_message)
        )
    }
}

/**
 * E-visit landing; props is read only after access is granted, and the denial text comes from
 * remote configuration rather than string resources.
 */
fun Activity.startEpicEvisitLanding(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    Timber.d("Activity.startEpicEvisitLanding")

    // Allowed access opens BswMyChartEvisitActivity with the same three extras as the other
    // screens.
    if (WPAPIEVisit.accessResultForEvisit() == WPAccessResult.ACCESS_ALLOWED) {
        Timber.d("EVisit: start BswMyChartEvisitActivity; isFromAppLink=$isFromAppLink")

        val map = props?.toHashMap()
        val rnnComponentName = map?.get("rnnComponentName")?.toString()
        val rnnComponentId = map?.get("rnnComponentId")?.toString()

        val intent = Intent(this, BswMyChartEvisitActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        Timber.e("Don't have access to view epic eVisits")
        // Every "{0}" in the configured eligibility error is replaced by the support number, e.g.
        // "Call {0} for help" with number N becomes "Call N for help"; text without "{0}" is shown
        // unchanged.
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_evisits_access_denied_title),
            message = RemoteConfigManager.configurationData.eVisitEligibilityError.replace(
                oldValue = "{0}",
                newValue = RemoteConfigManager.configurationData.supportContactNumber
            )
        )
    }
}

/**
 * E-visit entry that goes through person selection; it does not call an access check and decides
 * only by how many people are listed.
 */
fun Activity.startEpicEvisitProxy(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    Timber.d("Activity.startEpicEvisitProxy")
    // Null entries are dropped before counting, e.g. a list of [A, null, B] counts as 2.
    val numSubjects = WPAPIPersonManager.getPersonList().filterNotNull().size
    Timber.d("Start Epic EVisit with numSubjects= $numSubjects")

    // More than one person opens the selector; a count of 0 or 1 shows the eligibility error
    // instead.
    if (numSubjects > 1) {
        Timber.d("EVisit: NumSubjects > 1; start EpicProxySelectorActivity with screenName MyChartScreenName.EpicEvisit")

        val map = props?.toHashMap()
        val rnnComponentName = map?.get("rnnComponentName")?.toString()
        val rnnComponentId = map?.get("rnnComponentId")?.toString()

        // The selector receives the EpicEvisit screen name under "mybsw_my_chart_screen_name",
        // which tells it which screen to continue to, alongside the usual three extras.
        val intent = Intent(this, EpicProxySelectorActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("mybsw_my_chart_screen_name", MyChartScreenName.EpicEvisit.name),
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        // Same eligibility text as the landing denial, with "{0}" replaced by the support number.
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_evisits_access_denied_title),
            message = RemoteConfigManager.configurationData.eVisitEligibilityError.replace(
                oldValue = "{0}",
                newValue = RemoteConfigManager.configurationData.supportContactNumber
            )
        )
    }
}

/**
 * Questionnaire landing: same flow, gated by questionnaire access and opening
 * BswMyChartQuestionnairesActivity.
 */
fun Activity.startMyChartQuestionnaireLanding(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIQuestionnaires.accessResultForQuestionnaires() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartQuestionnairesActivity::class.java)

        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_questionnaires_access_denied_title),
            message = getString(R.string.mybsw_mychart_questionnaires_access_denied_message)
        )
    }
}

/**
 * Opens one message. It goes to the same activity as the message list, and the message id extra
 * selects which message to show.
 */
fun Activity.startMyChartMessagesDetailActivity(isFromMessageDetail: Boolean, messageId: String, props: ReadableMap?) {

    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIMessages.accessResultForMessageDetails() == WPAccessResult.ACCESS_ALLOWED) {
        // Unlike the list launch, the flag travels under EXTRA_IS_FROM_APP_LINK_MESSAGE_DETAIL and
        // the id under the ".messages.MessageService#KEY_MESSAGE_ID" key.
        val extras = bundleOf(
            Pair(".messages.MessageService#KEY_MESSAGE_ID", messageId),
            Pair("EXTRA_IS_FROM_APP_LINK_MESSAGE_DETAIL", isFromMessageDetail),
            Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
            Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
        )
        val intent = Intent(this, BswMyChartMessagesActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_messages_access_denied_title),
            message = getString(R.string.mybsw_mychart_messages_access_denied_message)
        )
    }
}

/**
 * Appointments list, gated by appointments-list access and opening BswMyChartGenericActivity; it
 * is also the fallback target of the e-check-in launch.
 */
fun Activity.startMyChartAppointmentsActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIAppointments.accessResultForAppointmentsList() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartGenericActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_appointments_access_denied_title),
            message = getString(R.string.mybsw_mychart_appointments_access_denied_message)
        )
    }
}

/**
 * Starts e-check-in for the appointment stored on the current user, or falls back to the
 * appointments list or a denial alert.
 */
fun Activity.startMyChartECheckInActivity(props: ReadableMap?) {

    props?.toHashMap()

    // Only the allowed branch returns early; any other access result falls through to the denial
    // dialog at the end.
    if (WPAPIAppointments.accessResultForECheckIn() == WPAccessResult.ACCESS_ALLOWED) {
        // Both values come from UserManager.currentUser; externalId takes part only in the
        // emptiness check below, and the intent is built from csnId alone.
        val externalId = UserManager.currentUser.externalIdOfSelectedPatientCheckingIn
        val csnId = UserManager.currentUser.csnIdOfSelectedAppointment

        // Without a selected patient and appointment, fall back to the appointments list
        if (externalId.isNullOrEmpty() || csnId.isNullOrEmpty()) {
            // The fallback passes props on but keeps isFromAppLink at its default of false.
            startMyChartAppointmentsActivity(props = props)
            return
        }

        // All web cookies are cleared with no completion callback and then flushed before the
        // check-in intent is built, so the web content it opens next finds an empty cookie store
        // once the removal completes.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        // The library intent is cloned, and the started intent is that copy rather than the
        // instance the library returned.
        val eCheckInIntent =
            WPAPIAppointments.makeECheckInIntent(applicationContext, csnId, false).clone() as Intent

        startActivity(eCheckInIntent)
        return
    }

    // Reached only when e-check-in access is not ACCESS_ALLOWED.
    showAlertDialog(
        title = getString(R.string.mybsw_mychart_echeckin_access_denied_title),
        message = getString(R.string.mybsw_mychart_echeckin_access_denied_message)
    )
}

/**
 * Same behavior as startMyChartQuestionnaireLanding, except that isFromAppLink and props have no
 * defaults and must be passed.
 */
fun Activity.startMyChartQuestionnaire(isFromAppLink: Boolean, props: ReadableMap?) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPIQuestionnaires.accessResultForQuestionnaires() == WPAccessResult.ACCESS_ALLOWED) {
        val intent = Intent(this, BswMyChartQuestionnairesActivity::class.java)

        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_questionnaires_access_denied_title),
            message = getString(R.string.mybsw_mychart_questionnaires_access_denied_message)
        )
    }
}

/**
 * When testResultId is left at its default, an empty string is sent under "id".
 */
fun Activity.startMyChartTestResultDetailActivity(isFromAppLink: Boolean = false, testResultId: String = "", props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    // Gated by test-result-details access, which is a separate check from the list access used by
    // startMyChartTestResultsActivity.
    if (WPAPITestResults.accessResultForTestResultDetails() == WPAccessResult.ACCESS_ALLOWED) {
        // The id travels under the plain key "id" next to the usual three extras.
        val intent = Intent(this, BswMyChatTestResultDetailActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("id", testResultId),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_test_results_access_denied_title),
            message = getString(R.string.mybsw_mychart_test_results_access_denied_message)
        )
    }
}

fun Activity.startMyChartHealthReminders(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    // The access check and the intent both need the current person; when there is none, the denial
    // dialog is shown.
    val currentPerson = WPAPIPersonManager.getCurrentPerson()


    // The null check comes first, so the access call is made only with a non-null person.
    if (currentPerson != null && WPAPIHomepage.accessResultForActivity("epichttp://HealthAdvisories", currentPerson) == WPAccessResult.ACCESS_ALLOWED) {
        val intent = WPAPIHomepage.makeIntentForActivity("epichttp://HealthAdvisories", currentPerson, applicationContext)
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_health_reminder_access_denied_title),
            message = getString(R.string.mybsw_mychart_health_reminder_access_denied_message)
        )
    }
}

/**
 * Letters: same flow, gated by letters access and opening BswMyChartLettersActivity.
 */
fun Activity.startMyChartLettersActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPILetters.accessResultForLetters() == WPAccessResult.ACCESS_ALLOWED) {
        // A UI event named "MyChart." plus the letters toolbar title is sent only when access is
        // allowed, before the screen starts.
        BSWTracerManager.sendUIEvent("MyChart." + getString(R.string.mybsw_mychart_letters_toolbar_title))
        val intent = Intent(this, BswMyChartLettersActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_letters_access_denied_title),
            message = getString(R.string.mybsw_mychart_letters_access_denied_message)
        )
    }
}

fun Activity.startMyChartInsuranceOnFileActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val currentPerson = WPAPIPersonManager.getCurrentPerson()

    if (currentPerson != null && WPAPIHomepage.accessResultForActivity("epichttp://Insurance", currentPerson) == WPAccessResult.ACCESS_ALLOWED) {
        val intent = WPAPIHomepage.makeIntentForActivity("epichttp://Insurance", currentPerson, applicationContext)
        // A null intent from the library is logged as an error, and the user sees neither a screen
        // nor a dialog.
        if (intent != null) {
            startActivity(intent)
        } else {
            Timber.e("WPAPIHomepage.makeIntentForActivity Insurance returned null")
        }
    } else {
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_insurance_access_denied_title),
            message = getString(R.string.mybsw_mychart_insurance_access_denied_message)
        )
    }
}

/**
 * Track-my-health: same flow with a UI event sent before launch, gated by its own access check.
 */
fun Activity.startTrackMyHealthActivity(isFromAppLink: Boolean = false, props: ReadableMap? = null) {
    if (isDead) return

    val map = props?.toHashMap()
    val rnnComponentName = map?.get("rnnComponentName")?.toString()
    val rnnComponentId = map?.get("rnnComponentId")?.toString()

    if (WPAPITrackMyHealth.accessResultForTrackMyHealth() == WPAccessResult.ACCESS_ALLOWED) {
        BSWTracerManager.sendUIEvent("MyChart." + getString(R.string.mybsw_mychart_trackMyHealth_toolbar_title))
        val intent = Intent(this, BswMyChartTrackMyHealthActivity::class.java)
        intent.putExtras(
            bundleOf(
                Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
                Pair("EXTRA_RNN_COMPONENT_NAME", rnnComponentName),
                Pair("EXTRA_RNN_COMPONENT_ID", rnnComponentId)
            )
        )
        startActivity(intent)
    } else {
        // The denial title reuses the toolbar title string rather than a dedicated access-denied
        // title.
        showAlertDialog(
            title = getString(R.string.mybsw_mychart_trackMyHealth_toolbar_title),
            message = getString(R.string.mybsw_mychart_trackMyHealth_access_denied_message)
        )
    }
}

/**
 * Opens the custom web-mode screen without any access check; forMode, the title and the optional
 * parameter map are handed over as extras.
 */
fun Activity.startMyChartCustomWebModeJumpActivity(
    forMode: String,
    navigationTitle: String,
    isFromAppLink: Boolean,
    properties: HashMap<String, Any>?
) {
    if (isDead) return

    val intent = Intent(this, BswMyChartCustomWebModeJumpActivity::class.java)
    // The HashMap goes into the bundle as a Serializable under "extraParameters", and a null map
    // is stored as null.
    intent.putExtras(
        bundleOf(
           Pair("EXTRA_IS_FROM_APP_LINK_LAUNCH", isFromAppLink),
           Pair( "extraMode", forMode),
            Pair("navigation_title", navigationTitle),
            Pair("extraParameters", properties)
        )
    )
    startActivity(intent)
}

/**
 * Records a screen load: a trace of type ActivityScreenLoad is sent, then the same checkpoint text
 * goes to Timber and Crashlytics.
 */
fun Activity.sendBswTrace(screenName: String){
    // The start value is milliseconds since the epoch; choosing UTC does not change that number.
    BSWTrace(
        traceType = BSWTraceType.ActivityScreenLoad(screenName),
        start = DateTime.now(DateTimeZone.UTC).millis
    ).send()
    // e.g. sendBswTrace("Home") builds "send event to ga and BSWTracer Home".
    val message = "send event to ga and BSWTracer $screenName"
    Timber.i("--Checkpoint:$message")
    Firebase.crashlytics.log("--Checkpoint:$message")
    // The "last_checkpoint" key is overwritten on each call, so a crash report carries only the
    // most recent checkpoint, while the log line above keeps the earlier ones.
    Firebase.crashlytics.setCustomKey("last_checkpoint", message)
}
