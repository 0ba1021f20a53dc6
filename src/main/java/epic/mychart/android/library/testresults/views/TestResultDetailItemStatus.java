package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * View for test result status item
 */
public class TestResultDetailItemStatus extends FrameLayout {
    private TextView _status;

    public TestResultDetailItemStatus(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailItemStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private void commonInit() {
        // The layout is inflated into this frame and must contain the status id, or populate fails
        // on a null view.
        View view = inflate(getContext(), getItemLayoutId(), this);
        _status = view.findViewById(R.id.wp_testdetail_status);
    }

    /**
     * Populates status with given string
     *
     * @param status string to be set as status
     */
    public void populate(String status) {
        // A null status shows as empty text.
        _status.setText(status);
    }

    /**
     * Resource Id for item to be used in row
     *
     * @return LayoutId
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_status;
    }
}
