/*
 * Builds the settings screen from an XML resource and connects its entries to the MyChartManager
 * singleton. A screenshot switch turns screenshot permission on or off. A free-text entry sets one
 * locale, which is used for both the language and the formatting overrides. The about and tool-tip
 * keys open their own dialog fragments, and every other preference gets the default dialog.
 */
package epic.mychart.android.library.preferences;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.tooltips.ToolTipSelectorFragment;

import java.util.Locale;

public class MyChartPreferenceFragment extends PreferenceFragmentCompat {
    private static final String TAG_FRAGMENT_ABOUT = ".preferences.WPPreferenceFragment.AboutFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.wp_preferences);

        SwitchPreference screenshotEnabledSwitch = (SwitchPreference) findPreference(getString(R.string.wp_key_preferences_screenshots));
        // The switch is set from the manager's current state each time the screen is built.
        screenshotEnabledSwitch.setChecked(getMyChartLibrary().isScreenshotEnabledInternal());
        screenshotEnabledSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new state is the inverse of the manager's current state, not newValue, so
                // the switch and the manager agree as long as they matched at setup. Returning
                // true lets the switch flip.
                boolean newEnabled = !getMyChartLibrary().isScreenshotEnabledInternal();
                getMyChartLibrary().setScreenshotEnabledInternal(getActivity(), newEnabled);
                return true;
            }
        });

        EditTextPreference localePreference = (EditTextPreference) findPreference(getString(R.string.wp_key_preferences_custom_locale));
        if (localePreference != null) {
            localePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parsing examples: "en-US" splits into two tokens and gives language en with
                    // country US. "fr" gives a language only. Blank text, or a value with more
                    // dashes such as "zh-Hant-TW", leaves locale null.
                    String localeStr = newValue != null ? newValue.toString() : null;
                    Locale locale = null;

                    if (!StringUtils.isNullOrWhiteSpace(localeStr)) {
                        String[] tokens = localeStr.split("-");
                        if (tokens.length == 2) {
                            locale = new Locale(tokens[0], tokens[1]);
                        } else if (tokens.length == 1) {
                            locale = new Locale(tokens[0]);
                        }
                    }
                    // The same locale, possibly null, goes to both overrides. A failure is only
                    // logged, and the new text is still accepted.
                    try {
                        MyChartManager.getMyChartManager().setLanguageLocaleOverrideInternal(preference.getContext(), locale);
                        MyChartManager.getMyChartManager().setFormatterLocaleOverrideInternal(preference.getContext(), locale);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only these two keys get custom dialogs. The about fragment is targeted at this fragment
        // so it can find its preference.
        if (preference.getKey().equals(getString(R.string.wp_key_preferences_about))) {
            AboutFragment frag = AboutFragment.newInstance(this);
            frag.show(getFragmentManager(), TAG_FRAGMENT_ABOUT);
        } else if (preference.getKey().equals(getString(R.string.wp_key_preferences_tool_tip))){
            ToolTipSelectorFragment tipSelectorFragment = ToolTipSelectorFragment.getInstance();
            tipSelectorFragment.show(getFragmentManager(), "tool tips");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Returns null, after printing the stack trace, when the manager cannot be obtained.
     */
    private MyChartManager getMyChartLibrary() {
        MyChartManager library;

        try {
            library = MyChartManager.getMyChartManager();
        } catch (Exception e) {
            library = null;
            e.printStackTrace();
        }

        return library;
    }
}
