/*
 * Wraps FingerprintManager authentication and forwards its results to an IFingerprintCallback.
 * startListening checks availability and permission, then starts a scan with a fresh
 * CancellationSignal. stopListening cancels that signal and marks the stop as self-initiated, so
 * the cancel error the system sends afterward is not forwarded as a failure. A failed match and an
 * unavailable reader both reach the callback as onError(-1).
 */
package epic.mychart.android.library.prelogin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import epic.mychart.android.library.utilities.PermissionUtil;

public class FingerprintUtil extends FingerprintManager.AuthenticationCallback {

    /**
     * A new signal is created for each scan and cleared on stop, so a second stopListening does
     * not cancel the same signal again.
     */
    private CancellationSignal _cancellationSignal;

    private final FingerprintManager _fingerprintManager;
    /**
     * Separates a cancel requested here from one raised by the system.
     */
    private boolean _selfCancelled;
    private final IFingerprintCallback _callBack;
    private Context _context;

    FingerprintUtil(FingerprintManager fingerprintManager, Context context, IFingerprintCallback callback){
        _fingerprintManager = fingerprintManager;
        _callBack = callback;
        _context = context;
    }

    /**
     * Returns false below API 23, without the USE_FINGERPRINT permission, without hardware, or
     * with no enrolled fingerprints.
     */
    public boolean isFingerprintAuthAvailable(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (!PermissionUtil.checkPermission(_context, Manifest.permission.USE_FINGERPRINT)) {
            return false;
        }
        return _fingerprintManager.isHardwareDetected() && _fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject){
        if (!isFingerprintAuthAvailable()) {
            // The caller gets the same -1 code used for a failed match and cannot tell the two
            // apart.
            _callBack.onError(-1);
            return;
        }
        _cancellationSignal = new CancellationSignal();
        _selfCancelled = false;

        if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        _fingerprintManager.authenticate(cryptoObject, _cancellationSignal, 0 /* flags */, this, null);
    }

    public void stopListening(boolean shouldDelegate) {
        if (_cancellationSignal != null){
            _cancellationSignal.cancel();
            _cancellationSignal = null;
        }

        _selfCancelled = true;
        // The callback fires even when no scan was active.
        _callBack.onStopListening(shouldDelegate);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Only the CANCELED error that follows our own stop is dropped; every other error, and a
        // cancel we did not request, is forwarded.
        if (!_selfCancelled || errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            _callBack.onError(errMsgId);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        _callBack.onError(-1);

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        _callBack.onAuthenticated();
    }

    public interface IFingerprintCallback{
        void onAuthenticated();
        void onError(int errorCode);
        void onStopListening(boolean shouldDelegateDismiss);
    }
}
