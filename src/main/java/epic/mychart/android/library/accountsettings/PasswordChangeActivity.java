/*
 * Lets a signed-in user choose a new password in one of two modes, set by a PasswordChangeType
 * intent extra. Expiry mode hides the old-password section and asks only for the new password and
 * its confirmation. Reset mode asks for the old password too. A keyboard action or the submit
 * button calls sendRequest, which validates on the client, shows the loading view and calls
 * PasswordService with this activity as the callback. Every callback hides the loading view. A
 * success status in expiry mode goes on to load patient accesses and broadcasts
 * "passwordChangeFinished". In reset mode it invalidates alerts and closes. An error status shows
 * a dialog.
 */
package epic.mychart.android.library.accountsettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

public class PasswordChangeActivity extends MyChartActivity
        implements PasswordService.IPasswordExpiryCallback, PasswordService.IPasswordResetCallback {
    /**
     * Intent extra key for the Serializable PasswordChangeType. makePasswordChangeIntent,
     * updatePasswordChangeIntent and onCreate must all use this same key.
     */
    private static final String EXTRAS_PASSWORDCHANGETYPE = "PASSWORDCHANGETYPE";

    /**
     * Read once in onCreate. The title switch, the validation branches and the choice of service
     * call in sendRequest all depend on it.
     */
    private PasswordChangeType _type;

    /**
     * Progress overlay made visible by sendRequest just before a service call and hidden again in
     * each of the four service callbacks.
     */
    private View _loadingView;
    private ScrollView _rootView;
    private LinearLayout _oldPasswordLayout;
    private TextView _subtitle;
    private TextView _oldPasswordHeader;
    private TextView _newPasswordHeader;
    private TextView _confirmPasswordHeader;
    private EditText _oldPasswordEditText;
    private EditText _newPasswordEditText;
    private EditText _confirmPasswordEditText;
    private Button _submitButton;

    /**
     * Builds an explicit intent for this activity that carries the mode. For example, passing
     * PasswordReset opens the three-field form that posts to the reset endpoint.
     */
    public static Intent makePasswordChangeIntent(Context context, PasswordChangeType type) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        intent.putExtra(EXTRAS_PASSWORDCHANGETYPE, type);
        return intent;
    }

    /**
     * Writes the mode into an intent the caller already has, replacing any earlier value stored
     * under the same key.
     */
    public static void updatePasswordChangeIntent(Intent intent, PasswordChangeType type) {
        intent.putExtra(EXTRAS_PASSWORDCHANGETYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSerializableExtra returns null when the extra was never put, so the mode depends
        // entirely on the launching intent.
        Intent intent = getIntent();
        if (intent != null) {
            _type = (PasswordChangeType)intent.getSerializableExtra(EXTRAS_PASSWORDCHANGETYPE);
        }

        setContentView(R.layout.wp_act_password_change_activity);
    }

    @Override
    protected void setupBasicLayout() {
        _loadingView = findViewById(R.id.password_loading);
        _rootView = (ScrollView)findViewById(R.id.wp_password_change_root_view);
        _oldPasswordLayout = (LinearLayout)findViewById(R.id.wp_old_password_section);
        _subtitle = (TextView)findViewById(R.id.wp_password_change_password_subtitle);
        _oldPasswordHeader = (TextView)findViewById(R.id.wp_old_password_header);
        _newPasswordHeader = (TextView)findViewById(R.id.wp_new_password_header);
        _confirmPasswordHeader = (TextView)findViewById(R.id.wp_confirm_password_header);
        _oldPasswordEditText = (EditText)findViewById(R.id.wp_old_password_edittext);
        _newPasswordEditText = (EditText)findViewById(R.id.wp_new_password_edittext);
        _confirmPasswordEditText = (EditText)findViewById(R.id.wp_confirm_password_edittext);
        _submitButton = (Button)findViewById(R.id.wp_password_change_submit_button);

        // When the organization has no theme, the root view keeps its layout background.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Expiry hides the old-password section, and neither validation nor the expiry request
        // reads that field. Unknown sets no title and leaves all three fields visible.
        switch (_type) {
            case PasswordExpiry: {
                setTitle(CustomStrings.get(this, CustomStrings.StringType.ExpiredPasswordTitle));
                _oldPasswordLayout.setVisibility(View.GONE);
                break;
            }

            case PasswordReset: {
                setTitle(CustomStrings.get(this, CustomStrings.StringType.PasswordResetTitle));
                break;
            }

            case Unknown: //To fall through to default
            default:
                break;
        }

        _subtitle.setText(CustomStrings.get(this, CustomStrings.StringType.PasswordRequirements));

        //Handles soft keyboard "Send" button being pressed
        _confirmPasswordEditText.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button),
                KeyEvent.KEYCODE_ENTER);
        // keyEvent is null when the soft keyboard's action button fires the listener, so that path
        // always sends. A hardware Enter sends only on ACTION_DOWN, so the matching key-up does
        // not send a second request. Returning true consumes the event.
        _confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (keyEvent == null || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN)){
                    sendRequest();
                    return true;
                }

                return false;
            }
        });

        /*
         * Listen to when the user change values in EditText views to reset the background color
         * indicating it shows a warning
         */
        _confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Any edit to the confirm field clears the warning background that
            // validateEnteredPassword applies on a mismatch. The reset colour is plain white, not
            // the theme's background colour.
            @Override
            public void afterTextChanged(Editable editable) {
                // Reset the color
                _confirmPasswordEditText.setBackgroundColor(AndroidApi.getColor(PasswordChangeActivity.this, R.color.wp_White));
            }
        });

        _submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only checks that the confirm field is not blank before sending. The
                // keyboard path skips this check and relies on validateEnteredPassword alone.
                if (!StringUtils.isNullOrWhiteSpace(_confirmPasswordEditText.getText())) {
                    sendRequest();
                } else {
                    Toast.makeText(PasswordChangeActivity.this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        IdleTimer.startTimer();
    }

    /**
     * Nothing is sent unless validation passes. The expiry mode sends only the new password, and
     * the reset mode sends the old and new passwords. In Unknown mode validation can pass, but
     * neither branch runs, so no request is made and the loading view stays hidden.
     */
    private void sendRequest() {
        // Do validation on fields
        boolean allValid = validateEnteredPassword();

        if(allValid) {
            if (_type == PasswordChangeType.PasswordExpiry) {
                _loadingView.setVisibility(View.VISIBLE);
                PasswordService.SetNewPassword(_newPasswordEditText.getText().toString(), this);
            }
            else if (_type == PasswordChangeType.PasswordReset) {
                _loadingView.setVisibility(View.VISIBLE);
                PasswordService.ResetExpiredPassword(_oldPasswordEditText.getText().toString(),
                        _newPasswordEditText.getText().toString(), this);
            }
        }
    }

    /*
     * This method validates the information that the user entered to test if it is correct.  This
     * validation only verifies strings client side for the rules seen below.  This does not test
     * for password complexity rules.
     */
    private boolean validateEnteredPassword() {
        // The two passwords must match
        if(!_newPasswordEditText.getText().toString().equals(_confirmPasswordEditText.getText().toString())) {
            // The mismatch check runs first in every mode. For example, new "abc" with confirm
            // "abd" shows this toast and the themed warning background even when other fields are
            // blank.
            Toast.makeText(this, getString(R.string.wp_settings_password_confirm_not_same), Toast.LENGTH_SHORT).show();
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                _confirmPasswordEditText.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            }
            return false;
        }

        // The match check has already passed at this point, so new and confirm hold the same text
        // and one blank field means both are blank. Whitespace-only input such as "   " counts as
        // blank.
        if (_type == PasswordChangeType.PasswordExpiry){
            // Ensure both fields aren't empty
            if(StringUtils.isNullOrWhiteSpace(_newPasswordEditText.getText().toString()) ||
                    StringUtils.isNullOrWhiteSpace(_confirmPasswordEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else if (_type == PasswordChangeType.PasswordReset) {
            // All fields must be filled out
            if(StringUtils.isNullOrWhiteSpace(_oldPasswordEditText.getText().toString()) ||
                    StringUtils.isNullOrWhiteSpace(_newPasswordEditText.getText().toString()) ||
                    StringUtils.isNullOrWhiteSpace(_confirmPasswordEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The old and the new password must not match
            if(_oldPasswordEditText.getText().toString().equals(_newPasswordEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Unknown mode reaches this line after only the match check.
        return true;
    }

    /**
     * A transport-level success means only that the server answered. The password status inside
     * the response still decides the outcome, in onRequestSucceeded.
     */
    @Override
    public void onSetNewPasswordRequestSuccess(PasswordResetResponse response) {
        _loadingView.setVisibility(View.GONE);
        onRequestSucceeded(response);
    }

    @Override
    public void onSetNewPasswordRequestFailed(CallInformation ci) {
        _loadingView.setVisibility(View.GONE);
        handleFailedTask(ci, true);
    }

    @Override
    public void onResetPasswordRequestSuccess(PasswordResetResponse response) {
        _loadingView.setVisibility(View.GONE);
        onRequestSucceeded(response);
    }

    @Override
    public void onResetPasswordRequestFailed(CallInformation ci) {
        _loadingView.setVisibility(View.GONE);
        handleFailedTask(ci, true);
    }

    /*
     * This method handles the password reset response based on the status.  The user is given
     * feedback on whether their password was reset successfully or not and what he or she can do
     * to fix the issue.
     */
    private void onRequestSucceeded(final PasswordResetResponse response) {
        // Each status maps to one message string, and only PasswordStatusSuccess sets success to
        // true.
        boolean success;
        String message;
        switch(response.getPasswordStatus()) {
            case PasswordStatusSuccess:
                // The new-password field still holds the text the server just accepted. That text
                // is used to refresh the secondary auth token, which happens only if the device's
                // stored login settings qualify in PasswordService.
                success = true;
                message = getString(R.string.wp_settings_password_change_success_message);
                //resetting password, refresh the secondary auth token with the new password
                PasswordService.updateSecondaryAuthToken(this, Session.getUsername(), _newPasswordEditText.getText().toString());
                break;
            case PasswordStatusErrorIncorrectOld:
                success = false;
                message = getString(R.string.wp_settings_password_error_incorrect_old);
                break;
            case PasswordStatusErrorIncorrectLength:
                success = false;
                // The server's limits are written into the message. For example, min 8 and max 20
                // become the arguments "8" and "20".
                message = getString(R.string.wp_settings_password_error_length,
                                    String.valueOf(response.getMinPasswordLength()),
                                    String.valueOf(response.getMaxPasswordLength()));
                break;
            case PasswordStatusErrorAlphanumeric:
                success = false;
                message = getString(R.string.wp_settings_password_error_alphanumeric);
                break;
            case PasswordStatusErrorCase:
                success = false;
                message = getString(R.string.wp_settings_password_error_case);
                break;
            case PasswordStatusErrorSpecialCharacters:
                success = false;
                message = getString(R.string.wp_settings_password_error_special_character);
                break;
            case PasswordStatusErrorID:
                success = false;
                message = getString(R.string.wp_settings_password_error_id);
                break;
            case PasswordStatusTooManyAttempts:
                success = false;
                message = getString(R.string.wp_settings_password_error_too_many_attempts);
                break;
            case PasswordStatusExpired:
                success = false;
                message = getString(R.string.wp_settings_password_expired);
                break;
            case PasswordStatusErrorReusedTooSoon:
                success = false;
                message = getString(R.string.wp_settings_password_reused_too_soon);
                break;
            // PasswordStatusUnknown and any status not listed here share the generic error
            // message.
            case PasswordStatusUnknown: //To fall through to default
            default:
                success = false;
                message = getString(R.string.wp_settings_password_error_unknown);
                break;
        }

        if (success) {
            //If the response was a success, then we need to transition
            //to the correct spot in the authentication workflow.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            // Expiry mode does not finish here. It waits for patient accesses to load, and
            // onPasswordChangeWorkflowFinished closes the screen. Any other mode invalidates
            // alerts for all patients and closes at once.
            if (_type == PasswordChangeType.PasswordExpiry) {
                continueLoginWorkflow();
            }
            else {
                AlertsManager.getInstance().invalidateAlertsForAllPatients(this);
                finish();
            }
        }
        else {
            //If the password reset failed for some reason, display
            //an error message to the user and let them try again.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // Touches outside the dialog do not dismiss it, so the user has to press OK. The OK
            // button has a null listener and only dismisses the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.wp_settings_password_error_title));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), (DialogInterface.OnClickListener) null);
            // Dismissing the dialog logs out only for PasswordStatusTooManyAttempts. Every other
            // error leaves the form open so the user can try again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(response.getPasswordStatus() == PasswordResetResponse.PasswordStatus.PasswordStatusTooManyAttempts) {
                        performLogout();
                    }
                }
            });
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Continues the login workflow by attempting to retrieve a list of accessible patients.
     */
    public void continueLoginWorkflow() {
        // Both outcomes end in onPasswordChangeWorkflowFinished. The failure path first resets the
        // locale on this activity's resources.
        AuthenticationService.getPatientAccesses(new AuthenticationService.IOnGetPatientsListener() {
            @Override
            public void onSucceeded() {
                onPasswordChangeWorkflowFinished(true, null);
            }

            @Override
            public void onFailed(AuthenticationService.LoginResult errorResult) {
                LocaleUtil.reset(getResources());
                onPasswordChangeWorkflowFinished(false, errorResult);
            }
        });
    }

    /**
     * Called when the password expiry workflow is complete. Broadcasts a "passwordChangeFinished"
     * intent with a "passwordChangeWorkflowComplete" field telling whether the workflow was
     * successful. On failure the intent is built from the login result.
     * @param isSuccess Whether the password expiry workflow was successful.
     * @param errorResult The error encountered, if any.
     */
    private void onPasswordChangeWorkflowFinished(boolean isSuccess, AuthenticationService.LoginResult errorResult) {
        // On success a bare intent is sent. On failure the intent starts from
        // createLoginResultIntent, so receivers also get the login error. Both intents then get
        // the same action and the boolean extra.
        Intent finishedIntent;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        if (isSuccess) {
            finishedIntent = new Intent();
        }
        else {
            finishedIntent = AuthenticationService.createLoginResultIntent(errorResult);
        }

        finishedIntent.setAction("passwordChangeFinished");
        finishedIntent.putExtra("passwordChangeWorkflowComplete", isSuccess);
        // The broadcast is sent before the activity result is set and before finishing, so
        // listeners learn the outcome even if nothing reads the activity result.
        broadcastManager.sendBroadcast(finishedIntent);

        dismissDialog();

        // Success returns the result code 10000 and failure returns RESULT_CANCELED. Both carry
        // the broadcast intent as result data.
        if(isSuccess) {
            setResult(10000, finishedIntent);
        }
        else {
            setResult(RESULT_CANCELED, finishedIntent);
        }

        finish();
    }

    private void performLogout() {
        GenericUtil.doLogoutSequence(this, false, false);
    }

    /**
     * The base-class data hooks are no-ops. Nothing is loaded, nothing is packed across
     * configuration changes or into saved state, and both readiness checks report false.
     */
    @Override
    protected void displayData() {
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() { }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfigurationInstanceObject) {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) { }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * loadAndDisplayData is skipped once the activity is finishing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!isFinishing()) {
            loadAndDisplayData();
        }
    }

    /**
     * The logout menu is inflated only when branding enables it and the item is not already
     * present, so a repeated call does not add a second logout item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu.findItem(R.id.myc_postloginmenu_logout) == null && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_post_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * After logging out, the item is still passed to super, so the base class can handle it as
     * well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle logging out
        if(item.getItemId() == R.id.myc_postloginmenu_logout) {
            performLogout();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Integer codes 0 to 2 map to the modes. getEnum returns Unknown for any unlisted code, so 5
     * gives Unknown. The intent carries the enum itself as a Serializable, not its code.
     */
    public enum PasswordChangeType {
        Unknown(0),
        PasswordExpiry(1),
        PasswordReset(2);

        private final int _value;

        PasswordChangeType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        public static PasswordChangeType getEnum(int value) {
            for(PasswordChangeType type : values()) {
                if(type.getValue() == value) {
                    return type;
                }
            }

            return Unknown;
        }
    }
}
