/*
 * Provides one SecurePreferences per application, so its key is loaded once and shared wherever it
 * is injected.
 */
package com.twilio.video.app.security;

import android.app.Application;
import android.content.SharedPreferences;

import com.twilio.video.app.ApplicationScope;

public class SecurityModule {

    @ApplicationScope
    SecurePreferences providesSecurePreferences(Application app, SharedPreferences preferences) {
        return new SecurePreferences(app, preferences);
    }
}
