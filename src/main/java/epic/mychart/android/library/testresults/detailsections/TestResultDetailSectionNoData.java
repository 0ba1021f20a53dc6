package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * A Section which displays information located at the end of the body when there is no data found.
 */
public class TestResultDetailSectionNoData extends TestResultDetailSection<Integer>
{
    /**
     * The Integer is treated as a count. The section shows only when it equals 0.
     */
    public TestResultDetailSectionNoData(Integer populationObject)
    {
        super(populationObject);
    }

    @Override
    protected View createContentView(Context context)
    {
        TextView childView = new TextView(context);

        // Full width is needed so that center gravity centers the text across the whole row.
        childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        childView.setGravity(Gravity.CENTER);
        childView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
        childView.setText(context.getText(R.string.wp_testdetail_no_information));

        // The no information text is the only UI element and should be focusable so that screen readers
        // announce it.
        childView.setFocusable(true);
        childView.setFocusableInTouchMode(true);
        childView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        return childView;
    }

    /**
     * Implementation which defines when this section should be shown. This section will be shown only when there
     * are no sections in a particular test.
     *
     * @return This will return {@code true} when there are no sections populated in the detail body, {@code false} if
     * there is data in detail.
     */
    @Override
    public boolean shouldDisplaySection()
    {
        // Unboxing here means a null population object throws NullPointerException.
        return _populationObject == 0;
    }

    @Override
    public String getTitle(Context context)
    {
        return null;
    }

    @Override
    public boolean needsSectionHeader()
    {
        return false;
    }
}
