/*
 * Wraps the WPAPIPersonManager person list as EpicProxyPatient objects. Each person is paired with
 * the matching EpicSubject from UserManager.epicProxies by account id. checkAccessForScreen takes
 * no person argument. For that reason, proxiesWhoHaveAccess makes each listed person current in
 * turn, checks access, and then restores the earlier current person, so the current person changes
 * while that call runs.
 */
package com.bradenex.mybswhealth.proxies

import android.content.Context
import com.bradenex.mybswhealth.MainApplication
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.api.proxyinformation.EpicSubject
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import epic.mychart.android.library.api.appointments.WPAPIAppointments
import epic.mychart.android.library.api.billing.WPAPIBilling
import epic.mychart.android.library.api.evisit.WPAPIEVisit
import epic.mychart.android.library.api.general.WPAccessResult
import epic.mychart.android.library.api.healthreminders.WPAPIHealthReminders
import epic.mychart.android.library.api.healthsummary.WPAPIHealthSummary
import epic.mychart.android.library.api.letters.WPAPILetters
import epic.mychart.android.library.api.medications.WPAPIMedications
import epic.mychart.android.library.api.messages.WPAPIMessages
import epic.mychart.android.library.api.patient.IWPPatient
import epic.mychart.android.library.api.questionnaires.WPAPIQuestionnaires
import epic.mychart.android.library.api.shared.WPAPIPersonManager
import epic.mychart.android.library.api.testresults.WPAPITestResults
import epic.mychart.android.library.api.todo.WPAPIToDo
import epic.mychart.android.library.api.trackmyhealth.WPAPITrackMyHealth
import timber.log.Timber

object EpicProxiesHelper : BaseProxiesHelper<EpicProxyPatient>() {
    /**
     * Reading builds a new EpicProxyPatient each time, or gives null when there is no current
     * person. Writing accepts only an EpicProxyPatient and passes its wrapped person to
     * WPAPIPersonManager.
     */
    var currentPatient: IProxyPatient?
        get() = WPAPIPersonManager.getCurrentPerson()?.let { addMoreEpicProxyinformation(it as IWPPatient) }
        set(value) {
        // Throws ClassCastException for any other IProxyPatient implementation.
        value as EpicProxyPatient
        // With no current activity, the set is skipped without notice.
        retrieveContext()?.let {
            WPAPIPersonManager.setCurrentPerson(it, value.epicProxy)
        }
        }

    private fun retrieveContext(): Context? {
        val activity = MainApplication.currentActivity
        return activity?.applicationContext
    }

    /**
     * Non-patient entries are dropped, and a null list gives an empty list. Any error while
     * wrapping gives an empty list, and it is logged only when a Timber tree is planted.
     */
    val allProxies: List<EpicProxyPatient> get() {
        return WPAPIPersonManager.getPersonList()?.run {
            try {
                filterIsInstance<IWPPatient>().map {
                    addMoreEpicProxyinformation(it)
                }
            } catch (err: Throwable) {
                if (Timber.treeCount() > 0) {
                    err.printStackTrace()
                    Timber.e("MyChartLibrary - getting all proxies - :" + err.stackTraceToString())
                }
                emptyList<EpicProxyPatient>()
            }
        } ?: emptyList()
    }

    /**
     * Example: with three persons of whom two pass the screen check, two patients come back, each
     * with hasAccess true. A null person list gives an empty list.
     */
    fun proxiesWhoHaveAccess(myChartScreenName: MyChartScreenName): List<EpicProxyPatient> {
        return WPAPIPersonManager.getPersonList()?.run {
            // Null entries are dropped, but each remaining entry is cast to IWPPatient. A
            // non-patient entry therefore throws here instead of being skipped as in allProxies.
            filterNotNull().map {
                addMoreEpicProxyinformationWithAccess(it as IWPPatient, myChartScreenName)
            }.filter {
                it.hasAccess
            }
        } ?: emptyList()
    }

    /**
     * Checks access for whichever person is current. Screens with no branch, such as Unknown or
     * Insurance, return null, which EpicProxyPatient reads as no access.
     */
    fun checkAccessForScreen(screenName: MyChartScreenName): Boolean? {
        return when (screenName) {
            MyChartScreenName.Appointments -> WPAPIAppointments.accessResultForAppointmentsList() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.Billing -> WPAPIBilling.accessResultForBillingAccountList() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.HealthReminders -> WPAPIToDo.accessResultForToDo() == WPAccessResult.ACCESS_ALLOWED || WPAPIHealthReminders.accessResultForHealthReminders() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.HealthSummary -> WPAPIHealthSummary.accessResultForHealthSummary() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.Medications -> WPAPIMedications.accessResultForMedications() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.Messages -> WPAPIMessages.accessResultForMessageList() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.NewMessage -> WPAPIMessages.accessResultForComposeMessage() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.Questionnaires -> WPAPIQuestionnaires.accessResultForQuestionnaires() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.TestResults -> WPAPITestResults.accessResultForTestResultsList() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.EpicEvisit -> WPAPIEVisit.accessResultForEvisit() == WPAccessResult.ACCESS_ALLOWED
            // This is not an access call: it is true when more than one person is listed.
            MyChartScreenName.EpicEvisitProxy -> WPAPIPersonManager.getPersonList().size > 1
            MyChartScreenName.Letters -> WPAPILetters.accessResultForLetters() == WPAccessResult.ACCESS_ALLOWED
            MyChartScreenName.TrackMyHealth -> WPAPITrackMyHealth.accessResultForTrackMyHealth() == WPAccessResult.ACCESS_ALLOWED
            else -> null
        }
    }

    /**
     * One listed person gives false; two or more give true.
     */
    val hasProxies: Boolean get() {
        return allProxies.size > 1
    }

    /**
     * Takes the first EpicSubject whose wprId equals the account id. A null proxy list or no match
     * leaves the subject null.
     */
    private fun addMoreEpicProxyinformation(embedKitPatient: IWPPatient): EpicProxyPatient {
        val epicProxies = UserManager.epicProxies
        var epicProxy: EpicSubject? = null
        for (ep in epicProxies ?: emptyList()) {
            if (embedKitPatient.accountId.equals(ep.wprId)) {
                epicProxy = ep
                break
            }
        }

        return EpicProxyPatient(embedKitPatient, epicProxy)
    }

    private fun addMoreEpicProxyinformationWithAccess(embedKitPerson: IWPPatient, screenName: MyChartScreenName): EpicProxyPatient {
        val epicProxies = UserManager.epicProxies
        var epicProxy: EpicSubject? = null
        for (ep in epicProxies ?: emptyList()) {
            if (embedKitPerson.accountId == ep.wprId) {
                epicProxy = ep
                break
            }
        }

        // Read before switching so it can be restored below. The getter gives a fresh wrapper, and
        // restoring passes its wrapped person back to WPAPIPersonManager.
        val previousPatient = currentPatient
        // Makes this person current so that the access check below applies to them.
        currentPatient = EpicProxyPatient(embedKitPerson, epicProxy)
        // Repeats the same first-match lookup as above against UserManager.epicProxies.
        val epicProxies2 = UserManager.epicProxies
        var epicProxy2: EpicSubject? = null
        for (ep in epicProxies2 ?: emptyList()) {
            if (embedKitPerson.accountId == ep.wprId) {
                epicProxy2 = ep
                break
            }
        }

        val hasAccess = checkAccessForScreen(screenName)
        val patient = EpicProxyPatient(embedKitPerson, epicProxy2, hasAccess);
        // Restores the previous current person, or the first entry if there was none; throws if
        // that is needed and allProxies is empty.
        currentPatient = previousPatient ?: allProxies[0]
        return patient;
    }
}
