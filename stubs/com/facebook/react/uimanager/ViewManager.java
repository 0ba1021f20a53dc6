// Stand-in for React Native's ViewManager (React Native needs JNI libraries that can't load here); the
// app's packages supply no native views, so only the type is needed.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
