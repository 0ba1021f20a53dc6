/*
 * Builds the Health Summary tab fragments once, in the order HealthSummaryType.getOrderedValues
 * returns for the nudge flag, skipping types that are not enabled. Position i is the i-th enabled
 * type, and the count is the number of enabled types.
 */
package epic.mychart.android.library.healthsummary;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HealthSummaryPagerAdapter extends FragmentPagerAdapter {
    private final List<HealthSummaryFragment> _enabledFeatures = new ArrayList<>(3);

    public HealthSummaryPagerAdapter(FragmentManager fragmentManager, boolean shouldNudgePagesDown) {
        super(fragmentManager);

        for (HealthSummaryType type : HealthSummaryType.getOrderedValues(shouldNudgePagesDown)) {
            if (type.isEnabled()) {
                _enabledFeatures.add(type.makeFragment());
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        return _enabledFeatures.get(i);
    }

    @Override
    public int getCount() {
        return _enabledFeatures.size();
    }
}
