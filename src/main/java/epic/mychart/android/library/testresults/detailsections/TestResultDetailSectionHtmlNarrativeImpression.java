package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A Section which displays information for the HtmlNarrativeImpression.
 */
public class TestResultDetailSectionHtmlNarrativeImpression extends TestResultDetailSection<TestResultDetail>
{
    /**
     * The listener is only handed to the base section; this class never calls it.
     */
    public TestResultDetailSectionHtmlNarrativeImpression(TestResultDetail populationObject, IOnTestResultDetailEventListener listener)
    {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_htmlnarrativeimpressiontitle);
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailItemRow childView = new TestResultDetailItemRow(context);
        // The second argument is passed for HTML content here and for HTML transcriptions. The
        // plain impression and narrative sections use the one-argument form.
        childView.populate(_populationObject.getHtmlNarrativeImpression(), true);
        return childView;
    }

    @Override
    /**
     * Implementation which defines whether the section should display or collapse. This section should be shown
     * if there is an HTML narrative impression for this test.
     *
     * @return {@code true} if the section will show, {@code false} if the section will collapse.
     */
    public boolean shouldDisplaySection()
    {
        // Whitespace-only text counts as absent. While this section shows, the Impression and
        // Narrative sections hide themselves, so their content is not shown twice.
        return !StringUtils.isNullOrWhiteSpace(_populationObject.getHtmlNarrativeImpression());
    }

    @Override
    public boolean needsSectionHeader()
    {
        return true;
    }
}
