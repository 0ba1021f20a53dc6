/*
 * Supplies a pager with one MedicationsFragment per organization's medication data, giving every
 * page the total page count and the same failed-organization list.
 */
package epic.mychart.android.library.medications;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

public class MedicationsPagerAdapter extends FragmentPagerAdapter {
    private List<CommunityMedication> _communityMedicationList;
    private List<OrganizationInfo> _failedOrgsForMedications;

    public MedicationsPagerAdapter(FragmentManager fm, List<CommunityMedication> communityMedicationList, List<OrganizationInfo> failedOrgsForMedications) {
        super(fm);
        _communityMedicationList = communityMedicationList;
        _failedOrgsForMedications = failedOrgsForMedications;
    }

    @Override
    public Fragment getItem(int position) {
        // The page count is passed so each fragment knows whether it sits among several
        // organization tabs, which changes its empty message.
        return MedicationsFragment.newInstance(_communityMedicationList.get(position), getCount(), _failedOrgsForMedications);
    }

    @Override
    public int getCount() {
        return _communityMedicationList.size();
    }

}
