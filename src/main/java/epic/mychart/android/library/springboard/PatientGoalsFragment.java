/*
 * Shows a patient's goals as swipeable pages under a themed title and, when there are two or more
 * goals, a row of dots that follows the selected page. newInstance puts the goals in the argument
 * bundle, onCreate copies them into _goals once, and onViewCreated hands that same list to a
 * GoalPagerAdapter and builds one dot per entry. In right-to-left layouts the list is reversed and
 * the pager opens on its last index, so the first goal still sits at the reading start while list
 * positions, pager indices and dot positions all line up.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A Fragment for displaying Patient Goals
 */
public class PatientGoalsFragment extends MyChartFragment {
    /**
     * Bundle key under which newInstance stores the goal list and onCreate reads it back.
     */
    private static final String ARG_GOALS = ".springboard.WPPatientGoalsFragment#goals";

    /**
     * Goals in pager order: argument order for left-to-right layouts, reversed for right-to-left;
     * filled once in onCreate and shared by the pager adapter and the dot row.
     */
    private final ArrayList<Goal> _goals = new ArrayList<>(5);
    /**
     * False when the resource flag marks the layout right-to-left; it decides list order, the
     * starting page, the initially filled dot and the page number that is announced.
     */
    private boolean _leftToRight;

    public PatientGoalsFragment() {
    }

    // Accepts a goal collection (typically an array list)
    public static PatientGoalsFragment newInstance(Collection<Goal> goals) {
        PatientGoalsFragment fragment = new PatientGoalsFragment();

        Bundle args = new Bundle();
        // Copies the collection into a new ArrayList because the bundle stores only an ArrayList
        // of parcelables.
        args.putParcelableArrayList(ARG_GOALS, new ArrayList<>(goals));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _leftToRight = !getResources().getBoolean(R.bool.wp_is_right_to_left);
        // Fills the list only while it is empty, so a second onCreate on the same instance doesn't
        // append or reverse the goals again.
        if (_goals.isEmpty()) {
            Bundle args = getArguments();
            if (args != null) {
                ArrayList<Goal> goals = args.getParcelableArrayList(ARG_GOALS);
                _goals.addAll(goals);
                if (!_leftToRight) {
                    // Example: goals A, B, C become C, B, A, so pager index 2 holds A, the first
                    // goal, at the right-hand end.
                    Collections.reverse(_goals);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_spr_patient_goals_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        TextView title = (TextView)v.findViewById(R.id.wp_fragment_pt_goals_title);
        final ViewPager pager = (ViewPager)v.findViewById(R.id.wp_fragment_pt_goals_pager);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            title.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            title.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        GoalPagerAdapter pagerAdapter = new GoalPagerAdapter(getChildFragmentManager(), _goals);
        pager.setAdapter(pagerAdapter);
        if (_leftToRight) {
            pager.setCurrentItem(0, false);
        } else {
            // Guards the empty list, where getCount() - 1 would be -1; with three goals the pager
            // opens on index 2, which holds the first goal after the reversal.
            if (pagerAdapter.getCount() > 0) {
                pager.setCurrentItem(pagerAdapter.getCount() - 1, false);
            }
        }

        // only create indicator if more than one goal
        if (_goals.size() > 1) {
            final LinearLayout indicatorLayout = (LinearLayout)v.findViewById(R.id.wp_fragment_pt_goals_indicator);
            indicatorLayout.setVisibility(View.VISIBLE);
            Resources res = getResources();
            int dotMargin = Math.round(res.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_margin));
            int dotSide = Math.round(res.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_side));
            for (int i = 0; i < _goals.size(); ++i) {
                ImageView indicator = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSide, dotSide);
                lp.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
                indicator.setLayoutParams(lp);
                // The filled dot marks the starting page: index 0 left-to-right, the last index
                // right-to-left, matching the item the pager was set to above.
                if (_leftToRight && i == 0 || !_leftToRight && i == _goals.size() - 1) {
                    indicator.setImageResource(R.drawable.wp_dot_indicator_full_bk);
                } else {
                    indicator.setImageResource(R.drawable.wp_dot_indicator_empty_bk);
                }

                if (theme != null) {
                    indicator.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
                indicatorLayout.addView(indicator);
            }

            // Page 1 in both directions, because the pager starts on the first goal either way.
            indicatorLayout.setContentDescription(accessibilityTextForPage(1));

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                    // Dots were added in _goals order, so child j matches pager index j and only
                    // the selected child is drawn full.
                    for (int j = 0; j < indicatorLayout.getChildCount(); ++j) {
                        if (j == i) {
                            ImageView indicator = (ImageView)indicatorLayout.getChildAt(j);
                            indicator.setImageResource(R.drawable.wp_dot_indicator_full_bk);
                        } else {
                            ImageView indicator = (ImageView)indicatorLayout.getChildAt(j);
                            indicator.setImageResource(R.drawable.wp_dot_indicator_empty_bk);
                        }
                    }

                    // indexes are 0, but accessibility is 1
                    indicatorLayout.setContentDescription(accessibilityTextForPage(_leftToRight ? i + 1 : _goals.size() - i));
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * Formats the accessibility string with the page number and the goal count as its two
     * arguments.
     */
    private CharSequence accessibilityTextForPage(final int currentPageNumber) {
        return getContext().getString(R.string.wp_fragment_goals_accessibility, currentPageNumber, _goals.size());
    }
}
