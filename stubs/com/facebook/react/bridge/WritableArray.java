// Stand-in for React Native's WritableArray (React Native needs JNI libraries that can't load here): an
// array that native code fills and hands to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap map);
}
