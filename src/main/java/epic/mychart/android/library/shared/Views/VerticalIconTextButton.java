/*
 * Shows a button with its icon above its text, filled from an IconTextButtonViewModel or through
 * the setters. Construction inflates the layout into this view, tints the text with the theme
 * color when a theme exists, and starts with empty text and no image. setViewModel prefers the
 * model's drawable and falls back to its bitmap, and a null model clears both.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

@SuppressWarnings("unused")
public class VerticalIconTextButton extends LinearLayout {
    private ImageView _imageView;
    private TextView _textView;

    @SuppressWarnings("unused")
    public VerticalIconTextButton(Context context) {
        super(context);
        commonInit();
    }

    public VerticalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public VerticalIconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        View view = inflate(getContext(), R.layout.wp_vertical_icon_text_button, this);

        _imageView = view.findViewById(R.id.wp_icon_text_button_image_view);
        _textView = view.findViewById(R.id.wp_icon_text_button_text_view);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Starts with no text and no image until a view model or a setter supplies them.
        setText(null);
        setImageDrawable(null);
    }

    public void setViewModel(IconTextButtonViewModel viewModel) {
        if (viewModel == null) {
            setText(null);
            setImageDrawable(null);
        } else {
            setText(viewModel.getText(getContext()));
            // The bitmap is used only when the model returns no drawable, and that path skips the
            // recoloring done in setImageDrawable.
            Drawable drawable = viewModel.getDrawable(getContext());
            if (drawable != null) {
                setImageDrawable(drawable);
            } else {
                setImageBitmap(viewModel.getBitmap());
            }
        }
    }

    public void setText(String text) {
        _textView.setText(text);
    }

    /**
     * unit is an Android TypedValue unit such as scaled pixels, passed through unchanged to the
     * label.
     */
    public void setTextSize(int unit, float size) {
        _textView.setTextSize(unit, size);
    }

    public void setImageDrawable(Drawable drawable) {
        // Drawables are recolored before display; images set through setImageBitmap are not.
        UiUtil.colorifyDrawable(getContext(), drawable);
        _imageView.setImageDrawable(drawable);

        // Animated drawables start as soon as they are shown, and nothing in this class stops
        // them.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        _imageView.setImageBitmap(bitmap);
    }
}
