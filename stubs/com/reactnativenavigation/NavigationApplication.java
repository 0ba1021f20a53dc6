// Stand-in for react-native-navigation's NavigationApplication (an npm-only library whose React Native
// runtime needs JNI libraries and a JavaScript host that aren't here): a plain Application that
// gives its ReactNativeHost.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class NavigationApplication extends Application {
    public abstract ReactNativeHost getReactNativeHost();
}
