/*
 * Supplies one patient page per position; the page count is fixed when the adapter is built, and
 * each page is built on demand from the session's patient at that position.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import epic.mychart.android.library.utilities.Session;

public class PatientPagerAdapter extends FragmentPagerAdapter {
    private int _patientCount;

    public PatientPagerAdapter(final int patientCount, FragmentManager fm) {
        super(fm);
        _patientCount = patientCount;
    }

    @Override
    public Fragment getItem(int position) {
        return PatientFragment.newInstance(Session.getPatientAtIndex(position));
    }

    @Override
    public int getCount() {
        return _patientCount;
    }
}
