/*
 * Pages through a list of goals, building a PatientGoalFragment for each position; the page count
 * follows the size of the list held by reference.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import epic.mychart.android.library.clinical.Goal;

import java.util.List;

public class GoalPagerAdapter extends FragmentStatePagerAdapter
{
    private final List<Goal> _goals;

    public GoalPagerAdapter(FragmentManager fm, List<Goal> goals)
    {
        super(fm);
        this._goals = goals;
    }

    @Override
    public int getCount()
    {
        return _goals.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        // Position i maps directly to index i of the goals list.
        return PatientGoalFragment.newInstance(_goals.get(i));
    }
}
