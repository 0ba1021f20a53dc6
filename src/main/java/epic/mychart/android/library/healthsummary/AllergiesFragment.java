/*
 * Fetches allergies through HealthSummaryService and feeds the result to the base fragment, which
 * renders it with an AllergyListAdapter or shows the empty-list string. On success, the callback
 * stores the data, the banner flag, the failed organizations and the item type, then calls
 * displayData. On failure, it shows a server error only while the fragment still has a view.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.List;

/**
 * A subclass of `HealthSummaryFragment` which is used for showing PAT allergies data.
 *
 */
@SuppressWarnings("WeakerAccess")
public class AllergiesFragment extends HealthSummaryFragment<Allergy> {

    @Override
    void loadData() {
        // Load PAT data
        HealthSummaryService.loadAllergies(new HealthSummaryService.IOnLoadAllergies() {
            @Override
            public void onLoaded(List<Allergy> allergies, List<OrganizationInfo> failedOrgInfo, boolean shouldShowExternalOrgRefreshBannerOnAppLoad) {
                // All four setters run before displayData, so the new list, banner flag and failed
                // organizations are already stored when display is requested.
                setData(allergies);
                setShowExternalOrgRefreshBanner(shouldShowExternalOrgRefreshBannerOnAppLoad);
                setFailedOrgs(failedOrgInfo);
                setType(Allergy.class);
                displayData();
            }

            @Override
            public void onNotLoaded(CallInformation callInformation) {
                // getView returns null before the fragment's view is created or after it is
                // destroyed, so the error is skipped in those states.
                View view = getView();
                if (view != null) {
                    UiUtil.showServerError(view);
                }
            }
        });
    }

    @Override
    int emptyListStringResId() {
        return R.string.wp_allergies_empty;
    }

    @Override
    HealthSummaryListAdapter<Allergy> makeAdapter() {
        // The adapter is built from the list that setData last stored.
        return new AllergyListAdapter(getContext(), getData());
    }
}
