// Stand-in for React Native's ReadableMapKeySetIterator (React Native needs JNI libraries that can't load
// here): walks the keys of a map passed from JavaScript.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
