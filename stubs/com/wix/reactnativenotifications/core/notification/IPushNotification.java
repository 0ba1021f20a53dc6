// Stand-in for react-native-notifications' IPushNotification (an npm-only library tied to React Native's
// JNI runtime): a received push that can be shown and opened.
package com.wix.reactnativenotifications.core.notification;

public interface IPushNotification {
    void onReceived();

    void onOpened();
}
