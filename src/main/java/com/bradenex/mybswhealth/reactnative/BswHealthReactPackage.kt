/*
 * Registers the app's native modules with React Native. Each call to createNativeModules builds a
 * fresh instance of every listed module on the given context, and no view managers are supplied.
 */
package com.bradenex.mybswhealth.reactnative

import com.bradenex.mybswhealth.api.authentication.services.IMyBswHealthAuthService
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class BswHealthReactPackage(
    private val myBswHealthAuthService: IMyBswHealthAuthService,
) :
    ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // JavaScript reaches each module by the string its getName returns, for example
        // AppManager.
        val modules: MutableList<NativeModule> = ArrayList()
        // Create the modules
        modules.add(SignInManager(reactContext))
        modules.add(TokenManagerModule(reactContext))
        modules.add(NavigationManager(reactContext))
        modules.add(LoggerManager(reactContext))
        modules.add(EpicManager(reactContext))
        modules.add(AppManager(reactContext))
        modules.add(LocationReverseGeoCoding(reactContext))
        modules.add(BrivovikManager(reactContext))
        modules.add(CrashlyticsRNHandler(reactContext))
        modules.add(TwilioManager(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
