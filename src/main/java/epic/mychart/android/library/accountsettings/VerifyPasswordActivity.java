/*
 * Lets the signed-in user re-enter their password and hands the typed password back to the caller
 * as the activity result once it checks out. onCreate reads the optional title extra and the
 * session username, and setupBasicLayout builds the screen from them. The keyboard action calls
 * tryVerify, which hides the form behind a loader and calls verify; verify's callback either
 * finishes with RESULT_OK or counts the failure. On the third failure a dialog is shown instead of
 * the form, and both of its exits call doLogout.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.utilities.Session;

/**
 * An Activity which allows the user to verify their password by re-entering it.
 *
 */
public class VerifyPasswordActivity extends TitledMyChartActivity{

    private static final String EXTRA_TITLE = ".device.VerifyPasswordActivity#title";
    /**
     * Number of failed checks that triggers the logout dialog; reaching it is tested with equality
     * on _curTryTimes.
     */
    private static final int MAX_TRY_TIMES = 3;

    private View _loader;
    private RelativeLayout _rootLayout;
    private LinearLayout _passwordLayout;
    private TextView _promptTextView;
    private EditText _passwordEditText;
    private String _username;
    private String _title;
    /**
     * Counts failed server checks only; empty submissions rejected in tryVerify are not counted.
     */
    private int _curTryTimes = 0;

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_act_verify_password;
    }

    @Override
    protected void doLoad() {
        // Do nothing
    }

    @Override
    protected void displayData() {
        // Do nothing
    }

    /**
     * No retained object and nothing in the instance state bundle is packed or unpacked here, so
     * the try counter is not carried by these hooks.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object retainObj) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {
        // Do nothing
    }

    @Override
    protected void packInstanceState(Bundle bundle) {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        // Null when the intent came from makeIntent(Context); setupBasicLayout then falls back to
        // the default title string.
        _title = getIntent().getStringExtra(EXTRA_TITLE);
        // This username is both substituted into the field hint and sent with the password in
        // verify.
        _username = Session.getUsername();
    }

    @Override
    protected void setupBasicLayout() {

        if (_title != null) {
            setTitle(_title);
        } else {
            setTitle(R.string.wp_verifypassword_title);
        }

        // Inflating with verify_root as parent attaches the loading layout to that root and
        // returns the root, so the container is then looked up inside it; it starts hidden until a
        // check is in flight.
        _loader = this.getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup) findViewById(R.id.verify_root)).findViewById(R.id.Loading_Container);
        _loader.setVisibility(View.GONE);

        _rootLayout = findViewById(R.id.verify_root);
        _passwordLayout = findViewById(R.id.verify_password_content);
        _promptTextView = findViewById(R.id.verify_prompt);
        _passwordEditText = findViewById(R.id.verify_password);

        _passwordEditText.setHint(String.format(getString(R.string.wp_verifypassword_hint), _username));
        _passwordEditText.setFilters(new InputFilter[]{new CharacterSetInputFilter(this)});
        _promptTextView.setText(R.string.wp_verifypassword_prompt);

        _passwordEditText.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        // Any editor action or key event on the field submits, and returning true consumes it.
        _passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                tryVerify(v);
                return true;
            }
        });

        // The theme can be null, in which case the layout's own background is left as it is.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            _rootLayout.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    public void tryVerify(View view) {
        final String password = _passwordEditText.getText().toString();

        // Only a zero-length string is refused; a password of spaces is still sent, and this path
        // leaves the try counter unchanged.
        if (password.length() == 0) {
            // Cannot submit empty password
            Toast.makeText(this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The form stays hidden and the loader shown until the verify callback restores them or
        // shows the logout dialog.
        _loader.setVisibility(View.VISIBLE);
        _passwordLayout.setVisibility(View.GONE);

        verify(_username, password);
    }

    private void verify(final String username, final String password) {
        AuthenticationService.verifyPassword(username, password, new AuthenticationService.IOnPasswordAuthenticatedListener() {
            @Override
            public void onSucceeded() {
                // The caller receives the entered password itself through the result intent, not
                // just a success flag.
                Intent intent = AccountSettingsActivity.makePasswordResultIntent(password);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(AuthenticationService.LoginResult loginResult) {
                _curTryTimes++;
                // With MAX_TRY_TIMES of 3, failures one and two redisplay the form with an alert,
                // and the third returns here, leaving the loader up and the form hidden under the
                // dialog.
                if(_curTryTimes == MAX_TRY_TIMES){
                    displayLogoutPopup();
                    return;
                }
                _loader.setVisibility(View.GONE);
                _passwordLayout.setVisibility(View.VISIBLE);
                // The rejected password is cleared so the next attempt starts from an empty field.
                _passwordEditText.setText("");

                // Expired passwords get one of two messages depending on whether password services
                // are available; every other failure result gets the generic message.
                if (loginResult == AuthenticationService.LoginResult.PasswordExpired) {
                    if (DeviceService.isPasswordServicesFeatureAvailable()) {
                        displayOkAlert(R.string.wp_verifypassword_expired_change, R.string.wp_verifypassword_dialogtitle, false);
                    } else {
                        displayOkAlert(R.string.wp_verifypassword_expired_relogin, R.string.wp_verifypassword_dialogtitle, false);
                    }
                } else {
                    displayOkAlert(R.string.wp_verifypassword_dialogmessage, R.string.wp_verifypassword_dialogtitle, false);
                }
            }
        });
    }

    /**
     * Creates an intent for this activity. Note this makes an intent that does not populate the EXTRA_TITLE extra.
     * @param context A context object used in the creation of the intent.
     * @return The resulting Intent
     */
    public static Intent makeIntent(Context context){
        return new Intent(context, VerifyPasswordActivity.class);
    }

    /**
     * Creates an intent for this activity. This intent will fill the EXTRA_TITLE extra.
     * @param context   A context object used in the creation of the intent.
     * @param title     The string which will specify the Activity's title via the EXTRA_TITLE extra.
     * @return The resulting Intent
     */
    public static Intent makeIntent(Context context, String title){
        // The title stored here is read back in onCreate and used by setupBasicLayout in place of
        // the default.
        Intent retVal = new Intent(context, VerifyPasswordActivity.class);
        retVal.putExtra(EXTRA_TITLE, title);
        return retVal;
    }



    /**
     * Displays a popup that informs the user they have been logged out and will be returned to the login page.
     */
    private void displayLogoutPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Both the OK button and cancelling the dialog with back or an outside tap call doLogout,
        // so dismissing it does not return to the form.
        alert.setTitle(R.string.wp_verifypassword_dialogtitle)
                .setMessage(getString(R.string.wp_settings_password_error_too_many_attempts))
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        doLogout();
                    }
                });
        alert.create().show();
    }

}
