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
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

@SuppressWarnings("unused")
public class HorizontalIconTextButton extends LinearLayout {
    private ImageView _imageView;
    private TextView _textView;
    private UnreadIndicatorView _unreadIndicatorView;

    @SuppressWarnings("unused")
    public HorizontalIconTextButton(Context context) {
        super(context);
        commonInit();
    }

    public HorizontalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public HorizontalIconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        View view = inflate(getContext(), R.layout.wp_horizontal_icon_text_button, this);

        // Children may draw past their own bounds and into this view's padding.
        setClipChildren(false);
        setClipToPadding(false);

        _imageView = view.findViewById(R.id.wp_icon_text_button_image_view);
        _unreadIndicatorView = view.findViewById(R.id.wp_icon_text_button_unread_indicator_view);
        _textView = view.findViewById(R.id.wp_icon_text_button_text_view);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Starts with no text and no image until a view model is set.
        setText(null);
        setImageDrawable(null);
    }

    /**
     * A null model clears the text and image but leaves the unread indicator as it is. An unread
     * style wins over any image and hides the image view. Otherwise a drawable is preferred over
     * the bitmap, and the indicator is hidden. This method only hides views and never makes one
     * visible again, so a view reused across models keeps whatever was hidden before.
     */
    public void setViewModel(IconTextButtonViewModel viewModel) {
        if (viewModel == null) {
            _textView.setText(null);
            setImageDrawable(null);
        } else {
            _textView.setText(viewModel.getText(getContext()));
            UnreadIndicatorView.UnreadIndicatorStyle unreadIndicatorStyle = viewModel.getUnreadIndicatorStyle();
            if (unreadIndicatorStyle != null) {
                _unreadIndicatorView.setStyle(unreadIndicatorStyle);
                _imageView.setVisibility(GONE);
            } else {
                Drawable drawable = viewModel.getDrawable(getContext());
                if (drawable != null) {
                    setImageDrawable(drawable);
                } else {
                    setImageBitmap(viewModel.getBitmap());
                }
                _unreadIndicatorView.setVisibility(GONE);
            }
        }
    }

    public void setUnread(boolean isUnread) {
        _unreadIndicatorView.setUnread(isUnread);
    }

    private void setText(String text) {
        _textView.setText(text);
    }

    /**
     * Drawables are tinted before they are shown. Animatable drawables are started here, so
     * callers do not need to start them.
     */
    private void setImageDrawable(Drawable drawable) {
        UiUtil.colorifyDrawable(getContext(), drawable);
        _imageView.setImageDrawable(drawable);

        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Bitmaps are shown as given, without the tint applied to drawables.
     */
    private void setImageBitmap(Bitmap bitmap) {
        _imageView.setImageBitmap(bitmap);
    }
}
