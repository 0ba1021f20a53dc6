/*
 * Renders one test result component as a stacked row: name/units header, abnormal marker, value,
 * standard range and optional comments. commonInit inflates the layout and caches the text views
 * along with their enclosing containers. populate then fills them from a TestComponent. It hides
 * the value container when the value is blank, the range container when the display range is
 * blank, and the comments container when neither HTML nor plain comments are present. HTML
 * comments take precedence over plain ones.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.TestResultDisplayManager;

/**
 * Item view for plain test result detail component
 */
public class TestResultDetailItemPlainComponent extends LinearLayout {
    private TextView _rangeHeader;
    private TextView _range;
    private FrameLayout _commentsContainer;
    private RelativeLayout _valueContainer;
    private RelativeLayout _stdRangeContainer;
    private ImageView _abnormalIcon;
    private TextView _nameUnits;
    private TextView _value;

    public TestResultDetailItemPlainComponent(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailItemPlainComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private void commonInit() {
        View v = inflate(getContext(), getItemLayoutId(), this);

        setFocusable(true); // necessary for TalkBack highlighting

        _abnormalIcon = (ImageView)v.findViewById(R.id.wp_testdetail_abnormal_icon);
        _nameUnits = (TextView)v.findViewById(R.id.wp_testdetail_component_name_units);
        _value = (TextView)v.findViewById(R.id.wp_testdetail_component_value);
        _rangeHeader = (TextView)v.findViewById(R.id.wp_testdetail_component_stdrange_label);
        _range = (TextView)v.findViewById(R.id.wp_testdetail_component_stdrange);
        _commentsContainer = (FrameLayout)v.findViewById(R.id.wp_testdetail_commentscontainer);
        _valueContainer = (RelativeLayout)v.findViewById(R.id.wp_testdetail_value_container);
        // The containers are kept alongside their text views so that a blank value or range can
        // hide the enclosing container rather than leave an empty text view on screen.
        _stdRangeContainer = (RelativeLayout)v.findViewById(R.id.wp_testdetail_stdrange_container);
    }

    /**
     * Populates the view.
     *
     * @param component The component to render
     */
    public void populate(TestComponent component) {
        // Updates the content description so TalkBack knows about the latest state
        setContentDescription(TestResultDisplayManager.makeContentDescription(getContext(), component));
        _abnormalIcon.setVisibility(component.isAbnormal() ? View.VISIBLE : View.GONE);
        _nameUnits.setText(TestResultDisplayManager.getNameUnitsComponentHeaderString(getContext(), component));
        // Only the raw value is checked for null or whitespace; the text shown comes from
        // TestResultDisplayManager.getComponentValueString, so a value of only spaces hides the
        // value container entirely.
        if (!StringUtils.isNullOrWhiteSpace(component.getValue())) {
            _value.setText(TestResultDisplayManager.getComponentValueString(getContext(), component));
        }
        else {
            _valueContainer.setVisibility(View.GONE);
        }

        // The display range is shown exactly as provided; a null, empty or whitespace-only range
        // hides the standard range container.
        if (!StringUtils.isNullOrWhiteSpace(component.getDisplayRange())) {
            _range.setText(component.getDisplayRange());
        }
        else {
            _stdRangeContainer.setVisibility(View.GONE);
        }

        // When both kinds of comments are present the HTML version wins, plain comments are used
        // only when the HTML string is blank, and with neither the comments container is hidden.
        if (!StringUtils.isNullOrWhiteSpace(component.getHtmlComponentComments())) {
            addWebView(component.getHtmlComponentComments());
        } else if (!StringUtils.isNullOrWhiteSpace(component.getComponentComments())) {
            addTextView(component.getComponentComments());
        } else {
            _commentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the layout that this view will inflate into.
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_component_stack;
    }

    /**
     * Adds a new web view that fills the comments container's width with height wrapping its
     * content, then loads the HTML string into it.
     */
    private void addWebView(String htmlValue) {
        InlineWebViewContainer webView = new InlineWebViewContainer(getContext());
        _commentsContainer.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        webView.loadHtmlString(htmlValue);
    }

    /**
     * Plain comments use the tertiary body text style and start-edge alignment, which follows
     * right-to-left layout direction.
     */
    private void addTextView(String value) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.WP_Text_Body_Tertiary);
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        textView.setText(value);
        _commentsContainer.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
