package com.twilio.video.app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;

import javax.inject.Inject;

import dagger.android.HasAndroidInjector;

/**
 * A settings page injected through the application's injector when it is attached.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
    @Inject SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Context context) {
        ((HasAndroidInjector) context.getApplicationContext()).androidInjector().inject(this);
        super.onAttach(context);
    }
}
