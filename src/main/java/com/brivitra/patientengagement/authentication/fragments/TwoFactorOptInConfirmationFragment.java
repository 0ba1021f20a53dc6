/*
 * Confirms that two factor authentication was turned on or off, or ends the enrollment workflow,
 * and sends the user context's opt-in status to the authentication web service. Like the
 * onboarding screen, it reads the user context and the workflow from the argument bundle on
 * demand. onCreate sets the activity result and sends the status once per fresh creation.
 * onCreateView fills the strings, wires the finish button and themes the view, and onStart moves
 * accessibility focus and plays a grow-and-shrink pulse on the image. The finish button either
 * reports finished enrollment to the login listener or closes the activity.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.GeneratedAuthenticationWebServiceAPI;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.ITwoFactorLoginListener;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A fragment that is used to confirm the user's action
 * of enabling or disabling two factor authentication.
 */
public class TwoFactorOptInConfirmationFragment extends Fragment {
    /**
     * Bundle keys written by getInstance and read by the argument getters; both sides must use the
     * same strings.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Both are taken from the attached context in onAttach and stay null when it does not
     * implement the matching interface.
     */
    private ITwoFactorLoginListener _loginListener;
    private IComponentHost _componentHost;

    private TextView _titleTextView;
    private ImageView _imageView;
    private TextView _subtitleTextView;
    private TextView _reminderTextView;
    private BottomButton _finishButton;

    /**
     * Creates a new instance of this fragment
     * @param userContext The user context
     * @param twoFactorWorkflow The two factor workflow
     */
    public static TwoFactorOptInConfirmationFragment getInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorOptInConfirmationFragment fragment = new TwoFactorOptInConfirmationFragment();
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
        // Gets the listener, if possible
        if (context instanceof ITwoFactorLoginListener) {
            _loginListener = (ITwoFactorLoginListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Post-login flows report RESULT_OK to the caller as soon as the fragment is created,
        // independent of the status request sent below.
        if (getActivity() != null && getTwoFactorWorkflow().isPostLoginWorkflow()) {
            getActivity().setResult(Activity.RESULT_OK);
        }

        if(savedInstanceState != null) {
            //When restored, the opt in status was already updated
            return;
        }

        // Reached only when savedInstanceState is null, so recreating the fragment after a
        // configuration change sends no second request.
        updateOptInStatus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_opt_in_confirmation_fragment, container, false);
        _titleTextView = (TextView)view.findViewById(R.id.wp_title_text_view);
        _imageView = (ImageView)view.findViewById(R.id.wp_image_view);
        _subtitleTextView = (TextView)view.findViewById(R.id.wp_subtitle_text_view);
        _reminderTextView = (TextView)view.findViewById(R.id.wp_reminder_text_view);
        _finishButton = (BottomButton)view.findViewById(R.id.wp_finish_button);

        setViewStrings();
        setupOnClickListeners();
        applyTheme(view);
        // Post-login flows hide the in-page title; the host's component title is set in
        // setViewStrings instead.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            _titleTextView.setVisibility(View.GONE);
        }
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            // Enrollment swaps in its own icon and sets the image height from 160 dp via
            // UiUtil.convertDPtoPX before the first layout pass.
            _imageView.getLayoutParams().height = (int)UiUtil.convertDPtoPX(getContext(), 160);
            _imageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the onboarding screen, focus goes to the subtitle for every workflow.
        setAccessibilityFocus(_subtitleTextView);

        //Perform initial opt in animation.
        _imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 300 ms the image scales up to 133% over 333 ms, and the end action scales
                // it back to 100% over another 333 ms: one pulse ending about 966 ms after
                // onStart.
                ViewPropertyAnimator animator = _imageView.animate();
                animator.scaleX(1.33F);
                animator.scaleY(1.33F);
                animator.setDuration(333);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh animate() call on the same image; ViewPropertyAnimator starts
                        // the queued scale-back on the next frame without an explicit start().
                        ViewPropertyAnimator animator = _imageView.animate();
                        animator.scaleX(1.0F);
                        animator.scaleY(1.0F);
                        animator.setDuration(333);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                });
            }
        }, 300);
    }

    private void setViewStrings() {
        // Enrollment writes its title into the title view and leaves the host title unchanged;
        // every other workflow sets the host title and keeps the layout's title text.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            _titleTextView.setText(R.string.wp_two_factor_enrollment_title);
        } else if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_opt_in_confirm_title));
        }

        // Unknown matches no branch here and keeps the layout's subtitle and reminder text;
        // Enrollment shares the opt-out wording.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn) {
            _subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            _reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        } else if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut
            || getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            _subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            _reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        }

        // Enrollment continues into the login flow, so it gets a continue label; all other
        // workflows get the finish label.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            _finishButton.setText(getString(R.string.wp_two_factor_enrollment_continue_button));
        } else {
            _finishButton.setText(getString(R.string.wp_two_factor_opt_in_finish_button));
        }
    }

    private void setupOnClickListeners() {
        _finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives true only for Enrollment with a listener attached; any
                // other case, including Enrollment without a listener, finishes the activity,
                // which for post-login flows returns the RESULT_OK set in onCreate.
                if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment && _loginListener != null) {
                    _loginListener.onTwoFactorWorkflowFinished(true);
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void applyTheme(View view) {
        // A missing user context, organization or theme leaves the layout's background as is.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        // Only the post-login background is themed; unlike the onboarding screen, nothing here is
        // tinted.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void updateOptInStatus() {
        // Without a user context no request is built, and nothing records that the status was not
        // sent.
        if (getUserContext() == null) {
            return;
        }
        UserContext finalUserContext = getUserContext();
        // The request is built from the user context in the arguments and run at once; this
        // fragment observes no callback or result.
        GeneratedAuthenticationWebServiceAPI
                .getApi()
                .updateOptInStatus(finalUserContext)
                .run();
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }
        return null;
    }

    private TwoFactorWorkflow getTwoFactorWorkflow() {
        // Falls back to Unknown for missing arguments, a missing key or a stored null, so no
        // caller needs a null check.
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.Unknown;
    }

    private void setAccessibilityFocus(final View view) {
        if (getView() == null) {
            return;
        }

        // Posting through the root view runs the focus event on the UI thread 500 ms later; this
        // is skipped when the view does not exist yet.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }
}
