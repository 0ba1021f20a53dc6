/*
 * Lists a test result's HTML transcriptions, one row per non-blank text, inside a
 * TestResultDetailMultipleItemContainerView. shouldDisplaySection checks
 * containsHtmlTranscriptions, and createContentView reads getHtmlTranscriptions' object list.
 * RTF-only results are not shown here; the incomplete-note section reports them instead.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestTranscription;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;

/**
 * A Section which displays information for the Transcriptions.
 */
public class TestResultDetailSectionTranscriptions extends TestResultDetailSection<TestResultDetail>
{
    public TestResultDetailSectionTranscriptions(TestResultDetail populationObject, IOnTestResultDetailEventListener listener)
    {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_transcriptionstitle);
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailMultipleItemContainerView childView = new TestResultDetailMultipleItemContainerView(context);
        // The holder and its object list are read with no null check, so both must exist when this
        // runs.
        for (TestTranscription transcription : _populationObject.getHtmlTranscriptions().getObjectList())
        {
            String text = transcription.getText();
            // Blank texts are skipped, so three transcriptions with one whitespace-only text give
            // two rows. If every text is blank, the container stays empty even though the section
            // displays.
            if (!StringUtils.isNullOrWhiteSpace(text))
            {
                TestResultDetailItemRow subchildView = new TestResultDetailItemRow(context);
                // Passes the same true flag as the HTML narrative impression section, while the
                // plain-text sections call populate with the text alone.
                subchildView.populate(text, true);

                childView.addItemView(subchildView);

            }
        }
        return childView;
    }

    @Override
    /**
     * Implementation which specifies this section should be shown if a particular test has an HtmlTranscription
     *
     * @return {@code true} if the test contains HTML transcriptions.
     */
    public boolean shouldDisplaySection()
    {
        // Only HTML transcriptions count here; RTF transcriptions never make this section appear.
        return _populationObject.containsHtmlTranscriptions();
    }

    @Override
    public boolean needsSectionHeader()
    {
        return true;
    }
}
