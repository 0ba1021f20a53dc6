package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A Section which displays a note that the result contains more data than can be shown.
 */
public class TestResultDetailSectionIncompleteNote extends TestResultDetailSection<TestResultDetail>
{
    public TestResultDetailSectionIncompleteNote(TestResultDetail populationObject, IOnTestResultDetailEventListener listener)
    {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_moredatatitle);
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailItemRow childView = new TestResultDetailItemRow(context);
        // A fixed message that does not depend on which condition triggered it.
        childView.populate(context.getString(R.string.wp_testdetail_moredata));
        return childView;
    }

    /**
     * Scans flagged but not loaded (a null or empty list) make the Images section hide, so this
     * note shows in its place.
     */
    @Override
    /**
     * Implementation which defines whether the section should display or collapse. This section should be shown
     * if a particular test contains RTF transcriptions without HTML transcriptions, ECG data, or scans that
     * were not loaded.
     *
     * @return {@code true} if the section will show, {@code false} if the section will collapse.
     */
    public boolean shouldDisplaySection()
    {
        //Show the note when only RTF transcriptions are available.
        if (_populationObject.containsRtfTranscriptions() && !_populationObject.containsHtmlTranscriptions()) {
            // The transcriptions section renders only HTML transcriptions, so RTF-only content
            // would otherwise be missing without notice.
            return true;
        }
        //Display incomplete note for ECGs or scanned images
        return (_populationObject.isECG() || (_populationObject.hasScans() && (_populationObject.getScans() == null || _populationObject.getScans().getObjectList().isEmpty())));
    }

    @Override
    public boolean needsSectionHeader()
    {
        return true;
    }
}
