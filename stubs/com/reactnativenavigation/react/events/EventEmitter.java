// Stand-in for react-native-navigation's EventEmitter (an npm-only library that needs React Native's JNI
// runtime): sends navigation events to JavaScript through the context's device-event emitter.
package com.reactnativenavigation.react.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class EventEmitter {
    private final ReactContext mReactContext;

    public EventEmitter(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    public void emitComponentDidAppear(String id, String componentName, ComponentType type) {
        WritableMap event = Arguments.createMap();
        event.putString("componentId", id);
        event.putString("componentName", componentName);
        event.putString("componentType", type.name());
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("RNN.ComponentDidAppear", event);
    }
}
