/*
 * Presents a screen where the user picks email or SMS to receive a two-factor code, then hands off
 * to the authentication screen with that choice. The fragment keeps its own state only in the
 * argument Bundle written by getInstance, and the private getters read it back with defaults
 * (null, false, Unknown). It must therefore be created through getInstance to carry a user
 * context, trust flag and workflow. onAttach captures the host before onCreateView runs, so
 * setViewStrings can set the host title. Post-login workflows hide the title and onboarding
 * button, tint the background, and move accessibility focus to the instructions instead.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;

/**
 * A fragment that lets the user choose whether to receive a two factor authentication code by email or by SMS.
 */

public class TwoFactorDeliverySelectionFragment extends Fragment {
    /**
     * Bundle keys shared by getInstance and the private getters; a key changed in one place but
     * not the other makes the getter fall back to its default.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_TRUST_DEVICE = "canTrustDevice";
    private static final String ARG_KEY_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Assigned only in onAttach when the hosting context implements IComponentHost and stays null
     * otherwise; each navigation method checks it, so taps do nothing without a host.
     */
    private IComponentHost _componentHost;

    private TextView _titleTextView;
    private TextView _instructionsTextView;
    private Button _onboardingButton;
    private TextView _promptTextView;
    private BottomButton _sendCodeEmailButton;
    private BottomButton _sendCodeSMSButton;

    /**
     * @param userContext   User context
     * @param canTrustDevice Whether the device may be trusted, passed on to the authentication screen.
     * @param twoFactorWorkflow The workflow the user is currently going through.
     * @return An instance of TwoFactorDeliverySelectionFragment
     */
    public static TwoFactorDeliverySelectionFragment getInstance(UserContext userContext, boolean canTrustDevice, TwoFactorWorkflow twoFactorWorkflow) {
        // Values go into the argument Bundle rather than fields, because fragment arguments are
        // kept when the framework recreates the fragment.
        TwoFactorDeliverySelectionFragment twoFactorDeliverySelectionFragment = new TwoFactorDeliverySelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        args.putBoolean(ARG_KEY_TRUST_DEVICE, canTrustDevice);
        args.putSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        twoFactorDeliverySelectionFragment.setArguments(args);
        return twoFactorDeliverySelectionFragment;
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wp_two_factor_delivery_selection_fragment, container, false);
        _titleTextView = (TextView)view.findViewById(R.id.wp_title_text_view);
        _instructionsTextView = (TextView)view.findViewById(R.id.wp_instructions_text_view);
        _onboardingButton = (Button)view.findViewById(R.id.wp_two_factor_onboarding_button);
        _promptTextView = (TextView)view.findViewById(R.id.wp_prompt_text_view);
        _sendCodeEmailButton = (BottomButton)view.findViewById(R.id.wp_send_code_email_button);
        _sendCodeSMSButton = (BottomButton)view.findViewById(R.id.wp_send_code_sms_button);

        // These helpers dereference the view fields assigned above, so they must run after every
        // findViewById call.
        setViewStrings();
        setupOnClickListeners();
        applyTheme(view);

        // Post-login screens drop the in-view title and onboarding link; setViewStrings has
        // already put the same title on the host.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            _titleTextView.setVisibility(View.GONE);
            _onboardingButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Focus follows visibility: in post-login the title is GONE, so the instructions take
        // focus instead.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            setAccessibilityFocus(_instructionsTextView);
        } else {
            setAccessibilityFocus(_titleTextView);
        }
    }

    /**
     * The title string goes both to the in-view TextView and, when a host is attached, to the
     * host's component title.
     */
    private void setViewStrings() {
        _titleTextView.setText(R.string.wp_two_factor_delivery_selection_title);
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_delivery_selection_title));
        }
        // OptIn and OptOut share the opt-in instructions; every other workflow, including the
        // Unknown fallback, gets the login instructions.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn || getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut) {
            _instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_opt_in);
        } else {
            _instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_login);
        }
        _onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        _promptTextView.setText(R.string.wp_two_factor_delivery_selection_prompt);

        String emailButtonTitle = getString(R.string.wp_two_factor_send_code_email_button);
        _sendCodeEmailButton.setText(emailButtonTitle);

        String smsButtonTitle = getString(R.string.wp_two_factor_send_code_sms_button);
        _sendCodeSMSButton.setText(smsButtonTitle);
    }

    /**
     * Both send buttons route to the same launcher and differ only in the delivery method they
     * pass.
     */
    private void setupOnClickListeners() {
        _onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchOnboarding();
            }
        });

        _sendCodeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTwoFactorAuthenticationFragment(TwoFactorDeliveryMethod.Email);
            }
        });

        _sendCodeSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTwoFactorAuthenticationFragment(TwoFactorDeliveryMethod.SMS);
            }
        });
    }

    /**
     * Returns without theming when the user context, its organization or the theme is missing,
     * leaving the layout's default colors.
     */
    private void applyTheme(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        // The onboarding button is tinted in every workflow, but the background is only recolored
        // for post-login screens.
        _onboardingButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent; applyTheme checks for that,
     * while the launch methods pass the value on as is.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }

        return null;
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    private boolean canTrustDevice() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TRUST_DEVICE)) {
           return getArguments().getBoolean(ARG_KEY_TRUST_DEVICE, false);
        }

        return false;
    }

    /**
     * Falls back to Unknown when the key is missing or holds null, so callers can call
     * isPostLoginWorkflow without a null check.
     */
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow)getArguments().getSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW);
            if (twoFactorWorkflow != null) {
                return twoFactorWorkflow;
            }
        }
        return TwoFactorWorkflow.Unknown;
    }

    /**
     * Does nothing before a view exists; otherwise the focus event is posted to run 500 ms later
     * instead of being sent straight away from onStart.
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
     * Passes this screen's user context and workflow through unchanged to the onboarding screen.
     */
    private void launchOnboarding() {
        if (_componentHost == null) {
            return;
        }

        TwoFactorOnboardingFragment twoFactorOnboardingFragment = TwoFactorOnboardingFragment.getInstance(getUserContext(), getTwoFactorWorkflow());
        _componentHost.launchComponentFragment(twoFactorOnboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Launches the two factor authentication screen.
     * @param twoFactorDeliveryMethod The method to use to send the two factor authentication code to the user.
     */
    private void launchTwoFactorAuthenticationFragment(TwoFactorDeliveryMethod twoFactorDeliveryMethod) {
        // Builds the authentication screen from the chosen delivery method plus the trust flag and
        // workflow read from this fragment's arguments, and pushes it as a DRILLDOWN.
        if (_componentHost == null) {
            return;
        }

        TwoFactorAuthenticationFragment twoFactorAuthenticationFragment = TwoFactorAuthenticationFragment.getInstance(getUserContext(), twoFactorDeliveryMethod, canTrustDevice(), getTwoFactorWorkflow());
        _componentHost.launchComponentFragment(twoFactorAuthenticationFragment, NavigationType.DRILLDOWN);
    }

}
