/*
 * Holds the app's configuration, with each property mapped to a JSON key for Gson and given a
 * default value. It derives a few values from that data: a numeric bundle version that is parsed
 * on each read, a base URL cut from the analytics endpoint, and a validity check that requires a
 * fixed set of URLs and identifiers to be non-empty.
 */
package com.bradenex.mybswhealth.configuration

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.net.MalformedURLException
import java.net.URL

data class ConfigurationData(
        @SerializedName("configBuildNumber")
        private val configBuildNumber: String = "",
        @SerializedName("jsBundleVersion")
        val jsBundleVersion: String = "",
        @SerializedName("baseUrl")
        val baseUrl: String = "https://core-api.example",
        @SerializedName("healthPlanBase")
        private val healthPlanBaseUrl: String = "",
        @SerializedName("healthPlanAPIsBase")
        private val healthPlanApisBaseUrl: String = "",
        @SerializedName("eVisitBaseUrl")
        private val eVisitBaseUrl: String = "",
        @SerializedName("registrationUrl")
        private val registrationUrl: String = "",
        @SerializedName("rxBaseUrl")
        val rxBaseUrl: String = "https://rx.example",
        @SerializedName("baseAdminWebUrl")
        private val baseAdminWebUrl: String = "",
        @SerializedName("locationBaseURL")
        private val locationBaseURL: String = "",
        @SerializedName("advAnalyticsActivityCodePrefix")
        private val activityCodePrefix: String = "",
        @SerializedName("advAnalyticsEndpoint")
        var advancedAnalyticsEndpoint: String = "https://analytics.example/api/SaveToActivityLog?code=YOUR_FUNCTION_KEY",
        @SerializedName("appointmentMaxNumberOfMonthsAhead")
        private val appointmentMaxNumberOfMonthsAhead: Int = 6,
        @SerializedName("maxNumberOfProviderPages")
        private val maxNumberOfProviderPages: Int = 10,
        @SerializedName("screenNames")
        private val screenNamesJson: ScreenMapResponse = ScreenMapResponse(),
        @SerializedName("optionalUpdateReminderIntervalInHours")
        private val optionalUpdateReminderIntervalInHours: Int = 72,
        @SerializedName("supportContactNumber")
        val supportContactNumber: String = "555.555.0100",
        @SerializedName("googleAnalyticsTrackingId")
        private val googleAnalyticsTrackingId: String = "",
        @SerializedName("codePushKey")
        private var codePushKey: String = "",
        @SerializedName("storeAppVersion")
        private val storeAppVersionCode: String = "",
        @SerializedName("mandatoryAppVersion")
        private val mandatoryAppVersionCode: String = "",
        @SerializedName("employeeHealthPlanCodes")
        private val employeeHealthPlanCodes: List<String> = emptyList(),
        @SerializedName("myBswHealthBffBaseUrl")
        val myBswHealthBffBaseUrl: String = "https://health-bff.example/api/",
        @SerializedName("minimumAppVersion")
        private val minimumAppVersion: String = "",
        @SerializedName("minimumAppVersionMessage")
        private val minimumAppVersionMessage: String = "",
        @SerializedName("findCareBaseURL")
        private val findCareBaseURL: String = "",
        @SerializedName("askForAppReview")
        private var askForAppReview: Boolean = false,
        @SerializedName("eVisitEligibilityError")
        val eVisitEligibilityError: String = "",
        @SerializedName("myBswHealthBffFunctionKey")
        private val myBswHealthBffFunctionKey: String = "",
        @SerializedName("showThriveCard")
        private val showThriveCard: Boolean = false,
        @SerializedName("epichttpInterceptPatterns")
        private val epichttpInterceptPatterns: Array<String> = arrayOf()
        ) {

    private val gson = GsonBuilder().create()

    // The value is not cached, so each read parses jsBundleVersion again.
    val jsBundleVersionCode: Int
        get() = getJsBundleVersionNumber()

    private fun getJsBundleVersionNumber(): Int {
        val version = jsBundleVersion
        // Because of the OR, any non-empty string reaches toInt. A blank value such as " " is then
        // rejected by the NumberFormatException catch rather than by this check.
        if (version.isNotEmpty() || version.isNotBlank()) {
            try {
                // Only whole-number text parses. For example, "42" gives 42, while "4.2" or "v42"
                // throws and falls through to 0.
                return version.toInt()
            } catch (e: NumberFormatException) {
            }
        }

        // An empty or unparseable version gives 0.
        return 0
    }

    fun getAndylyticsBaseUrl(): String {
        val url: URL
        return try {
            url = URL(advancedAnalyticsEndpoint)
            "${url.protocol}://${url.host}${url.path}/"
        } catch (e: MalformedURLException) {
            ""
        }
    }

    // Checks eight fields only; eVisitBaseUrl, registrationUrl and the other URLs are not checked.
    // rxBaseUrl, baseUrl and myBswHealthBffBaseUrl have non-empty defaults, but findCareBaseURL
    // and the others default to "". As a result, a default-constructed instance is invalid until
    // those values are supplied.
    fun isValid(): Boolean {
        return rxBaseUrl.isNotEmpty() &&
                findCareBaseURL.isNotEmpty() &&
                baseAdminWebUrl.isNotEmpty() &&
                locationBaseURL.isNotEmpty() &&
                googleAnalyticsTrackingId.isNotEmpty() &&
                jsBundleVersion.isNotEmpty() &&
                baseUrl.isNotEmpty() &&
                myBswHealthBffBaseUrl.isNotEmpty()
    }
}
