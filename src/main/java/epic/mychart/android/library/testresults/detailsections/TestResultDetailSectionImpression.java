package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A Section which displays information for the Impression.
 */
public class TestResultDetailSectionImpression extends TestResultDetailSection<TestResultDetail>
{
    public TestResultDetailSectionImpression(TestResultDetail populationObject, IOnTestResultDetailEventListener listener)
    {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_impressiontitle);
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailItemRow childView = new TestResultDetailItemRow(context);
        // Plain text, so this uses the one-argument form, unlike the HTML narrative impression
        // section.
        childView.populate(_populationObject.getImpression());
        return childView;
    }

    @Override
    /**
     * Implementation which defines whether the section should display or collapse. This section should be shown
     * if there is an impression and no HTML narrative impression for this test.
     *
     * @return {@code true} if the section will show, {@code false} if the section will collapse.
     */
    public boolean shouldDisplaySection()
    {
        // The HTML narrative impression takes precedence. A non-blank plain impression is still
        // hidden whenever the HTML one exists.
        if (!StringUtils.isNullOrWhiteSpace(_populationObject.getHtmlNarrativeImpression()))
        {
            return false;
        }
        return !StringUtils.isNullOrWhiteSpace(_populationObject.getImpression());
    }

    @Override
    public boolean needsSectionHeader()
    {
        return true;
    }
}
