/*
 * Builds the header card for a patient's current encounter. onCreateView inflates the views and
 * styles them from the NowContextID found on the patient, and it plays a looping background
 * animation. It also hooks fade effects onto the activity window's shared-element enter and return
 * transitions. Encounter data arrives separately through onNowInfoLoaded, which caches it, so data
 * delivered before the views exist is applied by onCreateView later. The problem section appears
 * only when the feature list includes a permitted Problems feature and the encounter has reasons;
 * its button opens the Problems screen through an IComponentHost.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyChartNowHeaderFragment extends Fragment {

    /**
     * View references stay null until onCreateView runs, so every method that touches them checks
     * for null first.
     */
    private CardView _cardView;
    private PersonImageView _profileImageView;
    private View _startDateContainer;
    private TextView _startHeaderLabel;
    private TextView _startDateLabel;
    private View _endDateContainer;
    private TextView _endHeaderLabel;
    private TextView _endDateLabel;
    private TextView _primaryProblemLabel;
    private TextView _secondaryProblemLabel;
    private Button _problemButton;
    private GifView _headerBackgroundAnimation;

    /**
     * Cached by onNowInfoLoaded even when the views are not ready yet, so onCreateView can apply
     * it later.
     */
    private NowInfo _nowInfo;
    private ArrayList<Feature> _buttonPlusFeatures;

    /**
     * Kept so the exact same instances can be removed from the window transitions later; a new
     * instance would not match.
     */
    private ExpandTransitionListener _expandTransitionListener;
    private CollapseTransitionListener _collapseTransitionListener;

    /**
     * Argument key under which getInstance stores the PatientContext.
     */
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowHeaderFragment.KEY_PATIENT_CONTEXT";

    /**
     * Puts the patient context in the fragment arguments instead of a field, so the framework
     * restores it when it recreates the fragment.
     */
    public static Fragment getInstance(PatientContext patientContext) {

        Fragment fragment = new MyChartNowHeaderFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent; callers treat that as
     * "nothing to show".
     */
    private PatientContext getPatientContext() {
        PatientContext patientContext = null;

        if(getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }

        return patientContext;
    }

    /**
     * Returns null until onNowInfoLoaded has supplied a NowInfo.
     */
    private NowEncounter getNowEncounter() {
        if(_nowInfo != null) {
            return _nowInfo.getEncounter();
        }

        return null;
    }

    /**
     * Needs both the patient context and a loaded encounter. Before data arrives this returns
     * null, so the problem section stays hidden and the learn-more action does nothing.
     */
    private EncounterContext getEncounterContext() {
        PatientContext patientContext = getPatientContext();
        NowEncounter nowEncounter = getNowEncounter();

        if(patientContext != null && nowEncounter != null) {
            return ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(),
                    patientContext.getPatient(), getNowEncounter());
        }

        return null;
    }

    public MyChartNowHeaderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.wp_mychart_now_header_fragment, container, false);
        _cardView = (CardView)rootView.findViewById(R.id.headerCard);
        _profileImageView = (PersonImageView)rootView.findViewById(R.id.nowHeaderProfileImage);
        _startDateContainer = rootView.findViewById(R.id.startDateContainer);
        _startHeaderLabel = (TextView)rootView.findViewById(R.id.startHeaderLabel);
        _startDateLabel = (TextView)rootView.findViewById(R.id.startDateLabel);
        _endDateContainer = rootView.findViewById(R.id.endDateContainer);
        _endHeaderLabel = (TextView)rootView.findViewById(R.id.endHeaderLabel);
        _endDateLabel = (TextView)rootView.findViewById(R.id.endDateLabel);
        _primaryProblemLabel = (TextView)rootView.findViewById(R.id.primaryProblemLabel);
        _secondaryProblemLabel = (TextView)rootView.findViewById(R.id.secondaryProblemLabel);
        _problemButton = (Button)rootView.findViewById(R.id.problemButton);
        _headerBackgroundAnimation = (GifView)rootView.findViewById(R.id.headerBackgroundAnimation);

        PatientContext patientContext = getPatientContext();

        // Without a context or patient, the bare layout is returned with no styling, no transition
        // listeners, and no replay of cached data.
        if(getContext() != null && patientContext != null && patientContext.getPatient() != null) {
            NowContextID nowContextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());

            // An unrecognised context id returns early too. The view fields are already set, so a
            // later onNowInfoLoaded can still fill in dates and problems, but the header art and
            // icons stay at their layout defaults.
            if (nowContextID == null) {
                return rootView;
            }

            TextView encounterTitle = (TextView)rootView.findViewById(R.id.encounterTitle);

            // Balanced line breaking and hyphenation exist only on API 23 (M) and above; older
            // devices keep the default wrapping.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                encounterTitle.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                encounterTitle.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
            }

            encounterTitle.setText(nowContextID.getShortDescription(getContext(), getPatientContext()));

            if(_profileImageView != null) {
                // The person image is requested at 80 dp, converted to pixels for this screen's
                // density.
                _profileImageView.setPerson(patientContext.getPatient(), (int)UiUtil.convertDPtoPX(getContext(), 80));
            }

            ImageView startDateIcon = (ImageView)rootView.findViewById(R.id.startDateImage);
            startDateIcon.setImageResource(nowContextID.getStartDateIcon());

            ImageView endDateIcon = (ImageView)rootView.findViewById(R.id.endDateImage);
            endDateIcon.setImageResource(nowContextID.getEndDateIcon());

            if(_headerBackgroundAnimation != null) {
                int imageResource = nowContextID.getHeaderBackgroundAnimation();
                // Preloading before playback lets the first frame come from the loaded resource.
                _headerBackgroundAnimation.preloadGifResources(new int[]{imageResource});
                // -1 loops the animation indefinitely
                _headerBackgroundAnimation.playGifResource(imageResource, -1);
            }

            View headerActionBarSpacer = rootView.findViewById(R.id.headerActionBarSpacer);
            // The spacer and the placeholder use the same context color, so the header background
            // looks continuous behind the action bar.
            headerActionBarSpacer.setBackgroundColor(nowContextID.getHeaderBackgroundColor(getContext()));

            ImageView headerBackgroundImagePlaceholder = (ImageView)rootView.findViewById(R.id.headerBackgroundImagePlaceholder);
            headerBackgroundImagePlaceholder.setBackgroundColor(nowContextID.getHeaderBackgroundColor(getContext()));
            headerBackgroundImagePlaceholder.setImageDrawable(nowContextID.getItemFeedHeaderBackgroundImage(getContext()));

            ImageView headerStartImagePlaceholder = (ImageView)rootView.findViewById(R.id.headerStartImagePlaceholder);
            headerStartImagePlaceholder.setImageResource(nowContextID.getItemFeedStartBackgroundImage());

            ImageView headerEndImagePlaceholder = (ImageView)rootView.findViewById(R.id.headerEndImagePlaceholder);
            headerEndImagePlaceholder.setImageResource(nowContextID.getItemFeedEndBackgroundImage());

            // Old listeners are removed before new ones are added. If the view is recreated while
            // this fragment instance lives on, listeners would otherwise pile up and each fade
            // would run several times.
            if(getActivity() != null && getActivity().getWindow() != null) {
                // Set up the listeners on the transitions
                if(_expandTransitionListener != null) {
                    getActivity().getWindow().getSharedElementEnterTransition().removeListener(_expandTransitionListener);
                }
                if(_collapseTransitionListener != null) {
                    getActivity().getWindow().getSharedElementReturnTransition().removeListener(_collapseTransitionListener);
                }
                _expandTransitionListener = new ExpandTransitionListener();
                getActivity().getWindow().getSharedElementEnterTransition().addListener(_expandTransitionListener);

                _collapseTransitionListener = new CollapseTransitionListener();
                getActivity().getWindow().getSharedElementReturnTransition().addListener(_collapseTransitionListener);
            }

            // Applies data that arrived before the views existed, because onNowInfoLoaded would
            // have returned early at that time.
            if(_nowInfo != null) {
                onNowInfoLoaded(_nowInfo, _buttonPlusFeatures);
            }
        }

        return rootView;
    }

    /**
     * Cleanup happens in onDestroy, not onDestroyView, so it pairs with the fragment's lifetime
     * rather than each view creation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(_headerBackgroundAnimation != null) {
            // Releases the resources held by the GIF view.
            _headerBackgroundAnimation.release();
        }

        // The listeners are inner classes that hold this fragment. Leaving them on the window
        // would keep the fragment reachable after it is destroyed.
        if(getActivity() != null && getActivity().getWindow() != null) {
            if(_expandTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(_expandTransitionListener);
                _expandTransitionListener = null;
            }

            if(_collapseTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(_collapseTransitionListener);
                _collapseTransitionListener = null;
            }
        }
    }

    /**
     * Package-private entry for encounter data. It can be called before or after onCreateView, and
     * it stores its arguments first so a later view creation can replay them.
     */
    void onNowInfoLoaded(NowInfo nowInfo, ArrayList<Feature> buttonPlusFeatures) {
        _nowInfo = nowInfo;
        _buttonPlusFeatures = buttonPlusFeatures;

        NowEncounter encounter = getNowEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();

        // When data, patient context or Android context is missing, nothing is drawn, but the
        // values stay cached.
        if(_nowInfo == null ||  encounter == null || patientContext == null || context == null) {
            return;
        }

        // Verify all UI elements are initialized
        if(_startDateContainer == null || _startHeaderLabel == null || _startDateLabel == null || _endDateContainer == null ||_endHeaderLabel == null ||
                _endDateLabel == null) {
            return;
        }

        CharSequence startDateString = encounter.getStartDateString(getContext());
        // A null or whitespace-only start date hides the whole start block, label and icon
        // together, rather than showing an empty value.
        if(!StringUtils.isNullOrWhiteSpace(startDateString)) {
            _startHeaderLabel.setText(_nowInfo.getNowContextID().getStartDateLabel(context, false));
            // The variant with the true flag becomes the content description, which screen readers
            // announce instead of the visible text.
            _startHeaderLabel.setContentDescription(_nowInfo.getNowContextID().getStartDateLabel(context, true));
            _startDateLabel.setText(startDateString);
            _startDateContainer.setVisibility(View.VISIBLE);
        } else {
            _startDateContainer.setVisibility(View.GONE);
        }

        CharSequence endDateString = encounter.getEndDateString(getContext());
        // Same rule as the start date: a blank end date hides the end container.
        if(!StringUtils.isNullOrWhiteSpace(endDateString)) {
            _endHeaderLabel.setText(_nowInfo.getNowContextID().getEndDateLabel(context, false));
            _endHeaderLabel.setContentDescription(_nowInfo.getNowContextID().getEndDateLabel(context, true));
            _endDateLabel.setText(endDateString);
            _endDateContainer.setVisibility(View.VISIBLE);
        } else {
            _endDateContainer.setVisibility(View.GONE);
        }

        setupProblemSection(patientContext, encounter, buttonPlusFeatures);
    }

    /**
     * Returns null until onCreateView has run.
     */
    PersonImageView getProfileImageView() {
        return _profileImageView;
    }

    /**
     * Decides whether the problem area shows at all and builds its text. Both the feature list and
     * a non-null EncounterContext are needed to count the Problems feature as present.
     */
    private void setupProblemSection(@NonNull PatientContext patientContext, @NonNull NowEncounter encounter, @Nullable ArrayList<Feature> buttonPlusFeatures) {

        if(_primaryProblemLabel == null || _secondaryProblemLabel == null || _problemButton == null) {
            return;
        }

        EncounterContext encounterContext = getEncounterContext();

        boolean containsProblemsFeature = false;
        if(buttonPlusFeatures != null && encounterContext != null) {
            for (Feature feature : buttonPlusFeatures) {
                // The security check is on the Problems type against the encounter, not on the
                // individual feature; the loop stops at the first matching Problems entry.
                if (feature.getActivity().equals(MyChartNowFeatureType.Problems) && MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext)) {
                    containsProblemsFeature = true;
                    break;
                }
            }
        }

        ArrayList<EncounterReason> reasons = encounter.getEncounterReasons();

        // Any missing condition hides the labels and the button together, so a stale button from
        // an earlier call cannot stay visible.
        if (!containsProblemsFeature || reasons == null || reasons.isEmpty()) {
            _primaryProblemLabel.setVisibility(View.GONE);
            _secondaryProblemLabel.setVisibility(View.GONE);
            _problemButton.setVisibility(View.GONE);
            return;
        }

        _problemButton.setVisibility(View.VISIBLE);
        _problemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLearnMoreTapped();
            }
        });

        String firstName = null;

        IPEPatient pxProxy = patientContext.getPatient();

        if (pxProxy != null) {
            // The nickname, when present, is used only for proxy wording below.
            firstName = pxProxy.getNickname();
        }

        String principalReason = null;
        // Picks the first reason marked principal; later principal reasons are ignored.
        for(EncounterReason reason : reasons) {
            if(reason.isPrincipal()) {
                principalReason = reason.getName();
                break;
            }
        }

        String primaryProblemLine = "";
        if(principalReason != null) {
            // Proxy wording that includes the patient's name is used only when the viewer is a
            // proxy and a non-blank nickname exists. Otherwise the plain one-problem string is
            // used.
            if (!patientContext.isPatientProxy() || StringUtils.isNullOrWhiteSpace(firstName)) {
                primaryProblemLine = getString(R.string.wp_now_problem_label_one_problem_name, principalReason);
            } else {
                if (getContext() != null) {
                    // The bidi helper formats the name and reason together, so mixed-direction
                    // text keeps the right order.
                    primaryProblemLine = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, firstName, principalReason);
                }
            }
        } else {
            // With no principal reason, the first reason in the list is shown. Both branches here
            // produce the same non-principal string.
            if (!patientContext.isPatientProxy() || StringUtils.isNullOrWhiteSpace(firstName)) {
                primaryProblemLine = getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, reasons.get(0).getName());
            } else {
                if (getContext() != null) {
                    primaryProblemLine = getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, reasons.get(0).getName());
                }
            }
        }

        String secondaryProblemLine = "";

        // The secondary line counts the reasons beyond the one shown. For example, 3 reasons give
        // a quantity of 2, and "2" is passed as the format argument.
        if(reasons.size() > 1) {
            secondaryProblemLine = getResources().getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, reasons.size() - 1, Integer.toString(reasons.size() - 1));
        }

        // A blank line is hidden rather than shown as empty space. With a single reason the
        // secondary label is therefore gone.
        _primaryProblemLabel.setVisibility(StringUtils.isNullOrWhiteSpace(primaryProblemLine) ?  View.GONE : View.VISIBLE);
        _secondaryProblemLabel.setVisibility(StringUtils.isNullOrWhiteSpace(secondaryProblemLine) ? View.GONE : View.VISIBLE);
        _primaryProblemLabel.setText(primaryProblemLine);
        _secondaryProblemLabel.setText(secondaryProblemLine);
        // Brand header text color is applied only when the organization has a theme. The secondary
        // label keeps its layout color either way.
        if(patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            _primaryProblemLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            _problemButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        _problemButton.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
        _problemButton.setText(R.string.wp_now_problem_button_label);
        // The hint uses the same proxy condition as the primary line, so name-based wording
        // appears in both or in neither.
        if(patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(firstName)) {
            _problemButton.setHint(getString(R.string.wp_now_problem_button_acc_hint_proxy, firstName));
        } else {
            _problemButton.setHint(getString(R.string.wp_now_problem_button_acc_hint));
        }
    }

    /**
     * Opens the Problems screen. It returns quietly when the patient context, encounter context or
     * Android context is missing.
     */
    private void onLearnMoreTapped() {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();

        if(patientContext == null || encounterContext == null || context == null) {
            return;
        }

        ArrayList<Feature> buttonPlusFeatures = _buttonPlusFeatures;

        // Starts from the default Problems title; the name of the first Problems feature in the
        // list replaces it.
        String featureName = MyChartNowFeatureType.Problems.getDefaultName(context, patientContext);

        if(buttonPlusFeatures != null) {
            for(Feature feature : buttonPlusFeatures) {
                if (feature.getActivity().equals(MyChartNowFeatureType.Problems)) {
                    featureName = feature.getName(context, patientContext);
                    break;
                }
            }
        }

        // No launch happens when the Problems type returns no fragment.
        Fragment fragmentToLaunch = MyChartNowFeatureType.Problems.getLaunchFragment(patientContext, encounterContext, context, featureName);

        if(fragmentToLaunch != null) {
            // The parent fragment is tried as host first, then the context. When neither
            // implements IComponentHost, the tap does nothing.
            if (getParentFragment() instanceof IComponentHost) {
                IComponentHost componentHost = (IComponentHost) getParentFragment();
                componentHost.launchComponentFragment(fragmentToLaunch, NavigationType.NEW_WORKFLOW);
            } else if(getContext() instanceof IComponentHost) {
                IComponentHost componentHost = (IComponentHost) getContext();
                componentHost.launchComponentFragment(fragmentToLaunch, NavigationType.NEW_WORKFLOW);
            }
        }
    }


    /**
     * Runs while the shared-element enter transition expands into this screen. The card and
     * profile image fade in from transparent, and the background animation stays hidden until the
     * transition ends.
     */
    private class ExpandTransitionListener implements Transition.TransitionListener {
        public ExpandTransitionListener() {

        }

        @Override
        public void onTransitionStart(Transition transition) {
            // All three views must exist; otherwise neither fade is set up.
            if(_cardView != null && _profileImageView != null && _headerBackgroundAnimation != null) {
                _cardView.setAlpha(0);
                _cardView.animate().alpha(1);
                _profileImageView.setAlpha(0);
                _profileImageView.animate().alpha(1);
                _headerBackgroundAnimation.setAlpha(0);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            if(_headerBackgroundAnimation != null) {
                // Shown instantly at full opacity once the transition finishes, with no animated
                // fade.
                _headerBackgroundAnimation.setAlpha(1);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Runs when the shared-element return transition starts. The card and profile image fade out,
     * and the background animation is hidden at once; the other callbacks do nothing.
     */
    private class CollapseTransitionListener implements Transition.TransitionListener {
        public CollapseTransitionListener() {

        }

        @Override
        public void onTransitionStart(Transition transition) {
            // Skipped unless all three views exist. No listener restores the alpha afterwards.
            if(_cardView != null && _profileImageView != null && _headerBackgroundAnimation != null) {
                _cardView.animate().alpha(0);
                _profileImageView.animate().alpha(0);
                _headerBackgroundAnimation.setAlpha(0);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }
}
