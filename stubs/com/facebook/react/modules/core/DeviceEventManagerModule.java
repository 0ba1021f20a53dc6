// Stand-in for React Native's DeviceEventManagerModule (React Native needs JNI libraries and a JavaScript
// host that aren't here): the emitter that sends native events to JavaScript. The stand-in's emitter
// records each event it was sent (see ReactContext.getEmittedEvents).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
