/*
 * Points the login screen at LoginActivity, whose fragments offer Google and email sign-in.
 */
package com.twilio.video.app.ui;

import android.app.Activity;

import com.twilio.video.app.ui.login.LoginActivity;

public class ProductionScreenSelector implements ScreenSelector {
    @Override
    public Class<? extends Activity> getLoginScreen() {
        return LoginActivity.class;
    }
}
