/*
 * Bridges the Epic MyChart SDK and the app's own user and proxy data into React Native.
 * Promise-based methods answer JavaScript directly. requestAlerts instead reports its outcome
 * later, as an alertListResponse device event. That event carries either an "alerts" array or an
 * error "message", and sendAlertDescriptions, sendSuccess, sendError and sendEvent build it in
 * that order. Proxy data is read from EpicProxiesHelper and written back through
 * UserManager.setEpicProxies in updateProxies, while _context is the one piece of state, used both
 * to emit events and to render alert text.
 */
package com.bradenex.mybswhealth.reactnative

import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.api.proxyinformation.MyBswHealthGetProxyApiResponse
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.JsonParseException

import epic.mychart.android.library.api.alerts.IWPAlert
import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert
import epic.mychart.android.library.api.alerts.IWPNewBillingLettersAlert
import epic.mychart.android.library.api.alerts.IWPNewBillingStatementsAlert
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert
import epic.mychart.android.library.api.alerts.IWPVisitSummaryAlert
import epic.mychart.android.library.api.alerts.WPAPIAlerts
import epic.mychart.android.library.api.general.WPAccessResult
import epic.mychart.android.library.api.general.WPError
import epic.mychart.android.library.api.patient.IWPPatient
import epic.mychart.android.library.api.shared.WPAPIPersonManager
import epic.mychart.android.library.api.user.WPAPIUserManager

import java.util.Locale

import timber.log.Timber

class EpicManager(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Constant names are passed as the event name strings through name, so renaming a constant
     * changes the event JavaScript must listen for.
     */
    enum class EpicManagerEvents { alertListResponse, epichttp }

    /**
     * Held so that event emission and alert display strings use the same application context the
     * module was built with.
     */
    private val _context: ReactApplicationContext = reactContext

    /**
     * Returns nothing to JavaScript; every outcome, success or failure, arrives as an
     * alertListResponse event. An empty name means the signed-in Epic user, but only when the SDK
     * reports some status other than NOT_AUTHENTICATED.
     */
    @ReactMethod
    fun requestAlerts(name: String) {
        var patientName = name
        // A non-empty name is used as given, even when someone is signed in.
        if (patientName.isEmpty() && WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED) {
            patientName = WPAPIUserManager.getUser().name
        }

        // Still empty here when no name was passed and the SDK reports NOT_AUTHENTICATED.
        if (patientName.isEmpty()) {
            this.sendError("No patient name provided and current user not available.")
            return
        }

        // Only IWPPatient entries count. The name match below is exact and case-sensitive, and if
        // two patients share a name the first in list order is used.
        val filteredList = WPAPIPersonManager.getPersonList().filterIsInstance<IWPPatient>()
        if (filteredList.size < 1) {
            this.sendError("Could not retrieve patient list.")
            return
        }
        val patient = filteredList.firstOrNull { it.name == patientName }
        if (patient == null) {
            this.sendError("Could not retrieve requested patient.")
            return
        }

        // Any access result other than ACCESS_ALLOWED stops the request before the SDK is asked
        // for alerts.
        val result = WPAPIAlerts.accessResultForAlerts(patient)
        if (result != WPAccessResult.ACCESS_ALLOWED) {
            this.sendError("You do not have permission to retrieve this patient.")
            return
        }

        // Exactly one patient is requested, so a successful callback carries that patient's
        // alerts, which go through sendAlertDescriptions to JavaScript.
        WPAPIAlerts.getAlertsForPatients(_context, listOf(patient), object: WPAPIAlerts.IWPAlertsCallback {
            override fun onAlertsReceived(alerts: MutableList<out IWPAlert>) {
                this@EpicManager.sendAlertDescriptions(alerts)
            }

            // The WPError is discarded, so JavaScript only ever sees this fixed message for SDK
            // failures.
            override fun onAlertsFailed(patients: IWPPatient, error: WPError) {
                this@EpicManager.sendError("Call to receive alerts failed.")
                return
            }
        })
    }

    /**
     * The name check ignores case using the default locale, so "Jane" and "JANE" both match. Code
     * "100" means a name mismatch, "101" a blank externalId, and any thrown exception is rejected
     * as-is.
     */
    @ReactMethod
    fun getEpicUser(patientName: String, promise: Promise) {
        try {
            if (patientName.lowercase(Locale.getDefault()) != UserManager.getCurrentUser().myBswHealthUserName.lowercase(Locale.getDefault())) {
                promise.reject("100", "Patient name does not match the main MyBswHealth Account.")
                return
            }

            // Entry 0 of allProxies is treated as the main account. An empty list throws, and
            // the catch below turns that into a rejection.
            if (EpicProxiesHelper.allProxies[0].externalId.isNullOrBlank()) {
                promise.reject("101", patientName + " does not have an externalId!")
                return
            }

            // externalId was checked as non-blank just above, so the !! relies on allProxies
            // returning the same first entry on each call.
            val user = EpicUser(
                UserManager.getCurrentUser().myBswHealthUserName,
                EpicProxiesHelper.allProxies[0].externalId!!,
                EpicProxiesHelper.allProxies[0].patientIdTypeExternal
            )
            // Resolves with whatever map EpicUser.toWritableMap produces from the current user
            // name and entry 0's external id and id type.
            promise.resolve(user.toWritableMap())
        } catch (ex: Exception) { promise.reject(ex) }
    }

    /**
     * Runs block only when the receiver is null and always returns the receiver unchanged, so a
     * non-null value passes through without calling block.
     */
    inline fun <T> T.guard(block: (T) -> Unit): T {
        if (this == null) block(this)
        return this
    }

    /**
     * Always resolves, with one map per proxy in allProxies order; an empty proxy list resolves to
     * an empty array.
     */
    @ReactMethod
    fun getEpicProxies(promise: Promise) {
        val proxyArray = WritableNativeArray()
        EpicProxiesHelper.allProxies.forEach { proxy ->
            val proxyObject = WritableNativeMap()
            proxyObject.putString("patientName", proxy.patientName)
            proxyObject.putString("externalID", proxy.externalId)
            proxyObject.putBoolean("isSDCVideoVisitEligible", proxy.isSDCVideoVisitEligible)
            // isMainUser is the negation of isAnEpicSubject, so a proxy with isAnEpicSubject false
            // is reported as the main user.
            proxyObject.putBoolean("isMainUser", !proxy.isAnEpicSubject)
            proxyObject.putString("accountID", proxy.patientId)
            proxyObject.putString("nickname", proxy.nickname)
            proxyArray.pushMap(proxyObject)
        }

        promise.resolve(proxyArray)
    }

    /**
     * screen must equal a MyChartScreenName constant name exactly, because valueOf is
     * case-sensitive. An unknown name is logged and rejected with an empty error code.
     */
    @ReactMethod
    fun checkAccess(screen: String, promise: Promise) {
        var result: Boolean? = null
        try {
            val screenName = MyChartScreenName.valueOf(screen)
            result = EpicProxiesHelper.checkAccessForScreen(screenName)
        } catch(e: IllegalArgumentException) {
            // Logging happens only when at least one Timber tree is planted.
            if (Timber.treeCount() > 0) {
                Timber.e(null as Throwable?, "Invalid MyChart screen name passed $screen")
            }
        }

        // result stays null when valueOf threw, so an invalid screen name lands in the reject
        // branch.
        if (result == null) { promise.reject("", "$screen is not a valid MyChartScreen") }
        else { promise.resolve(result) }
    }



    /**
     * Turns each alert into one map, picking the first matching interface in the order listed.
     * Each branch adds its own subtype fields and then hands the map to formatToWritableMap, which
     * adds the shared fields. All maps go out together in a single success event.
     */
    private fun sendAlertDescriptions(alerts: MutableList<out IWPAlert>) {
        val alertArray = Arguments.createArray()

        alerts.forEach { alert ->
            val alertObject: WritableMap = Arguments.createMap()
            when (alert) {
                is IWPBillingAutopayErrorsAlert -> {
                    alertObject.putString("accountID", alert.accountId)
                    alertObject.putInt("guarantorCount", alert.guarantorCount!!)
                    formatToWritableMap(alert, EpicAlertTypes.autoPayErrors, alertObject)
                }
                is IWPBillingBalanceDueAlert -> {
                    alertObject.putString("accountID", alert.accountId)
                    alertObject.putString("balanceDue", alert.balanceDue)
                    // Sent as the text "true" or "false" rather than as a boolean.
                    alertObject.putString("isOverdue", alert.isOverdue.toString())
                    formatToWritableMap(alert, EpicAlertTypes.balanceDue, alertObject)
                }
                is IWPFastPassOfferAlert -> {
                    alertObject.putString("appointmentType", alert.appointmentType)
                    formatToWritableMap(alert, EpicAlertTypes.fastPassOffer, alertObject)
                }
                is IWPHealthRemindersAlert -> {
                    alertObject.putString("healthReminderName", alert.healthReminderName)
                    formatToWritableMap(alert, EpicAlertTypes.healthReminders, alertObject)
                }
                is IWPInpatientLabsAlert -> {
                    alertObject.putString("labID", alert.labId)
                    // Dates are sent through toString, so their text format depends on the SDK's
                    // date type and not on any formatting here.
                    alertObject.putString("labDate", alert.labDate.toString())
                    alertObject.putString("labName", alert.labName)
                    formatToWritableMap(alert, EpicAlertTypes.inpatientLabs, alertObject)
                }
                is IWPNewBillingLettersAlert -> {
                    alertObject.putString("accountID", alert.accountId)
                    alertObject.putInt("guarantorCount", alert.guarantorCount!!)
                    formatToWritableMap(alert, EpicAlertTypes.newBillingLetters, alertObject)
                }
                is IWPNewBillingStatementsAlert -> {
                    alertObject.putString("accountID", alert.accountId)
                    alertObject.putInt("guarantorCount", alert.guarantorCount!!)
                    alertObject.putString("statementDate", alert.statementDate.toString())
                    formatToWritableMap(alert, EpicAlertTypes.newBillingStatements, alertObject)
                }
                is IWPNewInsuranceInvoicesAlert -> {
                    alertObject.putString("accountID", alert.accountId)
                    formatToWritableMap(alert, EpicAlertTypes.newInsuranceInvoices, alertObject)
                }
                is IWPNewMessagesAlert -> {
                    alertObject.putString("messageID", alert.messageId)
                    alertObject.putString("messageSubject", alert.messageSubject)
                    alertObject.putString("providerName", alert.providerName)
                    formatToWritableMap(alert, EpicAlertTypes.newMessages, alertObject)
                }
                is IWPOutpatientLabsAlert -> {
                    alertObject.putString("labDate", alert.labDate.toString())
                    alertObject.putString("labID", alert.labId)
                    alertObject.putString("labName", alert.labName)
                    formatToWritableMap(alert, EpicAlertTypes.outpatientLabs, alertObject)
                }
                is IWPPasswordExpireAlert -> {
                    alertObject.putString("expirationDate", alert.expirationDate.toString())
                    formatToWritableMap(alert, EpicAlertTypes.passwordExpire, alertObject)
                }
                is IWPProxyAccessExpirationAlert -> {
                    alertObject.putString("expirationDate", alert.expirationDate.toString())
                    formatToWritableMap(alert, EpicAlertTypes.proxyAccessExpiration, alertObject)
                }
                is IWPRxRefillsDueAlert -> {
                    alertObject.putInt("numberOfDays", alert.numberOfDays!!)
                    alertObject.putString("rxName", alert.rxName)
                    formatToWritableMap(alert, EpicAlertTypes.rxRefillsDue, alertObject)
                }
                is IWPTelemedicineAlert -> {
                    alertObject.putString("appointmentDate", alert.appointmentDate.toString())
                    alertObject.putString("appointmentID", alert.appointmentId)
                    alertObject.putString("providerName", alert.providerName)
                    formatToWritableMap(alert, EpicAlertTypes.telemedicine, alertObject)
                }
                is IWPUpcomingAppointmentsAlert -> {
                    alertObject.putString("appointmentDate", alert.appointmentDate.toString())
                    alertObject.putString("appointmentID", alert.appointmentId)
                    alertObject.putString("providerName", alert.providerName)
                    formatToWritableMap(alert, EpicAlertTypes.upcomingAppointments, alertObject)
                }
                is IWPUpdateNotificationPreferencesAlert -> {
                    alertObject.putString("email", alert.email)
                    alertObject.putString("phoneNumber", alert.phoneNumber)
                    formatToWritableMap(alert, EpicAlertTypes.updateNotificationPreferences, alertObject)
                }
                is IWPVisitSummaryAlert -> {
                    alertObject.putString("providerName", alert.providerName)
                    alertObject.putString("visitDAT", alert.visitDAT)
                    alertObject.putString("visitType", alert.visitType)
                    alertObject.putString("visitDate", alert.visitDate.toString())
                    formatToWritableMap(alert, EpicAlertTypes.visitSummary, alertObject)
                }
                else -> { formatToWritableMap(alert, EpicAlertTypes.unknown, alertObject) }
            }.also { alertArray.pushMap(it) }
        }

        // An empty alert list still produces a success event, with an empty "alerts" array.
        sendSuccess(alertArray)
    }

    /**
     * Mutates and returns the map it was given. It adds the alert count, the enum constant name as
     * messageType (for example "balanceDue"), and the SDK display text rendered with _context.
     */
    private fun formatToWritableMap(alert: IWPAlert, messageType: EpicAlertTypes, subTypeProperties: WritableMap) : WritableMap {
        subTypeProperties.putInt("count", alert.count)
        subTypeProperties.putString("messageType", messageType.name)
        subTypeProperties.putString("displayString", alert.getDisplayString(_context))
        return subTypeProperties
    }

    /**
     * Wraps the array as { alerts: [...] } so JavaScript can tell it apart from an error payload.
     */
    private fun sendSuccess(params: WritableArray) {
        val returnData = Arguments.createMap()
        returnData.putArray("alerts", params)
        return sendEvent(_context, EpicManagerEvents.alertListResponse, returnData)
    }

    /**
     * Uses the same event name as success, so listeners must check whether "message" or "alerts"
     * is present to tell the two apart.
     */
    private fun sendError(message: String) {
        val returnData = Arguments.createMap()
        returnData.putString("message", message)
        return sendEvent(_context, EpicManagerEvents.alertListResponse, returnData)
    }

    /**
     * Emits through RCTDeviceEventEmitter, which JavaScript receives by subscribing to the enum
     * constant's name.
     */
    private fun sendEvent(reactContext: ReactContext, eventName: EpicManagerEvents, params: WritableMap?) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName.name, params)
    }

    /**
     * Parses the JSON into MyBswHealthGetProxyApiResponse and stores its accessList through
     * UserManager, then resolves with an empty string. An empty input and a JsonParseException
     * both reject with the same message.
     */
    @ReactMethod
    fun updateProxies(proxiesJSON: String, promise: Promise) {
        if (proxiesJSON.isNotEmpty())
        {
            val gson = Gson()
            val deserialized = try {
                // Only JsonParseException is caught here; any other exception from parsing or
                // storing is not caught in this method.
                gson.fromJson<MyBswHealthGetProxyApiResponse>(proxiesJSON, MyBswHealthGetProxyApiResponse::class.java)
            } catch (ex: JsonParseException) {
                promise.reject("error", "updateProxies: Failed to parse JSON or JSON was empty")
                return
            }
            UserManager.setEpicProxies(deserialized.accessList)
            promise.resolve("")
        }
        else
        {
            // Matches the parse-failure rejection exactly, so JavaScript cannot tell empty input
            // from bad JSON.
            promise.reject("error", "updateProxies: Failed to parse JSON or JSON was empty")
        }
    }

    /**
     * JavaScript finds this module in NativeModules under this exact name.
     */
    override fun getName(): String { return "EpicManager" }


}
