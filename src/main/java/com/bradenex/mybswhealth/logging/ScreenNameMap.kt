/*
 * Translates class-based screen keys into readable names for logging, returning the key itself
 * when no entry exists. The table is built once, when the object is first used, and is not changed
 * afterwards.
 */
package com.bradenex.mybswhealth.logging

import java.util.HashMap

object ScreenNameMap {
    private val map: HashMap<String, String> = buildScreenMap()

    fun getName(screenName: String): String {
        // An unknown key comes back unchanged, so callers always get a non-null name.
        return map[screenName] ?: screenName
    }

    private fun buildScreenMap(): HashMap<String, String> {
        val map = HashMap<String,String>()

        map["BswMyChartGenericActivity"]="Dashboard - See All Appts"
        map["BswMyChartBillingActivity"]="Dashboard - Billing"
        map["BswMyChartHealthSummaryActivity"]="Profile - Health Summary"
        map["BswMyChartMedicationsActivity"]="Profile - Medications"
        map["BswMyChartQuestionnairesActivity"]="Profile - Questionnaires"
        map["BswMyChartComposeActivity"]="Dashboard - New Message"
        map["BswMyChartTestResultsActivity"]="Dashboard - Test Results"
        map["BswMyChartMessagesActivity"]="Dashboard - See All Messages"

        // Proxy
        map["EpicProxySelectorActivity.Questionnaires"]="Questionnaires Proxy"
        // Some keys join a class name and a suffix with a dot, and only that exact string matches.
        map["EpicProxySelectorActivity.Send a Message"]="New Message Proxy"

        // Permission Dialog
        map["DexterActivity"]="Permission Request Dialog"

        // Artifical Names
        map["CommonWebActivity.Ganey"] = "Press Ganey Doctor Ratings"

        return map
    }
}
