/*
 * Enables sign-in only while both email and password hold at least one character, and hands the
 * entered text, untrimmed, to the hosting LoginActivity, which runs the blocking login.
 */
package com.twilio.video.app.ui.login;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.twilio.video.app.auth.LoginEvent;

/**
 * The other flavor's email and password sign-in.
 */
public class ExistingAccountLoginFragment extends Fragment {
    EditText emailEditText;
    EditText passwordEditText;
    Button loginButton;

    void onTextChanged(Editable editable) {
        loginButton.setEnabled(emailEditText.length() > 0 && passwordEditText.length() > 0);
    }

    /**
     * Works only when hosted by LoginActivity; any other host throws ClassCastException.
     */
    void onLoginButton(View view) {
        ((LoginActivity) requireActivity()).login(new LoginEvent.EmailLoginEvent(
                emailEditText.getText().toString(), passwordEditText.getText().toString()));
    }
}
