package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageFeatures;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;

/**
 * Class to represent a quicklink button that can be animated with care upon expansion and collapse via the collapse function
 */

public class QuickLinkButton extends FloatingButton implements View.OnClickListener {
    protected FrameLayout _circleBackground;
    protected ImageLoaderImageView _icon;
    protected TextView _name;
    private int _circleLargeSize;
    private int _circleSmallSize;
    private int _iconLargeMargin;
    private int _iconSmallMargin;
    private int _marginBetweenCircleAndText;
    private int _nameExpandedBottomMargin;
    private int _nameWidth;
    private IFeatureSelectionListener _selectionListener;
    private Drawable _circleBackgroundImage;
    private boolean _isMenuButton;
    private IImageDataSource _featureIconSource;
    private QuickLinkViewModel _quickLinkModel;

    @Deprecated
    public QuickLinkButton() {
        super();
    }

    public QuickLinkButton(@NonNull Context context) {
        super(context);
    }

    public QuickLinkButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLinkButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.wp_hmp_quicklink;
    }

    @Override
    protected void initView(View homepageButtonView) {
        _icon = homepageButtonView.findViewById(R.id.wp_quicklink_icon);
        _name = homepageButtonView.findViewById(R.id.wp_quicklink_text);
        _circleBackground = homepageButtonView.findViewById(R.id.wp_quicklink_circle);
        // This single drawable is recolored in place by bind and clear and reassigned as the
        // background in updateViews.
        _circleBackgroundImage = getResources().getDrawable(R.drawable.wp_menu_circle_background);
        UiUtil.colorifyDrawable(_circleBackgroundImage, getResources().getColor(R.color.wp_White));
        // setHyphenationFrequency requires API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Have text go on the second line, if needed
            _name.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
        }
        _nameWidth = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_width);
        _circleLargeSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded);
        _circleSmallSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
        _nameExpandedBottomMargin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        _iconLargeMargin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        _iconSmallMargin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
        _marginBetweenCircleAndText = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
    }

    /**
     * Update the view to reflect the current data
     */
    protected void updateViews() {
        super.updateViews();
        // updateViews also runs from the FloatingButton constructor before any bind, so a null
        // model is expected here.
        if (_quickLinkModel != null && _quickLinkModel.getFeature() != null) {
            _name.setText(_quickLinkModel.getFeature().getDisplayText());
        } else {
            _name.setText("");
        }
        if (_featureIconSource != null) {
            // Color the image icon with the themed color
            _icon.setImage(_featureIconSource, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable image) {
                    // The icon is tinted only when a model is bound, and the image may be null.
                    if (_quickLinkModel != null && image != null) {
                        UiUtil.colorifyDrawable(image, _quickLinkModel.getIconColor());
                    }
                    return image;
                }
            });
            _icon.setVisibility(VISIBLE);
        } else {
            _icon.setVisibility(GONE);
        }
        _circleBackground.setBackground(_circleBackgroundImage);
        // For accessibility, the menu button reads a fixed description while other buttons read
        // their name.
        if (_quickLinkModel != null && _quickLinkModel.getFeature().getLaunchUri().equalsIgnoreCase(HomePageFeatures.getMenuFeature(getContext()).getLaunchUri())) {
            _circleBackground.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options));
        } else {
            _circleBackground.setContentDescription(_name.getText());
        }
    }

    @Override
    protected void redrawAnimations(float _currentCollapse) {
        super.redrawAnimations(_currentCollapse);

        // Calculate the sizes of layout items
        int circleSize = getInterpolatedValue(_currentCollapse, _circleLargeSize, _circleSmallSize);
        // These casts assume the children sit in FrameLayouts, as in the inflated layout.
        FrameLayout.LayoutParams circleLayoutParams = (FrameLayout.LayoutParams) _circleBackground.getLayoutParams();
        circleLayoutParams.height = circleSize;
        circleLayoutParams.width = circleSize;
        _circleBackground.setLayoutParams(circleLayoutParams);
        int iconMargin = getInterpolatedValue(_currentCollapse, _iconLargeMargin, _iconSmallMargin);
        FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) _icon.getLayoutParams();
        iconLayoutParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        _icon.setLayoutParams(iconLayoutParams);

        // Name of item fade quicker than the circle to add polish as opposed to a line
        float nameCollapse = _currentCollapse * 3;
        nameCollapse = nameCollapse > 1f ? 1f : nameCollapse;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _name.getLayoutParams();

        // Update name position
        int nameY = circleLayoutParams.topMargin + circleSize - _marginBetweenCircleAndText;
        nameY = getInterpolatedValue(nameCollapse, nameY + _marginBetweenCircleAndText, nameY);
        layoutParams.width = _nameWidth;
        layoutParams.setMargins(layoutParams.leftMargin, nameY, layoutParams.rightMargin, layoutParams.bottomMargin);
        _name.setLayoutParams(layoutParams);
        // Alpha follows the clamped nameCollapse, so the name is fully transparent from a third of
        // the collapse onward.
        _name.setAlpha(1 - nameCollapse /*Inverse collapse limited when animation = 1 hence nameCollapse as opposed to _currentCollapse */);
    }

    public void setFeatureSelectionListener(IFeatureSelectionListener listener) {
        _selectionListener = listener;
    }

    /**
     * Binds the view model to the QuickLink Button.
     *
     * @param model the view model
     */
    public void bind(QuickLinkViewModel model) {
        // Check if we're visually the 'menu'. This should never change, so only check on bind
        _isMenuButton = model != null && model.getFeature().getLaunchUri().equals(HomePageFeatures.getMenuFeature(getContext()).getLaunchUri());
        if (model != null) {
            // A null model instead turns the circle grey and removes its click listener.
            UiUtil.colorifyDrawable(_circleBackgroundImage, model.getBackgroundColor());
        }
        _quickLinkModel = model;
        // Set up the icon source
        if (_quickLinkModel != null) {
            _featureIconSource = _quickLinkModel.getFeature().getIcon(getContext());
            // Only the circle is clickable, not the name.
            _circleBackground.setOnClickListener(this);
        } else {
            _featureIconSource = null;
            UiUtil.colorifyDrawable(_circleBackgroundImage, getContext().getResources().getColor(R.color.wp_Grey));
            _circleBackground.setOnClickListener(null);
        }
        // Update views
        updateViews();
    }

    @Override
    public void onClick(View view) {
        if (_selectionListener != null && _quickLinkModel != null && _quickLinkModel.getFeature() != null) {
            _selectionListener.onFeatureSelected(view.getContext(), null, _quickLinkModel.getFeature());
        }
    }

    /**
     * Set the starting position and dimensions of the quicklink button for animations
     *
     * @param x      x position of the top left corner of the button
     * @param y      y position of the top left corner of the button
     * @param width  width of the button
     */
    public void setStart(float x, float y, float width) {
        // For example, width 120 with text padding 10 gives a large circle of 120 - 2 × 10 = 100.
        _nameWidth = (int) width;
        _circleLargeSize = (int) width - getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_padding) * 2;
        setStartFramePosition((int) x, (int) y);
    }

    /**
     * Set the ending position and dimensions of the quicklink button for animations
     *
     * @param x      x position of the top left corner of the button
     * @param y      y position of the top left corner of the button
     * @param width  width of the button
     */
    public void setEnd(float x, float y, float width) {
        // Centers the start name width over the end width and lifts y by half the width. For
        // example, nameWidth 120 and width 40 shift x left by 40. _nameWidth is set in setStart,
        // so setStart must run before setEnd.
        int endX = (int) x - (int) (_nameWidth - width) / 2;
        int endY = (int) y - (int) width / 2;
        _circleSmallSize = (int) width;
        setEndFramePosition(endX, endY);
    }

    /**
     * Get the Height of the button assuming the point measurement is top left
     *
     * @return height of button as a float
     */
    public float getStartFrameHeight() {
        // _name.getHeight() is 0 before layout, so this value is only meaningful after the name
        // has been laid out.
        return _circleLargeSize + _name.getHeight() + _nameExpandedBottomMargin;
    }

    /**
     * Get the Bottom of the button assuming the point measurement is top left
     *
     * @return bottom of button as a float
     */
    public float getStartFrameBottom() {
        return getStartLocationFrameY() + getStartFrameHeight();
    }

    /**
     * After this, clicks do nothing because onClick requires a model.
     */
    public void clear() {
        _quickLinkModel = null;
        _name.setText("");
        _featureIconSource = null;
        UiUtil.colorifyDrawable(_circleBackgroundImage, Color.LTGRAY);
        updateViews();
    }


    /**
     * Calls the super and then specifically color interpolates the shadow for the menu button on P and higher
     *
     * @param fraction a float representing how much to expand or collapse the view. 1.0F is fully collapsed and 0.0F is fully expanded
     */
    @Override
    public void collapse(float fraction) {
        super.collapse(fraction);
        // The outline shadow color setters require API 28 (P). The shadow blends from dark grey
        // when expanded to white when collapsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Exclusively address case for Menu button
            if (_isMenuButton) {
                int shadowColor = (int) new ArgbEvaluator().evaluate(fraction, Color.DKGRAY, Color.WHITE);
                _circleBackground.setOutlineAmbientShadowColor(shadowColor);
                _circleBackground.setOutlineSpotShadowColor(shadowColor);
            }
        }
    }

}
