/*
 * Offers two routes. Google sign-in sends a request event to the hosting LoginActivity, while
 * email sign-in swaps this fragment for the email form.
 */
package com.twilio.video.app.ui.login;

import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.SignInButton;
import com.twilio.video.app.auth.LoginEvent;

/**
 * The other flavor's choice between Google and email sign-in.
 */
public class LoginLandingFragment extends Fragment {
    SignInButton googleSignInButton;
    Button emailSignInButton;

    void onGoogleSignInButton() {
        ((LoginActivity) requireActivity()).login(LoginEvent.GoogleLoginIntentRequestEvent.INSTANCE);
    }

    void onEmailSignInButton() {
        // Added to the back stack so Back returns to this choice.
        getParentFragmentManager().beginTransaction()
                .replace(getId(), new ExistingAccountLoginFragment())
                .addToBackStack(null)
                .commit();
    }
}
