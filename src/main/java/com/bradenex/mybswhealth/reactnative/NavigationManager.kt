/*
 * Bridges React Native JavaScript to native navigation by opening native screens from the activity
 * that is current at call time. pushMyChart parses a screen name into MyChartScreenName and starts
 * the matching MyChart or Epic screen, first selecting the Epic person from props for some
 * screens. pushNative resolves an activity class by name through reflection and copies props into
 * Intent extras. launchMyChartForMode opens a web-mode jump screen. When no activity is current,
 * each launch is skipped through a safe call.
 */
package com.bradenex.mybswhealth.reactnative

import android.app.Activity
import android.content.Intent
import com.bradenex.mybswhealth.MyBswManager
import com.bradenex.mybswhealth.activities.BaseActivity
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.extensions.showAlertDialog
import com.bradenex.mybswhealth.extensions.startEpicEvisitLanding
import com.bradenex.mybswhealth.extensions.startEpicEvisitProxy
import com.bradenex.mybswhealth.extensions.startMyChartAppointmentsActivity
import com.bradenex.mybswhealth.extensions.startMyChartBillingActivity
import com.bradenex.mybswhealth.extensions.startMyChartCustomWebModeJumpActivity
import com.bradenex.mybswhealth.extensions.startMyChartECheckInActivity
import com.bradenex.mybswhealth.extensions.startMyChartHealthReminders
import com.bradenex.mybswhealth.extensions.startMyChartHealthSummaryActivity
import com.bradenex.mybswhealth.extensions.startMyChartInsuranceOnFileActivity
import com.bradenex.mybswhealth.extensions.startMyChartLettersActivity
import com.bradenex.mybswhealth.extensions.startMyChartMedicationsActivity
import com.bradenex.mybswhealth.extensions.startMyChartMessagesActivity
import com.bradenex.mybswhealth.extensions.startMyChartMessagesDetailActivity
import com.bradenex.mybswhealth.extensions.startMyChartNewMessageActivity
import com.bradenex.mybswhealth.extensions.startMyChartQuestionnaireLanding
import com.bradenex.mybswhealth.extensions.startMyChartTestResultDetailActivity
import com.bradenex.mybswhealth.extensions.startMyChartTestResultsActivity
import com.bradenex.mybswhealth.extensions.startTrackMyHealthActivity
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.bradenex.mybswhealth.pushnotifications.ModuleType
import com.bradenex.mybswhealth.pushnotifications.TicklerPushNotificationHandler
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import epic.mychart.android.library.api.shared.WPAPIPersonManager
import timber.log.Timber

class NavigationManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * An unknown screen name is not caught here: enumValueOf throws and the error goes back
     * through the bridge. Enum values with no branch fall into the empty else and open nothing.
     */
    @ReactMethod
    @Throws(Throwable::class)
    fun pushMyChart(myChartViewName: String, props: ReadableMap) {
        // Checking the tree count first skips the log call when no Timber tree is planted.
        if (Timber.treeCount() > 0) Timber.d("pushMyChart $myChartViewName")

        // Get the current activity from the react context
        val currentActivity = this.reactApplicationContext.currentActivity

        // The match is exact and case-sensitive: "TestResults" parses, while "testResults" throws
        // IllegalArgumentException.
        val view = enumValueOf<MyChartScreenName>(myChartViewName)

        when (view) {

            // Test results and messages do not open a screen directly. getFilterForTickler first
            // looks up any notification id in props, then picks either a detail screen or a list
            // screen.
            MyChartScreenName.TestResults -> {
                getFilterForTickler(
                        ModuleType.MESSAGERESULT,
                        currentActivity,
                        props
                )
            }

            MyChartScreenName.Billing -> {
                currentActivity?.startMyChartBillingActivity(props = props)
            }

            MyChartScreenName.Messages -> {
                getFilterForTickler(
                        ModuleType.MESSAGEDETAIL,
                        currentActivity,
                        props
                )
            }

            // For this screen and several others, sendPersonManager selects the Epic person whose
            // accountId matches props before the screen is started.
            MyChartScreenName.NewMessage -> {
                sendPersonManager(currentActivity, props)
                currentActivity?.startMyChartNewMessageActivity(props = props)
            }

            MyChartScreenName.Appointments -> {
                currentActivity?.startMyChartAppointmentsActivity(props = props)
            }

            MyChartScreenName.HealthSummary -> {
                currentActivity?.startMyChartHealthSummaryActivity(props = props)
            }

            MyChartScreenName.Medications -> {
                sendPersonManager(currentActivity, props)
                currentActivity?.startMyChartMedicationsActivity(props = props)
            }

            MyChartScreenName.EpicEvisit -> {
                currentActivity?.startEpicEvisitLanding(props = props)
            }

            MyChartScreenName.Questionnaires -> {
                sendPersonManager(currentActivity, props)
                currentActivity?.startMyChartQuestionnaireLanding(props = props)
            }

            MyChartScreenName.HealthReminders -> {
                sendPersonManager(currentActivity, props)
                currentActivity?.startMyChartHealthReminders(props = props)
            }

            MyChartScreenName.EpicEvisitProxy -> {
                currentActivity?.startEpicEvisitProxy(props = props)
            }

            MyChartScreenName.Letters -> {
                currentActivity?.startMyChartLettersActivity(props = props)
            }

            MyChartScreenName.TrackMyHealth -> {
                currentActivity?.startTrackMyHealthActivity(props = props)
            }

            // E-Check-In picks the patient by external id and also records the appointment, rather
            // than matching on accountId as sendPersonManager does.
            MyChartScreenName.ECheckIn -> {
                setPatientAndAppointmentForECheckIn(currentActivity, props)

                currentActivity?.startMyChartECheckInActivity(props)
            }

            MyChartScreenName.Insurance -> {
                sendPersonManager(currentActivity, props)
                currentActivity?.startMyChartInsuranceOnFileActivity(props = props)
            }

            else -> {}

        }
    }

    /**
     * Only the setup and the request are synchronized on the module instance. The callback runs
     * later, outside the lock.
     */
    @Synchronized
    fun getFilterForTickler(
            moduleType: ModuleType,
            activity: Activity?,
            props: ReadableMap
    ) {
        // A missing key gives null. A value that is present but is not a string, such as a number
        // the bridge turns into a Double, makes this cast throw.
        val tickleId = props.toHashMap()["notificationId"] as String?

        if (activity != null) {
            // A null id is passed as an empty string. In the callback, a non-empty id opens the
            // detail screen and an empty id opens the list. MESSAGEDETAIL leads to messages; any
            // other module type leads to test results.
            TicklerPushNotificationHandler(activity, moduleType, tickleId ?: "")
                    .getNotificationDetails { id ->

                        if(id.isNotEmpty()) {

                            if(moduleType == ModuleType.MESSAGEDETAIL) {
                                activity.startMyChartMessagesDetailActivity(true, id, props)
                            } else {
                                activity.startMyChartTestResultDetailActivity(testResultId = id, props = props)
                            }

                        } else {

                            if(moduleType == ModuleType.MESSAGEDETAIL) {
                                activity.startMyChartMessagesActivity(props = props)
                            } else {
                                activity.startMyChartTestResultsActivity(props = props)
                            }
                        }
                    }
        }
    }

    /**
     * The accountId is stringified, so a missing key becomes the text "null", which matches no
     * proxy. When nothing matches, the current person is left unchanged.
     */
    private fun sendPersonManager(activity: Activity?, props: ReadableMap) {

        val accountId = props.toHashMap()["accountId"].toString()
        val patientProxies = EpicProxiesHelper.allProxies

        // firstOrNull followed by indexOf gives the index of the first proxy with a matching
        // accountId, or -1 when there is none.
        val selectedProxyIndex = patientProxies.indexOf(patientProxies.firstOrNull { it.epicProxy.accountId == accountId })
        if (selectedProxyIndex != -1) {

            if (EpicProxiesHelper.allProxies.size >= selectedProxyIndex) {
                if(activity != null) {
                    activity.runOnUiThread {
                        // setCurrentPerson is posted with runOnUiThread, so it runs on the main
                        // thread.
                        WPAPIPersonManager.setCurrentPerson(activity, EpicProxiesHelper.allProxies[selectedProxyIndex].epicProxy)
                    }
                }

            }
        }
    }

    /**
     * Nothing is changed unless patientExternalId is a non-empty string. The appointment CSN is
     * stored only when it is also a non-empty string; otherwise the user keeps the CSN it already
     * had.
     */
    private fun setPatientAndAppointmentForECheckIn(activity: Activity?, props: ReadableMap) {

        // Set the current OAR patient and appointment to the one received via this deep link
        val propMap = props.toHashMap()
        val csnIdOfAppointment = propMap["csnIdOfAppointment"]
        val patientExternalId = propMap["patientExternalId"]

        if (patientExternalId is String) {

            // Ensure there is a patient to check in
            if (patientExternalId.isNotEmpty()) {

                // Do we have an Epic user available?
                val epicProxies = UserManager.getEpicProxies()
                // The early return happens before anything is written to the current user, so a
                // deep link with no Epic proxies changes no state.
                if (epicProxies == null || epicProxies.isEmpty()) {
                    if (Timber.treeCount() > 0) {
                        Timber.e("pushMyChart - setPatientAndAppointmentForECheckIn - : No Epic patients from deep link!")
                    }
                    return
                }

                // Set the external id of the patient attempting to E-Check-In on the user
                UserManager.getCurrentUser()
                    .externalIdOfSelectedPatientCheckingIn = patientExternalId

                // Set the CSN Id of the selected appointment on the user
                if (csnIdOfAppointment is String) {
                    if (csnIdOfAppointment.isNotEmpty()) {
                        UserManager.getCurrentUser().csnIdOfSelectedAppointment = csnIdOfAppointment
                    }
                }

                // Set WPAPIPersonManager to the selected patient
                val epicSubject = UserManager.getEpicProxies()
                    ?.firstOrNull { it.externalId == patientExternalId }

                // The Epic person list is searched for the person whose accountId equals the
                // selected proxy's wprId. The first match becomes current, and
                // return@runOnUiThread stops the search there.
                if (activity != null) {
                    activity.runOnUiThread {
                        WPAPIPersonManager.getPersonList().forEach {
                            if (it.accountId == epicSubject?.wprId) {
                                WPAPIPersonManager.setCurrentPerson(
                                    activity.applicationContext,
                                    it
                                )
                                return@runOnUiThread
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens any activity whose class name is given relative to BaseActivity's package. Any failure
     * while resolving or starting it is logged and shown to the user as an alert.
     */
    @ReactMethod
    fun pushNative(activityName: String, props: ReadableMap) {

        // Get the current activity from the react context
        val currentActivity = this.reactApplicationContext.currentActivity

        // The video-visit flag is set before the launch is attempted, so it stays true even if the
        // activity cannot be started.
        if (activityName == "SDCvideovisit.SDCVideoVisitActivity") {
            MyBswManager.hasDoneVideoVisit = true
            if (Timber.treeCount() > 0) Timber.i("MBH.Sdc -Video visit pushed :: killInstanceOnPause ${MyBswManager.hasDoneVideoVisit} ")
        }

        try {

            // Use reflection to get the java.lang.Class of the requested activity
            val packageName = BaseActivity::class.java.`package`?.name
            // For example, "SDCvideovisit.SDCVideoVisitActivity" resolves to "<BaseActivity
            // package>.SDCvideovisit.SDCVideoVisitActivity". A missing class throws
            // ClassNotFoundException, which the catch below handles.
            val clazz = Class.forName("$packageName.$activityName")

            val intent = Intent(currentActivity, clazz)

            // Assign custom properties to the activity
            props.keySetIterator().let{iterator ->
                while (iterator.hasNextKey()) {

                        val key = iterator.nextKey()

                        // Every number is stored as a Double, so the receiving activity must read
                        // it with getDoubleExtra. Maps become HashMap extras. Null and array
                        // values are skipped.
                        when (props.getType(key)) {
                            ReadableType.String -> intent.putExtra(key, props.getString(key))
                            ReadableType.Number -> intent.putExtra(key, props.getDouble(key))
                            ReadableType.Boolean -> intent.putExtra(key, props.getBoolean(key))
                            ReadableType.Map -> intent.putExtra(key, props.getMap(key)?.toHashMap())
                            else -> {}
                        }


                }
            }

            // Start the requested activity
            currentActivity?.startActivity(intent)

        } catch (e: Exception) {

            // The catch covers any Exception thrown while resolving the class, building the Intent
            // or starting the activity.
            if (Timber.treeCount() > 0) Timber.e(
                e,
                "Failed to start activity $activityName."
            )

                currentActivity?.showAlertDialog("Error", "Error displaying screen $activityName.")
        }
    }

    /**
     * Properties are turned into a HashMap only when they are present; otherwise null is passed on
     * to the jump screen.
     */
    @ReactMethod
    fun launchMyChartForMode(forMode: String, navigationTitle: String, properties: ReadableMap? = null) {

        // Get the current activity from the react context
        val currentActivity = this.reactApplicationContext.currentActivity

        currentActivity?.startMyChartCustomWebModeJumpActivity(forMode, navigationTitle, false, properties?.toHashMap())
    }

    /**
     * JavaScript reaches this module under this name, so changing it breaks every call from the
     * JavaScript side.
     */
    override fun getName(): String {
        return "NavigationManager"
    }
}
