/*
 * An ImageButton that switches between an on and an off image and content description, and tints
 * itself by whether it is clickable. Each constructor calls init, which takes the android:src
 * resource as both images and loads the enabled and disabled tint colors from resources. setOn
 * picks the image and description for the new state, while the per-state setters only touch the
 * view when their state is the one showing. setClickable applies the enabled or disabled tint, and
 * setOnClickListener restores the earlier clickable flag so attaching a listener does not change
 * the tint.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import epic.mychart.android.library.R;

/**
 * An ImageButton, modified for use in Toolbars.
 *
 */
public class ToolbarImageButton extends ImageButton {
    private int drawableOn;
    private int drawableOff;
    private int tintColor;
    private int tintColorDisabled;
    private CharSequence contentDescriptionOn;
    private CharSequence contentDescriptionOff;

    /**
     * Starts in the on state, so setDrawableOn and setContentDescriptionOn take effect at once
     * until setOn(false) is called.
     */
    private boolean on = true;

    public ToolbarImageButton(Context context) {
        super(context);
        init(null);
    }

    public ToolbarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ToolbarImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setColorFilterInternal(tintColor);
        if (attrs != null) {
            // Reads the raw android:src resource id, 0 when the attribute is absent; the off image
            // is the same until setDrawableOff replaces it.
            drawableOn = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            drawableOff = drawableOn;
        }
        setSelected(true);

        tintColor = getContext().getResources().getColor(R.color.wp_Toolbar_Tint);
        tintColorDisabled = getContext().getResources().getColor(R.color.wp_ToolbarDisabled_Tint);

    }

    public void setDrawableOn(int drawableOn) {
        this.drawableOn = drawableOn;
        if (on) {
            setImageResource(drawableOn);
        }
    }

    public void setDrawableOff(int drawableOff) {
        this.drawableOff = drawableOff;
        if (!on) {
            setImageResource(drawableOff);
        }
    }

    /**
     * Stores the color only; it reaches the button the next time setClickable(true) runs,
     * including through setOnClickListener.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setTintColorDisabled(int tintColorDisabled) {
        this.tintColorDisabled = tintColorDisabled;
    }

    private void setColorFilterInternal(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (clickable) {
            setColorFilterInternal(tintColor);
        } else {
            setColorFilterInternal(tintColorDisabled);
        }
    }

    public void setOn(boolean on) {
        this.on = on;
        if (on) {
            setImageResource(drawableOn);
            setContentDescription(contentDescriptionOn);
        }
        else {
            setImageResource(drawableOff);
            setContentDescription(contentDescriptionOff);
        }
    }

    public void setContentDescriptionOn(CharSequence contentDescriptionOn) {
        this.contentDescriptionOn = contentDescriptionOn;
        if (on) {
            setContentDescription(contentDescriptionOn);
        }
    }

    public void setContentDescriptionOff(CharSequence contentDescriptionOff) {
        this.contentDescriptionOff = contentDescriptionOff;
        if (!on) {
            setContentDescription(contentDescriptionOff);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // View.setOnClickListener marks the view clickable, so the earlier flag is saved and
        // passed back through setClickable, which also reapplies the matching tint.
        boolean wasClickable = isClickable();

        super.setOnClickListener(listener);

        setClickable(wasClickable);
    }
}
