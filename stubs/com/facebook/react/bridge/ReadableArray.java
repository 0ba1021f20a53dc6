// Stand-in for React Native's ReadableArray (React Native needs JNI libraries that can't load here): a
// JavaScript array passed to native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
