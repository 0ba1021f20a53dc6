package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Interface representing the application which is using a WebView.
 * @description Class which is connected to a WebView that is viewing the web-based lessons. Allows JavaScript to access app properties.
 */
public class WebAppInterface {
    /**
     * Interface which provides functionality to a listener of the result of an element find.
     */
    public interface IOnElementFindListener {
        /**
         * Runs when an element is found.
         * @description Called when the element is found.
         */
        void onElementFound();

        /**
         * Runs when an element is not found.
         * @description Called when the element is not found.
         */
        void onElementNotFound();
    }

    /**
     * Interface which provides functionality to a listener of the result of a path get attempt.
     */
    public interface IOnPathGetListener {
        /**
         * Runs when a URI path is found.
         * @param path The URI path that was found.
         */
        void onPathGot(String path);

        /**
         * Runs when a URI path was not found.
         */
        void onPathNotGot();
    }

    /**
     * Runs when the WebView interacts with the WebAppInterface.
     */
    public interface EducationJavaScriptListener {
        /**
         * Called each time page script reports activity.
         */
        void resetIdleTimer();
    }

    /**
     * closeWindow and setOrientation cast this to Activity, so it must be an Activity when page
     * script calls them.
     */
    private final Context _context;
    /**
     * Listeners may stay null, and every callback checks for that before use.
     */
    private IOnElementFindListener _elementFindListener = null;
    private IOnPathGetListener _pathGetListener = null;
    private boolean _downloadEnabled = false;
    private EducationJavaScriptListener _listener;

    /**
     * Creates an instance of WebAppInterface.
     * @param c The context which the WebAppInterface is related to.
     * @description Inits the WebAppInterface with a context.
     */
    public WebAppInterface(Context c) {
        // Only methods marked @JavascriptInterface are reachable from page script. The setters and
        // getters here are not.
        this._context = c;
    }

    /**
     * Handles the result of searching for an element.
     * @param result The element that is found.
     * @description Used to get results of a search for an element.
     */
    @JavascriptInterface
    public void findElement(String result) {
        // The strings "false", "0", "null" and the empty string mean not found, and any other
        // result means found. With no listener set, the result is dropped.
        if (result.equals("false") || result.equals("0") || result.equals("null") || result.equals("")) {
            if (_elementFindListener != null) {
                _elementFindListener.onElementNotFound();
            }
        } else {
            if (_elementFindListener != null) {
                _elementFindListener.onElementFound();
            }
        }
    }

    /**
     * Passes the base URI path for an external link to the path listener.
     * @param path The base path for the external link.
     */
    @JavascriptInterface
    public void getUriPath(String path){
        //only report the path if it is valid
        if(!StringUtils.isNullOrWhiteSpace(path)) {
            // Null, empty and whitespace-only paths go to onPathNotGot.
            if(_pathGetListener != null) {
                _pathGetListener.onPathGot(path);
            }
        } else {
            if(_pathGetListener != null) {
                _pathGetListener.onPathNotGot();
            }
        }
    }

    /** Closes the window and returns to the previous Activity */
    @JavascriptInterface
    public void closeWindow() {
        // Lets page script call closeWindow with no argument, in which case no toast is shown.
        closeWindow(null);
    }

    /**
     * Closes the window and returns to the previous Activity
     * @param closeMessage To display with a toast, may be null
     * @description Used to return to the activity that opened the web lesson.
     */
    @JavascriptInterface
    public void closeWindow(String closeMessage) {
        // A null or empty message skips the toast, and the activity is finished either way.
        if (!StringUtil.isNullOrEmpty(closeMessage)) {
            Toast.makeText(_context, closeMessage, Toast.LENGTH_SHORT).show();
        }

        ((Activity)_context).finish();
    }

    /**
     * Set the orientation of the window
     * @param orientation Portrait or Landscape
     * @description Used to set the orientation of the window.
     */
    @JavascriptInterface
    public void setOrientation(String orientation)
    {
        // A device orientation lock takes precedence, so the page's request is ignored.
        if(DeviceUtil.isDeviceOrientationLocked(_context)) return;
        // Only exact lower-case "portrait" and "landscape" are matched. Any other value hands the
        // choice back to the system with SCREEN_ORIENTATION_UNSPECIFIED. The USER_ variants allow
        // either direction of the chosen orientation, subject to the user's rotation setting.
        switch(orientation)
        {
            case "portrait":
                ((Activity)_context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                break;
            case "landscape":
                ((Activity)_context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            default:
                ((Activity)_context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Returns whether or not downloads are enabled.
     * @return Whether or not downloads are enabled.
     * @description Used to check whether or not downloads are enabled.
     */
    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        // Page script can read this flag, but only Java code can change it, through
        // setDownloadEnabled.
        return _downloadEnabled;
    }

    /**
     * Used to signal activity within the WebView.
     * @description Used to indicate activity within the WebView.
     */
    @JavascriptInterface
    public void webViewIsActive(){
        // Does nothing until a listener is set with setJavaScriptListener.
        if(_listener != null) {
            _listener.resetIdleTimer();
        }
    }

    /**
     * Sets whether or not downloads are enabled.
     * @param downloadEnabled Whether or not downloads are enabled.
     */
    public void setDownloadEnabled(boolean downloadEnabled) {
        this._downloadEnabled = downloadEnabled;
    }

    /**
     * Returns the listener for the result of an element search.
     * @return The listener for the result of an element search.
     * @description Used to get the listener for the result of an element search.
     */
    public IOnElementFindListener getElementFindListener() {
        return _elementFindListener;
    }

    /**
     * Sets the listener for the result of an element search.
     * @param elementFindListener The listener for the result of an element search.
     * @description Used to set the listener for the result of an element search.
     */
    public void setElementFindListener(IOnElementFindListener elementFindListener) {
        this._elementFindListener = elementFindListener;
    }

    /**
     * Returns the listener for the result of a path get attempt.
     * @return The listener for the result of a path get attempt.
     */
    public IOnPathGetListener getPathGetListener(){
        return _pathGetListener;
    }

    /**
     * Sets the listener for the result of an external link search.
     * @param pathGetListener The listener for the result of an external link search.
     */
    public void setPathGetListener(IOnPathGetListener pathGetListener){
        this._pathGetListener = pathGetListener;
    }

    public void setJavaScriptListener(EducationJavaScriptListener listener) {
        this._listener = listener;
    }

    public EducationJavaScriptListener getJavaScriptListener() {
        return _listener;
    }
}
