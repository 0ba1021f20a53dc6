package com.twilio.video.app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.twilio.video.app.R;
import com.twilio.video.app.ui.login.CommunityLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void splashOpensSignInWhichNeedsNameAndPasscode() {
        startApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommunityLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CommunityLoginActivity login = Robolectric.buildActivity(CommunityLoginActivity.class, next).setup().get();
        assertFalse(login.findViewById(R.id.community_login_screen_login_button).isEnabled());
        ((EditText) login.findViewById(R.id.community_login_screen_name_edittext)).setText("Jane");
        assertFalse(login.findViewById(R.id.community_login_screen_login_button).isEnabled());
        ((EditText) login.findViewById(R.id.community_login_screen_passcode_edittext)).setText("1234");
        assertTrue(login.findViewById(R.id.community_login_screen_login_button).isEnabled());
    }
}
