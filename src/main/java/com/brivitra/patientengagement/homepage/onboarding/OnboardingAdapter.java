/*
 * Keeps the onboarding pages in a list and hands them to the pager by position. Pages must be
 * added before the pager asks for them, because getItem indexes the list directly.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the onboarding tour, in the order OnboardingView adds them.
 */
public class OnboardingAdapter extends FragmentPagerAdapter {

    private final List<Fragment> _fragments = new ArrayList<>();

    public OnboardingAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page being shown is resumed; the other pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        _fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }
}
