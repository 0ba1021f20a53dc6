/*
 * Checks that the settings screen opened from a joined room shows the visit's choices. It opens
 * the room, taps the settings control, builds the settings activity from the Intent the room
 * started, and reads the summaries on its preference page.
 */
package com.twilio.video.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.twilio.video.app.R;
import com.twilio.video.app.VideoTestCase;
import com.twilio.video.app.ui.room.RoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends VideoTestCase {

    @Test
    public void settingsFromTheRoomShowTheVisitsChoices() {
        RoomActivity room = joinRoom(null);
        // The tap only records the Intent, so the settings activity is built from it by hand.
        click(room.findViewById(R.id.settingRL));
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The preference page is the fragment placed in android.R.id.content.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // "H264" comes from the codec in VideoTestCase.settings().
        assertEquals("H264", page.findPreference("pref_video_codecs").getSummary().toString());
        assertEquals(settings.getString(R.string.settings_screen_not_signed_in),
                page.findPreference("pref_identity").getSummary().toString());
        // The test expects no signed-in identity and a hidden logout choice.
        assertFalse(page.findPreference("pref_logout").isVisible());
    }
}
