/*
 * Builds an encounter header view from a NowInfo, a PatientContext and a list of Feature entries,
 * all stored in the fragment's argument Bundle. onCreateView reads them back through null-tolerant
 * getters, fills in the title, the header icon, the start and end date rows and the branded
 * colors, then hands the problem area to setupProblemSection and starts a looping GIF background
 * that onDestroy releases. The problem area is shown only when the feature list holds a Problems
 * entry, its security check passes for the encounter, and the encounter has at least one reason.
 * Its button calls onLearnMoreTapped, which builds the Problems fragment and passes it to the
 * nearest IComponentHost, checking the parent fragment before the hosting context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A fragment for MyChartNow which displays the encounter header, its dates and its problems.
 */

public class MyChartNowClassicHeaderFragment extends Fragment {
    /**
     * Bundle keys shared by getInstance and the getters; each only has to be distinct within this
     * Bundle and match on both sides.
     */
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_NOW_INFO";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartClassicNowHeaderFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_BUTTON_PLUS_FEATURES = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_BUTTON_PLUS_FEATURES";

    /**
     * Kept as a field so onDestroy can release it; stays null when onCreateView returns early,
     * before the animation step.
     */
    private GifView _headerBackgroundAnimation;

    /**
     * Puts every input into the arguments Bundle instead of fields, so the getters below can read
     * them again whenever the fragment instance is recreated from its arguments.
     */
    public static Fragment getInstance(PatientContext patientContext, NowInfo nowInfo, ArrayList<Feature> buttonPlusFeatures) {
        Fragment fragment = new MyChartNowClassicHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelableArrayList(KEY_BUTTON_PLUS_FEATURES, buttonPlusFeatures);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent; every caller checks for null
     * before using the result.
     */
    private NowInfo getNowInfo() {
        if (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return getArguments().getParcelable(KEY_NOW_INFO);
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * The encounter has no argument of its own; it is taken from NowInfo, so it is null whenever
     * NowInfo is missing.
     */
    private NowEncounter getNowEncounter() {
        if (getNowInfo() != null) {
            return getNowInfo().getEncounter();
        } else {
            return null;
        }
    }

    /**
     * Asks ContextProvider for a new EncounterContext on each call, from the patient context's
     * organization, user and patient plus the encounter. Returns null if either input is missing,
     * which both setupProblemSection and onLearnMoreTapped treat as no access to problems.
     */
    private EncounterContext getEncounterContext() {
        PatientContext patientContext = getPatientContext();
        NowEncounter nowEncounter = getNowEncounter();
        if (patientContext != null && nowEncounter != null) {
            return ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), getNowEncounter());
        } else {
            return null;
        }
    }

    /**
     * A null result is handled by setupProblemSection as if no Problems feature were present, so
     * the problem area stays hidden.
     */
    ArrayList<Feature> getButtonPlusFeatures() {
        if (getArguments() != null && getArguments().containsKey(KEY_BUTTON_PLUS_FEATURES)) {
            return getArguments().getParcelableArrayList(KEY_BUTTON_PLUS_FEATURES);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_mychart_now_classic_header_fragment, container, false);

        NowInfo nowInfo = getNowInfo();
        NowEncounter nowEncounter = getNowEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();

        // With any input missing, the bare inflated layout is returned with its XML defaults, and
        // no animation is started.
        if (nowInfo == null || nowEncounter == null || patientContext == null || context == null) {
            return v;
        }

        TextView encounterTitle = (TextView) v.findViewById(R.id.encounterTitle);

        // Balanced line breaking and hyphenation are only available from API 23 (M); older devices
        // keep the default wrapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            encounterTitle.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
            encounterTitle.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
        }

        encounterTitle.setText(nowEncounter.getShortDescription(context, getPatientContext()));

        ImageView nowHeaderImage = (ImageView) v.findViewById(R.id.nowHeaderImage);

        // Zero is treated as "no icon"; GONE removes the ImageView from the layout instead of
        // leaving an empty gap.
        if (nowInfo.getNowContextID().getHeaderIcon() != 0) {
            nowHeaderImage.setImageResource(nowInfo.getNowContextID().getHeaderIcon());
        } else {
            nowHeaderImage.setVisibility(View.GONE);
        }
        
        // The one header color tints both the title text and the icon through a color filter; with
        // no organization or theme, both keep their layout colors.
        if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            int headerTextColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            encounterTitle.setTextColor(headerTextColor);
            nowHeaderImage.setColorFilter(headerTextColor);
        }
        
        ImageView startDateImage = (ImageView) v.findViewById(R.id.startDateImage);
        startDateImage.setImageResource(nowInfo.getNowContextID().getStartDateIcon());

        ImageView endDateImage = (ImageView) v.findViewById(R.id.endDateImage);
        endDateImage.setImageResource(nowInfo.getNowContextID().getEndDateIcon());

        View startDateContainer = v.findViewById(R.id.startDateContainer);
        // A date row is shown only when its string contains non-whitespace text; otherwise the
        // whole container is GONE. The header label's content description is fetched with true, so
        // screen readers get a different label text than the one drawn with false.
        CharSequence startDate = nowEncounter.getStartDateString(getContext());
        if (!StringUtils.isNullOrWhiteSpace(startDate)) {
            TextView startHeaderLabel = (TextView) v.findViewById(R.id.startHeaderLabel);
            startHeaderLabel.setText(nowInfo.getNowContextID().getStartDateLabel(context, false));
            startHeaderLabel.setContentDescription(nowInfo.getNowContextID().getStartDateLabel(context, true));
            TextView startDateLabel = (TextView) v.findViewById(R.id.startDateLabel);
            startDateLabel.setText(startDate);
            startDateContainer.setVisibility(View.VISIBLE);
        } else {
            startDateContainer.setVisibility(View.GONE);
        }

        View endDateContainer = v.findViewById(R.id.endDateContainer);
        CharSequence endDate = nowEncounter.getEndDateString(getContext());
        if (!StringUtils.isNullOrWhiteSpace(endDate)) {
            TextView endHeaderLabel = (TextView) v.findViewById(R.id.endHeaderLabel);
            endHeaderLabel.setText(nowInfo.getNowContextID().getEndDateLabel(context, false));
            endHeaderLabel.setContentDescription(nowInfo.getNowContextID().getEndDateLabel(context, true));
            TextView endDateLabel = (TextView) v.findViewById(R.id.endDateLabel);
            endDateLabel.setText(endDate);
            endDateContainer.setVisibility(View.VISIBLE);
        } else {
            endDateContainer.setVisibility(View.GONE);
        }

        // Reads the encounter context and the feature list again from the arguments to decide
        // whether problems may be shown.
        setupProblemSection(v, patientContext, nowEncounter);

        // The animation resource comes from the encounter's own NowContextID, not from nowInfo's.
        // It is preloaded before playback starts, and the field assignment is what lets onDestroy
        // release it later.
        int headerBackground = nowEncounter.getNowContextID().getHeaderBackgroundAnimation();
        _headerBackgroundAnimation = (GifView) v.findViewById(R.id.headerBackgroundAnimation);
        _headerBackgroundAnimation.preloadGifResources(new int[] {headerBackground});
        // -1 repeats the animation indefinitely
        _headerBackgroundAnimation.playGifResource(headerBackground, -1);

        return v;
    }

    /**
     * Fills the two problem labels and the learn-more button. For example, with three reasons
     * where the second is principal, the primary label names the second reason and the secondary
     * label uses the plural form for a count of 2.
     */
    private void setupProblemSection(View parentView, PatientContext patientContext, NowEncounter nowEncounter) {
        TextView primaryProblemLabel = (TextView) parentView.findViewById(R.id.primaryProblemLabel);
        TextView secondatyProblemLabel = (TextView) parentView.findViewById(R.id.secondaryProblemLabel);
        Button learnMoreButton = (Button) parentView.findViewById(R.id.problemButton);
        EncounterContext encounterContext = getEncounterContext();
        ArrayList<Feature> buttonPlusFeatures = getButtonPlusFeatures();

        // Stays false when the feature list or encounter context is null or when no Problems
        // feature exists. Only the first Problems feature is checked because of the break.
        boolean canViewProblems = false;
        if (buttonPlusFeatures != null && encounterContext != null) {
            for (Feature feature : buttonPlusFeatures) {
                if (feature.getActivity().equals(MyChartNowFeatureType.Problems)) {
                    canViewProblems = MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext);
                    break;
                }
            }
        }

        ArrayList<EncounterReason> encounterReasons = nowEncounter.getEncounterReasons();
        // Hides all three views and returns before any click listener is attached, so nothing in
        // this section can open the Problems screen.
        if (!canViewProblems || encounterReasons == null || encounterReasons.isEmpty()) {
            primaryProblemLabel.setVisibility(View.GONE);
            secondatyProblemLabel.setVisibility(View.GONE);
            learnMoreButton.setVisibility(View.GONE);
            return;
        }

        learnMoreButton.setVisibility(View.VISIBLE);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLearnMoreTapped();
            }
        });

        // The nickname is used only for proxy wording; if it is null or blank, the non-proxy
        // strings are used instead.
        IPEPatient patient = patientContext.getPatient();
        String patientName = null;
        if (patient != null) {
            patientName = patient.getNickname();
        }

        // We can only show problem labels if we can view problems
        String primaryProblem = "";
        // Both strings start empty, so a branch that skips assignment (such as a proxy with no
        // Context) leaves the label empty, and the label is then hidden further down.
        String secondaryProblem = "";

        // The first reason flagged as principal wins. If none is flagged, the fallback below uses
        // encounterReasons.get(0), which cannot fail because an empty list has already returned.
        String principalProblem = null;
        for (EncounterReason reason : encounterReasons) {
            if (reason.isPrincipal()) {
                principalProblem = reason.getName();
                break;
            }
        }

        if (principalProblem != null) {
            // For a proxy with a nickname, the same proxy resource is used whether or not a
            // principal reason exists. The non-proxy branches use different strings for principal
            // and non-principal reasons.
            if (patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientName)) {
                if (getContext() != null) {
                    primaryProblem = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, patientName, principalProblem);
                }
            } else {
                primaryProblem = getString(R.string.wp_now_problem_label_one_problem_name, principalProblem);
            }
        } else {
            if (patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientName)) {
                if (getContext() != null) {
                    primaryProblem = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, patientName, encounterReasons.get(0).getName());
                }
            } else {
                primaryProblem = getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, encounterReasons.get(0).getName());
            }
        }

        // Counts only the reasons after the first. With 3 reasons, 2 is passed both as the plural
        // selector and as the formatted text; with 1 reason, the string stays empty and its label
        // is hidden.
        if (encounterReasons.size() > 1) {
            secondaryProblem = getResources().getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, encounterReasons.size() - 1, Integer.toString(encounterReasons.size() - 1));
        }

        // Visibility is set from the same whitespace check used elsewhere, so an empty primary
        // string hides its label even though canViewProblems was true.
        primaryProblemLabel.setVisibility(StringUtils.isNullOrWhiteSpace(primaryProblem) ? View.GONE : View.VISIBLE);
        secondatyProblemLabel.setVisibility(StringUtils.isNullOrWhiteSpace(secondaryProblem) ? View.GONE : View.VISIBLE);
        primaryProblemLabel.setText(primaryProblem);
        secondatyProblemLabel.setText(secondaryProblem);

        // Only the primary label and the button text get the branded color; the secondary label
        // keeps its layout color.
        if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();

            primaryProblemLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            learnMoreButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // The button's background, text and accessibility hint are set here regardless of theme. A
        // proxy with a nickname gets a hint that includes the patient's nickname.
        learnMoreButton.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
        learnMoreButton.setText(R.string.wp_now_problem_button_label);
        if (patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientName))
            learnMoreButton.setHint(getString(R.string.wp_now_problem_button_acc_hint_proxy, patientName));
        else
            learnMoreButton.setHint(getString(R.string.wp_now_problem_button_acc_hint));
    }

    /**
     * The animation field is null if onCreateView returned early or never ran, hence the check
     * before release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_headerBackgroundAnimation != null) {
            _headerBackgroundAnimation.release();
        }
    }

    /**
     * Reads every input again from the arguments and returns silently if any is missing. The
     * feature name starts as the Problems default and is replaced by the name of the first
     * Problems entry in the feature list, if there is one.
     */
    private void onLearnMoreTapped() {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        if (patientContext == null || encounterContext == null || context == null) {
            return;
        }

        ArrayList<Feature> buttonPlusFeatures = getButtonPlusFeatures();
        String problemsButtonPlusFeatureName = MyChartNowFeatureType.Problems.getDefaultName(context, patientContext);
        if (buttonPlusFeatures != null) {
            for (Feature feature : buttonPlusFeatures) {
                if (feature.getActivity().equals(MyChartNowFeatureType.Problems)) {
                    problemsButtonPlusFeatureName = feature.getName(context, patientContext);
                    break;
                }
            }
        }

        Fragment problemsFragment = MyChartNowFeatureType.Problems.getLaunchFragment(patientContext, encounterContext, context, problemsButtonPlusFeatureName);
        // No fragment means there is nothing to launch, so the tap does nothing.
        if (problemsFragment == null) {
            return;
        }

        // The parent fragment is preferred over the context as host; if neither implements
        // IComponentHost, the Problems fragment is built but never shown.
        if (getParentFragment() instanceof IComponentHost) {
            ((IComponentHost)getParentFragment()).launchComponentFragment(problemsFragment, NavigationType.NEW_WORKFLOW);
        } else if (getContext() instanceof IComponentHost) {
            ((IComponentHost)getContext()).launchComponentFragment(problemsFragment, NavigationType.NEW_WORKFLOW);
        }
    }
}
