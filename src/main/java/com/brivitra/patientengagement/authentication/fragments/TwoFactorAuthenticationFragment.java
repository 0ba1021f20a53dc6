/*
 * Runs the screen where the user enters a two-factor code sent by SMS or email, then asks web
 * services to deliver the code and to check it. getInstance stores the user context, delivery
 * method, trust-device flag and workflow in the arguments, and the private getters read them back
 * with defaults on every call. On a fresh creation, onCreate flags a code send, and the first
 * onStart carries it out. Typing enables the authenticate button. Verification shows a
 * touch-blocking overlay, then plays a success or failure animation. Success next opens the opt-in
 * confirmation or notifies the login listener; failure resets the field and shows an error or a
 * forced-logout alert.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.GeneratedAuthenticationWebServiceAPI;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.ITwoFactorLoginListener;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;

public class TwoFactorAuthenticationFragment extends Fragment {

    /**
     * Argument keys shared by getInstance, which writes them, and the private getters, which read
     * them. Both sides must use the same constants.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    private static final String ARG_KEY_DELIVERY_METHOD = "deliveryMethod";
    private static final String ARG_KEY_TRUST_DEVICE = "canTrustDevice";
    private static final String ARG_KEY_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Text sizes in dip. The code field uses CODE_TEXT_SIZE while it holds non-blank text and
     * CODE_HINT_SIZE while it is blank, so the hint is drawn smaller than an entered code.
     */
    private static final float CODE_TEXT_SIZE = 30f;
    private static final float CODE_HINT_SIZE = 24f;

    /**
     * Milliseconds between starting a result animation and running its completion callback in
     * animateGifView.
     */
    private static final int ANIMATION_CALLBACK_DELAY = 1330;

    /**
     * Each is assigned in onAttach only if the host context implements that interface, so either
     * may stay null; every use in this class checks for null first.
     */
    private IComponentHost _componentHost;
    private ITwoFactorLoginListener _loginListener;

    private TextView _titleTextView;
    private GifView _gifView;
    private TextView _instructionsTextView;
    private Button _onboardingButton;

    private TextView _promptTextView;
    private EditText _codeEditText;

    private ViewGroup _trustDeviceSwitchContainer;
    private SwitchCompat _trustDeviceSwitch;
    private TextView _trustDeviceTextView;

    private BottomButton _authenticateCodeButton;

    private TextView _resendCodeTextView;
    private Button _resendCodeButton;

    /**
     * Overlay made visible only while a code is being verified. Its touch listener consumes every
     * event so the form below cannot be used during the request.
     */
    private View _loadingView;

    /**
     * Set on a fresh creation for most workflows and cleared after the first onStart sends the
     * code, so a restart sends nothing. It is not saved in the instance state, so a restored
     * fragment starts with it false.
     */
    private boolean _needToSendCode;
    /**
     * True from the start of launchOptInConfirmation until the replacement fragment has been
     * launched. If the host could not commit a transaction at that moment, the flag stays set and
     * the next onStart retries the navigation.
     */
    private boolean _inProgressOptInConfirmation;

    /**
     * userContext may be null. In that case sendTwoFactorCode and authenticateTwoFactorCode return
     * without doing anything, and applyTheme leaves the default colors. The two enums are stored
     * as Serializable values and read back by casting.
     */
    public static TwoFactorAuthenticationFragment getInstance(@Nullable UserContext userContext,
                                                              @NonNull TwoFactorDeliveryMethod deliveryMethod,
                                                              boolean canTrustDevice,
                                                              @NonNull TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorAuthenticationFragment instance = new TwoFactorAuthenticationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        args.putSerializable(ARG_KEY_DELIVERY_METHOD, deliveryMethod);
        args.putBoolean(ARG_KEY_TRUST_DEVICE, canTrustDevice);
        args.putSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are optional, and one context may implement either, both or neither.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
        if (context instanceof ITwoFactorLoginListener) {
            _loginListener = (ITwoFactorLoginListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restoration the method returns early, so _needToSendCode keeps its default false and
        // no code is sent again.
        if (savedInstanceState != null) {
            return;
        }
        // For every workflow except LoginWithoutDeliverySelection, including Unknown when the
        // argument is missing, a code is requested automatically on the first onStart. With that
        // workflow, a code is sent only when the user taps resend.
        if (getTwoFactorWorkflow() != TwoFactorWorkflow.LoginWithoutDeliverySelection) {
            _needToSendCode = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_authentication_fragment, container,
                false);

        _titleTextView = (TextView) view.findViewById(R.id.wp_title_text_view);
        _gifView = (GifView) view.findViewById(R.id.wp_gif_view);
        _instructionsTextView = (TextView) view.findViewById(R.id.wp_instructions_text_view);
        _onboardingButton = (Button) view.findViewById(R.id.wp_two_factor_onboarding_button);
        _promptTextView = (TextView) view.findViewById(R.id.wp_prompt_text_view);
        _codeEditText = (EditText) view.findViewById(R.id.wp_code_edit_text);
        _trustDeviceSwitchContainer =
                (ViewGroup) view.findViewById(R.id.wp_trust_device_switch_container);
        _trustDeviceSwitch = (SwitchCompat) view.findViewById(R.id.wp_trust_device_switch);
        _trustDeviceTextView = (TextView) view.findViewById(R.id.wp_trust_device_text_view);
        _authenticateCodeButton =
                (BottomButton) view.findViewById(R.id.wp_authenticate_code_button);
        _resendCodeTextView = (TextView) view.findViewById(R.id.wp_resend_code_text_view);
        _resendCodeButton = (Button) view.findViewById(R.id.wp_resend_code_button);
        _loadingView = view.findViewById(R.id.wp_loading_view);

        // Text, listeners and theme are applied in this order, after all views are bound.
        // resetCodeEditText then leaves the field empty, at hint size, with the authenticate
        // button disabled.
        setViewStrings();
        setupOnClickListeners();
        setupTextChangedListener();
        applyTheme(view);

        resetCodeEditText();

        // When trusting is not allowed, the switch is hidden and authenticateTwoFactorCode ignores
        // its state. When it is allowed, the switch starts checked, so trusting is the default.
        if (!canTrustDevice()) {
            _trustDeviceSwitchContainer.setVisibility(View.GONE);
        } else {
            _trustDeviceSwitch.setChecked(true);
        }

        // Post-login workflows hide both the title and the onboarding button. applyTheme gives
        // these workflows their own background as well.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            _titleTextView.setVisibility(View.GONE);
            _onboardingButton.setVisibility(View.GONE);
        }

        // All three animations are preloaded so animateGifView can later switch to the success or
        // failure animation. The initial state plays at once.
        int[] resIdArray = new int[] {
                R.raw.wp_two_factor_icon_initial_state,
                R.raw.wp_two_factor_icon_animated_failure,
                R.raw.wp_two_factor_icon_animated_success };

        _gifView.preloadGifResources(resIdArray);
        _gifView.playGifResource(R.raw.wp_two_factor_icon_initial_state, 0);

        return view;
    }

    @Override
    public void onStart() {
        // The opt-in retry runs before the send check. Focus goes to the instructions only when a
        // send is started, and otherwise to the title.
        super.onStart();
        if (_inProgressOptInConfirmation) {
            launchOptInConfirmation();
        }
        if (_needToSendCode) {
            // isResend is false here, so on a successful delivery no toast appears. Only a failure
            // is reported, through handleSendCodeFailure.
            sendTwoFactorCode(false);
            _needToSendCode = false;
            setAccessibilityFocus(_instructionsTextView);
            return;
        }
        setAccessibilityFocus(_titleTextView);
    }

    private void setViewStrings() {
        _titleTextView.setText(R.string.wp_two_factor_authentication_title);
        // The host title mirrors the on-screen title whenever a host is attached.
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }
        String instructionsText = "";
        // Only SMS and Email have instructions. Any other method, such as the None default that
        // getDeliveryMethod returns when the argument is missing, leaves the text empty.
        switch (getDeliveryMethod()) {
            case SMS:
                instructionsText = getString(R.string.wp_two_factor_authentication_instructions_sms);
                break;
            case Email:
                instructionsText = getString(R.string.wp_two_factor_authentication_instructions_email);
                break;
        }
        _instructionsTextView.setText(instructionsText);
        _onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        _promptTextView.setText(R.string.wp_two_factor_authentication_prompt);
        _codeEditText.setHint(R.string.wp_two_factor_code_entry_hint);
        _trustDeviceTextView.setText(R.string.wp_two_factor_trust_device_switch_label);
        String authenticateButtonString = getString(R.string.wp_two_factor_authenticate_code_button);
        _authenticateCodeButton.setText(authenticateButtonString);
        _resendCodeTextView.setText(R.string.wp_two_factor_resend_code_label);
        _resendCodeButton.setText(getString(R.string.wp_two_factor_resend_code_button));
    }

    private void setupOnClickListeners() {
        _onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchOnboarding();
            }
        });

        _authenticateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before verifying. This step is skipped when the fragment
                // has no activity, but authentication still runs.
                if (getActivity() != null) {
                    InputMethodManager imm =
                            (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                authenticateTwoFactorCode();
            }
        });

        _resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until the request ends. handleResendCodeSuccess and
                // handleSendCodeFailure re-enable the button, which prevents overlapping resend
                // requests.
                _resendCodeButton.setEnabled(false);
                sendTwoFactorCode(true);
            }
        });

        // Returning true consumes each touch so that nothing under the visible overlay receives
        // it.
        _loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // intercept all touch events
                return true;
            }
        });
    }

    private void setupTextChangedListener() {
        _codeEditText.addTextChangedListener(new TextWatcher() {


            /**
             * Handle the logic when the text has changed. This will enable/disable the Authenticate
             * Code button based on whether or not the text entered is empty or just whitespace. This
             * will also switch between the code and hint font sizes accordingly.
             */
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // authenticateTwoFactorCode trims the entered text before sending it, so leading
                // or trailing spaces never reach the server.
                boolean enableAuthenticateCodeButton = !StringUtils.isNullOrWhiteSpace(charSequence);
                _authenticateCodeButton.setEnabled(enableAuthenticateCodeButton);
                float textSize = enableAuthenticateCodeButton ? CODE_TEXT_SIZE : CODE_HINT_SIZE;
                _codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void applyTheme(View rootView) {
        // Missing context, organization or theme leaves the colors from the layout unchanged.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        // The organization's tint color is applied to the onboarding button, the trust switch and
        // the resend button.
        _onboardingButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        UiUtil.applyColorToSwitch(_trustDeviceSwitch, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        _resendCodeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // Only post-login workflows replace the root background with the branded background color.
        // They also give the code field's parent a white entry background so it stays distinct
        // from that color.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            ((View) _codeEditText.getParent()).setBackgroundResource(R.drawable.wp_two_factor_code_entry_background_white);
        }
    }

    private void sendTwoFactorCode(boolean isResend) {
        // Does nothing without a user, so no request is made and the resend button is not
        // re-enabled.
        if (getUserContext() == null || getUserContext().getUser() == null) {
            return;
        }
        final UserContext userContext = getUserContext();
        IPEUser user = userContext.getUser();
        String deliveryMethodString = getDeliveryMethod().getValue();
        String subjectID = user.getAppID();

        IWebService webService;
        // OptIn, OptOut and Enrollment use the request overload without a device ID. Every other
        // workflow also sends the ID that DeviceUtil derives from the user.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn ||
                getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut ||
                getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            webService =
                    GeneratedAuthenticationWebServiceAPI.getApi().deliverTwoFactorCode(userContext,
                            deliveryMethodString, subjectID, isResend);
        } else {
            String deviceID = DeviceUtil.getID(user);
            webService =
                    GeneratedAuthenticationWebServiceAPI.getApi().deliverTwoFactorCode(userContext,
                            deliveryMethodString, subjectID, deviceID, isResend);
        }
        // Results that arrive after the fragment detaches are dropped, guarded by getContext() ==
        // null. A null response or any status other than CodeDelivered counts as failure. A
        // successful first send is silent, and only a resend shows a confirmation.
        webService.setCompleteListener(webResult -> {
            if (getContext() == null) {
                return;
            }
            DeliverTwoFactorCodeResponse response = (DeliverTwoFactorCodeResponse) webResult;
            if (response == null) {
                handleSendCodeFailure();
                return;
            }
            TwoFactorDeliveryStatus deliveryStatus = response.getDeliveryStatus();
            if (deliveryStatus == TwoFactorDeliveryStatus.CodeDelivered) {
                if (isResend) {
                    handleResendCodeSuccess();
                }
            } else {
                handleSendCodeFailure();
            }
        });
        // Any transport error is handled like a failed delivery, provided the fragment is still
        // attached.
        webService.setErrorListener(error -> {
            if (getContext() == null) {
                return;
            }
            handleSendCodeFailure();
        });
        webService.run();
    }

    /**
     * The confirmation text is picked per delivery method, the same way as the instructions. The
     * resend button is re-enabled after the toast.
     */
    private void handleResendCodeSuccess() {
        String confirmationString = "";
        switch (getDeliveryMethod()) {
            case SMS:
                confirmationString = getString(R.string.wp_two_factor_resend_code_confirmation_sms);
                break;
            case Email:
                confirmationString = getString(R.string.wp_two_factor_resend_code_confirmation_email);
                break;
        }
        ToastUtil.makeText(getContext(), confirmationString, Toast.LENGTH_LONG).show();
        _resendCodeButton.setEnabled(true);
    }

    private void handleSendCodeFailure() {
        // Moves accessibility focus to the resend button so screen-reader users land on the way to
        // retry.
        setAccessibilityFocus(_resendCodeButton);

        // The failure toast is shown only when the organization has a non-blank brand name. The
        // resend button is re-enabled in either case.
        if (getUserContext() != null  &&
                getUserContext().getOrganization() != null &&
                !StringUtils.isNullOrWhiteSpace(
                getUserContext().getOrganization().getMyChartBrandName())) {
            String errorMessage = getString(R.string.wp_two_factor_error_send_code_failure);
            ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

        _resendCodeButton.setEnabled(true);
    }

    private void authenticateTwoFactorCode() {
        // Returns quietly when there is no text object or no user, without showing the overlay.
        if (_codeEditText.getText() == null) {
            return;
        }
        if (getUserContext() == null || getUserContext().getUser() == null) {
            return;
        }
        String code = _codeEditText.getText().toString().trim();
        // Both conditions must hold. If trusting is not allowed, a checked switch, even a hidden
        // one, is ignored.
        boolean shouldTrustDevice = canTrustDevice() && _trustDeviceSwitch.isChecked();
        final UserContext userContext = getUserContext();
        TrustedDevice trustedDevice = new TrustedDevice(userContext.getUser());

        IWebService webService;
        // For OptIn, OptOut and Enrollment, a fifth flag is passed: true for OptIn and OptOut,
        // false for Enrollment. Login workflows use the four-argument overload.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn ||
                getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut ||
                getTwoFactorWorkflow() == TwoFactorWorkflow.Enrollment) {
            webService = GeneratedAuthenticationWebServiceAPI.getApi().authenticateTwoFactorCode(userContext, code, shouldTrustDevice, trustedDevice,
                    (getTwoFactorWorkflow() != TwoFactorWorkflow.Enrollment));
        } else {
            webService = GeneratedAuthenticationWebServiceAPI.getApi().authenticateTwoFactorCode(userContext, code, shouldTrustDevice, trustedDevice);
        }

        // A null response is reported as Unknown. Only the Success status takes the success path,
        // and every other status goes to handleAuthenticationFailure with that status.
        webService.setCompleteListener(webResult -> {
            if (getContext() == null) {
                return;
            }

            AuthenticateTwoFactorCodeResponse response = (AuthenticateTwoFactorCodeResponse) webResult;
            if (response == null) {
                handleAuthenticationFailure(TwoFactorAuthenticationStatus.Unknown);
                return;
            }

            TwoFactorAuthenticationStatus authenticationStatus = response.getAuthenticationStatus();
            if (authenticationStatus == TwoFactorAuthenticationStatus.Success) {
                handleAuthenticationSuccess(authenticationStatus);
            } else {
                handleAuthenticationFailure(authenticationStatus);
            }
        });
        webService.setErrorListener(error -> {
            if (getContext() == null) {
                return;
            }
            handleAuthenticationFailure(TwoFactorAuthenticationStatus.Unknown);
        });
        // The overlay is shown after both listeners are set and just before the request starts.
        // Both the success and the failure handler hide it again.
        _loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    /**
     * After hiding the overlay, this adds a full-size clickable view on top of the root. That view
     * is never removed, so the screen takes no more input while the success animation and the
     * delayed navigation run.
     */
    private void handleAuthenticationSuccess(@NonNull TwoFactorAuthenticationStatus authenticationStatus) {
        _loadingView.setVisibility(View.GONE);

        if (getContext() != null) {
            AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_two_factor_authentication_success_accessibility_announcement);
        }

        if (getView() != null) {
            View interceptTouchView = new View(getContext());
            interceptTouchView.setClickable(true);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getView()).addView(interceptTouchView, layoutParams);
        }

        // After ANIMATION_CALLBACK_DELAY, OptIn and OptOut open the confirmation screen.
        // Enrollment and the login workflows report true to the login listener if one is attached.
        animateGifView(authenticationStatus, new Runnable() {
            @Override
            public void run() {
                if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn ||
                        getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut) {
                    launchOptInConfirmation();
                } else if (_loginListener != null) {
                    _loginListener.onTwoFactorWorkflowFinished(true);
                }
            }
        });
    }

    private void handleAuthenticationFailure(@NonNull TwoFactorAuthenticationStatus authenticationStatus) {
        // Clearing the field also disables the authenticate button, so the user must type a new
        // code. The failure animation runs with no completion callback, so the user stays on this
        // screen.
        resetCodeEditText();
        _loadingView.setVisibility(View.GONE);
        displayAuthenticationError(authenticationStatus);
        if (getView() != null) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the long-press vibration happen even when haptic
            // feedback is turned off in the system settings.
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        animateGifView(authenticationStatus, null);
    }

    private void displayAuthenticationError(@NonNull TwoFactorAuthenticationStatus authenticationStatus) {
        // The title and message come from the status enum. The message also depends on the
        // workflow.
        String errorTitle = authenticationStatus.getTitleForErrorMessage(getContext());
        String errorMessage = authenticationStatus.getErrorMessage(getContext(), getTwoFactorWorkflow());

        // AccountDisabled and MustLogout end the session, and the logout step runs when OK is
        // tapped. Without a host, or when the host cannot commit transactions, the logout step
        // runs immediately without a dialog. Every other status shows only an error toast.
        if (authenticationStatus == TwoFactorAuthenticationStatus.AccountDisabled ||
                authenticationStatus == TwoFactorAuthenticationStatus.MustLogout) {
            AlertUtil.AlertDialogFragment alertDialogFragment =
                    AlertUtil.makeAlertFragment(getContext(), getUserContext(), errorTitle, errorMessage, false);
            alertDialogFragment.addOKButton(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleForceLogoutTasks();
                }
            });
            if (_componentHost != null && _componentHost.canCommitFragmentTransactions()) {
                _componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
            } else {
                handleForceLogoutTasks();
            }
        } else {
            ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void handleForceLogoutTasks() {
        // OptIn and OptOut close the hosting activity with result code 10001. All other workflows
        // report false to the login listener instead.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OptIn ||
                getTwoFactorWorkflow() == TwoFactorWorkflow.OptOut) {
            if (getActivity() != null) {
                getActivity().setResult(10001);
                getActivity().finish();
            }
        } else if (_loginListener != null) {
            _loginListener.onTwoFactorWorkflowFinished(false);
        }
    }

    private void animateGifView(@NonNull TwoFactorAuthenticationStatus authenticationStatus, @Nullable Runnable completionListener) {
        int resId;
        // Only Success plays the success animation. Every other status, Unknown included, plays
        // the failure animation.
        switch (authenticationStatus) {
            case Success:
                resId = R.raw.wp_two_factor_icon_animated_success;
                break;
            default:
                resId = R.raw.wp_two_factor_icon_animated_failure;
                break;
        }
        _gifView.playGifResource(resId, 0);
        // The callback runs on the main thread after a fixed delay. The delay does not depend on
        // when the animation actually finishes.
        if (completionListener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(completionListener, ANIMATION_CALLBACK_DELAY);
        }
    }

    /**
     * Each getter re-reads the arguments on every call and falls back to a default: null, None,
     * false or Unknown.
     */
    private UserContext getUserContext() {
        UserContext userContext = null;
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            userContext = getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }
        return userContext;
    }

    private TwoFactorDeliveryMethod getDeliveryMethod() {
        TwoFactorDeliveryMethod deliveryMethod = TwoFactorDeliveryMethod.None;
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_DELIVERY_METHOD)) {
            TwoFactorDeliveryMethod possibleMethod = (TwoFactorDeliveryMethod) getArguments().getSerializable(ARG_KEY_DELIVERY_METHOD);
            if (possibleMethod != null) {
                deliveryMethod = possibleMethod;
            }
        }
        return deliveryMethod;
    }

    private boolean canTrustDevice() {
        boolean trustDevice = false;
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TRUST_DEVICE)) {
            trustDevice = getArguments().getBoolean(ARG_KEY_TRUST_DEVICE, false);
        }
        return trustDevice;
    }

    private TwoFactorWorkflow getTwoFactorWorkflow() {
        TwoFactorWorkflow twoFactorWorkflow = TwoFactorWorkflow.Unknown;
        // A missing key or a null value both produce Unknown. Unknown is not a post-login
        // workflow, and it still triggers the automatic send in onCreate.
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow storedWorkflow = (TwoFactorWorkflow) getArguments().getSerializable(ARG_KEY_TWO_FACTOR_WORKFLOW);
            if (storedWorkflow != null) {
                twoFactorWorkflow = storedWorkflow;
            }
        }
        return twoFactorWorkflow;
    }

    /**
     * Used when the view is created and after each failed verification. It leaves an empty field
     * at hint size with the authenticate button disabled until the user types.
     */
    private void resetCodeEditText() {
        _codeEditText.setText("");
        _codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CODE_HINT_SIZE);
        _authenticateCodeButton.setEnabled(false);
    }

    /**
     * Sends the focused event 500 ms later through the root view's message queue. It does nothing
     * if the fragment has no view.
     */
    private void setAccessibilityFocus(@NonNull final View view) {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }

    /**
     * Needs a host, and does nothing without one. It passes the same user context and workflow on
     * to the onboarding screen as a drill-down.
     */
    private void launchOnboarding() {
        if (_componentHost == null) {
            return;
        }
        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.
                getInstance(getUserContext(), getTwoFactorWorkflow());
        _componentHost.launchComponentFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    private void launchOptInConfirmation() {
        if (_componentHost == null) {
            return;
        }
        // The flag is set before the commit check and cleared only after the launch. If the host
        // cannot commit yet, the flag stays set and onStart calls this method again.
        _inProgressOptInConfirmation = true;
        TwoFactorOptInConfirmationFragment optInConfirmationFragment = TwoFactorOptInConfirmationFragment.
                getInstance(getUserContext(), getTwoFactorWorkflow());
        if (_componentHost.canCommitFragmentTransactions()) {
            _componentHost.launchComponentFragment(optInConfirmationFragment, NavigationType.REPLACEMENT);
            _inProgressOptInConfirmation = false;
        }

    }
}
