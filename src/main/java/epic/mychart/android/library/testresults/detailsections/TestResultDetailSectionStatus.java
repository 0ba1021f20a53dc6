package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.views.TestResultDetailItemStatus;

/**
 * A Section which displays information for the Status.
 */
public class TestResultDetailSectionStatus extends TestResultDetailSection<TestResultDetail>
{
    /**
     * This section takes no listener: the status view raises no events.
     */
    public TestResultDetailSectionStatus(TestResultDetail populationObject)
    {
        super(populationObject);
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailItemStatus childView = new TestResultDetailItemStatus(context);
        childView.populate(_populationObject.getStatus());
        return childView;
    }

    @Override
    /**
     * Implementation which defines whether the section should display or collapse. This section should be shown
     * if there is a status for this test.
     *
     * @return {@code true} if the section will show, {@code false} if the section will collapse.
     */
    public boolean shouldDisplaySection()
    {
        // A whitespace-only status counts as absent.
        return !StringUtils.isNullOrWhiteSpace(_populationObject.getStatus());
    }

    @Override
    public String getTitle(Context context)
    {
        // No title is given because needsSectionHeader returns false.
        return null;
    }

    @Override
    public boolean needsSectionHeader()
    {
        return false;
    }
}
