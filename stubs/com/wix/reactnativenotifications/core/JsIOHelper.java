// Stand-in for react-native-notifications' JsIOHelper (an npm-only library tied to React Native's JNI
// runtime): the channel to JavaScript, which isn't here; only the type is handed around.
package com.wix.reactnativenotifications.core;

public class JsIOHelper {
}
