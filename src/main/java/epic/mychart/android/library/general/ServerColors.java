/*
 * Computes the three login-screen colors for a server once, in the constructor. A server login
 * color other than -1 is converted to HUSL, and the action bar and status bar tints are rebuilt
 * from its hue and saturation with capped lightness, while the background uses the color
 * unchanged. With -1, branding color resources are read instead, each with a fallback resource.
 * The theme is fixed to LIGHT.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AndroidApi;

/**
 * Color scheme for MyChart on a server
 */
public class ServerColors
{
    /**
     * Each constant supplies its own style resource by overriding the abstract method; LIGHT is
     * the only constant.
     */
    public enum Theme
    {
        LIGHT
                {
                    @Override
                    public int getThemeResource() { return R.style.MyChartTheme_Light; }
                };

        public abstract int getThemeResource();
    }

    /**
     * Final and set here, so getTheme always returns LIGHT.
     */
    private final Theme _theme = Theme.LIGHT;

    private int _loginActionBarTintColor;
    private int _loginStatusBarTintColor;
    private int _loginBackgroundColor;

    public ServerColors(Context context, WebServer server)
    {
        int loginColor = server.getLoginColor();
        // -1 marks a server with no login color configured.
        if(loginColor != -1)
        {
            HuslColor huslLoginColor = ColorConverter.convertColorToHUSLColor(loginColor);
            setLoginActionBarTintColor(huslLoginColor);
            setLoginStatusBarTintColor(huslLoginColor);
            setLoginBackgroundColor(loginColor);
        }
        else
        {
            // Load a default color theme
            setLoginActionBarTintColor(getColorFromResources(context, R.color.Branding_BarTintColor, R.color.wp_DefaultLoginBarTint));
            setLoginStatusBarTintColor(getColorFromResources(context, R.color.Branding_StatusBarTintColor, R.color.wp_DefaultLoginBarTint));
            setLoginBackgroundColor(getColorFromResources(context, R.color.Branding_LoginBackground, R.color.wp_White));
        }
    }

    public int getLoginActionBarTintColor()
    {
        return _loginActionBarTintColor;
    }

    public int getLoginStatusBarTintColor()
    {
        return _loginStatusBarTintColor;
    }

    public int getLoginBackgroundColor()
    {
        return _loginBackgroundColor;
    }

    public Theme getTheme()
    {
        return _theme;
    }

    private void setLoginActionBarTintColor(int loginActionBarTintColor) { _loginActionBarTintColor = loginActionBarTintColor; }

    /**
     * Derives the login action bar tint color from the given login color. Tries to preserve the
     * lightness of the login color while setting a reasonably low maximum lightness.
     * @param loginHuslColor The login color
     */
    private void setLoginActionBarTintColor(HuslColor loginHuslColor)
    {
        double hue = loginHuslColor.getHue();
        double saturation = loginHuslColor.getSaturation();
        double lightness = loginHuslColor.getLightness();

        // Only caps, never raises: lightness 90 becomes 76, lightness 50 stays 50; hue and
        // saturation pass through unchanged.
        lightness = Math.min(lightness, 76);

        HuslColor barTintHuslColor = new HuslColor(hue, saturation, lightness);
        setLoginActionBarTintColor((ColorConverter.convertHUSLColorToColor(barTintHuslColor)));
    }

    private void setLoginStatusBarTintColor(int loginStatusBarTintColor) { _loginStatusBarTintColor = loginStatusBarTintColor; }

    /**
     * Derives the login status bar tint color from the login color. Tries to preserve the login
     * color's lightness while setting a reasonably low maximum lightness.
     * @param loginHuslColor The login color
     */
    private void setLoginStatusBarTintColor(HuslColor loginHuslColor)
    {
        double hue = loginHuslColor.getHue();
        double saturation = loginHuslColor.getSaturation();
        double lightness = loginHuslColor.getLightness();

        double maxSTabLightness = 61;
        double lightnessShift = 15;
        // Shift first, then cap: lightness 90 gives 75 then 61, and lightness 50 gives 35. Because
        // both the shift and the lower cap apply, the status bar always ends darker than the
        // action bar built from the same color.
        lightness = lightness - lightnessShift;
        lightness = Math.min(lightness, maxSTabLightness);

        HuslColor statusBarTintHuslColor = new HuslColor(hue, saturation, lightness);
        setLoginStatusBarTintColor(ColorConverter.convertHUSLColorToColor(statusBarTintHuslColor));
    }

    private void setLoginBackgroundColor(int loginBackgroundColor) { _loginBackgroundColor = loginBackgroundColor; }

    private static int getColorFromResources(Context context, int primaryColorResId,
                                             int fallbackColorResId)
    {
        // A missing primary resource raises Resources.NotFoundException, which selects the
        // fallback; a missing fallback is not caught and propagates.
        try
        {
            return AndroidApi.getColor(context, primaryColorResId);
        }
        catch(Resources.NotFoundException e)
        {
            return AndroidApi.getColor(context, fallbackColorResId);
        }
    }
}
