/*
 * Shows SettingsFragment as the whole content of a screen whose title comes from resources, after
 * injecting shared preferences into the activity.
 */
package com.twilio.video.app.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.twilio.video.app.R;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Shows the video settings.
 */
public class SettingsActivity extends AppCompatActivity {
    @Inject SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_screen_title);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
