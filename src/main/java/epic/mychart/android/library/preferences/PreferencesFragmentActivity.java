/*
 * Hosts the settings screen. It tints the action bar and status bar with the current
 * organization's theme, or with the default theme when there is none, then places a
 * MyChartPreferenceFragment in the window's content area.
 */
package epic.mychart.android.library.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.utilities.UiUtil;

public class PreferencesFragmentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            theme = DefaultTheme.getTheme();
        }
        ActionBar actionBar = getSupportActionBar();
        // The action bar may be absent, for example under a no-action-bar theme; in that case only
        // the status bar color is applied.
        if (actionBar != null) {
            int topBarColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            actionBar.setBackgroundDrawable(new ColorDrawable(topBarColor));
        }

        int statusBarColor = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        UiUtil.setStatusBarColor(this, statusBarColor);

        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MyChartPreferenceFragment()).commit();
    }
}
