package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.clinical.Reading;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Basic fragment to show patient goal items
 */
public class PatientGoalFragment extends MyChartFragment {
    private static final String ARG_GOAL = ".springboard.WPPatientGoalFragment#ARG_GOAL";

    private Goal _goal;

    public static PatientGoalFragment newInstance(Goal goal) {
        PatientGoalFragment fragment = new PatientGoalFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GOAL, goal);
        fragment.setArguments(args);
        return fragment;
    }

    public PatientGoalFragment() {
        // Required empty public constructor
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

        Bundle args = getArguments();
        // Without arguments, _goal stays null and onCreateView throws, so create this fragment
        // through newInstance.
        if (args != null) {
            _goal = args.getParcelable(ARG_GOAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView;
        // When not logged in, no view is created at all.
        if (!GenericUtil.isLoggedIn()) {
            return null;
        }

        // if the goal activity type is BP, weight or has components we use the item layout, otherwise the vertical layout
        Goal.GoalType goalType = _goal.getGoalType();
        // Only these three goal types use the item layout with its width cap; all others use the
        // vertical layout.
        boolean needItemLayout = goalType == Goal.GoalType.BLOOD_PRESSURE || goalType == Goal.GoalType.WEIGHT || goalType == Goal.GoalType.RESULT_COMPONENT;
        if (needItemLayout) {
            // In order to make sure the units of measurement don't get obscured by the reading value we have to set
            // the max width of a textview at least after the parent layout is measured, so let's go check it out.
            itemView = inflater.inflate(R.layout.wp_spr_patient_goals_item_fragment, container, false);
            LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.wp_fragment_pt_goals_item_root);
            TextView readingView = (TextView) itemView.findViewById(R.id.wp_fragment_pt_goals_reading);
            PatientGoalLayoutListener goalListener = new PatientGoalLayoutListener(rootLayout, readingView);
            // The listener stays registered, so the cap is recomputed on every layout pass,
            // including after width changes.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(goalListener);
        } else {
            itemView = inflater.inflate(R.layout.wp_spr_patient_goals_vertical_item_fragment, container, false);
        }
        Reading lastReading;
        if (_goal.getReadings().size() > 0) {
            // The reading at index 0 is treated as the latest one and shown.
            lastReading = _goal.getReadings().get(0);
        } else {
            lastReading = null;
        }

        // Set the last reading
        TextView readingView = (TextView) itemView.findViewById(R.id.wp_fragment_pt_goals_reading);
        String readingValue = getReadingStatus(lastReading);

        // The branded color is used only for a compliant reading with a value. With no theme, the
        // text keeps its layout color.
        if (lastReading == null || readingValue == null || !Reading.ComplianceClassEnum.COMPLIANT.equals(lastReading.getComplianceClass())) {
            // If there is no reading or compliance class is not `compliant` than it should be black, otherwise it should be the branded color
            readingView.setTextColor(AndroidApi.getColor(getResources(), R.color.wp_Black));
        } else {
            // If we have a reading and compliance class is `compliant` than we will make it the branded color
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                readingView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        }

        // An empty status, as with no reading, shows the no-reading string instead.
        if (StringUtil.isNullOrEmpty(readingValue)) {
            // No value, but a date and description!
            readingValue = getString(R.string.wp_fragment_pt_goal_noreading);
        }
        readingView.setText(StringUtil.getBidiString(getContext(), readingValue));

        // Set the goal description
        TextView text = (TextView) itemView.findViewById(R.id.wp_fragment_pt_goals_text);
        text.setText(_goal.details(getContext()));

        // Set the reading date
        TextView dateView = (TextView) itemView.findViewById(R.id.wp_fragment_pt_goals_date);
        // The date line falls back to a no-readings message when there is no reading or the
        // reading has no date.
        if (lastReading != null && lastReading.getDate() != null) {
            String date = DateUtil.dateToString(getContext(), lastReading.getDate(), DateUtil.DateFormatType.DATE);
            dateView.setText(getContext().getString(R.string.wp_fragment_pt_goals_lastreporteddate, date));
        } else {
            dateView.setText(R.string.wp_fragment_pt_goals_noreadings);
        }
        return itemView;
    }

    private String getReadingStatus(Reading lastReading) {
        String readingValue = null;
        // Stays null when there is no reading or its value is empty.
        if (lastReading != null && !StringUtil.isNullOrEmpty(lastReading.getValue())) {
            // Numeric goals show the raw value. Other goals map the values "0" to "4" to status
            // strings and show the value title for anything else.
            if (_goal.getComplianceType() == Goal.ComplianceType.NUMERIC) {
                readingValue = lastReading.getValue();
            } else if (_goal.getComplianceType() != Goal.ComplianceType.NUMERIC) {
                if ("0".equals(lastReading.getValue())) {
                    readingValue =  getString(R.string.wp_fragment_pt_goals_not_on_track);
                } else if ("1".equals(lastReading.getValue())) {
                    readingValue =  getString(R.string.wp_fragment_pt_goals_on_track);
                } else if ("2".equals(lastReading.getValue())) {
                    readingValue =  getString(R.string.wp_fragment_pt_goals_improving);
                } else if ("3".equals(lastReading.getValue())) {
                    readingValue =  getString(R.string.wp_fragment_pt_goals_no_change);
                } else if ("4".equals(lastReading.getValue())) {
                    readingValue =  getString(R.string.wp_fragment_pt_goals_worsening);
                } else {
                    readingValue =  lastReading.getValueTitle();
                }
            }
        }
        return readingValue;
    }

    /**
     * Used to limit the width of the reading text view to 35% of the parent layout
     */
    private class PatientGoalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private LinearLayout _rootLayout;
        private TextView _readingTextView;

        public PatientGoalLayoutListener(LinearLayout rootLayout, TextView readingTextView) {
            _rootLayout = rootLayout;
            _readingTextView = readingTextView;
        }

        @Override
        public void onGlobalLayout() {
            int parentWidth = _rootLayout.getWidth();
            // Caps the reading column at 35% of the row width, truncated to whole pixels. A 401 px
            // row gives (int) 140.35 = 140 px.
            int readingMaxWidth = (int)(parentWidth * 0.35);
            _readingTextView.setMaxWidth(readingMaxWidth);
        }
    }
}
