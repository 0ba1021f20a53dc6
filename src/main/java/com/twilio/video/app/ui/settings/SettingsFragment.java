/*
 * Fills the settings screen from the video preferences XML, shows the stored identity as the
 * summary of the identity row, and shows sign-out only while the authenticator reports a login.
 * Choosing sign-out logs out, opens the login screen that ScreenSelector names, and finishes the
 * hosting activity.
 */
package com.twilio.video.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.twilio.video.app.R;
import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.auth.CommunityAuthenticator;
import com.twilio.video.app.ui.ScreenSelector;

import javax.inject.Inject;

/**
 * The video preferences the room uses when it connects, the signed-in name and sign-out.
 */
public class SettingsFragment extends BaseSettingsFragment {
    /**
     * These keys must match keys in the preferences XML; findPreference returns null for a key it
     * cannot find.
     */
    static final String PREF_IDENTITY = "pref_identity";
    static final String PREF_LOGOUT = "pref_logout";

    @Inject ScreenSelector screenSelector;
    @Inject Authenticator authenticator;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.video_settings_preferences, rootKey);
        Preference identity = findPreference(PREF_IDENTITY);
        Preference logout = findPreference(PREF_LOGOUT);
        // sharedPreferences is injected in BaseSettingsFragment.onAttach, which runs before this
        // method.
        String name = sharedPreferences.getString(CommunityAuthenticator.IDENTITY, null);
        identity.setSummary(name != null ? name : getString(R.string.settings_screen_not_signed_in));
        // Visibility is decided once, when the preferences are created.
        logout.setVisible(authenticator.loggedIn());
        logout.setOnPreferenceClickListener(preference -> {
            authenticator.logout();
            startActivity(new Intent(requireContext(), screenSelector.getLoginScreen()));
            // Finishing the host keeps back navigation from returning to settings after signing
            // out.
            requireActivity().finish();
            // Returning true marks the click as handled.
            return true;
        });
    }
}
