package epic.mychart.android.library.symptomchecker;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.WebUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Hosts the symptom checker web mode and turns certain in-page links into native screens instead
 * of loading them in the web view.
 */
public class SymptomCheckerWebViewActivity extends JavaScriptWebViewActivity {

    private static final String mode = "symptomchecker";
    /**
     * Set only when the launching intent carried a treeid. It makes navigation back to the tree
     * list close the web view instead.
     */
    private boolean _launchedTreeFromDeepLink = false;

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = BaseFeatureType.SYMPTOMCHECKER.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        List<Parameter> queryParameters = new ArrayList<>();
        // Always sent, ahead of any parameters taken from the intent.
        queryParameters.add(new Parameter("isXorgFeatureAvailable", String.valueOf(TelemedicineUtil.isXorgFeatureAvailable())));

        // Check the intent for the treeid extra and pass that in the query string if it exists
        // Also look for optional title string too.
        if (getIntent() != null && getIntent().hasExtra("queryparameters")) {
            List<Parameter> params = getIntent()
                    .getParcelableArrayListExtra("queryparameters");

            if (params != null) {
                for (Parameter param : params) {
                    // Names match case-insensitively. Each treeid entry adds its own parameter,
                    // and a later title replaces an earlier one.
                    if ("treeid".equalsIgnoreCase(param.getName())) {
                        queryParameters.add(new Parameter("treeid", param.getValue()));
                        _launchedTreeFromDeepLink = true;
                    } else if ("title".equalsIgnoreCase(param.getName())) {
                        _viewTitle = param.getValue();
                    }
                }
            }
        }

        // Runs after the loop so the treeid parameter and the deep-link flag are both in place
        // before the mode loads.
        loadAndLaunchMode(mode, queryParameters, true);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected boolean shouldInterceptUrlLoading(Uri uri) {
        // Matching below uses a lowercased copy of the URL. The csn is read from the original uri,
        // so its case is kept.
        String url = uri.toString().toLowerCase();
        String csn = uri.getQueryParameter("csn");
        if(checkForAndHandleProviderBioLinks(url)) {
            return true;
        }
        // Provider bio links were handled just above. The providerbio=true parameter is dropped
        // before the substring checks.
        url = WebUtil.removeQueryParameterFromUri(Uri.parse(url), "providerbio", "true").toString();
        // These are substring checks and the first match wins, so their order matters. The csn
        // passed on may be null when the link has none.
        if (url.contains("visitslist")) {
            startActivity(AppointmentListFragment.makeAppointmentsListComponentActivityIntent(SymptomCheckerWebViewActivity.this));
            return true;
        } else if (url.contains("visitdetails")) {
            startActivity(FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(this, csn, true, null, null, false));
            return true;
        } else if (url.contains("echeckin")) {
            startActivity(WPAPIAppointments.makeECheckInIntent(this, csn, true));
            return true;
        } else if (_launchedTreeFromDeepLink) {
            // If this activity was opened from a deep link, then don't allow navigating back to the
            // symptom checker trees. Instead, close the web view.
            if (mode.equalsIgnoreCase(uri.getLastPathSegment())) {
                closeWebView();
                return true;
            } else if ("inside.asp".equalsIgnoreCase(uri.getLastPathSegment()) && uri.getQueryParameter("mode") == null) {
                // Handles the inside.asp page if there is no mode query parameter specifying the
                // specific page to load.
                closeWebView();
                return true;
            }
        }

        // Check for a link to a specific message and open its details.
        Set<String> queryParameters = uri.getQueryParameterNames();
        // The mode check runs only after confirming the parameter exists, so the value is not read
        // when it is absent.
        if (queryParameters.contains("mode") && "messages".equals(uri.getQueryParameter("mode").toLowerCase())
                && queryParameters.contains("emid") && uri.getQueryParameter("emid") != null) {
            this.launchMessageDetailsForMessage(uri.getQueryParameter("emid"));
            return true;
        }

        // False means this method did not handle the URL.
        return false;
    }

    /**
     * Launches the message details for a specific message id.
     * @param messageId The id of a message to show details for.
     */
    public void launchMessageDetailsForMessage(String messageId) {

        // The message id is passed through unchanged, and isencrypted is always true.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("messageid", messageId);
        queryParams.put("isencrypted", Boolean.toString(true));

        String deepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("messagedetail", queryParams);
        DeepLinkManager.launchActivityForEpicHttpDeepLink(this, deepLinkUrl, null);
    }

    @Override
    protected void closeWebView() {
        // The page's close hook runs first. The activity closes only once the script's result
        // comes back, whatever that result is.
        _webView.evaluateJavascript("$$WPSelfTriageUtil.OnMobileClose()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                SymptomCheckerWebViewActivity.super.closeWebView();
            }
        });
    }

    @Override
    protected void fallbackBackNavigation() {
        // A back press that the base class does not handle tries to dismiss page popups before
        // leaving.
        tryClosePopup();
    }

    /**
     * Attempts to close the current popup. If unsuccessful, will go back in the back stack.
     *
     * If a webView goBack() is possible this method will attempt
     * the webView goBack navigation
     * 1) Find javascript element by class name 'Popup'
     *      a) FOUND elements: click each visible lightbox overlay
     *      b) NOT FOUND: go back 1 page
     */
    @Override
    protected void tryClosePopup() {
        // Use this to return a value from js
        _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                // Web view calls must happen on the UI thread, so this listener callback moves
                // there first.
                SymptomCheckerWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_webView.canGoBack()) {
                            // getting to a mychart page where we have a back button
                            _webView.goBack();
                            _jsWorking.set(false);
                        }
                        else {
                            tryGoBack();
                        }


                    }
                });
            }

            @Override
            public void onElementFound() {
                // Click each visible lightbox overlay to clear out the popups.
                loadUrlOnUiThread("javascript:(function(){"
                        + "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});"
                        + "}catch(err){Android.closeWindow();}"
                        + "})()");
            }
        });

        // The listener must be set before this script runs. The page reports how many elements
        // have class Popup, and the result reaches the listener above.
        loadUrlOnUiThread("javascript:(function(){" +
                "Android.findElement(document.getElementsByClassName('Popup').length);" +
                "})()");
    }
}
