/*
 * Shows a message that the user lacks contact information needed for two-factor authentication;
 * the screen offers no actions. Arguments hold the user context and workflow, read back by private
 * getters with null and Unknown defaults. The instructions combine a fixed first paragraph with a
 * second one chosen by whether the workflow is post-login. Post-login screens also hide the
 * in-view title and take the branded background color.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Shows a message telling the user that they are missing required information needed for two factor authentication.
 */

public class TwoFactorMissingContactInfoFragment extends Fragment {

    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Set in onAttach when the context implements IComponentHost; used only to set the host's
     * title.
     */
    private IComponentHost _componentHost;

    private TextView _titleTextView;
    private TextView _instructionsTextView;

    /**
     * @param userContext   User context
     * @return An instance of TwoFactorMissingContactInfoFragment
     */
    public static TwoFactorMissingContactInfoFragment getInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorMissingContactInfoFragment twoFactorMissingContactInfoFragment = new TwoFactorMissingContactInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        args.putSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        twoFactorMissingContactInfoFragment.setArguments(args);
        return twoFactorMissingContactInfoFragment;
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
        View view = inflater.inflate(R.layout.wp_two_factor_missing_contact_info_fragment, container, false);
        _titleTextView = (TextView)view.findViewById(R.id.wp_title_text_view);
        _instructionsTextView = (TextView)view.findViewById(R.id.wp_instructions_text_view);

        setViewStrings();
        applyTheme(view);

        // In post-login the in-view title is hidden and only the host title remains.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            _titleTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Focus always targets the title view, whatever the workflow.
        setAccessibilityFocus(_titleTextView);
    }

    /**
     * The host gets the general authentication title while the in-view heading uses the
     * missing-contact-info title.
     */
    private void setViewStrings() {
        _titleTextView.setText(R.string.wp_two_factor_missing_contact_info_title);
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }

        String missingContactInfoP1 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p1);
        String missingContactInfoP2;
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            missingContactInfoP2 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_postlogin);
        } else {
            missingContactInfoP2 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_prelogin);
        }

        // The paragraphs are separated by a blank line, e.g. "P1" and "P2" become "P1\n\nP2".
        String combinedInstructions = TextUtils.join("\n\n", new String[] {missingContactInfoP1, missingContactInfoP2});
        _instructionsTextView.setText(combinedInstructions);
    }

    /**
     * Returns early without changes if the user context, organization or theme is missing; only
     * post-login screens get a branded background.
     */
    private void applyTheme(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }

        return null;
    }

    /**
     * Missing or null workflow becomes Unknown, which takes the pre-login branches above.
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
     * Skips when there is no view; otherwise the focus event is sent 500 ms after onStart posts
     * it.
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

}
