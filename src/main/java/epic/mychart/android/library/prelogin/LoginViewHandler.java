package epic.mychart.android.library.prelogin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.SamlSessionManager;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.utilities.AsyncListenerServerList;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.UriUtil;

/**
 * This builds and refreshes the login page view for one WebServer. Widget references are kept in a
 * ViewHolder stored as the view's tag. Methods that take a View look up that tag.
 */
class LoginViewHandler {

    //The LoginActivity that owns the handler
    private final LoginActivity _activity;
    //Indicates if it's an X-large screen
    private boolean _isLargeScreen;
    /**
     * This is true from each fingerprint launch until a reading error occurs. It decides whether a
     * disable event only warns or removes fingerprint login.
     */
    private boolean _isFirstFingerprintAttempt;

    //Constructor
    LoginViewHandler(LoginActivity activity) {
        _activity = activity;
    }


    //Sets up the view for the given server.
    //Clears out any pre-existing data, and reads in new data from the server into the view.
    public void setView(View view, final WebServer server, final int position) {
        // Check the screen size
        _isLargeScreen = (view.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

        //Get the view holder
        final ViewHolder holder = getViewHolder(view, server);
        // setView may run again on a view that already has a holder. Every listener, label, color
        // and visibility below is reapplied. _isLargeScreen is one field for the whole handler, so
        // the most recent setView sets it for all views, with XLARGE or larger counting as large.
        ServerColors serverColors = new ServerColors(_activity, server);
        final IPETheme theme = DefaultTheme.getTheme();

        //Setup webView
        this.setUpWebView(server, holder, position);

        //Set listeners
        this.setListeners(server, holder);

        //Setup login controls
        this.setUpLoginControls(holder);

        //Set labels
        this.setLabels(server, holder);

        //Handle image
        this.handleLoginImage(server, holder, view);

        //Modify IDs
        this.modifyIDs(holder);

        // Disable background image scrolling
        holder._backgroundImageScrollView.setEnabled(false);

        // Fill in the username field and focus on the password field if the username has already been saved.
        // Otherwise, focus on the username field.
        if (StringUtils.isNullOrWhiteSpace(holder._txtUsername.getText().toString())) {
            // A prefilled username means only the password is left to type, so focus goes straight
            // there.
            holder._txtUsername.requestFocus();
        } else {
            holder._txtPassword.requestFocus();
        }

        int primaryColor = theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR);
        int primaryTextColor = theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR);

        UiUtil.colorifyDrawable(holder._btnLogin.getBackground(), primaryColor);
        holder._btnLogin.setTextColor(primaryTextColor);
        // A ColorStateList returns the first row whose states match. The disabled row must come
        // before the checked row, and the empty set is the fallback for an enabled, unchecked box.
        ColorStateList checkboxStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_checked}, //enabled
                        new int[]{} //disabled
                },
                new int[]{
                        view.getResources().getColor(R.color.wp_DisabledButtonColor), //disabled
                        primaryColor, //enabled
                        view.getResources().getColor(R.color.wp_DisabledButtonColor) //disabled
                }
        );

        // Color the checkbox
        holder._rememberUsernameCheckbox.setBackgroundTintList(checkboxStateList);
        UiUtil.applyColorToCheckbox(holder._rememberUsernameCheckbox, primaryTextColor);
        holder._rememberUsernameCheckbox.setTextColor(primaryTextColor);
        if (StringUtils.isNullOrWhiteSpace(server.getSignUpUrl())) {
            holder._signUpButton.setVisibility(View.GONE);
            holder._signUpLabel.setVisibility(View.GONE);
            holder._acctMgmtDivider.setVisibility(View.GONE);
        } else {
            int secondaryColor = theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR);
            int secondaryTextColor = theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR);
            UiUtil.colorifyDrawable(holder._signUpButton.getBackground(), secondaryColor);
            holder._signUpButton.setTextColor(secondaryTextColor);
            holder._signUpLabel.setTextColor(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        }
        // Color the drawable icon
        Drawable drawable = view.getContext().getDrawable(R.drawable.wp_password_forgot_icon);
        UiUtil.colorifyDrawable(drawable, epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        int iconSize = (int) view.getContext().getResources().getDimension(R.dimen.wp_card_button);
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
        // draw at zero size.
        drawable.setBounds(0, 0, iconSize, iconSize);
        holder._forgotUsernamePasswordButton.setCompoundDrawables(drawable, null, null, null);
        // Set text color
        holder._forgotUsernamePasswordButton.setTextColor(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor( serverColors.getLoginBackgroundColor()));

        // Set divider color.
        holder._acctMgmtDivider.setBackgroundColor(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        holder._secondaryLoginDivider.setBackgroundColor(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        // Set visibility for forgot username / password button. If server has no username or password
        // recovery url, hides forgot username / password button from UI.
        if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryURL())
                && !StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
            //login has both forgot username and password options. Will prompt user to pick one.
            holder._forgotUsernamePasswordButton.setText(_activity.getString(R.string.wp_login_recover_usernamepassword_button_title,
                    server.getLoginPasswordLabel(_activity), server.getLoginIdLabel(_activity)));
        } else if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryURL())) {
            //server has only forgot password url, directly launches it
            holder._forgotUsernamePasswordButton.setText(_activity.getString(R.string.wp_prelogin_recover_username_or_password,
                    server.getLoginPasswordLabel(_activity)));
        } else if (!StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
            //server has only forgot username url, directly launches it
            holder._forgotUsernamePasswordButton.setText(_activity.getString(R.string.wp_prelogin_recover_username_or_password,
                    server.getLoginIdLabel(_activity)));
        } else {
            //no forgot url setup;
            holder._forgotUsernamePasswordButton.setVisibility(View.GONE);
            holder._acctMgmtDivider.setVisibility(View.GONE);
            holder._secondaryLoginDivider.setVisibility(View.GONE);
        }

        //Set remember username checkbox
        holder._rememberUsernameCheckbox.setChecked(server.getRememberUsernameSetting());
        // The activity's text watcher is attached only after setLabels has filled in the saved
        // username, so that programmatic text does not reach it. Each setView adds the watcher
        // again, and voidView is the matching removal.
        holder._txtUsername.addTextChangedListener(_activity);  //add this after setting the variable above

        // Color the passcode button drawable, etc.
        drawable = view.getContext().getDrawable(R.drawable.wp_icon_keypad);
        UiUtil.colorifyDrawable(drawable, epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        int mintouchableSize = (int) view.getContext().getResources().getDimension(R.dimen.wp_general_mintouchable);
        drawable.setBounds(0, 0, mintouchableSize, mintouchableSize);
        holder._passcodeButton.setCompoundDrawables(null, drawable, null, null);
        holder._passcodeButton.setTextColor(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));

        // Color the fingerprint button drawable, etc.
        drawable = view.getContext().getDrawable(R.drawable.wp_icon_fingerprint);
        UiUtil.colorifyDrawable(drawable, epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        drawable.setBounds(0, 0, mintouchableSize, mintouchableSize);
        holder._fingerprintButton.setCompoundDrawables(null, drawable, null, null);
        holder._fingerprintButton.setTextColor(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));
        holder._fingerprintButtonInPasscode.setColorFilter(epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor()));

        // Check the layout for the orientation and form factor
        updateLoginItemLayout(view);

        //Setup secondary login methods if they are being used by the server
        this.updateSecondaryLoginViews(holder, server);

        // Start FD Login if app has requested
        if (_activity.shouldStartLoginWithFingerprint() && DeviceService.isFingerprintEnabled(view.getContext(), server)
                && holder._scrollView.getVisibility() == View.VISIBLE) {
            // The request flag is cleared before launching, so the fingerprint dialog starts
            // automatically only once. It starts only when the native login form is visible, not
            // the custom login web view.
            _activity.setShouldStartLoginWithFingerprint(false);
            initiateFingerprintLogin(holder, server);
        }
    }

    /**
     * This does nothing for a null view or one without a holder. It reads the orientation from the
     * activity each time.
     */
    public void updateLoginItemLayout(View view) {
        if (view == null) {
            return;
        }

        //Get the view holder
        final ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            return;
        }

        // Update the layout
        int orientation = _activity.getResources().getConfiguration().orientation;
        updateLoginItemSpacing(holder, orientation);
        updatePasscodeLayout(holder, orientation);
    }

    /**
     * The item container has zero width and takes its size from its weight. A weight of 100 makes
     * it take nearly all the space. A weight of 3 in landscape shares the space with the banner.
     */
    private void updateLoginItemSpacing(ViewHolder holder, int orientation) {

        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            spacerParams.weight = 100f;
            holder._scrollView.setScrollbarFadingEnabled(true);
        } else {
            // If in passcode mode, but not for large screens, the passcode buttons should fill up the remaining space
            // This will force the keypad buttons to use the entire screen, rather than being centered above a huge
            // gap that would be a result of a weight of 3.
            if (holder._passcodeRoot.getVisibility() == View.VISIBLE && !_isLargeScreen) {
                spacerParams.weight = 100f;
            }
            // If in landscape, the spacer divides the space with the banner image to maximize space for the entire screen
            else {
                spacerParams.weight = 3f;
            }
            // In landscape the scrollbars stay visible instead of fading.
            holder._scrollView.setScrollbarFadingEnabled(false);
        }
        holder._vgItmContainer.setLayoutParams(spacerParams);
    }

    private void updatePasscodeLayout(ViewHolder holder, int orientation) {
        // If in passcode mode on a phone, we need to change the layout of the display:
        // In portrait, display the buttons vertically to allow more room in the user name / password fields
        // In landscape, we don't have room, go back to horizontal orientation
        if (holder._passcodeRoot.getVisibility() == View.VISIBLE && !_isLargeScreen) {
            // Only phones in passcode mode change orientation here. Large screens keep the
            // layout's own orientation.
            int targetOrientation = (orientation == Configuration.ORIENTATION_PORTRAIT) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            holder._passcodeContainer.setOrientation(targetOrientation);
            holder._passcodeContainer.invalidate();
        }
    }

    // Updates the secondary login methods views (passcode and fingerprint).
    // Displays the fingerprint and/or passcode button if enabled by the user and the server
    void updateSecondaryLoginViews(ViewHolder holder, WebServer server) {
        // Determine the list of secondary login methods to use.
        boolean secondaryLoginAllowed = !server.isSecondaryLoginDisabled();
        // Passcode needs the server to allow secondary login and a passcode stored for this org.
        // Fingerprint also needs device support and the per-org enabled flag.
        boolean passcodeIsUsed = secondaryLoginAllowed && ThisDevice.isPasscodeStored(server.getOrgId());
        boolean fingerprintIsUsed = secondaryLoginAllowed && DeviceUtil.isFingerprintAvailable(_activity) &&
                                                             ThisDevice.readFingerprintEnabled(server.getOrgId());
        // Update the passcode view and button based on whether passcode is used.
        if (passcodeIsUsed) {
            // enterNumber compares typed digits against this cached passcode. The login call sends
            // this cached username along with the stored token.
            holder._username = ThisDevice.readUsername(server.getOrgId());
            holder._passcode = ThisDevice.readPasscode(server.getOrgId());
            holder._passcodePromptTextView.setText(R.string.wp_login_passcode_label_text);
            holder._passcodeClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearNumber(holder);
                }
            });
            holder._passcodeButton.setVisibility(View.VISIBLE);
            holder._passcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchLoginType(holder, LoginViewType.PASSCODE);
                }
            });
            setupPasscodeKeypadView(holder, holder._passcodeLayout, server);
            // shouldSkipKeypad is set by switchLoginType: PASSWORD sets it true and PASSCODE sets
            // it false. The last mode the user chose is kept when the view is rebound.
            if (!_activity.shouldSkipKeypad()) {
                switchLoginType(holder, LoginViewType.PASSCODE);
            } else {
                switchLoginType(holder, LoginViewType.PASSWORD);
            }
        } else {
            holder._passcodeButton.setVisibility(View.GONE);
            holder._passcodeRoot.setVisibility(View.GONE);
            // Without a passcode, a SAML-authenticated org gets no password form. The custom login
            // page is reloaded and the activity navigates back.
            if (WebServer.isAuthenticatedWithSaml(server.getOrgId())) {
                // Prompt user to login with Saml again
                holder._webView.loadUrl(server.getCustomLogin(_activity));
                _activity.tryNavigateBack();
            } else {
                holder._passwordRoot.setVisibility(View.VISIBLE);
            }
        }
        // Update the fingerprint button based on whether fingerprint is used.
        if (fingerprintIsUsed) {
            // The passcode branch may already have read the username, so it is read only if still
            // unset.
            if (holder._username == null) {
                holder._username = ThisDevice.readUsername(server.getOrgId());
            }
            holder._fingerprintButton.setVisibility(View.VISIBLE);
            holder._fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Launch the fingerprint reading dialog
                    initiateFingerprintLogin(holder, server);
                }
            });
            // Show the fingerprint button in the keypad if passcode is used
            if (passcodeIsUsed) {
                holder._fingerprintButtonInPasscode.setVisibility(View.VISIBLE);
                holder._fingerprintButtonInPasscode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initiateFingerprintLogin(holder, server);
                    }
                });
            }
        } else {
            holder._fingerprintButton.setVisibility(View.GONE);
            holder._fingerprintButtonInPasscode.setVisibility(View.GONE);

            // If passcode is not being used either, hide the divider and button group so they don't take up space
            if (!passcodeIsUsed) {
                holder._secondaryLoginDivider.setVisibility(View.GONE);
                holder._secondaryLoginBtnGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first-attempt flag resets on every launch. Only one dialog exists at a time through the
     * activity's fragment slot, and the slot is cleared only when the dialog is canceled.
     */
    public void initiateFingerprintLogin(final ViewHolder holder, final WebServer server) {
        _isFirstFingerprintAttempt = true;

        //Only create the dialog fragment if there isn't one already.
        if (_activity.getFingerprintDialogFragment() == null) {
            FingerprintDialogFragment dialogFragment = FingerprintDialogFragment.newInstance(_activity, server, null);
            dialogFragment.setListener(new FingerprintDialogFragment.IOnFingerprintReadingListener() {
                @Override
                public void onFingerprintAuthenticated() {
                    // On success, the stored token for this org is sent with the cached username
                    // as a fingerprint login.
                    _activity.handleLoginAttemptWithSecondaryLoginToken(server, holder._username, LoginActivity.SecondaryLoginMethod.FINGERPRINT,
                            ThisDevice.readToken(server.getOrgId()), LoginViewHandler.this, holder);
                }

                @Override
                public void onFingerprintDisabled(boolean isOnInitialize) {
                    String message;
                    //If user is still not locked out and it's the first failed attempt, we don't go back to login.
                    if (_isFirstFingerprintAttempt && !isOnInitialize) {
                        message = _activity.getString(R.string.wp_fingerprint_login_error_locked_message);
                    } else {
                        message = _activity.getString(R.string.wp_login_alert_fingerprint_changed_error);
                        ThisDevice.removeFingerprintLoginMethod(_activity, server.getOrgId());
                        updateSecondaryLoginViews(holder, server);
                        holder._webView.loadUrl(server.getCustomLogin(_activity));
                    }
                    DialogUtil.showOkDialog(_activity, null, message);
                }

                @Override
                public void onFingerprintError() {
                    // Any reading error means a later disable event removes fingerprint login
                    // instead of just warning.
                    _isFirstFingerprintAttempt = false;
                }

                @Override
                public void onFingerprintCanceled() {
                    _activity.setFingerprintDialogFragment(null);
                }
            });
            dialogFragment.show(_activity.getSupportFragmentManager(), "LoginViewHandler#initiateFingerprintLogin");
            _activity.setFingerprintDialogFragment(dialogFragment);
        }
    }

    /**
     * This runs when too many wrong passcodes have been entered. It removes the stored passcode
     * method and hides its button. In a SAML session it reloads the custom login page as the start
     * of a fresh history and navigates back. It always ends in password mode.
     */
    private void invalidatePasscodeLogin(final ViewHolder holder, final WebServer server) {
        ThisDevice.removePasscodeLoginMethod(_activity, holder._orgId);
        holder._passcodeButton.setVisibility(View.GONE);
        if (WebServer.isAuthenticatedWithSaml(holder._orgId)) {
            // Prompt user to login with Saml again
            // Clear the web view history before reloading the login page.
            if (holder._loginWebViewClient != null) {
                holder._loginWebViewClient.setClearHistory(true);
            }
            holder._webView.loadUrl(server.getCustomLogin(_activity));
            _activity.tryNavigateBack();
        }
        switchLoginType(holder, LoginViewType.PASSWORD);
    }

    // Switches between the password and passcode login views.
    void switchLoginType(ViewHolder holder, LoginViewType type) {

        if (type == LoginViewType.PASSWORD) {
            holder._passcodeRoot.setVisibility(View.GONE);
            holder._passwordRoot.setVisibility(View.VISIBLE);
            holder._signUpGroup.setVisibility(View.VISIBLE);
            holder._secondaryLoginBtnGroup.setVisibility(View.VISIBLE);
            // Switching modes always empties the field being shown, so no stale password or
            // partial passcode remains.
            holder._txtPassword.setText("");
            _activity.setShouldSkipKeypad(true);
        } else if (type == LoginViewType.PASSCODE) {
            //Collapse keyboard if open
            try {
                // getCurrentFocus returns null when nothing has focus. The resulting
                // NullPointerException also ends in the catch below, and the keyboard is left as
                // is.
                InputMethodManager inputMethodManager = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(_activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                //Some devices will crash when querying the WindowToken
            }

            holder._passwordRoot.setVisibility(View.GONE);
            holder._passcodeRoot.setVisibility(View.VISIBLE);
            holder._signUpGroup.setVisibility(View.GONE);
            holder._secondaryLoginBtnGroup.setVisibility(View.GONE);
            holder._passcodeEditText.setText("");
            _activity.setShouldSkipKeypad(false);
        }

        //Update the layout of the spacing elements
        updateLoginItemSpacing(holder, _activity.getResources().getConfiguration().orientation);
        // Both layout updates read _passcodeRoot visibility, so they must run after the visibility
        // changes above.
        updatePasscodeLayout(holder, _activity.getResources().getConfiguration().orientation);
    }

    // Sets up the passcode layout. It colors all of the passcode layout's children to match the background color of the image
    private void setupPasscodeKeypadView(final ViewHolder holder, ViewGroup vg, final WebServer server) {
        // Only direct children of vg are visited, so nested views get no color or listener. Button
        // must be tested before TextView, because Button extends TextView and would otherwise miss
        // its click listener. ImageButton is not a Button and has its own branch.
        final ServerColors serverColors = new ServerColors(_activity, server);
        int buttonTextColorInt = epic.mychart.android.library.utilities.UiUtil.getTextColorForBackgroundColor(serverColors.getLoginBackgroundColor());
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof Button) {
                //Color the buttons
                ((Button) v).setTextColor(buttonTextColorInt);
                //Assign click listeners
                if (v.getId() == R.id.Passcode_Button0 || v.getId() == R.id.Passcode_Button1 || v.getId() == R.id.Passcode_Button2 ||v.getId() == R.id.Passcode_Button3 || v.getId() == R.id.Passcode_Button4 ||
                    v.getId() == R.id.Passcode_Button5 || v.getId() == R.id.Passcode_Button6 ||v.getId() == R.id.Passcode_Button7 || v.getId() == R.id.Passcode_Button8 || v.getId() == R.id.Passcode_Button9) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterNumber(holder, v, server);
                        }
                    });
                }
            } else if (v instanceof ImageButton) {
                //Color the icons
                ((ImageButton) v).setColorFilter(buttonTextColorInt);
                // The switch-to-keyboard key is made visible only outside a SAML session.
                // Otherwise it keeps the layout's own visibility and gets no listener.
                if (v.getId() == R.id.Passcode_Button_Keyboard && !WebServer.isAuthenticatedWithSaml(server.getOrgId())) {
                    v.setVisibility(View.VISIBLE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchLoginType(holder, LoginViewType.PASSWORD);
                        }
                    });
                }
            } else if (v instanceof EditText) {
                ((EditText) v).setTextColor(buttonTextColorInt);
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(buttonTextColorInt);
            } else if (v.getId() == R.id.passcode_divider) {
                v.setBackgroundColor(buttonTextColorInt);
            }
        }
        holder._passcodeEditText.setTextColor(buttonTextColorInt);
        // A text password input type masks the digits as they are entered.
        holder._passcodeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        holder._passcodeClearButton.setColorFilter(buttonTextColorInt);
    }

    // Appends one digit to the passcode
    private void enterNumber(final ViewHolder holder, View v, WebServer server) {
        //Ignore the button if the passcode has 4 items
        if (holder._passcodeEditText.getText().toString().length() >= Constants.PASSCODE_MAX_LENGTH) {
            // The passcode is fixed at four characters. Further taps are ignored until the field
            // is cleared.
            return;
        }

        //Determine the character of the button
        String letter;
        int id = v.getId();
        // An id that is not a digit button appends an empty string, which leaves the text
        // unchanged.
        if (id == R.id.Passcode_Button0) letter = "0";
        else if (id == R.id.Passcode_Button1) letter = "1";
        else if (id == R.id.Passcode_Button2) letter = "2";
        else if (id == R.id.Passcode_Button3) letter = "3";
        else if (id == R.id.Passcode_Button4) letter = "4";
        else if (id == R.id.Passcode_Button5) letter = "5";
        else if (id == R.id.Passcode_Button6) letter = "6";
        else if (id == R.id.Passcode_Button7) letter = "7";
        else if (id == R.id.Passcode_Button8) letter = "8";
        else if (id == R.id.Passcode_Button9) letter = "9";
        else letter = "";

        //Append to the edit text field
        holder._passcodeEditText.append(letter);

        //Try logging in if the passcode reaches 4 digits
        String currentPasscode = holder._passcodeEditText.getText().toString();
        // The check runs only when the fourth digit lands, never on shorter input.
        if (currentPasscode.length() == Constants.PASSCODE_RESTRICT_LENGTH) {
            if (currentPasscode.equals(holder._passcode)) {
                // A correct entry resets the stored count, so failures are only counted when they
                // are consecutive.
                ThisDevice.setPasscodeAttempts(0, server.getOrgId());
                tryLoginWithPasscode(holder, server);
            } else {
                // The wrong-attempt count is persisted per org through ThisDevice, so it carries
                // over between sessions. For example, a third wrong entry stores 3 and shows 2
                // attempts left.
                int attempts = ThisDevice.getPasscodeAttempts(server.getOrgId()) + 1;
                ThisDevice.setPasscodeAttempts(attempts, server.getOrgId());
                // The fifth consecutive wrong entry removes passcode login entirely for this org.
                if (attempts == Constants.PASSCODE_MAX_TRY_TIME) {
                    _activity.displayOkAlert(R.string.wp_login_alert_passcode_wrong_no_try);
                    invalidatePasscodeLogin(holder, server);
                } else {
                    int attemptsLeft = Constants.PASSCODE_MAX_TRY_TIME - attempts;
                    String alertMessage = String.format(_activity.getString(R.string.wp_login_wrongpasscode_attempts_remaining), String.valueOf(attemptsLeft));
                    holder._passcodePromptTextView.setText(alertMessage);
                    holder._passcodePromptTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    // Sometimes setting the text to the label alone does not correctly announce the changes
                    // added this announcement as a failsafe
                    holder._passcodePromptTextView.announceForAccessibility(alertMessage);
                    // After four wrong entries (5 - 4 = 1), the user also gets a dialog offering
                    // to switch login method.
                    if (attemptsLeft == 1) {
                        promptOneAttemptOnly(holder);
                    }
                }
            }
            // The field is cleared after every four-digit entry, whether it matched or not. The
            // delay lets the fourth character show briefly first.
            clearPasscode(holder);
        }
    }

    /**
     * The positive button only dismisses the dialog, and the next wrong entry ends passcode login.
     * The negative button moves a SAML session back and any other session to password mode.
     */
    private void promptOneAttemptOnly(final ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(R.string.wp_login_passcode_oneattemptremaining_alert_title)
                .setMessage(_activity.getString(R.string.wp_login_alert_passcode_wrong_can_try))
                .setPositiveButton(R.string.wp_login_alert_tryagain, null)
                .setNegativeButton(R.string.wp_login_alert_switch_login_method, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //switch to username and password login method
                        if (WebServer.isAuthenticatedWithSaml(holder._orgId)) {
                            _activity.tryNavigateBack();
                        } else {
                            switchLoginType(holder, LoginViewType.PASSWORD);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Clears one character of the passcode
    private void clearNumber(ViewHolder holder) {
        // An empty field is left as is.
        String currentText = holder._passcodeEditText.getText().toString();
        if (currentText.length() != 0) {
            holder._passcodeEditText.setText(currentText.substring(0, currentText.length() -1));
        }
    }

    // Clears the displayed passcode
    private void clearPasscode(final ViewHolder holder) {
        // Handler() binds to the calling thread's looper. It is reached from a keypad click on the
        // UI thread, so the clear runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder._passcodeEditText.setText("");
            }
        }, 300);
    }

    private void tryLoginWithPasscode(ViewHolder holder, WebServer server) {
        _activity.handleLoginAttemptWithSecondaryLoginToken(server, holder._username, LoginActivity.SecondaryLoginMethod.PASSCODE,
                                                            ThisDevice.readToken(server.getOrgId()), this, holder);
    }

    // Sets up the layout for the login controls and displays them.
    private void setUpLoginControls(ViewHolder holder) {
            holder._vgLoginControls.setVisibility(View.VISIBLE);
    }

    /**
     * A custom login server shows the web view and hides the native form. Any other server shows
     * the native form and hides the web view. Both stay in the layout as INVISIBLE, not GONE.
     */
    private void setUpWebView(final WebServer server, final ViewHolder holder, final int position) {
        /*****************************************************************************************
         * Custom Login Page
         ****************************************************************************************/
        final WebView wv = holder._webView;
        // Work around a hardware acceleration issue on this specific device
        if(isHardwareAccelerationProblematic()) {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (server.isCustomLogin(_activity)) {

            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            // The login page is never served from cache. Pages fit the screen width, pinch zoom
            // works without on-screen zoom buttons, and mixed content loads in compatibility mode.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(
                        final String origin, final GeolocationPermissions.Callback callback) {
                    requestGeolocationPermission(_activity, origin, callback);
                }
            });

            // The client is kept on the holder so invalidatePasscodeLogin can tell it to clear
            // history.
            holder._loginWebViewClient = new LoginWebViewClient(_activity, holder, server, position);
            wv.setWebViewClient(holder._loginWebViewClient);

            wv.setVisibility(View.VISIBLE);
            holder._scrollView.setVisibility(View.INVISIBLE);
            final String customLoginUrl = server.getCustomLogin(_activity);

            String savedSAMLAuthenticationId = SamlSessionManager.getIdpNameForSAMLSession();
            String loginUrlWithIdp = customLoginUrl;
            // If a SAML session has a saved identity provider name, it is added to the login URL
            // as the samlloggedin query parameter.
            if(!StringUtils.isNullOrWhiteSpace(savedSAMLAuthenticationId)){
                loginUrlWithIdp = UriUtil.addQueryParamToUrl(customLoginUrl, "samlloggedin", savedSAMLAuthenticationId);
            }
            wv.loadUrl(loginUrlWithIdp);
        } else {
            wv.setVisibility(View.INVISIBLE);
            holder._scrollView.setVisibility(View.VISIBLE);
        }
    }

   /**
    * The web view's geolocation prompt is answered from the runtime location permission. The
    * decision is never retained by the web view. If the request is dismissed, the callback is not
    * invoked.
    */
   public void requestGeolocationPermission(final MyChartActivity owningActivity, final String origin, final GeolocationPermissions.Callback callback){
        PermissionUtil.checkAndRequestForPermissions(owningActivity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                0, 0,
                new PermissionUtil.IRequestPermissionListener() {
                    @Override
                    public void onAllPermissionsNotGranted() {
                        callback.invoke(origin, false, false);
                    }

                    @Override
                    public void onAllPermissionsGranted() {
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onAllPermissionsNotGrantedRetry() {
                        callback.invoke(origin, false, false);
                    }

                    @Override
                    public void onPermissionsDismissed() {

                    }
                });
   }

    /**
     * This matches one specific device build, and only on API level 21.
     */
    private boolean isHardwareAccelerationProblematic() {
        return
                "flo".equals(android.os.Build.DEVICE)
                        && "razor".equals(android.os.Build.PRODUCT)
                        && "Nexus 7".equals(android.os.Build.MODEL)
                        && android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    // Disconnect the listeners from the ViewHolder
    void voidView(View view) {
        // This undoes the text watcher that setView adds.
        if (view != null) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                holder._txtUsername.removeTextChangedListener(_activity);
            }
        }
    }

    // Scrubs the password in the view
    void scrubPassword(View view) {
        if (view != null) {
            final ViewHolder holder = (ViewHolder)view.getTag();
            if (holder != null) {
                holder._txtPassword.setText("");
            }
        }
    }

    void enableTextFields(View view, boolean enabled) {
        if (view != null) {
            final ViewHolder holder = (ViewHolder)view.getTag();
            if (holder != null) {
                holder._txtUsername.setEnabled(enabled);
                holder._txtPassword.setEnabled(enabled);
            }
        }
    }

    void updateRememberUsernameCheckboxVisibility(View view, boolean show) {
        if (view != null) {
            final ViewHolder holder = (ViewHolder)view.getTag();
            updateRememberUsernameCheckboxVisibility(holder, show);
        }
    }

    private void updateRememberUsernameCheckboxVisibility(ViewHolder holder, boolean show) {
        if (holder != null) {
            holder._rememberUsernameCheckbox.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    void updateRememberUsernameCheckbox(View view, WebServer server) {
        if (view != null) {
            final ViewHolder holder = (ViewHolder)view.getTag();
            if (holder != null) {
                holder._rememberUsernameCheckbox.setChecked(server.getRememberUsernameSetting());
            }
        }
    }

    /**
     * WebView animation states.
     */
    enum WebViewAnimationState {
        /**
         * This is stored as the web view's tag and read by canSwitchToWebView.
         */
        DONE, BECOMING_VISIBLE, BECOMING_INVISIBLE
    }

    // Getter methods for view holder related views
    private ViewHolder getViewHolder(View view, WebServer server) {
        //Get the view holder
        ViewHolder vh = (ViewHolder) view.getTag();

        //Get the elements
        if (vh == null) {
            // Widget lookups happen only the first time a view is bound. A reused view keeps its
            // holder, including _orgId and _orgName from the server it was first bound to.
            // _passwordRoot is the same object as _vgLoginControls, so hiding the password root
            // hides the whole login control group.
            vh = new ViewHolder();
            vh._backgroundImageScrollView = (ScrollView) view.findViewById(R.id.wp_Loginitem_Background_Scrollview);
            //Username and password
            vh._usernameRoot = (LinearLayout) view.findViewById(R.id.wp_LoginItem_UsernameRoot);
            vh._txtUsername = (TextView) view.findViewById(R.id.wp_LoginItem_txtUserName);
            // Username input is limited by CharacterSetInputFilter.
            vh._txtUsername.setFilters(new InputFilter[] {new CharacterSetInputFilter(_activity)});
            vh._txtPassword = (TextView) view.findViewById(R.id.wp_LoginItem_txtPassword);
            //Organization data
            vh._txtName = (TextView) view.findViewById(R.id.wp_LoginItem_Name);
            //Login button
            vh._btnLogin = (Button) view.findViewById(R.id.wp_LoginItem_btnLogin);
            //Background image
            vh._bannerImg = (ImageView) view.findViewById(R.id.wp_LoginItem_BannerImg);
            //Loading view for the image
            vh._loadingView = view.findViewById(R.id.wp_LoginItem_LoadingContainer);
            //Spinner view
            vh._spinnerView = (ProgressBar) view.findViewById(R.id.wp_LoginItem_ImageLoading);

            //Remember username checkbox
            vh._rememberUsernameCheckbox = (CheckBox) view.findViewById(R.id.wp_loginitem_rememberuser);
            //Scroll view
            vh._scrollView = (ScrollView) view.findViewById(R.id.wp_LoginItem_ScrollView);
            //WebView
            vh._webView = (WebView) view.findViewById(R.id.wp_LoginItem_WebView);
            //Item Container
            vh._vgItmContainer = (ViewGroup) view.findViewById(R.id.wp_LoginItem_Container);
            //The root view of the web view holder -- contains everything but the url loading progress bar indeterminate and the status bar
            vh._vgRoot = (ViewGroup) view.findViewById(R.id.wp_LoginItem_Root);
            //The login controls (Bypass login, and traditional login form in the scrollview)
            vh._vgLoginControls = (ViewGroup) view.findViewById(R.id.wp_loginitem_logincontrols);
            //The loading indeterminate progress bar, for use by the web view
            vh._urlLoading = (ProgressBar) view.findViewById(R.id.wp_LoginItem_UrlLoading);
            //Login in with Password
            vh._passwordRoot = (LinearLayout) vh._vgLoginControls;

            //Sign Up button
            vh._signUpButton = (Button) view.findViewById(R.id.wp_LoginItem_btnSignUp);
            //Sign Up label
            vh._signUpLabel = (TextView) view.findViewById(R.id.wp_LoginItem_signUpLabel);
            //Additional Buttons Group
            vh._signUpGroup = (LinearLayout) view.findViewById(R.id.wp_LoginItem_SignUpRoot);
            //Account Management divider
            vh._acctMgmtDivider = view.findViewById(R.id.acct_mgmgt_divider);
            //Forgot Password Button
            vh._forgotUsernamePasswordButton = (Button) view.findViewById(R.id.wp_LoginItem_btnForgotUsernamePassword);

            //Phone only items
            //Toggle passcode button, or login button
            vh._passcodeButton = (Button) view.findViewById(R.id.wp_LoginItem_btnPasscode);
            //Toggle fingerprint button, or login button
            vh._fingerprintButton = (Button) view.findViewById(R.id.wp_LoginItem_btnFingerprint);
            //Toggle fingerprint icon button, or login icon button for passcode keypad
            vh._fingerprintButtonInPasscode = (ImageButton) view.findViewById(R.id.Passcode_Button_FingerPrint);
            //the container of the secondary and tertiary login methods
            vh._passcodeContainer = (LinearLayout) view.findViewById(R.id.wp_LoginItem_PasscodeContainer);
            //Login using passcode
            vh._passcodeRoot = (LinearLayout) view.findViewById(R.id.wp_LoginItem_PasscodeRoot);
            vh._passcodeLayout = (RelativeLayout) view.findViewById(R.id.Passcode_Layout);
            vh._passcodeEditText = (EditText) view.findViewById(R.id.Passcode_Text);
            vh._passcodeClearButton = (ImageButton) view.findViewById(R.id.Passcode_Button_Clear);
            vh._passcodePromptTextView = (TextView) view.findViewById(R.id.Passcode_Prompt);

            //Secondary login button group
            vh._secondaryLoginDivider = view.findViewById(R.id.wp_sec_login_divider);
            vh._secondaryLoginBtnGroup = (LinearLayout) view.findViewById(R.id.wp_secondarylogin_btn_group);
            vh._orgId = server.getOrgId();

            vh._orgName = server.getMyChartBrandName();
            //Store the view holder in the view
            view.setTag(vh);
        }

        //Update the image url
        if (server != null)
            vh._imageUrl = server.getLoginImageUrl();

        // _imageUrl is refreshed on every call with a non-null server, even when the holder is
        // reused. The completion check in loadBitmap therefore compares against the latest URL. A
        // null server, as passed by setupBitmap(View, Bitmap), leaves it unchanged.
        return vh;
    }

    /**
     * Every inflated login view has the same layout ids. Fresh generated ids keep each view's
     * focus chain pointing at its own fields: username to password to login button, and back.
     */
    private void modifyIDs(ViewHolder vh) {
        int idUser = View.generateViewId();
        int idPassword = View.generateViewId();
        int idLogin = View.generateViewId();

        vh._txtUsername.setId(idUser);
        vh._txtPassword.setId(idPassword);
        vh._btnLogin.setId(idLogin);

        vh._txtUsername.setNextFocusDownId(idPassword);
        vh._txtUsername.setNextFocusRightId(idPassword);
        vh._txtPassword.setNextFocusUpId(idUser);
        vh._txtPassword.setNextFocusLeftId(idUser);

        vh._txtPassword.setNextFocusDownId(idLogin);
        vh._txtPassword.setNextFocusRightId(idLogin);
        vh._btnLogin.setNextFocusUpId(idPassword);
        vh._btnLogin.setNextFocusLeftId(idPassword);
    }

    private void setLabels(final WebServer server, ViewHolder vh) {
        vh._txtUsername.setHint(server.getLoginIdLabel(_activity));
        vh._txtPassword.setHint(server.getLoginPasswordLabel(_activity));

        // The username field is prefilled from the activity's saved username for this server.
        vh._txtUsername.setText(_activity.getSavedUsername(server));

        if (LocaleUtil.isRightToLeft(_activity)) {
            vh._usernameRoot.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            vh._txtUsername.setTextDirection(View.TEXT_DIRECTION_RTL);
            vh._txtPassword.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            vh._txtPassword.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            vh._usernameRoot.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            vh._txtUsername.setTextDirection(View.TEXT_DIRECTION_LTR);
            vh._txtPassword.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            vh._txtPassword.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // The remember-username checkbox is shown only when there is a username to remember.
        if (!StringUtils.isNullOrWhiteSpace(vh._txtUsername.getText()))
            updateRememberUsernameCheckboxVisibility(vh, true);
        else
            updateRememberUsernameCheckboxVisibility(vh, false);

        vh._txtName.setText(server.getName());
    }

    private void setListeners(final WebServer server, final ViewHolder holder) {
        //Remember username
        holder._rememberUsernameCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The setting is saved on the server object as soon as the box is toggled.
                server.setRememberUsernameSetting(cb.isChecked());
            }
        });

        //Password field actions (soft keyboard done/next click, hardware keyboard enter/return)
        holder._txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // Soft keyboard actions arrive with a null event. For a hardware Enter key, only
                // ACTION_DOWN is handled, so the key-up does not start a second login. Enter
                // typically arrives as IME_NULL.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (actionID == EditorInfo.IME_ACTION_NEXT || actionID == EditorInfo.IME_ACTION_DONE || actionID == EditorInfo.IME_NULL) {
                        _activity.handleLoginAttempt(server, holder._txtUsername, holder._txtPassword);
                        return true;
                    }
                }
                // Returning false lets other editor actions and key-up events keep their default
                // handling.
                return false;
            }
        });
        //Log in button click
        holder._btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.handleLoginAttempt(server, holder._txtUsername, holder._txtPassword);
            }
        });
        // Sign Up button
        holder._signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AccountManagementWebViewActivity.makeAccountManagementIntent(_activity,
                        server,
                        AccountManagementWebViewActivity.AcctManagementType.SignUp);
                _activity.startActivity(intent);

            }
        });
        // Forgot Username / Password button
        holder._forgotUsernamePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same branching as the button label in setView. With neither URL
                // the button is hidden there, and a click does nothing.
                if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryURL())
                        && !StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
                    //login has both forgot username and password options. Will prompt user to pick one.
                    launchRecoverySelectionAlert(server);
                } else if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryURL())) {
                    //server has only forgot password url, directly launches it
                    launchPasswordRecovery(server);
                } else if (!StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
                    //server has only forgot username url, directly launches it
                    launchUsernameRecovery(server);
                }
            }
        });
    }

    // prompts a selection alert to ask if they want to recover their username or password
    private void launchRecoverySelectionAlert(final WebServer server) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        // Item order must match the switch below: index 0 is password recovery and index 1 is
        // username recovery.
        String [] buttons = new String [] {
                _activity.getString(R.string.wp_prelogin_recover_username_or_password, server.getLoginPasswordLabel(_activity)),
                _activity.getString(R.string.wp_prelogin_recover_username_or_password, server.getLoginIdLabel(_activity))};
        builder.setTitle(_activity.getString(R.string.wp_login_recover_usernamepassword_selector_title));
        builder.setItems(buttons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        launchPasswordRecovery(server);
                        break;
                    case 1:
                        launchUsernameRecovery(server);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void launchUsernameRecovery(WebServer server) {
        Intent intent = AccountManagementWebViewActivity.makeAccountManagementIntent(_activity,
                server,
                AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery);
        _activity.startActivity(intent);
    }

    private void launchPasswordRecovery(WebServer server) {
        Intent intent = AccountManagementWebViewActivity.makeAccountManagementIntent(_activity,
                server,
                AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery);
        _activity.startActivity(intent);
    }

    private void handleLoginImage(final WebServer server, final ViewHolder vh, final View view) {
        // The image is chosen in this order. First, the login image cached on the server. Next,
        // the server's regular image, if there is no distinct login image URL. Next, the bundled
        // banner, when there is no image handle. Last, a download.
        if (server.getLoginImage() != null) {
            //Use the login image already stored on the server object
            setupBitmap(vh._bannerImg, vh._loadingView, server.getLoginImage());
        } else if (server.getImage() != null && (StringUtils.isNullOrWhiteSpace(server.getLoginImageUrl()) || server.getLoginImageUrl().equalsIgnoreCase(server.getImageHandle()))) {
            //If the server has no specific login image, just use the regular image
            setupBitmap(vh._bannerImg, vh._loadingView, server.getImage());
        } else if (StringUtils.isNullOrWhiteSpace(server.getImageHandle())) {
            //If the server has no image, no login image, and no image handle, use the generic banner image
            setupResource(vh._bannerImg, vh._loadingView, R.drawable.branding_login_banner);
        } else {
            //Load the bitmap as a last resort
            loadBitmap(view, server, vh._bannerImg, vh._loadingView);
        }

        // Set accessibility
        vh._bannerImg.setContentDescription(_activity.getString(R.string.wp_login_orglogo_accessibility_text,
                server.getMyChartBrandName(), server.getName()));
    }

    //Adjust for a resource image
    private void setupResource(ImageView imgVw, View loadingView, int res) {
        imgVw.setImageResource(res);
        loadingView.setVisibility(View.GONE);
        imgVw.setVisibility(View.VISIBLE);
    }

    //This method shows the image of the login page
    private void setupBitmap(View view, Bitmap bmp) {
        // A null server is passed so the stored image URL is left as it is.
        final ViewHolder holder = getViewHolder(view, null);
        setupBitmap(holder._bannerImg, holder._loadingView, bmp);
    }

    //Adjust for a static or downloaded image
    private void setupBitmap(ImageView imgVw, View loadingView, Bitmap bmp) {
        if (bmp != null) {
            //Set up the image view
            imgVw.setImageBitmap(bmp);
            //Stop loading, present image view
            loadingView.setVisibility(View.GONE);
            imgVw.setVisibility(View.VISIBLE);
        } else {
            //Keep spinning
            loadingView.setVisibility(View.VISIBLE);
            imgVw.setVisibility(View.GONE);
        }
    }

    /**
     * The loading view is shown until the download finishes or fails. Either outcome without a
     * usable image collapses the banner.
     */
    private void loadBitmap(View view, final WebServer server, final ImageView imgVw, View loadingView) {
        //Show loading
        loadingView.setVisibility(View.VISIBLE);
        imgVw.setVisibility(View.GONE);

        final View itemView = view;

        CustomAsyncTask imageTask = new CustomAsyncTask<>(_activity, new AsyncListenerServerList<Bitmap>(view, server) {
            @Override
            public void onTaskCompleted(Bitmap bitmap) {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                boolean imageSet = false;
                //Only adjust the image view if there was a bitmap yielded and if the image url hasn't changed
                if (bitmap != null) {
                    // The bitmap is cached on the server even when it is not shown. The next
                    // setView for this server then takes the first branch of handleLoginImage and
                    // skips the download.
                    server.setLoginImage(bitmap);
                    // The view may have been rebound to another server while the download ran. The
                    // bitmap is shown only if the holder's current image URL still equals this
                    // server's login image URL. Otherwise the banner is collapsed.
                    if(holder != null && !StringUtils.isNullOrWhiteSpace(holder._imageUrl) && holder._imageUrl.equals(server.getLoginImageUrl())) {
                        setupBitmap(itemView, bitmap);
                        imageSet = true;
                    }
                }
                //If the image didn't get set, collapse the view
                if (!imageSet) {
                    removeImage(holder);
                }
            }

            @Override
            public void onTaskFailed(CallInformation info) {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                // Hide the image if loading fails
                removeImage(holder);
            }
        });
        // No progress dialog is shown. The loading view in the banner area is the progress
        // indicator.
        imageTask.setShowDialog(false);

        imageTask.getImageFromUrl(server.getLoginImageUrl(), -1, view.getContext().getResources().getDimensionPixelSize(R.dimen.wp_server_banner_image_height));
    }

    private void removeImage(ViewHolder holder) {
        //Hide the banner
        holder._bannerImg.setVisibility(View.GONE);
        holder._spinnerView.setVisibility(View.GONE);
        //Align the name in the view
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder._txtName.getLayoutParams();
        // Without the banner, the organization name is centered vertically in its layout.
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder._txtName.setLayoutParams(params);
    }

    void onKeyboardChange(View view, final WebServer server, boolean isOpened) {
        if (isOpened && view != null) {
            final ViewHolder holder = getViewHolder(view, server);
            //Run on the UI thread and scroll gradually to the y of the txtUserName
            holder._scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting runs the scroll after the pending layout, so getTop is current. The
                    // 10 px offset leaves a small gap above the username field.
                    holder._scrollView.scrollTo(0, holder._txtUsername.getTop() - 10);
                }
            });
        }

    }

    /**
     * Helper method for handling back button presses while on the login page.
     *
     * @param view The login view
     * @param server The server used for login
     * @return True if we have handled the event, false otherwise
     */
    public boolean onBackPressed(View view, WebServer server) {
        View parent = view;
        WebServer parentServer = server;
        // If this returns false, the activity's default back behavior applies.
        if (canManipulateWebView(parent, parentServer)) {
            final ViewHolder vh = (ViewHolder)view.getTag();
            WebView webView = vh._webView;
            if (canSwitchToWebView(parent, parentServer)) {
                //Pressing back attempts to switch from displaying the web view, to the custom view while we still have a home page available...
                backToCustom(parent);
                // The switch-organizations button comes back only in the non-branded app, or in a
                // submitted app using the phonebook server type.
                if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
                    _activity._switchOrganizationsButton.setVisibility(View.VISIBLE);
                }
                return true;
            } else if (webView.canGoBack() && !LoginActivity.webviewIsLoggedIntoSAML(webView)) {
                //Check if we are going home by seeing if the current index <= 1
                int index = webView.copyBackForwardList().getCurrentIndex();
                // goBack moves from index 1 to 0, the first page of the history. An index of 0 or
                // 1 therefore means the web view lands on its home page.
                boolean isGoingHome = (index <= 1);

                //If all else fails, just take it back
                webView.goBack();

                //If we just returned to the home page, notify the activity
                if (isGoingHome) {
                    _activity.didMakeChangeToWebView(webView, false);
                    if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
                        _activity._switchOrganizationsButton.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        }
        //We're letting the UI handle it
        return false;
    }

    //Unsurprisingly, this returns whether you can back up the web view
    boolean canGoBack(View view, WebServer server) {
        if (canManipulateWebView(view, server)) {
            final ViewHolder vh = (ViewHolder)view.getTag();
            WebView webView = vh._webView;
            // Back is never offered while the web view is logged into SAML, even if it has
            // history.
            return (webView.canGoBack() || canSwitchToWebView(view, server)) && !LoginActivity.webviewIsLoggedIntoSAML(webView);
        }
        return false;
    }

    /**
     * The scroll view plays the backing animation. The web view becomes visible when that
     * animation starts, and the scroll view is hidden when it ends. setAnimation starts anim2 on
     * the web view's next draw.
     */
    void backToCustom(View view) {
        if (view == null) {
            return;
        }
        final ViewHolder vh = (ViewHolder)view.getTag();
        if (vh == null) {
            return;
        }
        final ViewHolder holder = vh;
        Animation anim1 = AnimationUtils.loadAnimation(_activity, R.anim.wp_pseudo_backing_activity);
            anim1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                    holder._webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder._scrollView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // This is null on purpose, don't need it.
                }

            });
        holder._scrollView.startAnimation(anim1);

        Animation anim2 = AnimationUtils.loadAnimation(_activity, R.anim.wp_pseudo_backed_to_activity);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    //Don't care
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder._webView.setTag(WebViewAnimationState.DONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // This is null on purpose, don't need it.
                }
            });
        // The web view animation starts halfway through the scroll view animation. For example, a
        // 400 ms anim1 gives anim2 a 200 ms start offset.
        anim2.setStartOffset(anim1.getDuration() / 2);
        // The tag is set before the animation is attached, so canSwitchToWebView returns false for
        // the whole transition. The end listener on anim2 moves it to DONE.
        holder._webView.setTag(WebViewAnimationState.BECOMING_VISIBLE);
        holder._webView.setAnimation(anim2);

        _activity.didMakeChangeToWebView(holder._webView, false);
    }

    /**
     * BECOMING_INVISIBLE counts as switchable and BECOMING_VISIBLE does not, whatever the current
     * visibility. With DONE or no tag, the answer is simply whether the web view is hidden.
     */
    boolean canSwitchToWebView(View view, WebServer server) {
        if (canManipulateWebView(view, server)) {
            final ViewHolder vh = (ViewHolder)view.getTag();
            WebViewAnimationState state = (WebViewAnimationState) vh._webView.getTag();
            if (state != null) {
                switch (state) {
                    case BECOMING_INVISIBLE:
                        return true;
                    case BECOMING_VISIBLE:
                        return false;
                    default:
                        // Fall through to below
                }
            }
            return vh._webView.getVisibility() != View.VISIBLE;
        }

        return false;
    }

    void goToHome(View view, WebServer server) {
        if (canManipulateWebView(view, server)) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            WebView v = vh._webView;
            // Moving by minus the current index always lands on history entry 0. For example,
            // index 3 gives goBackOrForward(-3).
            int index = v.copyBackForwardList().getCurrentIndex();
            v.goBackOrForward(-index);
            _activity.didMakeChangeToWebView(v, false);
        }
    }

    /**
     * All web view back-navigation helpers require a custom-login server, a ViewHolder tag and a
     * network connection. If the device is offline, they all report nothing to do.
     */
    private boolean canManipulateWebView(View view, WebServer server) {
        return ((view != null && server.isCustomLogin(view.getContext())) &&
                (view.getTag() != null && view.getTag() instanceof ViewHolder) && NetworkUtil.isConnectedToNetwork(_activity));
    }

    public void setAccessibilityFocus(View view, boolean haveFocus) {
        if (view != null) {
            ViewHolder holder = (ViewHolder)view.getTag();
            if (holder != null) {
                if (haveFocus) {
                    // Hiding descendants keeps accessibility services from reading a login page
                    // that does not have focus.
                    holder._vgRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    holder._vgRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        }
    }

    //All widgets on the login page
    class ViewHolder {
        //Scroll view that contains all elements
        ScrollView _scrollView;
        /**
         * This scroll view holds the background image. setView disables it, so the image does not
         * scroll.
         */
        ScrollView _backgroundImageScrollView;
        //Parent element of the username text view
        LinearLayout _usernameRoot;
        //Username field
        TextView _txtUsername;
        //Password field
        TextView _txtPassword;
        //Sign Up button
        Button _signUpButton;
        //Sign Up group
        LinearLayout _signUpGroup;
        //Forgot/Update Password Button
        Button _forgotUsernamePasswordButton;
        //Account Management labels
        TextView _signUpLabel;
        //Login button
        Button _btnLogin;
        //the container of the secondary and tertiary login methods
        LinearLayout _passcodeContainer;
        //the container of the log in with password or username
        LinearLayout _passwordRoot;
        //Button to login with passcode
        Button _passcodeButton;
        //Button to login with fingerprint
        Button _fingerprintButton;
        //Button to login with fingerprint in passcode view
        ImageButton _fingerprintButtonInPasscode;
        //Parent element for passcode
        LinearLayout _passcodeRoot;
        //Secondary login views
        View _secondaryLoginDivider;
        LinearLayout _secondaryLoginBtnGroup;
        //Passcode layout, including pass code edit text and buttons
        RelativeLayout _passcodeLayout;
        //Passcode edit text
        EditText _passcodeEditText;
        //Passcode clear button
        ImageButton _passcodeClearButton;
        //Passcode prompt text view
        TextView _passcodePromptTextView;
        //Passcode stored on device
        String _passcode;
        //Username stored on device
        String _username;
        //Banner image view
        ImageView _bannerImg;
        //Loading view (sits in front of the banner image view when loading)
        View _loadingView;
        //Name of the organization
        TextView _txtName;
        //Image spinner
        ProgressBar _spinnerView;
        //Remember username checkbox
        CheckBox _rememberUsernameCheckbox;
        //Account Mgmt section divider
        View _acctMgmtDivider;
        //Web view for custom implementation
        WebView _webView;
        //Image Url (the image associated with the server, may be outdated with online login image, so we determine this through comparison).
        String _imageUrl;
        //Container for the login items
        ViewGroup _vgItmContainer;
        //Root ViewGroup of the Login Item View
        ViewGroup _vgRoot;
        //ViewGroup that encompasses the login controls
        ViewGroup _vgLoginControls;
        //LoginWebViewClient for this viewholder
        LoginWebViewClient _loginWebViewClient;
        //Organization name
        String _orgName;
        //Org id
        String _orgId;
        //Progress bar that represents indeterminate url loading
        ProgressBar _urlLoading;

        /**
         * This lets code holding only a ViewHolder reach the handler that created it.
         */
        LoginViewHandler getLoginViewHandler() {
            return LoginViewHandler.this;
        }
    }

    //Login view type (for phone only) -- can be in passcode or normal login view.
    public enum LoginViewType {
        PASSWORD, PASSCODE;
    }
}
