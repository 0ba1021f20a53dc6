/*
 * Renders one test result component as a row with a name/units header, an abnormal marker, a
 * TestResultComponentView graph and an optional comments area. commonInit inflates the layout and
 * caches the child views, so populate can be called again on the same row. Each populate call
 * refreshes the accessibility description, hands the component to the graph and rebuilds the
 * comments container from empty. The graph animates only on the first populate of a given
 * instance.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.TestResultDisplayManager;

/**
 * Item view for graphable test result detail component
 */
public class TestResultDetailItemGraphableComponent extends RelativeLayout {
    private TestResultComponentView _graph;
    private FrameLayout _commentsContainer;
    private ImageView _abnormalIcon;
    private TextView _nameUnits;
    /**
     * Starts false and becomes true after the first populate, so rebinding this row to any
     * component later draws the graph at its final position without replaying the animation.
     */
    private boolean _hasAnimated;

    public TestResultDetailItemGraphableComponent(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailItemGraphableComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private void commonInit() {
        // Inflates with this view as the parent, so the lookups below search the children just
        // added to this layout.
        View v = inflate(getContext(), getItemLayoutId(), this);

        setFocusable(true); // necessary for TalkBack highlighting

        _graph = (TestResultComponentView)v.findViewById(R.id.wp_testdetail_component_graph);
        _commentsContainer = (FrameLayout)v.findViewById(R.id.wp_testdetail_commentscontainer);
        _abnormalIcon = (ImageView)v.findViewById(R.id.wp_testdetail_abnormal_icon);
        _nameUnits = (TextView)v.findViewById(R.id.wp_testdetail_component_name_units);
        _hasAnimated = false;
    }

    /**
     * Populates the view.
     *
     * @param component The component to render
     */
    public void populate(TestComponent component) {
        // Updates the content description so TalkBack knows about the latest state
        setContentDescription(TestResultDisplayManager.makeContentDescription(getContext(), component));
        // Passing !_hasAnimated means only the first call animates; the flag is set on the next
        // line whatever the component, so a second call with a new component jumps straight to the
        // final value.
        _graph.setComponent(component, !_hasAnimated);
        _hasAnimated = true;
        _abnormalIcon.setVisibility(component.isAbnormal() ? View.VISIBLE : View.GONE);
        _nameUnits.setText(TestResultDisplayManager.getNameUnitsComponentHeaderString(getContext(), component));
        // HTML comments take precedence over plain comments, and with neither the container is
        // hidden. Previous comment views are removed and the container is shown before appending.
        _commentsContainer.removeAllViews();
        _commentsContainer.setVisibility(View.VISIBLE);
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
        return R.layout.wp_tes_test_detail_item_component_graph;
    }

    /**
     * Creates a fresh web view on each call, as wide as the container and as tall as its content;
     * populate clears the container first so comments do not pile up.
     */
    private void addWebView(String htmlValue) {
        InlineWebViewContainer webView = new InlineWebViewContainer(getContext());
        _commentsContainer.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        webView.loadHtmlString(htmlValue);
    }

    /**
     * Plain comments use the tertiary body style and start-edge alignment, so they follow the
     * layout direction in right-to-left locales.
     */
    private void addTextView(String value) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.WP_Text_Body_Tertiary);
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        textView.setText(value);
        _commentsContainer.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
