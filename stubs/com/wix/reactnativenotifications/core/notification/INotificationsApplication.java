// Stand-in for react-native-notifications' INotificationsApplication (an npm-only library tied to React
// Native's JNI runtime): lets the application supply its own push-notification class.
package com.wix.reactnativenotifications.core.notification;

import android.content.Context;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;

public interface INotificationsApplication {
    IPushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade defaultFacade,
                                          AppLaunchHelper defaultAppLaunchHelper);
}
