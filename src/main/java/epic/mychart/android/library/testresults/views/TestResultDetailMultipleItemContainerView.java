/*
 * Stacks item views vertically, each at full width and wrap-content height. Each item after the
 * first gets an 8 dp top margin, so items are spaced apart with no gap above the first.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import epic.mychart.android.library.utilities.UiUtil;

public class TestResultDetailMultipleItemContainerView extends LinearLayout {
    public TestResultDetailMultipleItemContainerView(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailMultipleItemContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private void commonInit() {
        setOrientation(VERTICAL);
    }

    /**
     * Adds a view and top margin (if need)
     *
     * @param view item view to be added
     */
    public void addItemView(View view) {
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Counts every child already present; for example, the third view added gets the margin
        // because two children exist.
        if (getChildCount() != 0) {
            params.topMargin = (int) UiUtil.dpToPx(getContext(), 8);
        }
        addView(view, params);
    }
}
