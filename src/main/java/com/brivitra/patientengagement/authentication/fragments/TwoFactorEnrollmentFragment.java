/*
 * Shows the two-factor enrollment screen with three actions: begin setup, view onboarding, or skip
 * when opting out is allowed. Arguments hold the user context and a TwoFactorInformation, whose
 * allowOptIn value selects the instruction text and decides whether skip is shown. Begin sends the
 * user either to the verify-information screen or to whatever first authentication screen
 * TwoFactorUtilities picks, depending on TwoFactorUtilities.hasUpdateDemographicsSecurity. Skip
 * first shows a confirmation alert and only on confirm replaces this screen with the opt-in
 * confirmation. Every screen it launches is given the Enrollment workflow.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

/**
 * A fragment that shows the two factor authentication enrollment screen
 */
public class TwoFactorEnrollmentFragment extends Fragment {
    /**
     * Bundle keys written by getInstance and read back by getUserContext and
     * getTwoFactorInformation.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_TWO_FACTOR_INFO = "twoFactorInformation";

    /**
     * Set in onAttach only when the context implements IComponentHost; every launch and the skip
     * alert are skipped while it is null.
     */
    private IComponentHost _componentHost;

    private TextView _titleTextView;
    private TextView _instructionsTextView;
    private Button _onboardingButton;
    private BottomButton _beginButton;
    private Button _skipButton;

    /**
     * @return An instance of TwoFactorEnrollmentFragment
     */
    public static TwoFactorEnrollmentFragment getInstance(UserContext userContext, TwoFactorInformation twoFactorInformation) {
        TwoFactorEnrollmentFragment twoFactorEnrollmentFragment = new TwoFactorEnrollmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        args.putSerializable(ARG_KEY_TWO_FACTOR_INFO, twoFactorInformation);
        twoFactorEnrollmentFragment.setArguments(args);
        return twoFactorEnrollmentFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_enrollment_fragment, container, false);
        _titleTextView = (TextView)view.findViewById(R.id.wp_title_text_view);
        _instructionsTextView = (TextView)view.findViewById(R.id.wp_instructions_text_view);
        _onboardingButton = (Button)view.findViewById(R.id.wp_two_factor_onboarding_button);
        _beginButton = (BottomButton)view.findViewById(R.id.wp_begin_enrollment_button);
        _skipButton = (Button)view.findViewById(R.id.wp_skip_enrollment_button);

        setViewStrings();
        setupOnClickListeners();
        applyTheme();

        // Skip is hidden only when information is present and disallows opt-in; absent information
        // leaves it visible.
        if (getTwoFactorInformation() != null) {
            if (!getTwoFactorInformation().allowOptIn()) {
                _skipButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Focus always goes to the title, which this screen never hides.
        setAccessibilityFocus(_titleTextView);
    }

    private void setViewStrings() {
        _titleTextView.setText(R.string.wp_two_factor_enrollment_title);
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_enrollment_title));
        }

        // Missing information is treated like a disallowed opt-in and shows the required wording.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().allowOptIn()) {
            _instructionsTextView.setText(R.string.wp_two_factor_enrollment_instructions_optional);
        } else {
            _instructionsTextView.setText(R.string.wp_two_factor_enrollment_instructions_required);
        }

        _onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        String beginButtonTitle = getString(R.string.wp_two_factor_enrollment_begin_button);
        _beginButton.setText(beginButtonTitle);
        _skipButton.setText(R.string.wp_two_factor_enrollment_skip_button);
    }

    private void setupOnClickListeners() {
        _onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchOnboarding();
            }
        });

        _beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users whose context passes the demographics-security check confirm their details
                // first; everyone else goes straight to authentication.
                if (TwoFactorUtilities.hasUpdateDemographicsSecurity(getUserContext())) {
                    launchTwoFactorVerifyInformation();
                } else {
                    launchTwoFactorAuthentication();
                }
            }
        });

        _skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping needs a second confirmation: the positive slot holds the cancel label
                // with a null listener, and the negative slot holds the confirm label that
                // proceeds.
                String alertTitle = getString(R.string.wp_two_factor_enrollment_warning_title);
                String alertMessage = getString(R.string.wp_two_factor_enrollment_warning_message);
                AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(getContext(), getUserContext(), alertTitle, alertMessage, true);
                alertFragment.addPositiveButton(getString(R.string.wp_two_factor_enrollment_warning_cancel_button), null);
                alertFragment.addNegativeButton(getString(R.string.wp_two_factor_enrollment_warning_confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchTwoFactorConfirmation();
                    }
                });
                // The alert is shown only through the host as an ALERT navigation; with no host
                // the tap has no effect.
                if (_componentHost != null) {
                    _componentHost.launchComponentFragment(alertFragment, NavigationType.ALERT);
                }
            }
        });
    }

    /**
     * Returns early, keeping layout colors, if the user context, organization or theme is missing;
     * it recolors text only, never the background.
     */
    private void applyTheme() {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        _onboardingButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        _skipButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }

        return null;
    }

    /**
     * Returns null when arguments or the key are absent; the launchers that need it check for null
     * before using it.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_INFO)) {
            return (TwoFactorInformation)getArguments().getSerializable(ARG_KEY_TWO_FACTOR_INFO);
        }

        return null;
    }

    /**
     * Without a view nothing is posted; otherwise the focus event fires 500 ms after onStart.
     */
    private void setAccessibilityFocus(final View view) {
        if (getView() == null) {
            return;
        }

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends a focus event to the view after a short delay
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }

    /**
     * Onboarding is always opened with the Enrollment workflow, not one read from arguments.
     */
    private void launchOnboarding() {
        if (_componentHost == null) {
            return;
        }

        TwoFactorOnboardingFragment twoFactorOnboardingFragment = TwoFactorOnboardingFragment.getInstance(getUserContext(), TwoFactorWorkflow.Enrollment);
        _componentHost.launchComponentFragment(twoFactorOnboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Needs both the host and the two-factor information, since the information is handed to the
     * verify screen.
     */
    private void launchTwoFactorVerifyInformation() {
        if (_componentHost == null || getTwoFactorInformation() == null) {
            return;
        }

        TwoFactorVerifyInformationFragment twoFactorVerifyInformationFragment =
                TwoFactorVerifyInformationFragment.getInstance(getUserContext(), getTwoFactorInformation(), TwoFactorWorkflow.Enrollment);
        _componentHost.launchComponentFragment(twoFactorVerifyInformationFragment, NavigationType.DRILLDOWN);
    }

    /**
     * REPLACEMENT swaps this screen out rather than stacking on top of it; the guard matches
     * launchTwoFactorVerifyInformation.
     */
    private void launchTwoFactorConfirmation() {
        if (_componentHost == null || getTwoFactorInformation() == null) {
            return;
        }

        TwoFactorOptInConfirmationFragment enrollmentConfirmationFragment = TwoFactorOptInConfirmationFragment.getInstance(getUserContext(), TwoFactorWorkflow.Enrollment);
        _componentHost.launchComponentFragment(enrollmentConfirmationFragment, NavigationType.REPLACEMENT);
    }

    /**
     * Delivery methods and the trust flag come from the stored information; the helper returns the
     * fragment to open, which is pushed as a DRILLDOWN.
     */
    private void launchTwoFactorAuthentication() {
        if (_componentHost == null || getTwoFactorInformation() == null) {
            return;
        }

        Fragment nextFragment = TwoFactorUtilities.getInitialFragmentForAuthentication(getUserContext(), getTwoFactorInformation().getUserDeliveryMethods(), getTwoFactorInformation().canTrustDevice(), TwoFactorWorkflow.Enrollment);
        _componentHost.launchComponentFragment(nextFragment, NavigationType.DRILLDOWN);
    }

}
