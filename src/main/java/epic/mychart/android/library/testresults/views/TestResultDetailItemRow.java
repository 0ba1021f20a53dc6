package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

/**
 * View for test results item row
 */
public class TestResultDetailItemRow extends CardView {
    /**
     * Every subview added through populate or addCustomSubview goes into this layout, so the
     * inflated layout must contain this id.
     */
    private LinearLayout _rowContentLinearLayout;

    public TestResultDetailItemRow(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * Sets up basic views
     */
    private void commonInit() {
        // Inflating with this card as the root attaches the layout to it, which is why the content
        // layout can be looked up from the returned view.
        View view = inflate(getContext(), getItemLayoutId(), this);
        _rowContentLinearLayout = view.findViewById(R.id.wp_testdetail_row_linearlayout);

        // Square corners; compat padding reserves room for the card shadow so rows look the same
        // across API levels.
        setRadius(0);
        setUseCompatPadding(true);
        setPreventCornerOverlap(true);
    }

    /**
     * Populates views with information from text
     *
     * @param text string to be set as text
     */
    public void populate(String text) {
        populate(text, false);
    }

    /**
     * Populates views with information from detail comment object
     *
     * @param text string to be set as text
     * @param isWebView checks if text needs to be populated in a web view
     */
    public void populate(String text, boolean isWebView) {
        populate(text, isWebView, null);
    }

    /**
     * Populates views with information from detail comment object
     *
     * @param text      string to be set as text
     * @param isWebView checks if text needs to be populated in a web view
     * @param footer    string to be set as footer
     */
    public void populate(String text, boolean isWebView, String footer) {
        populate(text, isWebView, footer, null);
    }

    /**
     * Populates views with information from detail comment object
     *
     * @param text      string to be set as text
     * @param isWebView checks if text needs to be populated in a web view
     * @param footer    string to be set as footer
     * @param header    string to be set as header
     */
    public void populate(String text, boolean isWebView, String footer, String header) {
        // Each call appends views and never clears old ones, so calling populate twice stacks two
        // sets. Order is header, body, footer; a blank header or footer is skipped, but the body
        // is always added, even when empty.
        if (!StringUtils.isNullOrWhiteSpace(header)) {
            addTextView(header, R.style.WP_Text_Subhead_Secondary);
        }

        if (isWebView) {
            addWebView(text);
        } else {
            addTextView(text, R.style.WP_Text_Body);
        }

        if (!StringUtils.isNullOrWhiteSpace(footer)) {
            addTextView(footer, R.style.WP_Text_Subhead_Secondary);
        }
    }

    /**
     * Adds a custom view
     * @param view view to add
     */
    public void addCustomSubview(View view) {
        // Each child fills the row's width and wraps its own height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _rowContentLinearLayout.addView(view, params);
    }

    /**
     * Adds a subview of a webview with a string to load
     *
     * @param htmlString html string to load
     */
    private void addWebView(String htmlString) {
        InlineWebViewContainer webView = new InlineWebViewContainer(getContext());
        // The container is attached to the row before its HTML is loaded.
        addCustomSubview(webView);
        webView.loadHtmlString(htmlString);
    }

    /**
     * Adds a subview of a textview with a string to load
     * @param text text to be set as text
     * @param resId resource to style the view
     */
    private void addTextView(String text, @StyleRes int resId) {
        TextView textView = new TextView(getContext());
        // This two-argument overload also works below API 23; the style supplies the text size and
        // color.
        textView.setTextAppearance(getContext(), resId);
        // Start alignment follows layout direction: left in left-to-right locales, right in
        // right-to-left ones.
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        textView.setText(text);
        addCustomSubview(textView);
    }

    /**
     * Resource Id for item to be used in row
     *
     * @return LayoutId
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_row;
    }
}
