package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the abstraction of a response sent back for patient experience branding requests.
 */
public class BrandingResponse {

    /**
     * Stays null only if parse is never called; parse always sets it.
     */
    private CSSProperties _cssProperties;

    /**
     * Parses the CSS text that represents a response for branding into a BrandingResponse object.
     *
     * @param payload The response CSS text.
     * @return A new BrandingResponse based on the given text.
     */
    public static BrandingResponse parse(String payload) {
        BrandingResponse response = new BrandingResponse();
        response._cssProperties = new CSSProperties(payload);
        return response;
    }

    /**
     * @return An object representing the tags inside the CSS of the response.
     */
    public CSSProperties getCssProperties() {
        return _cssProperties;
    }

    /**
     * Keeps only the "Colors" branding section as a key-to-value map. Every other section is
     * parsed and then dropped.
     */
    public static class CSSProperties {
        private Map<String, String> _colors;

        /**
         * Finds the branding settings and initializes the key/value pairs for each branding type.
         *
         * @param css The CSS text of the response.
         */
        private CSSProperties(String css) {
            // Null or blank CSS gives an empty, non-null color map.
            if (StringUtils.isNullOrWhiteSpace(css)) {
                _colors = new HashMap<>();
                return;
            }

            Map<String, Map<String, String>> brandingKeys = new HashMap<>();

            // Search through our css settings for the keys of items for mychart
            String brandingType = null;
            // Values that appear before the first branding-settings line go into this map. That
            // map is never saved.
            Map<String, String> currentKeys = new HashMap<>();
            String[] split = css.split("\n");
            for (String line : split) {
                String trimmedLine = StringUtil.trimmedString(line);

                // Each branding settings line starts a new branding type
                if (trimmedLine.contains("#_BrandingSettings")) {
                    // Move onto a new current set of key / values since we're looking at a new branding type.
                    // Also save the previous values if we had some previously
                    if (!StringUtils.isNullOrWhiteSpace(brandingType)) {
                        // A later section with the same type name replaces the earlier one.
                        brandingKeys.put(brandingType, currentKeys);
                    }
                    // For example, "#_BrandingSettings-Colors {" becomes "Colors": the text after
                    // the first "-", with "{" removed, trimmed.
                    brandingType = StringUtil.trimmedString(trimmedLine.split("-")[1].replace("{", ""));

                    currentKeys = new HashMap<>();
                }
                // All of the CSS values we're interested in contain this pattern.
                else if (trimmedLine.contains("--WP")) {
                    String[] lineSplit = trimmedLine.split(":");
                    // For example, "--WPPrimary: #fff;" stores "WPPrimary" mapped to "#fff". The
                    // value is only the text between the first and second colon, cut at the first
                    // ";".
                    currentKeys.put(StringUtil.trimmedString(lineSplit[0].replace("--", "")), StringUtil.trimmedString(lineSplit[1].split(";")[0]));
                }
            }

            // Save off the value for the last set we were looking at
            if (!StringUtils.isNullOrWhiteSpace(brandingType)) {
                brandingKeys.put(brandingType, currentKeys);
            }

            // If there is CSS but no "Colors" section, _colors stays null. getColors then returns
            // null, not an empty map.
            for (String key : brandingKeys.keySet()) {
                if (key.equals("Colors")) {
                    _colors = brandingKeys.get(key);
                }
            }
        }

        /**
         * @return A map that stores the tags for color types from the response of the branding request. This maps a
         * color key to a color code.
         */
        public Map<String, String> getColors() {
            return _colors;
        }
    }
}
