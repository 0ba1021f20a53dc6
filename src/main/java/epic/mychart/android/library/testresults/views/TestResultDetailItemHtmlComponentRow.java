package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

/**
 * Item view for an html test result detail component
 */
public class TestResultDetailItemHtmlComponentRow extends RelativeLayout {
    private TextView _header;
    private FrameLayout _container;

    public TestResultDetailItemHtmlComponentRow(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailItemHtmlComponentRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private void commonInit() {
        View v = inflate(getContext(), getItemLayoutId(), this);

        _header = (TextView)v.findViewById(R.id.wp_testdetail_header);
        _container = (FrameLayout)v.findViewById(R.id.wp_testdetail_container);
    }

    /**
     * @see {@link #populate(CharSequence, String, boolean)}
     */
    public void populate(CharSequence header, String value) {
        // The two-argument form treats the value as plain text.
        populate(header, value, false);
    }

    /**
     * Populates the view.
     *
     * @param header Header string, displayed to the left of the value
     * @param value The value to be displayed
     * @param isRawHtml Whether the value is html or plain text
     */
    public void populate(CharSequence header, String value, boolean isRawHtml) {
        _header.setText(header);

        // HTML goes into a web view and plain text into a TextView. Either one is appended to the
        // container, so repeated calls stack values under the same header.
        if (isRawHtml) {
            addWebView(value);
        } else {
            addTextView(value);
        }
    }

    private void addWebView(String htmlValue) {
        InlineWebViewContainer webView = new InlineWebViewContainer(getContext());
        _container.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        webView.loadHtmlString(htmlValue);
    }

    private void addTextView(String value) {
        TextView textView = new TextView(getContext());
        // Uses the body style, unlike the tertiary style used for component comments.
        textView.setTextAppearance(getContext(), R.style.WP_Text_Body);
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        textView.setText(value);
        _container.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the layout that this view will inflate into.
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_html_component_row;
    }
}
