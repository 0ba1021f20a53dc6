/*
 * Health issues page of the health summary: it supplies the empty-list text and the adapter, and
 * loads issues through HealthSummaryService. On success it stores the list, the refresh-banner
 * flag, the failed organizations and the model type, then calls displayData. On failure it shows a
 * server error on the fragment's view.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.List;

public class HealthIssuesFragment extends HealthSummaryFragment<HealthIssue>
{
    @Override
    int emptyListStringResId()
    {
        return R.string.wp_healthissues_empty;
    }


    @Override
    HealthSummaryListAdapter<HealthIssue> makeAdapter()
    {
        return new HealthIssueListAdapter(getContext(), getData());
    }

    @Override
    void loadData()
    {
        HealthSummaryService.loadHealthIssues(new HealthSummaryService.IOnLoadHealthIssues()
        {
            @Override
            public void onLoaded(List<HealthIssue> healthIssueList, List<OrganizationInfo> failedOrgList, boolean showBanner)
            {
                // All setters run before displayData, so the display step sees the new list,
                // banner flag and failed organizations together.
                setData(healthIssueList);
                setShowExternalOrgRefreshBanner(showBanner);
                setFailedOrgs(failedOrgList);
                setType(HealthIssue.class);
                displayData();
            }

            @Override
            public void onNotLoaded(CallInformation callInformation)
            {
                // The view can be null when the callback arrives after it was destroyed; the error
                // is then dropped.
                View rootView = HealthIssuesFragment.this.getView();
                if (rootView != null)
                {
                    UiUtil.showServerError(rootView);
                }
            }
        });
    }
}
