/*
 * Maps a person's proxy position to theme colors. Both lookups read the theme from the
 * organization of the current session context on every call. Positions 1 through 7 each select
 * their own branded color, and any other value, including 0, negatives or 8 and above, falls back
 * to the tint color.
 */
package com.brivitra.patientengagement.homepage.auxiliary;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

public class HomePageGlobals {

    /**
     * Chains through the current context and organization with no null checks, so a session
     * context with a loaded organization must exist before anything here is called.
     */
    public static IPETheme getTheme() {
        return ContextProvider.get().getContext().getOrganization().getTheme();
    }

    /**
     * Returns the fill color for a person; for example position 3 yields PERSON_COLOR_3, while
     * position 8 yields TINT_COLOR.
     */
    public static int getColorForPerson(int proxyPosition, Context context) {
        switch (proxyPosition) {
            case 1:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1);
            case 2:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2);
            case 3:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3);
            case 4:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4);
            case 5:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5);
            case 6:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6);
            case 7:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7);
            default:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        }
    }

    /**
     * Mirrors getColorForPerson case for case, so the two switches must change together to keep
     * each person's fill and text colors paired; out-of-range positions get TINT_COLOR for text as
     * well.
     */
    public static int getTextColorForPerson(int proxyPosition, Context context) {
        switch (proxyPosition) {
            case 1:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1);
            case 2:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_2);
            case 3:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_3);
            case 4:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_4);
            case 5:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_5);
            case 6:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_6);
            case 7:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_7);
            default:
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        }
    }
}
