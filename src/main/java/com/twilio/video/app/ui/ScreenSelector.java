package com.twilio.video.app.ui;

import android.app.Activity;

/**
 * Tells which sign-in screen the build flavor shows.
 */
public interface ScreenSelector {
    Class<? extends Activity> getLoginScreen();
}
