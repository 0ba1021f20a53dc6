package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;

public class PreferencesFragmentActivityTest extends FeatureTestCase {

    @Test
    public void screenshotSwitchChangesTheLibrarySetting() throws Exception {
        startApp();
        Activity screen = open(new Intent(app(), PreferencesFragmentActivity.class));
        waitForText(screen, "Allow screenshots");
        assertTrue(WPAPIMyChartLibrary.isScreenshotEnabled());

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((AppCompatActivity) screen)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference screenshots = fragment.findPreference(app().getString(R.string.wp_key_preferences_screenshots));
        assertTrue(screenshots.isChecked());
        screenshots.performClick();
        assertFalse(WPAPIMyChartLibrary.isScreenshotEnabled());
        assertFalse(screenshots.isChecked());
    }
}
