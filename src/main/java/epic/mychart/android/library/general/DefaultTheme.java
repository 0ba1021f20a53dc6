package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Theme that reads colors from the MyChart branding configuration.
 */
public class DefaultTheme implements IPETheme {
    /**
     * One shared instance, created eagerly. getTheme always returns this same object.
     */
    private static DefaultTheme sDefaultTheme = new DefaultTheme();

    public static DefaultTheme getTheme() {
        return sDefaultTheme;
    }

    /**
     * Retrieves the current branded color for the given color type from the MyChart branding configuration.
     */
    @Override
    public int getBrandedColor(Context context, BrandedColor color) {
        return MyChartBrandingConfiguration.getColor(context, color);
    }

    /**
     * @return If we should turn off the To-Do theme settings when styling a custom feature page; always false here.
     */
    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return false;
    }
}
