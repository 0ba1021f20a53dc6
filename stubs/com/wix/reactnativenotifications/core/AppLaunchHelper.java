// Stand-in for react-native-notifications' AppLaunchHelper (an npm-only library tied to React Native's JNI
// runtime): builds the intent that opens the app from a notification.
package com.wix.reactnativenotifications.core;

import android.content.Context;
import android.content.Intent;

public class AppLaunchHelper {
    public Intent getLaunchIntent(Context appContext) {
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(appContext.getPackageName());
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
