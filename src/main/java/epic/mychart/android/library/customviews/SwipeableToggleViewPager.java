package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can be toggled to be "swipeable" or not
 */
public class SwipeableToggleViewPager extends ViewPager
{
    /**
     * Swiping is off by default. Call setSwipeable(true) to allow paging by swipe.
     */
    private boolean _swipeable = false;

    public SwipeableToggleViewPager(Context context)
    {
        super(context);
    }

    public SwipeableToggleViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isSwipeable())
        {
            return super.onTouchEvent(event);
        }
        else
        {
            // Returning false lets the touch go to child views. setCurrentItem still changes
            // pages.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (isSwipeable())
        {
            return super.onInterceptTouchEvent(event);
        }
        else
        {
            // arrowScroll is not overridden, so keyboard paging still works while swiping is off.
            return false;
        }
    }

    /**
     * Sets whether the pager is swipeable.
     *
     * @param swipeable Whether the pager should be swipeable.
     */
    public void setSwipeable(boolean swipeable)
    {
        this._swipeable = swipeable;
    }

    /**
     * Gets whether the pager is swipeable.
     *
     * @return Whether the pager is swipeable.
     */
    public boolean isSwipeable()
    {
        return _swipeable;
    }

}
