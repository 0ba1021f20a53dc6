/*
 * Goes straight to the room screen when already signed in; otherwise it keeps the login button
 * enabled only while both trimmed fields are non-empty. Pressing the button disables the form and
 * runs the blocking login on a new thread. The result is posted back to the UI thread, which
 * either opens the room screen and finishes, or re-enables the form and shows an error under the
 * passcode field, with the text chosen from the HTTP status.
 */
package com.twilio.video.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.twilio.video.app.R;
import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.auth.LoginEvent;
import com.twilio.video.app.ui.room.RoomActivity;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import butterknife.ButterKnife;
import dagger.android.AndroidInjection;
import retrofit2.HttpException;

/**
 * Signs in with a name and a passcode, then opens the room screen.
 */
public class CommunityLoginActivity extends AppCompatActivity {
    @Inject Authenticator authenticator;

    ProgressBar progressBar;
    TextInputLayout passcodeTextInputLayout;
    TextInputEditText nameEditText;
    TextInputEditText passcodeEditText;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, the order dagger-android expects for activities, so
        // authenticator is ready for the loggedIn check below.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_login_activity);
        // Bound after setContentView, since the views must exist first.
        ButterKnife.bind(this);
        if (authenticator.loggedIn()) {
            startRoom();
        } else {
            enableLoginButton();
        }
    }

    void onNameTextChanged(Editable editable) {
        enableLoginButton();
    }

    void onPasscodeTextChanged(Editable editable) {
        // Clears an earlier passcode error as soon as the user edits the field.
        passcodeTextInputLayout.setError(null);
        enableLoginButton();
    }

    void onLoginButton(View view) {
        // Read on the UI thread before the worker starts, since views must not be touched from
        // another thread.
        String identity = text(nameEditText);
        String passcode = text(passcodeEditText);
        showProgress(true);
        // login blocks, so it runs on a plain thread; both outcomes are posted back with
        // runOnUiThread because they touch views.
        new Thread(() -> {
            try {
                authenticator.login(new LoginEvent.CommunityLoginEvent(identity, passcode));
                runOnUiThread(this::startRoom);
            } catch (Exception e) {
                runOnUiThread(() -> showError(e));
            }
        }).start();
    }

    private void showError(Exception e) {
        showProgress(false);
        int message = R.string.login_screen_auth_error_desc;
        // 401 maps to an invalid passcode and 403 to an expired one; any other status, such as
        // 500, or any other exception type shows the generic sign-in error.
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) message = R.string.login_screen_invalid_passcode_error;
            else if (code == HttpURLConnection.HTTP_FORBIDDEN) message = R.string.login_screen_expired_passcode_error;
        }
        passcodeTextInputLayout.setError(getString(message));
    }

    private void startRoom() {
        startActivity(new Intent(this, RoomActivity.class));
        // Finishing removes the login screen from the back stack, so Back from the room does not
        // return here.
        finish();
    }

    private void enableLoginButton() {
        // Whitespace-only input counts as empty because text() trims it.
        loginButton.setEnabled(!text(nameEditText).isEmpty() && !text(passcodeEditText).isEmpty());
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding the progress re-enables the button without re-checking the fields; the fields
        // were disabled during the attempt, so they still hold the non-empty values that allowed
        // it.
        loginButton.setEnabled(!show);
        nameEditText.setEnabled(!show);
        passcodeEditText.setEnabled(!show);
    }

    private static String text(TextInputEditText editText) {
        // getText() can return null, so that case reads as "".
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }
}
