/*
 * Lets the user edit the email address and phone number used for notifications, then saves them
 * through DeviceService. onCreate reads the starting values from the launch intent, and
 * setupBasicLayout uses them to prefill the fields and wire the save button. A successful save
 * invalidates cached alerts for the first session patient. The activity then finishes with a
 * result intent that carries either the saved values or a flag naming which contact verification
 * the caller should start. Back navigation compares the fields with the starting values and asks
 * whether to save or discard; choosing save re-runs the same click handler.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.UpdateNotificationPreferencesAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ValidationUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class NotificationPreferencesActivity extends TitledMyChartActivity {

    /**
     * The edit fields and button are looked up in setupBasicLayout and are null until it has run.
     */
    private EditText _emailEditText;
    private EditText _phoneEditText;
    private Button _saveButton;
    /**
     * Values received at launch. They prefill the fields and are the baseline for the
     * unsaved-changes check in onBackPressed; they stay null when the intent supplies nothing.
     */
    private String _originalEmail;
    private String _originalPhone;

    /**
     * The same keys name incoming query parameters (matched case-insensitively), incoming string
     * extras and the extras of the result intent.
     */
    static final String EMAIL_INTENT_KEY = "email";
    static final String PHONE_INTENT_KEY = "phone";
    /**
     * Boolean extras on the result intent. Only one is set per save, chosen by which of email and
     * phone the server reported as validly updated.
     */
    static final String LAUNCH_MOBILE_VERIFICATION = "launch_mobile_verification";
    static final String LAUNCH_EMAIL_VERIFICATION = "launch_email_verification";
    static final String LAUNCH_CONTACT_VERIFICATION = "launch_contact_verification";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Check for query parameters. They take precedence over values supplied explicitly as strings.
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParameters != null) {
                for (Parameter parameter : queryParameters) {
                    if (EMAIL_INTENT_KEY.equalsIgnoreCase(parameter.getName())) {
                        _originalEmail = parameter.getValue();
                    }
                    if (PHONE_INTENT_KEY.equalsIgnoreCase(parameter.getName())) {
                        _originalPhone = parameter.getValue();
                    }
                }
            }

            // If the query parameters didn't specify any values for email address or phone number, look for explicit
            // string values.
            if (StringUtil.isNullOrEmpty(_originalEmail)) {
                _originalEmail = intent.getStringExtra(EMAIL_INTENT_KEY);
            }

            if (StringUtil.isNullOrEmpty(_originalPhone)) {
                _originalPhone = intent.getStringExtra(PHONE_INTENT_KEY);
            }
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_act_notification_preferences_update;
    }

    /**
     * These hooks store and restore nothing, so the starting values come only from the launch
     * intent each time onCreate runs.
     */
    @Override
    protected void unpackInstanceState(Bundle instanceState) {}

    @Override
    protected void packInstanceState(Bundle outState) {}

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObjects) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(getString(R.string.wp_notificationpreferences_title));

        // get the root
        View root = findViewById(R.id.wp_notification_update_root);
        // set the xml field variables
        _emailEditText = (EditText) findViewById(R.id.wp_email_edittext);
        _phoneEditText = (EditText) findViewById(R.id.wp_phone_edittext);
        _saveButton = (Button) findViewById(R.id.wp_notification_savebutton);
        // get the theme
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        // set the background color if the theme exists
        if (root != null && currentTheme != null) {
            root.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Fill in our address and phone number fields with hints and with text if we have any.
        if (StringUtil.isNullOrEmpty(_originalEmail)) {
            _emailEditText.setHint(R.string.wp_notificationpreferences_email);
        } else {
            _emailEditText.setHint(_originalEmail);
            _emailEditText.setText(_originalEmail);
        }

        if (StringUtil.isNullOrEmpty(_originalPhone)) {
            _phoneEditText.setHint(R.string.wp_notificationpreferences_phone);
        } else {
            _phoneEditText.setHint(_originalPhone);
            _phoneEditText.setText(_originalPhone);
        }

        _saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // prevent multiple click handling while waiting for the async call to finish
                _saveButton.setEnabled(false);

                // Trimmed text is both validated and sent. An empty email skips validation and is
                // sent as is.
                final String email = StringUtil.trimmedString(_emailEditText.getText().toString());

                // Only the email is checked on the device. The phone is sent unchecked, and an
                // invalid phone comes back through onFailPreferencesSave with isErrorInResult
                // false.
                if (!StringUtil.isNullOrEmpty(email) && !ValidationUtil.validateEmail(email)) {
                    DialogUtil.showOkDialog(
                            NotificationPreferencesActivity.this,
                            getString(R.string.wp_generic_alert_title),
                            getString(R.string.wp_notificationpreferences_alert_validemail)
                    );
                    _saveButton.setEnabled(true);
                    return;
                }

                final String phone = StringUtil.trimmedString(_phoneEditText.getText().toString());

                DeviceService.saveNotificationPreferences(email, phone, new DeviceService.INotificationPreferencesSave() {
                    @Override
                    public void onPreferencesSave(final boolean isValidEmailUpdated, final boolean isValidPhoneUpdated, final boolean verificationWasInitiated) {
                        AlertsManager alertsManager = AlertsManager.getInstance();
                        // Every success path runs this before any dialog or finish, so cached
                        // alerts for the patient at session index 0 are refreshed whichever way
                        // the user leaves.
                        alertsManager.invalidateAlertsForPatient(NotificationPreferencesActivity.this, Session.getPatientAtIndex(0));
                        final Intent intent = new Intent();
                        // The verification prompt appears only when the server supports contact
                        // verification and the save did not already start verification. For
                        // example, email updated and phone not gives the email message and
                        // LAUNCH_EMAIL_VERIFICATION. If neither was updated, message stays null
                        // and the plain result below is returned.
                        if (BaseFeatureType.CONTACT_VERIFICATION.isServerSupported() && !verificationWasInitiated) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NotificationPreferencesActivity.this);
                            String message = null;
                            if (isValidEmailUpdated && isValidPhoneUpdated) {
                                message = getString(R.string.wp_contact_verification_popup_both);
                                intent.putExtra(LAUNCH_CONTACT_VERIFICATION, true);
                            } else if (isValidEmailUpdated) {
                                message = getString(R.string.wp_contact_verification_popup_email);
                                intent.putExtra(LAUNCH_EMAIL_VERIFICATION, true);
                            } else if (isValidPhoneUpdated) {
                                message = getString(R.string.wp_contact_verification_popup_mobile);
                                intent.putExtra(LAUNCH_MOBILE_VERIFICATION, true);
                            }
                            // No launch flag was set on this path, so the caller receives only the
                            // email and phone values.
                            if (StringUtil.isNullOrEmpty(message)) {
                                intent.putExtra(EMAIL_INTENT_KEY, email);
                                intent.putExtra(PHONE_INTENT_KEY, phone);
                                setResult(RESULT_OK, intent);
                                finish();
                                return;
                            }
                            // Verify returns RESULT_OK with only the launch flag and no email or
                            // phone extras. Later finishes without calling setResult. Dismissing
                            // the dialog any other way keeps the screen open.
                            builder.setMessage(message)
                                    .setPositiveButton(getString(R.string.wp_contact_verification_verify_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            WebSessionManager.getSessionPatientContext();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.wp_contact_verification_later_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            NotificationPreferencesActivity.this.finish();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Stay on this screen and allow saving again.
                                            _saveButton.setEnabled(true);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return;
                        } else {
                            intent.putExtra(EMAIL_INTENT_KEY, email);
                            intent.putExtra(PHONE_INTENT_KEY, phone);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailPreferencesSave(boolean isErrorInResult) {
                        if (isErrorInResult) {
                            DialogUtil.showOkDialog(NotificationPreferencesActivity.this,
                                    getString(R.string.wp_notificationpreferences_failed_to_save));
                        } else {
                        DialogUtil.showOkDialog(
                                NotificationPreferencesActivity.this,
                                getString(R.string.wp_generic_alert_title),
                                getString(R.string.wp_notificationpreferences_alert_validphone)
                        );
                        }
                        _saveButton.setEnabled(true);
                    }

                    @Override
                    public void onServerError(CallInformation callInformation) { // on request to save failed, enable the save button and notify the user
                        DialogUtil.showOkDialog(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                        _saveButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * The screen has no loading step: these hooks report no data, no patient context and no
     * profile image, and doLoad and displayData do nothing.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean hasPatientContext() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void doLoad() {}

    @Override
    protected void displayData() {}

    @Override
    protected boolean hasProfileImage() {
        return false;
    }

    @Override
    public void onBackPressed() {
        String email = _emailEditText.getText().toString();
        String phone = _phoneEditText.getText().toString();

        // A field counts as unchanged if it still matches its original value, or is still empty when there was none.
        boolean hasNotChangedEmail;
        // With no original value, only an empty field counts as unchanged.
        if (_originalEmail == null) {
            hasNotChangedEmail = email.isEmpty();
        } else {
            hasNotChangedEmail = StringUtil.equalIgnoreCase(_originalEmail, email);
        }

        boolean hasNotChangedPhone;
        if (_originalPhone == null) {
            hasNotChangedPhone = phone.isEmpty();
        } else {
            hasNotChangedPhone = StringUtil.equalIgnoreCase(_originalPhone, phone);
        }

        if (hasNotChangedEmail && hasNotChangedPhone) {
            super.onBackPressed();
        } else {
            displayYesNoAlert(
                    R.string.wp_personalize_unsaved_updates_message,
                    R.string.wp_activity_preferences_alert_title_unsaved_changes,
                    R.string.wp_personalize_unsaved_updates_save_button,
                    R.string.wp_personalize_unsaved_updates_discard_button
            );
        }
    }

    /**
     * Saving from the prompt runs the full click handler, with validation and the async call. The
     * activity leaves only if that save succeeds.
     */
    @Override
    public void yesClicked() {
        _saveButton.callOnClick();
    }

    /**
     * Discard goes straight to the base back behaviour and skips the change check.
     */
    @Override
    public void noClicked() {
        super.onBackPressed();
    }

    /**
     * Dismissing the prompt leaves the user on the screen with the edits intact.
     */
    @Override
    public void nothingClicked() {
        // intentionally left blank
    }

    /**
     * Without extras, both fields start empty and show the default hints.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, NotificationPreferencesActivity.class);
    }

    /**
     * Only non-blank values from the alert are added, so a blank email or phone leaves that field
     * with its default hint.
     */
    public static Intent makeIntent(Context context, UpdateNotificationPreferencesAlert alert) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);

        if (!StringUtils.isNullOrWhiteSpace(alert.getEmail())) {
            intent.putExtra(EMAIL_INTENT_KEY, alert.getEmail());
        }

        if (!StringUtils.isNullOrWhiteSpace(alert.getPhoneNumber())) {
            intent.putExtra(PHONE_INTENT_KEY, alert.getPhoneNumber());
        }

        return intent;
    }

    /**
     * Both extras are always put, even when null. onCreate then treats a null or empty value as
     * absent.
     */
    public static Intent makeIntent(Context context, String email, String phoneNumber) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);

        intent.putExtra(EMAIL_INTENT_KEY, email);
        intent.putExtra(PHONE_INTENT_KEY, phoneNumber);

        return intent;
    }
}
