package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ValidationUtil;

import java.io.IOException;
import java.util.Set;

/**
 * An activity that allows the patient to sign up for or cancel paperless billing.
 */
public class PaperlessSignupActivity extends TitledMyChartActivity
{
    /**
     * Loaded settings; stays null if the service returns none, and every validation path then
     * returns false.
     */
    private PaperlessBillingSignupSettings _settings;
    private EditText _email;
    private EditText _phone;
    private LinearLayout _emailCheckRow;
    private CheckBox _emailNotify;
    private LinearLayout _textCheckRow;
    private CheckBox _textNotify;
    private CheckBox _terms;
    private TextView _termsTextView;
    private CustomButton _signupButton;
    private View _termsView;
    /**
     * Set once the settings callback runs, even when the settings are null; the base activity
     * reads it through isDataReady.
     */
    private boolean _isDataLoaded;
    private boolean _isDataDisplayed;
    /**
     * Decided once, on load, from the current status. A patient who is already signed up gets the
     * cancel form, and displayData, addListeners and buildXMLBody all branch on this flag.
     */
    private boolean _isPaperlessCancelWorkflow;

    //Loading panel
    private View _loader;
    /**
     * Shares BillingActivity's security points, so makeIntent admits the same patients that can
     * reach billing.
     */
    private static final Set<String> SECURITY_POINTS = BillingActivity.SECURITY_POINTS;

    /**
     * The result code of the Paperless Signup Activity
     */
    public static final int RESULT_CODE_PAPERLESS_SIGNUP = 100;

    @Override
    protected int layoutID()
    {
        return R.layout.wp_bil_paperless_signup;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        //There's nothing to unpack
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj)
    {
        return false;
    }

    @Override
    protected void setupBasicLayout()
    {
        //Setup loading panel
        View root = findViewById(R.id.PaperlessSignUp_Root);
        // Inflating with a root attaches the loading layout to that root and returns the root, so
        // the lookup finds the attached container. Hiding it in displayData uncovers the form.
        _loader = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup) root)
                .findViewById(R.id.Loading_Container);

        setTitle(getString(R.string.wp_paperlessbilling_title));

        _termsView = findViewById(R.id.PaperlessBilling_Terms);

        _email = (EditText) findViewById(R.id.PaperlessSignup_Email);
        _phone = (EditText) findViewById(R.id.PaperlessSignup_PhoneNumber);

        _emailCheckRow = (LinearLayout) findViewById(R.id.PaperlessBilling_EmailNotifyLayout);
        _emailNotify = (CheckBox) findViewById(R.id.PaperlessSignup_EmailNotify);

        _textCheckRow = (LinearLayout) findViewById(R.id.PaperlessBilling_TextNotifyLayout);
        _textNotify = (CheckBox) findViewById(R.id.PaperlessSignup_TextNotify);

        _terms = (CheckBox) findViewById(R.id.PaperlessBilling_TermsAndConditions);
        _termsTextView = (TextView) findViewById(R.id.PaperlessBilling_TermsAndConditionsText);

        _signupButton = (CustomButton) findViewById(R.id.PaperlessSignup_SignupButton);

        //IPE
        IPETheme ipeTheme = ContextProvider.getThemeForCurrentOrganization();

        // Without an organization theme, the background and checkbox colors keep their layout
        // defaults.
        if (ipeTheme != null)
        {
            findViewById(R.id.PaperlessSignUp_Root).setBackgroundColor(
                    ipeTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            int tintColor = ipeTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);

            UiUtil.applyColorToCheckbox(_emailNotify, tintColor);
            UiUtil.applyColorToCheckbox(_textNotify, tintColor);
            UiUtil.applyColorToCheckbox(_terms, tintColor);
        }
    }

    @Override
    protected void doLoad()
    {
        // Fetch the settings
        BillingService.loadPaperlessSignupState(new BillingService.IOnPaperlessSignupSettingsLoadListener()
        {
            @Override
            public void onPaperlessSignupSettingsLoaded(PaperlessBillingSignupSettings settings)
            {
                _settings = settings;

                if(_settings != null)
                {
                    // Any status other than SignedUp, including a null status, leads to the signup
                    // form.
                    _isPaperlessCancelWorkflow = _settings.getPaperlessStatus() == PaperlessStatus.SignedUp;
                }

                _isDataLoaded = true;

                displayData();
            }

            @Override
            public void onPaperlessSignupSettingsNotLoaded(CallInformation error)
            {
                handleFailedTask(error, true);
            }
        });
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return _isDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        return _isDataLoaded;
    }

    @Override
    protected void displayData()
    {
        // Remove the Loader
        _loader.setVisibility(View.GONE);

        // Listeners are attached only after the settings have arrived. That is why the checkbox
        // handlers treat null settings as a guard case, not a normal one.
        addListeners();

        _signupButton.getBackground().clearColorFilter();

        // Make the phone / email sections visible based on what is enabled
        if (_settings != null && !_isPaperlessCancelWorkflow)
        {
            if (_settings.isEmailAllowed())
            {
                findViewById(R.id.PaperlessSignup_EmailSection).setVisibility(View.VISIBLE);
                _email.setText(_settings.getPatientEmail());
            }

            if (_settings.isPhoneAllowed())
            {
                findViewById(R.id.PaperlessSignup_PhoneSection).setVisibility(View.VISIBLE);

                Editable patientPhoneNumberEditable = new SpannableStringBuilder(_settings.getPatientPhone());
                CharSequence formattedPhoneNumber = AndroidApi.formatNumber(patientPhoneNumberEditable);
                _phone.setText(formattedPhoneNumber);
                // Set after the text is filled in, so the phone keypad is used only for edits.
                _phone.setInputType(InputType.TYPE_CLASS_PHONE);

            }

            // The per-channel notification checkboxes appear only when both channels are allowed.
            // With a single channel, buildXMLBody derives the notification flags itself.
            if (_settings.isEmailAllowed() && _settings.isPhoneAllowed())
            {
                _emailCheckRow.setVisibility(View.VISIBLE);
                _textCheckRow.setVisibility(View.VISIBLE);
            }

            _isDataDisplayed = true;

            // The initial button state comes from a silent validation, so no alert pops up on
            // first display.
            enableSignupButton(validateInputs(false));

        }
        else if(_isPaperlessCancelWorkflow)
        {
            _termsTextView.setText(R.string.wp_paperlessbilling_confirmcancelmessage);
            _terms.setVisibility(View.GONE);
            _signupButton.setButtonStyle(this, CustomButton.ButtonStyle.NEGATIVE);
            _signupButton.setText(R.string.wp_paperlessbilling_cancel_button);
            // Cancelling needs no input, so the button is enabled without validation.
            enableSignupButton(true);
        }

        // Make the terms and signup button visible
        _termsView.setVisibility(View.VISIBLE);
        _signupButton.setVisibility(View.VISIBLE);
    }

    private void addListeners()
    {
        // In the cancel workflow, only the button gets a listener. The checkboxes and fields are
        // left unwired.
        if(!_isPaperlessCancelWorkflow)
        {
            // Tapping the row toggles its checkbox
            _emailCheckRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // setChecked fires the checkbox's change listener below, so tapping the row
                    // also re-evaluates the button state.
                    _emailNotify.setChecked(!_emailNotify.isChecked());
                }
            });

            _textCheckRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _textNotify.setChecked(!_textNotify.isChecked());
                }
            });

            _emailNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    //We shouldn't even be in this function if the settings were null so this is just a safe guard
                    if (_settings != null)
                    {
                        // Validation runs silently here, so each toggle only updates the button
                        // and never raises an alert.
                        enableSignupButton(validateInputs(false));
                    }
                    else
                    {
                        _emailNotify.setChecked(false);
                        enableSignupButton(false);
                    }
                }
            });

            _textNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // We shouldn't even be in this function if the settings were null so this is just a safe guard
                    if (_settings != null)
                    {
                        enableSignupButton(validateInputs(false));
                    }
                    else
                    {
                        _textNotify.setChecked(false);
                        enableSignupButton(false);
                    }
                }
            });

            // Tapping the terms view toggles the terms checkbox
            _termsView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _terms.setChecked(!_terms.isChecked());
                }
            });

            _terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // We shouldn't even be in this function if the settings were null so this is just a safe guard
                    if (_settings != null)
                    {
                        enableSignupButton(validateInputs(false));
                    }
                    else
                    {
                        _terms.setChecked(false);
                        enableSignupButton(false);
                    }
                }
            });

            // Listen to the signup button
            _signupButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With alerts on, validation may show an alert or the terms dialog. That
                    // dialog's positive button submits on its own, so this branch submits only
                    // when everything already passes.
                    if (validateInputs(true))
                    {
                        updatePaperlessStatus();
                    }
                    else
                    {
                        // Disable the signup button
                        enableSignupButton(false);
                    }
                }
            });

            if (_settings != null && _settings.isPhoneAllowed())
            {
                // The phone number needs to display error feedback upon error
                // We also need to hide error feedback when user starts to make corrections
                _phone.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        // No implementation
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // No implementation
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                        // Clears the error as soon as the field holds any text; the field is
                        // checked again when it loses focus.
                        if (editable.length() > 0)
                        {
                            _phone.setError(null);
                        }
                    }
                });

                _phone.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        // Re-evaluates the button only when the field loses focus, not on every
                        // keystroke.
                        if (!hasFocus)
                        {
                            enableSignupButton(validateInputs(false));
                        }
                    }
                });
            }

            if (_settings != null && _settings.isEmailAllowed())
            {
                // The email ID needs to display error feedback upon error
                // We also need to hide error feedback when user starts to make corrections
                _email.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        // No implementation
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // No implementation
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                        if (editable.length() > 0)
                        {
                            _email.setError(null);
                        }
                    }
                });

                _email.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        // A non-empty email is checked as optional, so a malformed address gets an
                        // inline error. A blank one is left to validateInputs.
                        if (!hasFocus && _email.getText().length() > 0)
                        {
                            validateEmail(false, false);
                            enableSignupButton(validateInputs(false));
                        }
                        else if (!hasFocus)
                        {
                            enableSignupButton(validateInputs(false));
                        }
                    }
                });
            }
        }
        else
        {
            // Listen to the cancel button
            _signupButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updatePaperlessStatus();
                }
            });
        }
    }

    /**
     * Enables/Disables signup button
     * @param shouldEnable - A Boolean; the signup button will be enabled if true, and disabled if false.
     */
    private void enableSignupButton(boolean shouldEnable)
    {
        _signupButton.setPseudoEnabled(shouldEnable);
    }

    private void updatePaperlessStatus()
    {
        try
        {
            // Any exception while building or sending the request is caught below and reported
            // with false instead of the true used for service failures.
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2012_Service);
            serializer.startDocument();
            serializer.startTag("UpdatePaperlessStatusRequest");

            buildXMLBody(serializer);

            serializer.endTag("UpdatePaperlessStatusRequest");
            serializer.endDocument();
            BillingService.updatePaperlessStatus(serializer.toString(), new BillingService.IOnPaperlessStatusUpdateListener()
            {
                @Override
                public void onPaperlessStatusUpdated(UpdatePaperlessStatusResponse response)
                {
                    // Result code 2: invalid phone number
                    if (response.getResultCode() == 2)
                    {
                        displayOkAlert(R.string.wp_paperlessbilling_alert_invalidphonenumber);
                    }
                    else
                    {
                        // Every result code other than 2 is handled as a success.
                        Intent intent = new Intent();
                        intent.putExtra("PaperlessUpdateSuccess", true);
                        intent.putExtra("PaperlessStatus", response.getNewStatus().getID());
                        // Callers recognise the outcome by RESULT_CODE_PAPERLESS_SIGNUP (100), not
                        // by RESULT_OK; the extras carry the success flag and the new status ID.
                        setResult(RESULT_CODE_PAPERLESS_SIGNUP, intent);
                        // Invalidates the current patient's alerts, since they may refer to the
                        // paperless status that just changed.
                        AlertsManager.getInstance().invalidateAlertsForPatient(PaperlessSignupActivity.this, Session.getCurrentPatient());
                        displayToastMessage(response.getNewStatus());
                        finish();
                    }
                }

                @Override
                public void onPaperlessStatusUpdateFailed(CallInformation error)
                {
                    handleFailedTask(error, true);
                }
            });
        }
        catch (Exception e)
        {
            CallInformation callInformation = new CallInformation();
            callInformation.setException(e);

            handleFailedTask(callInformation, false);
        }
    }

    /**
     * Builds the XML body for the UpdatePaperlessStatusRequest
     * @param serializer - A CustomXmlSerializer used for creating the call XML
     */
    private void buildXMLBody(CustomXmlSerializer serializer) throws IOException
    {
        // The signup request sends NewStatus "1" with contact details and notification flags. The
        // cancel request sends only NewStatus "2".
        if (!_isPaperlessCancelWorkflow)
        {
            boolean signUpForEmailTickler;
            boolean signUpForSmsTickler;

            // A channel that is not allowed is sent as an empty string, not left out.
            String email = "";
            if (_settings != null && _settings.isEmailAllowed())
            {
                email = _email.getText().toString();
            }

            String phone = "";
            if (_settings != null && _settings.isPhoneAllowed())
            {
                phone = _phone.getText().toString();
            }

            boolean ticklerSignupRequired = _settings != null && _settings.isTicklerSignUpRequired();
            if (ticklerSignupRequired)
            {
                // Tickler signup required with both channels: the patient's checkbox choices are
                // sent as they stand.
                if (_settings.isEmailAllowed() && _settings.isPhoneAllowed())
                {
                    signUpForEmailTickler = _emailNotify.isChecked();
                    signUpForSmsTickler = _textNotify.isChecked();
                }
                else if (!_settings.isEmailAllowed())
                {
                    // Email not allowed: SMS follows the phone setting, so with neither channel
                    // allowed both flags are false.
                    signUpForEmailTickler = false;
                    signUpForSmsTickler = _settings.isPhoneAllowed();
                }
                else
                {
                    // Only email allowed: email notification is forced on, whatever is in the
                    // field.
                    signUpForEmailTickler = true;
                    signUpForSmsTickler = false;
                }
            }
            else if (_settings != null && _settings.isEmailAllowed() && _settings.isPhoneAllowed())
            {
                // Tickler not required but both channels allowed: the checkboxes decide.
                signUpForEmailTickler = _emailNotify.isChecked();
                signUpForSmsTickler = _textNotify.isChecked();
            }
            else
            {
                // An entered email takes precedence over the phone number
                signUpForEmailTickler = email.length() > 0;
                signUpForSmsTickler = email.length() <= 0 && phone.length() > 0;
            }

            serializer.writeTag("NewStatus", "1");
            serializer.writeTag("PatientEmail", email);
            serializer.writeTag("PatientPhone", phone);
            serializer.writeTag("SignUpForEmailTickler", Boolean.toString(signUpForEmailTickler));
            serializer.writeTag("SignUpForSmsTickler", Boolean.toString(signUpForSmsTickler));
        }
        else
        {
            serializer.writeTag("NewStatus", "2");
        }
    }

    /**
     * Validates input for Paperless Signup form
     *
     * @param shouldShowAlert whether error messages should be displayed when fields are invalid
     * @return True if all input is valid
     */
    private boolean validateInputs(boolean shouldShowAlert)
    {
        // No settings means nothing can be submitted; the button stays disabled and no alert is
        // shown.
        if (_settings == null)
        {
            return false;
        }

        if (_settings.isTicklerSignUpRequired())
        {
            // Non-zero phone/email must be entered if either email or text checkboxes are checked
            if (_settings.isEmailAllowed() && _settings.isPhoneAllowed())
            {
                int emailLength = _email.getText().length();
                int phoneLength = _phone.getText().length();

                // Checked before the checkboxes, so a form with both fields empty reports the
                // missing contact rather than the missing preference.
                if (emailLength <= 0 && phoneLength <= 0)
                {
                    if (shouldShowAlert)
                    {
                        displayOkAlert(R.string.wp_paperlessbilling_alert_noemailorphone);
                    }
                    return false;
                }

                boolean emailCheckChecked = _emailNotify.isChecked();
                boolean textCheckChecked = _textNotify.isChecked();

                // One notification option must be enabled
                if (!emailCheckChecked && !textCheckChecked)
                {
                    if (shouldShowAlert)
                    {
                        displayOkAlert(R.string.wp_paperlessbilling_notificationpreference);
                    }
                    return false;
                }

                // Email must also be valid if it's non-zero length or the associated checkbox is checked
                if ((emailCheckChecked || emailLength > 0) && !validateEmail(true, shouldShowAlert))
                {
                    return false;
                }

                // Phone must also be a valid length if the associated checkbox is checked
                if (textCheckChecked && phoneLength <= 0)
                {
                    // A checked text box with an empty phone fails without any alert, even when
                    // alerts are requested.
                    return false;
                }
            }
            // Else, if tickler signup is required and email is allowed, the email must be entered and valid.
            else if (_settings.isEmailAllowed() && !validateEmail(true, shouldShowAlert))
            {
                return false;
            }
        }
        // Else if tickler signup is not required, an entered email must be valid, a phone number must be entered if allowed and the terms accepted.
        else
        {
            // Parsed as (allowed && non-empty) ? validate : true, so an empty or disallowed email
            // counts as valid. This branch returns directly, so the terms dialog below is never
            // offered here.
            boolean isEmailValid = _settings.isEmailAllowed() && _email.getText().length() > 0 ? validateEmail(true, shouldShowAlert) : true;
            boolean isPhoneEntered = !_settings.isPhoneAllowed() || _phone.getText().length() > 0;
            return isEmailValid && isPhoneEntered && _terms.isChecked();
        }

        // User must agree to terms
        // This is only for controlling the button state
        if (!_terms.isChecked() && !shouldShowAlert)
        {
            return false;
        }

        // With alerts on, the dialog stands in for the checkbox: its positive button submits even
        // though the box stays unchecked. Returning false keeps the tap handler from also
        // submitting.
        if (!_terms.isChecked())
        {
            if (shouldShowAlert)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.wp_paperlessbilling_signup_button));
                builder.setMessage(getString(R.string.wp_paperlessbilling_signupterms));
                // Not cancelable, so the patient must pick one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.wp_paperlessbilling_signupbuttontitle), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        updatePaperlessStatus();
                    }
                });
                builder.setNegativeButton(getString(R.string.wp_paperlessbilling_cancelbuttontitle), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            }

            return false;
        }

        return true;
    }

    /**
     * Performs validation on the email field
     * @param isRequired determines whether the field should be allowed to be blank
     * @param shouldShowAlert whether error messages should be displayed when fields are invalid
     * @return true if email is valid (not blank or not blank and valid email)
     */
    private boolean validateEmail(boolean isRequired, boolean shouldShowAlert)
    {
        String email = _email.getText().toString();
        if (email.length() > 0)
        {
            if (!ValidationUtil.validateEmail(email))
            {
                _email.setError(getString(R.string.wp_paperlessbilling_alert_invalidemail));
                return false;
            }

        }
        else if (isRequired)
        {
            if (shouldShowAlert)
            {
                displayOkAlert(R.string.wp_paperlessbilling_alert_invalidemail);
            }
            return false;
        }

        return true;
    }

    /**
     * Displays a toast with a signup or cancel message determined by the supplied PaperlessStatus
     */
    private void displayToastMessage(PaperlessStatus newStatus)
    {
        // Statuses other than SignedUp and Declined show no toast.
        if (newStatus == PaperlessStatus.SignedUp)
        {
            Toast.makeText(this, getString(R.string.wp_billing_paperlesssignupsuccessmessage), Toast.LENGTH_LONG).show();
        }
        else if (newStatus == PaperlessStatus.Declined)
        {
            Toast.makeText(this, getString(R.string.wp_billing_paperlesssignupcancelmessage), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates an intent that will launch the paperless signup screen for the patient of the given Alert
     *
     * @param context The context to launch paperless signup activity from
     * @param alert   The Alert object that is the source of this
     * @return The intent for the paperless signup activity if the security point exists. Otherwise, null.
     */
    public static Intent makeIntent(Context context, Alert alert)
    {
        // Returns null when none of the security points is enabled for the alert's patient, so
        // callers must check for null before starting it.
        if (Session.areAnyOfFeaturesEnabled(SECURITY_POINTS, alert.getPatientIndex()))
        {
            return new Intent(context, PaperlessSignupActivity.class);
        }
        return null;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState)
    {
        //There's nothing to pack
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }
}
