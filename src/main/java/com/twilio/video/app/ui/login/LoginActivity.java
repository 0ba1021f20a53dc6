package com.twilio.video.app.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.twilio.video.app.R;
import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.auth.LoginEvent;
import com.twilio.video.app.ui.room.RoomActivity;

import javax.inject.Inject;

/**
 * The other flavor's sign-in screen (email or Google); its fragments hand their events here.
 * This build's component binds the community sign-in screen instead.
 */
public class LoginActivity extends AppCompatActivity {
    @Inject SharedPreferences sharedPreferences;
    @Inject Authenticator authenticator;

    void login(LoginEvent loginEvent) {
        new Thread(() -> {
            try {
                authenticator.login(loginEvent);
                runOnUiThread(() -> {
                    startActivity(new Intent(this, RoomActivity.class));
                    finish();
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, R.string.login_screen_auth_error_desc, Toast.LENGTH_LONG).show());
            }
        }).start();
    }
}
