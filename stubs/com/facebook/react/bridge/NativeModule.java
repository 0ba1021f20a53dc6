// Stand-in for React Native's NativeModule (React Native needs JNI libraries that can't load here):
// a module JavaScript reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
