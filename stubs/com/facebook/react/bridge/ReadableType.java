// Stand-in for React Native's ReadableType (React Native needs JNI libraries that can't load here): the
// JavaScript type of a value passed to native code.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
