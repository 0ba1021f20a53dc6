package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * HTML helpers for web views that show server text inside native screens.
 */
public final class HtmlUtil {

    private HtmlUtil() {
    }

    /**
     * Wraps an HTML fragment in a page that fits the screen width, uses the system font, the
     * theme's link color and the given text direction.
     */
    public static String prepareHtmlForInlineWebView(Context context, String html, boolean isRightToLeft) {
        String linkColor = "";
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null && context != null) {
            int color = theme.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR);
            linkColor = String.format("a { color: #%06X; }", 0xFFFFFF & color);
        }
        return "<html dir=\"" + (isRightToLeft ? "rtl" : "ltr") + "\"><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style type=\"text/css\">body { margin: 0; padding: 0; font-family: sans-serif; "
                + "word-wrap: break-word; text-align: " + (isRightToLeft ? "right" : "left") + "; } "
                + "img { max-width: 100%; height: auto; } " + linkColor + "</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
    }
}
