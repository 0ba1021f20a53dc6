/*
 * Registers RNPririmexDigitalModule as the only native module and supplies no view managers,
 * giving React Native bridge methods but no native UI components.
 */
package com.pririmex.reactdigital;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the single Pririmex native module to React Native.
 */
public class RNPririmexDigitalPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module bound to the given React context.
        return Arrays.<NativeModule>asList(new RNPririmexDigitalModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
