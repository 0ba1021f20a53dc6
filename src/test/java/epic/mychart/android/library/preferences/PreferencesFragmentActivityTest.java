/*
 * Tests the library's preferences screen. One test finds the screenshot SwitchPreference in the
 * fragment that fills android.R.id.content, clicks it, and checks that the switch and
 * WPAPIMyChartLibrary.isScreenshotEnabled both turn from true to false. The other test taps the
 * About entry and waits for a dialog whose message contains the app's version string.
 */
package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;

public class PreferencesFragmentActivityTest extends FeatureTestCase {

    @Test
    public void screenshotSwitchChangesTheLibrarySetting() throws Exception {
        startApp();
        Activity screen = open(new Intent(app(), PreferencesFragmentActivity.class));
        waitForText(screen, "Allow screenshots");
        // Screenshots start enabled, which the click below then turns off.
        assertTrue(WPAPIMyChartLibrary.isScreenshotEnabled());

        // The preference fragment is looked up by the content container it is placed in, and the
        // switch by the key string the library uses for it.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((AppCompatActivity) screen)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference screenshots = fragment.findPreference(app().getString(R.string.wp_key_preferences_screenshots));
        assertTrue(screenshots.isChecked());
        // The library setting must change as soon as the switch is clicked, without waiting.
        screenshots.performClick();
        assertFalse(WPAPIMyChartLibrary.isScreenshotEnabled());
        assertFalse(screenshots.isChecked());
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        startApp();
        Activity screen = open(new Intent(app(), PreferencesFragmentActivity.class));
        tapText(screen, app().getString(R.string.wp_menu_about));
        // The dialog counts only once it is showing, not merely created.
        waitFor("the about dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message text is passed as the failure message, so a failed run shows what the dialog
        // actually said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("6.6.5.92024"));
    }
}
