// Stand-in for React Native's JavaScriptModule (React Native needs JNI libraries that can't load here):
// marks an interface whose calls go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
