package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can be locked to be unswipeable.
 */
public class LockingViewPager extends ViewPager {
	/**
	 * Unlocked by default.
	 */
	private boolean isLocked = false;
	
	public LockingViewPager(Context context) {
		super(context);
	}

	public LockingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sets whether or not the pager is locked to be unswipeable.
	 * @param isLocked Whether the pager is locked.
	 */
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	
	/**
	 * Gets whether the pager is locked.
	 * @return whether the pager is locked.
	 */
	public boolean isLocked() {
		return this.isLocked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, touches are neither consumed nor intercepted, so child views still receive
		// them.
		if (this.isLocked()) {
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.isLocked()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean arrowScroll(int direction) {
		// Also blocks arrow-key paging, which the touch overrides do not cover. setCurrentItem
		// still changes pages.
		if (this.isLocked()) {
			return false;
		}
		return super.arrowScroll(direction);
	}
	
}
