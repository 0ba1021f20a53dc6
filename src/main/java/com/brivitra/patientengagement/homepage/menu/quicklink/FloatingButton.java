package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.homepage.menu.ICollapsible;

/**
 * Class to represent a button that can be animated with care upon expansion and collapse
 */

public abstract class FloatingButton extends FrameLayout implements ICollapsible {
    /**
     * Start and end positions are pixels in the parent. The collapse fraction interpolates between
     * them.
     */
    private int _startLocationFrameX;
    private int _startLocationFrameY;
    private int _endLocationFrameX;
    private int _endLocationFrameY;
    protected float _currentCollapse;
    protected View _homepageButtonView;

    // Instantiation Constructors
    @Deprecated
    public FloatingButton() {
        super(null);
    }

    public FloatingButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FloatingButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Initialize the view
     */
    private void init(Context context) {
        // Inflate the layout
        _homepageButtonView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(_homepageButtonView, params);
        // initView runs before updateViews so that subclass view fields exist when the first
        // redraw happens. This whole sequence runs inside the superclass constructor, so subclass
        // overrides execute before the subclass constructor body.
        initView(_homepageButtonView);
        updateViews();
    }

    /**
     * Sets the position at which the button will begin the animation at.
     *
     * @param x x position of button in pixels, starting from top left corner of view parent
     * @param y y position of button in pixels, starting from top left corner of view parent
     */
    public void setStartFramePosition(int x, int y) {
        _startLocationFrameX = x;
        _startLocationFrameY = y;
        updateViews();
    }

    /**
     * Sets the position at which the button will end it's animation at.
     *
     * @param x x position of button in pixels, starting from top left corner of view parent
     * @param y y position of button in pixels, starting from top left corner of view parent
     */
    public void setEndFramePosition(int x, int y) {
        _endLocationFrameX = x;
        _endLocationFrameY = y;
        updateViews();
    }

    /**
     * Set the expansion and collapse of the view to fit UX requirements
     *
     * @param fraction a float representing how much to expand or collapse the view. 1.0F is fully collapsed and 0.0F is fully expanded
     */
    @Override
    public void collapse(float fraction) {
        // Clamps the fraction to [0, 1]. For example, 1.3 becomes 1 and -0.2 becomes 0.
        if (fraction < 0F) {
            fraction = 0F;
        }
        _currentCollapse = fraction > 1F ? 1F : fraction;
        redrawAnimations(_currentCollapse);
    }

    /**
     * Layout id of the view within the Homepage button
     *
     * @return layout resource id
     */
    protected abstract int getLayoutId();

    /**
     * Gets the y position at which the button begins the animation at.
     *
     * @return y coordinate (top left origin)
     */
    public float getStartLocationFrameY() {
        return _startLocationFrameY;
    }

    /**
     * Initialize the view
     *
     * @param homepageButtonView view to be populated
     */
    protected abstract void initView(View homepageButtonView);

    /**
     * Update the view to reflect the current data
     */
    protected void updateViews() {
        redrawAnimations(this._currentCollapse);
    }

    // Updates the views to reflect the collapse fraction
    protected void redrawAnimations(float _currentCollapse) {
        // Calculate current location on screen
        int x = getInterpolatedValue(_currentCollapse, _startLocationFrameX, _endLocationFrameX);
        int y = getInterpolatedValue(_currentCollapse, _startLocationFrameY, _endLocationFrameY);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        // Subtracting the inner padding places the visible content, not the padded edge, at x, y.
        // For example, x 100 with paddingStart 8 gives marginStart 92.
        int marginStart = x - _homepageButtonView.getPaddingStart();
        int marginTop = y - _homepageButtonView.getPaddingTop();

        // Params are null until the view is attached. In that case the position is applied on the
        // next redraw.
        if (params != null) {
            params.topMargin = marginTop;
            params.setMarginStart(marginStart);
            this.setLayoutParams(params);
        }
    }

    /**
     * Performs linear interpolation between two integers
     *
     * @param location value between 0 and 1, where 0 is scalar and 1 is scalar2
     * @param scalar   integer value
     * @param scalar2  integer value
     * @return linear interpolation
     */
    protected static int getInterpolatedValue(float location/* location 0-1*/, int scalar, int scalar2) {
        // The cast truncates toward zero. For example, 0.5 between 10 and 15 is 12.5, which
        // becomes 12.
        return (int) (scalar + (scalar2 - scalar) * location);
    }
}
