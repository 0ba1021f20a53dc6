package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Helper for logging to logcat, only logs when a self submitted app
 */
public final class LogUtil
{
    private static final String TAG = "MyChart";
    private static LogUtil sLogUtil;

    private boolean _enabled;

    private LogUtil()
    {
    }

    /**
     * @return The single instance of this object
     */
    public static synchronized LogUtil getInstance()
    {
        // This is synchronized so concurrent first calls create only one instance.
        if (sLogUtil == null)
        {
            sLogUtil = new LogUtil();
            // The flag is read once, on first use. Later changes to the self-submitted state have
            // no effect on logging.
            sLogUtil._enabled = MyChartManager.isSelfSubmittedApp();
        }

        return sLogUtil;
    }

    public void i(String message)
    {
        if (!_enabled)
        {
            return;
        }

        Log.i(TAG, message);
    }

    /**
     *
     * @param callInformation details on a web service call
     */
    public void i(CallInformation callInformation, String message) {
        if (!_enabled) {
            return;
        }
        // Each missing piece still logs the message, with a marker naming what was absent, so an
        // enabled call never logs nothing.
        if(callInformation == null) {
            Log.i(TAG, message + " - Null Info.");
            return;
        }

        // Check Exception.
        Throwable exception = callInformation.getException();
        if(exception == null) {
            Log.i(TAG, message + " - Null Exception.");
            return;
        }

        // Check exception message.
        String exceptionMessage = exception.getMessage();
        if(exceptionMessage == null) {
            Log.i(TAG, message + " - Null Message.");
            return;
        }

        Log.i(TAG, message + " - Exception: " + exceptionMessage);
    }
}
