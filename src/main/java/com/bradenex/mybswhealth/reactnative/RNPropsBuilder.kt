/*
 * Builds a Bundle of string props for React Native from fixed values, the remote config JS bundle
 * version, the current correlation and session ids, and the requested screen, which defaults to
 * Dashboard.
 */
package com.bradenex.mybswhealth.reactnative

import android.os.Bundle
import com.bradenex.mybswhealth.ApiRequestInfo
import com.bradenex.mybswhealth.configuration.RemoteConfigManager

fun buildRNProps(screen: String = "Dashboard"): Bundle {
    return Bundle().apply {
        putString("environment", "prd".toUpperCase())
        putString("jsBundleVersion", RemoteConfigManager.configurationData.jsBundleVersion)
        putString("bswCorrelationId", ApiRequestInfo.correlationId)
        putString("bswSessionId", ApiRequestInfo.sessionId)
        putString("clientId", "YOUR_CLIENT_ID")
        putString("screen", screen)
    }
}
