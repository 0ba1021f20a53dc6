/*
 * Shows a static explanation of two factor authentication: a title, an explanation and three
 * numbered steps, each with a badge. The user context and the workflow are written to the argument
 * bundle by getInstance and read back on demand by the two private getters, never cached in
 * fields. onAttach captures the host, onCreateView fills the strings and applies the organization
 * theme, and onStart moves accessibility focus after a delay. Post-login workflows hide the title
 * and take the branded background.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * A fragment that is used to explain two factor authentication.
 */
public class TwoFactorOnboardingFragment extends Fragment {
    /**
     * Bundle keys shared by getInstance and the two argument getters; changing one side alone
     * makes the getters fall back to null or Unknown.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Stays null when the attached context does not implement IComponentHost, so every use must be
     * null-checked.
     */
    private IComponentHost _componentHost;

    private TextView _titleTextView;
    private TextView _explanationTextView;
    private TextView _stepOneBadge;
    private TextView _stepOneTextView;
    private TextView _stepTwoBadge;
    private TextView _stepTwoTextView;
    private TextView _stepThreeBadge;
    private TextView _stepThreeTextView;

    /**
     * Creates a new instance of this fragment
     * @param userContext The user context
     * @param twoFactorWorkflow The two factor workflow
     */
    public static TwoFactorOnboardingFragment getInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        // Arguments go in a bundle rather than fields so they survive the framework recreating the
        // fragment; building it with the plain constructor leaves both getters returning their
        // fallbacks.
        TwoFactorOnboardingFragment fragment = new TwoFactorOnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        args.putSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Gets the component host, if possible
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wp_two_factor_onboarding_fragment, container, false);
        _titleTextView = (TextView)view.findViewById(R.id.wp_title_text_view);
        _explanationTextView = (TextView)view.findViewById(R.id.wp_explanation_text_view);
        _stepOneBadge = (TextView) view.findViewById(R.id.wp_step_one_badge);
        _stepOneTextView = (TextView)view.findViewById(R.id.wp_step_one_text_view);
        _stepTwoBadge = (TextView) view.findViewById(R.id.wp_step_two_badge);
        _stepTwoTextView = (TextView)view.findViewById(R.id.wp_step_two_text_view);
        _stepThreeBadge = (TextView) view.findViewById(R.id.wp_step_three_badge);
        _stepThreeTextView = (TextView)view.findViewById(R.id.wp_step_three_text_view);

        // Strings and theme are applied before the view is returned, so the cached TextViews are
        // already set when onStart runs.
        setViewStrings();
        applyTheme(view);
        // For a post-login workflow the title is hidden, although setViewStrings has still given
        // it text and set the host title.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            _titleTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // OptIn and OptOut put focus on the explanation; every other workflow, including the
        // Unknown fallback, focuses the title.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn
                || getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut) {
            setAccessibilityFocus(_explanationTextView);
        } else {
            setAccessibilityFocus(_titleTextView);
        }
    }

    private void setViewStrings() {
        _titleTextView.setText(R.string.wp_two_factor_onboarding_title);
        // The same title string also becomes the host's component title, but only when a host was
        // captured in onAttach.
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_onboarding_title));
        }
        _explanationTextView.setText(R.string.wp_two_factor_onboarding_explanation);
        // Each badge gets its accessibility label as a content description, which a screen reader
        // announces for that step.
        _stepOneBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_one_accessibility_label));
        _stepOneTextView.setText(R.string.wp_two_factor_onboarding_step_one);
        _stepTwoBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_two_accessibility_label));
        _stepTwoTextView.setText(R.string.wp_two_factor_onboarding_step_two);
        _stepThreeBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_three_accessibility_label));
        _stepThreeTextView.setText(R.string.wp_two_factor_onboarding_step_three);
    }

    private void applyTheme(View view) {
        // A missing user context, organization or theme leaves the layout's default colors
        // untouched.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        // SRC_IN recolors each badge background to the tint while keeping its shape and alpha;
        // getBackground is dereferenced directly, so each badge in the layout needs a background
        // drawable.
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        _stepOneBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        _stepTwoBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        _stepThreeBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // Only post-login screens take the branded background color; other workflows keep the
        // layout's.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private UserContext getUserContext() {
        // Returns null when the arguments are absent or lack the key, for example on a fragment
        // built without getInstance.
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }
        return null;
    }

    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_WORKFLOW)) {
            // Falls back to Unknown for missing arguments, a missing key or a stored null, so
            // callers can compare it and call isPostLoginWorkflow without a null check.
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.Unknown;
    }

    private void setAccessibilityFocus(final View view) {
        // Nothing is posted before the view exists or after it has been destroyed.
        if (getView() == null) {
            return;
        }

        // Posting through the root view runs the focus event on the UI thread 500 ms later; the
        // runnable keeps a reference to the target view until then.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }
}
