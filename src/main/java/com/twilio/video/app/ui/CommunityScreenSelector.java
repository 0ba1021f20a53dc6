/*
 * Points this flavor's login screen at the name-and-passcode sign-in activity.
 */
package com.twilio.video.app.ui;

import android.app.Activity;

import com.twilio.video.app.ui.login.CommunityLoginActivity;

public class CommunityScreenSelector implements ScreenSelector {
    @Override
    public Class<? extends Activity> getLoginScreen() {
        return CommunityLoginActivity.class;
    }
}
