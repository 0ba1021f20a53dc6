package com.pririmex.reactdigital;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The Pririmex native module, registered with React Native under "RNPririmexDigital".
 */
public class RNPririmexDigitalModule extends ReactContextBaseJavaModule {
    public RNPririmexDigitalModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNPririmexDigital";
    }
}
