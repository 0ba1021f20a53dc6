// Stand-in for react-native-navigation's NavigationReactNativeHost (an npm-only library whose React
// Native runtime needs JNI libraries that can't load here): the ReactNativeHost of a NavigationApplication.
package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;
import com.reactnativenavigation.NavigationApplication;

public abstract class NavigationReactNativeHost extends ReactNativeHost {
    public NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }
}
