package epic.mychart.android.library.appointments;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Custom Activity for holding future and past pager
 */
public abstract class AppointmentPagerActivity extends TitledMyChartActivity {
    /**
     * Null until setupBasicLayout runs.
     */
    private ViewPager mViewPager;
    /**
     * Sets up appointment types for view pager
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses create their appointment types here. The adapter and start index built in
        // setupBasicLayout depend on them.
        initAppointments();
    }

    /**
     * Returns the layout ID for the appointment pager.
     * @return Layout ID
     */
    @Override
    protected int layoutID() {
        return R.layout.wp_apt_pager;
    }

    /**
     * Set up pager screen to display Future and Past Appointments
     */
    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        // The adapter must be set before setCurrentItem. ViewPager ignores setCurrentItem while it
        // has no adapter, so the pager would open on page 0 instead.
        mViewPager = (ViewPager) findViewById(R.id.wp_appointment_view_pager);
        mViewPager.setAdapter(makeFragmentStatePagerAdapter());
        mViewPager.setCurrentItem(indexOfCurrentItem());
    }

    /**
     * Returns null if called before setupBasicLayout has run.
     */
    protected ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Called before pager is initialized. Subclasses will create their types of appointments (Future, Past, Pending, etc.).
     */
    abstract void initAppointments();

    /**
     * Returns the correct FragmentStatePagerAdapter fragmentPagerAdapter that includes the neccessary appointment fragments.
     * @return Fragment adapter for the appointment pager
     */
    abstract FragmentStatePagerAdapter makeFragmentStatePagerAdapter();

    /**
     * Returns the index of the default appointment fragment to be shown
     * @return Index of the default appointment fragment to be shown
     */
    abstract int indexOfCurrentItem();

    /**
     * Empty implementation of displayData to satisfy the {@link TitledMyChartActivity} inheritance hierarchy.
     */
    @Override
    protected void displayData() {
        // Do nothing.
    }

    /**
     * Empty implementation of doLoad to satisfy the {@link TitledMyChartActivity} inheritance hierarchy.
     */
    @Override
    protected void doLoad() {
        // Do nothing.
    }

    /**
     * Empty implementation of isDataDisplayed to satisfy the {@link TitledMyChartActivity} inheritance hierarchy.
     * @return {@code false}
     */
    @Override
    protected boolean isDataDisplayed() {
        // This activity never loads data itself (doLoad is empty). All content comes from the
        // fragments in the pager adapter.
        return false;
    }

    /**
     * Empty implementation of isDataReady to satisfy the {@link TitledMyChartActivity} inheritance hierarchy.
     * @return {@code false}
     */
    @Override
    protected boolean isDataReady() {
        // Always false for the same reason: there is no activity-level data to wait for.
        return false;
    }

    /**
     * Empty implementation of unpackNonConfigurationInstance to satisfy the {@link TitledMyChartActivity}
     * inheritance hierarchy.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object savedAppointmentGroup) {
        // Do nothing.
        return false;
    }

    /**
     * Empty implementation of packNonConfigurationInstance to satisfy the {@link TitledMyChartActivity}
     * inheritance hierarchy.
     * @return {@code null}
     */
    @Override
    protected Object packNonConfigurationInstance() {
        // Do nothing.
        return null;
    }

    /**
     * Empty implementation of unpackInstanceState to satisfy the {@link TitledMyChartActivity}
     * inheritance hierarchy.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        // Do nothing.
    }

    /**
     * Empty implementation of packInstanceState to satisfy the {@link TitledMyChartActivity}
     * inheritance hierarchy.
     */
    @Override
    protected void packInstanceState(Bundle outState) {
        // Do nothing.
    }
}
