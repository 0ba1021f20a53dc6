/*
 * Lets the user choose a numeric passcode on an on-screen keypad, typing it twice to confirm. The
 * launching intent supplies a setting type and, for a new setup, the account password; both are
 * read in onCreate. Digit taps go through enterNumber, which keeps the first full entry in
 * _passcode and compares the second against it. On a match, trySavePasscode either stores the
 * passcode on the device for an update, or registers this device with the server and then stores a
 * key pair, the username, the token and the passcode before returning RESULT_OK; with any other
 * type it finishes without saving.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.KeyStoreUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

public class PasscodeSettingActivity extends TitledMyChartActivity {
    private static final String EXTRA_PASSCODE_SETTING_TYPE = ".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE";
    private static final String EXTRA_PASSWORD = ".passcode.PasscodeSettingActivity#PASSWORD";
    private ImageButton _clearButton;
    private EditText _editText;
    private View _loader;
    private String _passcode;
    private RelativeLayout _passcodeLayout;
    private String _password;
    private TextView _promptTextView;
    private PasscodeSettingType _settingType;

    /**
     * Integer codes map to constants through getValue, which falls back to UNKNOWN; for example
     * getValue(2) gives NEW and getValue(7) gives UNKNOWN.
     */
    public enum PasscodeSettingType {
        UNKNOWN(0),
        UPDATE(1),
        NEW(2);
        
        private int _type;

        PasscodeSettingType(int type) {
            this._type = type;
        }

        public int getType() {
            return this._type;
        }

        public static PasscodeSettingType getValue(int value) {
            for (PasscodeSettingType type : values()) {
                if (type.getType() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Carries no extras, so _settingType and _password stay null, and a confirmed passcode reaches
     * the final branch of trySavePasscode, which finishes without storing it.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, PasscodeSettingActivity.class);
    }

    public static Intent makeIntent(Context context, PasscodeSettingType settingType, String password) {
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        intent.putExtra(EXTRA_PASSCODE_SETTING_TYPE, settingType);
        intent.putExtra(EXTRA_PASSWORD, password);
        return intent;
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
    protected void doLoad() {
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are optional; the password is used only by savePasscode, when the type is
        // NEW.
        Intent intent = getIntent();
        if (intent != null) {
            this._password = getIntent().getStringExtra(EXTRA_PASSWORD);
            this._settingType = (PasscodeSettingType) intent.getSerializableExtra(EXTRA_PASSCODE_SETTING_TYPE);
        }
    }

    @Override
    protected void setupBasicLayout() {
        LayoutInflater inflater = getLayoutInflater();
        // The loading view is inflated into the root layout and stays hidden until trySavePasscode
        // starts a NEW save.
        this._loader = inflater.inflate(R.layout.wp_loading_dialog, (ViewGroup) findViewById(R.id.Passcode_Setting_Root)).findViewById(R.id.Loading_Container);
        this._loader.setVisibility(View.GONE);
        this._passcodeLayout = (RelativeLayout) findViewById(R.id.Passcode_Layout);
        this._promptTextView = (TextView) findViewById(R.id.Passcode_Prompt);
        this._promptTextView.setText(R.string.wp_passcode_set_description);
        setTitle(getString(R.string.wp_passcode_set_title));
        this._editText = (EditText) findViewById(R.id.Passcode_Text);
        this._clearButton = (ImageButton) findViewById(R.id.Passcode_Button_Clear);
        this._clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasscodeSettingActivity.this.clearNumber();
            }
        });
        // Without a theme for the current organization, the layout keeps its default colors.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            ((RelativeLayout) findViewById(R.id.Passcode_Setting_Root)).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            setPasscodeColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            this._editText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }
        // Text with the password variation, so entered digits are masked.
        this._editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only direct children of the passcode layout are scanned, and only the ten digit buttons
        // get enterNumber as their listener; the fingerprint and keyboard buttons are colored in
        // setPasscodeColor but get no listener in this class.
        int numberOfChildren = this._passcodeLayout.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View view = this._passcodeLayout.getChildAt(i);
            if (view instanceof Button) {
                if (view.getId() == R.id.Passcode_Button0 || view.getId() == R.id.Passcode_Button1 || view.getId() == R.id.Passcode_Button2 || view.getId() == R.id.Passcode_Button3 || view.getId() == R.id.Passcode_Button4 || view.getId() == R.id.Passcode_Button5 || view.getId() == R.id.Passcode_Button6 || view.getId() == R.id.Passcode_Button7 || view.getId() == R.id.Passcode_Button8 || view.getId() == R.id.Passcode_Button9) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            PasscodeSettingActivity.this.enterNumber(view2);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_act_passcode_set;
    }

    /**
     * No instance state or non-configuration object is saved here, so this class does not itself
     * keep a half-typed passcode or the first entry across recreation.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedInstance) {
        return false;
    }

    /**
     * Ignores taps once the field already holds PASSCODE_MAX_LENGTH characters; an id that matches
     * no digit appends nothing but still runs the length checks below.
     */
    private void enterNumber(View view) {
        if (this._editText.getText().toString().length() >= Constants.PASSCODE_MAX_LENGTH) {
            return;
        }
        int id = view.getId();
        String pwNumber = "";
        if (id == R.id.Passcode_Button0) {
            pwNumber = "0";
        } else if (id == R.id.Passcode_Button1) {
            pwNumber = "1";
        } else if (id == R.id.Passcode_Button2) {
            pwNumber = "2";
        } else if (id == R.id.Passcode_Button3) {
            pwNumber = "3";
        } else if (id == R.id.Passcode_Button4) {
            pwNumber = "4";
        } else if (id == R.id.Passcode_Button5) {
            pwNumber = "5";
        } else if (id == R.id.Passcode_Button6) {
            pwNumber = "6";
        } else if (id == R.id.Passcode_Button7) {
            pwNumber = "7";
        } else if (id == R.id.Passcode_Button8) {
            pwNumber = "8";
        } else if (id == R.id.Passcode_Button9) {
            pwNumber = "9";
        }
        this._editText.append(pwNumber);
        String enteredDigits = this._editText.getText().toString();
        // Reaching PASSCODE_RESTRICT_LENGTH ends an entry. With no stored first entry, the digits
        // are kept and the field is cleared for re-entry; a matching second entry is saved; a
        // different one discards both, so the user starts over under the mismatch prompt.
        if (enteredDigits.length() == Constants.PASSCODE_RESTRICT_LENGTH) {
            if (this._passcode == null) {
                this._passcode = enteredDigits;
                clearPasscode();
                this._promptTextView.setText(R.string.wp_passcode_reenter);
                return;
            } else if (this._passcode.equals(enteredDigits)) {
                trySavePasscode();
                return;
            } else {
                resetPasscode();
                this._promptTextView.setText(R.string.wp_passcode_unmatch);
                return;
            }
        }
        // The first digit of a new first entry restores the initial prompt, replacing the mismatch
        // message shown after a failed confirmation.
        if (this._passcode == null && enteredDigits.length() == 1) {
            this._promptTextView.setText(R.string.wp_passcode_set_description);
        }
    }

    /**
     * Deletes only the last character of the field and leaves an empty field as it is; the stored
     * first entry is not touched.
     */
    private void clearNumber() {
        String value = this._editText.getText().toString();
        if (value.length() != 0) {
            String valueWithoutLastDigit = value.substring(0, value.length() - 1);
            this._editText.setText(valueWithoutLastDigit);
        }
    }

    /**
     * UPDATE writes the passcode on the device and finishes without setting a result. NEW swaps
     * the keypad for the loader and waits on the server. UNKNOWN or a missing type finishes
     * without saving anything.
     */
    private void trySavePasscode() {
        if (this._settingType == PasscodeSettingType.UPDATE) {
            ThisDevice.writePasscode(this, this._passcode);
            finish();
        } else if (this._settingType == PasscodeSettingType.NEW) {
            this._passcodeLayout.setVisibility(View.GONE);
            this._loader.setVisibility(View.VISIBLE);
            savePasscode();
        } else {
            finish();
        }
    }

    private void savePasscode() {
        // Registers this device under the session username with the password from the intent; the
        // callback then either stores the credentials or restores the keypad.
        DeviceService.addDevice(Session.getUsername(), this._password, ThisDevice.getInstance(), new DeviceService.IDeviceAddition() {
            @Override
            public void onDeviceAdded(String xml) {
                if (!StringUtil.isNullOrEmpty(xml)) {
                    AddDeviceResponse response = XmlUtil.parseObject(xml, "AddDeviceResponse", AddDeviceResponse.class);
                    // Only an ADD_DEVICE_SUCCEEDED status stores anything: the key pair is created
                    // before the username, token and passcode are written, and the launching
                    // intent is returned with RESULT_OK.
                    if (response.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        KeyStoreUtil.createKeyPair("MyChart_TokenKey", false, PasscodeSettingActivity.this);
                        ThisDevice.writeUsername(Session.getUsername());
                        ThisDevice.writeToken(response.getAuthenticationToken());
                        ThisDevice.writePasscode(PasscodeSettingActivity.this, PasscodeSettingActivity.this._passcode);
                        PasscodeSettingActivity.this.setResult(RESULT_OK, PasscodeSettingActivity.this.getIntent());
                        PasscodeSettingActivity.this.finish();
                        return;
                    }
                }
                // An empty or unsuccessful response restores the keypad and clears the stored
                // entry, so both entries must be typed again.
                PasscodeSettingActivity.this._passcodeLayout.setVisibility(View.VISIBLE);
                PasscodeSettingActivity.this._loader.setVisibility(View.GONE);
                PasscodeSettingActivity.this.displayOkAlert(R.string.wp_addpasscode_failed);
                PasscodeSettingActivity.this.resetPasscode();
            }

            @Override
            public void onDeviceNotAdded(CallInformation info) {
                // A failed call is handed to handleFailedTask with its call information and true.
                PasscodeSettingActivity.this.handleFailedTask(info, true);
            }
        });
    }

    /**
     * Forgets the first entry as well as the field text, so the next full entry counts as a new
     * first entry.
     */
    private void resetPasscode() {
        this._passcode = null;
        clearPasscode();
    }

    private void clearPasscode() {
        // The field is emptied 300 ms later on the current thread's looper, so the last entry
        // stays visible until then; _passcode is already set by that time and the delay does not
        // affect it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PasscodeSettingActivity.this._editText.setText("");
            }
        }, 300L);
    }

    /**
     * Applies one tint color to the prompt, field, clear button, divider, all ten digit buttons
     * and the fingerprint and keyboard buttons, so each of these views must exist in the layout.
     */
    private void setPasscodeColor(int color) {
        this._promptTextView.setTextColor(color);
        this._editText.setTextColor(color);
        this._clearButton.setColorFilter(color);
        findViewById(R.id.passcode_divider).setBackgroundColor(color);
        ((Button) findViewById(R.id.Passcode_Button0)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button1)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button2)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button3)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button4)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button5)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button6)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button7)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button8)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button9)).setTextColor(color);
        ((ImageButton) findViewById(R.id.Passcode_Button_FingerPrint)).setColorFilter(color);
        ((ImageButton) findViewById(R.id.Passcode_Button_Keyboard)).setColorFilter(color);
    }
}
