// Stand-in for react-native-notifications' AppLifecycleFacade (an npm-only library tied to React
// Native's JNI runtime): tells whether the React app is visible. Only the type is handed around here.
package com.wix.reactnativenotifications.core;

public interface AppLifecycleFacade {
}
