/*
 * Renders the test header from the result: the constructor stores the component host, parent
 * activity, override URI and patient context, and createContentView passes them with the result to
 * a TestResultDetailItemTestHeader built with the base section's listener. The section has no
 * title and no section header, and it always displays.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemTestHeader;

/**
 * A Section which displays information for the Test Info Header.
 */
public class TestResultDetailSectionInfoHeader extends TestResultDetailSection<TestResultDetail>
{
    /**
     * These four fields are only read in createContentView, where they are passed straight to
     * populate; nothing else in this class uses them.
     */
    private IComponentHost _componentHost;
    private FragmentActivity _parentActivity;
    private String _overrideUri;
    private PatientContext _patientContext;
    public TestResultDetailSectionInfoHeader(TestResultDetail populationObject, IOnTestResultDetailEventListener listener, IComponentHost componentHost, FragmentActivity parentActivity, String overrideUri, PatientContext patientContext)
    {
        super(populationObject, listener);
        _componentHost = componentHost;
        _parentActivity = parentActivity;
        _overrideUri = overrideUri;
        _patientContext = patientContext;
    }

    @Override
    protected View createContentView(Context context)
    {
        TestResultDetailItemTestHeader childView = new TestResultDetailItemTestHeader(context, getListener());
        childView.populate(_populationObject, _componentHost, _parentActivity, _overrideUri, _patientContext);
        return childView;
    }

    @Override
    public String getTitle(Context context)
    {
        // A null title goes with needsSectionHeader returning false, since this section draws no
        // header.
        return null;
    }

    @Override
    public boolean needsSectionHeader()
    {
        return false;
    }

    @Override
    /**
     * Implementation which defines whether the section should display or collapse.
     * This section always shows.
     *
     * @return Always {@code true}.
     */
    public boolean shouldDisplaySection()
    {
        // It shows whether or not the result has any data, so the header row is always present.
        return true;
    }
}
