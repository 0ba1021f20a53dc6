/*
 * Shows a dialog that asks for a fingerprint, runs a FingerprintUtil scan backed by a keystore
 * cipher, and reports the outcome to an IOnFingerprintReadingListener. newInstance stores the
 * WebServer and prompt in the arguments; onCreate reads them back and creates the FingerprintUtil,
 * whose callback routes events to onFingerprintAuthenticated, onFingerprintError or dismiss. The
 * listener comes from setListener or, failing that, from the host context in onAttach. When the
 * dialog is shown, tryInitiateFingerprintReader starts the scan; success, lockout and setup
 * failure dismiss the dialog, while other errors switch it to an error view. A dismissal before
 * authentication is reported as a cancel.
 */
package epic.mychart.android.library.prelogin;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.KeyStoreUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintDialogFragment extends DialogFragment {

    /**
     * Provides the org id used for the key aliases and the brand name for the default prompt.
     */
    private WebServer _webServer;
    private String _promptText;

    private static final String EXTRAS_WEBSERVER_KEY = "epic.mychart.android.library.prelogin$webServer";
    private static final String EXTRAS_PROMPT_TEXT_KEY = "epic.mychart.android.library.prelogin$promptText";

    private LinearLayout _initialView;
    private LinearLayout _errorView;
    private ImageView _errorImage;
    private TextView _errorTextView;
    private IOnFingerprintReadingListener _listener;
    /**
     * True means the listener came from the host context and is cleared on detach; setListener
     * with a non-null listener makes it false.
     */
    private boolean _listenerFromHostContext = true;
    private FingerprintUtil _fingerprintUtil;
    private TextView _promptTextView;
    /**
     * Set only on success; onDismiss reads it to choose between staying silent and reporting
     * onFingerprintCanceled.
     */
    private boolean _isAuthenticated = false;

    /**
     * The values travel in the arguments bundle so they are restored when the fragment is
     * recreated; the WebServer must therefore be Parcelable.
     */
    public static FingerprintDialogFragment newInstance(Context context, WebServer webServer, String promptText) {
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_WEBSERVER_KEY, webServer);
        args.putString(EXTRAS_PROMPT_TEXT_KEY, promptText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener supplied through setListener before attach is kept; otherwise the host must
        // implement the interface, or attaching fails with ClassCastException.
        if (_listener == null) {
            //If our listener has not been set by an outside source, we will expect it to be set
            //by the hosting activity.
            if (context instanceof IOnFingerprintReadingListener) {
                _listener = (IOnFingerprintReadingListener) context;
            } else {
                throw new ClassCastException(context.toString() + " must implement " +
                        IOnFingerprintReadingListener.class.getName() + " or setListener must be called.");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //We only want to null this if the activity is managing it, otherwise we expect an outside source
        //to manage the life cycle of this listener.
        if(_listenerFromHostContext) {
            _listener = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            _webServer = args.getParcelable(EXTRAS_WEBSERVER_KEY);
            // A missing prompt defaults to "", which onCreateDialog then replaces with the default
            // prompt built from the brand name.
            _promptText = args.getString(EXTRAS_PROMPT_TEXT_KEY, "");
        }

        createFingerprintUtil(getContext());

        // The retained instance keeps _fingerprintUtil and the other fields across configuration
        // changes, while a host-provided listener is dropped in onDetach and picked up again in
        // onAttach.
        this.setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View viewLayout = inflater.inflate(R.layout.wp_fingerprint_login_prompt, null);

        _promptTextView = viewLayout.findViewById(R.id.wp_fingerprint_login_message);
        _initialView = viewLayout.findViewById(R.id.wp_fingerprint_login_initial);
        _errorView = viewLayout.findViewById(R.id.wp_fingerprint_login_error_reading);
        _errorImage = viewLayout.findViewById(R.id.wp_fingerprint_login_error_reading_image);
        _errorTextView = viewLayout.findViewById(R.id.wp_fingerprint_login_error_reading_textView);

        // getString needs an attached context, so the default prompt is built only when one
        // exists.
        if (StringUtil.isNullOrEmpty(_promptText) && getContext() != null) {
            _promptText = getString(R.string.wp_fingerprint_login_popup_message, _webServer.getMyChartBrandName());
        }
        _promptTextView.setText(_promptText);

        // The cancel button only dismisses the dialog; onDismiss then stops the scan and reports
        // the cancel.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.wp_fingerprint_login_popup_title)
                .setNegativeButton(R.string.wp_fingerprint_login_popup_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FingerprintDialogFragment.this.dismiss();
                    }
                })
                .setView(viewLayout)
                .create();
        // The scan starts only once the dialog is shown, so the error views it may update are
        // already inflated. If key or cipher setup fails, the dialog closes and
        // onFingerprintDisabled(true) marks the failure as happening at initialization. Because
        // _isAuthenticated is still false, that dismissal also reaches onFingerprintCanceled
        // through onDismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(!tryInitiateFingerprintReader()) {
                    dismiss();
                    _listener.onFingerprintDisabled(true);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onPause() {
        // stopListening(true) makes the util call back onStopListening(true), which dismisses the
        // dialog, so pausing the host closes the prompt.
        super.onPause();
        if(_fingerprintUtil != null) {
            //If the app is paused we should stop listening so that we canceled the ongoing fingerprint request
            _fingerprintUtil.stopListening(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passing false here cancels the scan without asking for another dismiss, since the dialog
        // is already closing.
        super.onDismiss(dialog);
        if(!_isAuthenticated) {
            _listener.onFingerprintCanceled();
        }

        if(_fingerprintUtil != null) {
            //If the dialog is closed we should cancel the fingerprint request
            _fingerprintUtil.stopListening(false);
        }
    }

    /**
     * The helper is built at most once and holds the application context, which outlives any
     * activity that hosts the retained fragment.
     */
    private void createFingerprintUtil(Context context) {
        if (_fingerprintUtil == null) {
            Context appContext = context.getApplicationContext();
            _fingerprintUtil = new FingerprintUtil(appContext.getSystemService(FingerprintManager.class),
                    appContext, new FingerprintUtil.IFingerprintCallback() {
                @Override
                public void onAuthenticated() {
                    onFingerprintAuthenticated();
                }

                @Override
                public void onError(int errorCode) {
                    onFingerprintError(errorCode);
                }

                @Override
                public void onStopListening(boolean dismiss) {
                    // Only the onPause path passes true; the onDismiss path passes false, so the
                    // dialog is not dismissed again.
                    if (dismiss){
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * The flag is set before dismiss() so that onDismiss does not also report a cancel.
     */
    private void onFingerprintAuthenticated() {
        _isAuthenticated = true;
        dismiss();
        _listener.onFingerprintAuthenticated();
    }

    private void onFingerprintError(int errorCode) {
        // Lockout closes the dialog and reports it disabled with false, meaning the lockout came
        // after a scan had started. Every other code, including the -1 that FingerprintUtil sends
        // for a failed match or for missing hardware, enrollment or permission, keeps the dialog
        // open and shows the error view.
        if(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            dismiss();
            _listener.onFingerprintDisabled(false);
        }
        else {
            _initialView.setVisibility(View.GONE);
            _errorView.setVisibility(View.VISIBLE);
            // Focusing the error text and announcing the message lets screen-reader users hear
            // that the reading failed.
            _errorTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            if (getContext() != null) {
                _errorTextView.announceForAccessibility(getString(R.string.wp_fingerprint_login_error_message));
            }

            //Shake the fingerprint icon
            ObjectAnimator
                    .ofFloat(_errorImage, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                    .setDuration(1000)
                    .start();

            _listener.onFingerprintError();
        }
    }

    /**
     * Restores _webServer and the util if the fragment lost them, then loads the keystore from
     * KeyStoreUtil. It looks up the key under the current alias for the org id, falling back to
     * the deprecated alias, and initializes an AES/CBC/PKCS7 cipher for encryption with it. The
     * cipher is wrapped in a CryptoObject for the scan. Any of the listed checked exceptions is
     * printed and turns into false, which the show listener treats as disabled.
     */
    private boolean tryInitiateFingerprintReader() {
        if(_webServer == null) {
            _webServer = getArguments().getParcelable(EXTRAS_WEBSERVER_KEY);
        }

        if(_fingerprintUtil == null) {
            createFingerprintUtil(getContext());
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            KeyStore keyStore = KeyStoreUtil.getKeyStore();
            // A KeyStore must be loaded before getKey; null loads it without an input stream or
            // password.
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(KeyStoreUtil.getCurrentKeyStoreFingerprintAlias(_webServer.getOrgId()), null);

            if (secretKey == null) {
                //If we did not find a key in our keystore with our current alias then try for one with our deprecated alias
                secretKey = (SecretKey) keyStore.getKey(KeyStoreUtil.getDeprecatedKeyStoreFingerprintAlias(_webServer.getOrgId()), null);
            }

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            _fingerprintUtil.startListening(cryptoObject);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnrecoverableKeyException
                | KeyStoreException | IOException | CertificateException | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A non-null listener is marked as owned by the caller, so onDetach keeps it; passing null
     * reverts to host ownership, and the next onAttach will require the host to implement the
     * interface.
     */
    public void setListener(IOnFingerprintReadingListener listener) {
        this._listener = listener;
        this._listenerFromHostContext = listener == null;
    }

    public interface IOnFingerprintReadingListener {
        void onFingerprintAuthenticated();
        /**
         * isOnInitialize is true when setup failed as the dialog appeared and false on lockout
         * during a scan.
         */
        void onFingerprintDisabled(boolean isOnInitialize);
        void onFingerprintError();
        void onFingerprintCanceled();
    }
}
