/*
 * Feeds the coverage details ViewPager exactly one page: an IdCardFragment built from the coverage
 * ID and optional card HTML given to the constructor.
 */
package epic.mychart.android.library.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class CoverageDetailsAdapter extends FragmentPagerAdapter{

    private static final int NUM_FRAGMENTS = 1;
    private final String coverageId;
    private final String idCardHTML;

    public CoverageDetailsAdapter(FragmentManager fm, String coverageId, String idCardHTML) {
        super(fm);
        this.coverageId = coverageId;
        this.idCardHTML = idCardHTML;
    }

    @Override
    public Fragment getItem(int i) {
        // The position is ignored, because getCount is 1 and so page 0 is the only request.
        return IdCardFragment.newInstance(coverageId, idCardHTML);
    }

    @Override
    public int getCount() {
        return NUM_FRAGMENTS;
    }
}
