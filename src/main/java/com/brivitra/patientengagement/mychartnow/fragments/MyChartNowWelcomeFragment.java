/*
 * Builds a welcome screen from a patient context and Now info passed in as fragment arguments.
 * getInstance packs both into a Bundle, and onCreateView reads them back to fill the greeting,
 * header, onboarding text, footer images and header animation. If the info, its encounter or the
 * patient context is missing, the inflated layout is returned unfilled. Tapping the done button
 * notifies the hosting context when it implements the dismissal listener, which is captured in
 * onAttach and cleared in onDetach. The static show method has a given fragment open the popup
 * activity for a result, and onDestroy releases the animation.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/**
 * This fragment displays a simple welcome screen with information about MyChart Now.
 */
public class MyChartNowWelcomeFragment extends Fragment {

    /**
     * Bundle keys shared by getInstance and the argument getters below; both sides must use the
     * same constants.
     */
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_NOW_INFO";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_PATIENT_CONTEXT";

    private TextView _greetingLabel;
    private TextView _welcomeLabel;
    /**
     * Set only when the attached context implements the listener, so it stays null otherwise and
     * the done button then does nothing.
     */
    private OnMyChartNowWelcomeFragmentDismissedListener _welcomeDismissedListener;
    /**
     * Kept in a field so onDestroy can release it; stays null if onCreateView returned early.
     */
    private GifView _headerRevealAnimation;

    /**
     * Please use this method to create the fragment.
     *
     * @param patientContext The patient context.
     * @param nowInfo The Now info.
     *
     * @return A fragment.
     */
    public static Fragment getInstance(@NonNull PatientContext patientContext, @NonNull NowInfo nowInfo) {
        // Values go into the arguments Bundle rather than the constructor because the system
        // re-creates fragments through the public no-argument constructor and restores only the
        // arguments.
        Fragment fragment = new MyChartNowWelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        bundle.putParcelable(KEY_NOW_INFO, nowInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Please use this method to show the fragment as a popup activity.
     *
     * @param fragment The fragment to show.
     * @param patientContext The patient context.
     * @param nowInfo The details for this Now encounter.
     * @param requestCode The request code for this activity.
     */
    public static void show(Fragment fragment, PatientContext patientContext, NowInfo nowInfo, int requestCode) {
        // Nothing is launched unless the fragment, the patient context and its user are all
        // present; nowInfo is passed on as given.
        if (fragment != null && patientContext != null && patientContext.getUser() != null) {
            // The result comes back to the calling fragment's onActivityResult under requestCode.
            fragment.startActivityForResult(MyChartNowWelcomePopupActivity.makeIntent(fragment.getContext(), patientContext, nowInfo), requestCode);

            if (fragment.getActivity() != null) {
                // Slides the popup in, and 0 gives the current activity no exit animation.
                fragment.getActivity().overridePendingTransition(R.anim.slide_in, 0);
            }
        }
    }

    private @Nullable NowInfo getNowInfo() {
        // Returns null when the fragment was created without getInstance.
        if (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return getArguments().getParcelable(KEY_NOW_INFO);
        }
        return null;
    }

    private @Nullable PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private @Nullable NowEncounter getNowEncounter() {
        // Null either when there is no Now info or when the info carries no encounter.
        if (getNowInfo() != null) {
            return getNowInfo().getEncounter();
        }
        return null;
    }

    public MyChartNowWelcomeFragment() {
        //empty public constructor required by android system
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_mychart_now_welcome_fragment, container, false);
        _greetingLabel = fragmentView.findViewById(R.id.greetingLabel);
        _welcomeLabel = fragmentView.findViewById(R.id.welcomeLabel);
        TextView onboardingLabel = fragmentView.findViewById(R.id.onboardingLabel);
        BottomButton doneButton = fragmentView.findViewById(R.id.doneButton);

        NowInfo nowInfo = getNowInfo();
        NowEncounter nowEncounter = getNowEncounter();
        PatientContext patientContext = getPatientContext();
        // On this early return the labels keep their layout defaults, the done button gets no
        // listener and no animation starts.
        if (nowEncounter == null || patientContext == null || nowInfo == null) {
            return fragmentView;
        }

        CharSequence greeting = nowEncounter.getWelcomeGreeting(getContext(), patientContext);
        // A null greeting hides the label with GONE so it takes no space; the header label below
        // works the same way.
        if (greeting != null) {
            _greetingLabel.setText(greeting);
            _greetingLabel.setVisibility(View.VISIBLE);
        } else {
            _greetingLabel.setVisibility(View.GONE);
        }

        CharSequence welcome = nowEncounter.getWelcomeHeader(getContext(), patientContext);
        if (welcome != null) {
            _welcomeLabel.setText(welcome);
            _welcomeLabel.setVisibility(View.VISIBLE);
        } else {
            _welcomeLabel.setVisibility(View.GONE);
        }

        // setUpTheme colors the label fields, so it must run after they are found above.
        setUpTheme(patientContext, fragmentView);

        onboardingLabel.setText(nowInfo.getOnboardingMessage());

        doneButton.setText(getString(R.string.wp_now_welcome_button_label));
        doneButton.setContentDescription(getString(R.string.wp_now_welcome_button_label));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null when the context did not implement it or the fragment has
                // been detached.
                if(_welcomeDismissedListener != null)
                    _welcomeDismissedListener.myChartNowWelcomeFragmentDismissed();
            }
        });

        ImageView footerImageLeftView = (ImageView) fragmentView.findViewById(R.id.footerImageLeft);
        // Both footer images and the header animation come from the Now context ID carried by
        // nowInfo.
        footerImageLeftView.setImageResource(nowInfo.getNowContextID().getFooterImageLeft());

        ImageView footerImageRightView = (ImageView) fragmentView.findViewById(R.id.footerImageRight);
        footerImageRightView.setImageResource(nowInfo.getNowContextID().getFooterImageRight());

        final int headerAnimationResId = nowInfo.getNowContextID().getWelcomeHeaderAnimation();
        _headerRevealAnimation = fragmentView.findViewById(R.id.headerRevealAnimation);
        // The single animation resource is preloaded before playback of that same resource starts.
        _headerRevealAnimation.preloadGifResources(new int[]{headerAnimationResId});
        _headerRevealAnimation.playGifResource(headerAnimationResId, 0);

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the hosting context is checked; a parent fragment that implements the listener is
        // not picked up.
        if(context instanceof OnMyChartNowWelcomeFragmentDismissedListener) {
            _welcomeDismissedListener = (OnMyChartNowWelcomeFragmentDismissedListener)context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so a click arriving after detach does not reach the old context.
        _welcomeDismissedListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Null when onCreateView returned before the animation view was found.
        if (_headerRevealAnimation != null) {
            _headerRevealAnimation.release();
        }
        super.onDestroy();
    }

    private void setUpTheme(PatientContext patientContext, View myChartNowWelcomeFragment) {
        // Returns without changes when the organization or its theme is missing, leaving the
        // layout's own colors.
        IPETheme theme = null;
        if(patientContext.getOrganization()!=null)
            theme = patientContext.getOrganization().getTheme();
        if(theme==null)
            return;

        // Both labels share the branded header text color; the root view takes the branded
        // background color.
        myChartNowWelcomeFragment.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        _greetingLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        _welcomeLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    /**
     * Interface that the consumer can implement to listen for when the user taps the button to dismiss the welcome screen.
     */
    public interface OnMyChartNowWelcomeFragmentDismissedListener {
        void myChartNowWelcomeFragmentDismissed();
    }
}
