/*
 * Shows a form where the user confirms a password and, where allowed, an email address and phone
 * number for two-factor authentication. The user context, two-factor information and workflow are
 * all read back from the fragment arguments, and they decide which fields are shown and when
 * Continue is enabled. Continue sends a verification request. On success a second request reloads
 * the two-factor information, writes it back into the arguments and asks the host to open the
 * first authentication screen. Any failure clears the password, hides the loading overlay and
 * shows either a toast or an alert that logs the user out.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.GeneratedAuthenticationWebServiceAPI;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Holds no model state of its own: the three argument entries are the only source for the context,
 * information and workflow, so a rebuilt fragment reads the same values.
 */
public class TwoFactorVerifyInformationFragment extends Fragment {

    /**
     * Keys shared by getInstance, the three getters and handleReloadInformationSuccess, which
     * overwrites the two-factor information entry.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_TWO_FACTOR_INFO = "twoFactorInformation";
    private static final String ARG_KEY_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Stays null when the attached context does not implement IComponentHost; every use checks for
     * null first, so the title update, alerts and navigation are then skipped.
     */
    @Nullable
    private IComponentHost _componentHost;
    private TextView _titleTextView;
    private TextView _instructionsTextView;
    private Button _onboardingButton;
    private TextView _promptTextView;
    private TextView _emailTextView;
    private EditText _emailEditText;
    private TextView _phoneTextView;
    private EditText _phoneEditText;
    private TextView _passwordTextView;
    private EditText _passwordEditText;
    private BottomButton _continueButton;
    /**
     * Overlay shown while a web request runs; its touch listener consumes every touch so the form
     * beneath cannot be used meanwhile.
     */
    private View _loadingView;

    /**
     * The user context is stored as a Parcelable and the other two as Serializable, so the getters
     * must read each one back with the matching Bundle method.
     */
    public static TwoFactorVerifyInformationFragment getInstance(@NonNull UserContext userContext,
                                                                 @NonNull TwoFactorInformation twoFactorInformation,
                                                                 @NonNull TwoFactorWorkflow workflow) {
        TwoFactorVerifyInformationFragment fragment = new TwoFactorVerifyInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        bundle.putSerializable(ARG_KEY_TWO_FACTOR_INFO, twoFactorInformation);
        bundle.putSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW, workflow);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host context is kept; any other context leaves the fragment unable to set its
        // title or navigate.
        if (context instanceof IComponentHost) {
            _componentHost = ((IComponentHost) context);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.wp_two_factor_verify_information_fragment, container, false);
        _titleTextView = (TextView) containerView.findViewById(R.id.wp_title_text_view);
        _instructionsTextView = (TextView) containerView.findViewById(R.id.wp_instructions_text_view);
        _onboardingButton = (Button) containerView.findViewById(R.id.wp_two_factor_onboarding_button);
        _promptTextView = (TextView) containerView.findViewById(R.id.wp_prompt_text_view);
        _emailTextView = (TextView) containerView.findViewById(R.id.wp_email_text_view);
        _emailEditText = (EditText) containerView.findViewById(R.id.wp_email_edit_text);
        _phoneTextView = (TextView) containerView.findViewById(R.id.wp_phone_text_view);
        _phoneEditText = (EditText) containerView.findViewById(R.id.wp_phone_edit_text);
        _passwordTextView = (TextView) containerView.findViewById(R.id.wp_password_text_view);
        _passwordEditText = (EditText) containerView.findViewById(R.id.wp_password_edit_text);
        _continueButton = (BottomButton) containerView.findViewById(R.id.wp_continue_button);
        _loadingView = containerView.findViewById(R.id.wp_loading_view);
        // These calls need the views found above, and the visibility rules below run after them so
        // they can hide fields that were already filled in.
        setViewStrings();
        setupOnClickListeners();
        setupTextChangedListener();
        applyTheme(containerView);
        // Fields for a delivery method the system does not offer are hidden: with system methods
        // [SMS], the email label and field disappear and only phone and password remain.
        if (getTwoFactorInformation() != null) {
            ArrayList<TwoFactorDeliveryMethod> systemDeliveryMethods = getTwoFactorInformation().getSystemDeliveryMethods();
            if (!systemDeliveryMethods.contains(TwoFactorDeliveryMethod.Email)) {
                _emailTextView.setVisibility(View.GONE);
                _emailEditText.setVisibility(View.GONE);
            }
            if (!systemDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS)) {
                _phoneTextView.setVisibility(View.GONE);
                _phoneEditText.setVisibility(View.GONE);
            }
        }
        // Post-login workflows show neither the title nor the onboarding button; applyTheme
        // restyles that case as well.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            _titleTextView.setVisibility(View.GONE);
            _onboardingButton.setVisibility(View.GONE);
        }
        // Same condition as in setViewStrings, canContinue and verifyTwoFactorContactInfo: in
        // opt-out, or without permission to update demographics, only the password is asked for
        // and empty contact values are sent.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut ||
                !TwoFactorUtilities.hasUpdateDemographicsSecurity(getUserContext())) {
            _emailTextView.setVisibility(View.GONE);
            _emailEditText.setVisibility(View.GONE);
            _phoneTextView.setVisibility(View.GONE);
            _phoneEditText.setVisibility(View.GONE);
        }
        // Enrollment asks for no password, which matches canContinue dropping the password
        // requirement for that workflow.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            _passwordTextView.setVisibility(View.GONE);
            _passwordEditText.setVisibility(View.GONE);
        }
        return containerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so that accessibility services announce the instructions first.
        setAccessibilityFocus(_instructionsTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The password never survives a pause and resume; the button state is then recomputed
        // because clearing the password can disable it.
        resetPasswordEditText();
        tryEnablingContinueButton();
    }

    private void setViewStrings() {
        _titleTextView.setText(R.string.wp_two_factor_verify_info_title);
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_verify_info_title));
        }
        // Password-only wording goes with the case where onCreateView hides both contact fields.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut ||
                !TwoFactorUtilities.hasUpdateDemographicsSecurity(getUserContext())) {
            _instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions_password_only);
            _promptTextView.setText(R.string.wp_two_factor_verify_info_prompt_password_only);
        } else {
            _instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions);
            _promptTextView.setText(R.string.wp_two_factor_verify_info_prompt);
        }
        _onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        _emailTextView.setText(R.string.wp_two_factor_email_label);
        // Pre-fills the field with the value on file.
        String emailEditText = getTwoFactorInformation().getEmailAddress();
        _emailEditText.setText(emailEditText);
        // An empty or whitespace value on file falls back to the generic hint; otherwise the hint
        // repeats the value on file, so it stays visible if the user clears the field.
        String emailEditHint = StringUtils.isNullOrWhiteSpace(emailEditText) ? getString(R.string.wp_two_factor_email_hint) : emailEditText;
        _emailEditText.setHint(emailEditHint);
        _phoneTextView.setText(R.string.wp_two_factor_phone_label);
        String phoneEditText = getTwoFactorInformation().getPhoneNumber();
        _phoneEditText.setText(phoneEditText);
        // Same fallback rule as for email, applied to the phone number on file.
        String phoneEditHint = StringUtils.isNullOrWhiteSpace(phoneEditText) ? getString(R.string.wp_two_factor_phone_hint) : phoneEditText;
        _phoneEditText.setHint(phoneEditHint);
        _passwordTextView.setText(R.string.wp_two_factor_password_label);
        _passwordEditText.setHint(R.string.wp_two_factor_password_hint);
        String continueButtonText = getString(R.string.wp_two_factor_verify_info_continue_button);
        _continueButton.setText(continueButtonText);
    }

    private void setupOnClickListeners() {
        _onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchOnboarding();
            }
        });
        // Hides the soft keyboard and disables Continue before the request starts so a second tap
        // cannot send it again; only the failure handlers enable the button again.
        _continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss the keyboard
                if (getActivity() != null) {
                    InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                _continueButton.setEnabled(false);
                verifyTwoFactorContactInfo();
            }
        });
        // Returning true marks every touch as handled, so touches on the overlay never reach the
        // views beneath it.
        _loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //prevent events from being passed on to views beneath this one
                return true;
            }
        });
    }

    private void setupTextChangedListener() {
        // One watcher is shared by all three fields; only onTextChanged does any work, re-checking
        // the Continue button after each edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //This space intentionally blank
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                tryEnablingContinueButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //This space intentionally blank
            }
        };
        _emailEditText.addTextChangedListener(textWatcher);
        _phoneEditText.addTextChangedListener(textWatcher);
        _passwordEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Theming is skipped entirely when the context, organization or theme is missing; outside
     * post-login only the onboarding button colour changes.
     */
    private void applyTheme(View containerView){
        if(getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            }
            _onboardingButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

            // Post-login screens get the branded background, and the edit fields get white
            // backgrounds so they stand out against it.
            if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
                containerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                _emailEditText.setBackgroundResource(R.color.wp_White);
                _phoneEditText.setBackgroundResource(R.color.wp_White);
                _passwordEditText.setBackgroundResource(R.color.wp_White);
            }
        }
    }

    /**
     * Email and phone are read only when the contact fields can be shown; otherwise empty strings
     * are sent. Contact values are trimmed but the password is sent exactly as typed. The final
     * argument is true only for enrollment.
     */
    private void verifyTwoFactorContactInfo() {
        final UserContext userContext = getUserContext();
        String email = "";
        String phone = "";
        boolean hasUpdateDemographicsSecurity = TwoFactorUtilities.hasUpdateDemographicsSecurity(getUserContext());
        if (hasUpdateDemographicsSecurity && getTwoFactorWorkflow() != TwoFactorWorkflow.OptOut) {
            email = _emailEditText.getText().toString().trim();
            phone = _phoneEditText.getText().toString().trim();
        }
        String password = _passwordEditText.getText().toString();
        IWebService service = GeneratedAuthenticationWebServiceAPI.getApi().verifyTwoFactorContactInfo(userContext, email, phone, password, getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment);

        service.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object payload) {
                // A null payload and an unsuccessful response both count as failure, but only a
                // non-null response can provide a specific title, message or logout demand.
                VerifyTwoFactorContactInfoResponse response = (VerifyTwoFactorContactInfoResponse) payload;
                if (response == null) {
                    handleVerificationFailure(null);
                } else if (response.wasSuccessful()) {
                    handleVerificationSuccess();
                } else {
                    handleVerificationFailure(response);
                }
            }
        });

        service.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                handleVerificationFailure(null);
            }
        });
        // The overlay is shown before the request runs; on success it stays up through the reload
        // and is hidden only by a failure handler or by handleReloadInformationSuccess.
        _loadingView.setVisibility(View.VISIBLE);
        service.run();
    }

    private void handleVerificationSuccess() {
        // Success does not navigate directly: the fresh two-factor information is loaded first so
        // the next screen sees the updated delivery methods.
        reloadTwoFactorInformation();
    }

    /**
     * Clearing the password before re-checking means Continue stays disabled outside enrollment
     * until the password is typed again. The haptic pulse ignores the system's haptic setting.
     */
    private void handleVerificationFailure(@Nullable VerifyTwoFactorContactInfoResponse response) {
        resetPasswordEditText();
        tryEnablingContinueButton();
        _loadingView.setVisibility(View.GONE);
        displayVerificationError(response);

        View viewToUse = getView();
        if (viewToUse != null) {
            viewToUse.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void displayVerificationError(@Nullable VerifyTwoFactorContactInfoResponse response) {
        // Without a response the title is empty and the message is the generic unknown-error
        // string.
        String errorTitle = response != null ? response.getTitleForErrorMessage(getContext()) : "";
        String errorMessage = response != null ? response.getErrorMessage(getContext(), getTwoFactorWorkflow()) : getString(R.string.wp_two_factor_error_unknown);

        // When the response demands logout, an alert with an OK button is shown through the host,
        // and OK sets result 10001 on the activity and finishes it. Without a host no message
        // appears in this case. All other errors show as an error toast.
        if (response != null && response.mustLogout()) {
            //The user must be logged out completely.
            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(getContext(),
                    getUserContext(), errorTitle, errorMessage, false);
            alertDialogFragment.addOKButton(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        getActivity().setResult(10001);
                        getActivity().finish();
                    }
                }
            });
            if (_componentHost != null) {
                _componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
            }
        } else {
            //Display an error message
            ToastUtil.makeErrorText(getContext(), errorMessage, 1).show();
        }

    }

    private void reloadTwoFactorInformation() {
        final UserContext userContext = getUserContext();
        // Reload uses the same user context as the verification request.
        IWebService service = GeneratedAuthenticationWebServiceAPI.getApi().loadTwoFactorInformation(userContext, true);

        service.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object payload) {
                TwoFactorInformation response = (TwoFactorInformation) payload;
                if (response == null) {
                    handleReloadInformationFailure();
                } else {
                    handleReloadInformationSuccess(response);
                }
            }
        });

        service.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                // A transport error here goes through the verification failure path with no
                // response, so the user sees the same generic message as in
                // handleReloadInformationFailure.
                handleVerificationFailure(null);
            }
        });
        _loadingView.setVisibility(View.VISIBLE);
        service.run();
    }

    private void handleReloadInformationSuccess(TwoFactorInformation twoFactorInformation) {
        _loadingView.setVisibility(View.GONE);
        // Writing the new information into the arguments is what makes getTwoFactorInformation,
        // and so launchTwoFactorAuthentication, use the reloaded data instead of the values passed
        // to getInstance.
        if (getArguments() != null) {
            getArguments().putSerializable(ARG_KEY_TWO_FACTOR_INFO, twoFactorInformation);
        }
        launchTwoFactorAuthentication();

    }

    /**
     * Reached when the reload succeeds but returns no information; the verification itself already
     * succeeded, yet the user must submit again.
     */
    private void handleReloadInformationFailure() {
        resetPasswordEditText();
        tryEnablingContinueButton();
        _loadingView.setVisibility(View.GONE);
        String errorMessage = getString(R.string.wp_two_factor_error_unknown);
        //Display an error message
        ToastUtil.makeErrorText(getContext(), errorMessage, 1).show();
    }

    /**
     * Returns null when arguments or the key are missing; callers such as applyTheme check for
     * that.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }
        return null;
    }

    @Nullable
    private TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_INFO)) {
            return (TwoFactorInformation) getArguments().getSerializable(ARG_KEY_TWO_FACTOR_INFO);
        }
        return null;
    }

    /**
     * Never returns null: a missing or null workflow becomes Unknown, so callers can compare it or
     * call isPostLoginWorkflow without a null check.
     */
    @NonNull
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.Unknown;
    }

    /**
     * Checks run in order and the first match decides. Example: workflow not enrollment, password
     * "pw", demographics allowed, system methods [Email], email field empty and none on file,
     * which gives false; the same case with an email on file gives true.
     */
    private boolean canContinue(String email, String phone, String password) {
        // A blank password blocks every workflow except enrollment, even opt-out.
        if (StringUtils.isNullOrWhiteSpace(password) && getTwoFactorWorkflow() != TwoFactorWorkflow.Enrollment) {
            return false;
        } else if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut) {
            return true;
        } else if (!TwoFactorUtilities.hasUpdateDemographicsSecurity(getUserContext())) {
            return true;
        } else if (getTwoFactorInformation() == null) {
            return false;
        } else {
            ArrayList<TwoFactorDeliveryMethod> twoFactorDeliveryMethods = getTwoFactorInformation().getSystemDeliveryMethods();
            boolean emailAllowed = twoFactorDeliveryMethods.contains(TwoFactorDeliveryMethod.Email);
            boolean phoneAllowed = twoFactorDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS);

            boolean emailEntered = !StringUtils.isNullOrWhiteSpace(email);
            // A value on file counts even if the user has cleared the field, so clearing a
            // pre-filled field does not disable Continue.
            boolean emailOnFile = !StringUtils.isNullOrWhiteSpace(getTwoFactorInformation().getEmailAddress());
            boolean emailAvailable = emailEntered || emailOnFile;

            boolean phoneEntered = !StringUtils.isNullOrWhiteSpace(phone);
            boolean phoneOnFile = !StringUtils.isNullOrWhiteSpace(getTwoFactorInformation().getPhoneNumber());
            boolean phoneAvailable = phoneEntered || phoneOnFile;
            if (emailAllowed && phoneAllowed) {
                return emailAvailable || phoneAvailable;
            } else if (emailAllowed) {
                return emailAvailable;
            } else {
                return phoneAvailable;
            }
        }
    }

    private void resetPasswordEditText() {
        _passwordEditText.setText("");
    }

    /**
     * Passes the untrimmed text; canContinue treats whitespace-only values as empty.
     */
    private void tryEnablingContinueButton() {
        String email = _emailEditText.getText().toString();
        String phone = _phoneEditText.getText().toString();
        String password = _passwordEditText.getText().toString();
        _continueButton.setEnabled(canContinue(email, phone, password));
    }

    /**
     * Does nothing before the fragment has a view. Otherwise the focus event is sent 500 ms later
     * on the view's message queue.
     */
    private void setAccessibilityFocus(final View view) {
        if (getView() == null) {
            return;
        }
        //Send the focus event after a short delay
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }

    /**
     * Onboarding always opens in the enrollment workflow, whatever workflow this screen was given.
     */
    private void launchOnboarding() {
        if (_componentHost == null) {
            return;
        }
        TwoFactorOnboardingFragment twoFactorOnboardingFragment = TwoFactorOnboardingFragment.getInstance(getUserContext(), TwoFactorWorkflow.Enrollment);
        _componentHost.launchComponentFragment(twoFactorOnboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Needs both the host and the two-factor information. Device trust is offered only outside
     * post-login workflows, and the first screen is chosen from the user's delivery methods rather
     * than the system methods that shaped this form.
     */
    private void launchTwoFactorAuthentication() {
        if (_componentHost == null || getTwoFactorInformation() == null) {
            return;
        }
        boolean canTrustDevice = getTwoFactorInformation().canTrustDevice() && !getTwoFactorWorkflow().isPostLoginWorkflow();
        Fragment initialFragment = TwoFactorUtilities.getInitialFragmentForAuthentication(
                getUserContext(),
                getTwoFactorInformation().getUserDeliveryMethods(),
                canTrustDevice,
                getTwoFactorWorkflow());
        _componentHost.launchComponentFragment(initialFragment, NavigationType.DRILLDOWN);
    }
}
