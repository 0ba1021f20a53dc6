/*
 * Sends a React Native Navigation componentDidAppear event for a native screen, using the running
 * React context of the app's MainApplication.
 */
package com.bradenex.mybswhealth.navigation

import com.bradenex.mybswhealth.MainApplication
import com.reactnativenavigation.react.events.ComponentType
import com.reactnativenavigation.react.events.EventEmitter
import epic.mychart.android.library.customobjects.MyChartManager

object ReactNativeNavigationHelper {
    fun emitComponentDidAppear(rnnComponentName: String, rnnComponentId: String) {
        // If either the name or the id is empty, nothing is emitted.
        if (rnnComponentName != "" && rnnComponentId != "") {
            val application = MyChartManager.applicationContext as MainApplication
            val host = application.reactNativeHost
            // Throws if no React context has been created yet.
            val reactContext = host.reactInstanceManager.currentReactContext!!
            val eventEmitter = EventEmitter(reactContext)
            eventEmitter.emitComponentDidAppear(rnnComponentId, rnnComponentName, ComponentType.Component)
        }
    }
}
