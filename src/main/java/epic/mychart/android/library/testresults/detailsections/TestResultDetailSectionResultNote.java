package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A Section which displays information for the Result Note.
 */
public class TestResultDetailSectionResultNote extends TestResultDetailSection<TestResultDetail>
{
    /**
     * The listener is only handed to the base section; this class never calls it.
     */
    public TestResultDetailSectionResultNote(TestResultDetail populationObject, IOnTestResultDetailEventListener listener)
    {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_notetitle);
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailItemRow childView = new TestResultDetailItemRow(context);
        // Plain text is shown through the one-argument populate.
        childView.populate(_populationObject.getResultNote());
        return childView;
    }

    @Override
    /**
     * Implementation which defines whether the section should display or collapse. This section should be shown
     * if there is a result note for this test.
     *
     * @return {@code true} if the section will show, {@code false} if the section will collapse.
     */
    public boolean shouldDisplaySection()
    {
        // A note that is only whitespace counts as absent and collapses the section.
        return !StringUtils.isNullOrWhiteSpace(_populationObject.getResultNote());
    }

    @Override
    public boolean needsSectionHeader()
    {
        return true;
    }
}
