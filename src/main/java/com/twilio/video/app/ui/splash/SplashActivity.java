/*
 * Sends a signed-in user to RoomActivity and anyone else to the login screen that ScreenSelector
 * names, then finishes, so the splash screen never stays in the back stack.
 */
package com.twilio.video.app.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.ui.ScreenSelector;
import com.twilio.video.app.ui.room.RoomActivity;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Opens the room screen for a signed-in user, the sign-in screen otherwise.
 */
public class SplashActivity extends AppCompatActivity {
    @Inject Authenticator authenticator;
    @Inject ScreenSelector screenSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are read a few lines below, so injection must run first.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // For example, when loggedIn() is true the next screen is RoomActivity and getLoginScreen
        // is never called.
        Class<?> next = authenticator.loggedIn() ? RoomActivity.class : screenSelector.getLoginScreen();
        startActivity(new Intent(this, next));
        finish();
    }
}
