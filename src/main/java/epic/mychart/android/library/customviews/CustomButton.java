/*
 * Styles a button from the current organization's theme. Each constructor calls initialize, which
 * reads the optional customButtonStyle XML attribute and passes the chosen style to
 * setButtonStyle. setButtonStyle picks the theme, falling back to DefaultTheme when no
 * organization theme exists, then applies a background tint list and a text color for that style.
 * Calling setButtonStyle again later restyles the button the same way.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DefaultTheme;

/**
 * {@code CustomButton} is a {@link android.widget.Button} that provides a consistent look and feel
 * based on the current organization's theme.
 */
public class CustomButton extends AppCompatButton {
    /**
     * Declaration order matters: initialize maps the XML attribute's integer onto these constants
     * by ordinal.
     */
    public enum ButtonStyle {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    public CustomButton(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Only forwards to setEnabled; the background tint list reacts to the change in enabled state.
     */
    public void setPseudoEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Sets the button style using the given {@code style}.
     * @param style The button style.
     */
    public void setButtonStyle(Context context, ButtonStyle style) {
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme == null) {
            currentTheme = DefaultTheme.getTheme();
        }

        setButtonBackgroundColors(context, currentTheme, style);
        setButtonTextColor(context, currentTheme, style);
    }

    /**
     * Initializes this {@link CustomButton} from XML attributes.
     * @param attrs Attributes parsed from an XML document.
     */
    private void initialize(Context context, AttributeSet attrs) {
        ButtonStyle style = ButtonStyle.POSITIVE;

        if (attrs != null) {
            TypedArray customButtonAttrs = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
            // For example, 0 gives POSITIVE, 1 NEGATIVE and 2 NEUTRAL. A layout that does not set
            // the attribute yields the default 0, POSITIVE.
            style = ButtonStyle.values()[customButtonAttrs.getInt(R.styleable.CustomButton_customButtonStyle, 0)];
            // Recycling returns the TypedArray to the framework once the value has been read.
            customButtonAttrs.recycle();
        }

        setButtonStyle(context, style);
    }

    private void setButtonBackgroundColors(Context context, IPETheme theme, ButtonStyle style) {
        int enabledColor;

        switch (style) {
            case POSITIVE:
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                break;
            case NEGATIVE:
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR);
                break;
            case NEUTRAL:
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
                break;
            default:
                //just in case a non-defined value is used
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                break;
        }

        // The disabled color comes from a fixed resource, not the theme, so it is the same for
        // every style.
        int disabledColor = context.getResources().getColor(R.color.wp_DisabledButtonColor);

        // Set button background color depending on button state
        int[][] states = {
                { android.R.attr.state_enabled }, // enabled
                { -android.R.attr.state_enabled }, // disabled
                { android.R.attr.state_pressed } // pressed
        };

        // Colors pair with the state rows by index, and ColorStateList uses the first row that
        // matches. An enabled button therefore gets enabledColor and a disabled one gets
        // disabledColor.
        int[] colors = { enabledColor, disabledColor, enabledColor };
        setBackgroundTintList(new ColorStateList(states, colors));
    }

    private void setButtonTextColor(Context context, IPETheme theme, ButtonStyle style) {
        int color;
        switch (style) {
            case POSITIVE:
                color = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
                break;
            case NEGATIVE:
                color = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR);
                break;
            case NEUTRAL:
                color = theme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
                break;
            default:
                color = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
                break;
        }

        // This is a single color, not a state list, so the text color stays the same when the
        // button is disabled or pressed.
        setTextColor(color);
    }
}
