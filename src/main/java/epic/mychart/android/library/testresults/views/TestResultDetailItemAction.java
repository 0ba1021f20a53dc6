package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;

/**
 * Item view for a test result detail action button
 */
public class TestResultDetailItemAction extends FrameLayout {
    private Button _action;

    public TestResultDetailItemAction(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailItemAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private void commonInit() {
        // Passing this as root attaches the layout to this view, so v is this view and the lookup
        // searches the inflated children.
        View v = inflate(getContext(), getItemLayoutId(), this);

        _action = (Button)v.findViewById(R.id.wp_testdetail_action_button);
    }

    /**
     * Populates the view.
     *
     * @param listener The listener to call when the action button is clicked on
     */
    public void populate(View.OnClickListener listener) {
        // Each call replaces the listener set before.
        _action.setOnClickListener(listener);
    }

    /**
     * Returns the layout that this view will inflate into.
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_action;
    }
}
