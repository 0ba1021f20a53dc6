// Stand-in for SoLoader (the served AAR's init fails on a host without native library folders, and the
// React Native libraries it would load can't run on this JVM): init keeps the context and loads nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static Context sApplicationContext;

    public static void init(Context context, boolean nativeExopackage) {
        sApplicationContext = context.getApplicationContext();
    }
}
