/*
 * Passes scroll position changes of a horizontal scroll view to one registered
 * IOnScrollChangedListener, which is notified before the framework's own handling.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import epic.mychart.android.library.custominterfaces.IOnScrollChangedListener;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private IOnScrollChangedListener listener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnScrollChangedListener(IOnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
